/*
 * Tests the gallery list and gallery overview screens against the local site. The list test waits
 * for the adapter, checks both gallery titles, and checks that tapping a row starts the overview
 * with that gallery's id and title as extras. The overview test builds the screen from those
 * extras directly. A known id loads the description, title and pictures, and an unknown id shows
 * the data error with the overview hidden.
 */
package rs.xls.nsparty.gallery;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import rs.xls.nsparty.R;
import rs.xls.nsparty.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest {

	@BeforeClass
	public static void site() throws Exception {
		TestSupport.startSite();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void listShowsGalleriesAndTapOpensOverview() throws Exception {
		GalleryListActivity activity = Robolectric.buildActivity(GalleryListActivity.class).setup().get();
		final ListView list = (ListView) activity.findViewById(R.id.listView1);
		// Only the adapter's arrival is awaited; its count is checked afterwards.
		TestSupport.waitUntil(() -> list.getAdapter() != null);
		assertEquals(2, list.getAdapter().getCount());
		String[] titles = { "Vaše slike", "Novogodišnja noć" };
		for (int i = 0; i < 2; i++) {
			View row = list.getAdapter().getView(i, null, list);
			assertEquals(titles[i], ((TextView) row.findViewById(R.id.textViewTitle)).getText().toString());
		}
		assertEquals(View.VISIBLE, list.getVisibility());
		// The second row is gallery 27, whose id and title the started intent must carry.
		list.performItemClick(null, 1, list.getAdapter().getItemId(1));
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(GalleryOverviewActivity.class.getName(), started.getComponent().getClassName());
		assertEquals(27, started.getIntExtra(GalleryOverviewActivity.GALLERY_ID, 0));
		assertEquals("Novogodišnja noć", started.getStringExtra(GalleryOverviewActivity.GALLERY_TITLE));
	}

	/**
	 * The intent needs only extras because buildActivity supplies the class; the "Galerija" title
	 * shows whether the site's title replaced it.
	 */
	private static GalleryOverviewActivity overview(int id) {
		Intent intent = new Intent().putExtra(GalleryOverviewActivity.GALLERY_ID, id)
				.putExtra(GalleryOverviewActivity.GALLERY_TITLE, "Galerija " + id);
		return Robolectric.buildActivity(GalleryOverviewActivity.class, intent).setup().get();
	}

	@Test
	public void overviewShowsDescriptionAndPicturesOrDataFailure() throws Exception {
		final GalleryOverviewActivity activity = overview(27);
		// The fragment tag's id replaces the id of the fragment's root view, the grid.
		final GridView grid = (GridView) activity.getFragmentManager().findFragmentById(R.id.galleryOverviewFragment).getView();
		// The pictures load in the background, so the grid's adapter is awaited before counting.
		TestSupport.waitUntil(() -> grid.getAdapter() != null);
		assertEquals("Slike sa proslave na trgu.", text(activity, R.id.textViewDescription));
		// The title comes from the site's data, not from the "Galerija 27" passed in the intent.
		assertEquals("Novogodišnja noć", activity.getTitle().toString());
		assertEquals(3, grid.getAdapter().getCount());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.overviewGroup).getVisibility());

		final GalleryOverviewActivity unknown = overview(999);
		final String failure = unknown.getString(R.string.network_or_data_error);
		// Id 999 is unknown to the site, so the wait ends on the error text and the overview group
		// stays hidden.
		TestSupport.waitUntil(() -> failure.equals(text(unknown, R.id.networkMessage)));
		assertEquals(View.INVISIBLE, unknown.findViewById(R.id.overviewGroup).getVisibility());
	}
}
