/*
 * Robolectric tests for the home screen's options menu and logo, the about screen's contact
 * buttons and the push-message dialog. Each test builds the activity and triggers a view or menu
 * item. It then inspects the intent the shadow activity recorded, or the toast or dialog that was
 * shown.
 */
package rs.xls.nsparty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.Menu;
import android.widget.PopupMenu;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	@BeforeClass
	public static void site() throws Exception {
		// Runs once before any test in the class.
		TestSupport.startSite();
	}

	private static Intent next(android.app.Activity a) {
		// Each call takes the oldest recorded intent off the shadow's queue, so the checks must
		// follow the order in which activities were started.
		return shadowOf(a).getNextStartedActivity();
	}

	@Test
	public void optionsMenuOpensAboutRatingAndSharing() {
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		// A PopupMenu is used only to get a real Menu that onCreateOptionsMenu can fill.
		Menu menu = new PopupMenu(home, home.findViewById(R.id.logo)).getMenu();
		home.onCreateOptionsMenu(menu);
		assertEquals("O nama", menu.findItem(R.id.action_about_us).getTitle().toString());
		home.onOptionsItemSelected(menu.findItem(R.id.action_about_us));
		assertEquals(AboutActivity.class.getName(), next(home).getComponent().getClassName());
		home.onOptionsItemSelected(menu.findItem(R.id.action_rate_application));
		assertEquals("market://details?id=rs.xls.nsparty", next(home).getDataString());
		home.onOptionsItemSelected(menu.findItem(R.id.action_share_text));
		Intent chooser = next(home);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The shared text travels inside the chooser intent as its EXTRA_INTENT.
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(home.getString(R.string.share_text_dialog_text), share.getStringExtra(Intent.EXTRA_TEXT));
		// no store app: the toast instead
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		home.onOptionsItemSelected(menu.findItem(R.id.action_rate_application));
		assertEquals("Prodavnica aplikacija nije dostupna.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aboutShowsImpressumAndButtonsStartContacts() {
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		assertEquals("Primer d.o.o.", ((TextView) about.findViewById(R.id.textAboutImpressumNameValue)).getText().toString());
		assertEquals("PIB:", ((TextView) about.findViewById(R.id.textAboutImpressumPIB)).getText().toString());
		about.findViewById(R.id.buttonMenuEmail).performClick();
		// Mail goes through a chooser, so the mailto intent is read from the chooser's
		// EXTRA_INTENT.
		Intent mail = next(about).getParcelableExtra(Intent.EXTRA_INTENT);
		// For a mailto URI the scheme-specific part is the bare address.
		assertEquals("info@party-guide.example", mail.getData().getSchemeSpecificPart());
		assertEquals("NS Party aplikacija", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		about.findViewById(R.id.buttonMenuPhone).performClick();
		Intent dial = next(about);
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:+381 21 000 000", dial.getDataString());
		about.findViewById(R.id.buttonMenuWebsite).performClick();
		assertEquals("http://www.party-guide.example/", next(about).getDataString());
		about.findViewById(R.id.buttonMenuAddress).performClick();
		// Spaces and the comma appear percent-encoded, as Uri.encode leaves them.
		assertEquals("geo:0,0?q=Primer%20ulica%201%2C%2021000%20Novi%20Sad", next(about).getDataString());
	}

	@Test
	public void logoOpensTheSite() {
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		home.findViewById(R.id.logo).performClick();
		Intent site = next(home);
		assertEquals(Intent.ACTION_VIEW, site.getAction());
		assertEquals("http://www.party-guide.example/", site.getDataString());
	}

	@Test
	public void pushMessageShowsInDialogOnlyWithBothExtras() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
				.putExtra(MainActivity.GCM_MESSAGE_SUBJECT, "Vikend").putExtra(MainActivity.GCM_MESSAGE_CONTENT, "Žurka u subotu");
		// setup runs create, start and resume, and by then the dialog is up.
		Robolectric.buildActivity(MainActivity.class, intent).setup();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Vikend", shadowOf(dialog).getTitle().toString());
		assertEquals("Žurka u subotu", shadowOf(dialog).getMessage().toString());
		// Clears the recorded dialog so the next check sees only what the second launch shows.
		ShadowAlertDialog.reset();
		intent.removeExtra(MainActivity.GCM_MESSAGE_CONTENT);
		// With only the subject extra, the activity shows no dialog.
		Robolectric.buildActivity(MainActivity.class, intent).setup();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}
}
