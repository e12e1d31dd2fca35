package com.quatetec.epg.source;

import com.quatetec.epg.spi.EpgSpider;

public abstract class BaseSpider implements EpgSpider {

}
