/*
 * Reads the bundled places JSON on a background thread into a category list and a table of map
 * markers keyed by place id, publishing both through static AppModel fields. doInBackground
 * replaces AppModel.placeCategories itself. onPostExecute, on the UI thread, sets AppModel.places
 * and then the initialized flag, and notifies the activity only if it implements MapDataInterface.
 */
package rs.xls.nsparty.mylocation;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.util.SparseArray;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import rs.xls.nsparty.AppModel;
import rs.xls.nsparty.R;

public class InitializeAppModelTask extends AsyncTask<String, Void, SparseArray<PlaceMarkerInfo>>{

	private Context appContext;
	public Activity activity;
	
	public InitializeAppModelTask(Context appContext, Activity activity) {
		this.appContext = appContext;
		this.activity = activity;
	}

	@Override
	protected SparseArray<PlaceMarkerInfo> doInBackground(String... params) {
		AppModel.placeCategories = new ArrayList<PlaceCategoryInfo>();
		InputStream inputStream = appContext.getResources().openRawResource(R.raw.places);
		Writer writer = new StringWriter();

        char[] buffer = new char[1024];
        try {
            Reader reader = new BufferedReader(
                    new InputStreamReader(inputStream, "UTF-8"));
            int n;
            // read returns -1 at end of stream; each pass copies up to 1024 chars into the writer.
            while ((n = reader.read(buffer)) != -1) {
                writer.write(buffer, 0, n);
            }
        } catch (Exception e) {

        } finally {
            try {
            	inputStream.close();
            } catch (Exception e) {
            	
            }
        }

		SparseArray<PlaceMarkerInfo> res = new SparseArray<PlaceMarkerInfo>();
		try{
			// Expects an array of categories, each with an int id, a string name and an optional
			// items array of places.
			JSONArray places = new JSONArray(writer.toString());
			for (int i = 0; i < places.length(); i++) {
				JSONObject obj = places.getJSONObject(i);
				int id = obj.getInt("id");
				String name = obj.getString("name");
				AppModel.placeCategories.add(new PlaceCategoryInfo(id, name));
				if (obj.has("items")) {
					JSONArray items = obj.getJSONArray("items");
					for (int j = 0; j < items.length(); j++) {
						PlaceMarkerInfo place  = PlaceMarkerInfo.createFromJSON(items.getJSONObject(j), id);
						// A later item whose id is already present replaces the earlier one.
						res.put(place.id, place);
					}
				}
			}
		}catch(Exception e){}
		return res;
	}
	
	@Override
	protected void onPostExecute(SparseArray<PlaceMarkerInfo> result) {
		// places is set first so code that sees initialized as true also finds the table.
		AppModel.places = result;
		AppModel.initialized = true;
		if (activity != null && activity instanceof MapDataInterface){
			((MapDataInterface) activity).mapDataReady();
		}
	}

}
