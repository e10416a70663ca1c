/*
 * Adapts a list of Article objects to a ListView, inflating a generic row for each article and
 * putting the article's title in its text view. The list is kept by reference, not copied, so
 * later changes to it show on the next redraw.
 */
package rs.xls.nsparty.component.article;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import rs.xls.nsparty.R;
import rs.xls.nsparty.component.article.model.Article;

/**
 * One row per article, showing its title.
 */
public class ArticleListAdapter extends BaseAdapter {

	private ArrayList<Article> items;
	private LayoutInflater layoutInflater;

	public ArticleListAdapter(Context context, ArrayList<Article> items) {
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
		// The id is just the position, so it changes when the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A row handed back for reuse is refilled instead of inflated again.
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.generic_list_item, parent, false);
		}
		((TextView) convertView.findViewById(R.id.textView)).setText(items.get(position).title);
		return convertView;
	}
}
