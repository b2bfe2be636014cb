/*
 * One lazily created instance, handed out by getInstance, owns the list that register and
 * unregister edit.
 */
package unnamed;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the activities that are alive: each registers itself when created and unregisters when
 * it ends.
 */
public class ActivityTracker {

	private static ActivityTracker instance;

	private final List<Activity> activities = new ArrayList<Activity>();

	public static synchronized ActivityTracker getInstance() {
		if (instance == null) {
			instance = new ActivityTracker();
		}
		return instance;
	}

	/**
	 * Registering the same activity twice keeps one entry, so a single unregister removes it.
	 */
	public void register(Activity activity) {
		if (!activities.contains(activity)) {
			activities.add(activity);
		}
	}

	public void unregister(Activity activity) {
		activities.remove(activity);
	}
}
