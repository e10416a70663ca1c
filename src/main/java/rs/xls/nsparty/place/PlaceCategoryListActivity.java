/*
 * Lets the user browse a fixed tree of place categories, one level per screen. Each instance reads
 * a parent category id from its intent and lists the entries of the shared static catalogue whose
 * parent matches, with 0 giving the top level. Tapping a depth-1 entry opens another instance of
 * this screen for that entry, while any other entry opens PlaceListActivity; both receive the
 * tapped entry's id and title under the same two extra keys. The catalogue is filled once, by the
 * first instance created, and reused by later ones.
 */
package rs.xls.nsparty.place;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;

import rs.xls.nsparty.R;
import rs.xls.nsparty.place.model.Category;

public class PlaceCategoryListActivity extends Activity {

	/*
	 * Intent data
	 */
	public static final String CATEGORY_ID = "rs.xls.nsparty.CATEGORY_ID";
	/**
	 * Optional; when present it fills the %title% placeholder of the screen title.
	 */
	public static final String CATEGORY_TITLE = "rs.xls.nsparty.CATEGORY_TITLE";
	
	/**
	 * Static, so it outlives each activity instance and is shared by every screen of the tree
	 * within the process; the size check in onCreate keeps it from being filled twice.
	 */
	private static ArrayList<Category> categories = new ArrayList<Category>();
	
	private Integer categoryId;
	private String categoryTitle;

	private ListView listView;
	private ArrayAdapter<Category> listAdapter;
	/**
	 * Backing list of the adapter; populateListData clears and refills this same object, so the
	 * adapter never needs a new list.
	 */
	private ArrayList<Category> listData = new ArrayList<Category> ();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.place_activity_category_list);
		setupActionBar();
		
		Intent intent = getIntent();
		// A missing CATEGORY_ID, or no extras at all, gives 0, the value the top-level entries
		// carry as their second constructor argument.
		categoryId = intent.getIntExtra(CATEGORY_ID, 0);
		categoryTitle = intent.getStringExtra(CATEGORY_TITLE);
		
		if (categoryTitle != null){
			// Without a title extra, as on the top-level screen, the activity keeps its default
			// title; otherwise each %title% in the template is replaced by it.
			setTitle(getString(R.string.place_title_list_category).replace("%title%", categoryTitle));
		}
		
		listView = (ListView) findViewById(R.id.categoryList);
		listAdapter = new ArrayAdapter<Category>(this, android.R.layout.simple_list_item_1, listData);	
		
		// Only the first instance in the process builds the catalogue; later ones, including
		// deeper levels, reuse it.
		if (categories.size() == 0){
			populateCategories();
		}
		// Filled before setAdapter, so the adapter starts with the final rows and needs no change
		// notification.
		populateListData(categoryId);
		listView.setOnItemClickListener(listViewOnItemClickHandler);
		listView.setAdapter(listAdapter);
	}

	
	/**
	 * Set up the action bar with the home button as up
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void setupActionBar() {
		// @TargetApi tells lint this method uses API level 11 (Honeycomb), where getActionBar
		// first appears.
		getActionBar().setDisplayHomeAsUpEnabled(true);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// Returns to the parent activity declared for this one in the manifest instead of
			// simply popping the back stack.
			NavUtils.navigateUpFromSameTask(this);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.place_category_list, menu);
		return true;
	}
	
	private AdapterView.OnItemClickListener listViewOnItemClickHandler = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Guards against a position outside the current rows.
			if (position < listData.size()) {
				Category item = listData.get(position);
				// Only top-level entries lead to another level of this screen; e.g. tapping Zabava
				// (1903) opens a screen listing Caffe, Clubovi and Kafane.
				if (item.depth == 1){
					Intent intent = new Intent(parent.getContext(), PlaceCategoryListActivity.class);
					intent.putExtra(PlaceCategoryListActivity.CATEGORY_ID, item.id);
					intent.putExtra(PlaceCategoryListActivity.CATEGORY_TITLE, item.title);
					startActivity(intent);
				} else { // item.depth == 2
					// Any entry whose depth is not 1 opens the place list for its id.
					Intent intent = new Intent(parent.getContext(), PlaceListActivity.class);
					intent.putExtra(PlaceCategoryListActivity.CATEGORY_ID, item.id);
					intent.putExtra(PlaceCategoryListActivity.CATEGORY_TITLE, item.title);
					startActivity(intent);
				}
			}
		}
	};
	
	private void populateCategories() {
		categories.add(new Category(1903, 0, 1, "Zabava"));
			categories.add(new Category(1904, 1903, 2, "Caffe"));
			categories.add(new Category(1905, 1903, 2, "Clubovi"));
			categories.add(new Category(1973, 1903, 2, "Kafane"));
		
		categories.add(new Category(1971, 0, 1, "Hrana i pi\u0107e"));
			categories.add(new Category(1944, 1971, 2, "Picerije"));
			categories.add(new Category(1945, 1971, 2, "Italijanski"));
			categories.add(new Category(1946, 1971, 2, "Nacionalni"));
			categories.add(new Category(1947, 1971, 2, "Mediteranski"));
			categories.add(new Category(1950, 1971, 2, "Internacionalni"));
			categories.add(new Category(1951, 1971, 2, "Kineski"));
			categories.add(new Category(1936, 1971, 2, "Poslasti\u010darnice"));
			categories.add(new Category(1948, 1971, 2, "Brza hrana"));
			categories.add(new Category(1949, 1971, 2, "Pekara"));
		
		categories.add(new Category(1907, 0, 1, "Shopping"));
			categories.add(new Category(1908, 1907, 2, "Tr\u017eni centri"));
			categories.add(new Category(1909, 1907, 2, "Butici"));
			categories.add(new Category(1933, 1907, 2, "Tehnika"));
			categories.add(new Category(1934, 1907, 2, "Zdravstvo"));
				// 1961 has parent 1934, itself a depth-2 entry, and depth 3.
				categories.add(new Category(1961, 1934, 3, "Apoteke"));
			categories.add(new Category(1956, 1907, 2, "Pijace"));
			categories.add(new Category(1958, 1907, 2, "Supermarketi"));
			categories.add(new Category(1931, 1907, 2, "Usluge"));
				categories.add(new Category(1942, 1931, 3, "Banke"));
				categories.add(new Category(1966, 1931, 3, "Osiguravaju\u0107e ku\u0107e"));
				categories.add(new Category(1957, 1931, 3, "Javna preduze\u0107a"));
				categories.add(new Category(1969, 1931, 3, "Mobilni Operateri"));
				categories.add(new Category(1962, 1931, 3, "Turisti\u010dke agencije"));
				categories.add(new Category(1932, 1931, 3, "Kladionice"));
				categories.add(new Category(1943, 1931, 3, "Menja\u010dnice"));
				categories.add(new Category(1963, 1931, 3, "Frizerski saloni"));
				categories.add(new Category(1952, 1931, 3, "Saloni lepote"));
			categories.add(new Category(1935, 1907, 2, "Ostalo"));
				categories.add(new Category(1953, 1935, 3, "Saloni name\u0161tsaja"));
				categories.add(new Category(1955, 1935, 3, "Automobili"));
				categories.add(new Category(1959, 1935, 3, "Pet Shop"));
				categories.add(new Category(1960, 1935, 3, "Prodavnice Kozmetike"));
				categories.add(new Category(1954, 1935, 3, "Zlatare"));
				categories.add(new Category(1968, 1935, 3, "Cve\u0107are"));
				categories.add(new Category(1970, 1935, 3, "Prodavnice mobilnih telefona"));
				categories.add(new Category(1972, 1935, 3, "Knji\u017eare i fotokopirnice"));
			categories.add(new Category(1964, 1907, 2, "Satovi i nakit"));
			categories.add(new Category(1965, 1907, 2, "Foto radnje"));
			categories.add(new Category(1967, 1907, 2, "O\u010dne ku\u0107e"));
		
		categories.add(new Category(1910, 0, 1, "Preno\u0107i\u0161te"));
			categories.add(new Category(1911, 1910, 2, "Hoteli"));
			categories.add(new Category(1912, 1910, 2, "Hosteli"));
			categories.add(new Category(1913, 1910, 2, "Moteli"));
			categories.add(new Category(1914, 1910, 2, "Apartmani"));
		
		categories.add(new Category(1915, 0, 1, "Kultura"));
			categories.add(new Category(1916, 1915, 2, "Bioskop"));
			categories.add(new Category(1917, 1915, 2, "Pozori\u0161ta"));
			categories.add(new Category(1918, 1915, 2, "Galerije"));
			categories.add(new Category(1919, 1915, 2, "Muzeji"));
			categories.add(new Category(1938, 1915, 2, "Turisti\u010dki vodi\u010d"));
		
		categories.add(new Category(1920, 0, 1, "Sport"));
			categories.add(new Category(1921, 1920, 2, "Sportski tereni"));
			categories.add(new Category(1922, 1920, 2, "Sportske hale"));
			categories.add(new Category(1923, 1920, 2, "Sportske radnje"));
			categories.add(new Category(1924, 1920, 2, "Fitnes/Teretane"));
			categories.add(new Category(1941, 1920, 2, "Bazeni"));
		
		categories.add(new Category(1925, 0, 1, "Obrazovanje"));
			categories.add(new Category(1926, 1925, 2, "Fakulteti"));
			categories.add(new Category(1927, 1925, 2, "Vi\u0161e \u0161kole"));
			categories.add(new Category(1939, 1925, 2, "Srednje \u0161kole"));
			categories.add(new Category(1940, 1925, 2, "Osnovne \u0161kole"));
			categories.add(new Category(1928, 1925, 2, "Privatne \u0161kole"));
			categories.add(new Category(1929, 1925, 2, "\u0160kole jezika"));
			categories.add(new Category(1930, 1925, 2, "\u0160kole ra\u010dunara"));
	}
	
	/**
	 * Linear scan over the whole catalogue each time; idParent 0 yields the seven top-level
	 * entries, and an id with no children leaves the list empty.
	 */
	private void populateListData (int idParent){
		listData.clear();
		int size = categories.size();
		for (int i=0; i< size; i++){
			Category item = categories.get(i);
			if (item.idParent == idParent){
				listData.add(item);
			}
		}
	}
}
