import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.Vector;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChartFrame extends JFrame {
  // member variables
  private AnnotateView m_price_cursor = new AnnotateView(10, 2);
  /**
   * These are used as the price cursor's text width and height.
   */
  public static int s_font_width = 110;
  public static int s_font_height = 35;
  // end of member variables
  // start of static variables
  public static Font axis_label_font = new Font("SansSerif", Font.PLAIN, 14);
  public static Font indicator_label_font = new Font("SansSerif", Font.PLAIN, 14);
  public static Font warning_label_font = new Font("SansSerif", Font.PLAIN, 16);
  public static Font popup_streaming_text_font = new Font("Serif", Font.BOLD, 16);
  public static Font fibo_text_font = new Font("SansSerif", Font.PLAIN, 18);

  static boolean m_initialized = false;
  static String m_logo_str = "Property of chartmaker.example \u00a9"; // \u00a9 is the copyright sign
  public static int m_logo_str_width = 0;
  public static int m_screen_extends_width = 1000;

  public static int m_timelabel_offset_x = 0;
  public static int m_timelabel_offset_y = 0;
  public static int m_chartlabel_offset_x = 0;
  public static int m_chartlabel_offset_y = 0;
  public static int m_fibo_offset_y = 0;

  private int m_max_ticks = 10;
  private int m_num_ticks = 7;
  public static double m_logical_shadow_origin_y = 0.0; // used to adjust the scaling nicest for shadow
  public static double m_logical_origin_y = 0.0; // logical bottom valu
  public static double m_logical_extends_h = 0.0; // logical height
  public static double m_logical_log_extends_h = 0.0; // log height
  public static double m_logical_tick_spacing = 0.0;

  public String m_chart_label = ""; // symbol, period, last date and price
  // streaming popup
  public BubbleView m_streaming_popup = new BubbleView(1);
  // last valid bar index
  public int m_last_index = 0;
  // last valid bar
  public QBarData m_last_bar = null;
  public static int m_min_bar_width = 5;
  public static int m_normal_bar_width = 6;
  public static int m_max_bar_width = 30;
  public static int m_bar_spacing = 1;
  public static int m_max_bar_spacing = 8;
  public static int m_bar_width = ChartFrame.m_normal_bar_width;
  public ArrayList<CandleView> m_candles = new ArrayList<CandleView>();
  public ArrayList<TimeLabel> m_time_labels = new ArrayList<TimeLabel>();
  public ArrayList<QLineData> m_trendlines = new ArrayList<QLineData>();
  /**** calculated ranges *******/
  public static int m_start_index = -1; // chart start x
  public static int m_indicator_start_index = -1; // indicator start x
  public static int m_end_index = -1; // bar end index
  public static int m_compression_ratio = 1; // current compression ratio
  // max price for whole view range
  public double m_max_price = 0;
  // min price for whole view range
  public double m_min_price = 100000000;
  public JPanel m_chart_panel = new ChartPanel();

  // end of member variables
  /*************************************************************
   *
   * Computes the visible index range, bar width, bar spacing
   * and compression ratio for the current chart type.
   *
   ************************************************************/
  public void init_ranges() {
    ISCharts instance = ISCharts.getInstance();

    if (instance.is_intraday_chart()) {
      if (QDataContainer.s_intraday_list != null) {
        // m_x_offset shifts the end index away from the last stored bar.
        m_end_index = QDataContainer.s_intraday_list.length - 1 + ISCharts.m_x_offset;
        m_compression_ratio = 1;
        if (ISCharts.m_market_data_source == 2) {
          if (instance.is_1min_bar())
            m_compression_ratio = 1;
          else if (instance.is_5min_bar())
            m_compression_ratio = 5;
          else if (instance.is_10min_bar())
            m_compression_ratio = 10;
          else if (instance.is_15min_bar())
            m_compression_ratio = 15;
          else if (instance.is_30min_bar())
            m_compression_ratio = 30;
          else if (instance.is_1hr_bar())
            m_compression_ratio = 60;
        } else {
          if (is_forex_symbol()) {
            if (instance.is_5min_bar())
              m_compression_ratio = 5;
            else if (instance.is_10min_bar())
              m_compression_ratio = 2;
            else if (instance.is_15min_bar())
              m_compression_ratio = 3;
            else if (instance.is_30min_bar())
              m_compression_ratio = 6;
            else if (instance.is_1hr_bar())
              m_compression_ratio = 12;
          } else {
            // For sources other than 2, ratios count stored bars rather than minutes: 10-minute is
            // 2 bars and 1-hour is 12. The 1- and 5-minute bars keep ratio 1.
            if (instance.is_10min_bar())
              m_compression_ratio = 2;
            else if (instance.is_15min_bar())
              m_compression_ratio = 3;
            else if (instance.is_30min_bar())
              m_compression_ratio = 6;
            else if (instance.is_1hr_bar())
              m_compression_ratio = 12;
          }
        }

        m_bar_spacing = 1;
        m_bar_width = m_normal_bar_width;
        // Bars that fit across the width, minus a 3 px margin, counted in stored bars. At width
        // 1000, bar 6 and spacing 1, ratio 1 gives 997/7 = 142 bars, and the weekly ratio 5 gives
        // 712.
        int limit = (((m_screen_extends_width - 3) * m_compression_ratio) / (m_bar_width + m_bar_spacing));
        m_start_index = Math.max(0, (m_end_index - limit + 1));
        // This equals max(0, m_start_index - smaller offset). Indicators get the shorter of the
        // two warm-up offsets before the first visible bar, never below index 0.
        m_indicator_start_index = Math.max(Math.max(0, m_start_index - get_indicator_start_offset(0)),
            m_start_index - get_indicator_start_offset(1));

        int count = (m_end_index - m_start_index + 1);
        int est_length = (m_bar_width + m_bar_spacing) * count / m_compression_ratio;
        // Only when the data starts at index 0 and leaves more than 50 px unused are the bars
        // widened. For example, 100 bars give 700 px, so the width becomes 997/100 → 9 - 1 = 8 and
        // the limit becomes 110.
        if (est_length < (m_screen_extends_width - 50) && m_start_index == 0) {
          m_bar_width = ((int) ((m_screen_extends_width - 3) / (count / (double) m_compression_ratio)) - m_bar_spacing);
          limit = (((m_screen_extends_width - 3) * m_compression_ratio) / (m_bar_width + m_bar_spacing));
          m_start_index = Math.max(0, (m_end_index - limit + 1));
          m_indicator_start_index = Math.max(Math.max(0, m_start_index - get_indicator_start_offset(0)),
              m_start_index - get_indicator_start_offset(1));
        }
      } else if (ISCharts.m_debug_on) {
        JOptionPane.showMessageDialog(this, "Error: s_intraday_list not initialized!");
      }
    } else if (instance.is_weekly_chart() || instance.is_daily_chart()) {
      m_end_index = QDataContainer.s_price_list.length - 1 + ISCharts.m_x_offset;
      m_compression_ratio = 1;
      if (instance.is_weekly_chart())
        m_compression_ratio = 5;
      m_bar_spacing = 1;
      m_bar_width = m_normal_bar_width;
      int limit = (((m_screen_extends_width - 3) * m_compression_ratio) / (m_bar_width + m_bar_spacing));
      m_start_index = Math.max(0, (m_end_index - limit + 1));
      m_indicator_start_index = Math.max(Math.max(0, m_start_index - get_indicator_start_offset(0)),
          m_start_index - get_indicator_start_offset(1));
    } else {
      if (instance.is_custom_range())
        calculate_start_and_end_index(new Date(ISCharts.m_start_date), new Date(ISCharts.m_end_date));
      else
        calculate_start_and_end_index();

      m_indicator_start_index = Math.max(Math.max(0, m_start_index - get_indicator_start_offset(0)),
          m_start_index - get_indicator_start_offset(1));

      // calculate bar width and spacing for first last index range
      int current_range = m_end_index - m_start_index + 1;
      boolean range_set = false;

      m_bar_spacing = 1;
      m_compression_ratio = 1;
      // Each pass recomputes the width from the range, so the loop only stops once the width lies
      // between m_min_bar_width and m_max_bar_width, or the spacing passes m_max_bar_spacing. For
      // example, 500 bars on a width of 1000 give 997/500 → 1 - 1 = 0 at ratio 1, then 3 at ratio
      // 2, then 5 at ratio 3, which is accepted.
      while (range_set == false) {
        // An empty range would make the division below infinite, so it counts as one bar.
        if (current_range == 0)
          current_range = 1;
        m_bar_width = ((int) ((m_screen_extends_width - 3) / (current_range / (double) m_compression_ratio))
            - m_bar_spacing);

        if (m_bar_width < m_min_bar_width) {
          m_compression_ratio++;
          m_bar_spacing = 0;
        } else if (m_bar_width > m_max_bar_width) {
          m_bar_width = m_max_bar_width;
          // The next pass subtracts the larger spacing from the recomputed width. With 20 bars,
          // 997/20 → 49, so spacing climbs to 19 before the width drops to 30; it is then clamped
          // back to 8.
          m_bar_spacing++;
        } else if (m_bar_spacing > m_max_bar_spacing) {
          m_bar_spacing = m_max_bar_spacing;
          range_set = true;
        } else
          range_set = true;
      }
    }
  }// end init_ranges

  /*************************************************************
   *
   * init_data
   *
   * Recalculates vertical ranges, indicators, overlays and
   * the chart elements built from them.
   *
   ************************************************************/
  public void init_data() {
    // indicator calculations
    initialize_vertical_ranges();
    // Both indicator panes must be calculated after the vertical ranges and before init_data_rest,
    // which scales and labels from their results.
    calculate_indicators_and_overlays(0);
    calculate_indicators_and_overlays(1);
    init_data_rest();
    if (ISCharts.test_flag(134217728))
      init_playground_cursors();
  }// end init_data

  public void init_data_rest()
  {
    ISCharts instance = ISCharts.getInstance();

    // initialize x axis time range strings
    int vismax_range = m_end_index - m_start_index + 1;

    NiceScale nice = new NiceScale(m_min_price, m_max_price, m_max_ticks);
    m_logical_shadow_origin_y = m_logical_origin_y = nice.niceMin;
    // Log scaling needs a positive origin. An origin of about zero would make the log height below
    // infinite, so the minimum price is used instead.
    if (ISCharts.test_flag(33554432) && m_logical_origin_y < 0.01)
      m_logical_origin_y = m_min_price;
    m_logical_extends_h = nice.niceMax - m_logical_origin_y;
    m_logical_log_extends_h = Math.log(nice.niceMax) - Math.log(m_logical_origin_y);
    m_logical_tick_spacing = nice.tickSpacing;
    // Always at least two ticks. niceMin 10, niceMax 50 and spacing 10 give 4.
    m_num_ticks = Math.max(2, (int) Math.round((nice.niceMax - nice.niceMin) / m_logical_tick_spacing));

    // construct shade candles
    m_time_labels.clear();
    m_candles.clear();
    // clear annotates, keeping those of type 4
    QLinesContainer.clear_annotates_except(4);

    Calendar cal = Calendar.getInstance();
    // Day, hour and minute boundaries for the labels follow New York time, whatever the local zone
    // is.
    cal.setTimeZone(TimeZone.getTimeZone("America/New_York"));
    String[] month_strings = { "Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec" };

    // calculate time locations
    Graphics graphic = m_chart_panel.getGraphics();
    if (graphic == null) {
      JOptionPane.showMessageDialog(this, "Error! Graphics pointer is null! " + ISCharts.m_indicator_params[0]);
    }
    FontMetrics font_metrics = graphic.getFontMetrics(axis_label_font);
    // These offsets are measured from the panel's graphics, so the panel must already be
    // displayable.
    m_timelabel_offset_y = font_metrics.getHeight();
    m_timelabel_offset_x = font_metrics.stringWidth("2016") / 2 + 1;
    // calculate annotate offsets
    font_metrics = graphic.getFontMetrics(indicator_label_font);
    m_chartlabel_offset_y = font_metrics.getHeight();
    m_chartlabel_offset_x = font_metrics.stringWidth("0.54") / 2 + 1;
    font_metrics = graphic.getFontMetrics(fibo_text_font);
    m_fibo_offset_y = font_metrics.getHeight();
    font_metrics = graphic.getFontMetrics(warning_label_font);
    m_logo_str_width = font_metrics.stringWidth(m_logo_str);
    set_last_index_and_bar();

    QBarData ohlc_data1 = null;
    QBarData ohlc_data2 = null;
    // bar of the previous iteration
    QBarData prev_bar = null;
    // screen slot of the newest candle, counted from the right
    int start_index = (m_end_index - m_last_index) / m_compression_ratio;
    int year = -1;
    int day = -1;
    int month = -1;
    int minute = -1;
    int hour = -1;
    CandleView live_candle = null;
    int left_end_index = m_start_index - m_compression_ratio + 1;
    // walk from the newest bar to the oldest
    for (int i = m_last_index - m_compression_ratio + 1; i >= left_end_index; i = i - m_compression_ratio) {
      int offset1 = 0;
      int offset2 = 0;
      if (i < m_start_index) {
        offset1 = m_start_index - i;
        // Moving i up to m_start_index shortens that group by offset1. It also ends the loop after
        // this pass, since the next i falls below left_end_index.
        i = m_start_index;
      }
      int prev_index = i - m_compression_ratio;
      if (prev_index < m_start_index) {
        offset1 = m_start_index - prev_index;
        prev_index = m_start_index;
      }
      String time_str = null;
      if (instance.is_intraday_chart() && QDataContainer.s_intraday_list != null
          && QDataContainer.s_intraday_list.length > i) {
        ohlc_data1 = QDataContainer.get_compressed_bar_intraday(0, i, m_compression_ratio - offset1, m_last_index);
        ohlc_data2 = QDataContainer.get_compressed_bar_intraday(0, prev_index,
            m_compression_ratio - offset2, m_last_index);
      } else {
        ohlc_data1 = QDataContainer.get_compressed_bar(0, i, m_compression_ratio - offset1, m_last_index);
        ohlc_data2 = QDataContainer.get_compressed_bar(0, prev_index, m_compression_ratio - offset2,
            m_last_index);
      }
      int top_right = screen_index_to_x_right(start_index);
      int top_left = top_right - m_bar_width + 1;
      start_index++;

      float open = (float) ohlc_data1.get_open();
      float close = (float) ohlc_data1.get_close();
      float high = (float) ohlc_data1.get_high();
      float low = (float) ohlc_data1.get_low();

      CandleView shade_candle = new CandleView();
      shade_candle.m_left = top_left;
      shade_candle.m_top = logical_to_screen_y(open);
      shade_candle.m_right = top_right;
      shade_candle.m_bottom = logical_to_screen_y(close); // btm

      shade_candle.m_shadow_top = logical_to_screen_y(low);
      shade_candle.m_shadow_bottom = logical_to_screen_y(high);
      shade_candle.m_volume_top = logical_vol_to_screen(ohlc_data1.get_volume());
      shade_candle.m_state = 0;
      // determine candle property
      if (ohlc_data1.get_close() - ohlc_data1.get_open() > .001) {
        // bullish
        if (ISCharts.test_flag(4)) {
          // compared with the other bar's close
          if (ohlc_data2 != null) {
            // With flag 4, the state comes from comparing this close with the older group's close.
            // Equal closes leave the state at 0.
            if (ohlc_data2.get_close() - ohlc_data1.get_close() > 0.0001)
              shade_candle.m_state = 2;
            else if (ohlc_data1.get_close() - ohlc_data2.get_close() > 0.0001)
              shade_candle.m_state = 1;
          }
        } else if (ISCharts.test_flag(8)) {
          print_debug("green up candle state set");
          shade_candle.m_state = 3;
        } else
          // normal mode
          shade_candle.m_state = 1;
      }
      // bearish
      else if (ohlc_data1.get_open() - ohlc_data1.get_close() > .001) {
        if (ISCharts.test_flag(4)) {
          if (ohlc_data2 != null) {
            if (ohlc_data2.get_close() - ohlc_data1.get_close() > 0.0001)
              shade_candle.m_state = -1;
            else if (ohlc_data1.get_close() - ohlc_data2.get_close() > 0.0001)
              shade_candle.m_state = -2;
          }
        } else
          shade_candle.m_state = -1;
      }
      // The breakout marker is placed only on uncompressed daily bars, where i indexes
      // s_raw_indicator_list directly.
      if (m_compression_ratio == 1 && ISCharts.m_indicator_index[0] > 0
          && ISCharts.test_flag(256) && (QDataContainer.s_indicator_lists[0] != null)
          && (instance.is_breakout_indicator_x(0))) {
        if (!instance.is_intraday_chart() && !instance.is_weekly_chart()
            && i < QDataContainer.s_raw_indicator_list.length) {
          QIndicatorData indicator = QDataContainer.s_raw_indicator_list[i];
          double di1count = indicator.indicators[0];
          double di2point = -indicator.indicators[1];
          double macd = indicator.indicators[2];
          if (di2point > di1count && macd < 0) {
            // check if new highest
            int index1 = QDataContainer.get_max_index(Math.max(0, i - 20), i, 0);
            if (index1 == i) {
              AnnotateView annotate_part = new AnnotateView(4, 0); // mark down
              annotate_part.m_left_index = i;
              annotate_part.m_right_index = i;
              // Screen y grows downward, so the marker sits 5 px above the high and is one bar
              // width tall.
              annotate_part.m_low_price = screen_to_logical_y(shade_candle.m_shadow_bottom - 5);
              annotate_part.m_high_price = screen_to_logical_y(shade_candle.m_shadow_bottom - 5 - m_bar_width);
              QLinesContainer.m_annotates.add(annotate_part);
            }
          }
        }
      }
      m_candles.add(shade_candle);

      // calculate date time labels
      cal.setTime(new Date(ohlc_data1.get_time_val()));
      int day_now = cal.get(Calendar.DAY_OF_MONTH);
      int month_now = cal.get(Calendar.MONTH);
      int year_now = cal.get(Calendar.YEAR);
      int minute_now = cal.get(Calendar.MINUTE);
      int hour_now = cal.get(Calendar.HOUR_OF_DAY);
      // check D / month / year
      if (instance.is_intraday_chart()) {
        if (instance.is_1min_bar()) {
          // The walk runs from newest to oldest, so day, hour and month still hold the newer bar's
          // values. A label marks the first bar of the new period and uses that bar's values.
          if (day != -1 && day != day_now)
            time_str = (month + 1) + "/" + day;
          else if (hour != -1 && hour != hour_now)
            time_str = hour + ":00";
          else if (minute != -1 && minute == 30)
            time_str = hour + ":30";
        } else if (instance.is_5min_bar()) {
          if (day != -1 && day != day_now)
            time_str = (month + 1) + "/" + day;
          else if (hour != -1 && hour != hour_now)
            time_str = hour + ":00";
        } else if (instance.is_10min_bar() || instance.is_15min_bar()) {
          if (day != -1 && day != day_now)
            time_str = (month + 1) + "/" + day;
          else if (hour != -1 && hour != hour_now && hour % 2 == 0)
            time_str = hour + ":00";
        } else {
          if (day != -1 && day != day_now)
            time_str = (month + 1) + "/" + day;
          else if (hour != -1 && hour != hour_now && hour == 12)
            time_str = hour + ":00";
        }
      } else if (vismax_range < 40) {
        if (year != -1 && year != year_now)
          time_str = "" + year;
        else if (month != -1 && month != month_now)
          time_str = month_strings[month];
        else if (prev_bar != null)
          if (QDateParser.date_difference(new Date(prev_bar.get_time_val()), new Date(ohlc_data1.get_time_val())) > 2)
            time_str = (month + 1) + "/" + day;
      } // end extends
      else if (vismax_range >= 40 && vismax_range < 300) {
        if (year != -1 && year != year_now)
          time_str = "" + year;
        else if (month != -1 && month != month_now)
          time_str = month_strings[month];
      } // end extends
      else if (vismax_range >= 300 && vismax_range < 650) {
        // Odd month indexes are Feb, Apr, Jun, Aug, Oct and Dec.
        if (year != -1 && year != year_now)
          time_str = "" + year;
        else if (month != -1 && month != month_now)
          if (month % 2 == 1)
            time_str = month_strings[month];
      } // end extends
      else if (vismax_range >= 650 && vismax_range < 1000) {
        if (year != -1 && year != year_now)
          time_str = "" + year;
        else if (month != -1 && month != month_now)
          if (month == 5)
            time_str = month_strings[month];
      } // end extends
      else if (vismax_range >= 1000 && vismax_range < 5000) {
        if (year != -1 && year != year_now)
          time_str = "" + year;
      } else // show odd years only
      {
        if (year != -1 && year != year_now)
          if (year % 2 == 1)
            time_str = "" + year;
      }
      // time_str is only set once day, hour or year hold a value from an earlier pass. live_candle
      // is therefore never null here.
      if (time_str != null && time_str.length() > 0) {
        // label sits on the previous candle, where the period changed
        TimeLabel time_label = new TimeLabel((live_candle.m_left + live_candle.m_right) / 2, time_str);
        m_time_labels.add(time_label);
      }
      minute = minute_now;
      hour = hour_now;
      day = day_now;
      month = month_now;
      year = year_now;
      prev_bar = ohlc_data1;
      live_candle = shade_candle;
    }// end for

    // Uncompressed daily bars read "1d". A ratio of 3 reads "3d".
    String time_period_string = m_compression_ratio + "d";
    if (instance.is_intraday_chart()) {
      time_period_string = ISCharts.duration_value_strs[ISCharts.m_duration_index];
    } else if (instance.is_weekly_chart()) {
      time_period_string = "Weekly";
    }
    init_overlay_trendlines();
    QLinesContainer.recalculate_annotate_extends();
    if (m_last_bar != null) {
      String timebars = QDateParser.date_to_string(new Date(m_last_bar.get_time_val()), "/");
      double saved_last_price = m_last_bar.get_close();
      m_chart_label = (ISCharts.m_current_symbol.toUpperCase() + " (" + time_period_string + ") " + timebars + " $"
          + instance.format_number2(saved_last_price, 6, false) + " " + get_last_TR_indicator());
    }
  }// end init_data_rest

  public void update_streaming_popup(String optionData) {
    double latestPrice = 0.0;
    double iexBidPrice = 0.0;
    double iexAskPrice = 0.0;
    double iexBidSize = 0.0;
    double iexAskSize = 0.0;
    double latestVolume = 0.0;
    long latestUpdate = 0;
    if (!optionData.isEmpty()) {
      // the quote data starts at the first JSON array
      int offset = optionData.indexOf('[');
      String optionData2 = optionData.substring(offset);
      try {
        JSONArray arr = new JSONArray(optionData2);
        // Missing or null fields stay at 0. A parse failure leaves all of them at 0, so no popup
        // is drawn.
        if (arr != null && arr.length() > 0) {
          JSONObject jsonobject = arr.getJSONObject(0);
          if (!jsonobject.isNull("latestPrice")) {
            latestPrice = jsonobject.getDouble("latestPrice");
          }
          if (!jsonobject.isNull("latestVolume")) {
            latestVolume = jsonobject.getDouble("latestVolume");
          }
          if (!jsonobject.isNull("latestUpdate")) {
            latestUpdate = jsonobject.getLong("latestUpdate");
          }
          if (!jsonobject.isNull("iexBidPrice")) {
            iexBidPrice = jsonobject.getDouble("iexBidPrice");
          }
          if (!jsonobject.isNull("iexAskPrice")) {
            iexAskPrice = jsonobject.getDouble("iexAskPrice");
          }
          if (!jsonobject.isNull("iexBidSize")) {
            iexBidSize = jsonobject.getDouble("iexBidSize");
          }
          if (!jsonobject.isNull("iexAskSize")) {
            iexAskSize = jsonobject.getDouble("iexAskSize");
          }
        }
      } catch (Exception e) {
        System.out.println("Json Parse Error (Streaming charts): " + e + "\nresponse: " + optionData2);
      }
    }
    // The popup and the last bar change only when both the price and the timestamp are positive.
    if (latestPrice > 0 && latestUpdate > 0) {
      DateFormat formatter1;
      ISCharts.getInstance();
      formatter1 = new SimpleDateFormat("HH:mm:ss");
      // latestUpdate is epoch milliseconds, shown in the default time zone.
      String latestUpdateStr = formatter1.format(latestUpdate);
      String stock_info = "$" + latestPrice + " (" + latestUpdateStr + ")" + "\nBid: " + iexBidPrice + " ("
          + iexBidSize + ")" + "\nAsk: "
          + iexAskPrice + " ("
          + iexAskSize + ")";
      m_streaming_popup.m_labels = stock_info.split("\\n");
      Graphics graphic = m_chart_panel.getGraphics();
      if (graphic == null) {
        JOptionPane.showMessageDialog(this, "Error! Graphics pointer is null! ");
      }
      FontMetrics font_metrics2 = graphic.getFontMetrics(popup_streaming_text_font);

      m_streaming_popup.calculate_size(font_metrics2);
      // Width and height come from calculate_size, so they are taken before the box is moved.
      int w = m_streaming_popup.m_right - m_streaming_popup.m_left + 1;
      int h = m_streaming_popup.m_bottom - m_streaming_popup.m_top + 1;
      int boxmargin_x = 10;
      // place below the chart label
      m_streaming_popup.m_left = 7;
      m_streaming_popup.m_top = m_chartlabel_offset_y + 3;
      m_streaming_popup.m_right = m_streaming_popup.m_left + w;
      m_streaming_popup.m_bottom = m_streaming_popup.m_top + h;
      m_streaming_popup.m_touch_y = m_streaming_popup.m_top;
      m_streaming_popup.m_touch_x = m_streaming_popup.m_left;

      // The price cursor sits one and two slots right of the last bar.
      m_price_cursor.m_left_index = m_last_index + 1;
      m_price_cursor.m_right_index = m_last_index + 2;
      m_price_cursor.m_cursor_text_width = s_font_width;
      m_price_cursor.m_cursor_text_height = s_font_height;
      if (m_last_bar != null) {
        m_last_bar.m_close = latestPrice;
        if (latestPrice > m_last_bar.m_high)
          m_last_bar.m_high = latestPrice;
        if (latestPrice < m_last_bar.m_low)
          m_last_bar.m_low = latestPrice;
        // The live bar is written back at an index no later than the visible end or the last
        // stored intraday bar.
        m_last_index = Math.min(m_end_index, QDataContainer.s_intraday_list.length - 1);
        QDataContainer.s_intraday_list[m_last_index] = m_last_bar;
        // m_initialized stays false while init_data rebuilds from the updated bar.
        m_initialized = false;
        init_data();
        m_initialized = true;
      }
      m_price_cursor.m_high_price = m_price_cursor.m_low_price = (float) latestPrice;
    }
    m_chart_panel.repaint();
  }

  /*************************************************************
   *
   * init_overlay_trendlines
   *
   * Collects the trend lines that lie in the visible range.
   *
   ************************************************************/
  public void init_overlay_trendlines() {
    ISCharts.getInstance();
    // Without flag 1 or any lines, m_trendlines keeps whatever it held before.
    if (QLinesContainer.m_lines_vector.size() > 0 && ISCharts.test_flag(1)) {
      m_trendlines.clear();
      int max_lines = 0;
      for (QLineData line : (Vector<QLineData>) QLinesContainer.m_lines_vector) {
        if (line_in_view_rect(line)) {
          m_trendlines.add(line);
          ++max_lines;
        }
      }
    }
  } // end init overlay trendlines

}// end ChartFrame
