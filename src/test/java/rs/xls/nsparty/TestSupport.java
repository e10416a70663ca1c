package rs.xls.nsparty;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.GridView;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;

/**
 * Starts the web site's stand-in (stubs/site) once per test run and stops it when the run ends;
 * waits for the app's background tasks.
 */
public final class TestSupport {

	/** Where the stand-in stores votes, registrations and uploads during the run. */
	public static final File STORE = new File("target/site-store");

	private TestSupport() {
	}

	public static synchronized void startSite() throws Exception {
		// A system property survives Robolectric's class loaders, so the site starts only once.
		if (System.getProperty("nsparty.site.running") != null) {
			return;
		}
		if (STORE.exists()) {
			for (File f : STORE.listFiles()) {
				if (f.isFile()) {
					f.delete();
				}
			}
		}
		// The site listens on the address that the hosts file gives its names.
		String address = new String(Files.readAllBytes(new File("stubs/site/hosts").toPath())).trim().split("\\s+")[0];
		final Process site = new ProcessBuilder("python3", "stubs/site/site.py", "stubs/site/data", "--store", STORE.getPath(),
				"--host", address)
				.redirectErrorStream(true).start();
		final BufferedReader out = new BufferedReader(new InputStreamReader(site.getInputStream(), StandardCharsets.UTF_8));
		StringBuilder seen = new StringBuilder();
		String line;
		while ((line = out.readLine()) != null && !line.equals("site stand-in ready")) {
			seen.append(line).append('\n');
		}
		if (line == null) {
			throw new IOException("site stand-in did not start:\n" + seen);
		}
		Thread drain = new Thread(() -> {
			try {
				while (out.readLine() != null) {
				}
			} catch (IOException e) {
			}
		});
		drain.setDaemon(true);
		drain.start();
		Runtime.getRuntime().addShutdownHook(new Thread(site::destroy));
		System.setProperty("nsparty.site.running", "true");
	}

	/** The records the stand-in stored in the given JSON-lines file of its store. */
	public static List<JSONObject> stored(String file) throws Exception {
		List<JSONObject> res = new ArrayList<JSONObject>();
		File f = new File(STORE, file);
		if (f.exists()) {
			for (String line : Files.readAllLines(f.toPath(), StandardCharsets.UTF_8)) {
				res.add(new JSONObject(line));
			}
		}
		return res;
	}

	/** Lays the screen out and checks that each of the grid's pictures has its cell inside the grid. */
	public static void assertEveryCellLaidOut(GridView grid, int count) {
		shadowOf(Looper.getMainLooper()).idle();
		if (grid.getAdapter().getCount() != count || grid.getChildCount() != count
				|| grid.getChildAt(count - 1).getBottom() > grid.getHeight()) {
			throw new AssertionError(count + " pictures expected; laid out " + grid.getChildCount() + " of "
					+ grid.getAdapter().getCount() + " in a grid " + grid.getHeight() + " px high");
		}
	}

	/** Runs the main looper until the condition holds, for at most ten seconds. */
	public static void waitUntil(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("condition not met in time");
			}
			Thread.sleep(20);
		}
	}
}
