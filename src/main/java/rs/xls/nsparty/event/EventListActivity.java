/*
 * Lists downloaded events and filters them by category toggles, which are the child views of
 * layoutCategories; each child's tag holds a category number as a string. refreshList checks
 * connectivity and starts DownloadEventsTask. That task's onPostExecute parses the JSON array into
 * items, or sets items to null on failure, then calls displayList, which sets the Loading
 * fragment's state and calls filterList. filterList rebuilds filteredItems from the categories
 * stored as visible in AppModel and installs a new adapter. Tapping a toggle flips its stored
 * visibility and refilters. Tapping a row opens EventDetailsActivity with that event.
 */
package rs.xls.nsparty.event;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import rs.xls.nsparty.AppModel;
import rs.xls.nsparty.R;
import rs.xls.nsparty.component.loading.Loading;
import rs.xls.nsparty.component.loading.Loading.OnLoadingStateChangedListener;
import rs.xls.nsparty.component.loading.LoadingState;
import rs.xls.nsparty.event.model.EventDetails;
import rs.xls.nsparty.event.model.EventListAdapter;
import rs.xls.nsparty.util.NetHelper;

/**
 * An activity representing a list of events.
 */
public class EventListActivity extends Activity implements OnLoadingStateChangedListener {

	/**
	 * Toggle alpha: fully opaque for a shown category, faded for a hidden one.
	 */
	private static final float CATEGORY_VISIBLE = 1.0f;
	private static final float CATEGORY_INVISIBLE = 0.2f;

	/**
	 * Full parsed list; it is null before the first download and after a failed parse, and
	 * displayList treats null differently from empty.
	 */
	private ArrayList<EventDetails> items;
	/**
	 * The rows currently shown; onItemClick indexes into it, so it must be the same list the
	 * current adapter was built from.
	 */
	private ArrayList<EventDetails> filteredItems;
	private ListView listView;
	private Loading loading;

	private OnItemClickListener listViewOnItemClickHandler = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Ignores positions beyond the filtered list.
			if (position < filteredItems.size()) {
				// open info about item
				EventDetails event = filteredItems.get(position);

				Intent intent = new Intent(parent.getContext(), EventDetailsActivity.class);
				intent.putExtra(EventDetailsActivity.EVENT, event);
				startActivity(intent);
			}

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.event_activity_list);

		// Show the Up button in the action bar.
		setupActionBar();

		String tag;
		float alpha;
		boolean visible;
		LinearLayout layoutCategories = (LinearLayout) findViewById(R.id.layoutCategories);
		for (int i = 0; i < layoutCategories.getChildCount(); i++) {
			View item = layoutCategories.getChildAt(i);
			tag = (String) item.getTag();
			// Each toggle's tag must parse as an integer; unlike filterByCategory, this loop has
			// no fallback.
			visible = AppModel.getEventCategoryVisibilty(Integer.parseInt(tag), this);
			alpha = visible ? CATEGORY_VISIBLE : CATEGORY_INVISIBLE;
			item.setAlpha(alpha);
		}

		listView = (ListView) findViewById(R.id.listView1);
		listView.setOnItemClickListener(listViewOnItemClickHandler);

		// The Loading fragment shows the load or failure state and calls back
		// onHostVisibilityChange.
		loading = (Loading) getFragmentManager().findFragmentById(R.id.loading);

		// false lets cached items be redisplayed; on a fresh create items is null, so this goes
		// straight to the download.
		refreshList(false);
	}

	/**
	 * Set up the {@link android.app.ActionBar}.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void setupActionBar() {
		getActionBar().setDisplayHomeAsUpEnabled(true);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.event_list, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Defaults to true so that Up and refresh both count as handled.
		boolean result = true;

		switch (item.getItemId()) {
		case android.R.id.home:
			// This ID represents the Home or Up button. In the case of this
			// activity, the Up button is shown. Use NavUtils to allow users
			// to navigate up one level in the application structure. For
			// more details, see the Navigation pattern on Android Design:
			//
			// http://developer.android.com/design/patterns/navigation.html#up-vs-back
			//
			NavUtils.navigateUpFromSameTask(this);
			break;
		case R.id.action_refresh:
			// force=true skips the cached redisplay and goes straight to the network check.
			refreshList(true);
			break;
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}

		return result;
	}

	public void refreshList(boolean force) {
		// With cached items and force false, the list is redisplayed at once; execution still
		// continues to the network check below.
		if ((items != null) && (!force)) {
			// we have items, display it again
			displayList();
		}

		ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		// getActiveNetworkInfo returns null when there is no active network.
		if (networkInfo != null && networkInfo.isConnected()) {
			loading.setState(LoadingState.LOADING);
			// The list URL comes from a string resource and is the task's only parameter.
			new DownloadEventsTask().execute(getString(R.string.nsparty_site_event_list));
		} else {
			loading.setState(LoadingState.NETWORK_FAILURE);
		}
	}

	private void displayList() {
		// null means the download or the parse failed; an empty JSON array instead gives
		// NO_ENTRIES with the no-events text.
		if (items == null) {
			loading.setState(LoadingState.DATA_FAILURE);
		} else if (items.size() == 0) {
			loading.setState(LoadingState.NO_ENTRIES, R.string.event_none);
		} else {
			loading.setState(LoadingState.SUCCESS);

			// filterList may replace SUCCESS with NO_ENTRIES when every event belongs to a hidden
			// category.
			filterList();
		}
	}

	public void filterByCategory(View view) {

		// Category 1 is used when the tag is missing or not numeric.
		int id_category = 1;
		try {
			id_category = Integer.parseInt((String) view.getTag());
		} catch (Exception e) {
			// in case error try with first category
		}

		// Reads the stored flag and inverts it, then updates the alpha and saves the new value.
		boolean visible = !AppModel.getEventCategoryVisibilty(id_category, this);

		float alpha = visible ? CATEGORY_VISIBLE : CATEGORY_INVISIBLE;
		view.setAlpha(alpha);

		AppModel.setEventCategoryVisibilty(id_category, visible, this);

		// nothing to filter until events are loaded
		if (items != null) {
			filterList();
		}
	}

	private void filterList() {
		// A new list is built on each call, and a new adapter is installed at the end.
		filteredItems = new ArrayList<EventDetails>();

		ArrayList<Integer> visibleCategories = new ArrayList<Integer>();

		int id_category;

		// find visible categories
		LinearLayout layoutCategories = (LinearLayout) findViewById(R.id.layoutCategories);
		for (int i = 0; i < layoutCategories.getChildCount(); i++) {
			View item = layoutCategories.getChildAt(i);
			id_category = Integer.parseInt((String) item.getTag());
			if (AppModel.getEventCategoryVisibilty(id_category, this)) {
				visibleCategories.add(id_category);
			}
		}

		for (EventDetails e : items) 
		{
			id_category = e.type;
			// For example, with categories {1, 3} visible, an event of type 2 is left out.
			if (visibleCategories.contains(id_category)) {
				filteredItems.add(e);
			}
		}

		// Overrides the state set by displayList, because the result depends on the filter.
		if (filteredItems.size() > 0) {
			loading.setState(LoadingState.SUCCESS);
		} else {
			loading.setState(LoadingState.NO_ENTRIES, R.string.event_none);
		}

		listView.setAdapter(new EventListAdapter(this, filteredItems));
	}

	@Override
	public void onHostVisibilityChange(int newVisibility) {
		// listView is only assigned in onCreate, so a callback that arrives before then is
		// ignored.
		if (listView != null) {
			listView.setVisibility(newVisibility);
		}
	}

	/**
	 * doInBackground runs on a worker thread and onPostExecute on the UI thread, so items is only
	 * replaced on the UI thread.
	 */
	private class DownloadEventsTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... urls) {
			// "error" is not valid JSON, so after an IOException the JSONArray constructor throws
			// and items becomes null, which leads to DATA_FAILURE.
			String result = "error";

			try {
				result = NetHelper.downloadUrl(urls[0]);
			} catch (IOException e) {
				// not important
			}

			return result;
		}

		// onPostExecute displays the results of the AsyncTask.
		@Override
		protected void onPostExecute(String result) {
			EventDetails item;

			items = new ArrayList<EventDetails>();

			try {
				JSONArray jsonArray = new JSONArray(result);
				if (jsonArray.length() > 0) {

					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject obj = jsonArray.getJSONObject(i);
						item = EventDetails.createFromJSON(obj);
						items.add(item);
					}
				}
			} catch (Exception e) {
				// Any parse error throws away the partly built list.
				items = null;
			}

			displayList();
		}
	}
}
