/*
 * Tests the prize game screen under Robolectric: loading the latest game or one picked by id,
 * sending an answer and reading the reply dialog, a failed send, and a reply that lands after the
 * screen was recreated. Loads and sends finish after the call that starts them, so start() and
 * reply() poll with TestSupport.waitUntil, and reply() passes over the progress dialog shown while
 * a send is under way. Stored votes are read back through TestSupport.stored to check what a send
 * carried. The failure test routes sockets through a SOCKS proxy on a closed port and clears those
 * properties in a finally block.
 */
package rs.xls.nsparty.prizegame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.net.ServerSocket;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import rs.xls.nsparty.R;
import rs.xls.nsparty.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class PrizeGameTest {

	/**
	 * Made of letters with diacritics, so the name has to reach the stored vote and the reply text
	 * unchanged.
	 */
	private static final String NAME = "Đorđe Čečić Šćepanović-Žižić";
	private static final String LATEST_INTRO = "Osvojite večeru za dvoje u piceriji Kod Tanje.";

	@BeforeClass
	public static void site() throws Exception {
		TestSupport.startSite();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Returns the controller and not only the activity, so a test can save its state or recreate
	 * it.
	 */
	private static ActivityController<PrizeGameActivity> start(Intent intent, final String expected, final int view)
			throws Exception {
		ActivityController<PrizeGameActivity> controller = Robolectric.buildActivity(PrizeGameActivity.class, intent).setup();
		TestSupport.waitUntil(() -> expected.equals(text(controller.get(), view)));
		return controller;
	}

	/** Fills the form as a user would and sends it. */
	private static void send(PrizeGameActivity activity) {
		((EditText) activity.findViewById(R.id.editTextPrizeGameAnswer)).setText("U peći na drva");
		((EditText) activity.findViewById(R.id.editTextPrizeGameContact)).setText("061 123 456");
		EditText name = (EditText) activity.findViewById(R.id.editTextPrizeGameName);
		name.setText(NAME);
		name.requestFocus();
		// Robolectric's activity reports the focus its shadow is given, not the window's.
		shadowOf(activity).setCurrentFocus(name);
		// The submit click sends the three fields; the reply shows later as an AlertDialog.
		activity.findViewById(R.id.buttonSubmit).performClick();
	}

	/**
	 * ProgressDialog is itself an AlertDialog, so it has to be excluded or the wait would end on
	 * the progress dialog.
	 */
	private static AlertDialog reply() throws Exception {
		TestSupport.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void showsLatestGameOrTheGameNamedById() throws Exception {
		ActivityController<PrizeGameActivity> controller = start(new Intent(), LATEST_INTRO, R.id.textViewIntro);
		PrizeGameActivity latest = controller.get();
		assertEquals("U kakvoj peći se peče pica u piceriji Kod Tanje?", text(latest, R.id.textViewQuestion));
		assertEquals(View.VISIBLE, latest.findViewById(R.id.groupPrizeGame).getVisibility());

		// Id 1 names an earlier game whose intro differs from the latest one.
		PrizeGameActivity first = start(new Intent().putExtra(PrizeGameActivity.ID_PRIZEGAME, 1),
				"Osvojite dve ulaznice za veče domaćih DJ-eva u Klubu Podrum.", R.id.textViewIntro).get();
		assertEquals("Koliko DJ-eva nastupa te večeri?", text(first, R.id.textViewQuestion));

		// No game has id 99, so the error text shows and the game group stays invisible.
		PrizeGameActivity unknown = start(new Intent().putExtra(PrizeGameActivity.ID_PRIZEGAME, 99),
				"Greška u mreži ili podacima.", R.id.networkMessage).get();
		assertEquals(View.INVISIBLE, unknown.findViewById(R.id.groupPrizeGame).getVisibility());

		// Turned while offline, the screen shows the latest game from its saved state.
		Bundle saved = new Bundle();
		// State is saved while online and the network is cleared afterwards, so the rebuilt screen
		// can only show the game from the Bundle.
		controller.saveInstanceState(saved);
		shadowOf((ConnectivityManager) latest.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		PrizeGameActivity turned = Robolectric.buildActivity(PrizeGameActivity.class, new Intent()).setup(saved).get();
		assertEquals(LATEST_INTRO, text(turned, R.id.textViewIntro));
		assertEquals(View.VISIBLE, turned.findViewById(R.id.groupPrizeGame).getVisibility());
	}

	@Test
	public void sendingAnAnswerStoresTheVoteAndShowsTheReply() throws Exception {
		PrizeGameActivity activity = start(new Intent(), LATEST_INTRO, R.id.textViewIntro).get();
		send(activity);
		AlertDialog reply = reply();

		List<JSONObject> votes = TestSupport.stored("votes.jsonl");
		// The last stored entry is the vote this test sent.
		JSONObject vote = votes.get(votes.size() - 1);
		// 2 is the id of the latest game, the one opened with no extra.
		assertEquals(2, vote.getInt("id_game"));
		assertEquals("U peći na drva", vote.getString("answer"));
		assertEquals(NAME, vote.getString("full_name"));
		assertEquals("061 123 456", vote.getString("contact"));

		assertEquals("Hvala, " + NAME + "! Vaš odgovor je primljen.",
				shadowOf(reply).getMessage().toString());
		// The positive button closes the dialog and finishes the activity once the main looper is
		// idled.
		reply.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(reply.isShowing());
		assertTrue(activity.isFinishing());
	}

	/** The answer's connection fails: a SOCKS proxy setting points every socket at a closed port. */
	@Test
	public void failedSendShowsTheErrorAndKeepsTheScreen() throws Exception {
		PrizeGameActivity activity = start(new Intent(), LATEST_INTRO, R.id.textViewIntro).get();
		int before = TestSupport.stored("votes.jsonl").size();
		// Binding port 0 gets a free port, and closing it leaves a port nothing listens on, so
		// each connect through the proxy fails.
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		System.setProperty("socksProxyHost", "127.0.0.1");
		System.setProperty("socksProxyPort", Integer.toString(closed.getLocalPort()));
		AlertDialog reply;
		try {
			send(activity);
			reply = reply();
		} finally {
			// Cleared whether or not send() or reply() throws, since system properties outlive the
			// test.
			System.clearProperty("socksProxyHost");
			System.clearProperty("socksProxyPort");
		}
		assertEquals(activity.getString(R.string.network_or_data_error), shadowOf(reply).getMessage().toString());
		// The failed send stores no vote, so the count taken before still matches.
		assertEquals(before, TestSupport.stored("votes.jsonl").size());
		reply.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// After a failure the positive button leaves the screen open for another try.
		assertFalse(activity.isFinishing());
	}

	@Test
	public void replyToAnAnswerSentBeforeTurningShowsOnTheTurnedScreen() throws Exception {
		ActivityController<PrizeGameActivity> controller = start(new Intent(), LATEST_INTRO, R.id.textViewIntro);
		// A task ahead of the upload on AsyncTask's serial executor holds it until the screen has turned.
		final CountDownLatch turned = new CountDownLatch(1);
		// The InterruptedException is swallowed, so the task then ends and the queue moves on.
		AsyncTask.SERIAL_EXECUTOR.execute(() -> {
			try {
				turned.await();
			} catch (InterruptedException e) {
			}
		});
		send(controller.get());
		// recreate() destroys and rebuilds the activity while the upload is still held;
		// controller.get() afterwards returns the new instance.
		controller.recreate();
		turned.countDown();
		AlertDialog reply = reply();
		// Any progress dialog shown for the send must have gone with the old screen.
		for (Dialog shown : ShadowDialog.getShownDialogs()) {
			assertFalse(shown instanceof ProgressDialog && shown.isShowing());
		}
		reply.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The click finishes the rebuilt activity, showing the reply reached it and not the
		// destroyed one.
		assertTrue(controller.get().isFinishing());
	}
}
