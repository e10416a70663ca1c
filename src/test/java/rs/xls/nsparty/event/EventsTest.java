/*
 * Tests the event list and details screens against the local site. loaded waits until the list
 * adapter holds an expected count, since filtering changes the count. The list tests check each
 * row's name, date and type icon, and the type filter buttons, found by tag. A hidden type's
 * button is dimmed to alpha 0.2, and the choice carries over to a new screen. Other tests check
 * the message shown with no network and the details screen's fields and three action buttons.
 */
package rs.xls.nsparty.event;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import rs.xls.nsparty.MyLocationActivity;
import rs.xls.nsparty.R;
import rs.xls.nsparty.TestSupport;
import rs.xls.nsparty.event.model.EventDetails;
import rs.xls.nsparty.place.PlaceDetailsActivity;

@RunWith(RobolectricTestRunner.class)
public class EventsTest {

	@BeforeClass
	public static void site() throws Exception {
		TestSupport.startSite();
	}

	/**
	 * Waits for the exact count, not just an adapter, so a filter change has taken effect; times
	 * out after ten seconds.
	 */
	static ListView loaded(EventListActivity activity, int count) throws Exception {
		ListView list = (ListView) activity.findViewById(R.id.listView1);
		TestSupport.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == count);
		return list;
	}

	static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	@Test
	public void listShowsEachEventWithDateAndTypeIcon() throws Exception {
		EventListActivity activity = Robolectric.buildActivity(EventListActivity.class).setup().get();
		ListView list = loaded(activity, 5);
		String[] names = { "Veče domaćih DJ-eva", "Koncert akustičnog sastava", "Žurka u podrumu",
				"Turnir u malom fudbalu", "Noć domaćeg filma" };
		// The third event shows "-" because its start is not a known time; its details show
		// "nepoznato" for time and date.
		String[] dates = { "23:00, 08. 01. 2027.", "21:00, 10. 01. 2027.", "-", "10:00, 16. 01. 2027.",
				"20:00, 22. 01. 2027." };
		int[] icons = { R.drawable.event_appearance, R.drawable.event_concert, R.drawable.event_party,
				R.drawable.event_sport, R.drawable.event_culture };
		for (int i = 0; i < 5; i++) {
			View row = list.getAdapter().getView(i, null, list);
			assertEquals(names[i], text(row, R.id.event_list_item_name));
			assertEquals(dates[i], text(row, R.id.event_list_item_date));
			ImageView icon = (ImageView) row.findViewById(R.id.event_list_item_imageType);
			// getCreatedFromResId tells which drawable resource the icon was made from, one per
			// event type.
			assertEquals(icons[i], shadowOf(icon.getDrawable()).getCreatedFromResId());
		}
		assertEquals(View.VISIBLE, list.getVisibility());
	}

	@Test
	public void filterHidesTypeDimsButtonAndIsRemembered() throws Exception {
		EventListActivity activity = Robolectric.buildActivity(EventListActivity.class).setup().get();
		ListView list = loaded(activity, 5);
		// Filter buttons carry their type number as a string tag; tapping "2" hides one event and
		// leaves four.
		View concert = activity.findViewById(R.id.layoutCategories).findViewWithTag("2");
		concert.performClick();
		// A hidden type's button is drawn at alpha 0.2; shown types stay at 1.0.
		assertEquals(0.2f, concert.getAlpha(), 0.001);
		assertEquals(4, list.getAdapter().getCount());
		for (int i = 0; i < 4; i++) {
			// No remaining item may be of the hidden type 2.
			assertEquals(false, ((EventDetails) list.getAdapter().getItem(i)).type == 2);
		}

		// opened again: the choice is kept
		activity = Robolectric.buildActivity(EventListActivity.class).setup().get();
		list = loaded(activity, 4);
		View layout = activity.findViewById(R.id.layoutCategories);
		assertEquals(0.2f, layout.findViewWithTag("2").getAlpha(), 0.001);
		assertEquals(1.0f, layout.findViewWithTag("1").getAlpha(), 0.001);

		// every type of the events hidden: "no events" and the list hidden
		for (String type : new String[] { "1", "4", "5", "6" }) {
			layout.findViewWithTag(type).performClick();
		}
		assertEquals(0, list.getAdapter().getCount());
		// With no events left, the list is hidden and the "no events" text takes its place.
		assertEquals(activity.getString(R.string.event_none), text(activity.getWindow().getDecorView(), R.id.networkMessage));
		assertEquals(View.INVISIBLE, list.getVisibility());

		// Each tap toggles a type back on, including 2, so all five events return.
		for (String type : new String[] { "1", "2", "4", "5", "6" }) {
			layout.findViewWithTag(type).performClick();
		}
		assertEquals(1.0f, layout.findViewWithTag("2").getAlpha(), 0.001);
		assertEquals(5, list.getAdapter().getCount());
		assertEquals(View.VISIBLE, list.getVisibility());
	}

	@Test
	public void noNetworkShowsNotConnected() {
		// The controller is not set up yet, so the network can be removed before the screen's
		// creation code runs.
		ActivityController<EventListActivity> controller = Robolectric.buildActivity(EventListActivity.class);
		ConnectivityManager cm = (ConnectivityManager) controller.get().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		EventListActivity activity = controller.setup().get();
		View message = activity.findViewById(R.id.networkMessage);
		assertEquals(View.VISIBLE, message.getVisibility());
		// findViewById on the view itself returns that view when the ids match, so this reads the
		// message's own text.
		assertEquals(activity.getString(R.string.network_not_connected), text(message, R.id.networkMessage));
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.listView1).getVisibility());
	}

	@Test
	public void tappedEventOpensDetailsWithItsFieldsAndActions() throws Exception {
		EventListActivity list = Robolectric.buildActivity(EventListActivity.class).setup().get();
		ListView listView = loaded(list, 5);
		EventDetailsActivity details = open(list, listView, 0);
		View d = details.getWindow().getDecorView();
		assertEquals("Veče domaćih DJ-eva", text(d, R.id.textEventNameValue));
		assertEquals("Tri DJ-a iz grada, od ponoći do jutra. Ulaz slobodan do 23 h.", text(d, R.id.textEventDescriptionValue));
		assertEquals("23:00", text(d, R.id.textEventTimeValue));
		assertEquals("08. 01. 2027.", text(d, R.id.textEventDateValue));
		assertEquals("Klub Podrum", text(d, R.id.textEventLocationValue));
		assertEquals("Laze Telečkog 10\n21000, Novi Sad", text(d, R.id.textEventAddressValue));

		// The three action buttons are siblings found by offset from this one, so their order in
		// the layout matters.
		View button = d.findViewById(R.id.btnEventLocationDetails);
		button.performClick();
		Intent started = shadowOf(details).getNextStartedActivity();
		assertEquals(PlaceDetailsActivity.class.getName(), started.getComponent().getClassName());
		// The place details screen receives the event's place id, 102, as an int extra.
		assertEquals(102, started.getIntExtra(PlaceDetailsActivity.PLACE_ID, 0));
		ViewGroup buttons = (ViewGroup) button.getParent();
		buttons.getChildAt(buttons.indexOfChild(button) + 1).performClick();
		started = shadowOf(details).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, started.getAction());
		// The navigation intent's data holds the place's latitude and longitude.
		assertEquals("google.navigation:q=45.2556,19.8461", started.getDataString());
		buttons.getChildAt(buttons.indexOfChild(button) + 2).performClick();
		started = shadowOf(details).getNextStartedActivity();
		// MyLocationActivity gets the place id, coordinates and title as extras; the doubles are
		// compared within 1e-9.
		assertEquals(MyLocationActivity.class.getName(), started.getComponent().getClassName());
		assertEquals(102, started.getIntExtra(MyLocationActivity.PLACE_ID, 0));
		assertEquals(45.2556, started.getDoubleExtra(MyLocationActivity.PLACE_LATITUDE, 0), 1e-9);
		assertEquals(19.8461, started.getDoubleExtra(MyLocationActivity.PLACE_LONGITUDE, 0), 1e-9);
		assertEquals("Klub Podrum", started.getStringExtra(MyLocationActivity.PLACE_TITLE));

		// 502 has no description: its title and value are hidden
		d = open(list, listView, 1).getWindow().getDecorView();
		assertEquals(View.GONE, d.findViewById(R.id.textEventDescriptionTitle).getVisibility());
		assertEquals(View.GONE, d.findViewById(R.id.textEventDescriptionValue).getVisibility());
		// 503 starts "uskoro": time and date unknown
		d = open(list, listView, 2).getWindow().getDecorView();
		assertEquals("nepoznato", text(d, R.id.textEventTimeValue));
		assertEquals("nepoznato", text(d, R.id.textEventDateValue));
	}

	/** Taps the row and starts the details screen with the intent the list sends. */
	static EventDetailsActivity open(EventListActivity activity, ListView list, int position) {
		// Position doubles as the row id; the started intent is only recorded, so the details
		// screen is built from it here.
		list.performItemClick(null, position, position);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(EventDetailsActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(EventDetailsActivity.class, intent).setup().get();
	}
}
