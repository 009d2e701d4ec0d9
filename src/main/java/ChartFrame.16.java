import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.image.RenderedImage;
import java.nio.ByteBuffer;
import java.util.Calendar;
import java.util.Date;
import javax.swing.JFrame;
import javax.swing.JPanel;

/**
 * Most range and layout state is static, so it is shared by every instance.
 */
public class ChartFrame extends JFrame {
    public static Font annotate_text_font = new Font("SansSerif", Font.PLAIN, 16);

    public  static int m_width   = 1000;
    public  static int m_height  = 500;
    static boolean m_initialized = false;
    static boolean m_paint_to_file = false;
    /**
     * Snapshot of the range that scroll_chart offsets from; zoom_chart refreshes it.
     */
    public  static int m_start_index_0 = -1;
    public  static int m_end_index_0   = -1;
    /* this is to pass the right parameter to annotate dialog/function*/
    protected static int m_annotate_x = 0, m_annotate_y = 0;
    public  static int m_screen_extends_width = 1000;

    public  static int m_fibo_offset_y = 0;
    /**
     * Reset to -1 whenever the visible range changes.
     */
    public  int m_current_index = -1;
    public  int m_last_index = 0;
    public  QBarData m_last_bar = null;
    public  static int m_start_index = -1;
    public  static int m_indicator_start_index = -1;
    public  static int m_end_index   = -1;
    public  static int m_compression_ratio = 1; /* 1 === no compression */

    public  int m_logical_begin_index = -1;
    public  int m_logical_end_index   = -1;


    public JPanel m_chart_panel = new ChartPanel();

    public  boolean m_buy_setup_complete = false;
    public  boolean m_sell_setup_complete = false;


    public String get_last_TR_indicator()
    {
        String s = "";
        
        ISCharts isCharts = ISCharts.getInstance();
        if (isCharts.m_indicator_index[0] > 0 && ISCharts.test_flag(256))
        {
            int j;
            double [] indicators = { 0.0f, 0.0f, 0.0f, 0.0f };
            {
                QIndicatorData iData = null;
                double [] f  = { 0.0f, 0.0f, 0.0f, 0.0f };

                // Only daily charts read the indicator; on intraday or weekly charts the array
                // stays 0.0, so no TR label is produced.
                if (!isCharts.is_intraday_chart() && !isCharts.is_weekly_chart())
                {
                    // m_last_index must lie at or after m_indicator_start_index and inside the
                    // indicator list, or this index fails.
                    iData = QDataContainer.s_indicator_lists[0][m_last_index - m_indicator_start_index];
                    for (j = 0; j < 4; j++)
                    {
                        f [j] += iData.indicators [j];
                    }

                    for (j = 0; j < 4; j++)
                    {
                        indicators [j] = f [j];
                    }
                }
            }
            if (isCharts.is_demark_indicator_x(0) && isCharts.demark_enabled() && (isCharts.is_intraday_chart() || isCharts.is_weekly_chart() || m_compression_ratio <= 1))
            {
                double bvalue = indicators [0];
                double svalue = indicators [1];
                double dvalue = indicators [2];
                byte[] bvalue_b = new byte[8];
                // The packed double is split into its raw bytes, most significant first, so byte 0
                // holds the buy count and byte 1 the sell count; each is a signed byte, so only 1
                // to 127 passes the > 0 tests.
                ByteBuffer.wrap(bvalue_b).putDouble(bvalue);

                byte tweezer_top_price_avg = bvalue_b[0];
                byte tweezer_bottom_price_avg = bvalue_b[1];
                byte pop_top_price_avg        = bvalue_b[2];
                byte pop_high_price_avg       = bvalue_b[3];
                byte dual_black_avg           = bvalue_b[4];
                byte dual_white_avg           = bvalue_b[5];
                byte TR_price_avg             = bvalue_b[6];

                if (tweezer_top_price_avg > 0)
                {
                    s = "TR_Buy (" + tweezer_top_price_avg + ")";
                }
                // When both counts are set, the sell label wins because it is assigned last.
                if (tweezer_bottom_price_avg > 0)
                {
                    s = "TR_Sell (" + tweezer_bottom_price_avg + ")";
                }
            }
        }
        return s;
    }


    public RenderedImage paint_chartframe_to_buffer()
    {
        // Image size follows the static m_width and m_height, not the panel's current size.
        BufferedImage bi = new BufferedImage(m_width, m_height, BufferedImage.TYPE_INT_RGB);
        Graphics2D ig2 = bi.createGraphics();
 
        // The flag is static and stays set only for the duration of this paint call.
        m_paint_to_file = true;
        m_chart_panel.paint(ig2);
        m_paint_to_file = false;

        ig2.dispose();

        return bi;
    }

    void add_earnings_annotate(String s)
    {
        System.out.println("earnings dates: " + s);
        int j;
        String [] earnings_dates = null;
        Calendar calendar = Calendar.getInstance();

        int k = 0;
        earnings_dates = s.split(",");
        QBarData bar = null;
        int diff     = -1;
        for (j = 0; j < earnings_dates.length; j++)
        {
            Date target_date = QDateParser.get_date_from_string(earnings_dates[j], "-");

            diff     = -1;
            bar      = null;
            while (true)
            {
                // k carries over between dates, so dates must be in ascending order and none may
                // fall after the last bar: the scan has no end bound on k.
                if (diff >= 0) break;
                Date a_date;
                bar = QDataContainer.s_price_list[k++];
                a_date = new Date(bar.get_time_val());
                diff = QDateParser.date_difference(a_date, target_date);
            }
            if (diff == 0)
            {
                AnnotateView av  = new AnnotateView(103, 6);
                av.m_text = "E";
                Graphics g = m_chart_panel.getGraphics();
                FontMetrics fontMetrics = g.getFontMetrics(annotate_text_font);
                int w = fontMetrics.stringWidth(av.m_text);
                int h = fontMetrics.getHeight();

                av.m_left_index  = k - 1;
                av.m_right_index = k;
                // The marker sits 1.5% above the bar's high, e.g. high 100.0 gives 101.5.
                av.m_low_price   = (float)(bar.get_high() * 1.015);
                // The top is one text height above the bottom, less 3 pixels, measured on screen.
                av.m_high_price  = screen_to_logical_y(logical_to_screen_y(av.m_low_price) - h + 3);

                QLinesContainer.add_annotate(av);
            }
            else
            {
                // Step back so the bar that passed this date is checked again against the next
                // date.
                k--;
            }
        }
    }

    void add_annotate_text(String annotate_text)
    {
        // Zero in either coordinate means no annotate point has been set.
        if (m_annotate_x > 0 && m_annotate_y > 0)
        {
            AnnotateView av  = new AnnotateView(101, 6);
            av.m_text = annotate_text;
            Graphics g = m_chart_panel.getGraphics();
            FontMetrics fontMetrics = g.getFontMetrics(annotate_text_font);
            int w = fontMetrics.stringWidth(av.m_text);
            int h = fontMetrics.getHeight();

            // x is clamped to 5 pixels past the chart extent; the left edge is moved back by one
            // compressed bar.
            av.m_left_index  = screen_x_to_logical_end_index(Math.min(m_screen_extends_width + 5, m_annotate_x)) - m_compression_ratio;
            av.m_low_price   = screen_to_logical_y(m_annotate_y);
            // The text box top is one font height above the clicked y.
            av.m_high_price  = screen_to_logical_y(m_annotate_y - h);
            av.m_right_index = screen_x_to_logical_end_index(Math.min(m_screen_extends_width + 5, m_annotate_x + w));

            QLinesContainer.add_annotate(av);
        }
    }

    /*
     * check for candlestick pattern across data
     */
    public int scan_candlestick_pattern()
    {
        int i, j;
        QBarData bar = null;
        int num_samples = 0;

        // Old pattern marks are cleared first, so they vanish even when scanning is disabled.
        QLinesContainer.clear_annotates_by_type(8);

        ISCharts isCharts = ISCharts.getInstance();
        if ((isCharts.is_intraday_chart() || isCharts.is_weekly_chart() || m_compression_ratio <= 1) && isCharts.candlestick_pattern_enabled())
        {
            int begin    = 0;
            int init     = 1;
            int self_len = 0;
            boolean changed = false;

            self_len = begin + ISCharts.m_candlestick_scan_duration + Candlestick_Engine.m_ATR_period;

            Candlestick_Engine cEngine = new Candlestick_Engine(ISCharts.m_candlestick_prior_trend_length);
            // Slots beyond the scan duration give the engine ATR_period bars of lookback; e.g.
            // duration 50 and ATR period 14 give 64 slots.
            Candlestick_Engine.s_candlestick_list = new QBarData[self_len - begin];

            for (j = begin, i = 0; j < self_len; j++, i++)
            {
                int index = screen_index_to_logical_end_index(i);
                bar = null;
                if (isCharts.is_intraday_chart())
                {
                    if (QDataContainer.s_intraday_list != null && QDataContainer.s_intraday_list.length > index)
                    {
                        bar = QDataContainer.get_compressed_bar_intraday(0, index, 1, m_last_index);
                    }
                }
                else
                {
                    if (QDataContainer.s_price_list != null && QDataContainer.s_price_list.length > index)
                    {
                        bar = QDataContainer.get_compressed_bar(0, index, 1, m_last_index);
                    }
                }
                // Storage is reversed: screen index 0 lands in the last slot, e.g. slot 63 of 64.
                // Bars outside the data stay null.
                Candlestick_Engine.s_candlestick_list[self_len - i - 1] = bar;
            }

            {
                int max_len = 0;
                boolean ret;

                Candlestick_Engine.calculate_indicators();

                max_len = Candlestick_Engine.getPatternSize(ISCharts.m_candlestick_index);

                init = 1;
                // The upper bound keeps a pattern of max_len bars inside the scanned span.
                for (i = ISCharts.m_x_offset; i < ISCharts.m_candlestick_scan_duration - max_len + 1; i++)
                {
                    ret = cEngine.match_pattern(ISCharts.m_candlestick_index, self_len - i - 1);
                    if (ret)
                    {
                        AnnotateView av  = new AnnotateView(8, 4);
                        // Only the first match gets flag 8 and becomes the selected highlight.
                        if (init != 0)
                        {
                            init = 0;
                            av.set_flag(8);
                            QLinesContainer.m_selected_highlight_object = av;
                        }
                        av.m_right_index = screen_index_to_logical_end_index(i);
                        av.m_left_index  = av.m_right_index - Candlestick_Engine.getPatternSize(ISCharts.m_candlestick_index) + 1;

                        bar = Candlestick_Engine.s_candlestick_list[self_len - i - 1];
                        av.m_high_price = (float)Candlestick_Engine.get_max_val(self_len - i - 1 - Candlestick_Engine.getPatternSize(ISCharts.m_candlestick_index)     + 1, self_len - i - 1);
                        av.m_low_price  = (float)Candlestick_Engine.get_min_val(self_len - i - 1 - Candlestick_Engine.getPatternSize(ISCharts.m_candlestick_index) + 1, self_len - i - 1);

                        // The count includes matches that were already present and not re-added.
                        num_samples++;
                        
                        changed = (QLinesContainer.add_unique_annotate(av, false) == true) ? true : changed;
                    }
                }
            }

            if (changed)
            {
                m_chart_panel.repaint();
            }
        }
        return num_samples;
    }

    public void generate_TDST_levels(int indicator_index)
    {
        ISCharts isCharts = ISCharts.getInstance();
        if (isCharts.is_demark_indicator_x(indicator_index) && ISCharts.test_flag(256))
        {
            int i;
            QBarData bar = null;
            int num_samples = 0;
            boolean changed = false;

            if (QDataContainer.s_indicator_lists[indicator_index] != null && (isCharts.is_intraday_chart() || isCharts.is_weekly_chart() || m_compression_ratio <=1) && isCharts.demark_enabled())
            {
                // Visible bars divided by the compression ratio, rounded up; e.g. start 100, end
                // 199, ratio 3 gives 34 samples.
                num_samples = (int)Math.ceil((double)(m_end_index - m_start_index + 1) / (m_compression_ratio));
                /* reset buy setup */
                m_buy_setup_complete  = false;

                for (i = 0; i < num_samples; i++)
                {
                    int index = screen_index_to_logical_end_index(i);

                    bar = null;
                    if (isCharts.is_intraday_chart())
                    {
                        if (QDataContainer.s_intraday_list != null && QDataContainer.s_intraday_list.length > index)
                        {
                            bar = QDataContainer.get_compressed_bar_intraday(0, index, 1, m_last_index);
                        }
                    }
                    else
                    {
                        if (QDataContainer.s_price_list != null && QDataContainer.s_price_list.length > index)
                        {
                            bar = QDataContainer.get_compressed_bar(0, index, 1, m_last_index);
                        }
                    }

                    if (isCharts.is_intraday_chart() || isCharts.is_weekly_chart())
                    {
                        if (QDataContainer.s_indicator_lists[indicator_index] != null)
                        {
                            // Indicator data is read from its end, so screen index 0 maps to the
                            // last entry.
                            int data_offset = QDataContainer.s_indicator_lists[indicator_index].length - i - 1;
                            changed = (TDST_gen_helper(QDataContainer.s_indicator_lists[indicator_index][data_offset], bar, i)) ? true : changed;
                        }
                    }
                    else
                    {
                        this.screen_index_to_logical_range(i);
                        int local_start = m_logical_begin_index - m_indicator_start_index;
                        int local_end   = m_logical_end_index   - m_indicator_start_index;
                        if (local_start >= 0 && local_end >= 0 && QDataContainer.s_indicator_lists[indicator_index] != null)
                        {
                            if (local_start < QDataContainer.s_indicator_lists[indicator_index].length && local_end < QDataContainer.s_indicator_lists[indicator_index].length)
                            {
                                // Only a screen index that maps to exactly one logical bar is
                                // used, so compressed bars are skipped.
                                if (m_logical_begin_index == m_logical_end_index)
                                {
                                    /* sanity check */
                                    if (QDataContainer.s_indicator_lists[indicator_index] != null)
                                    {
                                        changed = (TDST_gen_helper(QDataContainer.s_indicator_lists[indicator_index][m_logical_begin_index - m_indicator_start_index], bar, i)) ? true : changed;
                                    }
                                } /* checking m_logical_begin compare m_logical_end */
                            } /* checking data bounds limit */
                        } /* checking negative bounds */
                    } /* handling historical data */
                }
            }
            if (changed)
            {
                m_chart_panel.repaint();
            }
        }
    }


    public boolean TDST_gen_helper(QIndicatorData iData, QBarData bar, int i)
    {
        double mValue = iData.indicators[0];
        byte [] mValue_b = new byte[8];
        // Same byte layout as get_last_TR_indicator: byte 0 is the buy count, byte 1 the sell
        // count.
        ByteBuffer.wrap(mValue_b).putDouble(mValue);

        byte tweezer_top_price_avg = mValue_b[0];
        byte tweezer_bottom_price_avg = mValue_b[1];
        byte pop_top_price_avg = mValue_b[2];
        byte pop_high_price_avg = mValue_b[3];
        byte dual_black_avg     = mValue_b[4];
        byte dual_white_avg      = mValue_b[5];
        byte TR_price_avg       = mValue_b[6];

        boolean changed = false;

        ISCharts isCharts = ISCharts.getInstance();

        /* handle TDST fibo */
        if (tweezer_top_price_avg > 0)
        {
            // A buy count of 9 or more arms the setup; a later count of exactly 1 draws the level,
            // so the order of calls over i matters.
            if (tweezer_top_price_avg >= 9)
            {
                m_buy_setup_complete = true;
            }
            else if (tweezer_top_price_avg == 1)
            {
                if (m_buy_setup_complete)
                {
                    // The armed state is cleared even when bar is null, so that setup draws no
                    // level.
                    m_buy_setup_complete = false;
                    if (bar != null)
                    {
                        AnnotateView av  = new AnnotateView(7, 6);
                        av.m_left_index  = screen_index_to_logical_end_index(i);
                        // The level line spans 9 logical bars starting at the bar where the count
                        // was 1.
                        av.m_right_index = av.m_left_index + 8;
                        av.m_high_price  = av.m_low_price   = (float)bar.get_high();
                        {
                            boolean ret = QLinesContainer.add_unique_annotate(av, false);
                            changed = (ret) ? true : changed;
                            // The price label is added only when the line itself was new, so
                            // repeated runs do not stack labels.
                            if (ret)
                            {
                            {
                                AnnotateView av2 = new AnnotateView(101, 6);
                                
                                av2.m_left_index = av.m_right_index + 1;
                                // Label top is half of m_fibo_offset_y plus 1 pixel above the
                                // line, in screen space where y grows downward.
                                av2.m_high_price = screen_to_logical_y(logical_to_screen_y(av.m_low_price) - m_fibo_offset_y / 2 + 1);
                                av2.m_low_price  = av.m_low_price;
                                av2.m_text       = "R:" + isCharts.format_number(av.m_low_price, 5, false);
                                {
                                    Graphics g = m_chart_panel.getGraphics();
                                    FontMetrics fontMetrics = g.getFontMetrics(annotate_text_font);
                                    int w = fontMetrics.stringWidth(av2.m_text) + 1;
                                    // Label width is the text width plus 1 pixel, converted back
                                    // to logical bars and never below 0.
                                    av2.m_right_index = Math.max(0, screen_x_to_logical_end_index(logical_index_to_x_right(av2.m_left_index) + w));
                                }

                                QLinesContainer.add_annotate(av2);
                            }
                            }
                        }
                    }
                }
            } /* handling buy side */
        }

        if (tweezer_bottom_price_avg > 0)
        {
            // Unlike the buy side, only a count of exactly 9 arms the sell setup.
            if (tweezer_bottom_price_avg == 9)
            {
                m_sell_setup_complete = true;
            }
            else if (tweezer_bottom_price_avg == 1)
            {
                if (m_sell_setup_complete)
                {
                    m_sell_setup_complete = false;
                    if (bar != null)
                    {
                        AnnotateView av  = new AnnotateView(6, 6);
                        av.m_left_index  = screen_index_to_logical_end_index(i);
                        av.m_right_index = av.m_left_index + 8;
                        // The support line sits at the bar's low; the label text repeats that
                        // price.
                        av.m_high_price  = av.m_low_price = (float)bar.get_low();
                        {
                            boolean ret = QLinesContainer.add_unique_annotate(av, false);
                            changed = (ret) ? true : changed;
                            if (ret)
                            {
                            {
                                AnnotateView av2 = new AnnotateView(101, 6);
                                
                                av2.m_left_index = av.m_right_index + 1;
                                av2.m_high_price = screen_to_logical_y(logical_to_screen_y(av.m_low_price) - m_fibo_offset_y / 2 + 1);
                                av2.m_low_price  = av.m_low_price;
                                av2.m_text       = "S:" + isCharts.format_number(av.m_low_price, 5, false);
                                {
                                    Graphics g = m_chart_panel.getGraphics();
                                    FontMetrics fontMetrics = g.getFontMetrics(annotate_text_font);
                                    int w = fontMetrics.stringWidth(av2.m_text) + 1;
                                    av2.m_right_index = Math.max(0, screen_x_to_logical_end_index(logical_index_to_x_right(av2.m_left_index) + w));
                                }

                                QLinesContainer.add_annotate(av2);
                            }
                            }
                        }
                    }
                } /* end check for m_sell_setup_complete */
            } /* handling sell side */
        }

        return changed;
    }

    public void scroll_chart(int direction)
    {
        if (m_initialized)
        {
            boolean need_repaint = false;
            ISCharts isCharts = ISCharts.getInstance();

            int max_len = (m_end_index - m_start_index + 1);

            if (direction > 0 && m_start_index > 0)
            {
                // The new range is offset from the snapshot in m_start_index_0, so direction is an
                // absolute offset, not a step; the width max_len is kept.
                m_start_index = Math.max(0, m_start_index_0 - direction);
                m_end_index   = Math.max(0, m_start_index + max_len - 1);
                // Indicator data starts before the visible start by the smaller of the two
                // indicator offsets, never below 0.
                m_indicator_start_index = Math.max(Math.max(0, m_start_index - get_indicator_start_offset(0)), m_start_index - get_indicator_start_offset(1));

                need_repaint = true;
            }
            else if (direction < 0)
            {
                if (isCharts.is_intraday_chart())
                {
                    // The end may run m_x_offset bars past the data to leave empty room on the
                    // right.
                    if (m_end_index < QDataContainer.s_intraday_list.length + ISCharts.m_x_offset)
                    {
                        m_end_index = Math.min(QDataContainer.s_intraday_list.length + ISCharts.m_x_offset - 1, m_end_index_0 - direction);
                        m_start_index = Math.max(0, m_end_index - max_len + 1);
                        m_indicator_start_index = Math.max(Math.max(0, m_start_index - get_indicator_start_offset(0)), m_start_index - get_indicator_start_offset(1));
                    }
                    // A repaint is requested even when the end is already at its limit.
                    need_repaint = true;
                }
                else
                {
                    if (m_end_index < QDataContainer.s_price_list.length + ISCharts.m_x_offset)
                    {
                        m_end_index = Math.min(QDataContainer.s_price_list.length + ISCharts.m_x_offset - 1, m_end_index_0 - direction);
                        m_start_index = Math.max(0, m_end_index - max_len + 1);
                        m_indicator_start_index = Math.max(Math.max(0, m_start_index - get_indicator_start_offset(0)), m_start_index - get_indicator_start_offset(1));
                    }
                    need_repaint = true;
                }
            }

            if (need_repaint)
            {
                m_current_index = -1;
                // m_initialized is false while init_data runs, so a nested scroll or zoom call in
                // that window does nothing.
                m_initialized = false;
                init_data();
                m_initialized = true;
                m_chart_panel.repaint();
            }
        }
    }

    public void zoom_chart(int range_offset)
    {
        if (m_initialized)
        {
            // Offset of the midpoint from range_offset; e.g. start 100, end 199 and range_offset
            // 140 give 9, moving the start to 91.
            int scroll_offset = (m_start_index + m_end_index) / 2 - range_offset;

            // Snapshot the current range as the base that scroll_chart offsets from.
            m_start_index_0 = m_start_index;
            m_end_index_0   = m_end_index;

            scroll_chart(scroll_offset);
        }
    }

    public void set_last_index_and_bar()
    {
        m_last_index = 0;
        m_last_bar = null;
        ISCharts isCharts = ISCharts.getInstance();

        if (isCharts.is_intraday_chart() && QDataContainer.s_intraday_list != null && QDataContainer.s_intraday_list.length > 0)
        {
            // m_end_index may run past the data, so the last index is clamped to the final bar.
            m_last_index = Math.min(m_end_index, QDataContainer.s_intraday_list.length - 1);
            m_last_bar = QDataContainer.s_intraday_list[m_last_index];
        }
        else if (QDataContainer.s_price_list != null && QDataContainer.s_price_list.length > 0)
        {
            m_last_index = Math.min(m_end_index, QDataContainer.s_price_list.length - 1);
            m_last_bar = QDataContainer.s_price_list[m_last_index];
        }
    }

    public void print_debug(String s)
    {
        ISCharts isCharts = ISCharts.getInstance();
        if (isCharts.m_debug_on)
        {
            System.out.println(s);
        }
        return;
    }
    
} /* end of class ChartFrame */
