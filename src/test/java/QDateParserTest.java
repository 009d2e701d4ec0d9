import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class QDateParserTest {
    @Test
    public void slashDatesTakeTheYearFirstOrLast() {
        assertEquals("2020-3-5", QDateParser.format_date_string("3/5/2020"));
        assertEquals("2020-3-5", QDateParser.format_date_string("2020/3/5"));
        assertEquals("BAD_INPUT1", QDateParser.format_date_string("3/5/20"));
    }

    @Test
    public void dashDatesReadMonthNamesAndShortYears() {
        assertEquals("2020-3-5", QDateParser.format_date_string("5-Mar-2020"));
        assertEquals("2024-12-6", QDateParser.format_date_string("2024-12-6"));
        assertEquals("1995-1-7", QDateParser.format_date_string("7-1-95"));
        assertEquals("BAD_INPUT5", QDateParser.format_date_string("20200305"));
    }
}
