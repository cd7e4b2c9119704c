package com.tortanor.music.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Caches images by URL in the folder named by the system property "cache.dir" (relative names
 * are under external storage), else in the app's cache folder.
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
            if (!folder.isAbsolute()) {
                folder = new File(Environment.getExternalStorageDirectory(), dir);
            }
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
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        File file = getCacheFile(url);
        File temp = new File(file.getPath() + ".tmp");
        HttpURLConnection conn = null;
        try {
            file.getParentFile().mkdirs();
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(temp);
            try {
                byte[] buffer = new byte[8192];
                int count;
                while ((count = in.read(buffer)) > 0) {
                    out.write(buffer, 0, count);
                }
            } finally {
                out.close();
                in.close();
            }
            return temp.renameTo(file);
        } catch (Exception e) {
            temp.delete();
            return false;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
