package com.quatetec.epg;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.quatetec.epg.config.ConfigStore;
import com.quatetec.epg.source.ProgramSpider;
import com.quatetec.epg.spi.EpgSpider;
import com.quatetec.epg.util.AppContext;
import com.quatetec.epg.util.AppLogger;
import com.quatetec.epg.util.HttpRequest;
import com.quatetec.epg.util.EpgUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class EpgAdmin {
    private final static Map<String, List<String>> MAPPINGS = new HashMap<>();
    private static boolean PROXY_BLOCK = true;

    public static String getEpg(String channelId, String time) {
        AppLogger.log("EpgAdmin getEpg,channelId:" + channelId + ",date:" + time);
        String text = "";
        if (!TextUtils.isEmpty(channelId)) {
            if (TextUtils.isEmpty(time)) {
                time = EpgUtils.formatTime(2, EpgUtils.getServerTimeMillis(AppContext.getContext()));
            }
            if (channelId.startsWith("cntv_")) {
                text = new ProgramSpider().getEpg(channelId, null, time);
            } else {
                if (MAPPINGS.isEmpty()) {
                    try {
                        String idsContent = EpgUtils.readResource("ids", true);
                        AppLogger.log("loadIdMatcher idsContent gzip ======>\n" + idsContent);
                        idsContent = EpgUtils.decodeBase64(idsContent);
                        AppLogger.log("loadIdMatcher idsContent parsed======>\n" + idsContent);
                        JSONArray array = new JSONArray(idsContent);
                        int size = array.length();
                        for (int i = 0; i < size; i++) {
                            JSONObject idObj = array.optJSONObject(i);
                            if (idObj != null) {
                                Iterator<String> it = idObj.keys();
                                String key = "";
                                while (it.hasNext()) {
                                    key = it.next();
                                }
                                JSONArray chIds = idObj.optJSONArray(key);
                                if (chIds != null) {
                                    int chIdLength = chIds.length();
                                    if (chIdLength > 0) {
                                        List<String> list = new ArrayList<>(chIdLength);
                                        for (int j = 0; j < chIdLength; j++) {
                                            list.add(chIds.get(j).toString());
                                        }
                                        MAPPINGS.put(key,list);
                                    }
                                }
                            }
                        }
                        AppLogger.log("loadIdMatcher MAPPINGS size======>" + MAPPINGS.size());
                    } catch (Throwable exp) {
                        AppLogger.log("loadIdMatcher exp======>" + Log.getStackTraceString(exp));
                    }
                }
                List<String> list = MAPPINGS.get(channelId);
                if (list != null && !list.isEmpty()) {
                    for (String source : list) {
                        EpgSpider epgSpider = SpiderFactory.getSpider(source);
                        String program;
                        if (epgSpider != null) {
                            program = epgSpider.getEpg(channelId,source,time);
                        } else {
                            program = "";
                        }
                        if (TextUtils.isEmpty(program)) {
                            program = "";
                        }
                        text = program;
                        if (!TextUtils.isEmpty(text)) {
                            break;
                        }
                    }
                } else {
                    AppLogger.log("MAPPINGS no has data with channelId:" + channelId);
                }
            }
        }
        return text;
    }

    public static String getEpgApiHost() {
        return ConfigStore.getValue("program",
                EpgUtils.decodeBase64("aHR0cDovL3Byb2dyYW1zLnlheGJweC5jb20="));
    }

    public static void init(Context context) {
        AppContext.init(context);
        EpgHttpInvokerAdmin.init();
    }

    public static boolean isProxyBlock() {
        return PROXY_BLOCK;
    }

    public static void setDebug(boolean debug) {
        AppLogger.setDebug(AppContext.getContext(), debug);
    }

    public static void setProxyBlock(boolean enable) {
        PROXY_BLOCK = enable;
        HttpRequest.setProxyBlock(enable);
    }
}
