/*
 * Shows a header row followed by one row per Item in a list, and lets the user toggle a
 * subscription from the header. Position 0 uses the header layout, filled from the adapter's own
 * name, icon, loveS, count and isLove fields. Every later position uses the item layout and reads
 * list index position-1. A tap on the header's state area checks login, then runs a background
 * GET. When the reply's state is "1", the task adjusts loveS by one, flips isLove, sets the host
 * activity's result and redraws. The header therefore always reflects the latest toggle.
 */
package com.ex.satinfo.act.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ex.satinfo.R;
import com.ex.satinfo.model.Constant;
import com.ex.satinfo.model.Item;
import com.ex.satinfo.user.LoginActivity;
import com.ex.satinfo.utils.AsyncImgLoader;
import com.ex.satinfo.utils.NetworkHandle;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Adapter_pd_info extends BaseAdapter{
	private List<Item> list;
	private Activity context;
	
	/**
	 * loveS must hold a decimal integer, because a successful toggle parses it with
	 * Integer.parseInt.
	 */
	private String nameS,iconS,loveS;
	private String id;
	private String countS;
	
	/**
	 * isLove picks the header's label, icon and background. It also decides whether a successful
	 * toggle counts down with result 101 or counts up with RESULT_OK.
	 */
	private boolean isLove;
	
	public Adapter_pd_info(Activity context, List<Item> list, String name,
			String icon, String love, boolean isLove, String id, String count) {
		this.context = context;
		this.list = list;
		this.nameS = name;
		this.iconS = icon;
		this.loveS = love;
		this.isLove = isLove;
		this.id = id;
		this.countS = count;
	}
	
	/**
	 * Two view types keep the header and item layouts from being recycled into each other. getView
	 * depends on this when it casts the recycled view's tag to a holder for the same layout.
	 */
	@Override
	public int getViewTypeCount() {
		return 2;
	}
	
	@Override
	public int getItemViewType(int position) {
		return position==0?0:1;
	}

	@Override
	public int getCount() {
		// One extra row for the header, so an empty list still shows the header alone.
		return list.size()+1;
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
		final int type = getItemViewType(position);
		ViewHolder viewHolder = null;
		// A holder is built only when a view is inflated; a recycled view brings its holder back
		// through the tag.
		if(convertView==null){
			viewHolder = new ViewHolder();
			switch (type) {
			case 0:
				convertView = LayoutInflater.from(context).inflate(R.layout.adapter_pd_info_top, null);
				viewHolder.image = (ImageView) convertView.findViewById(R.id.image);
				viewHolder.state = (ImageView) convertView.findViewById(R.id.state_image);
				viewHolder.state_text = (TextView) convertView.findViewById(R.id.state_text);
				viewHolder.name = (TextView) convertView.findViewById(R.id.name);
				viewHolder.love = (TextView) convertView.findViewById(R.id.love);
				viewHolder.count = (TextView) convertView.findViewById(R.id.count);
				viewHolder.state_layout = (RelativeLayout) convertView.findViewById(R.id.state_layout);
				break;
				
			case 1:
				convertView = LayoutInflater.from(context).inflate(R.layout.adapter_pd_info_item, null);
				viewHolder.image = (ImageView) convertView.findViewById(R.id.image);
				viewHolder.name = (TextView) convertView.findViewById(R.id.name);
				viewHolder.time = (TextView) convertView.findViewById(R.id.time);
				viewHolder.read = (TextView) convertView.findViewById(R.id.look);
				viewHolder.from = (TextView) convertView.findViewById(R.id.from);
				break;
				
			default:
				break;
			}
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// The header is refilled from the adapter fields on every bind, so notifyDataSetChanged
		// after a toggle shows the new count and state.
		if(type==0){
			viewHolder.name.setText(nameS);
			viewHolder.love.setText(loveS);
			viewHolder.count.setText(countS);
			AsyncImgLoader.getInstance().loadDrawable(iconS, viewHolder.image);
			if(isLove){
				viewHolder.state_text.setText("已订阅");
				viewHolder.state.setImageResource(R.drawable.jihao_icon_d);
			}else{
				viewHolder.state_text.setText("订阅");
				viewHolder.state.setImageResource(R.drawable.jihao_icon);
			}
			viewHolder.state_layout.setOnClickListener(new AddClickListener());
			// The style sets the default background first, and the isLove check below then
			// overrides it, so the subscribed look wins over the theme.
			if(Constant.STYLE == Constant.RED){
				viewHolder.state_layout.setBackgroundResource(R.drawable.dingyuebg_red);
			}else{
				viewHolder.state_layout.setBackgroundResource(R.drawable.dingyuebg);
			}
			if(isLove){
				viewHolder.state_layout.setBackgroundResource(R.drawable.dingyuebg_ed);
			}
		}else{
			// Rows are shifted by the header: position 1 reads index 0, and position n reads index
			// n-1.
			Item item = list.get(position-1);
			viewHolder.name.setText(item.getName());
			viewHolder.read.setText("   "+item.getRead());
			viewHolder.time.setText(item.getTime());
			viewHolder.from.setText(item.getShare());
			// An empty image string hides the image. Visibility is set in both branches because a
			// recycled row may have been hidden earlier. getImage must not return null here.
			if(!item.getImage().equals("")){
				viewHolder.image.setVisibility(View.VISIBLE);
				AsyncImgLoader.getInstance().loadDrawable(item.getImage(), viewHolder.image);
			}else{
				viewHolder.image.setVisibility(View.GONE);
			}
		}
		return convertView;
	}
	
	private class AddClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			// A user who is not logged in is sent to LoginActivity, and no request is made.
			if(Constant.isLogin(context)){
				new LoadTask().execute();
			}else{
				context.startActivity(new Intent(context, LoginActivity.class));
			}
		}
	}
	
	/**
	 * The same request serves both subscribe and unsubscribe. The client decides which one
	 * happened from its own isLove value before the flip.
	 */
	private class LoadTask extends AsyncTask<String, Void, String>{
		@Override
		protected String doInBackground(String... params) {
			return NetworkHandle.requestByGet(
					"subscription_cmd.aspx?uid="+Constant.uid+"&id="+id);
		}
		@Override
		protected void onPostExecute(String result) {
			System.out.println("tianjiadingyue:"+result);
			try {
				JSONObject object = new JSONObject(result);
				// Only state "1" changes anything. Any other state shows the reply's msg text, and
				// a reply that is not JSON lands in the catch below with nothing changed.
				if(object.getString("state").equals("1")){
					// For example, loveS "12" becomes "11" with result 101 when isLove was true,
					// or "13" with RESULT_OK when it was false.
					int loveCount = Integer.parseInt(loveS);
					if(isLove){
						loveS = (loveCount-1)+"";
						context.setResult(101);
						Toast.makeText(context, "取消订阅成功", Toast.LENGTH_SHORT).show();
					}else{
						loveS = (loveCount+1)+"";
						context.setResult(Activity.RESULT_OK);
						Toast.makeText(context, "订阅成功", Toast.LENGTH_SHORT).show();
					}
					// The flip comes after the branch above, so the branch reads the state that
					// was in effect before the tap.
					isLove = !isLove;
					notifyDataSetChanged();
				}else{
					Toast.makeText(context, object.getString("msg"), Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * One holder type serves both layouts. Fields absent from the inflated layout stay null, so
	 * getView touches only the fields of its own type.
	 */
	private class ViewHolder{
		private ImageView image;
		private ImageView state;
		private RelativeLayout state_layout;
		private TextView name;
		private TextView love;
		private TextView count;
		private TextView share,info;
		private TextView from, state_text;
		private TextView time;
		private TextView read;
	}

}
