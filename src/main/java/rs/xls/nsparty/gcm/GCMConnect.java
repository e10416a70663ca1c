/*
 * Registers the device with Google Cloud Messaging and reports the registration ID to a server.
 * The ID is cached in private shared preferences together with the app version code it was
 * obtained under. The host activity calls onCreate, which checks Play Services, loads the cached
 * ID, and starts a background registration when no usable ID is cached. The background task
 * registers with senderID and posts the ID and version to registrationURL. It stores the ID only
 * when the server answers "ok", so a failed report leads to another attempt on the next onCreate.
 */
package rs.xls.nsparty.gcm;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import rs.xls.nsparty.util.NetHelper;

public class GCMConnect {
	/**
	 * Request code handed to the Play Services error dialog.
	 */
	private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
	/**
	 * Created in onCreate, or by the background task if it is still null there.
	 */
	private GoogleCloudMessaging gcm;
	private String registrationID;
	
	private Activity activity;
	private Context context;
	
	private String senderID;
	private String registrationURL;
	
	private static final String SHARED_PREFERENCES_NAME = "_GCMPREFS";
	private static final String SHARED_PREFERENCES_REG_ID = "registration_id";
	private static final String SHARED_PREFERENCES_APP_VERSION="app_version";
	
	public GCMConnect(Activity activity, String senderID, String registrationURL){
		this.activity = activity;
		// The application context serves preferences, package info and GCM; the activity is kept
		// for the Play Services check and its dialog.
		this.context = activity.getApplicationContext();
		this.senderID = senderID;
		this.registrationURL = registrationURL;
	}
	
	public void onCreate(){
		// Check device for Play Services APK. If check succeeds, proceed with
		// GCM registration.
		if (checkPlayServices()) {
			gcm = GoogleCloudMessaging.getInstance(this.context);
			this.registrationID = getSavedRegistrationId();

			// getSavedRegistrationId returns "" rather than null for "no usable ID", so isEmpty is
			// enough here.
			if (this.registrationID.isEmpty()) {
				registerInBackground();
			}
		}
	}
	
	public void onResume(){
	}

	private boolean checkPlayServices() {
		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this.activity);
		if (resultCode != ConnectionResult.SUCCESS) {
			if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
				GooglePlayServicesUtil.getErrorDialog(resultCode, this.activity,
				PLAY_SERVICES_RESOLUTION_REQUEST).show();
			}
			// Any non-success result stops registration, whether or not a dialog was shown.
			return false;
		}
		return true;
	}
	
	private String getSavedRegistrationId() {
		final SharedPreferences prefs = this.context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
		String registrationId = prefs.getString(SHARED_PREFERENCES_REG_ID, "");
		if (registrationId.isEmpty()) {
			return "";
		}

		// Check if app was updated; if so, it must clear the registration ID
		// since the existing regID is not guaranteed to work with the new
		// app version.
		int registeredVersion = prefs.getInt(SHARED_PREFERENCES_APP_VERSION, Integer.MIN_VALUE);
		int currentVersion = getAppVersion(context);
		if (registeredVersion != currentVersion) {
			return "";
		}
		return registrationId;
	}
	
	private static int getAppVersion(Context context) {
		try {
			PackageInfo packageInfo = context.getPackageManager()
			.getPackageInfo(context.getPackageName(), 0);
			return packageInfo.versionCode;
			} catch (PackageManager.NameNotFoundException e) {
			// should never happen
			throw new RuntimeException("Could not get package name: " + e);
		}
	}
	
	/**
	 * Runs on a background thread because gcm.register and the HTTP post both block; onPostExecute
	 * does nothing with the result.
	 */
	private void registerInBackground() {
		new AsyncTask<Void, Void, String>() {
		    @Override
		    protected String doInBackground(Void... params) {
		        String msg = "";
		        try {
		            if (gcm == null) {
		                gcm = GoogleCloudMessaging.getInstance(context);
		            }
		            String newRegistrationID = gcm.register(senderID);

		            // send the registration ID and app version to the server
		            ArrayList<NameValuePair> postData = new ArrayList<NameValuePair>();
		            postData.add(new BasicNameValuePair("id", newRegistrationID));
		            postData.add(new BasicNameValuePair("v", Integer.toString(getAppVersion(context))));
		            String serverResponse = NetHelper.post(registrationURL, postData);

		            // Persist the regID - no need to register again.
		            if (serverResponse.equals("ok")){
		            	storeRegistrationId(newRegistrationID);
		            }
		            Log.e("nsparty.rs", serverResponse);
		        } catch (IOException ex) {
		        }
		        return msg;
		    }

		    @Override
		    protected void onPostExecute(String msg) {
		    }
		}.execute(null, null, null);
	}
	
	/**
	 * Saves the ID with the current version code so that getSavedRegistrationId discards it after
	 * an app update. commit writes synchronously, which is acceptable here because it is called
	 * from the background task.
	 */
	private void storeRegistrationId(String regId) {
		final SharedPreferences prefs = this.context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
		int appVersion = getAppVersion(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(SHARED_PREFERENCES_REG_ID, regId);
		editor.putInt(SHARED_PREFERENCES_APP_VERSION, appVersion);
		editor.commit();
	}
	
}
