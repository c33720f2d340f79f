/*
 * Binds a list of task beans to list rows, each showing a short title, a unit name, a status label
 * with its colour and icon, and a time and date pair. getCount and getItem read the list given to
 * the constructor or swapped in by setDataList. getView inflates the row layout only when no
 * recycled view is passed in, keeps the row's child views in a ViewCache set as its tag, and then
 * fills them from the bean at that position. setDataList only replaces the reference; it does not
 * notify the adapter.
 */
package net.telvonix.mobile.activity.main;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import net.telvonix.mobile.R;
import net.telvonix.mobile.SOA.entity.response.OmitTaskByUserIdBean;
import net.telvonix.mobile.util.DateFormatTools;

public class ImageListViewTAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	/**
	 * Layout inflated for every new row; it must contain all nine ids looked up in getView,
	 * otherwise the later calls on those views fail with a null view.
	 */
	private int resource;
	private List<OmitTaskByUserIdBean> objs;

	public ImageListViewTAdapter(Context context,
			List<OmitTaskByUserIdBean> objs, int resource) {
		this.context = context;
		this.objs = objs;
		this.resource = resource;
		this.inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void setDataList(List<OmitTaskByUserIdBean> objs) {
		this.objs = objs;
	}

	@Override
	public int getCount() {
		// A null list gives zero rows, so the list never asks getView for a position.
		return objs == null ? 0 : objs.size();
	}

	@Override
	public Object getItem(int position) {
		return objs == null ? null : objs.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position itself, so ids do not follow an item when the list is replaced or
		// reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LinearLayout time_layout;
		LinearLayout context_layout;
		LinearLayout child_context_layout;
		TextView hm_textview;
		TextView sx_textview;
		TextView title_textview;
		TextView textview_one;
		TextView textview_two;
		ImageButton td_show_button;
		// A new row is inflated and its children are looked up once and stored in the tag. A
		// recycled row takes them back from the tag, so findViewById is not repeated on every
		// bind.
		if (convertView == null) {
			// Inflating with a null parent means the root's layout parameters from the XML are not
			// applied against the list.
			convertView = inflater.inflate(resource, null);
			time_layout = (LinearLayout) convertView
					.findViewById(R.id.time_layout);
			context_layout = (LinearLayout) convertView
					.findViewById(R.id.context_layout);
			child_context_layout = (LinearLayout) convertView
					.findViewById(R.id.child_context_layout);
			hm_textview = (TextView) convertView.findViewById(R.id.hm_textview);
			sx_textview = (TextView) convertView.findViewById(R.id.sx_textview);
			title_textview = (TextView) convertView
					.findViewById(R.id.title_textview);
			textview_one = (TextView) convertView
					.findViewById(R.id.textview_one);
			textview_two = (TextView) convertView
					.findViewById(R.id.textview_two);
			td_show_button = (ImageButton) convertView
					.findViewById(R.id.td_show_button);
			ViewCache viewCache = new ViewCache();
			viewCache.time_layout = time_layout;
			viewCache.context_layout = context_layout;
			viewCache.child_context_layout = child_context_layout;
			viewCache.hm_textview = hm_textview;
			viewCache.sx_textview = sx_textview;
			viewCache.title_textview = title_textview;
			viewCache.textview_one = textview_one;
			viewCache.textview_two = textview_two;
			viewCache.td_show_button = td_show_button;
			convertView.setTag(viewCache);
		} else {
			ViewCache viewCache = (ViewCache) convertView.getTag();
			time_layout = viewCache.time_layout;
			context_layout = viewCache.context_layout;
			child_context_layout = viewCache.child_context_layout;
			hm_textview = viewCache.hm_textview;
			sx_textview = viewCache.sx_textview;
			title_textview = viewCache.title_textview;
			textview_one = viewCache.textview_one;
			textview_two = viewCache.textview_two;
			td_show_button = viewCache.td_show_button;
		}
		// The children are made non-focusable and the button non-clickable so that touches reach
		// the row itself and the list's item click still fires.
		time_layout.setFocusable(false);
		context_layout.setFocusable(false);
		child_context_layout.setFocusable(false);
		td_show_button.setFocusable(false);
		hm_textview.setFocusable(false);
		sx_textview.setFocusable(false);
		textview_one.setFocusable(false);
		textview_two.setFocusable(false);
		title_textview.setFocusable(false);

		td_show_button.setClickable(false);

		// Unlike getCount, this reads objs without a null check; it relies on the list being
		// non-null whenever rows exist.
		OmitTaskByUserIdBean obj = objs.get(position);
		String time = obj.getBean().getTSK_DTM();
		title_textview.setText(obj.getBean().getREL_SHT());
		textview_one.setText(obj.getBean().getUNIT_NAM());

		// 03 已取消 04已取消未提交 02已提交 01未检
		if ("03".equals(obj.getBean().getREL_STA())) {
			// The status code picks the label, colour and icon. 03, 02 and 05 get the default
			// colour and the done icon. 04 and 00 get red text and the undone icon. 01 gets the
			// undone icon, with red text only when isOverDue. For any other code the three views
			// keep whatever the recycled row last showed.
			textview_two.setText("已取消");
			textview_two.setTextColor(context.getResources().getColor(
					R.color.tell_story_default));
			td_show_button.setBackgroundResource(R.drawable.task_done);
		} else if ("04".equals(obj.getBean().getREL_STA())) {
			textview_two.setText("已取消未提交");
			textview_two.setTextColor(Color.RED);
			td_show_button.setBackgroundResource(R.drawable.task_undone);
		} else if ("02".equals(obj.getBean().getREL_STA())) {
			textview_two.setText("已提交");
			textview_two.setTextColor(context.getResources().getColor(
					R.color.tell_story_default));
			td_show_button.setBackgroundResource(R.drawable.task_done);
		} else if ("05".equals(obj.getBean().getREL_STA())) {
			textview_two.setText("逾期已提交");
			textview_two.setTextColor(context.getResources().getColor(
					R.color.tell_story_default));
			td_show_button.setBackgroundResource(R.drawable.task_done);
		} else if ("00".equals(obj.getBean().getREL_STA())) {
			textview_two.setText("已检未提交");
			textview_two.setTextColor(Color.RED);
			td_show_button.setBackgroundResource(R.drawable.task_undone);
		} else if ("01".equals(obj.getBean().getREL_STA())) {
			if (obj.getBean().isOverDue()) {
				textview_two.setText("逾期未检");
				textview_two.setTextColor(Color.RED);
			} else  {
				textview_two.setText("未检");
				textview_two.setTextColor(context.getResources().getColor(
						R.color.tell_story_default));
			}
			td_show_button.setBackgroundResource(R.drawable.task_undone);
		}

		// A null or empty time clears both time fields.
		if (time != null && !"".equals(time)) {
			try {
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
				// Splitting on a single space chooses the branch. One piece means the value is a
				// date only; two or more pieces mean a date with a clock time.
				String[] str = time.split(" ");
				if (str.length == 1) {
					// For a date-only value the time field shows a fixed label, and the date is
					// parsed with DateFormatTools.format and shown with DateFormatTools.formats.
					hm_textview.setText("任意");
					Date date = DateFormatTools.format.parse(str[0]);
					String temp = DateFormatTools.formats.format(date);
					sx_textview.setText(temp);
				} else {
					// The full string is parsed with the pattern above. The time field then gets
					// the formatsjfz rendering and the date field the formats rendering of the
					// same Date.
					Date date = sdf.parse(time);
					hm_textview
							.setText(DateFormatTools.formatsjfz.format(date));
					sx_textview.setText(DateFormatTools.formats.format(date));
				}
			} catch (ParseException e) {
				// Text that cannot be parsed falls back to today's month and day with the fixed
				// label, so the row never shows the raw value.
				SimpleDateFormat sdf = new SimpleDateFormat("MM-dd");
				String temp = sdf.format(new Date());
				hm_textview.setText("任意");
				sx_textview.setText(temp);
			}
		} else {
			// Clearing both fields is needed because a recycled row still holds the texts of the
			// item it showed before.
			hm_textview.setText("");
			sx_textview.setText("");
		}
		return convertView;
	}

	/**
	 * Holds one inflated row's child views; stored as that row's tag and read back when the row is
	 * recycled.
	 */
	private final class ViewCache {
		public LinearLayout time_layout;
		public LinearLayout context_layout;
		public LinearLayout child_context_layout;
		public TextView hm_textview;
		public TextView sx_textview;
		public TextView title_textview;
		public TextView textview_one;
		public TextView textview_two;
		public ImageButton td_show_button;
	}

}
