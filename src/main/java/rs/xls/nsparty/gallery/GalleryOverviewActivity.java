/*
 * Downloads one gallery's JSON object by id and shows its title, description and picture grid,
 * with GalleryOverviewFragment drawing the grid. The id and an early title arrive as intent
 * extras, as show puts them. refreshData starts DownloadGalleryTask, whose onPostExecute stores
 * gallery and calls displayGallery, and displayGallery then picks the Loading state.
 */
package rs.xls.nsparty.gallery;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import java.io.IOException;

import org.json.JSONObject;

import rs.xls.nsparty.R;
import rs.xls.nsparty.component.loading.Loading;
import rs.xls.nsparty.component.loading.LoadingState;
import rs.xls.nsparty.gallery.model.Gallery;
import rs.xls.nsparty.util.NetHelper;

/**
 * Shows one gallery, downloaded by its id: its description and a grid of its pictures.
 */
public class GalleryOverviewActivity extends Activity implements Loading.OnLoadingStateChangedListener {

	/**
	 * Extra keys shared by show and by any caller that builds the intent itself.
	 */
	public static final String GALLERY_ID = "rs.xls.nsparty.GALLERY_ID";
	public static final String GALLERY_TITLE = "rs.xls.nsparty.GALLERY_TITLE";

	private int galleryId;
	private Gallery gallery;
	private Loading loading;
	private View overviewGroup;
	private GalleryOverviewFragment overviewFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gallery_activity_overview);
		getActionBar().setDisplayHomeAsUpEnabled(true);

		Bundle extras = getIntent().getExtras();
		// Without extras there is no id to load, so the screen closes at once.
		if (extras == null) {
			finish();
			return;
		}
		// getInt yields 0 when the id extra is missing.
		galleryId = extras.getInt(GALLERY_ID);
		String title = extras.getString(GALLERY_TITLE);
		// An empty or missing title keeps the default activity title until the data arrives.
		if (title != null && title.length() > 0) {
			setTitle(title);
		}

		loading = (Loading) getFragmentManager().findFragmentById(R.id.loading);
		overviewGroup = findViewById(R.id.overviewGroup);
		overviewFragment = (GalleryOverviewFragment) getFragmentManager().findFragmentById(R.id.galleryOverviewFragment);

		refreshData();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.gallery_overview, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			NavUtils.navigateUpFromSameTask(this);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	public void refreshData() {
		ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		if (networkInfo != null && networkInfo.isConnected()) {
			loading.setState(LoadingState.LOADING);
			// The detail URL resource holds a %id% placeholder; for id 42 each "%id%" in it
			// becomes "42".
			new DownloadGalleryTask().execute(getString(R.string.nsparty_site_gallery_detail).replace("%id%", Integer.toString(galleryId)));
		} else {
			loading.setState(LoadingState.NETWORK_FAILURE);
		}
	}

	private class DownloadGalleryTask extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... urls) {
			try {
				return NetHelper.downloadUrl(urls[0]);
			} catch (IOException e) {
				// A failed download becomes text that is not a JSON object, so parsing fails and
				// the screen shows DATA_FAILURE.
				return "error";
			}
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				gallery = Gallery.createFromJSON(new JSONObject(result));
			} catch (Exception e) {
				// Any parsing exception, whether from JSONObject or from createFromJSON, leaves
				// gallery null.
				gallery = null;
			}
			displayGallery();
		}
	}

	private void displayGallery() {
		if (gallery == null) {
			loading.setState(LoadingState.DATA_FAILURE);
		} else if (gallery.items.size() == 0) {
			loading.setState(LoadingState.NO_ENTRIES, R.string.gallery_detail_none);
		} else {
			loading.setState(LoadingState.SUCCESS);
			// The downloaded title replaces whatever title came with the intent.
			setTitle(gallery.title);
			((TextView) findViewById(R.id.textViewDescription)).setText(gallery.description);
			// The fragment fills its grid only here, once the gallery has at least one picture.
			overviewFragment.setGallery(gallery);
		}
	}

	@Override
	public void onHostVisibilityChange(int visibility) {
		// The group holding the description and grid follows the visibility handed in; the check
		// covers a call made before onCreate found the group.
		if (overviewGroup != null) {
			overviewGroup.setVisibility(visibility);
		}
	}

	public static void show(Context context, int id, String title) {
		Intent intent = new Intent(context, GalleryOverviewActivity.class);
		intent.putExtra(GALLERY_ID, id);
		intent.putExtra(GALLERY_TITLE, title);
		context.startActivity(intent);
	}
}
