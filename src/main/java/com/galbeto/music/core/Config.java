/*
 * Process-wide singleton over one private SharedPreferences file; init must run before
 * getInstance, which throws otherwise. It times the rate dialog, marks the first launch, and keeps
 * a list of download URLs as a count plus one string per index. MP3MusicAppliction uses the same
 * file name with a different first-launch key.
 */
package com.galbeto.music.core;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

/**
 * Used to save and get all config value like recent downloaded url.
 */
public class Config {
    private static final String PREFERENCE_KEY_EULA = "first_launch";

    private static final String PREFERENCE_NAME_LAUNCH = "tortanor_first_launch";

    private static final String KEY_LAST_LAUNCH_TIME = "last_launch";

    private static final String KEY_RATE_APP = "rate_app_mp3";

    private static final String KEY_URL_SIZE = "url_size";

    /**
     * Created once; later init calls, even with another context, leave the first instance in
     * place.
     */
    private static Config sInstance;

    /**
     * Kept for the life of the process, so init should receive a long-lived context;
     * MP3MusicAppliction passes itself.
     */
    private Context mContext;

    private Config(Context context) {
        mContext = context;
    }

    public static void init(Context context) {
        if (sInstance == null) {
            sInstance = new Config(context);
        }
    }

    public static Config getInstance() {
        if (sInstance == null) {
            throw new RuntimeException("instance can not be null,first call init()");
        }
        return sInstance;
    }

    public boolean checkShowRateDiaog() {
        SharedPreferences preferences = getSharedPreferences();
        // True only if the user has not rated and more than a day has passed. Returning true
        // stores the current time, so the next true comes at least 24 hours later.
        if (!preferences.getBoolean(KEY_RATE_APP, false) && isShowByTime()) {
            preferences.edit().putLong(KEY_LAST_LAUNCH_TIME, System.currentTimeMillis()).commit();
            return true;
        }
        return false;
    }

    public void saveRate() {
        SharedPreferences preferences = getSharedPreferences();
        preferences.edit().putBoolean(KEY_RATE_APP, true).commit();
    }

    private boolean isShowByTime() {
        SharedPreferences preferences = getSharedPreferences();
        // The default of 0 means the first check after install always passes, because the current
        // time minus 0 is far above one day.
        long lastLaunchTime = preferences.getLong(KEY_LAST_LAUNCH_TIME, 0);
        // 24 * 3600 * 1000
        return (System.currentTimeMillis() - lastLaunchTime) > 86400000;
    }

    public boolean isFirstLaunch() {
        SharedPreferences preferences = getSharedPreferences();
        // The key's presence, not its value, decides this. Only saveFirstLanuch writes it;
        // MP3MusicAppliction marks its first-launch scan under a key of its own.
        return !preferences.contains(PREFERENCE_KEY_EULA);
    }

    public void saveFirstLanuch() {
        SharedPreferences preferences = getSharedPreferences();
        // The value is a timestamp, but isFirstLaunch only tests whether the key exists.
        preferences.edit().putLong(PREFERENCE_KEY_EULA, System.currentTimeMillis()).commit();
    }

    public void saveAllDonwnloadUrl(List<String> urlList) {
        if (urlList != null) {
            SharedPreferences preferences = getSharedPreferences();
            int urlSize = urlList.size();
            SharedPreferences.Editor editor = preferences.edit();
            // The count is committed before the entries. Each URL is stored under its decimal
            // index, so [a, b] becomes url_size=2, "0"=a and "1"=b.
            editor.putInt(KEY_URL_SIZE, urlSize).commit();
            for (int i = 0; i < urlSize; i++) {
                editor.putString(String.valueOf(i), urlList.get(i));
            }
            editor.commit();
        }
    }

    public List<String> getAllDownloadUrl() {
        SharedPreferences preferences = getSharedPreferences();
        int size = preferences.getInt(KEY_URL_SIZE, 0);
        // The stored count sets how many index keys are read; with no count saved, the list is
        // empty.
        List<String> resultList = new ArrayList<String>(size);
        for (int i = 0; i < size; i++) {
            // An index key with no entry is read as the empty string.
            resultList.add(preferences.getString(String.valueOf(i), ""));
        }

        return resultList;
    }

    private SharedPreferences getSharedPreferences() {
        return mContext.getSharedPreferences(PREFERENCE_NAME_LAUNCH, Context.MODE_PRIVATE);
    }

    public void addDownloadUrl(String url) {
        List<String> allList = getAllDownloadUrl();
        // Read, change and save the whole list; a duplicate URL is stored again as a new entry.
        allList.add(url);
        saveAllDonwnloadUrl(allList);
    }

    public void removeDownloadUrl(String url) {
        List<String> allList = getAllDownloadUrl();
        // List.remove(Object) drops only the first equal entry, and an absent URL leaves the list
        // unchanged before it is saved again.
        allList.remove(url);
        saveAllDonwnloadUrl(allList);
    }
}
