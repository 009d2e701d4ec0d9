/**
 * Axis scale on "nice" numbers: the tick spacing is 1, 2 or 5 times a power of ten, niceMin is
 * the largest multiple of it at or below min and niceMax the smallest multiple at or above max.
 * Example: min 11.3, max 48.7, 10 ticks give range 50, spacing 5, niceMin 10 and niceMax 50.
 * Callers divide by tickSpacing and by niceMax - niceMin, so a flat range (min == max, e.g. the
 * zero volume of forex) still gets a finite spacing above 0 and one spacing of height, and an
 * inverted one (min > max, as a caller with no values passes its start values) scales from max to min.
 */
public class NiceScale
{
  public double niceMin;
  public double niceMax;
  public double tickSpacing;

  /**
   * maxTicks is a double so that both the int m_max_ticks and the literals 5.0 and 4.0 of the
   * callers fit; below 2 it is taken as 2.
   */
  NiceScale(double min, double max, double maxTicks)
  {
    double span = Math.abs(max - min);
    // Flat or broken range: scale on the value itself, or on 1 around zero.
    if (!(span > 0) || Double.isInfinite(span)) {
      span = Math.abs(max);
      if (!(span > 0) || Double.isInfinite(span)) span = 1;
    }
    double range = niceNum(span, false);
    tickSpacing = niceNum(range / Math.max(1.0, maxTicks - 1), true);
    if (!(tickSpacing > 0) || Double.isInfinite(tickSpacing)) tickSpacing = 1;
    niceMin = Math.floor(Math.min(min, max) / tickSpacing) * tickSpacing;
    niceMax = Math.ceil(Math.max(min, max) / tickSpacing) * tickSpacing;
    // min == max on a multiple of the spacing would leave no height to divide by.
    if (niceMax == niceMin) niceMax = niceMin + tickSpacing;
  }

  /**
   * The nice number of about x: rounded to the nearest of 1, 2, 5, 10 times its power of ten
   * when round is set, otherwise the smallest of them at or above x.
   */
  private static double niceNum(double x, boolean round)
  {
    double exponent = Math.floor(Math.log10(x));
    double fraction = x / Math.pow(10, exponent);
    double nice_fraction;
    if (round) {
      if (fraction < 1.5) nice_fraction = 1;
      else if (fraction < 3) nice_fraction = 2;
      else if (fraction < 7) nice_fraction = 5;
      else nice_fraction = 10;
    } else {
      if (fraction <= 1) nice_fraction = 1;
      else if (fraction <= 2) nice_fraction = 2;
      else if (fraction <= 5) nice_fraction = 5;
      else nice_fraction = 10;
    }
    return nice_fraction * Math.pow(10, exponent);
  }
}
