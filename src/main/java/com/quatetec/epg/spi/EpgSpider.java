package com.quatetec.epg.spi;

public interface EpgSpider {
    public String getEpg(String ch, String type, String time);
}
