package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.InstanceCreator;

public class SettingsStore {
	public void clear(Context context) {
		// Uses the package-named preferences file in private mode, keyed by the runtime class
		// name, so each subclass gets its own entry.
		SharedPreferences.Editor editor = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit();
		// Putting null removes the key.
		editor.putString(this.getClass().getName(), null);
		editor.commit();
	}

	public void save(Context context) {
		SharedPreferences.Editor editor = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit();
		// Stores this object as serialized by gson; commit writes synchronously.
		editor.putString(this.getClass().getName(), new Gson().toJson(this));
		editor.commit();
	}

	/**
	 * Reads the JSON stored under the class name into this instance, so every holder of it sees
	 * the stored values; with nothing stored, the fields of a fresh instance (the defaults).
	 */
	void reload(Context context) {
		String text = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getString(getClass().getName(), "");
		if (text.isEmpty()) {
			text = new Gson().toJson(new Gson().fromJson("{}", getClass()));
		}
		new GsonBuilder().registerTypeAdapter(getClass(), (InstanceCreator<Object>) type -> this)
				.create().fromJson(text, getClass());
	}

	@Override
	public String toString() {
		return new Gson().toJson(this);
	}
}
