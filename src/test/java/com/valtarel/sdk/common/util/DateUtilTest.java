/*
 * Checks that DateUtil.isDateAfter, given eight-digit year-month-day strings, is true only when
 * the second day is later than the first (15th vs 16th true, same day or later false), and that it
 * throws ParseException for an empty date.
 */
package com.valtarel.sdk.common.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.text.ParseException;

import org.junit.Test;

public class DateUtilTest {

    @Test
    public void isDateAfterComparesDays() throws Exception {
        assertTrue(DateUtil.isDateAfter("20261215", "20261216"));
        assertFalse(DateUtil.isDateAfter("20261216", "20261216"));
        assertFalse(DateUtil.isDateAfter("20261217", "20261216"));
    }

    @Test(expected = ParseException.class)
    public void isDateAfterThrowsOnEmptyDate() throws Exception {
        DateUtil.isDateAfter("", "20261216");
    }
}
