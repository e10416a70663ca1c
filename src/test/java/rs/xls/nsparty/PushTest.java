/*
 * Tests, under Robolectric, how push messages become notifications and how the home screen
 * registers for push with the local site that TestSupport.startSite runs. The first test sends a
 * RECEIVE broadcast and idles the main looper so the receiver starts GCMIntentService. It then
 * runs that service by hand and inspects the one posted notification and the intent its content
 * PendingIntent holds. The other tests check the "_GCMPREFS" shared preferences that registration
 * writes and the registrations.jsonl records the site keeps.
 */
package rs.xls.nsparty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Looper;

import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import rs.xls.nsparty.component.article.ArticleDetailActivity;
import rs.xls.nsparty.gallery.GalleryOverviewActivity;
import rs.xls.nsparty.gcm.GCMConnect;
import rs.xls.nsparty.place.PlaceDetailsActivity;
import rs.xls.nsparty.prizegame.PrizeGameActivity;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

	/**
	 * Runs once per class; startSite returns at once if a previous class already started the site
	 * in this run.
	 */
	@BeforeClass
	public static void site() throws Exception {
		TestSupport.startSite();
	}

	/**
	 * The preferences file the push registration writes; the tests read its "registration_id" and
	 * "app_version" keys.
	 */
	private static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("_GCMPREFS", Context.MODE_PRIVATE);
	}

	@Test
	public void pushMessageBecomesNotificationOpeningWhatItNames() {
		Application app = RuntimeEnvironment.getApplication();
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		ShadowNotificationManager notifications = shadowOf(manager);
		// Index-paired with screens: types "2" to "5" open a detail screen, while "1" and null
		// both fall back to MainActivity; idKeys only covers the first four.
		String[] types = { "2", "3", "4", "5", "1", null };
		Class<?>[] screens = { ArticleDetailActivity.class, PrizeGameActivity.class, GalleryOverviewActivity.class,
				PlaceDetailsActivity.class, MainActivity.class, MainActivity.class };
		String[] idKeys = { "ID_ARTICLE", "ID_PRIZEGAME", "GALLERY_ID", "PLACE_ID" };
		for (int i = 0; i < types.length; i++) {
			// The category must be the app's package for the receiver to match; the id goes out as
			// the string "42", yet the detail screens read it back as an int.
			app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory("rs.xls.nsparty")
					.putExtra("subject", "Naslov " + i).putExtra("message", "Tekst " + i).putExtra("type", types[i])
					.putExtra("id", "42"));
			// Idling delivers the broadcast, but the service it starts is only recorded, so it is
			// built and its intent handled by hand.
			shadowOf(Looper.getMainLooper()).idle();
			Intent started = shadowOf(app).getNextStartedService();
			Robolectric.buildIntentService(GCMIntentService.class, started).create().handleIntent();
			// The count stays 1 across iterations because every message posts under the same
			// NOTIFICATION_ID and replaces the previous one.
			assertEquals(1, notifications.size());
			Notification n = notifications.getNotification(GCMIntentService.NOTIFICATION_ID);
			assertEquals("Naslov " + i, n.extras.getString(Notification.EXTRA_TITLE));
			assertEquals("Tekst " + i, n.extras.getString(Notification.EXTRA_TEXT));
			// getSavedIntent returns the intent wrapped in the notification's PendingIntent, which
			// is what a tap would start.
			Intent opens = shadowOf(n.contentIntent).getSavedIntent();
			assertEquals(screens[i].getName(), opens.getComponent().getClassName());
			if (i < 4) {
				// The extra key is the package prefix plus the key name, e.g.
				// "rs.xls.nsparty.ID_ARTICLE" for type "2".
				assertEquals(42, opens.getIntExtra("rs.xls.nsparty." + idKeys[i], 0));
			} else {
				// With no detail screen, MainActivity receives the subject and text themselves.
				assertEquals("Naslov " + i, opens.getStringExtra(MainActivity.GCM_MESSAGE_SUBJECT));
				assertEquals("Tekst " + i, opens.getStringExtra(MainActivity.GCM_MESSAGE_CONTENT));
			}
		}
		// GCM's other message types post nothing
		manager.cancelAll();
		// The receiver is called directly here with a "deleted_messages" type; the earlier
		// cancelAll makes a count of 0 reflect this message alone.
		Intent deleted = new Intent().putExtra("message_type", "deleted_messages").putExtra("subject", "x");
		new GCMBroadcastReceiver().onReceive(app, deleted);
		Robolectric.buildIntentService(GCMIntentService.class, shadowOf(app).getNextStartedService()).create().handleIntent();
		assertEquals(0, notifications.size());
	}

	@Test
	public void homeRegistersForPushAndKeepsTheIdTheSiteAccepted() throws Exception {
		// Version 0 differs from the current app version, which the test below expects to be 1, so
		// the stored id counts as stale.
		prefs().edit().putString("registration_id", "older").putInt("app_version", 0).commit();
		Robolectric.buildActivity(MainActivity.class).setup();
		// an id of another app version is registered anew
		TestSupport.waitUntil(() -> !prefs().getString("registration_id", "older").equals("older"));
		String id = prefs().getString("registration_id", "");
		// Registration also records the current version alongside the new id.
		assertEquals(1, prefs().getInt("app_version", 0));
		boolean stored = false;
		// Each stored line has an "id" and "v" field; at least one record must carry the new id
		// with version "1".
		for (JSONObject r : TestSupport.stored("registrations.jsonl")) {
			stored |= r.getString("id").equals(id) && r.getString("v").equals("1");
		}
		assertTrue(stored);
	}

	@Test
	public void nothingIsKeptWhenTheSiteAnswersOtherThanOk() throws Exception {
		// The site answers the vote address with a text that is not "ok".
		MainActivity home = Robolectric.buildActivity(MainActivity.class).get();
		// The vote address is passed where the registration address goes, so the site's answer is
		// not "ok"; onCreate starts the registration.
		new GCMConnect(home, home.getString(R.string.nsparty_site_gcm_sender_id),
				home.getString(R.string.nsparty_site_prizegame_vote)).onCreate();
		// AsyncTask runs its tasks one after another: this one ends after the registration
		AtomicBoolean done = new AtomicBoolean();
		AsyncTask.SERIAL_EXECUTOR.execute(() -> done.set(true));
		TestSupport.waitUntil(done::get);
		// No id and no version may have been written after the refused answer.
		assertTrue(prefs().getAll().isEmpty());
	}
}
