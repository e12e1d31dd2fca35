package com.quatetec.epg;

import android.content.Context;
import android.content.SharedPreferences;

import com.quatetec.epg.config.ConfigStore;

import java.lang.reflect.Field;

import org.robolectric.RuntimeEnvironment;

/** Starts the library on this test's application with the given settings of api.prefs. */
final class TestSettings {
    static void start(String... keyValues) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        SharedPreferences.Editor editor =
                context.getSharedPreferences("api.prefs", Context.MODE_PRIVATE).edit();
        // Arguments go key, value, key, value; an odd count throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < keyValues.length; i += 2) {
            editor.putString(keyValues[i], keyValues[i + 1]);
        }
        editor.commit();
        // ConfigStore keeps the PrefStore of the first application; each test has a new one.
        Field prefStore = ConfigStore.class.getDeclaredField("prefStore");
        prefStore.setAccessible(true);
        // Reflection ties this to the field name prefStore; renaming the field breaks every test
        // that starts here.
        prefStore.set(null, null);
        EpgAdmin.init(context);
    }

    /** Points the system's proxy settings at a loopback port and turns the proxy block off. */
    static void proxyTo(int port) {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
        EpgAdmin.setProxyBlock(false);
    }

    static void noProxy() {
        // Back to HttpRequest's own default: the block on and no system proxy.
        EpgAdmin.setProxyBlock(true);
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        System.clearProperty("http.nonProxyHosts");
    }
}
