/*
 * Plain unit tests of StringUtils, grouped by what the helpers are for: time, money and numbers,
 * masking, validation, URLs, and a few others. Tests that change the default TimeZone or Locale
 * restore it in a finally block, so later tests still see the original default. A TemporaryFolder
 * rule gives writeJson a scratch directory that is removed after each test.
 */
package com.misavan.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/** StringUtils, by purpose. */
@RunWith(RobolectricTestRunner.class)
public class StringUtilsTest {

    /**
     * A scratch directory made fresh for each test and deleted afterwards.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void datesAndTimes() {
        // 90061 s is 25 h 1 min 1 s; the hours are not wrapped at 24.
        assertEquals("25:01:01", StringUtils.getTimeFromSecond(90061));
        // 3725 s is 1 h 2 min 5 s; the hour is not zero-padded, and it is dropped when zero, so
        // 125 s gives "02:05".
        assertEquals("1:02:05", StringUtils.ssToString(3725));
        assertEquals("02:05", StringUtils.ssToString(125));
        // 3661 s is 1 h 1 min 1 s, and only the minutes and seconds within the hour are shown.
        assertEquals("01:01", StringUtils.timerInMin(3661));
        // Past 24.8 days of seconds, int milliseconds would overflow.
        assertEquals("11:06:40", StringUtils.timerInHor(2_200_000));
        assertEquals("3", StringUtils.getLongToDayStr(3L * 24 * 3600 * 1000));
        // Less than one whole day gives "" rather than "0".
        assertEquals("", StringUtils.getLongToDayStr(1000));

        int[] days = {31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};
        for (int month = 1; month <= 12; month++) {
            assertEquals("month " + month, days[month - 1], StringUtils.getMonthAllDay(2023, month));
        }
        // 2023 is not a leap year and 2024 is, so February has 29 days here.
        assertEquals(29, StringUtils.getMonthAllDay(2024, 2));
        // 1 September 2024 was a Sunday; the result is the Calendar constant written as a string.
        assertEquals(String.valueOf(Calendar.SUNDAY), StringUtils.getFirstMonthDay(2024, 9));

        long time = 1_700_000_000_000L;
        // Outside GMT+8: longToDate keeps the instant, and inSameDay leaves the default zone alone.
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        try {
            assertEquals(time, StringUtils.longToDate(time, "yyyy-MM-dd HH:mm:ss").getTime());
            // In UTC this instant is 22:13:20, so one second later still falls on the same day.
            assertTrue(StringUtils.inSameDay(new Date(time), new Date(time + 1000)));
            assertEquals("UTC", TimeZone.getDefault().getID());
        } finally {
            TimeZone.setDefault(zone);
        }
        assertEquals(time, StringUtils.StringToDate(StringUtils.getLongToStr2(time)).getTime());
        // The literal text "null" and text that can't be parsed both give null rather than an
        // exception.
        assertNull(StringUtils.StringToDate("null"));
        assertNull(StringUtils.StringToDate("yesterday"));
        Calendar end = Calendar.getInstance();
        end.setTimeInMillis(StringUtils.dayToEndDay(time));
        // The end of the day in the default zone, checked by its hour and its second.
        assertEquals(23, end.get(Calendar.HOUR_OF_DAY));
        assertEquals(59, end.get(Calendar.SECOND));
    }

    @Test
    public void numbersAndMoney() {
        // BigDecimal sums are exact, so 0.1 + 0.2 gives "0.3"; with the flag set, 1.2345678 is cut
        // to six places, not rounded up to 1.234568.
        assertEquals("0.3", StringUtils.addWallet("0.1", "0.2", false));
        assertEquals("1.234567", StringUtils.addWallet("1.2345678", "0", true));
        assertEquals("3.5", StringUtils.subtractWallet("5", "1.5", false));
        // A zero result with the flag set prints as "0", not with trailing zeros.
        assertEquals("0", StringUtils.subtractWallet("1", "1", true));
        assertEquals(0.3, StringUtils.addDouble(0.1, 0.2), 0);
        // Cuts off extra places rather than rounding: 2.999 gives "2.99", not "3.00".
        assertEquals("2.99", StringUtils.decimalToString2(new BigDecimal("2.999")));
        assertEquals("0", StringUtils.decimalKillZero(new BigDecimal("0.00")));
        assertEquals("1.5", StringUtils.decimalKillZero(new BigDecimal("1.500")));
        assertEquals("3", StringUtils.killZero(3.0));
        // The double 2.675 is stored just below 2.675, so plain double rounding would give 2.67;
        // scale still gives 2.68.
        assertEquals(2.68, StringUtils.scale(2.675, 2), 0);
        assertEquals(0.29, StringUtils.leftTwoNum(0.29), 0);
        // Cuts off rather than rounds: 0.129 gives 0.12.
        assertEquals(0.12, StringUtils.leftTwoNum(0.129), 0);

        assertEquals(0, StringUtils.getDecimalPlaces(new BigDecimal("100")));
        // Trailing zeros don't count: 1.250 has two places.
        assertEquals(2, StringUtils.getDecimalPlaces(new BigDecimal("1.250")));
        assertEquals(0, StringUtils.getDecimalPlacesByString("100"));
        assertEquals(0, StringUtils.getDecimalPlacesByString(null));
        assertEquals(2, StringUtils.getDecimalPlacesByString("3.14"));
        // 1.5E-7 is 0.00000015, which has eight decimal places.
        assertEquals(8, StringUtils.getDecimalPlaces(1.5E-7));

        assertEquals(12.5, StringUtils.stringToDouble("12.5"), 0);
        // Negative numbers, the text "null" and malformed text such as "." or "1..2" all give 0
        // instead of throwing.
        assertEquals(0, StringUtils.stringToDouble("-1"), 0);
        assertEquals(0, StringUtils.stringToDouble("null"), 0);
        assertEquals(2.5f, StringUtils.stringToFloat("2.5"), 0);
        assertEquals(0, StringUtils.stringToFloat("."), 0);
        assertEquals(0, StringUtils.stringToDouble("1..2"), 0);
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        try {
            // A German default locale uses a comma as the decimal mark, yet the dotted input still
            // parses and is rounded to six places.
            assertEquals(3.141593, StringUtils.stringToLatlngStr("3.1415926"), 0);
        } finally {
            Locale.setDefault(locale);
        }
        assertEquals("0", StringUtils.getFeeNotEmpty(null));
        assertEquals("", StringUtils.formatNewsNum(0));
        assertEquals("5", StringUtils.formatNewsNum(5));
        // Zero gives "" and anything above 99 is capped at "99+".
        assertEquals("99+", StringUtils.formatNewsNum(100));
    }

    @Test
    public void masking() {
        // An 11-digit number keeps its first 3 and last 4 digits; for "1381" the first 3 are kept
        // and four mask characters are added, two characters become "***", and "" stays "".
        assertEquals("138****5678", StringUtils.hiddenSomeChar("13812345678"));
        assertEquals("138####", StringUtils.hiddenSomeChar("1381", "#"));
        assertEquals("***", StringUtils.hiddenSomeChar("ab"));
        assertEquals("", StringUtils.hiddenSomeChar(""));
        assertEquals("0123****89ab", StringUtils.showSomeChar("0123456789ab", 4, 4, true));
        assertEquals("0123****", StringUtils.showSomeChar("0123456789ab", 4, 4, false));
        // When the string is no longer than the two kept parts together (8 here), the whole value
        // becomes "***"; with the flag false, the tail is dropped.
        assertEquals("***", StringUtils.showSomeChar("01234567", 4, 4, true));
        // Keeps 4 characters at each end with six stars between; short input becomes "***".
        assertEquals("0123******cdef", StringUtils.showSomeCharAddress("0123456789abcdef"));
        assertEquals("***", StringUtils.showSomeCharAddress("short"));
        // An 18-character value keeps its first 8 and last 8 characters around six stars, while
        // short input is returned as it is.
        assertEquals("01234567******abcdefXY", StringUtils.hiddenAddress("0123456789abcdefXY"));
        assertEquals("short", StringUtils.hiddenAddress("short"));
    }

    @Test
    public void validation() {
        assertTrue(StringUtils.isPhone("13812345678"));
        // isPhone also checks the second digit, while checkCellPhone accepts this number but
        // rejects one of only 10 digits.
        assertFalse(StringUtils.isPhone("12812345678"));
        assertFalse(StringUtils.isPhone(""));
        assertTrue(StringUtils.checkCellPhone("12812345678"));
        assertFalse(StringUtils.checkCellPhone("1381234567"));
        assertTrue(StringUtils.checkEmail("a.b@c.com"));
        assertFalse(StringUtils.checkEmail("a@b"));
        assertFalse(StringUtils.checkEmail(null));
        // Both the 18-character form ending in X and the 15-digit form are accepted.
        assertTrue(StringUtils.isCard("11010519491231002X"));
        assertTrue(StringUtils.isCard("110105194912310"));
        assertFalse(StringUtils.isCard("123"));
        assertTrue(StringUtils.isNumber("12.5"));
        // Scientific notation does not count as a number.
        assertFalse(StringUtils.isNumber("1e5"));
        assertTrue(StringUtils.isNumOrLet('a'));
        assertFalse(StringUtils.isNumOrLet('-'));
        // The literal "null" counts as empty, and so does a string of only spaces.
        assertTrue(StringUtils.isEmptyOrNull("null"));
        assertTrue(StringUtils.isEmpty("  "));
    }

    @Test
    public void urlHelpers() {
        // Keeps only the scheme and host, dropping path and query; text that isn't a URL gives "".
        assertEquals("https://a.b.com", StringUtils.getHost("https://a.b.com/x/y?z=1"));
        assertEquals("", StringUtils.getHost("not a url"));
        // The link runs from "http" up to and including the next space; at the end of the text
        // there is no trailing space.
        assertEquals("http://a.com/x ", StringUtils.getCompleteUrl("see http://a.com/x here"));
        assertEquals("http://a.com/x ", StringUtils.getCompleteUrl("go http://a.com/x and more text"));
        assertEquals("http://a.com/x", StringUtils.getCompleteUrl("see http://a.com/x"));
        assertEquals("", StringUtils.getCompleteUrl("no link"));
        String language = Locale.getDefault().getLanguage();
        assertEquals("/a.html?language=" + language, StringUtils.addLanguage("/a.html"));
        // Appends with "?" when there is no query yet, or with "&" after an existing one.
        assertEquals("/a?b=1&language=" + language, StringUtils.addLanguage("/a?b=1"));
    }

    @Test
    public void md5RandomOrdersJsonAndShortening() throws Exception {
        assertEquals("900150983cd24fb0d6963f7d28e17f72", StringUtils.string2MD5("abc"));
        int random = StringUtils.random(6);
        // random(6) gives a six-digit int, from 100000 to 999999.
        assertTrue(String.valueOf(random), random >= 100000 && random <= 999999);
        assertTrue(StringUtils.initOrder().matches("\\d{24}"));

        File dir = new File(folder.getRoot(), "a/b");
        // The missing parent directories a/b are created before the file is written.
        assertTrue(StringUtils.writeJson("{\"k\":1}", dir.getPath(), "c.json"));
        assertEquals("{\"k\":1}", new String(Files.readAllBytes(new File(dir, "c.json").toPath()),
                StandardCharsets.UTF_8));
        File notADir = folder.newFile("plain");
        // A plain file standing where the directory should be makes writeJson return false.
        assertFalse(StringUtils.writeJson("{}", notADir.getPath(), "c.json"));

        // Text longer than the limit keeps its first 3 characters and gets "..." appended; text of
        // exactly 3 characters is unchanged, and null gives "".
        assertEquals("abc...", StringUtils.substringReplace("abcdef", ".", 3));
        assertEquals("abc", StringUtils.substringReplace("abc", ".", 3));
        assertEquals("", StringUtils.substringReplace(null, ".", 3));
    }
}
