/*
 * Exercises the place directory screens under Robolectric: the two-level category list, the place
 * list with its tinted rows, the details screen and its action buttons, and the messages for
 * unknown data and for no network. Each step clicks, takes the Intent the app started and builds
 * the target activity from it, so extras pass exactly as in a real launch. Lists and details fill
 * in later than setup, so helpers poll with TestSupport.waitUntil until the loaded view turns
 * visible before reading it. The last test clears the active network, and it stays cleared for the
 * rest of that test.
 */
package rs.xls.nsparty.place;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import rs.xls.nsparty.MainActivity;
import rs.xls.nsparty.MyLocationActivity;
import rs.xls.nsparty.R;
import rs.xls.nsparty.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class PlaceTest {

	/**
	 * ARGB colour that a row's ColorDrawable background is compared with in rows(); a match is
	 * written as true.
	 */
	private static final int TINT = 0x99449DEF;

	@BeforeClass
	public static void site() throws Exception {
		TestSupport.startSite();
	}

	/**
	 * Builds the activity with the given Intent and takes it through create, start and resume.
	 */
	private static <T extends Activity> T start(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/**
	 * Uses the position as the row id too, and returns the Intent the activity started, or null if
	 * the click started none.
	 */
	private static Intent click(Activity activity, ListView list, int position) {
		list.performItemClick(null, position, position);
		return shadowOf(activity).getNextStartedActivity();
	}

	private static Intent click(Activity activity, View button) {
		button.performClick();
		return shadowOf(activity).getNextStartedActivity();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Waits for the list, returns "title|address|tinted" per row. */
	private static String rows(PlaceListActivity activity) throws Exception {
		final ListView list = (ListView) activity.findViewById(R.id.listView1);
		// The list stays hidden until its load completes, so its visibility is the signal that the
		// adapter holds the fetched rows.
		TestSupport.waitUntil(() -> list.getVisibility() == View.VISIBLE);
		StringBuilder res = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			// The background is cast to ColorDrawable, so a row with another drawable type throws
			// here instead of reporting false.
			res.append(((TextView) row.findViewById(R.id.place_list_item_title)).getText()).append('|')
					.append(((TextView) row.findViewById(R.id.place_list_item_address)).getText()).append('|')
					.append(((ColorDrawable) row.getBackground()).getColor() == TINT).append(';');
		}
		return res.toString();
	}

	/**
	 * The placeDetails view turns visible only once loading is done, so a returned activity
	 * already shows its fields.
	 */
	private static PlaceDetailsActivity details(int id) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlaceDetailsActivity.class);
		intent.putExtra(PlaceDetailsActivity.PLACE_ID, id);
		final PlaceDetailsActivity activity = start(PlaceDetailsActivity.class, intent);
		TestSupport.waitUntil(() -> activity.findViewById(R.id.placeDetails).getVisibility() == View.VISIBLE);
		return activity;
	}

	@Test
	public void categoriesTwoLevelsThenTintedPlaceList() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlaceCategoryListActivity.class);
		// 0 is passed under the key written out as a literal; the list it yields is the seven
		// top-level categories.
		intent.putExtra("rs.xls.nsparty.CATEGORY_ID", 0);
		PlaceCategoryListActivity top = start(PlaceCategoryListActivity.class, intent);
		ListView list = (ListView) top.findViewById(R.id.categoryList);
		assertEquals("[Zabava, Hrana i piće, Shopping, Prenoćište, Kultura, Sport, Obrazovanje]", items(list));
		// Started with no extras at all, it shows the same top level.
		PlaceCategoryListActivity bare = start(PlaceCategoryListActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), PlaceCategoryListActivity.class));
		assertEquals(items(list), items((ListView) bare.findViewById(R.id.categoryList)));

		// A top-level category starts PlaceCategoryListActivity again, one level down, with the
		// clicked name after the title's prefix.
		intent = click(top, list, 0);
		assertEquals(PlaceCategoryListActivity.class.getName(), intent.getComponent().getClassName());
		PlaceCategoryListActivity second = start(PlaceCategoryListActivity.class, intent);
		assertEquals("Adresar: Zabava", second.getTitle().toString());
		list = (ListView) second.findViewById(R.id.categoryList);
		assertEquals("[Caffe, Clubovi, Kafane]", items(list));

		// A second-level category opens PlaceListActivity instead; here the first row's background
		// matches TINT and the second row's does not.
		intent = click(second, list, 0);
		assertEquals(PlaceListActivity.class.getName(), intent.getComponent().getClassName());
		PlaceListActivity places = start(PlaceListActivity.class, intent);
		assertEquals("Mesta: Caffe", places.getTitle().toString());
		assertEquals("Kafe Dunavski kutak|Dunavska 1|true;Klub Podrum|Laze Telečkog 10|false;", rows(places));

		// A category with no places says so and keeps the list hidden.
		intent = click(second, list, 2);
		final PlaceListActivity none = start(PlaceListActivity.class, intent);
		// Position 2 is the third subcategory; its load ends in the empty-category text, so the
		// wait is on that text and not on list visibility.
		TestSupport.waitUntil(() -> text(none, R.id.networkMessage).equals("Nema mesta u ovoj kategoriji."));
		assertEquals(View.INVISIBLE, none.findViewById(R.id.listView1).getVisibility());
		assertEquals(View.INVISIBLE, none.findViewById(R.id.networkProgress).getVisibility());
	}

	/**
	 * ArrayList.toString gives the bracketed, comma-separated form the assertions compare against.
	 */
	private static String items(ListView list) {
		ArrayList<Object> res = new ArrayList<Object>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			res.add(list.getAdapter().getItem(i));
		}
		return res.toString();
	}

	@Test
	public void bestOfNsAndFoodDeliveryFromHomeScreenOpenDetails() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		GridView grid = (GridView) main.findViewById(R.id.gridView);

		// Grid cell 8 opens PlaceListActivity titled Best of NS, taken from the home screen's
		// recorded starts.
		grid.performItemClick(null, 8, grid.getAdapter().getItemId(8));
		PlaceListActivity best = start(PlaceListActivity.class, shadowOf(main).getNextStartedActivity());
		assertEquals("Best of NS", best.getTitle().toString());
		// Promoted places are not tinted in Best of NS.
		assertEquals("Kafe Dunavski kutak|Dunavska 1|false;Klub Podrum|Laze Telečkog 10|false;", rows(best));

		// Cell 5 opens the food delivery list in a second activity; checking best again afterwards
		// shows the two lists keep separate rows.
		grid.performItemClick(null, 5, grid.getAdapter().getItemId(5));
		PlaceListActivity food = start(PlaceListActivity.class, shadowOf(main).getNextStartedActivity());
		assertEquals("Dostava hrane", food.getTitle().toString());
		assertEquals("Picerija Kod Tanje|Bulevar oslobođenja 50|true;Pekara Zora|Temerinska 30|false;", rows(food));
		// The first list still shows its own places.
		assertEquals("Kafe Dunavski kutak|Dunavska 1|false;Klub Podrum|Laze Telečkog 10|false;", rows(best));

		// The details title is set from the Intent at once, while the name field fills only after
		// loading, hence the wait that follows.
		Intent intent = click(food, (ListView) food.findViewById(R.id.listView1), 1);
		assertEquals(PlaceDetailsActivity.class.getName(), intent.getComponent().getClassName());
		PlaceDetailsActivity details = start(PlaceDetailsActivity.class, intent);
		assertEquals("Pekara Zora", details.getTitle().toString());
		TestSupport.waitUntil(() -> text(details, R.id.textNameValue).equals("Pekara Zora"));
	}

	@Test
	public void detailsShowFieldsGalleryAndStartActions() throws Exception {
		PlaceDetailsActivity a = details(101);
		assertEquals("Kafe Dunavski kutak", a.getTitle().toString());
		assertEquals("Kafe Dunavski kutak", text(a, R.id.textNameValue));
		assertEquals("Dunavska 1, 21000 Novi Sad", text(a, R.id.textAddressValue));
		assertEquals("Mali kafe u pešačkoj zoni, s baštom i kućnim kolačima.", text(a, R.id.textDescriptionValue));
		assertEquals("Ponedeljak: 08-23\nUtorak: 08-23\nSreda: 08-23\nČetvrtak: 08-23\nPetak: 08-01\n"
				+ "Subota: 09-01\nNedelja: 10-22", text(a, R.id.textWorkingHoursValue));
		assertEquals(View.VISIBLE, a.findViewById(R.id.imageDescription).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.galleryGroup).getVisibility());
		TestSupport.assertEveryCellLaidOut((GridView) a.findViewById(R.id.galleryOverviewFragment), 4);

		Intent i = click(a, a.findViewById(R.id.buttonPhone));
		// Action and data are joined into one string, so a mismatch shows both in a single failure
		// message.
		assertEquals(Intent.ACTION_DIAL + " tel:+381 21 000 000", i.getAction() + " " + i.getData());
		i = click(a, a.findViewById(R.id.buttonEmail));
		// The email button starts a chooser; the mail Intent it wraps sits in EXTRA_INTENT, and
		// only the scheme-specific part of its data is compared.
		Intent mail = i.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_CHOOSER + " Pošalji e-poštu " + Intent.ACTION_SENDTO + " mailto:info@kutak.example",
				i.getAction() + " " + i.getStringExtra(Intent.EXTRA_TITLE) + " " + mail.getAction() + " mailto:" + mail.getData().getSchemeSpecificPart());
		i = click(a, a.findViewById(R.id.buttonWebsite));
		assertEquals(Intent.ACTION_VIEW + " http://www.kutak.example", i.getAction() + " " + i.getData());
		// The navigation and map buttons are found by their visible label through button() instead
		// of by id.
		i = click(a, button(a, "Navigacija"));
		assertEquals(Intent.ACTION_VIEW + " google.navigation:q=45.2521,19.8492", i.getAction() + " " + i.getData());
		i = click(a, button(a, "Na mapi"));
		assertEquals(MyLocationActivity.class.getName(), i.getComponent().getClassName());
		// Each extra has a default of 0, so a missing extra fails its check.
		assertEquals(101, i.getIntExtra(MyLocationActivity.PLACE_ID, 0));
		assertEquals(45.2521, i.getDoubleExtra(MyLocationActivity.PLACE_LATITUDE, 0), 0);
		assertEquals(19.8492, i.getDoubleExtra(MyLocationActivity.PLACE_LONGITUDE, 0), 0);
		assertEquals("Kafe Dunavski kutak", i.getStringExtra(MyLocationActivity.PLACE_TITLE));
		i = click(a, a.findViewById(R.id.buttonMoreInfo));
		// The more-info link carries the place id and the percent-encoded name in its path, with
		// each space turned into %20.
		assertEquals("http://www.party-guide.example/place/101/Kafe%20Dunavski%20kutak", i.getData().toString());

		// One picture hides the gallery; no optional fields hide image, contact buttons and navigation.
		assertEquals(View.GONE, details(102).findViewById(R.id.galleryGroup).getVisibility());
		// Place 109 has none of the optional fields, so its description falls back to a dash.
		a = details(109);
		assertEquals("-", text(a, R.id.textDescriptionValue));
		for (int id : new int[] { R.id.galleryGroup, R.id.imageDescription, R.id.buttonPhone, R.id.buttonEmail, R.id.buttonWebsite }) {
			assertEquals(View.GONE, a.findViewById(id).getVisibility());
		}
		// No activity is started here, so getNextStartedActivity yields null.
		assertNull(click(a, button(a, "Navigacija")));
	}

	/**
	 * Returns the first view in the window that findViewsWithText matches against the label;
	 * found.get(0) throws IndexOutOfBoundsException when nothing matches.
	 */
	private static View button(Activity activity, String label) {
		ArrayList<View> found = new ArrayList<View>();
		activity.getWindow().getDecorView().findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
		return found.get(0);
	}

	@Test
	public void failuresShowTheirMessages() throws Exception {
		// An unknown place is a data failure.
		final PlaceDetailsActivity unknown = start(PlaceDetailsActivity.class,
				new Intent().putExtra(PlaceDetailsActivity.PLACE_ID, 999));
		// Id 999 gives the generic network-or-data message, and placeDetails stays invisible.
		TestSupport.waitUntil(() -> text(unknown, R.id.networkMessage).equals("Greška u mreži ili podacima."));
		assertEquals(View.INVISIBLE, unknown.findViewById(R.id.placeDetails).getVisibility());

		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, both screens below show the no-connection text right after
		// setup, with no wait needed.
		shadowOf(cm).setActiveNetworkInfo(null);
		// These Intents name no component; buildActivity supplies the class, so only the extras
		// matter.
		PlaceListActivity list = start(PlaceListActivity.class, new Intent().putExtra(PlaceListActivity.CATEGORY_ID, 1904));
		assertEquals("Nema internet veze.", text(list, R.id.networkMessage));
		assertEquals(View.INVISIBLE, list.findViewById(R.id.listView1).getVisibility());
		PlaceDetailsActivity details = start(PlaceDetailsActivity.class, new Intent().putExtra(PlaceDetailsActivity.PLACE_ID, 101));
		assertEquals("Nema internet veze.", text(details, R.id.networkMessage));
		assertEquals(View.INVISIBLE, details.findViewById(R.id.placeDetails).getVisibility());
	}
}
