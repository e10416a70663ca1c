/*
 * Shows one event that the caller passes as a serialized EventDetails extra under the EVENT key.
 * onCreate reads the event, fills the layout's text views and hides the description block when
 * there is no description. Three click handlers then pass the event's place id, coordinates or
 * title on to other screens. They all read the event field, so they rely on onCreate having set it
 * first.
 */
package rs.xls.nsparty.event;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import rs.xls.nsparty.MyLocationActivity;
import rs.xls.nsparty.R;
import rs.xls.nsparty.event.model.EventDetails;
import rs.xls.nsparty.place.PlaceDetailsActivity;

public class EventDetailsActivity extends Activity {

	/**
	 * Extra key for the EventDetails object; EventListActivity puts the event under this key and
	 * onCreate reads it back with the same key.
	 */
	public final static String EVENT = "rs.xls.nsparty.EVENT";

	/**
	 * Assigned once in onCreate and read later by showLocationDetails, actionNavigation and
	 * actionMap.
	 */
	private EventDetails event;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.event_activity_details);
		// Show the Up button in the action bar.
		setupActionBar();

		Intent intent = getIntent();
		// Bundle returns a plain Serializable, so the cast back to EventDetails is needed.
		event = (EventDetails) intent.getExtras().getSerializable(EVENT);

		TextView temp;

		temp = (TextView) findViewById(R.id.textEventNameValue);
		temp.setText(event.name);

		// Description is the only optional text: createFromJSON leaves it null for a JSON null or
		// a missing key, so both the title and the value are hidden instead of showing an empty
		// label.
		if (event.description == null) {
			findViewById(R.id.textEventDescriptionTitle).setVisibility(View.GONE);
			findViewById(R.id.textEventDescriptionValue).setVisibility(View.GONE);
		} else {
			findViewById(R.id.textEventDescriptionTitle).setVisibility(View.VISIBLE);
			temp = (TextView) findViewById(R.id.textEventDescriptionValue);
			temp.setText(event.description);
			temp.setVisibility(View.VISIBLE);
		}

		Date date = event.start;

		// start is null when the JSON start string could not be parsed; the time and date fields
		// then both show the same unknown-date text.
		if (date == null) {
			temp = (TextView) findViewById(R.id.textEventTimeValue);
			temp.setText(R.string.event_unknown_date);
			temp = (TextView) findViewById(R.id.textEventDateValue);
			temp.setText(R.string.event_unknown_date);
		} else {
			// Locale.US keeps ASCII digits; for example a start of 2014-03-05 21:30 shows as
			// "21:30" in the time field and "05. 03. 2014." in the date field.
			SimpleDateFormat formatter = new SimpleDateFormat("HH:mm", Locale.US);
			temp = (TextView) findViewById(R.id.textEventTimeValue);
			temp.setText(formatter.format(date));
			formatter = new SimpleDateFormat("dd. MM. yyyy.", Locale.US);
			temp = (TextView) findViewById(R.id.textEventDateValue);
			temp.setText(formatter.format(date));
		}

		temp = (TextView) findViewById(R.id.textEventLocationValue);
		temp.setText(event.placeName);

		temp = (TextView) findViewById(R.id.textEventAddressValue);
		// Two-line address: the street, then "zip, city".
		temp.setText(event.placeStreet + "\n" + event.placeZip + ", " + event.placeCity);

	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void setupActionBar() {
		getActionBar().setDisplayHomeAsUpEnabled(true);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.event_details, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;

		switch (item.getItemId()) {
		// Up returns true to mark the item handled; any other item goes to the superclass.
		case android.R.id.home:
			// This ID represents the Home or Up button. In the case of this
			// activity, the Up button is shown. Use NavUtils to allow users
			// to navigate up one level in the application structure. For
			// more details, see the Navigation pattern on Android Design:
			//
			// http://developer.android.com/design/patterns/navigation.html#up-vs-back
			//
			NavUtils.navigateUpFromSameTask(this);
			result = true;
			break;
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}

	/**
	 * Click handler that opens the place screen for this event's placeId; actionMap uses the same
	 * literal extra key.
	 */
	public void showLocationDetails(View view) {
		Intent intent = new Intent(view.getContext(), PlaceDetailsActivity.class);
		intent.putExtra("rs.xls.nsparty.PLACE_ID", event.placeId);
		startActivity(intent);
	}

	public void actionNavigation(View view) {
		// The empty-string prefix turns the two doubles into text, so latitude 45.25 and longitude
		// 19.85 give "45.25,19.85".
		String l = "" + event.locationLatitude + "," + event.locationLongitude;

		// ACTION_VIEW with the coordinates as the q parameter of a navigation URI, handed to
		// whichever app handles that scheme.
		Intent navigation = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("google.navigation:q=" + l));
		startActivity(navigation);
	}

	public void actionMap(View view) {
		Intent i = new Intent(this, MyLocationActivity.class);

		i.putExtra("rs.xls.nsparty.PLACE_ID", event.placeId);
		// A fixed category value of 0 is sent along with the place id, the coordinates and the
		// title.
		i.putExtra("rs.xls.nsparty.PLACE_ID_CATEGORY", 0);
		i.putExtra("rs.xls.nsparty.PLACE_LATITUDE", event.locationLatitude);
		i.putExtra("rs.xls.nsparty.PLACE_LONGITUDE", event.locationLongitude);
		i.putExtra("rs.xls.nsparty.PLACE_TITLE", event.placeName);
		startActivity(i);
	}
}
