/*
 * Set the mode, and the dictionary path if needed, before calling execute with the host and path.
 * The request runs on the disk executor, and the listener always receives a result, null for any
 * failure.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Client of the registration server: asks it for a user key off the main thread and hands the
 * key, or null when none comes back, to the listener on the main thread.
 */
public class RegisterTask {

	public interface RegisterListener {
		void onResult(String userKey);
	}

	private final Context context;
	private final RegisterListener listener;
	/** 0 registers anew, 1 registers again. */
	private int mode;
	/**
	 * Sent only when set; null leaves the dictionary parameter out.
	 */
	private String dictionaryPath;

	public RegisterTask(Context context, RegisterListener listener) {
		this.context = context;
		this.listener = listener;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public void setDictionaryPath(String dictionaryPath) {
		this.dictionaryPath = dictionaryPath;
	}

	/** params: the server host and the registration path. */
	public void execute(final String... params) {
		// params must hold at least two entries, with the host first.
		AppTaskExecutor.getInstance().executeOnDiskIO(new Runnable() {
			@Override
			public void run() {
				final String userKey = request(params[0], params[1]);
				AppTaskExecutor.getInstance().postToMainThread(new Runnable() {
					@Override
					public void run() {
						listener.onResult(userKey);
					}
				});
			}
		});
	}

	private String request(String host, String path) {
		if (host == null || path == null) {
			return null;
		}
		// The URL is HTTPS on the given host and path. The query always carries mode and package,
		// and carries dictionary only when it is set; Uri.Builder encodes the values.
		Uri.Builder uri = new Uri.Builder().scheme("https").authority(host).path(path)
				.appendQueryParameter("mode", String.valueOf(mode))
				.appendQueryParameter("package", context.getPackageName());
		if (dictionaryPath != null) {
			uri.appendQueryParameter("dictionary", dictionaryPath);
		}
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(uri.build().toString()).openConnection();
			// Any status other than 200 yields null without reading the body.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
			// Only the first line of the body is the key. It is trimmed, and a missing or blank
			// line gives null.
			String userKey = reader.readLine();
			reader.close();
			return userKey == null || userKey.trim().isEmpty() ? null : userKey.trim();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (connection != null) {
				// Disconnecting in finally frees the connection on every path, including the early
				// returns.
				connection.disconnect();
			}
		}
	}
}
