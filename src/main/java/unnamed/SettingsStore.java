package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

public class SettingsStore {
	public void clear(Context context) {
		// Uses the package-named preferences file in private mode, keyed by the runtime class
		// name, so each subclass gets its own entry.
		SharedPreferences sp = context.getSharedPreferences(context.getPackageName(), 0);
		SharedPreferences.Editor sped = sp.edit();
		// Putting null removes the key.
		sped.putString(this.getClass().getName(), null);
		sped.commit();
	}

	public void save(Context context) {
		SharedPreferences sp = context.getSharedPreferences(context.getPackageName(), 0);
		SharedPreferences.Editor sped = sp.edit();
		o5 gson = new p5().c().b();
		// Stores this object as serialized by gson; commit writes synchronously.
		sped.putString(this.getClass().getName(), gson.r(this));
		sped.commit();
	}

	@Override
	public String toString() {
		o5 gson = new p5().c().b();
		return gson.r(this);
	}
}
