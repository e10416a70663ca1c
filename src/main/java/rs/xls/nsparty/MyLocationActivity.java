/*
 * Shows a map of places whose markers are filtered by the visible map area and by per-category
 * checkboxes in a sliding drawer. onCreate wires the drawer handle and the map. onResume either
 * starts InitializeAppModelTask, passing this activity as its MapDataInterface, or calls
 * mapDataReady directly when AppModel is already loaded. mapDataReady builds the checkboxes once,
 * reads an optional center place from the intent, and calls updatePlacesVisibility, which camera
 * moves and checkbox taps also call. onPause removes every tracked marker, so the next resume
 * draws them again.
 */
package rs.xls.nsparty;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.NavUtils;
import android.util.Log;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SlidingDrawer;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.VisibleRegion;

import rs.xls.nsparty.mylocation.InitializeAppModelTask;
import rs.xls.nsparty.mylocation.MapDataInterface;
import rs.xls.nsparty.mylocation.PlaceCategoryInfo;
import rs.xls.nsparty.mylocation.PlaceMarkerInfo;
import rs.xls.nsparty.place.PlaceDetailsActivity;
import rs.xls.nsparty.util.SparseArrayHelper;

public class MyLocationActivity extends FragmentActivity implements MapDataInterface {

    /**
     * Intent extra keys read in mapDataReady to center the map on one place; PLACE_ID and
     * PLACE_TITLE are also written when opening PlaceDetailsActivity.
     */
    public final static String PLACE_ID = "rs.xls.nsparty.PLACE_ID";
    public final static String PLACE_ID_CATEGORY = "rs.xls.nsparty.PLACE_ID_CATEGORY";
    public final static String PLACE_TITLE = "rs.xls.nsparty.PLACE_TITLE";
    public final static String PLACE_LATITUDE = "rs.xls.nsparty.PLACE_LATITUDE";
    public final static String PLACE_LONGITUDE = "rs.xls.nsparty.PLACE_LONGITUDE";

    // markers currently on the map, keyed by place id
    private SparseArray<Marker> visibleMarkers = new SparseArray<Marker>();
    /**
     * Map marker ids under the same place-id keys as visibleMarkers; both arrays are put and
     * removed together so a clicked marker's id can be turned back into a place id.
     */
    private SparseArray<String> visibleMarkerIds = new SparseArray<String>();
    /**
     * Stays null if setupMap gets no map from the fragment; every use checks for null first.
     */
    private GoogleMap map = null;

    /**
     * Makes the checkboxes and the center place get built only once per activity instance,
     * although mapDataReady runs on every resume.
     */
    private boolean layoutInitialized = false;

    /**
     * Place passed in through intent extras; it is drawn with the object icon and left out of the
     * normal category loop.
     */
    private PlaceMarkerInfo centerPlace = null;
    /**
     * Null until the center marker is drawn, which keeps it from being added twice; also
     * identifies clicks on that marker's info window.
     */
    private String centerPlaceMarkerId = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_location);

        // Show the Up button in the action bar.
        setupActionBar();

        // The handle's label follows the drawer state through the two listeners below.
        final Button btn = (Button)findViewById(R.id.handle);
        if (btn != null) {
            btn.setText(R.string.my_location_handle_open);
        }

        SlidingDrawer drawer = (SlidingDrawer)findViewById(R.id.slidingDrawer);
        drawer.setOnDrawerOpenListener(new SlidingDrawer.OnDrawerOpenListener() {
            @Override
            public void onDrawerOpened() {
                if (btn != null)
                    btn.setText(R.string.my_location_handle_close);
            }
        });
        drawer.setOnDrawerCloseListener(new SlidingDrawer.OnDrawerCloseListener() {
            @Override
            public void onDrawerClosed() {
                if (btn != null)
                    btn.setText(R.string.my_location_handle_open);
            }
        });

        // Must run after setContentView, because setupMap looks up the map fragment in this
        // layout.
        setupMap();
    }

    /**
     * Set up the {@link android.app.ActionBar}.
     */
    @TargetApi(11)
    private void setupActionBar() {
        getActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.my_location, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home (Up) navigates to the parent activity; all other items go to the superclass.
        boolean r = false;
        switch (item.getItemId()) {
        case android.R.id.home:
            NavUtils.navigateUpFromSameTask(this);
            r = true;
            break;
        default:
            r = super.onOptionsItemSelected(item);
        }
        return r;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Without loaded data the background task loads it first; otherwise markers are drawn
        // right away.
        if (!AppModel.initialized) {
            // start background worker task
            new InitializeAppModelTask(getApplicationContext(), this).execute();
        }
        else {
            mapDataReady();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        for (int i = 0; i < visibleMarkers.size(); i++) {
            // keyAt turns the index into a place id, because SparseArray.get takes a key, not an
            // index.
            Marker marker = visibleMarkers.get(visibleMarkers.keyAt(i));
            marker.remove();
        }
        // Clearing both arrays makes the next updatePlacesVisibility treat every place as new and
        // add its marker again.
        visibleMarkers.clear();
        visibleMarkerIds.clear();
    }

    /**
     * Sets up the map if needed.
     * Note that this may fail when Play services is not available.
     */
    private void setupMap() {
        // Repeated calls keep the existing map and its camera position.
        if (map != null) return; // Prevent map from resetting

        // getMap can return null, for example without Play services; then no camera or listeners
        // are set up.
        map = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
        if (map != null) {
            map.setMyLocationEnabled(true);
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(AppModel.mapCenter, AppModel.mapZoom));

            map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
                @Override
                public void onInfoWindowClick(Marker marker) {
                    // Tapping the center place's info window returns to the calling activity
                    // instead of opening details.
                    if (marker.getId().equals(centerPlaceMarkerId)) {
                        // return to previous activity
                        finish();
                    }
                    else {
                        // open clicked place details
                        int id_place = SparseArrayHelper.keyOfValueByEqual(visibleMarkerIds, marker.getId());
                        PlaceMarkerInfo place = AppModel.places.get(id_place, null);

                        Intent intent = new Intent(MyLocationActivity.this, PlaceDetailsActivity.class);
                        intent.putExtra(PLACE_ID, place.id);
                        intent.putExtra(PLACE_TITLE, place.name);
                        startActivity(intent);

                        Log.e("infowindow", Integer.toString(id_place) + ", " + place);
                    }
                }
            });

            // Every camera move refilters the markers against the new bounds.
            map.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
                @Override
                public void onCameraChange(CameraPosition position) {
                    // show markers based on new bounds
                    updatePlacesVisibility();
                }
            });

        }
    }

    /**
     * Adds a marker for each place that is not the center place, whose category is checked and
     * whose position lies in the visible bounds and that has no marker yet. It removes markers
     * that fall out of bounds or whose category is unchecked, and leaves the rest alone. Example:
     * place 7 in category 2 with vis.get(2) true and inside the bounds gets a marker stored under
     * key 7 in both arrays. After panning away it is removed from the map and from both arrays.
     */
    private void updatePlacesVisibility() {
        // The camera listener can fire before AppModel is loaded, so nothing is drawn until both
        // the map and the data exist.
        if (map != null && AppModel.initialized) {
            VisibleRegion visibleRegion = map.getProjection().getVisibleRegion();
            LatLngBounds bounds = visibleRegion.latLngBounds;
            int size = AppModel.places.size();

            Context context = getApplicationContext();
            // Visibility is keyed by category id; a category missing here counts as hidden because
            // get defaults to false below.
            SparseBooleanArray vis = AppModel.getCategoriesVisibility(context);

            // draw centerPlace in case it's still not drawn
            if (centerPlace != null && centerPlaceMarkerId == null) {
                Marker marker = map.addMarker(new MarkerOptions()
                        .title(centerPlace.name)
                        .icon(BitmapDescriptorFactory
                                .fromResource(PlaceCategoryInfo.getObjectIcon()))
                        .position(centerPlace.position));
                // Opening the info window lets the user tap it straight away to go back.
                marker.showInfoWindow();

                centerPlaceMarkerId = marker.getId();
            }

            // "skip" centerPlace data
            int centerPlaceId = (centerPlace != null) ? centerPlace.id : -1;

            for (int i = 0; i < size; i++) {
                PlaceMarkerInfo info = AppModel.places.valueAt(i);
                Marker fmarker = visibleMarkers.get(info.id);
                if (centerPlaceId != info.id && vis.get(info.id_category, false)) {
                    if (bounds.contains(info.position)) {
                        // in bounds
                        if (fmarker == null) {
                            // not previously added
                            // add marker
                            Marker marker = map.addMarker(new MarkerOptions()
                                    .title(info.name)
                                    .icon(BitmapDescriptorFactory
                                            .fromResource(PlaceCategoryInfo.getIconId(info.id_category)))
                                    .position(info.position));
                            visibleMarkers.put(info.id, marker);
                            visibleMarkerIds.put(info.id, marker.getId());
                        }
                    } else {
                        // out of bounds
                        if (fmarker != null) {
                            // previously added
                            // remove marker
                            fmarker.remove();
                            visibleMarkers.remove(info.id);
                            visibleMarkerIds.remove(info.id);
                        }
                    }
                } else {
                    // ignored category
                    if (fmarker != null) {
                        fmarker.remove();
                        visibleMarkers.remove(info.id);
                        visibleMarkerIds.remove(info.id);
                    }
                }
            }
        }
    }

    /**
     * Runs on every resume with loaded data, and also when the background task reports completion.
     */
    @Override
    public void mapDataReady() {
        // draw sliding drawer with places categories (check boxes)
        if (!layoutInitialized) {
            // Set first so a later call skips the setup block and only refreshes markers.
            layoutInitialized = true;

            // take care of centerPlace
            centerPlace = null;
            Bundle b = getIntent().getExtras();
            if (b != null) {
                // Missing extras read as 0 or 0.0, which the check below rejects.
                int id = b.getInt(PLACE_ID);
                int id_category = b.getInt(PLACE_ID_CATEGORY);
                String name = b.getString(PLACE_TITLE);
                LatLng pos = new LatLng(b.getDouble(PLACE_LATITUDE), b.getDouble(PLACE_LONGITUDE));

                // A zero latitude or longitude counts as missing, so a place lying exactly on the
                // equator or prime meridian is not used as center.
                if (id > 0 && name != null && pos.latitude != 0 && pos.longitude != 0) {
                    // The center is stored in shared AppModel state, so it outlasts this activity.
                    AppModel.mapCenter = pos;
                    centerPlace = new PlaceMarkerInfo(id, id_category, name, false, pos);
                    // The map can be null here, in which case only AppModel.mapCenter changes.
                    if (map != null) {
                        map.moveCamera(CameraUpdateFactory.newLatLngZoom(AppModel.mapCenter, AppModel.mapZoom));
                    }
                }
            }

            // Add checkboxes
            LinearLayout holder = (LinearLayout)findViewById(R.id.slidingDrawerContent);
            LayoutInflater inflater = this.getLayoutInflater();

            for (PlaceCategoryInfo cat : AppModel.placeCategories) {
                View item = inflater.inflate(R.layout.place_map_checkbox, null);

                CheckBox cb = (CheckBox)item.findViewById(R.id.checkbox);
                cb.setText(cat.name);
                // The initial state comes from the stored visibility and is set before the
                // listener is attached.
                cb.setChecked(AppModel.getPlaceCategoryVisibilty(cat.id, getApplicationContext()));
                // The category id travels on the tag so one listener body serves every checkbox.
                cb.setTag(cat.id);
                cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Only changes made by the user's press are saved and trigger a redraw;
                        // changes made by code are ignored.
                        if (buttonView.isPressed()) {
                            Integer id_category = (Integer)buttonView.getTag();

                            if (id_category != null) {
                                AppModel.setPlaceCategoryVisibilty(id_category, isChecked, MyLocationActivity.this);
                                updatePlacesVisibility();
                            }
                        }
                    }
                });

                ImageView img = (ImageView)item.findViewById(R.id.imageView);
                img.setImageResource(AppModel.getCategoryIcon(cat.id));

                holder.addView(item);
            }

            // The drawer is made visible only after all the checkboxes are added.
            findViewById(R.id.slidingDrawer).setVisibility(View.VISIBLE);
        }

        // Runs on every call, so markers cleared in onPause are drawn again.
        updatePlacesVisibility();
    }

}
