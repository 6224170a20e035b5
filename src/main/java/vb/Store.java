package vb;

import android.content.SharedPreferences;

import com.ixnonor.crafts.others.FavVideo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The user's own lists as the preferences keep them: the favourite videos ("favorites", a JSON
 * array of videos with the keys of "recentVideo": Effect_code, Effect_name, image_url) and the
 * category list ("categoryJson", a JSON array of {category, imgurl}).
 */
public class Store {
    private final SharedPreferences preferences;

    Store(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    /** The favourites in stored order; none when nothing, or nothing readable, is stored. */
    public ArrayList<FavVideo> getFavorites() {
        ArrayList<FavVideo> favorites = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(preferences.getString("favorites", "[]"));
            for (int i = 0; i < array.length(); i++) {
                JSONObject video = array.getJSONObject(i);
                favorites.add(new FavVideo(video.optString("Effect_code"), video.optString("Effect_name"), video.optString("image_url")));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return favorites;
    }

    /** The stored category JSON, "" when none is stored. */
    public String getCategoryJson() {
        return preferences.getString("categoryJson", "");
    }
}
