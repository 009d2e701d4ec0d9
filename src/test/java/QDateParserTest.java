/*
 * Checks that QDateParser.format_date_string turns slash and dash dates into year-month-day text
 * without zero padding, returning a numbered BAD_INPUT code when a form can't be read, and that
 * date_difference gives a negative result when its first date is the earlier one.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class QDateParserTest {
    @Test
    public void slashDatesTakeTheYearFirstOrLast() {
        assertEquals("2020-3-5", QDateParser.format_date_string("3/5/2020"));
        assertEquals("2020-3-5", QDateParser.format_date_string("2020/3/5"));
        // In the slash form a two-digit year is refused, while the dash form below reads 95 as
        // 1995.
        assertEquals("BAD_INPUT1", QDateParser.format_date_string("3/5/20"));
    }

    @Test
    public void dashDatesReadMonthNamesAndShortYears() {
        assertEquals("2020-3-5", QDateParser.format_date_string("5-Mar-2020"));
        assertEquals("2024-12-6", QDateParser.format_date_string("2024-12-6"));
        assertEquals("1995-1-7", QDateParser.format_date_string("7-1-95"));
        // A date with no separator at all yields the BAD_INPUT5 code.
        assertEquals("BAD_INPUT5", QDateParser.format_date_string("20200305"));
        // a month name not in the list is an error, not December
        assertEquals("BAD_INPUT4", QDateParser.format_date_string("5-mar-2020"));
        assertEquals("BAD_INPUT4", QDateParser.format_date_string("2020-Foo-5"));
    }

    @Test
    public void dateDifferenceKeepsItsSignAcrossTheNewYear() {
        // Calendar.set changes only the date fields, so both dates keep the same time of day and
        // lie exactly one day apart.
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.set(2024, java.util.Calendar.DECEMBER, 31);
        java.util.Date eve = c.getTime();
        c.set(2025, java.util.Calendar.JANUARY, 1);
        assertEquals(true, QDateParser.date_difference(eve, c.getTime()) < 0);
    }
}
