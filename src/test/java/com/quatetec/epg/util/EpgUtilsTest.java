/*
 * Checks that EpgUtils formats and parses its time patterns in UTC+8 whatever the default zone is.
 * It also checks that bad or missing input gives -1 or empty text.
 */
package com.quatetec.epg.util;

import static org.junit.Assert.assertEquals;

import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EpgUtilsTest {
    // 2024-03-05 07:08:09 in UTC+8, by pattern type; type 0 stands for any type outside 1 to 13.
    private static final String[] PATTERNS = {"2024/03/05 07:08:09", "07:08", "20240305",
            "2024-03-05", "2024/03/05", "07:08:09", "070809", "07", "20240305070809",
            "2024-03-05-07", "2024-03-05 07:08:09", "202403050708", "0708", "2024030507"};

    @Test
    public void patternTableRoundTripsInUtc8WhateverTheDefaultZone() {
        TimeZone saved = TimeZone.getDefault();
        // A default zone far from UTC+8 would shift the printed fields if the code used the
        // default zone.
        TimeZone.setDefault(TimeZone.getTimeZone("America/Los_Angeles"));
        try {
            long millis = 1709593689000L;
            for (int type = 0; type < PATTERNS.length; type++) {
                assertEquals("type " + type, PATTERNS[type], EpgUtils.formatTime(type, millis));
                // Parsing and then formatting again gives back the same text, even for patterns
                // that hold only part of the instant, such as type 7's hour.
                assertEquals("type " + type, PATTERNS[type],
                        EpgUtils.formatTime(type, EpgUtils.parseTime(type, PATTERNS[type])));
            }
            // Type 99 lies outside 1 to 13, so it falls back to type 0's pattern.
            assertEquals(PATTERNS[0], EpgUtils.formatTime(99, millis));
            // Type 10 holds every field down to seconds, so its text parses back to the exact
            // instant.
            assertEquals(millis, EpgUtils.parseTime(10, PATTERNS[10]));
        } finally {
            TimeZone.setDefault(saved);
        }
    }

    @Test
    public void parseTimeGivesMinusOneForTextThatDoesNotMatch() {
        assertEquals(-1, EpgUtils.parseTime(10, "not a time"));
        assertEquals(-1, EpgUtils.parseTime(2, null));
    }

    @Test
    public void emptyOrMissingInputGivesEmptyText() {
        assertEquals("", EpgUtils.decodeBase64(""));
        assertEquals("", EpgUtils.decodeBase64(null));
        assertEquals("", EpgUtils.readResource("no-such-resource", false));
        assertEquals("", EpgUtils.readResource("no-such-resource", true));
    }
}
