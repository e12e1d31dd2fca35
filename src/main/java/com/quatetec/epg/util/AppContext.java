/*
 * Keeps the application context in a static field that init sets. Guide text is stored and read as
 * one cache file per channel and day. Text is encrypted or decrypted with AES keyed by the mg_key
 * setting. saveEpg and all three getCachedEpg variants find the file through epgFile, so a guide
 * saved for an id and date is read back by any of them.
 */
package com.quatetec.epg.util;

import android.content.Context;
import android.util.Base64;

import com.quatetec.epg.config.ConfigStore;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AppContext {
    private static Context context;

    public static void init(Context ctx) {
        context = ctx;
    }

    public static Context getContext() {
        return context;
    }

    // One file a channel and day under the app's cache folder.
    private static File epgFile(Context context, String id, String date) {
        // For example, id cntv_cctv1 and date 20240305 give epg/cntv_cctv1_20240305 in the cache
        // folder.
        return new File(new File(context.getCacheDir(), "epg"), id + "_" + date);
    }

    public static void saveEpg(Context context, String content, String id, String date) {
        File file = epgFile(context, id, date);
        // The epg folder may not exist yet, and opening a stream inside a missing folder fails.
        file.getParentFile().mkdirs();
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            out.write(content.getBytes());
        } catch (Throwable t) {
            // A failed write is only logged, and only while debug is on; the caller gets no error.
            AppLogger.log("saveEpg exp:" + t);
        }
        EpgUtils.closeQuietly(out);
    }

    public static String getCachedEpg(Context context, String id, String date) {
        return EpgUtils.readFile(epgFile(context, id, date));
    }

    public static String getCachedEpgByLabel(Context context, String id, String date) {
        return getCachedEpg(context, id, date);
    }

    public static String getCachedEpgByChannel(Context context, String id, String date) {
        return getCachedEpg(context, id, date);
    }

    // AES/ECB/PKCS5Padding with the UTF-8 bytes of setting mg_key; throws when no key is set.
    private static byte[] mgCipher(int mode, byte[] input) throws Exception {
        // AES takes a 16, 24 or 32 byte key, so mg_key must have that many UTF-8 bytes or init
        // throws.
        byte[] key = ConfigStore.getValue("mg_key", "").getBytes(StandardCharsets.UTF_8);
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(key, "AES"));
        return cipher.doFinal(input);
    }

    public static String encrypt(String text) throws Exception {
        return Base64.encodeToString(mgCipher(Cipher.ENCRYPT_MODE,
                text.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
    }

    public static String decrypt(String text) throws Exception {
        return new String(mgCipher(Cipher.DECRYPT_MODE, Base64.decode(text, Base64.DEFAULT)),
                StandardCharsets.UTF_8);
    }
}
