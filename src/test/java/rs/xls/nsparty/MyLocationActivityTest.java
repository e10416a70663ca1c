/*
 * Robolectric tests of the map screen. They check which category boxes start checked and which
 * place markers show for the checked categories inside the camera's view. They also check that the
 * choice carries over to a new screen and how a marker's info window behaves. Each test first
 * resets AppModel's static state and the saved preferences, then starts the activity and waits for
 * AppModel to finish loading before it reads the map.
 */
package rs.xls.nsparty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;


import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import rs.xls.nsparty.place.PlaceDetailsActivity;

@RunWith(RobolectricTestRunner.class)
public class MyLocationActivityTest {

	@Before
	public void resetModel() throws Exception {
		// AppModel is static: it outlives each test's application.
		AppModel.initialized = false;
		AppModel.places = null;
		AppModel.placeCategories = null;
		AppModel.mapCenter = new LatLng(45.25, 19.85);
		// The settings field is not accessible from here, so reflection clears it.
		Field settings = AppModel.class.getDeclaredField("settings");
		settings.setAccessible(true);
		settings.set(null, null);
		Context context = RuntimeEnvironment.getApplication();
		// Empties the NSParty preferences so nothing saved by an earlier test carries over.
		context.getSharedPreferences("NSParty", 0).edit().clear().commit();
	}

	private static MyLocationActivity start(ActivityController<MyLocationActivity> controller) throws Exception {
		controller.setup();
		// setup alone is not enough because loading ends later, so the map is read only after
		// AppModel.initialized turns true.
		TestSupport.waitUntil(() -> AppModel.initialized);
		return controller.get();
	}

	private static GoogleMap map(MyLocationActivity activity) {
		return ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
	}

	private static String titles(GoogleMap map) {
		// Sorted so the comparison ignores the order in which markers were added.
		ArrayList<String> res = new ArrayList<String>();
		for (Marker m : map.getMarkers()) {
			res.add(m.getTitle());
		}
		Collections.sort(res);
		return res.toString();
	}

	private static Marker marker(GoogleMap map, String title) {
		for (Marker m : map.getMarkers()) {
			if (m.getTitle().equals(title)) return m;
		}
		// Null when no marker has that title.
		return null;
	}

	private static CheckBox box(MyLocationActivity activity, String category) {
		LinearLayout holder = (LinearLayout) activity.findViewById(R.id.slidingDrawerContent);
		for (int i = 0; i < holder.getChildCount(); i++) {
			CheckBox cb = (CheckBox) holder.getChildAt(i).findViewById(R.id.checkbox);
			// Rows without a checkbox are skipped; the box's label is the category name.
			if (cb != null && cb.getText().toString().equals(category)) return cb;
		}
		return null;
	}

	private static void tap(CheckBox cb) {
		// Pressing first makes the click look like a touch; a bare setChecked, tried on the Sport
		// box below, does not change the markers.
		cb.setPressed(true);
		cb.performClick();
	}

	@Test
	public void checkedCategoriesGetMarkersInsideTheViewAndTheChoiceIsSaved() throws Exception {
		MyLocationActivity activity = start(Robolectric.buildActivity(MyLocationActivity.class));
		GoogleMap map = map(activity);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.slidingDrawer).getVisibility());
		String[] names = { "Zabava", "Shopping", "Prenoćište", "Kultura", "Sport", "Obrazovanje", "Hrana i piće" };
		for (String name : names) {
			// Only two categories start checked.
			assertEquals(name, name.equals("Zabava") || name.equals("Hrana i piće"), box(activity, name).isChecked());
		}
		// Klub Podrum (1903) and the two far places lie outside the view.
		assertEquals("[Kafe Dunavski kutak, Picerija Kod Tanje]", titles(map));

		// Checking a category adds those of its places that lie inside the view.
		tap(box(activity, "Kultura"));
		assertEquals("[Bioskop Kadar, Kafe Dunavski kutak, Picerija Kod Tanje]", titles(map));
		// Unchecking a category removes its markers while the others stay.
		tap(box(activity, "Zabava"));
		assertEquals("[Bioskop Kadar, Picerija Kod Tanje]", titles(map));
		// Set by code, not by a tap: ignored.
		box(activity, "Sport").setChecked(true);
		assertEquals("[Bioskop Kadar, Picerija Kod Tanje]", titles(map));

		// Moving the map redraws what is inside the new view.
		map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(45.2, 19.85), 16));
		assertEquals("[Restoran Ribarac]", titles(map));

		// The choice is saved: a new screen starts with it.
		MyLocationActivity again = start(Robolectric.buildActivity(MyLocationActivity.class));
		// The boxes come back as the first screen left them, and Sport is unchecked here too.
		assertTrue(box(again, "Kultura").isChecked());
		assertFalse(box(again, "Zabava").isChecked());
		assertFalse(box(again, "Sport").isChecked());
		// The same default view and the same checked categories give the same markers as before
		// the camera move.
		assertEquals("[Bioskop Kadar, Picerija Kod Tanje]", titles(map(again)));
	}

	@Test
	public void infoWindowOpensThatPlace() throws Exception {
		MyLocationActivity activity = start(Robolectric.buildActivity(MyLocationActivity.class));
		GoogleMap map = map(activity);
		map.clickInfoWindow(marker(map, "Picerija Kod Tanje"));
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(PlaceDetailsActivity.class.getName(), started.getComponent().getClassName());
		// The marker carries the place's id and title into PlaceDetailsActivity.
		assertEquals(103, started.getIntExtra(PlaceDetailsActivity.PLACE_ID, 0));
		assertEquals("Picerija Kod Tanje", started.getStringExtra(PlaceDetailsActivity.PLACE_TITLE));
		// Opening details leaves the map screen running.
		assertFalse(activity.isFinishing());
	}

	@Test
	public void openedForAPlaceCentresThereAndLabelsIt() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyLocationActivity.class);
		// A place, with its category, position and title, is passed in as extras.
		intent.putExtra(MyLocationActivity.PLACE_ID, 102);
		intent.putExtra(MyLocationActivity.PLACE_ID_CATEGORY, 0);
		intent.putExtra(MyLocationActivity.PLACE_LATITUDE, 45.2556);
		intent.putExtra(MyLocationActivity.PLACE_LONGITUDE, 19.8461);
		intent.putExtra(MyLocationActivity.PLACE_TITLE, "Klub Podrum");
		ActivityController<MyLocationActivity> controller = Robolectric.buildActivity(MyLocationActivity.class, intent);
		MyLocationActivity activity = start(controller);
		GoogleMap map = map(activity);
		// The camera centres on the passed coordinates instead of the default map centre.
		assertEquals(new LatLng(45.2556, 19.8461), map.getCameraPosition().target);
		assertTrue(marker(map, "Klub Podrum").isInfoWindowShown());

		// Coming back to the screen draws the labelled place (a place of a shown category) once.
		controller.pause().resume();
		String shown = titles(map);
		// First and last index match, so the title occurs at most once even after resume; the next
		// line proves it is there.
		assertEquals(shown.indexOf("Klub Podrum"), shown.lastIndexOf("Klub Podrum"));
		assertTrue(marker(map, "Klub Podrum").isInfoWindowShown());

		map.clickInfoWindow(marker(map, "Klub Podrum"));
		// For the place the screen was opened for, the info window closes the screen instead of
		// opening details.
		assertTrue(activity.isFinishing());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}
}
