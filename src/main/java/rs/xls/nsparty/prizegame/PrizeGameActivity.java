/*
 * Shows a prize game (intro, question and partner image) and sends the user's answer. onCreate
 * takes a game id from the intent; with no id it may restore the last game from saved state.
 * refreshGame then either shows the cached game or downloads the latest or the given game,
 * reporting progress through the Loading fragment. sendAnswer starts an UploadTask held in a
 * static field; onPause detaches it and onResume reattaches it. The task calls
 * notifyUploadCompleted, which clears that field and shows the server's reply or an error in a
 * dialog.
 */
package rs.xls.nsparty.prizegame;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.IOException;

import org.json.JSONObject;

import rs.xls.nsparty.R;
import rs.xls.nsparty.component.loading.Loading;
import rs.xls.nsparty.component.loading.LoadingState;
import rs.xls.nsparty.prizegame.model.PrizeGame;
import rs.xls.nsparty.util.NetHelper;

public class PrizeGameActivity extends Activity implements Loading.OnLoadingStateChangedListener {

	public static final String ID_PRIZEGAME = "rs.xls.nsparty.ID_PRIZEGAME";

	private static final String STATE_PRIZEGAME = "prizegame";
	/**
	 * 0 means no specific game was requested, so the latest game is fetched.
	 */
	private int id_game = 0;
	private PrizeGame prizegame;
	private Loading loading;
	private View groupPrizeGame;
	private ProgressDialog progressDialog;
	/**
	 * Static so a running upload survives the activity being recreated, for example on rotation.
	 * The new instance reattaches to it in onResume.
	 */
	private static UploadTask uploadTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.prizegame_activity);
		setupActionBar();

		loading = (Loading)getFragmentManager().findFragmentById(R.id.loading);
		groupPrizeGame = findViewById(R.id.groupPrizeGame);

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			id_game = extras.getInt(ID_PRIZEGAME);
		}

		// The saved game is restored only when no id was passed; with an id, prizegame stays null
		// and refreshGame downloads it.
		if (savedInstanceState != null && id_game == 0) {
			// fetch last game from state
			prizegame = (PrizeGame) savedInstanceState.getSerializable(STATE_PRIZEGAME);
		}
		// Passing false lets a restored game be shown without a network request.
		refreshGame(false);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A result that arrived while detached is delivered here, which clears uploadTask.
		if (uploadTask != null) {
			uploadTask.setActivity(this);
			// The dialog is reopened only for an upload that is still running.
			if (uploadTask != null) {
				showProgressDialog();
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Detached and the dialog dismissed, so neither outlives this instance.
		hideProgressDialog();
		if (uploadTask != null) {
			uploadTask.setActivity(null);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// A game is saved only once it has loaded; nothing is stored while it is downloading or
		// after it fails.
		if (prizegame != null) {
			outState.putSerializable(STATE_PRIZEGAME, prizegame);
		}
	}

	/**
	 * Set up the {@link android.app.ActionBar}.
	 */
	private void setupActionBar() {
		// Show the Up button in the action bar.
		getActionBar().setDisplayHomeAsUpEnabled(true);
	}


	public void refreshGame(boolean force) {
		// A cached game is shown without any network access unless a refresh is forced.
		if (prizegame != null && !force) {
			displayGame();
		} else {
			ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
			if (networkInfo != null && networkInfo.isConnected()) {
				loading.setState(LoadingState.LOADING);

				// For a specific game, the %id% placeholder in the URL resource is replaced by the
				// id, so id 7 gives a URL ending in 7.
				if (id_game == 0) {
					Log.e("nsparty::pg", "downloading latest game");
					// fetch latest game
					new DownloadPrizeGameTask().execute(getString(R.string.nsparty_site_prizegame_get_latest));

				} else {
					Log.e("nsparty::ph", "downloadting specific game, id = " + Integer.toString(id_game));
					// fetch specific game
					new DownloadPrizeGameTask().execute(getString(R.string.nsparty_site_prizegame_get_specific).replace("%id%", Integer.toString(id_game)));
				}
			} else {
				loading.setState(LoadingState.NETWORK_FAILURE);
			}
		}
	}

	private class DownloadPrizeGameTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... urls) {
			// "error" is not valid JSON, so a failed download reaches the catch in onPostExecute
			// and shows DATA_FAILURE.
			String res = "error";
			try {
				res = NetHelper.downloadUrl(urls[0]);
			} catch (IOException e) {}
			return res;
		}

		@Override
		protected void onPostExecute(String result) {

			try {
				JSONObject jo = new JSONObject(result);
				// The body must report status 200 and also contain a game object; anything else
				// counts as a data failure.
				if (jo.getInt("status") == 200 && jo.has("game")) {
					// displayGame reports DATA_FAILURE itself if prizegame ends up null.
					prizegame = PrizeGame.createFromJSON(jo.getJSONObject("game"));
					displayGame();
				} else {
					loading.setState(LoadingState.DATA_FAILURE);
				}
			} catch (Exception e) {
				loading.setState(LoadingState.DATA_FAILURE);
			}
		}
	}

	private void displayGame() {
		if (prizegame == null) {
			loading.setState(LoadingState.DATA_FAILURE);
		} else {
			// The loading state is set to SUCCESS before the views are filled.
			loading.setState(LoadingState.SUCCESS);

			TextView intro = (TextView)findViewById(R.id.textViewIntro);
			intro.setText(prizegame.intro);

			TextView question = (TextView)findViewById(R.id.textViewQuestion);
			question.setText(prizegame.question);

			ImageView imgPartner = (ImageView)findViewById(R.id.imageViewPartner);
			ImageLoader.getInstance().displayImage(prizegame.imageURL, imgPartner);
		}
	}

	@Override
	public void onHostVisibilityChange(int newVisibility) {
		// Applies the visibility passed by the Loading fragment to the game group; the null check
		// ignores calls made before onCreate has bound the group.
		if (groupPrizeGame != null) {
			groupPrizeGame.setVisibility(newVisibility);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.prize_game, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean res;
		switch (item.getItemId()) {
			case android.R.id.home:
				NavUtils.navigateUpFromSameTask(this);
				res = true;
				break;
			default:
				res = super.onOptionsItemSelected(item);
				break;
		}
		return res;
	}

	/**
	 * Reads the three inputs and posts them with the current game's id, so a game must be loaded
	 * before the answer is sent.
	 */
	public void sendAnswer(View v) {
		EditText editText = (EditText)findViewById(R.id.editTextPrizeGameAnswer);
		String answer = editText.getText().toString();

		editText = (EditText)findViewById(R.id.editTextPrizeGameName);
		String full_name = editText.getText().toString();

		editText = (EditText)findViewById(R.id.editTextPrizeGameContact);
		String contact = editText.getText().toString();

		// Stored in the static field before execute, so onPause and onResume can detach and
		// reattach the task.
		uploadTask = new UploadTask(this, getString(R.string.nsparty_site_prizegame_vote));
		// UploadTask reads these by position: id, answer, full name, contact.
		uploadTask.execute(new String[]{
				Integer.toString(prizegame.id),
				answer, full_name, contact});

		hideSoftKeyboard(this);
	}

	public void showProgressDialog() {
		// The null check stops a second dialog from opening when both onPreExecute and onResume
		// call this.
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
			progressDialog.setMessage(getString(R.string.prize_game_dialog_sending));
			progressDialog.setCancelable(false);
			progressDialog.setIndeterminate(true);
			progressDialog.show();
		}
	}

	public void hideProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			// Cleared so the next call creates a new dialog bound to the current instance.
			progressDialog = null;
		}
	}


	/**
	 * A null result is a failed upload: the error is shown and the screen stays, so the answer can
	 * be sent again.
	 */
	public void notifyUploadCompleted(final String result) {
		// The task is detached and forgotten first, so a later onResume has nothing to reattach
		// and the result is shown only once.
		uploadTask.setActivity(null); 
		uploadTask = null;
		hideProgressDialog();

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.prize_game_dialog_title);
		if (result == null) {
			builder.setMessage(R.string.network_or_data_error);
		} else {
			// The server's reply text is shown unchanged.
			builder.setMessage(result);
		}
		builder.setCancelable(true);
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
				// After a reply, OK closes both the dialog and the screen. Back only dismisses the
				// dialog.
				if (result != null) {
					finish();
				}
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	// hides the soft keyboard of the currently focused view
	public static void hideSoftKeyboard(Activity activity) {
		InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
		// Uses the focused view's window token, so this needs a view with focus.
		inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
	}
}
