/*
 * Shows the details of one place, downloading them as JSON for the id passed in the intent and
 * filling the layout from the parsed PlaceDetails. The parsed item is kept in the saved instance
 * state, so a recreated activity redisplays it without a new download. A Loading fragment shows
 * loading, network failure, data failure or success, and its visibility callback shows or hides
 * the details view. The public methods taking a View build dial, mail, browser, navigation, map
 * and more-info intents from the loaded item and need it to be non-null.
 */
package rs.xls.nsparty.place;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.IOException;

import org.json.JSONObject;

import rs.xls.nsparty.MyLocationActivity;
import rs.xls.nsparty.R;
import rs.xls.nsparty.component.loading.Loading;
import rs.xls.nsparty.component.loading.LoadingState;
import rs.xls.nsparty.gallery.GalleryOverviewFragment;
import rs.xls.nsparty.gallery.model.Gallery;
import rs.xls.nsparty.place.model.PlaceDetails;
import rs.xls.nsparty.util.NetHelper;

public class PlaceDetailsActivity extends Activity implements Loading.OnLoadingStateChangedListener {
	
	/*
	 * Intent data
	 */
	public static final String PLACE_ID = "rs.xls.nsparty.PLACE_ID";
	public static final String PLACE_TITLE = "rs.xls.nsparty.PLACE_TITLE";
	/**
	 * Bundle key under which the loaded PlaceDetails is saved across recreation.
	 */
	private static final String STATE_PLACE = "place_details";

	private int placeId;
	private String placeTitle;
	
	private Loading loading;
	private View placeDetails;
	private GalleryOverviewFragment overviewFragment;
	
	/**
	 * Null until a download succeeds or a saved copy is restored, and reset to null when parsing
	 * fails.
	 */
	private PlaceDetails item;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.place_activity_details);
		setupActionBar();
		
		Bundle extras = getIntent().getExtras();
		// No extras means no place id, so the screen closes at once and the fields below stay
		// unset.
		if (extras == null){
			finish();
			return;
		}
		
		// A bundle without PLACE_ID yields 0, which is then requested like any other id.
		placeId = extras.getInt(PLACE_ID);
		placeTitle = extras.getString(PLACE_TITLE);
		
		if (placeTitle != null){
			setTitle(getString(R.string.place_title_details).replace("%title%", placeTitle));
		}
		
		loading = (Loading) getFragmentManager().findFragmentById(R.id.loading);
		overviewFragment = (GalleryOverviewFragment) getFragmentManager().findFragmentById(R.id.galleryOverviewFragment);
		placeDetails = findViewById(R.id.placeDetails);
		
		// Restored before refreshData(false) so an already loaded place is shown without network
		// access.
		if (savedInstanceState != null) {
			item = (PlaceDetails) savedInstanceState.getSerializable(STATE_PLACE);
		}
		
		refreshData(false);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// A null item is saved as null, so recreation after a failed load downloads again.
		outState.putSerializable(STATE_PLACE, item);
	}

	/**
	 * Set up the action bar with the home button as up
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void setupActionBar() {
		getActionBar().setDisplayHomeAsUpEnabled(true);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.place_details, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			NavUtils.navigateUpFromSameTask(this);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * With force false, a held item is just redrawn; with force true, or with no item, a new
	 * download starts when a network is connected.
	 */
	public void refreshData(boolean force){
		if (item != null && !force){
			displayItem();
		} else {
			ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
			// getActiveNetworkInfo returns null when no network is active.
			if (networkInfo != null && networkInfo.isConnected()) {
				loading.setState(LoadingState.LOADING);
				// Every %id% in the URL template becomes the place id, e.g. 42.
				new DownloadDetailsTask().execute(getString(R.string.nsparty_site_place_detail).replace("%id%", Integer.toString(placeId)));
			} else {
				loading.setState(LoadingState.NETWORK_FAILURE);
			}
		}
	}

	private class DownloadDetailsTask extends AsyncTask<String, Void, String>{

		@Override
		protected String doInBackground(String... urls) {
			try {
				return NetHelper.downloadUrl(urls[0]);
			} catch (IOException e) {
				// Not valid JSON, so onPostExecute fails to parse it, item becomes null and the
				// screen shows DATA_FAILURE.
				return "error";
			}
		}
		
		@Override
		protected void onPostExecute(String result) {
			// onPostExecute runs on the UI thread, so displayItem can update views here.
			try {
				JSONObject obj = new JSONObject(result);
				item = PlaceDetails.createFromJSON(obj, getString(R.string.empty));
			} catch (Exception e) {
				item = null;
			}
			displayItem();
		}

	}
	
	private void displayItem(){
		if (item == null){
			loading.setState(LoadingState.DATA_FAILURE);
		} else {
			loading.setState(LoadingState.SUCCESS);
			String title = getString(R.string.place_title_details).replace("%title%", item.name);
			setTitle(title);
			
			((TextView) findViewById(R.id.textNameValue)).setText(item.name);
			((TextView) findViewById(R.id.textAddressValue)).setText(item.address);
			((TextView) findViewById(R.id.textDescriptionValue)).setText(item.description);
			
			// The gallery appears only for two or more images; one image or none hides the whole
			// group.
			if (item.images != null && item.images.size() > 1){
				findViewById(R.id.galleryGroup).setVisibility(View.VISIBLE);
				Gallery gallery = new Gallery();
				gallery.id = 0;
				gallery.title = title;
				gallery.items = item.images;
				overviewFragment.setGallery(gallery);
			} else {
				findViewById(R.id.galleryGroup).setVisibility(View.GONE);
			}

			
			// Seven lines, with labels place_detail_wh_0 to wh_6 paired with Monday to Sunday in
			// order.
			String wh = getString(R.string.place_detail_wh_0) + " " + item.whMonday + "\n" +
						getString(R.string.place_detail_wh_1) + " " + item.whTuesday + "\n" +
						getString(R.string.place_detail_wh_2) + " " + item.whWednesday + "\n" +
						getString(R.string.place_detail_wh_3) + " " + item.whThursday + "\n" +
						getString(R.string.place_detail_wh_4) + " " + item.whFriday + "\n" +
						getString(R.string.place_detail_wh_5) + " " + item.whSaturday + "\n" +
						getString(R.string.place_detail_wh_6) + " " + item.whSunday;
			((TextView) findViewById(R.id.textWorkingHoursValue)).setText(wh);
						
			ImageView imageView = (ImageView) findViewById(R.id.imageDescription);
			// imageDescription may be absent from the inflated layout, in which case this step is
			// skipped.
			if (imageView != null) {
				if (item.image != null){
					ImageLoader.getInstance().displayImage(item.image, imageView);
					imageView.setVisibility(View.VISIBLE);
				} else {
					imageView.setVisibility(View.GONE);
				}
			}
			
			Button button;
			
			button = (Button) findViewById(R.id.buttonPhone);
			// Each contact button is shown only when its field is non-null, and is then labelled
			// with the value.
			if (item.phone != null) {
				button.setText(item.phone);
				button.setVisibility(View.VISIBLE);
			} else {
				button.setVisibility(View.GONE);
			}
			
			button = (Button) findViewById(R.id.buttonEmail);
			if (item.email != null) {
				button.setText(item.email);
				button.setVisibility(View.VISIBLE);
			} else {
				button.setVisibility(View.GONE);
			}

			button = (Button) findViewById(R.id.buttonWebsite);
			if (item.website != null) {
				button.setText(item.website);
				button.setVisibility(View.VISIBLE);
			} else {
				button.setVisibility(View.GONE);
			}				
		}
	}

	public void actionEmail(View view){
		// Uri.fromParts escapes the address as needed for the mailto URI; the chooser lets the
		// user pick a mail app.
		Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", item.email, null));
		startActivity(Intent.createChooser(emailIntent, getString(R.string.intent_title_email)));
	}

	public void actionPhone(View view){
		String uri = "tel:" + item.phone ;
		Intent intent = new Intent(Intent.ACTION_DIAL);
		intent.setData(Uri.parse(uri));
		startActivity(intent);
	}
	
	public void actionWebsite(View view){
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(item.website));
		startActivity(intent);
	}

	public void actionNavigation(View view){
		// Without a position, the tap does nothing.
		if (item.hasPosition){
			String uri = item.position_latitude + "," + item.position_longitude;
			Intent navigation = new Intent(Intent.ACTION_VIEW, Uri.parse("google.navigation:q=" + uri));
			startActivity(navigation);
		}
	}
	
	public void actionMap(View view){
		Intent intent = new Intent(this, MyLocationActivity.class);
		intent.putExtra(PLACE_ID, item.id);
		intent.putExtra("rs.xls.nsparty.PLACE_ID_CATEGORY", 0);
		intent.putExtra("rs.xls.nsparty.PLACE_LATITUDE", item.position_latitude);
		intent.putExtra("rs.xls.nsparty.PLACE_LONGITUDE", item.position_longitude);
		intent.putExtra(PLACE_TITLE, item.name);
		startActivity(intent);
	}
	
	public void actionMoreInfo(View view){
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// $id and $name are replaced in the template, with the name URI-encoded, e.g. a space
		// becomes %20.
		String url = getString(R.string.nsparty_site_place_detail_url).replace("$id", Integer.toString(item.id)).replace("$name", Uri.encode(item.name));
		intent.setData(Uri.parse(url));
		startActivity(intent);
	}
	
	@Override
	public void onHostVisibilityChange(int visibility) {
		// placeDetails stays null if onCreate finished early because extras were missing.
		if (placeDetails != null){
			placeDetails.setVisibility(visibility);
		}
	}
}
