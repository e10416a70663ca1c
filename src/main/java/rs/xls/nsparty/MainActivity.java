/*
 * Shows the home screen: a grid of menu tiles whose ids select which screen to open, an options
 * menu for about, rate and share actions, and, when launched from a notification, a dialog with
 * the pushed subject and message. It also starts cloud messaging setup through GCMConnect in
 * onCreate and forwards each resume to it. Screen launchers pass extras such as a category id,
 * title or tab index for the target activities to read.
 */
package rs.xls.nsparty;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import java.util.ArrayList;

import rs.xls.nsparty.component.article.ArticleListActivity;
import rs.xls.nsparty.event.EventListActivity;
import rs.xls.nsparty.gallery.GalleryListActivity;
import rs.xls.nsparty.gcm.GCMConnect;
import rs.xls.nsparty.importantnumber.ImportantNumberActivity;
import rs.xls.nsparty.menu.MenuAdapter;
import rs.xls.nsparty.menu.MenuItem;
import rs.xls.nsparty.place.PlaceCategoryListActivity;
import rs.xls.nsparty.place.PlaceListActivity;
import rs.xls.nsparty.prizegame.PrizeGameActivity;
import rs.xls.nsparty.sharepicture.SharePictureActivity;

public class MainActivity extends Activity {
	
	/**
	 * Extra keys set by GCMIntentService for its default notification type and read back in
	 * onCreate.
	 */
	public static final String GCM_MESSAGE_SUBJECT = "rs.xls.nsparty.GCM_MESSAGE_SUBJECT";
	public static final String GCM_MESSAGE_CONTENT = "rs.xls.nsparty.GCM_MESSAGE_CONTENT";
	
	private GridView listMainMenu;
	private MenuAdapter listMainMenuAdapter;
	private GCMConnect gcmConnect;
	
	private String message_subject = null;
	private String message_content = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		
		Bundle extras = getIntent().getExtras();
		
		if (extras!=null) {
			message_subject = extras.getString(GCM_MESSAGE_SUBJECT);
			message_content = extras.getString(GCM_MESSAGE_CONTENT);
			// The dialog appears only when both extras are present; a normal launch has neither
			// and shows nothing.
			if (message_subject!=null && message_content!=null) {
	
		        AlertDialog.Builder builder = new AlertDialog.Builder(this);
		        builder.setTitle(message_subject);
		        builder.setMessage(message_content);
		        builder.setCancelable(true);
		        builder.setPositiveButton("OK",
		                new DialogInterface.OnClickListener() {
		                    public void onClick(DialogInterface dialog, int id) {
		                        dialog.cancel();
		                    }
		                });
		
		        AlertDialog alert = builder.create();
		        alert.show();
		        
			}
		}
		
		listMainMenu = (GridView)findViewById(R.id.gridView);
		ArrayList<MenuItem> items = new ArrayList<MenuItem>();
		
		// The click switch below reads the row id, not the grid position, and its cases use the
		// same numbers as the first argument here, e.g. tile 7 runs showTaxiList; the order of
		// these adds only sets where tiles appear.
		items.add(new MenuItem(5,getString(R.string.menu_my_location),R.drawable.btn_my_location)); //MY LOACTION
		items.add(new MenuItem(2,getString(R.string.menu_article),R.drawable.btn_article));
		items.add(new MenuItem(8,getString(R.string.menu_gallery),R.drawable.btn_gallery));
		items.add(new MenuItem(0,getString(R.string.menu_events),R.drawable.btn_event));
		items.add(new MenuItem(6,getString(R.string.menu_important_number),R.drawable.btn_important_number));
		items.add(new MenuItem(4,getString(R.string.menu_fooddelivery),R.drawable.btn_fooddelivery));
		items.add(new MenuItem(7,getString(R.string.menu_taxi),R.drawable.btn_taxi));
		items.add(new MenuItem(1,getString(R.string.menu_places),R.drawable.btn_adressbook));
		items.add(new MenuItem(3,getString(R.string.menu_bestofns),R.drawable.btn_bestofns));
		items.add(new MenuItem(11,getString(R.string.menu_tourist_guide),R.drawable.btn_touristguide));
		items.add(new MenuItem(10,getString(R.string.menu_share_picture),R.drawable.btn_sharepicture));
		items.add(new MenuItem(9,getString(R.string.menu_prizegame),R.drawable.btn_prizegame));
	  
		
		listMainMenuAdapter = new MenuAdapter(this, items);
		listMainMenu.setAdapter(listMainMenuAdapter);
		
		listMainMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			 @Override
		     public void onItemClick(AdapterView<?> parent, View v,int position, long id) {
				 // The row id arrives as a long and is cast to int; ids with no case do nothing.
				 switch ((int)id) {
				 	//Events
				 	case 0:
				 		showEventList();
				 		break;
				 	//Places
				 	case 1:
				 		showPlaceCategoryList();
				 		break;
				 	case 2:
				 		showFunFactsList();
				 		break;
				 	case 3:
				 		showBestOfNSList();
				 		break;
				 	case 4:
				 		showFoodDeliveryList();
				 		break;
				 	case 5: 
				 		showMyLocation();
				 		break;
				 	case 6:
				 		showImportantNumberList();
				 		break;			 	
				 	case 7:
				 		showTaxiList();
				 		break;
				 	case 8:
				 		showImageGallery();
				 		break;
				 	case 9:
				 		showPrizeGame();
				 		break;
				 	case 10:
				 		showSharePicture();
				 		break;
				 	case 11:
				 		showTouristGuide();	
				 	default:
				 		break;
				 }
		     }
		});
		
		// Sender id and registration address come from string resources; gcmConnect must be
		// created here because onResume calls it.
		gcmConnect = new GCMConnect( this, getString(R.string.nsparty_site_gcm_sender_id), getString(R.string.nsparty_site_gcm_register));
		gcmConnect.onCreate();
	    
		
	}
	

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(android.view.MenuItem item) {
		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.
		boolean res = true;
		Uri uri;
	    Intent intent;
		
		switch (item.getItemId()) {
			case R.id.action_about_us:
				intent = new Intent(this, AboutActivity.class);
	            startActivity(intent);
				break;
			case R.id.action_rate_application:
				// Opens the store page for this package through the market scheme; if no app
				// handles it, a toast is shown instead of the activity crashing.
				uri = Uri.parse("market://details?id=" + this.getPackageName());
				Log.e("pkg:", this.getPackageName());
	            intent = new Intent(Intent.ACTION_VIEW, uri);
	            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	            try {
	                this.startActivity(intent);
	            } catch (ActivityNotFoundException e2) {
					Toast.makeText(this,R.string.rate_application_error,Toast.LENGTH_LONG).show();
	            }
				break;
			case R.id.action_share_text:
				intent = new Intent(android.content.Intent.ACTION_SEND);
				intent.setType("text/plain");
				intent.putExtra(android.content.Intent.EXTRA_TEXT,getString(R.string.share_text_dialog_text));
				// The chooser lets the user pick any installed app that accepts plain text.
				startActivity(Intent.createChooser(intent, getString(R.string.share_text_dialog_title)));
				break;

			default:
				// Unknown menu ids go to the superclass, and its result is returned.
				res = super.onOptionsItemSelected(item);
		} 

		return res;
	}
	private void showEventList() {
		Intent intent = new Intent(this, EventListActivity.class);
    	startActivity(intent);
	}
	
	/**
	 * Starts the category list with CATEGORY_ID 0, while the best-of and food-delivery entries
	 * below open PlaceListActivity directly with fixed ids 319 and 320 and their own titles.
	 */
	private void showPlaceCategoryList() {
		Intent intent = new Intent(this, PlaceCategoryListActivity.class);
		intent.putExtra("rs.xls.nsparty.CATEGORY_ID",0);
		startActivity(intent);
	}
	
	private void showFunFactsList() {
		Intent intent = new Intent(this, ArticleListActivity.class);
		startActivity(intent);
	}
	
	private void showBestOfNSList() {
		Intent intent = new Intent(this, PlaceListActivity.class);
		intent.putExtra("rs.xls.nsparty.CATEGORY_ID",319);
		intent.putExtra("rs.xls.nsparty.ACTIVITY_TITLE",getString(R.string.title_bestofns));
		startActivity(intent);
	}
	
	private void showFoodDeliveryList() {
		Intent intent = new Intent(this, PlaceListActivity.class);
		intent.putExtra("rs.xls.nsparty.CATEGORY_ID",320);
		intent.putExtra("rs.xls.nsparty.ACTIVITY_TITLE",getString(R.string.title_fooddelivery));
		startActivity(intent);
	}
	
	private void showImportantNumberList() {
		Intent intent = new Intent(this, ImportantNumberActivity.class);
		startActivity(intent);
	}
	
	private void showMyLocation() {
		Intent intent = new Intent(this, MyLocationActivity.class);
		startActivity(intent);
	}
	
	/**
	 * Same screen as showImportantNumberList, plus the EXPAND_TAXI flag set to true for that
	 * activity to read.
	 */
	private void showTaxiList() {
		Intent intent = new Intent(this, ImportantNumberActivity.class);
		intent.putExtra(ImportantNumberActivity.EXPAND_TAXI, true);
		startActivity(intent);
	}
	
	/**
	 * Takes a View, the signature used for click handlers, and opens the site address from
	 * resources in whatever app handles ACTION_VIEW.
	 */
	public void showWebsite(View view) {

		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(getString(R.string.nsparty_site)));
		startActivity(intent);
	}
	protected void showImageGallery() {
		Intent intent = new Intent(this, GalleryListActivity.class);
		startActivity(intent);
		
	}
	protected void showPrizeGame() {
		Intent intent = new Intent(this, PrizeGameActivity.class);
		startActivity(intent);
	}
	
	protected void showSharePicture() {
		Intent intent = new Intent(this, SharePictureActivity.class);
		startActivity(intent);
	}
	
	/**
	 * Opens the same article list as showFunFactsList, but passes tab index 6 through an extra.
	 */
	protected void showTouristGuide() {
		Intent intent = new Intent(this, ArticleListActivity.class);
		intent.putExtra("rs.xls.nsparty.article.selected_tab_index", 6);
		startActivity(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Forwards the resume to gcmConnect, which onCreate always sets before any resume.
		gcmConnect.onResume();
	}
	


}
