/*
 * Downloads a JSON array of categories with their articles and shows them as action bar tabs above
 * a list of the selected category's articles. onCreate restores the tab index and categories from
 * saved state, or the index from the PARAM_SELECTED_TAB_INDEX extra. refreshList then either
 * reuses the categories or starts DownloadCategoriesTask, whose onPostExecute fills categories and
 * calls displayContent. displayContent rebuilds the tabs, clamps the index, selects that tab and
 * fills the list through displayCategoryList. The tab listener and the list click handler both
 * read selectedTabIndex as an index into categories.
 */
package rs.xls.nsparty.component.article;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import rs.xls.nsparty.R;
import rs.xls.nsparty.component.article.model.Article;
import rs.xls.nsparty.component.article.model.Category;
import rs.xls.nsparty.component.loading.Loading;
import rs.xls.nsparty.component.loading.LoadingState;
import rs.xls.nsparty.util.NetHelper;

/**
 * An activity showing article categories as action bar tabs, each with a list
 * of its articles. Touching an article opens it in {@link ArticleDetailActivity}.
 */
public class ArticleListActivity extends Activity implements Loading.OnLoadingStateChangedListener {
	// State keys
	private static final String STATE_SELECTED_TAB_INDEX = "selected_tab_index";
	/**
	 * Categories go into the bundle through putSerializable, so a restore reuses them without
	 * downloading.
	 */
	private static final String STATE_CATEGORIES = "categories";
	
	private ArrayList<Category> categories;
	private Loading loading;
	private ListView listView;
	private ActionBar.TabListener tabListener;
	
	/**
	 * -1 means no choice yet; displayContent and displayCategoryList clamp it to 0 before use.
	 */
	private int selectedTabIndex = -1;
	/**
	 * Lets the tab listener skip exactly one onTabSelected call, the first after creation, so that
	 * call leaves selectedTabIndex unchanged; it is never set back to true.
	 */
	private boolean ignoreTabSelected = true;
	
	public static final String PARAM_SELECTED_TAB_INDEX = "rs.xls.nsparty.article.selected_tab_index";
	
	private AdapterView.OnItemClickListener listViewOnItemClickHandler = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Reads the selected category's articles; the size check ignores positions past the
			// end, e.g. position 5 in a five-article list.
			ArrayList<Article> list = categories.get(selectedTabIndex).articles;
			if (position < list.size()) {
				Article article = list.get(position);
				
				ArticleDetailActivity.show(parent.getContext(), article.id, article.title);
			}
		}
	};
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.article_activity_list);

        // Show the Up button in the action bar.
        setupActionBar();
        
        if (savedInstanceState != null) {
        	selectedTabIndex = savedInstanceState.getInt(STATE_SELECTED_TAB_INDEX);
        	categories = (ArrayList<Category>)savedInstanceState.getSerializable(STATE_CATEGORIES);
        } else {
        	Bundle extras = getIntent().getExtras();
        	if (extras != null) {
        		// Defaults to 0 when the key is missing; without extras the index stays -1.
        		selectedTabIndex = extras.getInt(PARAM_SELECTED_TAB_INDEX, 0);
        	}
        }
        
        tabListener = new ActionBar.TabListener() {
			@Override
			public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
				
			}
			
			@Override
			public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
				if (ignoreTabSelected) {
					ignoreTabSelected = false;
					return;
				}
				
				// Tabs are added in category order, so the tab position is also the category
				// index.
				selectedTabIndex = tab.getPosition();
				displayCategoryList();
			}
			
			@Override
			public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
			}
		};
        
        listView = (ListView)findViewById(R.id.listView1);
        listView.setOnItemClickListener(listViewOnItemClickHandler);
        
        loading = (Loading)getFragmentManager().findFragmentById(R.id.loading);
        
        // listView and loading must be assigned first, since refreshList uses both.
        refreshList(false);
    }
    
    @Override
	protected void onSaveInstanceState(Bundle outState) {
    	super.onSaveInstanceState(outState);
    	outState.putInt(STATE_SELECTED_TAB_INDEX, selectedTabIndex);
    	outState.putSerializable(STATE_CATEGORIES, categories);
    }
    
    /**
     * Set up the {@link android.app.ActionBar}.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void setupActionBar() {
        getActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.fun_facts_list, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	boolean result = true;
        switch (item.getItemId()) {
        case android.R.id.home:
            NavUtils.navigateUpFromSameTask(this);
            break;
        	
        case R.id.action_refresh:
        	// Forces a new download even when categories are already held.
        	refreshList(true);
        	break;
        	
        default:
        	result = super.onOptionsItemSelected(item);
        }
        
        return result;
    }
    
    public void refreshList(boolean refresh) {
    	// After a restore, categories is non-null, so the saved data is shown without network
    	// access.
    	if (categories == null || refresh) {
    		ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
    		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
    		
    		// Hidden here; in this class only onHostVisibilityChange makes the list visible again.
    		listView.setVisibility(View.INVISIBLE);
    		
    		if (networkInfo != null && networkInfo.isConnected()) {
    			loading.setState(LoadingState.LOADING);
    			new DownloadCategoriesTask().execute(getString(R.string.nsparty_site_article_overview));
    		} else {
    			loading.setState(LoadingState.NETWORK_FAILURE);
    		}
    	} else {
    		displayContent();
    	}
    }
    
    private class DownloadCategoriesTask extends AsyncTask<String,Void,String> {
    	@Override
		protected String doInBackground(String... urls) {
			try {
				return NetHelper.downloadUrl(urls[0]);
			} catch (IOException e) {
				// Returning "error" rather than null makes new JSONArray fail in onPostExecute,
				// which then reports DATA_FAILURE.
				return "error";
			}
		}
    	
    	@Override
		protected void onPostExecute(String result) {
    		// After a parse failure DATA_FAILURE stays shown when nothing was parsed; otherwise the
    		// categories parsed before the failure are shown.
    		categories = new ArrayList<Category>();
    		Category category;
    		
    		try {
    			JSONArray array = new JSONArray(result);
    			if (array.length() == 0) {
    				// An empty array sets categories to null, which displayContent reports as
    				// NO_ENTRIES.
    				categories = null;
    			} else {
	    			for (int i = 0; i < array.length(); i++) {
	    				JSONObject data = array.getJSONObject(i);
	    				category = Category.createFromJSON(data);
	    				
	    				// Categories for which createFromJSON returns null are dropped, so tab
	    				// positions count only the kept ones.
	    				if (category != null) {
	    					categories.add(category);
	    				}
	    			}
    			}
    		} catch (Exception e) {
    			// When some categories were parsed, displayContent runs next and replaces this
    			// state with SUCCESS.
    			loading.setState(LoadingState.DATA_FAILURE);
    			if (categories.size() == 0) {
    				return;
    			}
    		}
    		
    		displayContent();
    	}
    }
    
    private void displayContent() {
    	if (categories == null || categories.size() == 0) {
    		loading.setState(LoadingState.NO_ENTRIES, R.string.article_list_none);
    	} else {
    		ActionBar actionBar = getActionBar();
    		
    		// Clearing first keeps a refresh from adding a second set of tabs.
    		actionBar.removeAllTabs();
    		for (int i = 0; i < categories.size(); i++) {
    			actionBar.addTab(actionBar
    					.newTab()
    					.setText(categories.get(i).title)
    					.setTabListener(tabListener));
    		}
    		
    		// Clamps into range, e.g. -1 becomes 0, and 7 with three categories becomes 2.
    		selectedTabIndex = Math.max(selectedTabIndex, 0);
    		selectedTabIndex = Math.min(categories.size() - 1, selectedTabIndex);
    		actionBar.selectTab(actionBar.getTabAt(selectedTabIndex));
    		// categories is non-empty here, so the clamp inside displayCategoryList keeps the
    		// index valid.
    		displayCategoryList();

    		loading.setState(LoadingState.SUCCESS);
    	}
    }
    
    private void displayCategoryList() {
    	// With no data the index resets to -1 and the list is emptied.
    	if (categories == null) {
    		selectedTabIndex = -1;
    		listView.setAdapter(null);
    	} else {
    		selectedTabIndex = Math.max(selectedTabIndex, 0);
    		selectedTabIndex = Math.min(categories.size() - 1, selectedTabIndex);
    		listView.setAdapter(new ArticleListAdapter(this, categories.get(selectedTabIndex).articles));
    	}
    }
    
	@Override
	public void onHostVisibilityChange(int visibility) {
		ActionBar bar = getActionBar();
		if (visibility == View.VISIBLE) {
			// Tabs are shown only while the list is visible; other states use standard navigation
			// without tabs.
			bar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		} else {
			bar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		}
		
		if (listView != null) {
			listView.setVisibility(visibility);
		}
	}
}
