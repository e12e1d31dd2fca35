package com.quatetec.epg.source;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import api.live.ProgramOuterClass;

import com.quatetec.epg.EpgAdmin;
import com.quatetec.epg.EpgHttpInvokerAdmin;
import com.quatetec.epg.util.AppContext;
import com.quatetec.epg.util.AppLogger;
import com.quatetec.epg.util.HttpRequest;
import com.quatetec.epg.util.EpgUtils;

import java.util.Locale;

public class ProgramSpider extends BaseSpider {
    private static final String programPathFormat = EpgUtils.decodeBase64("L3Byb2dyYW1zLyVzLyVz");

    @Override
    public String getEpg(String ch, String type, String time) {
        String result;
        try {
            if (TextUtils.isEmpty(type)) {
                result = AppContext.getCachedEpgByLabel(AppContext.getContext(), ch, time);
            } else {
                result = AppContext.getCachedEpg(AppContext.getContext(), ch, time);
            }

            if (TextUtils.isEmpty(result)) {
                String epgFormatUrl = EpgAdmin.getEpgApiHost();
                epgFormatUrl += programPathFormat;
                String reqUrl = String.format(Locale.CHINA, epgFormatUrl, time, ch);
                AppLogger.log("VaciEpgSpider reqUrl===>" + reqUrl);
                ProgramOuterClass.Programs programs = null;
                if (EpgHttpInvokerAdmin.hasClass) {
                    byte[] data = EpgHttpInvokerAdmin.getEpgBytes(reqUrl);
                    if (data != null && data.length > 0) {
                        programs = ProgramOuterClass.Programs.parseFrom(data);
                    }
                }
                if (programs == null) {
                    programs = ProgramOuterClass.Programs
                            .parseFrom(HttpRequest.get(reqUrl)
                                    .readTimeout(6000)
                                    .connectTimeout(6000)
                                    .asBytes());
                }
                if (programs == null || programs.getProgramsList().isEmpty()) {
                    AppLogger.log("ProgramOuterClass.Programs null/empty...");
                    if (TextUtils.isEmpty(type)) {
                        result = AppContext.getCachedEpgByLabel(
                                AppContext.getContext(), ch, time);
                    } else {
                        result = AppContext.getCachedEpg(
                                AppContext.getContext(), ch, time);
                    }
                    if (TextUtils.isEmpty(result)) {
                        result = "";
                    }
                } else {
                    result = Base64.encodeToString(programs.toByteArray(), Base64.DEFAULT);
                    AppContext.saveEpg(AppContext.getContext(), result, ch, time);
                }
            }
        } catch (Throwable e) {
            AppLogger.log("VaciEpgSpider exp===>" + Log.getStackTraceString(e));
            result = null;
        }
        return result;
    }
}
