package com.quatetec.epg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.quatetec.epg.util.EpgUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class EpgAdminTest {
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
