/*
 * Downloads the gallery list as a JSON array, turns each element into a Gallery and shows the
 * result in a ListView, with the Loading fragment reporting progress, no network, bad data or an
 * empty list. Control runs refreshList, then DownloadGalleriesTask on a background thread, then
 * displayList on the UI thread. The items field is the state these steps share, and the click
 * handler reads it too. A touched row opens GalleryOverviewActivity with that gallery's id and
 * title.
 */
package rs.xls.nsparty.gallery;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;

import rs.xls.nsparty.R;
import rs.xls.nsparty.component.loading.Loading;
import rs.xls.nsparty.component.loading.LoadingState;
import rs.xls.nsparty.gallery.model.Gallery;
import rs.xls.nsparty.util.NetHelper;

/**
 * Lists the site's galleries, each with its title and headline picture. Touching one opens it in
 * {@link GalleryOverviewActivity}.
 */
public class GalleryListActivity extends Activity implements Loading.OnLoadingStateChangedListener {

	/**
	 * Null after a failed download or parse, empty when the server sent no usable galleries,
	 * otherwise the rows shown.
	 */
	private ArrayList<Gallery> items;
	private Loading loading;
	private ListView listView;

	private AdapterView.OnItemClickListener listViewOnItemClickHandler = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Positions past the downloaded list are ignored.
			if (position < items.size()) {
				Gallery gallery = items.get(position);
				GalleryOverviewActivity.show(parent.getContext(), gallery.id, gallery.title);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gallery_activity_list);
		getActionBar().setDisplayHomeAsUpEnabled(true);

		listView = (ListView) findViewById(R.id.listView1);
		listView.setOnItemClickListener(listViewOnItemClickHandler);
		loading = (Loading) getFragmentManager().findFragmentById(R.id.loading);

		// Loading starts as soon as the screen is created, and the refresh menu item repeats it.
		refreshList();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.gallery_list, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			NavUtils.navigateUpFromSameTask(this);
			break;
		case R.id.action_refresh:
			refreshList();
			break;
		default:
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	public void refreshList() {
		ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		// getActiveNetworkInfo returns null when there is no network, so both checks are needed
		// before a download starts.
		if (networkInfo != null && networkInfo.isConnected()) {
			loading.setState(LoadingState.LOADING);
			// The URL comes from a string resource; the task runs off the UI thread and reports
			// back in onPostExecute.
			new DownloadGalleriesTask().execute(getString(R.string.nsparty_site_gallery_overview));
		} else {
			loading.setState(LoadingState.NETWORK_FAILURE);
		}
	}

	private class DownloadGalleriesTask extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... urls) {
			try {
				return NetHelper.downloadUrl(urls[0]);
			} catch (IOException e) {
				// "error" is not a JSON array, so it ends in DATA_FAILURE.
				return "error";
			}
		}

		@Override
		protected void onPostExecute(String result) {
			// A fresh list is built on each run, so a refresh never mixes old and new galleries.
			items = new ArrayList<Gallery>();
			try {
				JSONArray array = new JSONArray(result);
				for (int i = 0; i < array.length(); i++) {
					Gallery gallery = Gallery.createFromJSON(array.getJSONObject(i));
					// Elements that Gallery.createFromJSON rejects with null are skipped rather
					// than failing the whole list.
					if (gallery != null) {
						items.add(gallery);
					}
				}
			} catch (Exception e) {
				// Any parsing exception throws away the galleries already added, so a half-read
				// array is never shown.
				items = null;
			}
			displayList();
		}
	}

	/**
	 * Maps the shared items to one of three outcomes: null is a data failure, an empty list shows
	 * the no-entries message, and anything else replaces the adapter.
	 */
	private void displayList() {
		if (items == null) {
			loading.setState(LoadingState.DATA_FAILURE);
		} else if (items.size() == 0) {
			loading.setState(LoadingState.NO_ENTRIES, R.string.gallery_overview_none);
		} else {
			loading.setState(LoadingState.SUCCESS);
			listView.setAdapter(new GalleryListAdapter(this, items));
		}
	}

	@Override
	public void onHostVisibilityChange(int visibility) {
		// Guards against a visibility change arriving before onCreate has found the list.
		if (listView != null) {
			listView.setVisibility(visibility);
		}
	}

	private static class GalleryListAdapter extends BaseAdapter {
		private ArrayList<Gallery> items;
		private LayoutInflater layoutInflater;

		GalleryListAdapter(Context context, ArrayList<Gallery> items) {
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
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = layoutInflater.inflate(R.layout.gallery_list_item, parent, false);
			}
			Gallery gallery = items.get(position);
			((TextView) convertView.findViewById(R.id.textViewTitle)).setText(gallery.title);
			ImageView image = (ImageView) convertView.findViewById(R.id.imageView);
			if (gallery.headline != null) {
				ImageLoader.getInstance().displayImage(gallery.headline.listURL, image);
			} else {
				// Rows are recycled, so without clearing it a reused row would keep the previous
				// gallery's picture.
				image.setImageDrawable(null);
			}
			return convertView;
		}
	}
}
