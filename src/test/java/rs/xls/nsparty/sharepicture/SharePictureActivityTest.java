/*
 * Tests the picture sharing screen: picking a JPEG through the ACTION_PICK Intent, filling
 * description, author and contact, sending, and the reply dialogs for success and for an
 * unreadable file. Robolectric's native graphics mode is on, so decoding and scaling work on real
 * pixel data. An upload is checked through TestSupport.stored and by downloading the gallery page
 * that should list the new file. Two tests rely on AsyncTask's serial executor to control or
 * detect when the upload has run.
 */
package rs.xls.nsparty.sharepicture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import rs.xls.nsparty.R;
import rs.xls.nsparty.TestSupport;
import rs.xls.nsparty.gallery.GalleryOverviewActivity;
import rs.xls.nsparty.util.NetHelper;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SharePictureActivityTest {

	@BeforeClass
	public static void site() throws Exception {
		TestSupport.startSite();
	}

	/**
	 * Builds the screen with no Intent extras and takes it through create, start and resume.
	 */
	private static SharePictureActivity start() {
		return Robolectric.buildActivity(SharePictureActivity.class).setup().get();
	}

	/** Picks the file through the picker the app starts and fills the form as a user would. */
	private static void pickAndFill(SharePictureActivity activity, File file) {
		activity.findViewById(R.id.buttonAddFromGallery).performClick();
		Intent picker = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, picker.getAction());
		assertEquals("image/jpeg", picker.getType());
		// receiveResult hands the file's Uri back as if the picker returned RESULT_OK; submit is
		// enabled only after that.
		shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
		assertTrue(activity.findViewById(R.id.buttonSubmit).isEnabled());
		String[] values = { "Most na Dunavu", "Ana", "ana@example.com" };
		int[] ids = { R.id.editTextSharePictureDescription, R.id.editTextSharePictureAuthor, R.id.editTextSharePictureContact };
		for (int i = 0; i < 3; i++) {
			EditText field = (EditText) activity.findViewById(ids[i]);
			// Focus moves to each field before its text is set, as when a user taps into it.
			shadowOf(activity).setCurrentFocus(field);
			field.setText(values[i]);
		}
	}

	/** Picks and fills, then sends and waits for the reply dialog. */
	private static AlertDialog pickAndSend(SharePictureActivity activity, File file) throws Exception {
		pickAndFill(activity, file);
		// The dialog present before sending is kept so the wait ignores it and ends only on a new,
		// non-progress dialog.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		// performClick returns true only when a click listener ran.
		assertTrue(activity.findViewById(R.id.buttonSubmit).performClick());
		TestSupport.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != before
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/**
	 * Gallery 26 is the one the uploaded file shows up in; both the reply's positive button and
	 * the view-gallery button open it.
	 */
	private static void assertOpensGallery26(Intent started) {
		assertEquals(GalleryOverviewActivity.class.getName(), started.getComponent().getClassName());
		assertEquals(26, started.getIntExtra(GalleryOverviewActivity.GALLERY_ID, 0));
	}

	@Test
	public void sendsScaledPictureAndFieldsAndShowsReply() throws Exception {
		ActivityController<SharePictureActivity> controller = Robolectric.buildActivity(SharePictureActivity.class).setup();
		// Turned before a picture is picked, the screen still offers to pick one.
		controller.recreate();
		SharePictureActivity activity = controller.get();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.buttonAddFromGallery).getVisibility());
		View submit = activity.findViewById(R.id.buttonSubmit);
		assertFalse(submit.isEnabled());
		// A cancelled picker leaves nothing to send.
		activity.findViewById(R.id.buttonAddFromGallery).performClick();
		// A cancelled result carries null data, and submit stays disabled.
		shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
		assertFalse(submit.isEnabled());

		File jpeg = new File("target/share-picture-1600x1000.jpg");
		// A 1600x1000 JPEG is written under target; the upload is expected at 1200x750, the same
		// 1.6 aspect ratio at 0.75 scale.
		ImageIO.write(new BufferedImage(1600, 1000, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
		int before = TestSupport.stored("uploads.jsonl").size();
		AlertDialog dialog = pickAndSend(activity, jpeg);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.imageView).getVisibility());
		// Once a picture is picked the preview shows and the pick button hides.
		assertEquals(View.GONE, activity.findViewById(R.id.buttonAddFromGallery).getVisibility());

		List<JSONObject> uploads = TestSupport.stored("uploads.jsonl");
		assertEquals(before + 1, uploads.size());
		JSONObject upload = uploads.get(uploads.size() - 1);
		assertEquals("Most na Dunavu", upload.getString("description"));
		assertEquals("Ana", upload.getString("author"));
		assertEquals("ana@example.com", upload.getString("contact"));
		// The upload's file field names the stored file relative to TestSupport.STORE.
		BufferedImage sent = ImageIO.read(new File(TestSupport.STORE, upload.getString("file")));
		assertEquals(1200, sent.getWidth());
		assertEquals(750, sent.getHeight());
		// The page must list the upload's name with .jpg appended; the page text is the failure
		// message if it does not.
		String gallery = NetHelper.downloadUrl("http://www.party-guide.example/gallery/mobile/details/26");
		assertTrue(gallery, gallery.contains(upload.getString("name") + ".jpg"));

		assertTrue(dialog.isShowing());
		assertEquals(activity.getString(R.string.share_picture_dialog_title), shadowOf(dialog).getTitle().toString());
		assertTrue(shadowOf(dialog).getMessage().toString().startsWith("Hvala, Ana!"));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		// The positive button opens gallery 26 and leaves the share screen running.
		assertOpensGallery26(shadowOf(activity).getNextStartedActivity());
		assertFalse(activity.isFinishing());
	}

	@Test
	public void unreadablePictureShowsErrorAndDialogButtonsCloseIt() throws Exception {
		SharePictureActivity activity = start();
		int before = TestSupport.stored("uploads.jsonl").size();
		// The file is never created, so reading the picture fails: the error message shows and
		// nothing is stored.
		AlertDialog dialog = pickAndSend(activity, new File("target/no-such-picture.jpg"));
		assertEquals(activity.getString(R.string.share_picture_dialog_error), shadowOf(dialog).getMessage().toString());
		assertEquals(before, TestSupport.stored("uploads.jsonl").size());
		// The negative button closes only the dialog, and the screen stays for another try.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		assertFalse(activity.isFinishing());

		// A second try gets a fresh task and dialog; "Zatvori" closes the screen.
		dialog = pickAndSend(activity, new File("target/no-such-picture.jpg"));
		dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void replyThatArrivedWhileAwayShowsOnReturnWithoutProgressDialog() throws Exception {
		ActivityController<SharePictureActivity> controller = Robolectric.buildActivity(SharePictureActivity.class).setup();
		SharePictureActivity activity = controller.get();
		pickAndFill(activity, new File("target/no-such-picture.jpg"));
		activity.findViewById(R.id.buttonSubmit).performClick();
		// Right after submit the latest dialog is the progress dialog.
		assertTrue(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog);
		// Pausing before the upload ends makes its reply arrive while the screen is away.
		controller.pause();
		// The upload runs on AsyncTask's serial executor: once a later task runs there, it has ended.
		CountDownLatch ended = new CountDownLatch(1);
		AsyncTask.SERIAL_EXECUTOR.execute(ended::countDown);
		// Fails the test if the serial executor has not reached the marker task within 10 seconds.
		assertTrue(ended.await(10, TimeUnit.SECONDS));
		// Runs whatever the finished upload posted to the main thread while the screen is still
		// paused.
		shadowOf(Looper.getMainLooper()).idle();
		controller.resume();
		shadowOf(Looper.getMainLooper()).idle();
		// After resume the latest dialog must be the error reply, showing, with no progress dialog
		// left up.
		AlertDialog reply = ShadowAlertDialog.getLatestAlertDialog();
		assertFalse(reply instanceof ProgressDialog);
		assertTrue(reply.isShowing());
		assertEquals(activity.getString(R.string.share_picture_dialog_error), shadowOf(reply).getMessage().toString());
		for (Dialog shown : ShadowDialog.getShownDialogs()) {
			assertFalse(shown instanceof ProgressDialog && shown.isShowing());
		}
	}

	@Test
	public void viewGalleryOpensSharedGallery() {
		// Opens the same gallery as the reply, with no upload needed.
		SharePictureActivity activity = start();
		activity.findViewById(R.id.buttonViewGallery).performClick();
		assertOpensGallery26(shadowOf(activity).getNextStartedActivity());
	}
}
