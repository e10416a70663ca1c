/*
 * Tests the article list and detail screens against the local site. fromHome taps a home grid
 * button and returns the intent it started, start builds a screen and waits until its content
 * shows or the loading text changes, and rows and text read what is displayed. The tests cover the
 * category tabs and which tab opens first, an article's details and gallery, and error or empty
 * messages. For those, a local HTTP proxy gives scripted answers before the site answers directly
 * again.
 */
package rs.xls.nsparty.component.article;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import rs.xls.nsparty.MainActivity;
import rs.xls.nsparty.R;
import rs.xls.nsparty.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class ArticleListActivityTest {

	@BeforeClass
	public static void site() throws Exception {
		TestSupport.startSite();
	}

	/**
	 * Builds a fresh home screen each call; button is a grid position, e.g. 1 opens the article
	 * list on its first tab and 9 on tab six.
	 */
	static Intent fromHome(int button) {
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		GridView grid = (GridView) home.findViewById(R.id.gridView);
		grid.performItemClick(null, button, grid.getAdapter().getItemId(button));
		return shadowOf(home).getNextStartedActivity();
	}

	/** Waits until the content shows or the loading message changes. */
	static <T extends Activity> T start(Class<T> screen, Intent intent, int content) throws Exception {
		// Returns whichever condition ended the wait, so callers check the rows or the message
		// themselves; waitUntil fails after ten seconds.
		final T a = Robolectric.buildActivity(screen, intent).setup().get();
		final View v = a.findViewById(content);
		final TextView m = (TextView) a.findViewById(R.id.networkMessage);
		final String fetch = a.getString(R.string.network_fetch);
		// fetch is the loading text; once it changes, an error or "none" message has replaced it.
		TestSupport.waitUntil(() -> v.getVisibility() == View.VISIBLE || !fetch.equals(m.getText().toString()));
		return a;
	}

	/**
	 * Builds each row with a null convertView, so the titles come from the adapter alone and not
	 * from how the list is laid out.
	 */
	static List<String> rows(Activity a) {
		ListView list = (ListView) a.findViewById(R.id.listView1);
		ListAdapter adapter = list.getAdapter();
		List<String> res = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			res.add(((TextView) adapter.getView(i, null, list).findViewById(R.id.textView)).getText().toString());
		}
		return res;
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Skips the list by putting the article id straight into ID_ARTICLE as an int extra.
	 */
	static ArticleDetailActivity detail(int id) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ArticleDetailActivity.class);
		intent.putExtra(ArticleDetailActivity.ID_ARTICLE, id);
		return start(ArticleDetailActivity.class, intent, R.id.articleGroup);
	}

	@Test
	public void tabsShowCategoriesAndTheirArticles() throws Exception {
		ArticleListActivity a = start(ArticleListActivity.class, fromHome(1), R.id.listView1);
		ActionBar bar = a.getActionBar();
		assertEquals(ActionBar.NAVIGATION_MODE_TABS, bar.getNavigationMode());
		// Seven category tabs come from the site's data; the first and the last labels are
		// checked.
		assertEquals(7, bar.getTabCount());
		assertEquals("Vesti", bar.getTabAt(0).getText());
		assertEquals("Turistički vodič", bar.getTabAt(6).getText());
		assertEquals(0, bar.getSelectedNavigationIndex());
		assertEquals(Arrays.asList("Otvorena zimska bašta na keju", "Novi red vožnje noćnih autobusa"), rows(a));
		// Rows are read right after select with no wait, so the second category's articles must
		// already be in the adapter.
		bar.getTabAt(1).select();
		assertEquals(Arrays.asList("Razgovor sa vlasnicom picerije", "DJ o noćnom životu grada"), rows(a));
	}

	@Test
	public void touristGuideOpensOnTabSix() throws Exception {
		// Button 9 opens the same list screen with tab six preselected, showing that category's
		// single article.
		ArticleListActivity a = start(ArticleListActivity.class, fromHome(9), R.id.listView1);
		assertEquals(6, a.getActionBar().getSelectedNavigationIndex());
		assertEquals(Arrays.asList("Šetnja kroz stari grad"), rows(a));
	}

	@Test
	public void tappedArticleShowsItsDetails() throws Exception {
		ArticleListActivity a = start(ArticleListActivity.class, fromHome(1), R.id.listView1);
		((ListView) a.findViewById(R.id.listView1)).performItemClick(null, 0, 0);
		ArticleDetailActivity d = start(ArticleDetailActivity.class, shadowOf(a).getNextStartedActivity(), R.id.articleGroup);
		assertEquals("Otvorena zimska bašta na keju", d.getTitle().toString());
		assertTrue(text(d, R.id.textContent).startsWith("Kafići na keju od ove nedelje"));
		assertEquals(View.VISIBLE, d.findViewById(R.id.imageDescription).getVisibility());
		// Five pictures must each have a cell laid out within the grid's height.
		TestSupport.assertEveryCellLaidOut((GridView) d.findViewById(R.id.galleryOverviewFragment), 5);
		// More info leaves the app with an ACTION_VIEW intent carrying the article's web address.
		d.findViewById(R.id.buttonMoreInfo).performClick();
		Intent view = shadowOf(d).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://www.party-guide.example/article/11", view.getDataString());
	}

	@Test
	public void galleryOnlyForMoreThanOnePicture() throws Exception {
		// Article 21 has one picture, so the image shows but the gallery gets no adapter; article
		// 12 has none, so the image is gone.
		ArticleDetailActivity one = detail(21);
		assertEquals(View.VISIBLE, one.findViewById(R.id.imageDescription).getVisibility());
		assertNull(((GridView) one.findViewById(R.id.galleryOverviewFragment)).getAdapter());
		ArticleDetailActivity none = detail(12);
		assertEquals(View.GONE, none.findViewById(R.id.imageDescription).getVisibility());
		assertNull(((GridView) none.findViewById(R.id.galleryOverviewFragment)).getAdapter());
	}

	/** The list comes through a proxy answering 503, then []; article 99 gets the site's 404. */
	@Test
	public void failedDownloadShowsErrorAndNoCategoriesShowNone() throws Exception {
		// A one-element array lets the handler read an answer changed later: null gives 503 with a
		// text body, otherwise 200 with that text.
		final String[] answer = { null };
		// Port 0 lets the system pick a free port, read back with getAddress when setting the
		// proxy port.
		HttpServer proxy = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		proxy.createContext("/", ex -> {
			byte[] body = answer[0] == null ? "nedostupno".getBytes() : answer[0].getBytes();
			ex.sendResponseHeaders(answer[0] == null ? 503 : 200, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		proxy.start();
		// These standard Java networking properties send plain http connections through the proxy,
		// replacing the site's answers.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", Integer.toString(proxy.getAddress().getPort()));
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ArticleListActivity.class);
		try {
			ArticleListActivity a = start(ArticleListActivity.class, intent, R.id.listView1);
			assertEquals(a.getString(R.string.network_or_data_error), text(a, R.id.networkMessage));
			// An empty JSON array loads fine but holds no categories, so the "none" message shows
			// instead of the error.
			answer[0] = "[]";
			a = start(ArticleListActivity.class, intent, R.id.listView1);
			assertEquals(a.getString(R.string.article_list_none), text(a, R.id.networkMessage));
		} finally {
			System.clearProperty("http.proxyHost");
			System.clearProperty("http.proxyPort");
			proxy.stop(0);
		}
		// With the proxy gone, the site answers 404 for article 99, which shows the same data
		// error.
		ArticleDetailActivity d = detail(99);
		assertEquals(d.getString(R.string.network_or_data_error), text(d, R.id.networkMessage));
	}
}
