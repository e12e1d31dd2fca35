package com.quatetec.epg;

import com.quatetec.epg.source.MiguSpider;
import com.quatetec.epg.source.ProgramSpider;
import com.quatetec.epg.spi.EpgSpider;
import com.quatetec.epg.util.EpgUtils;

import java.util.HashMap;
import java.util.Map;

class SpiderFactory {
    private static final Map<String, EpgSpider> spiderCache = new HashMap<>();
    private static final String primaryScheme = EpgUtils.decodeBase64("dmFjaTovLw==");
    private static final String secondaryScheme = EpgUtils.decodeBase64("bWlndTovLw==");

    static EpgSpider getSpider(String type) {
        EpgSpider cacheVal = null;
        if (type.startsWith(secondaryScheme)) {
            final String id = MiguSpider.class.getName();
            cacheVal = spiderCache.get(id);
            if (cacheVal == null) {
                try {
                    cacheVal = MiguSpider.class.newInstance();
                    spiderCache.put(id, cacheVal);
                } catch (Throwable exp) {
                }
            }
        } else if (type.startsWith(primaryScheme)) {
            final String id = ProgramSpider.class.getName();
            cacheVal = spiderCache.get(id);
            if (cacheVal == null) {
                try {
                    cacheVal = ProgramSpider.class.newInstance();
                    spiderCache.put(id, cacheVal);
                } catch (Throwable exp) {
                }
            }
        }
        return cacheVal;
    }
}
