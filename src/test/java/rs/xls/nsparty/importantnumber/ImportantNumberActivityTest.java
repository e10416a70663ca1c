/*
 * Drives the important-numbers screen under Robolectric, reaching it the way a user does: a tap on
 * a home-screen grid cell records an Intent, and the activity is built from that Intent. One test
 * walks the expandable list's headers and children, opens the detail dialog for a child and checks
 * that a contact row starts a dial Intent with its number. The other compares which groups start
 * expanded when the screen is opened from grid cell 6 and from cell 4. Both rely on site() having
 * run first.
 */
package rs.xls.nsparty.importantnumber;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import rs.xls.nsparty.MainActivity;
import rs.xls.nsparty.R;
import rs.xls.nsparty.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class ImportantNumberActivityTest {

	/**
	 * Runs once before any test in the class, so whatever TestSupport.startSite prepares is in
	 * place before the first activity is built.
	 */
	@BeforeClass
	public static void site() throws Exception {
		TestSupport.startSite();
	}

	/** Taps the home screen's button and starts the screen it asks for. */
	static ImportantNumberActivity open(int button) {
		// setup() takes MainActivity through create, start and resume, so its grid has an adapter
		// before the click.
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		GridView grid = (GridView) home.findViewById(R.id.gridView);
		// The click passes the position together with the adapter's id for it; the started
		// activity is recorded by Robolectric instead of being launched.
		grid.performItemClick(null, button, grid.getAdapter().getItemId(button));
		// getNextStartedActivity pops the recorded Intent, and building ImportantNumberActivity
		// from it gives the screen the same extras a real launch would.
		Intent intent = shadowOf(home).getNextStartedActivity();
		return Robolectric.buildActivity(ImportantNumberActivity.class, intent).setup().get();
	}

	/**
	 * Throws ClassCastException if the id names a view that is not a TextView, and
	 * NullPointerException if no view under root has that id.
	 */
	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	@Test
	public void numbersOpenADialogThatDials() {
		ImportantNumberActivity activity = open(4);
		ExpandableListView list = (ExpandableListView) activity.findViewById(R.id.expandableListView);
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		// The row views are asked for with a null convertView, so the adapter inflates a fresh row
		// each time, apart from anything the list has drawn.
		assertEquals(6, adapter.getGroupCount());
		assertEquals("Hitne službe", text(adapter.getGroupView(0, false, null, list), R.id.lblListHeader));
		assertEquals("Taksi", text(adapter.getGroupView(5, false, null, list), R.id.lblListHeader));
		assertEquals("Policija", text(adapter.getChildView(0, 0, false, null, list), R.id.lblListItem));
		assertEquals("Taksi služba 1", text(adapter.getChildView(5, 0, false, null, list), R.id.lblListItem));

		// Group 5 open: its first child sits right after the six group rows.
		list.expandGroup(5);
		list.performItemClick(null, 6, 0);
		// Idling the main looper runs any work the click posted, so the dialog is up before
		// getLatestDialog reads it.
		shadowOf(activity.getMainLooper()).idle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		View address = dialog.findViewById(R.id.addressView);
		assertEquals(View.VISIBLE, address.getVisibility());
		assertEquals("Primerna ulica 6", ((TextView) address).getText().toString());
		assertEquals("Radi 0-24.", ((TextView) dialog.findViewById(R.id.descriptionView)).getText().toString());
		LinearLayout contacts = (LinearLayout) dialog.findViewById(R.id.contactList);
		// Two contact rows are expected, and the number sits in row 1; clicking it must give
		// ACTION_DIAL with that number in a tel: URI, spaces kept.
		assertEquals(2, contacts.getChildCount());
		assertEquals("060 000 0601", ((TextView) contacts.getChildAt(1)).getText().toString());
		contacts.getChildAt(1).performClick();
		Intent dial = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:060 000 0601", dial.getData().toString());
		// Closed before the next entry is opened, so only one detail dialog is showing at a time.
		dialog.dismiss();

		// An entry without street and description hides both views.
		list.collapseGroup(5);
		list.expandGroup(0);
		// With only group 0 expanded, flat position 0 is its header and 1 its first child, so
		// position 2 is its second child.
		list.performItemClick(null, 2, 0);
		shadowOf(activity.getMainLooper()).idle();
		dialog = ShadowDialog.getLatestDialog();
		assertEquals(View.GONE, dialog.findViewById(R.id.addressView).getVisibility());
		assertEquals(View.GONE, dialog.findViewById(R.id.descriptionView).getVisibility());
		assertEquals("193", ((TextView) ((LinearLayout) dialog.findViewById(R.id.contactList)).getChildAt(0)).getText().toString());
	}

	@Test
	public void taxiOpensWithOnlyTheTaxiGroupExpanded() {
		// Grid cells 6 and 4 both open ImportantNumberActivity; only the Intent from cell 6 leaves
		// a group expanded at start.
		ExpandableListView taxi = (ExpandableListView) open(6).findViewById(R.id.expandableListView);
		ExpandableListView plain = (ExpandableListView) open(4).findViewById(R.id.expandableListView);
		// Both screens have six groups: taxi expects index 5 alone to be expanded, and plain
		// expects none.
		for (int i = 0; i < 6; i++) {
			assertEquals("group " + i, i == 5, taxi.isGroupExpanded(i));
			assertFalse("group " + i, plain.isGroupExpanded(i));
		}
	}
}
