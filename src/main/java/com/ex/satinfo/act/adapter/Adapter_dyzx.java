/*
 * Binds DYItem entries to rows that show a name, a text, an optional image and a subscribe icon.
 * When the user taps the icon while not logged in, LoginActivity opens. Otherwise LoadTask calls
 * subscription_cmd.aspx with the item's id. On success it flips the item's is_love flag in the
 * shared list and redraws, so the icon switches between the add and added images; a server failure
 * message appears as a toast.
 */
package com.ex.satinfo.act.adapter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ex.satinfo.R;
import com.ex.satinfo.model.Constant;
import com.ex.satinfo.model.DYItem;
import com.ex.satinfo.user.LoginActivity;
import com.ex.satinfo.utils.AsyncImgLoader;
import com.ex.satinfo.utils.NetworkHandle;
import com.ex.satinfo.utils.StyleUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Adapter_dyzx extends BaseAdapter {

	private Activity context;
	private List<DYItem> list;

	public Adapter_dyzx(Activity context, List<DYItem> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// Rows are recycled. Views are looked up once when a row is inflated and kept in a
		// ViewHolder tag, so every field is set again below for whichever row the view now shows.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.adapter_dyzx_item, null);
			viewHolder.image = (ImageView) convertView.findViewById(R.id.image);
			viewHolder.state = (ImageView) convertView.findViewById(R.id.state);
			viewHolder.name = (TextView) convertView.findViewById(R.id.name);
			viewHolder.info = (TextView) convertView.findViewById(R.id.info);
			viewHolder.line = convertView.findViewById(R.id.line);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// The divider line shows only on the first row. The else branch is needed because a
		// recycled view may come from row 0.
		if (position == 0) {
			viewHolder.line.setVisibility(View.VISIBLE);
		} else {
			viewHolder.line.setVisibility(View.GONE);
		}

		DYItem item = list.get(position);
		viewHolder.name.setText(item.getName());
		viewHolder.info.setText(item.getInfo());

		// An empty image URL hides the image view; a non-empty one is loaded asynchronously into
		// the recycled view.
		if (!item.getImage_url().equals("")) {
			viewHolder.image.setVisibility(View.VISIBLE);
			AsyncImgLoader.getInstance().loadDrawable(item.getImage_url(),
					viewHolder.image);
		} else {
			viewHolder.image.setVisibility(View.GONE);
		}

		if (item.getIs_love()) {
			viewHolder.state.setImageResource(R.drawable.icon_dy_added);
		} else {
			viewHolder.state.setImageResource(R.drawable.icon_dy_add);
			// For items not yet subscribed, StyleUtils.setImageView is also given the red variant
			// of the add icon.
			StyleUtils.setImageView(viewHolder.state, R.drawable.icon_dy_add_red);
		}
		// A new listener is attached on every bind, so it carries the row's current position
		// rather than the one the view was first built for.
		viewHolder.state.setOnClickListener(new AddClickListener(position));

		return convertView;
	}

	private class AddClickListener implements View.OnClickListener {

		private int position;

		private AddClickListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			if (Constant.isLogin(context)) {
				// The task keeps the position so the result is applied to the same list entry.
				new LoadTask(position).execute(list.get(position).getId());
			} else {
				Intent intent = new Intent(context, LoginActivity.class);
				context.startActivity(intent);
			}
		}

	}

	private class LoadTask extends AsyncTask<String, Void, String> {

		private int position;
		private ProgressDialog dialog;

		private LoadTask(int position) {
			this.position = position;
		}

		@Override
		protected void onPreExecute() {
			dialog = NetworkHandle.getProgressDialog(context, "正在添加...");
			dialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			return NetworkHandle.requestByGet("subscription_cmd.aspx?uid="
					+ Constant.uid + "&id=" + params[0]);
		}

		@Override
		protected void onPostExecute(String result) {
			System.out.println("tianjiadingyue:" + result);
			dialog.cancel();
			try {
				JSONObject object = new JSONObject(result);
				// A state of "1" means success. The flag is flipped from whatever value it has,
				// rather than set to a fixed value, and notifyDataSetChanged redraws the icon.
				if (object.getString("state").equals("1")) {
					list.get(position).setIs_love(
							!list.get(position).getIs_love());
					notifyDataSetChanged();
				} else {
					Toast.makeText(context, object.getString("msg"),
							Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				// A response that is not valid JSON, or lacks state or msg, is only logged, and
				// the list is left unchanged.
				e.printStackTrace();
			}
		}

	}

	private class ViewHolder {

		private ImageView image, state;
		private TextView name, info;
		private View line;

	}

}
