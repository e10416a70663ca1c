/*
 * Turns a list of MenuItem objects into grid cells with an icon and a title. The item id it
 * reports comes from each MenuItem, so a click listener that receives that id can act on the
 * button itself, whatever its position.
 */
package rs.xls.nsparty.menu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import rs.xls.nsparty.R;

/**
 * Binds the home screen's buttons to grid cells. The row id is the MenuItem's id, not its position.
 */
public class MenuAdapter extends BaseAdapter {

	private ArrayList<MenuItem> items;
	private LayoutInflater layoutInflater;

	public MenuAdapter(Context context, ArrayList<MenuItem> items) {
		this.items = items;
		layoutInflater = LayoutInflater.from(context);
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
		// For example, an item built with id 7 at position 0 reports 7, not 0.
		return items.get(position).id;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflated only when no recycled cell is offered.
			convertView = layoutInflater.inflate(R.layout.menu_list_item, parent, false);
		}
		MenuItem item = items.get(position);
		((ImageView) convertView.findViewById(R.id.image)).setImageResource(item.imageId);
		((TextView) convertView.findViewById(R.id.textView)).setText(item.title);
		return convertView;
	}
}
