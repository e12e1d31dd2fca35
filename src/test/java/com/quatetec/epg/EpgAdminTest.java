/*
 * Checks EpgAdmin.getEpg end to end against a StandInServer on loopback. Each test writes its
 * api.prefs settings through TestSettings, asks for a channel and day, and decodes the Base64
 * protobuf Programs that comes back. The tests cover the programs API path, the on-disk cache,
 * today as the default day, the proxy switch, both cipher routes of the Migu path, the API host
 * setting and debug logging. stopStandIn resets the proxy properties and switch after each test,
 * because both are process-wide.
 */
package com.quatetec.epg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.text.TextUtils;
import android.util.Base64;

import api.live.ProgramOuterClass.Programs;

import com.quatetec.epg.stubs.StandInServer;
import com.quatetec.epg.util.EpgUtils;

import java.net.InetAddress;
import java.net.ServerSocket;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class EpgAdminTest {
    private StandInServer standIn;

    private void startWithStandIn() throws Exception {
        standIn = new StandInServer();
        TestSettings.start("program", standIn.url());
    }

    @After
    public void stopStandIn() {
        TestSettings.noProxy();
        if (standIn != null) {
            standIn.stop();
        }
    }

    private static Programs decode(String guide) throws Exception {
        return Programs.parseFrom(Base64.decode(guide, Base64.DEFAULT));
    }

    @Test
    public void cntvChannelDayComesFromTheProgramsApi() throws Exception {
        startWithStandIn();
        Programs day = decode(EpgAdmin.getEpg("cntv_cctv1", "20240305"));
        assertEquals("20240305", day.getDate());
        assertEquals(3, day.getProgramsCount());
        assertEquals("Morning News", day.getPrograms(0).getName());
        // parseTime gives milliseconds while Program holds epoch seconds, hence /1000. Type 10 is
        // yyyy-MM-dd HH:mm:ss in UTC+8.
        assertEquals(EpgUtils.parseTime(10, "2024-03-05 06:00:00") / 1000, day.getPrograms(0).getStart());
    }

    @Test
    public void aDayThatCameBackIsAnsweredFromTheCache() throws Exception {
        startWithStandIn();
        String first = EpgAdmin.getEpg("cntv_cctv1", "20240306");
        // With the server stopped, only a stored copy can give the same answer a second time.
        standIn.stop();
        assertEquals(first, EpgAdmin.getEpg("cntv_cctv1", "20240306"));
    }

    @Test
    public void noDayMeansTodayAndUnknownChannelsGiveNothing() throws Exception {
        startWithStandIn();
        assertEquals(EpgUtils.formatTime(2, System.currentTimeMillis()),
                decode(EpgAdmin.getEpg("cntv_cctv13", "")).getDate());
        assertEquals("", EpgAdmin.getEpg("", "20240305"));
        assertEquals("", EpgAdmin.getEpg("NO_SUCH_CHANNEL", "20240305"));
    }

    @Test
    public void proxyBlockDecidesWhetherTheSystemProxyIsUsed() throws Exception {
        startWithStandIn();
        int deadPort;
        // Binding port 0 picks a free loopback port. Closing the socket at once leaves nothing
        // listening there, so a proxy at that port refuses connections.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            deadPort = socket.getLocalPort();
        }
        TestSettings.proxyTo(deadPort);
        // The JDK by default exempts localhost and 127.* from the proxy. Emptying the list makes
        // loopback requests use the dead proxy.
        System.setProperty("http.nonProxyHosts", "");
        EpgAdmin.setProxyBlock(true);
        assertTrue(EpgAdmin.isProxyBlock());
        assertFalse(TextUtils.isEmpty(EpgAdmin.getEpg("cntv_cctv1", "20240307")));
        EpgAdmin.setProxyBlock(false);
        assertFalse(EpgAdmin.isProxyBlock());
        // This is a different day from the one just fetched, so no stored guide answers it.
        // Through the dead proxy the request fails and getEpg gives empty text.
        assertTrue(TextUtils.isEmpty(EpgAdmin.getEpg("cntv_cctv1", "20240308")));
    }

    @Test
    public void mappedChannelComesFromItsFirstSourceThatAnswers() throws Exception {
        startWithStandIn();
        Programs day = decode(EpgAdmin.getEpg("CCTV5", "20240305"));
        assertEquals("20240305", day.getDate());
        assertEquals("Match Replay", day.getPrograms(0).getName());
    }

    @Test
    public void miguDayComesBackThroughTheLocalCipher() throws Exception {
        standIn = new StandInServer();
        TestSettings.start("program", standIn.url(), "mg_key", StandInServer.MG_KEY);
        assertMiguDayAndCache();
    }

    @Test
    public void miguDayComesBackThroughTheSignService() throws Exception {
        standIn = new StandInServer();
        TestSettings.start("program", standIn.url(), "primary", standIn.url() + "/sign/encrypt",
                "secondary", standIn.url() + "/sign/decrypt");
        assertMiguDayAndCache();
    }

    // MOVIE1's first source is one that the programs API lacks; Migu has the channel.
    private void assertMiguDayAndCache() throws Exception {
        // The Migu requests name their own hosts, so they reach the local server only through the
        // proxy setting.
        TestSettings.proxyTo(standIn.port());
        long now = System.currentTimeMillis();
        String today = EpgUtils.formatTime(2, now);
        Programs day = decode(EpgAdmin.getEpg("MOVIE1", today));
        assertEquals(today, day.getDate());
        assertEquals("Migu Matinee", day.getPrograms(0).getName());
        // Content id 600002001's line-up starts at 10:00, so the first start is today's midnight
        // in UTC+8 plus 36000 seconds.
        assertEquals(EpgUtils.parseTime(2, today) / 1000 + 10 * 3600, day.getPrograms(0).getStart());
        standIn.stop();
        String yesterday = EpgUtils.formatTime(2, now - 24 * 3600 * 1000L);
        // The server is stopped, so this passes only if the earlier fetch stored yesterday's guide
        // too. programList answers every day from begintime to endtime.
        assertEquals(yesterday, decode(EpgAdmin.getEpg("MOVIE1", yesterday)).getDate());
    }

    @Test
    public void apiHostIsTheSettingElseTheDefault() throws Exception {
        TestSettings.start();
        // With no program setting, the host is a built-in default, kept Base64-encoded here.
        assertEquals(EpgUtils.decodeBase64("aHR0cDovL3Byb2dyYW1zLnlheGJweC5jb20="),
                EpgAdmin.getEpgApiHost());
        TestSettings.start("program", "http://localhost:8080");
        assertEquals("http://localhost:8080", EpgAdmin.getEpgApiHost());
    }

    @Test
    public void debugSendsLogLinesToAndroidLogOnlyWhenOn() throws Exception {
        TestSettings.start();
        EpgAdmin.setDebug(true);
        EpgAdmin.getEpg("", "20240305");
        assertFalse(ShadowLog.getLogsForTag("EpgAdmin").isEmpty());
        ShadowLog.clear();
        EpgAdmin.setDebug(false);
        EpgAdmin.getEpg("", "20240305");
        assertTrue(ShadowLog.getLogsForTag("EpgAdmin").isEmpty());
    }
}
