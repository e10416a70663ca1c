/*
 * BaseAdapter that shows a list of EventDetails in a ListView. Each row shows the type icon, the
 * name and the formatted start time, and row views are recycled through a ViewHolder stored in the
 * view's tag.
 */
package rs.xls.nsparty.event.model;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

import rs.xls.nsparty.R;

public class EventListAdapter extends BaseAdapter {

	/**
	 * Keeps the caller's list reference; EventListActivity builds a new list and a new adapter on
	 * each refilter.
	 */
	private ArrayList<EventDetails> items;
	private LayoutInflater layoutInflater;
	/**
	 * One formatter per adapter; for example 21:30 on 2014-03-05 shows as "21:30, 05. 03. 2014.".
	 */
	private SimpleDateFormat displayFormat;

	/**
	 * Caches the row's child views so that recycled rows skip findViewById.
	 */
	static class ViewHolder {
		TextView textName;
		TextView textDate;
		ImageView imageType;
	}

	public EventListAdapter(Context context, ArrayList<EventDetails> items) {
		this.items = items;
		layoutInflater = LayoutInflater.from(context);
		displayFormat = new SimpleDateFormat("HH:mm, dd. MM. yyyy.", Locale.US);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so ids are not stable across refilters.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Only inflates when no recycled view is offered; recycled rows already carry their holder
		// in the tag.
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.event_list_item, null);
			holder = new ViewHolder();
			holder.textName = (TextView) convertView.findViewById(R.id.event_list_item_name);
			holder.textDate = (TextView) convertView.findViewById(R.id.event_list_item_date);
			holder.imageType = (ImageView) convertView.findViewById(R.id.event_list_item_imageType);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		EventDetails item = items.get(position);
		holder.imageType.setImageResource(item.getTypeIcon());
		holder.textName.setText(item.name);
		if (item.start == null) {
			// "-" stands in when start could not be parsed.
			holder.textDate.setText("-");
		} else {
			holder.textDate.setText(displayFormat.format(item.start));
		}

		return convertView;
	}
}
