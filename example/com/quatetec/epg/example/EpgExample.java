/*
 * Runs a Robolectric test that plays an app's part. It starts a StandInServer, writes the server's
 * addresses into the api.prefs settings, points the system HTTP proxy at it, starts EpgAdmin and
 * prints each requested channel's guide. The settings are committed before EpgAdmin.init so that
 * init reads them. The proxy block is turned off so that requests to other host names reach the
 * local server. Each guide comes back as Base64 text of a protobuf Programs message, which is
 * decoded and printed one programme a line.
 */
package com.quatetec.epg.example;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import api.live.ProgramOuterClass.Program;
import api.live.ProgramOuterClass.Programs;

import com.quatetec.epg.EpgAdmin;
import com.quatetec.epg.stubs.StandInServer;
import com.quatetec.epg.util.EpgUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * Does an app's part against the stand-in and prints each guide. Run it with
 * mvn -q test -Dtest=EpgExample -Dchannels=CCTV5,MOVIE1,cntv_cctv1 -Ddate=yyyyMMdd (date optional).
 */
@RunWith(RobolectricTestRunner.class)
public class EpgExample {
    @Test
    public void printGuides() throws Exception {
        StandInServer standIn = new StandInServer();
        Context context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences("api.prefs", Context.MODE_PRIVATE).edit()
                .putString("program", standIn.url())
                .putString("primary", standIn.url() + "/sign/encrypt")
                .putString("secondary", standIn.url() + "/sign/decrypt")
                .commit();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(standIn.port()));
        EpgAdmin.init(context);
        EpgAdmin.setDebug(Boolean.getBoolean("debug"));
        ShadowLog.stream = System.out; // android.util.Log's lines, printed only while debug is on
        EpgAdmin.setProxyBlock(false);
        String date = System.getProperty("date", "");
        // With no channels property, split gives one empty name, so the loop asks once for channel
        // "" and prints that no guide came back.
        for (String channel : System.getProperty("channels", "").split(",")) {
            String guide = EpgAdmin.getEpg(channel, date);
            if (TextUtils.isEmpty(guide)) {
                System.out.println(channel + ": no guide came back");
                continue;
            }
            Programs programs = Programs.parseFrom(Base64.decode(guide, Base64.DEFAULT));
            System.out.println(channel + " " + programs.getDate());
            for (Program program : programs.getProgramsList()) {
                // Program start and end are epoch seconds, while formatTime takes milliseconds;
                // type 1 prints HH:mm, as in 07:08.
                System.out.println("  " + EpgUtils.formatTime(1, program.getStart() * 1000L) + "-"
                        + EpgUtils.formatTime(1, program.getEnd() * 1000L) + " " + program.getName());
            }
        }
        standIn.stop();
    }
}
