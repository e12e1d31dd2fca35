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
        EpgSpider spider = null;
        if (type.startsWith(secondaryScheme)) {
            final String id = MiguSpider.class.getName();
            spider = spiderCache.get(id);
            if (spider == null) {
                try {
                    spider = MiguSpider.class.newInstance();
                    spiderCache.put(id, spider);
                } catch (Throwable exp) {
                }
            }
        } else if (type.startsWith(primaryScheme)) {
            final String id = ProgramSpider.class.getName();
            spider = spiderCache.get(id);
            if (spider == null) {
                try {
                    spider = ProgramSpider.class.newInstance();
                    spiderCache.put(id, spider);
                } catch (Throwable exp) {
                }
            }
        }
        return spider;
    }
}
