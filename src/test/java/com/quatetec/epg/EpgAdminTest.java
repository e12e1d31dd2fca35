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
        if (standIn != null) {
            standIn.stop();
        }
    }

    static Programs decode(String guide) throws Exception {
        return Programs.parseFrom(Base64.decode(guide, Base64.DEFAULT));
    }

    @Test
    public void cntvChannelDayComesFromTheProgramsApi() throws Exception {
        startWithStandIn();
        Programs day = decode(EpgAdmin.getEpg("cntv_cctv1", "20240305"));
        assertEquals("20240305", day.getDate());
        assertEquals(3, day.getProgramsCount());
        assertEquals("Morning News", day.getPrograms(0).getName());
        assertEquals(EpgUtils.parseTime(10, "2024-03-05 06:00:00") / 1000, day.getPrograms(0).getStart());
    }

    @Test
    public void aDayThatCameBackIsAnsweredFromTheCache() throws Exception {
        startWithStandIn();
        String first = EpgAdmin.getEpg("cntv_cctv1", "20240306");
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
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            deadPort = socket.getLocalPort();
        }
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(deadPort));
        System.setProperty("http.nonProxyHosts", "");
        try {
            EpgAdmin.setProxyBlock(true);
            assertTrue(EpgAdmin.isProxyBlock());
            assertFalse(TextUtils.isEmpty(EpgAdmin.getEpg("cntv_cctv1", "20240307")));
            EpgAdmin.setProxyBlock(false);
            assertFalse(EpgAdmin.isProxyBlock());
            assertTrue(TextUtils.isEmpty(EpgAdmin.getEpg("cntv_cctv1", "20240308")));
        } finally {
            EpgAdmin.setProxyBlock(true);
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
            System.clearProperty("http.nonProxyHosts");
        }
    }

    @Test
    public void apiHostIsTheSettingElseTheDefault() throws Exception {
        TestSettings.start();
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
