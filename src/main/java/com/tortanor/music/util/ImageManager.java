package com.tortanor.music.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.tortanor.music.service.HttpClient;

import java.io.File;

/**
 * Caches images by URL in the folder named by the system property "cache.dir", else in the
 * app's cache folder.
 */
public class ImageManager {

    private static ImageManager sInstance;

    private final Context mContext;

    private ImageManager(Context context) {
        mContext = context;
    }

    public static void init(Context context) {
        sInstance = new ImageManager(context.getApplicationContext());
    }

    public static ImageManager getInstance() {
        return sInstance;
    }

    private File getCacheFile(String url) {
        String dir = System.getProperty("cache.dir");
        File folder = mContext.getCacheDir();
        if (!TextUtils.isEmpty(dir)) {
            folder = new File(dir);
        }
        return new File(folder, Integer.toHexString(url.hashCode()) + ".img");
    }

    public boolean isImageCacheValid(String url) {
        return !TextUtils.isEmpty(url) && getCacheFile(url).exists();
    }

    public Bitmap loadBitmapFromUrl(String url) {
        if (!isImageCacheValid(url)) {
            return null;
        }
        return BitmapFactory.decodeFile(getCacheFile(url).getPath());
    }

    /**
     * Fetches the image into the cache; the file only appears once it is complete.
     */
    public boolean downloadBitmap(String url) {
        return !TextUtils.isEmpty(url) && HttpClient.getUrlToFile(url, getCacheFile(url));
    }
}
