/*
 * Feeds a list whose row 0 is a header and whose other rows show Item entries, so position n > 0
 * maps to list entry n-1 and the count is one more than the list size. The header holds a
 * ViewPager carousel of TopImage pictures with indicator bars, plus a news line.
 * initViewPagerContent builds it once per inflated header and adds an attach listener that runs a
 * Timer to advance the pager while the header is on screen. GuidePageChangeListener keeps the bars
 * in step with the shown page, and tapping a picture opens its URL with a VIEW intent.
 */
package com.ex.satinfo.act.adapter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ex.satinfo.R;
import com.ex.satinfo.model.Constant;
import com.ex.satinfo.model.Item;
import com.ex.satinfo.model.TopImage;
import com.ex.satinfo.utils.AsyncImgLoader;
import com.ex.satinfo.utils.WindowSize;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class Adapter_main extends BaseAdapter {

	private Activity context;

	private List<Item> list;
	private List<TopImage> topImageList;

	/**
	 * One indicator bar per top image, created only when there are at least two images.
	 */
	private ImageView[] imageViews; // 滚动图片广告位图片
	private ViewPager advPager;

	/**
	 * Holds the most recently started carousel timer; each attach of a header replaces it.
	 */
	private Timer timer;
	private TimerTask timerTask;

	private Item news;

	public Adapter_main(Activity context, List<Item> list,
			List<TopImage> topList, Item news) {
		this.context = context;
		this.list = list;
		topImageList = topList;
		this.news = news;
	}

	@Override
	public int getCount() {
		return list.size() + 1;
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
	public int getViewTypeCount() {
		return 2;
	}

	/**
	 * The two view types keep the header out of the row recycle pool, so a header view is reused
	 * only for position 0 and a row view never is.
	 */
	@Override
	public int getItemViewType(int position) {
		return position == 0 ? 0 : 1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		int type = getItemViewType(position);
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			switch (type) {
			case 0:
				convertView = LayoutInflater.from(context).inflate(
						R.layout.adapter_main_top, null);
				// The header is built only when inflated; a recycled header keeps its pager, bars
				// and timer listener. The news name is shown padded with trailing spaces, and its
				// text view requests focus.
				initViewPagerContent(convertView);
				((TextView) convertView.findViewById(R.id.news_text))
						.setText(news.getName()
								+ "                                ");
				((TextView) convertView.findViewById(R.id.news_text))
						.requestFocus();
				// In the red style the news icon and hint text switch to their red variants.
				if (Constant.STYLE == Constant.RED) {
					((ImageView) convertView.findViewById(R.id.image_icon))
							.setImageResource(R.drawable.new_news_icon_red);
					((TextView) convertView.findViewById(R.id.news_hint))
							.setTextColor(context.getResources().getColor(
									R.color.red_light_text_color));
				}
				break;
			case 1:
				convertView = LayoutInflater.from(context).inflate(
						R.layout.adapter_main_item, null);
				viewHolder.image = (ImageView) convertView
						.findViewById(R.id.image);
				viewHolder.image_icon = (ImageView) convertView
						.findViewById(R.id.image_icon);
				viewHolder.left_line = (ImageView) convertView
						.findViewById(R.id.left_line);
				viewHolder.left_fk = convertView.findViewById(R.id.left_fk);
				viewHolder.name = (TextView) convertView.findViewById(R.id.name);
				viewHolder.info = (TextView) convertView.findViewById(R.id.info);
				viewHolder.time = (TextView) convertView.findViewById(R.id.time);
				break;
			default:
				break;
			}
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		if (type == 1) {
			Item item = list.get(position - 1);
			viewHolder.name.setText(item.getName());
			if (!item.getInfo().equals("")) {
				viewHolder.info.setVisibility(View.VISIBLE);
				viewHolder.info.setText(item.getInfo());
			} else {
				viewHolder.info.setVisibility(View.GONE);
			}

			// Only the first ten characters of the item time are shown and compared, so getTime
			// must hold at least ten characters or substring throws.
			String timeText = item.getTime().substring(0, 10);
			// Position 1 always shows its time; a later row shows it only when it differs from the
			// row above. For example, if positions 1 and 2 share the same first ten characters,
			// only position 1 shows a time.
			if (position == 1) {
				viewHolder.time.setVisibility(View.VISIBLE);
				viewHolder.time.setText(timeText);
			} else {
				if (!timeText.equals(list.get(position - 2).getTime()
						.substring(0, 10))) {
					viewHolder.time.setVisibility(View.VISIBLE);
					viewHolder.time.setText(timeText);
				} else {
					viewHolder.time.setVisibility(View.GONE);
				}
			}

			if (!item.getImage().equals("")) {
				// Only the first row ever shows its image and corner icon; every other row hides
				// both even when it has an image URL.
				if (position == 1) {
					viewHolder.image.setVisibility(View.VISIBLE);
					AsyncImgLoader.getInstance().loadDrawable(item.getImage(),
							viewHolder.image);
					viewHolder.image_icon.setVisibility(View.VISIBLE);
					if (Constant.STYLE == Constant.RED) {
						viewHolder.image_icon
								.setImageResource(R.drawable.image_line_icon_red);
					}
				} else {
					viewHolder.image.setVisibility(View.GONE);
					viewHolder.image_icon.setVisibility(View.GONE);
				}

			} else {
				viewHolder.image.setVisibility(View.GONE);
				viewHolder.image_icon.setVisibility(View.GONE);
			}
			// The red style recolours the left line, the left block and the time text; otherwise
			// their colours come from the layout.
			if (Constant.STYLE == Constant.RED) {
				viewHolder.left_line.setBackgroundColor(context
						.getResources().getColor(R.color.red_line_color));
				viewHolder.left_fk.setBackgroundColor(context.getResources().getColor(R.color.red_line_color));
				viewHolder.time.setTextColor(context.getResources().getColor(
						R.color.red_text_color));
			}
		}
		return convertView;
	}

	private void initViewPagerContent(View convertView) {

		advPager = (ViewPager) convertView.findViewById(R.id.pager);
		// size[0] becomes the pager width and size[1] its height.
		int[] size = WindowSize.getDefaultImageHWSize(context);
		RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) advPager.getLayoutParams();
		p.width = size[0];
		p.height = size[1];
		advPager.setLayoutParams(p);

		List<View> advPics = new ArrayList<View>();
		ImageView img = null;

		// Each picture shows a solid background colour while AsyncImgLoader fetches its image, and
		// gets its own click listener bound to that image's URL.
		for (int i = 0; i < topImageList.size(); i++) {
			TopImage image = topImageList.get(i);
			img = new ImageView(context);
			img.setBackgroundColor(context.getResources().getColor(
					R.color.blue_line_color));
			img.setScaleType(ImageView.ScaleType.CENTER_CROP);
			AsyncImgLoader.getInstance().loadDrawable(image.getImage_url(), img); // 填充图片

			advPics.add(img);
			img.setOnClickListener(new TopImageClickListener(topImageList.get(i)
					.getUrl()));
		}

		int count = topImageList.size();
		LinearLayout layout = (LinearLayout) convertView
				.findViewById(R.id.viewGroup);

		if (count > 1) {
			imageViews = new ImageView[count];
			for (int i = 0; i < count; i++) {
				// Each bar is 25 by 5 pixels with a 6-pixel left margin and white by default. Bar
				// 0 starts highlighted because the pager starts on page 0.
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						25, 5);
				params.leftMargin = 6;
				ImageView view = new ImageView(context);
				view.setLayoutParams(params);
				view.setBackgroundColor(context.getResources().getColor(
						R.color.white));
				imageViews[i] = view;
				layout.addView(imageViews[i]);
			}
			imageViews[0].setBackgroundColor(context.getResources().getColor(
					R.color.blue_line_color));
			if (Constant.STYLE == Constant.RED) {
				imageViews[0].setBackgroundColor(context.getResources()
						.getColor(R.color.dark_red_line_color));
			}
		}
		// With no pictures, the pager gets no adapter and no timer is started.
		if (count > 0) {
			advPager.setAdapter(new AdvAdapter(advPics)); // 设置填充ViewPager页面的适配器
			advPager.setOnPageChangeListener(new GuidePageChangeListener()); // 设置页面更新监听器

			// A new Timer is started each time the header comes into the window, and cancelled when
			// it leaves: the screen is destroyed, or the list scrolls the header away.
			convertView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
				// Keeps this header's own timer, so a detach cancels the timer this listener
				// started even after the shared timer field has moved on to another one.
				private Timer headerTimer;

				@Override
				public void onViewAttachedToWindow(View v) {
					timerTask = new TimerTask() {
						@Override
						public void run() {
							// The TimerTask runs on the timer's thread, so the page change is
							// posted to the UI thread. It wraps from the last page to 0: with 3
							// pictures, page 2 goes to 0 and pages 0 and 1 move to the next page.
							context.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									advPager
											.setCurrentItem(advPager.getCurrentItem() == topImageList
													.size() - 1 ? 0 : advPager
													.getCurrentItem() + 1);
								}
							});
						}
					};
					headerTimer = timer = new Timer();
					// The first advance comes after 10000 ms, then one every 10000 ms at a fixed
					// rate.
					timer.scheduleAtFixedRate(timerTask, 10000, 10000);
				}

				@Override
				public void onViewDetachedFromWindow(View v) {
					// A cancelled Timer cannot be reused, which is why each attach builds a new
					// TimerTask and Timer.
					headerTimer.cancel();
				}
			});
		}

	}

	// 指引页面更改事件监听器
	private class GuidePageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int arg0) {
			// Highlights only the bar for the selected page and turns the others white; selecting
			// page 2 of 3 leaves bars 0 and 1 white.
			for (int i = 0; i < imageViews.length; i++) {
				if (arg0 != i) {
					imageViews[i].setBackgroundColor(context.getResources()
							.getColor(R.color.white));
				} else {
					imageViews[i].setBackgroundColor(context.getResources()
							.getColor(R.color.blue_line_color));
					if (Constant.STYLE == Constant.RED) {
						imageViews[i].setBackgroundColor(context
								.getResources().getColor(
										R.color.dark_red_line_color));
					}
				}

			}
		}

	}

	private class TopImageClickListener implements View.OnClickListener {

		private String url;

		public TopImageClickListener(String url) {

			this.url = url;
		}

		@Override
		public void onClick(View v) {
			// Any exception while parsing the URL or starting the activity, such as no app able to
			// handle it, is ignored and the tap does nothing.
			try {
				Intent intent = new Intent();
				intent.setAction("android.intent.action.VIEW");
				Uri content_url = Uri.parse(url);
				intent.setData(content_url);
				context.startActivity(intent);
			} catch (Exception e) {
			}
		}

	}

	// 轮播图的页面适配器
	private class AdvAdapter extends PagerAdapter {
		private List<View> views;

		public AdvAdapter(List<View> views) {
			this.views = views;
		}

		@Override
		public int getCount() {
			return views.size();
		}

		/**
		 * Each page is the prebuilt view for its position. It is added to the pager and also
		 * returned as the page key, which is why isViewFromObject compares by identity.
		 */
		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(views.get(position), 0);
			return views.get(position);
		}

		/**
		 * Removes the same prebuilt view, which stays in views so it can be added again when the
		 * page comes back.
		 */
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(views.get(position));
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}
	}

	/**
	 * Only the row type fills these fields; the header's holder stays empty.
	 */
	private class ViewHolder {
		private ImageView image, image_icon, left_line;
		private TextView name, info, time, read, love, share;
		private View left_fk;
	}

}
