/*
 * Shows one article fetched as JSON from a URL built by putting the article id into a string
 * resource. onCreate reads the id and a provisional title from the launching intent, which show()
 * builds. refreshData then checks connectivity and starts DownloadDetailsTask, whose onPostExecute
 * parses the response into the article field and calls displayItem. displayItem sets the Loading
 * fragment's state and fills the text, the lead image and, when there are several images, the
 * gallery fragment. onHostVisibilityChange applies a visibility value to the article views.
 */
package rs.xls.nsparty.component.article;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.IOException;

import org.json.JSONObject;

import rs.xls.nsparty.R;
import rs.xls.nsparty.component.article.model.Article;
import rs.xls.nsparty.component.loading.Loading;
import rs.xls.nsparty.component.loading.LoadingState;
import rs.xls.nsparty.gallery.GalleryOverviewFragment;
import rs.xls.nsparty.gallery.model.Gallery;
import rs.xls.nsparty.gallery.model.GalleryItem;
import rs.xls.nsparty.util.NetHelper;

/**
 * An activity presenting the details of a single article, downloaded by its id.
 */
public class ArticleDetailActivity extends Activity implements Loading.OnLoadingStateChangedListener{
    /**
     * Read from the ID_ARTICLE extra; Bundle.getInt yields 0 when the key is missing.
     */
    private int id_article;
    /**
     * Null until a download parses; set back to null on failure, so refreshData(false) downloads
     * again instead of redisplaying.
     */
    private Article article;
    private Loading loading;
    private View articleGroup;
    private GalleryOverviewFragment overviewFragment;

    public static final String ID_ARTICLE = "rs.xls.nsparty.ID_ARTICLE";
    public static final String ARTICLE_TITLE = "rs.xls.nsparty.ARTICLE_TITLE";
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.article_activity_detail);

        // Show the Up button in the action bar.
        setupActionBar();
        
        Bundle extras = getIntent().getExtras();
        // Without extras there is no id to load, so the activity closes before any fragment is
        // looked up.
        if (extras == null) {
        	finish();
        	return;
        }
        
        // Must be set before refreshData, which changes its state straight away.
        loading = (Loading)getFragmentManager().findFragmentById(R.id.loading);
        this.articleGroup = findViewById(R.id.articleGroup);
        overviewFragment = (GalleryOverviewFragment)getFragmentManager().findFragmentById(R.id.galleryOverviewFragment);
        
        id_article = extras.getInt(ID_ARTICLE);
        // The caller's title shows while loading; displayItem replaces it with the downloaded
        // title.
        setTitle(extras.getString(ARTICLE_TITLE));
        
        refreshData(false);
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
        getMenuInflater().inflate(R.menu.fun_fact_details, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
        case android.R.id.home:
            // This ID represents the Home or Up button. In the case of this
            // activity, the Up button is shown. Use NavUtils to allow users
            // to navigate up one level in the application structure.
            NavUtils.navigateUpFromSameTask(this);
            result = true;
            break;

        default:
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }
    
    public void refreshData(boolean refresh) {
    	// When an article is already parsed and refresh is false, it is redisplayed without
    	// network access.
    	if (article == null || refresh) {
    		ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
    		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
    		if (networkInfo != null && networkInfo.isConnected()) {
    			loading.setState(LoadingState.LOADING);
    			// Every %id% placeholder in the resource is replaced with the decimal id, so id 42
    			// yields a URL containing 42.
    			new DownloadDetailsTask(this).execute(getString(R.string.nsparty_site_article_detail).replace("%id%", Integer.toString(id_article)));
    		} else {
    			loading.setState(LoadingState.NETWORK_FAILURE);
    		}
    	} else {
    		displayItem();
    	}
    }
    
    private class DownloadDetailsTask extends AsyncTask<String,Void,String> {
    	
    	public DownloadDetailsTask(Context context) {
    		
    	}
    	
    	@Override
		protected String doInBackground(String... urls) {
			try {
				return NetHelper.downloadUrl(urls[0]);
			} catch (IOException e) {
				// A null body cannot be parsed in onPostExecute, so the broad catch there turns it
				// into a null article and DATA_FAILURE.
				return null;
			}
		}
    	
    	@Override
		protected void onPostExecute(String result) {
    		try {
    			// Runs on the UI thread after doInBackground, so article is written and read on
    			// one thread.
    			JSONObject object = new JSONObject(result);
    			article = Article.createFromJSON(object);
    		} catch (Exception e) {
    			// Any parse or model error discards the whole article rather than showing part of
    			// it.
    			article = null;
    		}

    		displayItem();
    	}
    }
    
    private void displayItem() {
		if (article == null) {
			loading.setState(LoadingState.DATA_FAILURE);
		} else {
			loading.setState(LoadingState.SUCCESS);
			setTitle(article.title);
			
			TextView content = (TextView)findViewById(R.id.textContent);
			content.setText(article.content);
			
			ImageView image = (ImageView)findViewById(R.id.imageDescription);
			// findViewById gives null when the layout has no such view; the lead image step is
			// then skipped.
			if (image != null) {
				// The first image serves as the lead picture, e.g. with three images item 0
				// appears here.
				if (article.images.size() > 0) {
					GalleryItem item = article.images.get(0);
					image.setVisibility(View.VISIBLE);
					ImageLoader.getInstance().displayImage(item.filmURL, image);
				} else {
					image.setVisibility(View.GONE);
				}
			}
			
			// The gallery overview is filled only for two or more images; a single image appears
			// only as the lead picture.
			if (article.images.size() > 1) {
				Gallery gallery = new Gallery();
				gallery.id = -1;
				gallery.title = article.title;
				gallery.items = article.images;
				overviewFragment.setGallery(gallery);
			}
		}
	}
    
    /**
     * Sends article.url to whatever app handles ACTION_VIEW; article must already be loaded.
     */
    public void actionMoreInfo(View view) throws Exception {
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setData(Uri.parse(article.url));     
		startActivity(i);
	}

	@Override
	public void onHostVisibilityChange(int visibility) {
		if (articleGroup != null) {
			articleGroup.setVisibility(visibility);
		}
	}
	
	/**
	 * Builds the intent with the two extras that onCreate reads.
	 */
	public static void show(Context context, int id, String title) {
		Intent intent = new Intent(context, ArticleDetailActivity.class);
		intent.putExtra(ArticleDetailActivity.ID_ARTICLE, id);
		intent.putExtra(ArticleDetailActivity.ARTICLE_TITLE, title);

		context.startActivity(intent);
	}
}
