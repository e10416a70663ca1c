/*
 * Shows the important phone numbers from AppModel as an expandable list of groups and children.
 * Tapping a child opens a dialog with that entry's details. An intent extra can ask for the taxi
 * group to be expanded and scrolled to the top on start.
 */
package rs.xls.nsparty.importantnumber;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import rs.xls.nsparty.AppModel;
import rs.xls.nsparty.R;

public class ImportantNumberActivity extends FragmentActivity {
	/**
	 * Boolean intent extra key; when it is true, onCreate opens the group at
	 * AppModel.TAXI_GROUP_INDEX.
	 */
	public static String EXPAND_TAXI = "rs.xls.nsparty.expand_taxi";
	
	ExpandableListView expListView;
	ExpandableListAdapter listAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_important_number);
		
		expListView = (ExpandableListView) findViewById(R.id.expandableListView);
		
		expListView.setAdapter(new ImportantNumberListAdapter(this, AppModel.getImportantNumbers(this.getApplicationContext())));
		
		expListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
					int childPosition, long id) {
				ImportantNumberDialogFragment dialog = new ImportantNumberDialogFragment();
				Bundle args = new Bundle();
				// The dialog looks the item up again in AppModel by these two positions, so both
				// must index the same data the adapter shows.
				args.putInt(ImportantNumberDialogFragment.GROUP_POSITION, groupPosition);
				args.putInt(ImportantNumberDialogFragment.CHILD_POSITION, childPosition);
				args.putString("test", "teszt");
				dialog.setArguments(args);
				dialog.show(getSupportFragmentManager(), null);
				// Returning false reports the click as not consumed by this listener.
				return false;
			}
		});
		
		Bundle params = getIntent().getExtras();
		if (params != null && params.getBoolean(EXPAND_TAXI)) {
			expListView.expandGroup(AppModel.TAXI_GROUP_INDEX);
			// Places the taxi group header at the top edge of the list.
			expListView.setSelectionFromTop(AppModel.TAXI_GROUP_INDEX, 0);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.important_number, menu);
		return true;
	}

}
