/*
 * Feeds an ExpandableListView with the categories as group rows and their items as child rows,
 * each row showing a name. Counts and rows are read straight from the list of categories passed
 * in. The adapter therefore reflects that list's contents at the moment the view asks.
 */
package rs.xls.nsparty.importantnumber;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import java.util.List;

import rs.xls.nsparty.R;

/**
 * Groups are the categories and children their items, in the order AppModel.getImportantNumber
 * reads them.
 */
public class ImportantNumberListAdapter extends BaseExpandableListAdapter {

	private LayoutInflater layoutInflater;
	/**
	 * Each category's items list supplies its children, in list order.
	 */
	private List<ImportantNumberCategory> categories;

	public ImportantNumberListAdapter(Context context, List<ImportantNumberCategory> categories) {
		layoutInflater = LayoutInflater.from(context);
		this.categories = categories;
	}

	@Override
	public int getGroupCount() {
		return categories.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return categories.get(groupPosition).items.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return categories.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return categories.get(groupPosition).items.get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Child ids repeat across groups: the first child of every group has id 0.
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		// False matches the ids above, which are positions and shift when the lists change.
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		// Reuses a recycled header row when the list offers one.
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.important_number_list_group, parent, false);
		}
		((TextView) convertView.findViewById(R.id.lblListHeader)).setText(categories.get(groupPosition).name);
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.important_number_list_item, parent, false);
		}
		((TextView) convertView.findViewById(R.id.lblListItem)).setText(categories.get(groupPosition).items.get(childPosition).name);
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Every child can be selected, so taps on number rows reach the list's child click
		// listener.
		return true;
	}
}
