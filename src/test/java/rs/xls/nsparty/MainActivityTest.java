/*
 * Checks that the home grid shows twelve buttons in a fixed order and that clicking each one
 * starts the expected activity.
 */
package rs.xls.nsparty;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import rs.xls.nsparty.component.article.ArticleListActivity;
import rs.xls.nsparty.event.EventListActivity;
import rs.xls.nsparty.gallery.GalleryListActivity;
import rs.xls.nsparty.importantnumber.ImportantNumberActivity;
import rs.xls.nsparty.place.PlaceCategoryListActivity;
import rs.xls.nsparty.place.PlaceListActivity;
import rs.xls.nsparty.prizegame.PrizeGameActivity;
import rs.xls.nsparty.sharepicture.SharePictureActivity;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@BeforeClass
	public static void site() throws Exception {
		TestSupport.startSite();
	}

	@Test
	public void gridShowsTwelveButtonsThatOpenTheirScreens() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		GridView grid = (GridView) activity.findViewById(R.id.gridView);
		ListAdapter adapter = grid.getAdapter();
		String[] titles = { "Moja lokacija", "Zanimljivosti", "Galerija", "Događaji", "Važni brojevi", "Dostava hrane",
				"Taksi", "Adresar", "Best of NS", "Turistički vodič", "Podeli sliku", "Nagradna igra" };
		// Indexed like titles; some screens serve several buttons, for example
		// ImportantNumberActivity at indexes 4 and 6.
		Class<?>[] screens = { MyLocationActivity.class, ArticleListActivity.class, GalleryListActivity.class,
				EventListActivity.class, ImportantNumberActivity.class, PlaceListActivity.class,
				ImportantNumberActivity.class, PlaceCategoryListActivity.class, PlaceListActivity.class,
				ArticleListActivity.class, SharePictureActivity.class, PrizeGameActivity.class };
		// Guards the loop bound, so a shorter grid fails here rather than with an index error.
		assertEquals(12, adapter.getCount());
		for (int i = 0; i < 12; i++) {
			// A null convertView makes the adapter inflate a fresh cell.
			TextView title = (TextView) adapter.getView(i, null, grid).findViewById(R.id.textView);
			assertEquals(titles[i], title.getText().toString());
			// The id passed is the adapter's item id, as a real tap would pass, not the position.
			grid.performItemClick(null, i, adapter.getItemId(i));
			// Each click records one started intent, taken off the queue here so the next pass
			// sees only its own.
			Intent started = shadowOf(activity).getNextStartedActivity();
			assertEquals(screens[i].getName(), started.getComponent().getClassName());
		}
	}
}
