/*
 * Shows the about screen and turns each contact button into an outside intent built from string
 * resources: an e-mail chooser, the dialer, a browser and a map query. The action bar's up arrow
 * returns to the parent screen through NavUtils.
 */
package rs.xls.nsparty;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

/**
 * The impressum and the contact buttons (e-mail, phone, web site, address on a map).
 */
public class AboutActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		// Shows the up arrow, whose press arrives in onOptionsItemSelected as android.R.id.home.
		getActionBar().setDisplayHomeAsUpEnabled(true);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.about, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			NavUtils.navigateUpFromSameTask(this);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	public void actionEmail(View view) {
		// ACTION_SENDTO with a mailto URI limits the choice to mail apps, and the chooser lists
		// them under its own title.
		Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", getString(R.string.about_contact_email), null));
		emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.about_contact_email_subject));
		startActivity(Intent.createChooser(emailIntent, getString(R.string.intent_title_email)));
	}

	public void actionPhone(View view) {
		startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + getString(R.string.about_contact_phone))));
	}

	public void actionWebsite(View view) {
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.about_contact_site))));
	}

	public void actionAddress(View view) {
		// The address is percent-encoded so it fits in the query string, for example "a b, c"
		// becomes "a%20b%2C%20c"; the 0,0 position leaves the place to the query.
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=" + Uri.encode(getString(R.string.about_contact_address)))));
	}
}
