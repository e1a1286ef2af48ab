package com.rennonor.vpn.utils.data;

import android.content.Context;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Small disk cache under the app's cache dir. Each key is one file whose first line is the expiry
 * time in milliseconds and whose rest is the value.
 */
public class ACache {
    private static ACache instance;
    private final File mDir;

    private ACache(File dir) {
        mDir = dir;
        mDir.mkdirs();
    }

    public static synchronized ACache get(Context context) {
        if (instance == null) {
            // The first caller's context fixes the directory for the rest of the process.
            instance = new ACache(new File(context.getApplicationContext().getCacheDir(), "ACache"));
        }
        return instance;
    }

    private File file(String key) {
        // The file name is the key's hashCode, so two keys with the same hash share one file and
        // the later put replaces the other.
        return new File(mDir, String.valueOf(key.hashCode()));
    }

    /**
     * Keeps value for saveTime seconds.
     */
    public synchronized void put(String key, String value, int saveTime) {
        // Multiplying by 1000L keeps the sum in long. For example, 3600 keeps the value one hour.
        // With 0 or less the value counts as expired unless it is read in the same millisecond.
        long expiry = System.currentTimeMillis() + saveTime * 1000L;
        // The system may empty the cache directory at any time, so it is created again before each
        // write.
        mDir.mkdirs();
        try (OutputStream out = new FileOutputStream(file(key))) {
            out.write((expiry + "\n" + value).getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            // A failed write is only logged and the caller is not told.
            e.printStackTrace();
        }
    }

    /**
     * Null when the key was never stored, cannot be read or has expired; an expired file is
     * deleted.
     */
    public synchronized String getAsString(String key) {
        File file = file(key);
        if (!file.exists()) {
            return null;
        }
        String content;
        try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
            byte[] data = new byte[(int) file.length()];
            in.readFully(data);
            content = new String(data, StandardCharsets.UTF_8);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        int split = content.indexOf('\n');
        try {
            // Only the first newline splits, so the value itself may contain newlines. A missing
            // or unparsable expiry counts as expired and the file is deleted below.
            if (split > 0 && System.currentTimeMillis() <= Long.parseLong(content.substring(0, split))) {
                return content.substring(split + 1);
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        file.delete();
        return null;
    }
}
