/*
 * Checks NiceScale's rounding of a data range to tick bounds. With 11.3 to 48.7 and 10 ticks, it
 * expects a spacing of 5 and bounds of 10 and 50. It also checks that a zero-width range, at 0 or
 * at 5.3, still gets a positive finite spacing and bounds that enclose the value.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class NiceScaleTest {
    @Test
    public void ordinaryRangeGetsNiceBoundsAndSpacing() {
        NiceScale s = new NiceScale(11.3, 48.7, 10);
        assertEquals(5.0, s.tickSpacing, 1e-9);
        assertEquals(10.0, s.niceMin, 1e-9);
        assertEquals(50.0, s.niceMax, 1e-9);
    }

    @Test
    public void flatRangeKeepsAPositiveFiniteSpacing() {
        NiceScale zero = new NiceScale(0, 0, 4.0);
        assertTrue(zero.tickSpacing > 0 && !Double.isInfinite(zero.tickSpacing));
        assertTrue(zero.niceMax > zero.niceMin);
        NiceScale flat = new NiceScale(5.3, 5.3, 5.0);
        assertTrue(flat.niceMin <= 5.3 && flat.niceMax >= 5.3 && flat.niceMax > flat.niceMin);
    }
}
