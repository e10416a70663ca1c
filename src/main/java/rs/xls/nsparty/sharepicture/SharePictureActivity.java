package rs.xls.nsparty.sharepicture;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import rs.xls.nsparty.R;
import rs.xls.nsparty.gallery.GalleryOverviewActivity;

public class SharePictureActivity extends Activity {

    private static final String STATE_URI = "selected_uri";
    /**
     * Kept static so a running upload survives the activity being recreated, for example on
     * rotation. The new instance reattaches to it in onResume.
     */
    private static UploadTask uploadTask = null;

    private Button buttonAddFromGallery;
    private ImageView imagePreview;
    private Button buttonSubmit;

    private ProgressDialog progressDialog;

    private Uri dataUri;

    private static final int ACTIVITY_RESULT_SELECT_IMAGE = 1;
    private static final int ID_GALLERY = 26;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.share_picture_activity);
        setupActionBar();
        imagePreview = (ImageView) findViewById(R.id.imageView);
        buttonAddFromGallery = (Button) findViewById(R.id.buttonAddFromGallery);
        buttonSubmit = (Button) findViewById(R.id.buttonSubmit);

        // After recreation, submit stays disabled and the add button shown unless a picked image
        // URI was saved.
        if (savedInstanceState != null && savedInstanceState.containsKey(STATE_URI)){
            dataUri = savedInstanceState.getParcelable(STATE_URI);
            imagePreview.setImageURI(dataUri);
            imagePreview.setVisibility(View.VISIBLE);
            buttonAddFromGallery.setVisibility(View.GONE);
            buttonSubmit.setEnabled(dataUri != null);
        }
        else
            buttonSubmit.setEnabled(false);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reattaching lets a result that arrived while detached be delivered to this instance, which
        // clears uploadTask. The progress dialog is shown again only while the upload still runs,
        // because the field belongs to each instance and starts out null after recreation.
        if (uploadTask != null){
            uploadTask.setActivity(this);
            if (uploadTask != null)
                showProgressDialog();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Detached while paused so the task never reports to an activity that is paused or being
        // destroyed. The result waits in the task until setActivity is called again. The progress
        // dialog goes too, so it never outlives this instance; onResume shows it again.
        hideProgressDialog();
        if (uploadTask != null)
            uploadTask.setActivity(null);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (dataUri != null)
            outState.putParcelable(STATE_URI, dataUri);
        // Also detached here, since saving state can come just before the instance is destroyed.
        if (uploadTask != null)
            uploadTask.setActivity(null);
    }

    private void setupActionBar() {
        getActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.share_picture, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;

        switch (item.getItemId()) {
            case android.R.id.home:
                // This ID represents the Home or Up button. In the case of this
                // activity, the Up button is shown. Use NavUtils to allow users
                // to navigate up one level in the application structure.
                NavUtils.navigateUpFromSameTask(this);
                break;

            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }

        return handled;
    }

    /**
     * Submits the picture to the gallery server
     */
    public void send(View view) {
        EditText editTextDescription = (EditText) findViewById(R.id.editTextSharePictureDescription);
        String description = editTextDescription.getText().toString();

        EditText editTextAuthor = (EditText) findViewById(R.id.editTextSharePictureAuthor);
        String author = editTextAuthor.getText().toString();

        EditText editTextContact = (EditText) findViewById(R.id.editTextSharePictureContact);
        String contact = editTextContact.getText().toString();

        hideSoftKeyboard(this);

        // Only reachable with a picked image, since submit is enabled only when dataUri is not
        // null. Any earlier static task reference is replaced.
        uploadTask = new UploadTask(this, description, author, contact);
        uploadTask.execute(new Uri[] { dataUri });
    }

    public static void hideSoftKeyboard(Activity activity) {
        InputMethodManager inputMethodManager = (InputMethodManager)activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
    }

    /**
     * Command to open the shared pictures gallery
     */
    public void viewGallery(View view){
        GalleryOverviewActivity.show(view.getContext(),
                ID_GALLERY,
                "");
    }

    /**
     * Command to add a picture from gallery
     */
    public void addFromGallery(View view){
        Intent intent = new Intent(Intent.ACTION_PICK);
        // Only JPEG images are offered by the picker.
        intent.setType("image/jpeg");
        startActivityForResult(intent, ACTIVITY_RESULT_SELECT_IMAGE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK){
            if (requestCode == ACTIVITY_RESULT_SELECT_IMAGE){
                dataUri = data.getData();
                imagePreview.setImageURI(dataUri);
                imagePreview.setVisibility(View.VISIBLE);
                buttonAddFromGallery.setVisibility(View.GONE);
            }
        }

        // Runs even on cancel or an unknown request, so the button keeps matching whether an image
        // is already chosen.
        buttonSubmit.setEnabled(dataUri != null);
    }

    public void showProgressDialog(){
        // Guarded so calls from both onResume and onPreExecute never stack two dialogs.
        if (progressDialog == null){
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(getString(R.string.share_picture_dialog_sending));
            progressDialog.setCancelable(false);
            progressDialog.setIndeterminate(true);
            progressDialog.show();
        }
    }

    public void hideProgressDialog(){
        if (progressDialog != null){
            progressDialog.dismiss();
            // Cleared so the next showProgressDialog builds a fresh dialog.
            progressDialog = null;
        }
    }

    /**
     * The static task is cleared first, so a later onResume neither reattaches to it nor reopens
     * the progress dialog.
     */
    public void notifyUploadCompleted(String result){
        uploadTask.setActivity(null);
        uploadTask = null;
        hideProgressDialog();

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.share_picture_dialog_title);

        // A null result covers every failure in the upload, because the task swallows its
        // exceptions and returns null.
        if (result == null)
            builder.setMessage(R.string.share_picture_dialog_error);
        else
            builder.setMessage(result);

        builder.setCancelable(true);
        builder.setNegativeButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });

        builder.setPositiveButton("Pogledaj galeriju", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                GalleryOverviewActivity.show(SharePictureActivity.this,
                        ID_GALLERY,
                        "");
            }
        });

        builder.setNeutralButton("Zatvori", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                SharePictureActivity.this.finish();
            }
        });

        AlertDialog alert = builder.create();
        alert.show();
    }
}
