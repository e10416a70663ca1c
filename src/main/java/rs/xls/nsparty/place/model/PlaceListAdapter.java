/*
 * Binds a list of PlaceInfo to rows that show a title and an address. Recycled row views are
 * reused through a ViewHolder kept in each view's tag. When the highlight flag is set, promoted
 * places get a translucent blue background and all other rows are reset to transparent.
 */
package rs.xls.nsparty.place.model;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import rs.xls.nsparty.R;

public class PlaceListAdapter extends BaseAdapter {

	/**
	 * ARGB value: alpha 0x99, about 60% opacity, over the colour 0x449DEF.
	 */
	private static final int COLOR_HIGHLIGHT = 0x99449DEF;

	private ArrayList<PlaceInfo> items;
	private LayoutInflater layoutInflater;
	private boolean highlightPromoted;

	public PlaceListAdapter(Context aContext, ArrayList<PlaceInfo> aItems, boolean aHighlightPromoted) {
		// The list is kept by reference, so callers must call notifyDataSetChanged after changing
		// it.
		items = aItems;
		layoutInflater = LayoutInflater.from(aContext);
		highlightPromoted = aHighlightPromoted;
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
		// The position doubles as the id, so ids change whenever the list changes.
		return position;
	}

	@Override
	public View getView(int position, View v, ViewGroup parent) {
		ViewHolder holder;
		if (v == null) {
			v = layoutInflater.inflate(R.layout.place_list_item, null);

			holder = new ViewHolder();
			holder.textTitle = (TextView) v.findViewById(R.id.place_list_item_title);
			holder.textAddress = (TextView) v.findViewById(R.id.place_list_item_address);

			v.setTag(holder);
		} else {
			holder = (ViewHolder) v.getTag();
		}

		PlaceInfo item = items.get(position);

		// The background is set on every bind, including to transparent, because a recycled view
		// may still carry the highlight from its previous row.
		v.setBackgroundColor(highlightPromoted && item.isPromoted() ? COLOR_HIGHLIGHT : Color.TRANSPARENT);

		holder.textTitle.setText(item.getTitle());
		holder.textAddress.setText(item.getAddress());

		return v;
	}

	static class ViewHolder {
		TextView textTitle;
		TextView textAddress;
	}
}
