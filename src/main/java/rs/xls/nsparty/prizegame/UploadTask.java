/*
 * Posts a prize game answer as a UTF-8 form in the background and hands the server's reply to
 * whichever PrizeGameActivity is attached. setActivity swaps the activity reference as instances
 * come and go. If the post finishes while no activity is attached, the result and the completed
 * flag are kept and delivered on the next setActivity call with a non-null activity. onPreExecute
 * needs an activity at start, because it opens the progress dialog on it.
 */
package rs.xls.nsparty.prizegame;

import android.os.AsyncTask;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

import rs.xls.nsparty.util.NetHelper;

public class UploadTask extends AsyncTask<String, Integer, String> {
	private PrizeGameActivity activity;
	private String url;
	/**
	 * Kept together with completed, so a result that arrives while no activity is attached is not
	 * lost.
	 */
	private String result;
	private boolean completed = false;

	public UploadTask(PrizeGameActivity activity, String url) {
		this.activity = activity;
		this.url = url;
	}

	public void setActivity(PrizeGameActivity activity) {
		this.activity = activity;
		// Delivers a stored result on reattach; passing null only detaches.
		if (completed && activity != null) {
			activity.notifyUploadCompleted(result);
		}
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		activity.showProgressDialog();
	}

	@Override
	protected String doInBackground(String... params) {
		HttpClient httpClient = new DefaultHttpClient();
		HttpPost httpPost = new HttpPost(url);

		try {
			ArrayList<NameValuePair> data = new ArrayList<NameValuePair>();
			// params must hold four strings in this order; fewer throws
			// ArrayIndexOutOfBoundsException on the background thread.
			data.add(new BasicNameValuePair("id_game", params[0]));
			data.add(new BasicNameValuePair("answer", params[1]));
			data.add(new BasicNameValuePair("full_name", params[2]));
			data.add(new BasicNameValuePair("contact", params[3]));
			httpPost.setEntity(new UrlEncodedFormEntity(data, "UTF-8"));

			HttpResponse response = httpClient.execute(httpPost);
			if (response != null) {
				// The body is returned whatever the HTTP status, so an error page reaches the
				// activity as text to display.
				InputStream in = response.getEntity().getContent();
				return NetHelper.inputStreamToString(in);
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Runs on every path, releasing the client's connections after the body has been read.
			httpClient.getConnectionManager().shutdown();
		}

		// On a network error the activity receives null and shows the error message.
		return null;
	}

	@Override
	protected void onPostExecute(String res) {
		super.onPostExecute(result);
		// result and completed are set before delivery, so setActivity can still deliver them
		// later when no activity is attached now.
		result = res;
		completed = true;
		if (activity != null) {
			activity.notifyUploadCompleted(result);
			// Cleared after delivery, so the task holds no reference to the activity it has
			// reported to.
			activity = null;
		}
	}
}
