/*
 * Matches the whole text against Android's WEB_URL pattern; null gives false.
 */
package unnamed;

import android.util.Patterns;

/**
 * Tells whether a text is a web address (with or without its scheme).
 */
public class UrlValidator {

	public static boolean isValid(String url) {
		return url != null && Patterns.WEB_URL.matcher(url).matches();
	}
}
