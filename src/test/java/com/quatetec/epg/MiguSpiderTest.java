/*
 * Checks that MiguSpider.getEpg gives null, not an exception, for four source strings it doesn't
 * serve. The local key and the proxy to a StandInServer are in place, so a null can't come from
 * missing settings.
 */
package com.quatetec.epg;

import static org.junit.Assert.assertNull;

import com.quatetec.epg.source.MiguSpider;
import com.quatetec.epg.stubs.StandInServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MiguSpiderTest {
    private StandInServer standIn;

    @After
    public void stopStandIn() {
        TestSettings.noProxy();
        standIn.stop();
    }

    @Test
    public void sourcesItCannotServeGiveNull() throws Exception {
        standIn = new StandInServer();
        TestSettings.start("mg_key", StandInServer.MG_KEY);
        TestSettings.proxyTo(standIn.port());
        MiguSpider spider = new MiguSpider();
        // Every call passes the same channel and day; only the form of the source string changes.
        assertNull(spider.getEpg("MOVIE1", "2/600002001", "20240305"));
        assertNull(spider.getEpg("MOVIE1", "src://600002001", "20240305"));
        assertNull(spider.getEpg("MOVIE1", "src://4/600002001", "20240305"));
        assertNull(spider.getEpg("MOVIE1", "src://1/600002001", "20240305"));
    }
}
