package com.yuyh.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.yuyh.library.utils.DateUtils;
import com.yuyh.library.utils.StringUtils;
import com.yuyh.library.utils.data.NumberUtils;
import com.yuyh.library.utils.io.FileUtils;

import org.junit.Test;

/** Formats the red packet, invoice, file and chat screens show, from the com.yuyh.library stand-in. */
public class FormatRulesTest {

    @Test
    public void moneyHasTwoDecimalsRoundedHalfUp() {
        assertEquals("100.00", NumberUtils.d(113.0 - 13.0));
        assertEquals("0.13", NumberUtils.d(0.125));
        assertEquals("8.80", NumberUtils.d(NumberUtils.a("8.8", 0)));
    }

    @Test
    public void badNumbersGiveTheDefault() {
        assertEquals(-1, NumberUtils.b("abc", -1));
        assertEquals(42L, NumberUtils.c(" 42 ", 0L));
        assertEquals(0L, NumberUtils.parseLong(null, 0L));
    }

    @Test
    public void fileSizeTexts() {
        assertEquals("512B", FileUtils.formatSize(512));
        assertEquals("1.50KB", FileUtils.c(1536));
        assertEquals("2.00MB", FileUtils.formatFileSize(2L * 1024 * 1024));
    }

    @Test
    public void extensionIsAfterTheLastDotOfTheName() {
        assertEquals("pdf", FileUtils.d("a.b.pdf"));
        assertEquals("", FileUtils.getExtension("/tmp/x.dir/readme"));
    }

    @Test
    public void redPacketSpanInItsLargestUnit() {
        assertEquals("45秒", DateUtils.f(0, 45_000));
        assertEquals("3分钟", DateUtils.f(0, 200_000));
        assertEquals("2小时", DateUtils.f(0, 2 * 3_600_000 + 5_000));
    }

    @Test
    public void emptyAndBlank() {
        assertTrue(StringUtils.b(""));
        assertFalse(StringUtils.b(" "));
        assertTrue(StringUtils.c(" \t"));
    }
}
