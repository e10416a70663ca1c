/*
 * Sends blocking HTTP requests over HttpURLConnection and returns the response body as UTF-8 text:
 * downloadUrl issues a GET, post sends a URL-encoded form and postWithFile sends a multipart form
 * with one JPEG. All three go through open, which sets the timeouts. They then go through send,
 * which writes any body, rejects every status other than 200 and always disconnects.
 */
package rs.xls.nsparty.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * Blocking HTTP helpers for the background tasks. Every failure, an HTTP error status included,
 * is an IOException.
 */
public class NetHelper {

	/**
	 * Milliseconds, applied both to connecting and to each read, so a stalled server fails after
	 * 15 seconds.
	 */
	private static final int TIMEOUT = 15000;
	private static final String BOUNDARY = "----nsparty-upload-boundary";

	/**
	 * Returns the body of a GET request.
	 */
	public static String downloadUrl(String url) throws IOException {
		// A null body makes send skip the POST setup, leaving the default GET.
		return send(open(url), null, null);
	}

	/**
	 * Posts the values as a form and returns the response body.
	 */
	public static String post(String url, List<NameValuePair> data) throws IOException {
		StringBuilder form = new StringBuilder();
		for (NameValuePair pair : data) {
			if (form.length() > 0) {
				form.append('&');
			}
			// Names and values are encoded as UTF-8, so the pair ("a b", "x&y") becomes
			// "a+b=x%26y".
			form.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=')
					.append(URLEncoder.encode(pair.getValue(), "UTF-8"));
		}
		return send(open(url), "application/x-www-form-urlencoded; charset=UTF-8", form.toString().getBytes("UTF-8"));
	}

	/**
	 * Posts the values and the JPEG as multipart/form-data (the picture as part "image") and
	 * returns the response body.
	 */
	public static String postWithFile(String url, List<NameValuePair> data, byte[] jpeg) throws IOException {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		for (NameValuePair pair : data) {
			// Values are written as given, without escaping, each in its own part closed by CRLF.
			body.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + pair.getName()
					+ "\"\r\nContent-Type: text/plain; charset=UTF-8\r\n\r\n" + pair.getValue() + "\r\n").getBytes("UTF-8"));
		}
		body.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"image\"; filename=\"image.jpg\""
				+ "\r\nContent-Type: image/jpeg\r\n\r\n").getBytes("UTF-8"));
		body.write(jpeg);
		// The boundary followed by "--" ends the multipart body.
		body.write(("\r\n--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
		return send(open(url), "multipart/form-data; boundary=" + BOUNDARY, body.toByteArray());
	}

	public static String inputStreamToString(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
		// Bytes are gathered first and decoded once, so a multi-byte character split across two
		// reads stays intact.
		return out.toString("UTF-8");
	}

	private static HttpURLConnection open(String url) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setConnectTimeout(TIMEOUT);
		connection.setReadTimeout(TIMEOUT);
		return connection;
	}

	private static String send(HttpURLConnection connection, String contentType, byte[] body) throws IOException {
		try {
			if (body != null) {
				connection.setDoOutput(true);
				connection.setRequestMethod("POST");
				connection.setRequestProperty("Content-Type", contentType);
				// Declaring the exact length lets the body stream without buffering and sets
				// Content-Length.
				connection.setFixedLengthStreamingMode(body.length);
				OutputStream out = connection.getOutputStream();
				out.write(body);
				out.close();
			}
			int status = connection.getResponseCode();
			// Any other status, such as 204 or 404, becomes an IOException that carries the code
			// and the URL.
			if (status != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + status + " from " + connection.getURL());
			}
			InputStream in = connection.getInputStream();
			try {
				return inputStreamToString(in);
			} finally {
				in.close();
			}
		} finally {
			connection.disconnect();
		}
	}
}
