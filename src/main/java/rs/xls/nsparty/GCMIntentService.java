/*
 * Runs on a worker thread for each incoming cloud message intent, turns a data message into a
 * status bar notification, and then releases the wake lock held for the intent by
 * GCMBroadcastReceiver. The payload's type and id strings choose which screen the notification
 * opens and which record it shows. Every notification uses the same id, so a new message replaces
 * one still shown.
 */
package rs.xls.nsparty;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import rs.xls.nsparty.component.article.ArticleDetailActivity;
import rs.xls.nsparty.gallery.GalleryOverviewActivity;
import rs.xls.nsparty.place.PlaceDetailsActivity;
import rs.xls.nsparty.prizegame.PrizeGameActivity;
import rs.xls.nsparty.util.StringHelper;

public class GCMIntentService extends IntentService {
	public static final int NOTIFICATION_ID = 1;
	private NotificationManager mNotificationManager;
	NotificationCompat.Builder builder;

	public GCMIntentService() {
		super("GCMIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Bundle extras = intent.getExtras();
		
		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
		// The getMessageType() intent parameter must be the intent you received
		// in your BroadcastReceiver.
		String messageType = gcm.getMessageType(intent);

		if (!extras.isEmpty()) { // has effect of unparcelling Bundle
			// Only data messages post a notification; other message types, and intents with no
			// extras, are just acknowledged below.
			if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
				sendNotification(extras);
			}
		}
		// Release the wake lock provided by the WakefulBroadcastReceiver.
		GCMBroadcastReceiver.completeWakefulIntent(intent);
	}

	// Put the message into a notification and post it.
	private void sendNotification(Bundle extras) {
		
		mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		Intent intent = null;

		String subject = extras.getString("subject");
		String message = extras.getString("message");
		
		// parseIntDefault supplies 1 for type and 0 for id as defaults, so a message without a
		// usable type lands in the default branch and opens MainActivity.
		int intent_type = StringHelper.parseIntDefault(extras.getString("type"),1);
		int id = StringHelper.parseIntDefault(extras.getString("id"),0);

		// Types 2 to 5 open a detail screen for id with a placeholder title; any other type opens
		// MainActivity with the subject and message so it can show them in a dialog.
		switch (intent_type) {
		//article 
		case 2:
			intent = new Intent(this, ArticleDetailActivity.class);
			intent.putExtra("rs.xls.nsparty.ID_ARTICLE",id);
			intent.putExtra("rs.xls.nsparty.ARTICLE_TITLE","...");
			break;
		case 3:
			intent = new Intent(this, PrizeGameActivity.class);
			intent.putExtra("rs.xls.nsparty.ID_PRIZEGAME",id);
			break;
		case 4:
			intent = new Intent(this, GalleryOverviewActivity.class);
			intent.putExtra("rs.xls.nsparty.GALLERY_ID",id);
			intent.putExtra("rs.xls.nsparty.GALLERY_TITLE","...");
			break;
		case 5:
			intent = new Intent(this, PlaceDetailsActivity.class);
			intent.putExtra("rs.xls.nsparty.PLACE_ID",id);
			intent.putExtra("rs.xls.nsparty.PLACE_TITLE","...");
			break;
		default:
			intent = new Intent(this, MainActivity.class);
			intent.putExtra(MainActivity.GCM_MESSAGE_SUBJECT,subject);
			intent.putExtra(MainActivity.GCM_MESSAGE_CONTENT,message);
			break;
		}
		// A unique action per notification stops PendingIntent from matching an earlier one for
		// the same component, which with flags 0 would hand back that older intent and its old
		// extras.
		intent.setAction("actionstring" + System.currentTimeMillis() );
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
				intent, 0);


		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
				this);
		mBuilder.setSmallIcon(R.drawable.ic_launcher);
		mBuilder.setContentTitle(subject);

		mBuilder.setStyle(new NotificationCompat.BigTextStyle()
				.bigText(message));

		mBuilder.setContentText(message);
		mBuilder.setAutoCancel(true);

		mBuilder.setContentIntent(contentIntent);
		// With the fixed NOTIFICATION_ID, each post replaces the previous notification rather than
		// adding another.
		mNotificationManager.notify(
				NOTIFICATION_ID,
				mBuilder.build());
	}
}
