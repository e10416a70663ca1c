/*
 * Runs a picture upload in the background. It reads the picked image through a content resolver,
 * scales it to fit 1200 pixels, compresses it to JPEG and posts it with the description, author
 * and contact fields. SharePictureActivity attaches and detaches itself through setActivity as it
 * pauses, resumes or is recreated. A result that arrives while no activity is attached is stored
 * and handed over on the next attach.
 */
package rs.xls.nsparty.sharepicture;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import rs.xls.nsparty.util.ImageResizeHelper;
import rs.xls.nsparty.util.NetHelper;

public class UploadTask extends AsyncTask<Uri, Integer, String> {

    private SharePictureActivity activity;
    // Taken at creation, because activity is null or another instance while the upload runs.
    private ContentResolver contentResolver;

    private List<NameValuePair> postParams;

    /**
     * Set once onPostExecute runs. Together with result, it lets setActivity deliver a result that
     * arrived while no activity was attached.
     */
    private boolean completed = false;
    private String result;

    public UploadTask(SharePictureActivity activity, String description, String author, String contact){
        this.activity = activity;
        contentResolver = activity.getContentResolver();
        postParams = new ArrayList<>();
        postParams.add(new BasicNameValuePair("description", description));
        postParams.add(new BasicNameValuePair("author", author));
        postParams.add(new BasicNameValuePair("contact", contact));

    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        activity.showProgressDialog();
    }

    @Override
    protected String doInBackground(Uri... params) {

        // Stays null on any failure (unreadable URI, decode, resize or network error), which the
        // activity shows as its error message.
        String result = null;

        Uri uri = params[0];
        InputStream inputStream = null;
        ByteArrayOutputStream byteArrayOutputStream = null;
        try {
            inputStream = contentResolver.openInputStream(uri);
            Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
            // Scales so neither side exceeds 1200 pixels before JPEG compression at quality 90.
            bitmap = ImageResizeHelper.resizeImage(bitmap, 1200);
            byteArrayOutputStream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, byteArrayOutputStream);

            result = NetHelper.postWithFile(
                    "https://www.gallery-upload.example/gallery/mobile/upload",
                    postParams,
                    byteArrayOutputStream.toByteArray());

        } catch (Exception e) {
        } finally {
            if (inputStream != null)
                try {
                    inputStream.close();
                } catch (Exception ex) {
                }
            if (byteArrayOutputStream != null)
                try {
                    byteArrayOutputStream.close();
                } catch (Exception ex) {
                }
        }

        return result;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);

        // Stored before notifying so a detached task can replay it later through setActivity.
        this.result = result;
        completed = true;
        if (activity != null){
            activity.notifyUploadCompleted(this.result);
            activity = null;
        }
    }

    public void setActivity(SharePictureActivity activity){
        this.activity = activity;
        // A finished task reports at once to a newly attached activity, which is how a result that
        // arrived while paused gets delivered.
        if (completed && (activity != null))
            activity.notifyUploadCompleted(this.result);
    }
}
