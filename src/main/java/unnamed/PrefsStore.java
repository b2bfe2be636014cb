package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

public class PrefsStore {

    /**
     * Stored under the class name, in preferences named after the package. A null from fromJson
     * yields a fresh default instance.
     */
    public static PrefsStore load(Context context) throws Exception {

        SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        String text = prefs.getString(PrefsStore.class.getName(), "");

        PrefsStore store
                = new Gson().fromJson(text, PrefsStore.class);

        if(store == null) {

            store = new PrefsStore();
        }

        return store;
    }

    public void save(Context context) {

        SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = prefs.edit();

        String text = new Gson().toJson(this);
        editor.putString(PrefsStore.class.getName(), text);

        // commit writes synchronously before returning.
        editor.commit();
    }
}
