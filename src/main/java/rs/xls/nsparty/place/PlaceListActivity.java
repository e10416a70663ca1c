/*
 * Shows the places of one category as a list fetched as JSON in the background. onCreate reads the
 * category id and titles from the launching intent, sets the screen title and calls refreshList,
 * which the refresh menu item also calls. refreshList hides the list and either starts a
 * DownloadPlacesTask or shows a not-connected message. The task's onPostExecute parses the reply
 * into the shared items list, hands it to a PlaceListAdapter and swaps the message for the list.
 * Tapping a row opens PlaceDetailsActivity with that row's id and title, taken from items.
 */
package rs.xls.nsparty.place;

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
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import rs.xls.nsparty.R;
import rs.xls.nsparty.place.model.PlaceInfo;
import rs.xls.nsparty.place.model.PlaceListAdapter;
import rs.xls.nsparty.util.NetHelper;

public class PlaceListActivity extends Activity {

	/**
	 * Intent extra keys: the caller supplies the category id and title, and may pass a ready-made
	 * title under ACTIVITY_TITLE, which takes precedence.
	 */
	public static final String CATEGORY_ID = "rs.xls.nsparty.CATEGORY_ID";
	public static final String CATEGORY_TITLE = "rs.xls.nsparty.CATEGORY_TITLE";
	public static final String ACTIVITY_TITLE = "rs.xls.nsparty.ACTIVITY_TITLE";

	private int categoryId;
	private String categoryTitle;

	private TextView networkMessage;
	private ProgressBar networkProgress;
	private ListView listView;
	/**
	 * Replaced at the start of each completed download and read by the click handler, so it is
	 * null until the first download finishes.
	 */
	private ArrayList<PlaceInfo> items;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.place_activity_list);
		setupActionBar();

		// getExtras() returns null when the intent has no extras, so this screen must be started
		// with its extras set.
		Bundle extras = getIntent().getExtras();
		// A missing id reads as 0, getInt's default.
		categoryId = extras.getInt(CATEGORY_ID);
		categoryTitle = extras.getString(CATEGORY_TITLE);

		String activityTitle = extras.getString(ACTIVITY_TITLE);
		if (activityTitle != null) {
			setTitle(activityTitle);
		} else {
			// String.replace throws on a null replacement, so a missing title becomes empty; a
			// title of "Clubs" turns the resource's %title% placeholder into "Clubs".
			if (categoryTitle == null) {
				categoryTitle = "";
			}
			setTitle(getString(R.string.place_title_list_place).replace("%title%", categoryTitle));
		}

		networkMessage = (TextView)findViewById(R.id.networkMessage);
		networkProgress = (ProgressBar)findViewById(R.id.networkProgress);

		listView = (ListView)findViewById(R.id.listView1);
		listView.setOnItemClickListener(listViewOnItemClickHandler);

		// refreshList uses listView, networkMessage and networkProgress, so it can only run after
		// all three are bound.
		refreshList();
	}

	/**
	 * Set up the {@link android.app.ActionBar}.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void setupActionBar() {
		// Show the Up button in the action bar.
		getActionBar().setDisplayHomeAsUpEnabled(true);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.place_list, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean res = true;
		switch (item.getItemId()) {
		// Up returns to the parent activity declared for this screen in the manifest.
		case android.R.id.home:
			NavUtils.navigateUpFromSameTask(this);
			break;
		case R.id.action_refresh:
			refreshList();
			break;
		default:
			res = super.onOptionsItemSelected(item);
			break;
		}
		return res;
	}

	/* Action handlers */

	private AdapterView.OnItemClickListener listViewOnItemClickHandler = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> aView, View v, int position, long id) {
			// A failed refresh leaves items as a new empty list, so this check rejects any
			// position that has no matching entry.
			if (position < items.size()) {
				PlaceInfo pi = items.get(position);
				Intent intent = new Intent(aView.getContext(), PlaceDetailsActivity.class);
				// These extra keys are written as literals, so they must match the keys the
				// details screen reads.
				intent.putExtra("rs.xls.nsparty.PLACE_ID", pi.getId());
				intent.putExtra("rs.xls.nsparty.PLACE_TITLE", pi.getTitle());
				startActivity(intent);
			}
		}
	};

	/* Helpers */

	public void refreshList() {
		ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();

		// The list stays hidden until a download succeeds; without a connection only the message
		// is shown.
		listView.setVisibility(View.INVISIBLE);
		if (networkInfo != null && networkInfo.isConnected()) {
			networkProgress.setVisibility(View.VISIBLE);
			networkMessage.setText(R.string.network_fetch);
			// The category id ends the path, so id 12 requests .../list/12.
			new DownloadPlacesTask(this).execute("http://www.party-guide.example/place/mobile/list/" + Integer.toString(categoryId));
		} else {
			networkProgress.setVisibility(View.INVISIBLE);
			networkMessage.setText(R.string.network_not_connected);
		}
		networkMessage.setVisibility(View.VISIBLE);

	}

	/* Async task */

	private class DownloadPlacesTask extends AsyncTask<String, Void, String> {
		private Context con;

		public DownloadPlacesTask(Context context) {
			con = context;
		}

		@Override
		protected String doInBackground(String... urls) {
			// "error" is not valid JSON, so a failed download ends in the data-error branch of
			// onPostExecute.
			String res = "error";
			try {
				res = NetHelper.downloadUrl(urls[0]);
			} catch (IOException e) {}
			return res;
		}

		@Override
		protected void onPostExecute(String result) {
			// Replaced before parsing, so a parse failure leaves an empty list rather than the
			// previous one.
			items = new ArrayList<>();

			try {
				JSONArray ja = new JSONArray(result);

				// An empty array shows the no-places message and keeps the list hidden.
				if (ja.length() != 0) {
					for (int i = 0; i < ja.length(); i++) {
						JSONObject jo = ja.getJSONObject(i);

						PlaceInfo item = new PlaceInfo();
						// A missing key or wrong type here throws, and the whole list fails with
						// the data-error message.
						item.setId(jo.getInt("id"));
						item.setTitle(jo.getString("name"));
						item.setAddress(jo.getString("street"));
						// Only the value 1 counts as promoted; any other integer does not.
						item.setPromoted(jo.getInt("promoted") == 1);

						items.add(item);
					}

					// promoted places are not highlighted in category 319
					listView.setAdapter(new PlaceListAdapter(con, items, categoryId != 319));

					networkMessage.setVisibility(View.INVISIBLE);
					listView.setVisibility(View.VISIBLE);
				} else {
					networkMessage.setText(R.string.place_none);
				}
			} catch (Exception e) {
				networkMessage.setText(R.string.network_or_data_error);
			}
			// The spinner is hidden on every outcome: success, empty list or error.
			networkProgress.setVisibility(View.INVISIBLE);
		}
	}
}
