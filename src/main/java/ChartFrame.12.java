import java.awt.Color;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

/**
 * Frame holding the chart settings and the two indicator slots, 0 and 1, each with its own engine,
 * line count and labels.
 */
public class ChartFrame extends JFrame
{
    /**
     * Default cursor range is ±1,000,000.
     */
    private double m_indicator_cursor_max = 1000000.0;
    private double m_indicator_cursor_min = -1000000.0;

    /**
     * Alpha 221 of 255 makes this color about 87% opaque.
     */
    public static Color dark_scientific_overlay2_color = new Color(255, 0, 0, 221);

    public static Color indicator_color_green = new Color(0, 204, 0);

    /**
     * The entries refer to the shared color constants; the ADX branch replaces slots 1 and 2 at
     * run time.
     */
    public static Color[] indicator_colors =
    {
        ChartFrame.dark_scientific_indicator_color1,
        ChartFrame.dark_scientific_indicator_color2,
        ChartFrame.dark_scientific_indicator_color3
    };

    public static Color[] overlay_colors =
    {
        ChartFrame.dark_scientific_overlay1_color,
        ChartFrame.dark_scientific_overlay2_color,
        ChartFrame.dark_scientific_overlay3_color
    };

    public static Color Tenkan_color = ChartFrame.dark_scientific_Tenkan_color;
    public static Color Kijun_color = ChartFrame.dark_scientific_Kijun_color;
    public static Color Chikou_color = ChartFrame.dark_scientific_Chikou_color;

    /**
     * One engine per indicator slot, indexed by slot.
     */
    private static Indicator_Engine[] indicator_engine = {null, null};
    /**
     * Line counts per slot; each call to the method below recomputes its slot.
     */
    public static int[] m_num_indicator_lines = {1, 0};

    private double m_logical_indicator_origin_y2 = 0;
    private double m_logical_indicator_extends_h2 = 0.0;

    public String[] m_overlay_labels = { "", "", "", "", "" };
    public String[] m_indicator_label = { "", "" };
    public String[] m_indicator_warning_label = { "", "" };
    public String m_chart_warning_label = "";

    /**
     * All four are static and shared by every frame. The indexes stay at -1 until they are set.
     */
    public static int m_start_index = -1;
    public static int m_indicator_start_index = -1;
    public static int m_end_index = -1;
    /**
     * 1 means one data point per candle.
     */
    public static int m_compression_ratio = 1;

    public double m_max_price = 0;
    /**
     * Neither price bound is reset in this method, so the range only widens across calls. Any
     * positive price lowers the starting minimum of 100000000.
     */
    public double m_min_price = 100000000;

    /**
     * One threshold per indicator slot, defaulting to 30 and 70.
     */
    public float[] m_rsi_oversold_line = {30, 30};
    public float[] m_rsi_overbought_line ={70, 70};

    /**
     * Applies the parameters for indicator slot `indicator` to its engine. It then computes one
     * QIndicatorData per day (daily charts) or per bar (intraday and weekly), widens the price and
     * indicator ranges, and builds the labels and warnings.
     */
    public void calculate_indicators_and_overlays(int indicator)
    {
        final int i = indicator;
        ISCharts ISCharts_instance = ISCharts.getInstance();

        int raw_index_to_draw;

        float band_multiplier = 2.0F;

        // The engine is reset before any parameter is applied.
        indicator_engine[i].reset();

        // Types matched by no branch below keep 0 lines.
        m_num_indicator_lines[i] = 0;

        if(ISCharts_instance.indicator_supports_MA_overlay(ISCharts.m_indicator_index[i]))
        {
            for(int j = 0; j < indicator_engine[i].m_indicator_overlay_periods.length; ++j)
            {
                try
                {
                    // An unparsable MA parameter is skipped, and that slot keeps the period it
                    // already had.
                    indicator_engine[i].m_indicator_overlay_periods[j] = Integer.parseInt(ISCharts.m_indicator_MA_params[j]);
                }
                catch(Exception e)
                {
                    continue;
                }
            }
        }

        // Only RSI in slot 0 narrows the cursor range to 0..100. Other cases leave the current
        // range as it is.
        if(i == 0 && ISCharts_instance.is_RSI_indicator_x(i))
        {
            m_indicator_cursor_max = 100;
            m_indicator_cursor_min = 0;
         } // end RSI

        if(ISCharts_instance.is_RSI_indicator_x(i) || ISCharts_instance.is_ATR_indicator_x(i) || ISCharts_instance.is_CCI_indicator_x(i) || ISCharts_instance.is_MFI_indicator_x(i) || ISCharts_instance.is_ROC_indicator_x(i))
        {
            m_num_indicator_lines[i] = 1;

            if(ISCharts_instance.is_RSI_indicator_x(i))
            {
                // The arrays are rebuilt on every call, so thresholds from an earlier RSI or CCI
                // never carry over. ATR, MFI and ROC leave them untouched.
                m_rsi_overbought_line = new float[] { 70, 70};
                m_rsi_oversold_line = new float[] { 30, 30 };
            }
            else if(ISCharts_instance.is_CCI_indicator_x(i))
            {
                m_rsi_overbought_line = new float[] { 100, 100 };
                m_rsi_oversold_line = new float[] { -100, -100 };
            }

            // Parameters are comma-separated, for example "14,30,70" for RSI.
            String[] ids = ISCharts.m_indicator_params[i].split(",");

            int param = 0;

            try
            {
                // The period is capped at 127. Example: "200,30,70" uses period 127. If ids[0]
                // does not parse, the period stays 0.
                param = Math.min(127, Integer.parseInt(ids[0]));

                if(ISCharts_instance.is_RSI_indicator_x(i) || ISCharts_instance.is_CCI_indicator_x(i))
                {
                    // Oversold is the second value and overbought the third, stored in this slot's
                    // entry. Example: "14,20,80" gives 20 and 80. A parse failure here leaves the
                    // defaults just assigned above.
                    m_rsi_oversold_line[i] = Integer.parseInt(ids[1]);
                    m_rsi_overbought_line[i] = Integer.parseInt(ids[2]);
                }
            }
            catch(Exception e)
            {
            }
            indicator_engine[i].m_indicator_period = param;

        }
        else if(ISCharts_instance.is_Bollinger_Bandwidth_indicator_x(i))
        {
            m_num_indicator_lines[i] = 1;

            String[] ids = ISCharts.m_indicator_params[i].split(",");

            if(ids.length == 2)
            {
                try
                {
                    // The first value goes to overlay period slot 6 and the second to the
                    // indicator period. Any other value count keeps the earlier settings.
                    indicator_engine[i].m_overlay_periods[6] = Integer.parseInt(ids[0]);
                    indicator_engine[i].m_indicator_period = Integer.parseInt(ids[1]);
                }
                catch(Exception e)
                {
                }
            }
        }//end Bollinger Bandwidth
        else if(ISCharts_instance.is_OBV_indicator_x(i) || ISCharts_instance.is_ADL_indicator_x(i) || ISCharts_instance.is_Price_Relative_indicator_x(i))
        {
            m_num_indicator_lines[i] = 1;
        }
        else if(ISCharts_instance.is_Aroon_indicator_x(i))
        {
            m_num_indicator_lines[i] = 2;

            try
            {
                int param = Integer.parseInt(ISCharts.m_indicator_params[i]);
                indicator_engine[i].m_indicator_period = param;
            }
            catch(Exception e)
            {
            }
        }
        else if(ISCharts_instance.is_ADX_indicator_x(i))
        {
            m_num_indicator_lines[i] = 3;
            // indicator_colors is static, so choosing ADX changes slots 1 and 2 for every later
            // caller until something assigns them again.
            indicator_colors[2] = dark_scientific_overlay2_color;
            indicator_colors[1] = indicator_color_green;

            int param = Integer.parseInt(ISCharts.m_indicator_params[i]);
            indicator_engine[i].m_indicator_period = param;
        }
        else if(ISCharts_instance.is_full_stochastic_indicator_x(i))
        {
            m_num_indicator_lines[i] = 2;

            String[] ids = ISCharts.m_indicator_params[i].split(",");
            if(ids.length != 3)
            {
                JOptionPane.showMessageDialog(this, "Error! Invalid Stochastic parameters: " + ISCharts.m_indicator_params[i]);
            }
            else
            {
                try
                {
                    indicator_engine[i].m_indicator_period = Integer.parseInt(ids[0]);
                    // The narrowing cast keeps only the low 8 bits. Values above 127 wrap, for
                    // example 200 becomes -56.
                    indicator_engine[i].m_buy_setup_count = (byte)Integer.parseInt(ids[1]);
                    indicator_engine[i].m_buy_countdown_count = (byte)Integer.parseInt(ids[2]);
                }
                catch(Exception e)
                {
                }
            }
        }
        else if(ISCharts_instance.is_slow_stochastic_indicator_x(i))
        {
            m_num_indicator_lines[i] = 2;

            String[] ids = ISCharts.m_indicator_params[i].split(",");

            if(ids.length != 2)
            {
                JOptionPane.showMessageDialog(this, "Error! Invalid Stochastic parameters: " + ISCharts.m_indicator_params[i]);
            }
            else
            {
                try
                {
                    indicator_engine[i].m_indicator_period = Integer.parseInt(ids[0]);
                    // Slow stochastic always uses 3 for the setup count; the second value goes to
                    // the countdown count.
                    indicator_engine[i].m_buy_setup_count = 3;
                    indicator_engine[i].m_buy_countdown_count = (byte)Integer.parseInt(ids[1]);
                }
                catch(Exception e)
                {
                }
            }
        }
        else if(ISCharts_instance.is_fast_stochastic_indicator_x(i))
        {
            m_num_indicator_lines[i] = 2;

            String[] ids = ISCharts.m_indicator_params[i].split(",");
            if(ids.length != 2)
            {
                JOptionPane.showMessageDialog(this, "Error! Invalid Stochastic parameters: " + ISCharts.m_indicator_params[i]);
            }
            else
            {
                try
                {
                    indicator_engine[i].m_indicator_period = Integer.parseInt(ids[0]);
                    // Fast stochastic stores -1 as the setup count; the second value goes to the
                    // countdown count.
                    indicator_engine[i].m_buy_setup_count = -1;
                    indicator_engine[i].m_buy_countdown_count = (byte)Integer.parseInt(ids[1]);
                }
                catch(Exception e)
                {
                }
            }
        }
        else if(ISCharts_instance.is_WilliamR_indicator_x(i))
        {
            m_num_indicator_lines[i] = 1;

            try
            {
                int param = Math.min(127, Integer.parseInt(ISCharts.m_indicator_params[i]));
                indicator_engine[i].m_indicator_period = param;
            }
            catch(Exception e)
            {
            }

            indicator_engine[i].m_buy_setup_count = 3;
            indicator_engine[i].m_buy_countdown_count = 3;
        }
        else if(ISCharts_instance.is_Chaikin_indicator_x(i))
        {
            m_num_indicator_lines[i] = 1;

            String[] ids = ISCharts.m_indicator_params[i].split(",");

            if(ids.length != 2)
            {
                JOptionPane.showMessageDialog(this, "Error! Invalid Chaikin parameters: " + ISCharts.m_indicator_params[i]);
            }
            else
            {
                try
                {
                    indicator_engine[i].m_buy_setup_count = (byte)Integer.parseInt(ids[0]);
                    indicator_engine[i].m_buy_countdown_count = (byte)Integer.parseInt(ids[1]);
                }
                catch(Exception e)
                {
                }
            }
        }
        else if(ISCharts_instance.is_Ultimate_indicator_x(i))
        {
            m_num_indicator_lines[i] = 1;

            String[] ids = ISCharts.m_indicator_params[i].split(",");

            if(ids.length != 3)
            {
                JOptionPane.showMessageDialog(this, "Error! Invalid Ultimate parameters: " + ISCharts.m_indicator_params[i]);
            }

            try
            {
                // Unlike the other types, the third value is the period, and the first two go to
                // the setup and countdown counts.
                indicator_engine[i].m_indicator_period = Integer.parseInt(ids[2]);
                indicator_engine[i].m_buy_setup_count = (byte)Integer.parseInt(ids[0]);
                indicator_engine[i].m_buy_countdown_count = (byte)Integer.parseInt(ids[1]);
            }
            catch(Exception e)
            {
            }
        }
        else if(ISCharts_instance.is_MACD_indicator_x(i) || ISCharts_instance.is_MACD_Histogram_indicator_x(i) || ISCharts_instance.is_PPO_indicator_x(i))
        {
            m_num_indicator_lines[i] = 3;

            String[] ids = ISCharts.m_indicator_params[i].split(",");

            if (ids.length != 3)
            {
                JOptionPane.showMessageDialog(this, "Error! Invalid MACD parameters: " + ISCharts.m_indicator_params[i]);
            }
            else
            {
                try
                {
                    indicator_engine[i].m_overlay_periods[3] = Integer.parseInt(ids[0]);
                    // The stored EMA is zeroed so the average restarts from the newly parsed
                    // period. Slot 4 is zeroed the same way.
                    indicator_engine[i].m_prev_ema_array[3] = 0; // reset

                    indicator_engine[i].m_overlay_periods[4] = Integer.parseInt(ids[1]);
                    indicator_engine[i].m_prev_ema_array[4] = 0;   // reset

                    indicator_engine[i].m_indicator_period = Integer.parseInt(ids[2]);
                }
                catch(Exception e)
                {
                }
            }
        }
        else if(ISCharts_instance.is_sentiment_indicator_x(i) || ISCharts_instance.is_macro_sentiment_indicator_x(i))
        {
            // Without raw indicator data the line count stays 0, so nothing is drawn for this
            // type.
            if(QDataContainer.s_raw_indicator_list != null && QDataContainer.s_raw_indicator_list.length > 0)
            {
                m_num_indicator_lines[i] = 2;

                try
                {
                    int param = Integer.parseInt(ISCharts.m_indicator_params[i]);
                    indicator_engine[i].m_indicator_period = param;
                }
                catch(Exception e)
                {
                }
            }
        }
        else if(ISCharts_instance.is_breakout_indicator_x(i))
        {
            if(QDataContainer.s_raw_indicator_list != null && QDataContainer.s_raw_indicator_list.length > 0)
            {
                m_num_indicator_lines[i] = 3;

                try
                {
                    int param = Integer.parseInt(ISCharts.m_indicator_params[i]);
                    indicator_engine[i].m_indicator_period = param;
                }
                catch(Exception e)
                {
                }
            }
        }
        else if(ISCharts_instance.is_demark_indicator_x(i))
        {
            m_num_indicator_lines[i] = 2;
        }

        // Each active MA adds a line, but only for indicator slot 0. Slot 1 keeps the count set by
        // its type branch.
        for(int k = 0; k < ISCharts.m_indicator_MA_index.length; ++k)
        {
            if (ISCharts.m_indicator_MA_index[k] > 0 && i == 0)
                m_num_indicator_lines[i]++;
        }

        for (int k = 0; k < ISCharts.m_overlay_types.length; ++k)
        {
            String[] ids;

            switch (ISCharts.m_overlay_types[k])
            {
                // Types 1 and 6 share this parsing: a period, then an optional offset.
                case 1:
                case 6:
                    // period with an optional offset
                    ids = ISCharts.m_overlay_params[k].split(",");

                    try
                    {
                        int param = Integer.parseInt(ids[0]);
                        indicator_engine[i].m_overlay_periods[k] = param;
                    }
                    catch (Exception e)
                    {
                    }

                    if(ids.length > 1)
                    {
                        try
                        {
                            int param = Integer.parseInt(ids[1]);
                            indicator_engine[i].m_overlay_offsets[k] = param;
                        }
                        catch (Exception e)
                        {
                        }
                    }
                    break;
                case 2:
                    // exponential average: period with an optional offset
                    ids = ISCharts.m_overlay_params[k].split(",");

                    // EMA overlays restart from zero whenever their parameters are reapplied.
                    indicator_engine[i].m_prev_ema_array[k] = 0;

                    try
                    {
                        int param = Integer.parseInt(ids[0]);
                        indicator_engine[i].m_overlay_periods[k] = param;
                    }
                    catch (Exception e)
                    {
                    }

                    indicator_engine[i].m_prev_ema_array[k] = 0;

                    if(ids.length > 1)
                    {
                        try
                        {
                            int param = Integer.parseInt(ids[1]);
                            indicator_engine[i].m_overlay_offsets[k] = param;
                        }
                        catch (Exception e)
                        {
                        }
                    }
                    break;
                case 3: // Bollinger band
                    ids = ISCharts.m_overlay_params[k].split(",");

                    if (ids.length != 2)
                    {
                        JOptionPane.showMessageDialog(this, "Error! Invalid Bollinger band parameters: " + ISCharts.m_overlay_params[k] + ", index: " + k);
                    }
                    else
                    {
                        try
                        {
                            indicator_engine[i].m_overlay_periods[k] = Integer.parseInt(ids[0]);
                            // band_multiplier is one local shared by every band overlay. The last
                            // Bollinger or Keltner entry parsed sets the multiplier for all bands
                            // below. Example: "20,2.5" gives period 20 and multiplier 2.5. It
                            // stays 2.0 when no band parses.
                            band_multiplier = Float.parseFloat(ids[1]);
                       }
                        catch(Exception e)
                        {
                        }
                    }
                    break;
                case 4: // Keltner band
                    ids = ISCharts.m_overlay_params[k].split(",");

                    if (ids.length != 3)
                    {
                        JOptionPane.showMessageDialog(this, "Error! Invalid Keltner band parameters: " + ISCharts.m_overlay_params[k]);
                    }
                    else
                    {
                        try
                        {
                            indicator_engine[i].m_overlay_periods[k] = Integer.parseInt(ids[0]);
                            band_multiplier = Float.parseFloat(ids[1]);
                            // m_keltner_ATR_period is also written by SuperTrend, and m_inc_AF by
                            // both Parabolic SAR and SuperTrend. When several of these overlays
                            // are set, the one with the higher index k wins.
                            indicator_engine[i].m_keltner_ATR_period = Integer.parseInt(ids[2]);
                        }
                        catch(Exception e)
                        {
                        }
                    }
                    break;
                case 5: // Parabolic SAR
                    ids = ISCharts.m_overlay_params[k].split(",");

                    if (ids.length != 2)
                    {
                        JOptionPane.showMessageDialog(this, "Error! Invalid Parabolic SAR parameters: " + ISCharts.m_overlay_params[k]);
                    }
                    else
                    {
                        indicator_engine[i].m_inc_AF = Float.parseFloat(ids[0]);
                        indicator_engine[i].m_max_AF = Float.parseFloat(ids[1]);
                    }
                    break;
                case 9: // Donchian channel
                    ids = ISCharts.m_overlay_params[k].split(",");

                    if (ids.length != 2)
                    {
                        JOptionPane.showMessageDialog(this, "Error! Invalid Donchian band parameters: " + ISCharts.m_overlay_params[k] + ", index: " + k);
                    }
                    else
                    {
                        try
                        {
                            indicator_engine[i].m_overlay_periods[k] = Integer.parseInt(ids[0]);
                            indicator_engine[i].m_donchian_period2 = Integer.parseInt(ids[1]);
                        }
                        catch(Exception e)
                        {
                        }
                    }
                    break;
                case 7:
                case 8:
                    // Ichimoku
                    ids = ISCharts.m_overlay_params[k].split(",");

                    if (ids.length != 3)
                    {
                        JOptionPane.showMessageDialog(this, "Error! Invalid Ichimoku parameters: " + ISCharts.m_overlay_params[k]);
                    }
                    try
                    {
                        int param0 = Integer.parseInt(ids[0]);
                        int param1 = Integer.parseInt(ids[1]);
                        int param2 = Integer.parseInt(ids[2]);

                        // Any period below 2 is rejected, and the engine keeps its previous
                        // Ichimoku periods.
                        if(param0 < 2 || param1 < 2 || param2 < 2)
                        {
                            JOptionPane.showMessageDialog(this, "Error! Invalid Ichimoku parameters: " + ISCharts.m_overlay_params[k]);
                        }
                        else
                        {
                            indicator_engine[i].m_Tenkan_period = param0;
                            indicator_engine[i].m_Kijun_period = param1;
                            indicator_engine[i].m_SenkouB_period = param2;
                        }
                    }
                    catch(Exception e)
                    {
                        // Non-numeric input, or fewer than three values, lands here. With fewer
                        // than three values this dialog follows the one shown above.
                        JOptionPane.showMessageDialog(this, "Error! Invalid Ichimoku parameters (2): " + ISCharts.m_overlay_params[k]);
                    }
                    break;
                case 10: // SuperTrend
                    ids = ISCharts.m_overlay_params[k].split(",");

                    if (ids.length != 2)
                    {
                        JOptionPane.showMessageDialog(this, "Error! Invalid SuperTrend paramters (ATR period, multiplier): " + ISCharts.m_overlay_params[k]);
                    }
                    else
                    {
                        indicator_engine[i].m_keltner_ATR_period = Integer.parseInt(ids[0]);
                        indicator_engine[i].m_inc_AF = Float.parseFloat(ids[1]);
                    }
                    break;
                default:
                    break;
            }
        }

        // overlay_colors is static; with Ichimoku it is replaced by the three Ichimoku line colors
        // for all later use.
        if(ISCharts_instance.has_ichimoku())
            overlay_colors = new Color[]{Tenkan_color, Kijun_color, Chikou_color};

        // init_arrays runs after every period and offset above is set. Slot 5 then takes the
        // volume MA period, replacing whatever it held.
        indicator_engine[i].init_arrays();
        indicator_engine[i].m_overlay_periods[5] = ISCharts.m_volume_MA_period;

        // Sentinels: any value below 100000 lowers the minimum and any value above -100000 raises
        // the maximum. Types that never update them pass these sentinels on to
        // init_indicator_ticks unchanged.
        double indicator_min = 100000;
        double indicator_max = -100000;
        double logical_min = 100000;
        double logical_max = -100000;
        boolean first_point = true;

        if(!ISCharts_instance.is_intraday_chart() && !ISCharts_instance.is_weekly_chart())
        {
            // One entry per day from m_indicator_start_index through m_end_index, both inclusive.
            int num_daily_data_points = m_end_index - m_indicator_start_index + 1;
            QDataContainer.s_indicator_lists[i] = new QIndicatorData[num_daily_data_points];

            if(QDataContainer.s_price_list != null)
            {
                for(int j = m_indicator_start_index; j <= m_end_index; ++j)
                {
                    QIndicatorData indicator_data = new QIndicatorData();

                    // The daily path scans by day index (false); the compressed path scans by bar
                    // index (true).
                    indicator_engine[i].scanRight(j, false);

                    if(ISCharts_instance.is_RSI_indicator_x(i))
                    {
                        indicator_engine[i].getRSIVal();
                        indicator_data.indicators[0] = indicator_engine[i].getRSIVal();
                        indicator_data.indicators[1] = indicator_engine[i].getIndicatorOverlayVal(0);
                        indicator_data.indicators[2] = indicator_engine[i].getIndicatorOverlayVal(1);
                    }
                    else if(ISCharts_instance.is_MFI_indicator_x(i))
                    {
                        indicator_data.indicators[0] = indicator_engine[i].getMFI();
                        indicator_data.indicators[1] = indicator_engine[i].getIndicatorOverlayVal(0);
                        indicator_data.indicators[2] = indicator_engine[i].getIndicatorOverlayVal(1);
                    }
                    else if(ISCharts_instance.is_ROC_indicator_x(i))
                    {
                        indicator_data.indicators[0] = indicator_engine[i].getROC();
                        indicator_data.indicators[1] = indicator_engine[i].getIndicatorOverlayVal(0);
                        indicator_data.indicators[2] = indicator_engine[i].getIndicatorOverlayVal(1);

                        // Only points from m_start_index on set the visible scale.
                        if(j >= m_start_index)
                        {
                            indicator_max = Math.max(indicator_max, indicator_data.indicators[0]);
                            indicator_min = Math.min(indicator_min, indicator_data.indicators[0]);
                        }
                    }
                    else if(ISCharts_instance.is_CCI_indicator_x(i))
                    {
                        indicator_data.indicators[0] = indicator_engine[i].getCCI();
                        indicator_data.indicators[1] = indicator_engine[i].getIndicatorOverlayVal(0);
                        indicator_data.indicators[2] = indicator_engine[i].getIndicatorOverlayVal(1);

                        if(j >= m_start_index)
                        {
                            indicator_max = Math.max(indicator_max, indicator_data.indicators[0]);
                            indicator_min = Math.min(indicator_min, indicator_data.indicators[0]);
                        }
                    }
                    else if(ISCharts_instance.is_Ultimate_indicator_x(i))
                    {
                        indicator_data.indicators[0] = indicator_engine[i].getUOVal();
                        indicator_data.indicators[1] = indicator_engine[i].getIndicatorOverlayVal(0);
                        indicator_data.indicators[2] = indicator_engine[i].getIndicatorOverlayVal(1);
                    }
                    else if(ISCharts_instance.is_ATR_indicator_x(i))
                    {
                        indicator_data.indicators[0] = indicator_engine[i].getATR();

                        if(j >= m_start_index)
                        {
                            indicator_max = Math.max(indicator_max, indicator_data.indicators[0]);
                            indicator_max = Math.max(indicator_max, indicator_data.indicators[1]);
                            indicator_max = Math.max(indicator_max, indicator_data.indicators[2]);

                            indicator_min = Math.min(indicator_min, indicator_data.indicators[0]);
                            indicator_min = Math.min(indicator_min, indicator_data.indicators[1]);
                            indicator_min = Math.min(indicator_min, indicator_data.indicators[2]);
                        }
                    }
                    else if(ISCharts_instance.is_OBV_indicator_x(i))
                    {
                        indicator_data.indicators[0] = indicator_engine[i].getOBV();
                        indicator_data.indicators[1] = indicator_engine[i].getIndicatorOverlayVal(0);
                        indicator_data.indicators[2] = indicator_engine[i].getIndicatorOverlayVal(1);

                        if(j >= m_start_index)
                        {
                            // The first visible value seeds both bounds, so cumulative series
                            // lying wholly outside ±100000 do not keep a sentinel as a bound.
                            if(first_point)
                            {
                                indicator_max = indicator_min = indicator_data.indicators[0];
                                first_point = false;
                            }
                            else
                            {
                                indicator_max = Math.max(indicator_max, indicator_data.indicators[0]);
                                indicator_max = Math.max(indicator_max, indicator_data.indicators[1]);
                                indicator_max = Math.max(indicator_max, indicator_data.indicators[2]);

                                indicator_min = Math.min(indicator_min, indicator_data.indicators[0]);
                                indicator_min = Math.min(indicator_min, indicator_data.indicators[1]);
                                indicator_min = Math.min(indicator_min, indicator_data.indicators[2]);
                            }
                        }
                    }
                    else if(ISCharts_instance.is_ADL_indicator_x(i) || ISCharts_instance.is_Chaikin_indicator_x(i) || ISCharts_instance.is_Bollinger_Bandwidth_indicator_x(i))
                    {
                        indicator_data.indicators[0] = indicator_engine[i].getADL();
                        indicator_data.indicators[1] = indicator_engine[i].getIndicatorOverlayVal(0);
                        indicator_data.indicators[2] = indicator_engine[i].getIndicatorOverlayVal(1);

                        if(ISCharts_instance.is_Chaikin_indicator_x(i))
                            indicator_data.indicators[0] = indicator_engine[i].getChaikin();
                        else if(ISCharts_instance.is_Bollinger_Bandwidth_indicator_x(i))
                        {
                            indicator_data.indicators[0] = indicator_engine[i].getBollingerBandwidth();
                        }

                        if(j >= m_start_index)
                        {
                            if(first_point)
                            {
                                indicator_max = indicator_min = indicator_data.indicators[0];
                                first_point = false;
                            }
                            else
                            {
                                indicator_max = Math.max(indicator_max, indicator_data.indicators[0]);
                                indicator_max = Math.max(indicator_max, indicator_data.indicators[1]);
                                indicator_max = Math.max(indicator_max, indicator_data.indicators[2]);

                                indicator_min = Math.min(indicator_min, indicator_data.indicators[0]);
                                indicator_min = Math.min(indicator_min, indicator_data.indicators[1]);
                                indicator_min = Math.min(indicator_min, indicator_data.indicators[2]);
                            }
                        }
                    }
                    else if(ISCharts_instance.is_Aroon_indicator_x(i))
                    {
                        indicator_data.indicators[0] = indicator_engine[i].getAroonUp();
                        indicator_data.indicators[1] = indicator_engine[i].getAroonDown();
                    }
                    else if(ISCharts_instance.is_ADX_indicator_x(i))
                    {
                        indicator_data.indicators[0] = indicator_engine[i].getADX();
                        indicator_data.indicators[1] = indicator_engine[i].get_pDI();
                        indicator_data.indicators[2] = indicator_engine[i].get_nDI();

                        if(j >= m_start_index)
                        {
                            indicator_max = Math.max(indicator_max, indicator_data.indicators[0]);
                            indicator_max = Math.max(indicator_max, indicator_data.indicators[1]);
                            indicator_max = Math.max(indicator_max, indicator_data.indicators[2]);

                            indicator_min = Math.min(indicator_min, indicator_data.indicators[0]);
                            indicator_min = Math.min(indicator_min, indicator_data.indicators[1]);
                            indicator_min = Math.min(indicator_min, indicator_data.indicators[2]);
                        }
                    }
                    else if(ISCharts_instance.is_full_stochastic_indicator_x(i) || ISCharts_instance.is_slow_stochastic_indicator_x(i) || ISCharts_instance.is_fast_stochastic_indicator_x(i))
                    {
                        indicator_data.indicators[0] = indicator_engine[i].getfullK();
                        indicator_data.indicators[1] = indicator_engine[i].getfullD();

                        if(j >= m_start_index)
                        {
                            indicator_max = Math.max(indicator_max, indicator_data.indicators[0]);
                            indicator_max = Math.max(indicator_max, indicator_data.indicators[1]);

                            indicator_min = Math.min(indicator_min, indicator_data.indicators[0]);
                            indicator_min = Math.min(indicator_min, indicator_data.indicators[1]);
                        }
                    }
                    else if(ISCharts_instance.is_WilliamR_indicator_x(i))
                    {
                        // Williams %R is fullK shifted down by 100, for example fullK 80 gives
                        // -20. Its scale is fixed at -100..0 on every point.
                        indicator_data.indicators[0] = indicator_engine[i].getfullK() - 100;

                        indicator_max = 0;
                        indicator_min = -100;
                    }
                    else if(ISCharts_instance.is_MACD_indicator_x(i) || ISCharts_instance.is_MACD_Histogram_indicator_x(i) || ISCharts_instance.is_PPO_indicator_x(i))
                    {
                        double macd = indicator_engine[i].getMACDLine();

                        double macd_sig = indicator_engine[i].getSignalLine();
                        // Example: MACD 1.2 and signal 0.9 give a histogram of 0.3. MACD Histogram
                        // scales to the histogram only, while MACD and PPO also include both
                        // lines.
                        double macd_hist = macd - macd_sig;

                        if(j >= m_start_index)
                        {
                            indicator_max = Math.max(indicator_max, macd_hist);
                            indicator_min = Math.min(indicator_min, macd_hist);

                            if(ISCharts_instance.is_MACD_indicator_x(i) || ISCharts_instance.is_PPO_indicator_x(i))
                            {
                                indicator_max = Math.max(indicator_max, macd);
                                indicator_min = Math.min(indicator_min, macd);
                                indicator_max = Math.max(indicator_max, macd_sig);
                                indicator_min = Math.min(indicator_min, macd_sig);
                            }
                        }

                        indicator_data.indicators[0] = macd;
                        indicator_data.indicators[1] = macd_sig;
                        indicator_data.indicators[2] = macd_hist;
                    }
                    else if(ISCharts_instance.is_Price_Relative_indicator_x(i))
                    {
                        if(QDataContainer.s_raw_indicator_list != null && QDataContainer.s_raw_indicator_list.length > 0)
                        {
                            int range_offset = 0;
                            int raw_range_index = j + range_offset;

                            if(raw_range_index < QDataContainer.s_raw_indicator_list.length)
                            {
                                // The stored entry becomes the very object held in
                                // s_raw_indicator_list, not a copy. Later writes to indicators[1]
                                // (sentiment) or indicators[2] (breakout) therefore also change
                                // the raw list. When raw_range_index is past the end of the raw
                                // list, the fresh empty QIndicatorData stays in its place.
                                indicator_data = QDataContainer.s_raw_indicator_list[raw_range_index];
                                double price_relative = indicator_data.indicators[0];

                                if(j >= m_start_index)
                                {
                                    indicator_max = Math.max(indicator_max, price_relative);
                                    indicator_min = Math.min(indicator_min, price_relative);
                                }
                            }
                        }
                    }
                    else if(ISCharts_instance.is_sentiment_indicator_x(i) || ISCharts_instance.is_macro_sentiment_indicator_x(i))
                    {
                        if(QDataContainer.s_raw_indicator_list != null && QDataContainer.s_raw_indicator_list.length > 0)
                        {
                            int range_offset = 0;

                            int raw_range_index = j + range_offset;

                            if(raw_range_index < QDataContainer.s_raw_indicator_list.length)
                            {
                                indicator_data = QDataContainer.s_raw_indicator_list[raw_range_index];
                                double sentiment_score = indicator_data.indicators[0];
                                double sentiment_avg = indicator_engine[i].get_SMA_sentiment();
                                indicator_data.indicators[1] = sentiment_avg;

                                if(j >= m_start_index)
                                {
                                    indicator_max = Math.max(indicator_max, sentiment_score);
                                    indicator_min = Math.min(indicator_min, sentiment_score);

                                    indicator_max = Math.max(indicator_max, sentiment_avg);
                                    indicator_min = Math.min(indicator_min, sentiment_avg);
                                }
                            }
                        }
                    }
                    else if(ISCharts_instance.is_breakout_indicator_x(i))
                    {
                        if(QDataContainer.s_raw_indicator_list != null && QDataContainer.s_raw_indicator_list.length > 0)
                        {
                            int range_offset = 0;
                            int raw_range_index = j + range_offset;

                            if(raw_range_index < QDataContainer.s_raw_indicator_list.length)
                            {
                                indicator_data = QDataContainer.s_raw_indicator_list[raw_range_index];
                                double upper_count = indicator_data.indicators[0];
                                double lower_count = indicator_data.indicators[1];
                                double diff_count = indicator_engine[i].get_SMA_breakout_difference();
                                indicator_data.indicators[2] = diff_count;

                                // The logical range spans every computed point, warm-up included,
                                // unlike indicator_max/min, which only count j >= m_start_index.
                                // It later becomes the origin and height of the secondary scale.
                                logical_max = Math.max(logical_max, diff_count);
                                logical_min = Math.min(logical_min, diff_count);

                                if(j >= m_start_index)
                                {
                                    indicator_max = Math.max(indicator_max, upper_count);
                                    indicator_min = Math.min(indicator_min, upper_count);

                                    indicator_max = Math.max(indicator_max, lower_count);
                                    indicator_min = Math.min(indicator_min, lower_count);
                                }
                            }
                        } // sanity test
                    }
                    else if(ISCharts_instance.is_demark_indicator_x(i))
                    {
                        indicator_data.indicators[0] = indicator_engine[i].packDeMarkInfo();
                        indicator_data.indicators[1] = indicator_engine[i].getCountdownStoploss();
                        indicator_data.indicators[2] = indicator_engine[i].getStoplossRange();
                    }

                    // Overlay slot 5 always carries the volume MA, whatever overlays are
                    // configured.
                    indicator_data.overlays[5] = indicator_engine[i].getOverlayVal(5);

                    if(ISCharts_instance.has_ichimoku())
                    {
                        indicator_data.overlays[0] = indicator_engine[i].getTenkanSen();
                        indicator_data.overlays[1] = indicator_engine[i].getKijunSen();
                        indicator_data.overlays[2] = indicator_engine[i].getChikouSen();
                        indicator_data.overlays[3] = indicator_engine[i].getSenkouA();
                        indicator_data.overlays[4] = indicator_engine[i].getSenkouB();

                        // A point counts toward the price range only when both the daily index and
                        // its compressed_index_to_begin_logical_index mapping reach m_start_index.
                        if(j >= m_start_index && compressed_index_to_begin_logical_index(j) >= m_start_index)
                        {
                            for(int k = 0; k <= 4; ++k)
                            {
                                double val = indicator_data.overlays[k];

                                if(val > m_max_price)
                                    m_max_price = val;

                                // Values of 0 or below never lower m_min_price; only positive
                                // values count.
                                if(val < m_min_price && val > 0)
                                    m_min_price = val;
                            }
                        }
                    }
                    else
                    {
                        for(int k = 0; k < ISCharts.m_overlay_types.length; ++k)
                        {
                            int overlay_type = ISCharts.m_overlay_types[k];

                            if(overlay_type <= 0)
                                continue;

                            double avg = indicator_engine[i].getOverlayVal(k);

                            if(j >= m_start_index)
                            {
                                if (avg > m_max_price)
                                    m_max_price = avg;

                                if (avg < m_min_price && avg > 0)
                                    m_min_price = avg;
                            }

                            indicator_data.overlays[k] = avg;

                            if (ISCharts_instance.is_bollinger_band(overlay_type))
                            {
                                double stdev = indicator_engine[i].getSTDVal(k, false);

                                double upper = avg + (stdev * band_multiplier);
                                double lower = avg - (stdev * band_multiplier);

                                // Slot 3 holds the band half-width, not a band line. The labels
                                // draw the band as avg minus and plus this value. Example: avg 50,
                                // stdev 2, multiplier 2 stores 4, and the label reads 46-54.
                                // Bollinger, Keltner and Donchian all write slot 3, so only the
                                // last band processed survives.
                                indicator_data.overlays[3] = stdev * band_multiplier;

                                if(j >= m_start_index)
                                {
                                    if (upper > m_max_price)
                                        m_max_price = upper;

                                    if (lower < m_min_price && lower > 0)
                                        m_min_price = lower;
                                }
                            }
                            else if(ISCharts_instance.is_donchian_channel(overlay_type))
                            {
                                double donchian_upper = indicator_engine[i].getDonchianUpper();
                                double donchian_lower = indicator_engine[i].getDonchianLower();
                                double donchian_avg = (donchian_upper + donchian_lower) / 2;

                                // Donchian stores the upper line in its own slot and the lower
                                // line itself (not a width) in slot 3. The label reads both
                                // directly.
                                indicator_data.overlays[k] = donchian_upper;
                                indicator_data.overlays[3] = donchian_lower;

                                if(j >= m_start_index)
                                {
                                    if (donchian_upper > m_max_price)
                                        m_max_price = donchian_upper;

                                    if (donchian_lower < m_min_price && donchian_lower > 0)
                                        m_min_price = donchian_lower;
                                }
                            }
                            else if (ISCharts_instance.is_keltner_band(overlay_type))
                            {
                                double ATR = indicator_engine[i].getKeltnerATR();

                                double upper = avg + (ATR * band_multiplier);
                                double lower = avg - (ATR * band_multiplier);

                                indicator_data.overlays[3] = ATR * band_multiplier;

                                if(j >= m_start_index)
                                {
                                    if (upper > m_max_price)
                                        m_max_price = upper;

                                    if (lower < m_min_price && lower > 0)
                                        m_min_price = lower;
                                }
                            }
                        }
                    }
                    // Slot 0 of the result holds day m_indicator_start_index. Example: indicator
                    // start 80, start 100, end 129 gives 50 entries; only entries 20..49 (j >=
                    // 100) feed the scale, and the earlier ones are warm-up.
                    QDataContainer.s_indicator_lists[i][j - m_indicator_start_index] = indicator_data;
                }
            }
            else
                JOptionPane.showMessageDialog(this, "Error: s_price_list not initialized. cannot calculate indicators!");
        }
        else
        {
            if(QDataContainer.s_compressed_list != null)
            {
                int num_daily_data_points = m_end_index - m_indicator_start_index + 1;
                // Each bar covers m_compression_ratio points, with a partial last bar rounded up.
                // Example: 10 points at ratio 3 gives ceil(3.33) = 4 bars, the last holding one
                // point.
                int num_bars_to_draw = (int)Math.ceil(num_daily_data_points / (double) m_compression_ratio);

                QDataContainer.s_indicator_lists[i] = new QIndicatorData[num_bars_to_draw];

                for(int j = 0; j < num_bars_to_draw; ++j)
                {
                    QIndicatorData indicator_data = new QIndicatorData();

                    indicator_engine[i].scanRight(j, true);

                    if(ISCharts_instance.is_RSI_indicator_x(i))
                    {
                        indicator_data.indicators[0] = indicator_engine[i].getRSIVal();
                        indicator_data.indicators[1] = indicator_engine[i].getIndicatorOverlayVal(0);
                        indicator_data.indicators[2] = indicator_engine[i].getIndicatorOverlayVal(1);
                    }
                    else if(ISCharts_instance.is_MFI_indicator_x(i))
                    {
                        indicator_data.indicators[0] = indicator_engine[i].getMFI();
                        indicator_data.indicators[1] = indicator_engine[i].getIndicatorOverlayVal(0);
                        indicator_data.indicators[2] = indicator_engine[i].getIndicatorOverlayVal(1);
                    }
                    else if(ISCharts_instance.is_ROC_indicator_x(i))
                    {
                        indicator_data.indicators[0] = indicator_engine[i].getROC();
                        indicator_data.indicators[1] = indicator_engine[i].getIndicatorOverlayVal(0);
                        indicator_data.indicators[2] = indicator_engine[i].getIndicatorOverlayVal(1);

                        // The compressed path has no m_start_index filter, so every bar, warm-up
                        // included, feeds the indicator scale.
                        indicator_max = Math.max(indicator_max, indicator_data.indicators[0]);
                        indicator_max = Math.max(indicator_max, indicator_data.indicators[1]);
                        indicator_max = Math.max(indicator_max, indicator_data.indicators[2]);

                        indicator_min = Math.min(indicator_min, indicator_data.indicators[0]);
                        indicator_min = Math.min(indicator_min, indicator_data.indicators[1]);
                        indicator_min = Math.min(indicator_min, indicator_data.indicators[2]);
                    }
                    else if(ISCharts_instance.is_CCI_indicator_x(i))
                    {
                        indicator_data.indicators[0] = indicator_engine[i].getCCI();
                        indicator_data.indicators[1] = indicator_engine[i].getIndicatorOverlayVal(0);
                        indicator_data.indicators[2] = indicator_engine[i].getIndicatorOverlayVal(1);
                    }
                    else if(ISCharts_instance.is_Ultimate_indicator_x(i))
                    {
                        indicator_data.indicators[0] = indicator_engine[i].getUOVal();
                        indicator_data.indicators[1] = indicator_engine[i].getIndicatorOverlayVal(0);
                        indicator_data.indicators[2] = indicator_engine[i].getIndicatorOverlayVal(1);
                    }
                    else if(ISCharts_instance.is_ATR_indicator_x(i))
                    {
                        indicator_data.indicators[0] = indicator_engine[i].getATR();

                        indicator_max = Math.max(indicator_max, indicator_data.indicators[0]);
                        indicator_min = Math.min(indicator_min, indicator_data.indicators[0]);
                    }
                    else if(ISCharts_instance.is_OBV_indicator_x(i))
                    {
                        indicator_data.indicators[0] = indicator_engine[i].getOBV();
                        indicator_data.indicators[1] = indicator_engine[i].getIndicatorOverlayVal(0);
                        indicator_data.indicators[2] = indicator_engine[i].getIndicatorOverlayVal(1);

                        if(first_point)
                        {
                            indicator_max = indicator_min = indicator_data.indicators[0];
                            first_point = false;
                        }
                        else
                        {
                            indicator_max = Math.max(indicator_max, indicator_data.indicators[0]);
                            indicator_max = Math.max(indicator_max, indicator_data.indicators[1]);
                            indicator_max = Math.max(indicator_max, indicator_data.indicators[2]);

                            indicator_min = Math.min(indicator_min, indicator_data.indicators[0]);
                            indicator_min = Math.min(indicator_min, indicator_data.indicators[1]);
                            indicator_min = Math.min(indicator_min, indicator_data.indicators[2]);
                        }
                    }
                    else if(ISCharts_instance.is_ADL_indicator_x(i) || ISCharts_instance.is_Chaikin_indicator_x(i) || ISCharts_instance.is_Bollinger_Bandwidth_indicator_x(i))
                    {
                        indicator_data.indicators[0] = indicator_engine[i].getADL();
                        indicator_data.indicators[1] = indicator_engine[i].getIndicatorOverlayVal(0);
                        indicator_data.indicators[2] = indicator_engine[i].getIndicatorOverlayVal(1);

                        if (ISCharts_instance.is_Chaikin_indicator_x(i))
                            indicator_data.indicators[0] = indicator_engine[i].getChaikin();
                        else if(ISCharts_instance.is_Bollinger_Bandwidth_indicator_x(i))
                        {
                            indicator_data.indicators[0] = indicator_engine[i].getBollingerBandwidth();
                        }

                        if(first_point)
                        {
                            indicator_max = indicator_min = indicator_data.indicators[0];
                            first_point = false;
                        }
                        else
                        {
                            indicator_max = Math.max(indicator_max, indicator_data.indicators[0]);
                            indicator_max = Math.max(indicator_max, indicator_data.indicators[1]);
                            indicator_max = Math.max(indicator_max, indicator_data.indicators[2]);

                            indicator_min = Math.min(indicator_min, indicator_data.indicators[0]);
                            indicator_min = Math.min(indicator_min, indicator_data.indicators[1]);
                            indicator_min = Math.min(indicator_min, indicator_data.indicators[2]);
                        }
                    }
                    else if(ISCharts_instance.is_Aroon_indicator_x(i))
                    {
                        indicator_data.indicators[0] = indicator_engine[i].getAroonUp();
                        indicator_data.indicators[1] = indicator_engine[i].getAroonDown();
                    }
                    else if(ISCharts_instance.is_ADX_indicator_x(i))
                    {
                        indicator_data.indicators[0] = indicator_engine[i].getADX();
                        indicator_data.indicators[1] = indicator_engine[i].get_pDI();
                        indicator_data.indicators[2] = indicator_engine[i].get_nDI();

                        indicator_max = Math.max(indicator_max, indicator_data.indicators[0]);
                        indicator_max = Math.max(indicator_max, indicator_data.indicators[1]);
                        indicator_max = Math.max(indicator_max, indicator_data.indicators[2]);

                        indicator_min = Math.min(indicator_min, indicator_data.indicators[0]);
                        indicator_min = Math.min(indicator_min, indicator_data.indicators[1]);
                        indicator_min = Math.min(indicator_min, indicator_data.indicators[2]);
                    }
                    else if(ISCharts_instance.is_full_stochastic_indicator_x(i) || ISCharts_instance.is_slow_stochastic_indicator_x(i) || ISCharts_instance.is_fast_stochastic_indicator_x(i))
                    {
                        indicator_data.indicators[0] = indicator_engine[i].getfullK();
                        indicator_data.indicators[1] = indicator_engine[i].getfullD();

                        indicator_max = Math.max(indicator_max, indicator_data.indicators[0]);
                        indicator_max = Math.max(indicator_max, indicator_data.indicators[1]);

                        indicator_min = Math.min(indicator_min, indicator_data.indicators[0]);
                        indicator_min = Math.min(indicator_min, indicator_data.indicators[1]);
                    }
                    else if(ISCharts_instance.is_WilliamR_indicator_x(i))
                    {
                        indicator_data.indicators[0] = indicator_engine[i].getfullK() - 100;

                        indicator_max = 0;
                        indicator_min = -100;
                    }
                    else if(ISCharts_instance.is_MACD_indicator_x(i) || ISCharts_instance.is_MACD_Histogram_indicator_x(i) || ISCharts_instance.is_PPO_indicator_x(i))
                    {
                        double macd = indicator_engine[i].getMACDLine();
                        double macd_sig = indicator_engine[i].getSignalLine();
                        double macd_hist = macd - macd_sig;

                        indicator_max = Math.max(indicator_max, macd_hist);
                        indicator_min = Math.min(indicator_min, macd_hist);

                        if(ISCharts_instance.is_MACD_indicator_x(i) || ISCharts_instance.is_PPO_indicator_x(i))
                        {
                            indicator_max = Math.max(indicator_max, macd);
                            indicator_min = Math.min(indicator_min, macd);

                            indicator_max = Math.max(indicator_max, macd_sig);
                            indicator_min = Math.min(indicator_min, macd_sig);
                        }

                        indicator_data.indicators[0] = macd;
                        indicator_data.indicators[1] = macd_sig;
                        indicator_data.indicators[2] = macd_hist;
                    }
                    else if(ISCharts_instance.is_demark_indicator_x(i))
                    {
                        indicator_data.indicators[0] = indicator_engine[i].packDeMarkInfo();
                        indicator_data.indicators[1] = indicator_engine[i].getCountdownStoploss();
                        indicator_data.indicators[2] = indicator_engine[i].getStoplossRange();
                    }

                    indicator_data.overlays[5] = indicator_engine[i].getOverlayVal(5);

                    if(ISCharts_instance.has_ichimoku())
                    {
                        indicator_data.overlays[0] = indicator_engine[i].getTenkanSen();
                        indicator_data.overlays[1] = indicator_engine[i].getKijunSen();
                        indicator_data.overlays[2] = indicator_engine[i].getChikouSen();
                        indicator_data.overlays[3] = indicator_engine[i].getSenkouA();
                        indicator_data.overlays[4] = indicator_engine[i].getSenkouB();

                        // In compressed mode j is a bar index, so it is mapped through
                        // compressed_index_to_begin_logical_index before comparing with
                        // m_start_index.
                        if(compressed_index_to_begin_logical_index(j) >= m_start_index)
                        {
                            for (int k = 0; k <= 4; ++k)
                            {
                                double val = indicator_data.overlays[k];

                                if(val > m_max_price)
                                    m_max_price = val;

                                if(val < m_min_price && val > 0)
                                    m_min_price = val;
                            }
                        }
                    }
                    else
                    {
                        for(int k = 0; k < ISCharts.m_overlay_types.length; ++k)
                        {
                            int overlay_type = ISCharts.m_overlay_types[k];

                            if(overlay_type <= 0)
                                continue;

                            double avg = indicator_engine[i].getOverlayVal(k);

                            if (compressed_index_to_begin_logical_index(j) >= m_start_index)
                            {
                                if (avg > m_max_price)
                                    m_max_price = avg;

                                if (avg < m_min_price && avg > 0)
                                    m_min_price = avg;
                            }

                            indicator_data.overlays[k] = avg;

                            if(ISCharts_instance.is_bollinger_band(overlay_type))
                            {
                                double stdev = indicator_engine[i].getSTDVal(k, true);

                                double upper = avg + (stdev * band_multiplier);
                                double lower = avg - (stdev * band_multiplier);

                                indicator_data.overlays[3] = stdev * band_multiplier;

                                if(j >= m_start_index)
                                {
                                    if (upper > m_max_price)
                                        m_max_price = upper;

                                    if (lower < m_min_price && lower > 0)
                                        m_min_price = lower;
                                }
                            }
                            else if(ISCharts_instance.is_donchian_channel(overlay_type))
                            {
                                double donchian_upper = indicator_engine[i].getDonchianUpper();
                                double donchian_lower = indicator_engine[i].getDonchianLower();
                                double donchian_avg = (donchian_upper + donchian_lower) / 2;

                                indicator_data.overlays[k] = donchian_upper;
                                indicator_data.overlays[3] = donchian_lower;

                                if(j >= m_start_index)
                                {
                                    if (donchian_upper > m_max_price)
                                        m_max_price = donchian_upper;

                                    if (donchian_lower < m_min_price && donchian_lower > 0)
                                        m_min_price = donchian_lower;
                                }
                            }
                            else if(ISCharts_instance.is_keltner_band(overlay_type))
                            {
                                double ATR = indicator_engine[i].getKeltnerATR();

                                double upper = avg + (ATR * band_multiplier);
                                double lower = avg - (ATR * band_multiplier);

                                indicator_data.overlays[3] = ATR * band_multiplier;

                                if(j >= m_start_index)
                                {
                                    if (upper > m_max_price)
                                        m_max_price = upper;

                                    if (lower < m_min_price && lower > 0)
                                        m_min_price = lower;
                                }
                            }
                        }
                    }
                    // The compressed result is indexed by bar, starting at 0.
                    QDataContainer.s_indicator_lists[i][j] = indicator_data;
                }
            }
            else
                JOptionPane.showMessageDialog(this, "Error: s_compressed_list not initialized. cannot calculate indicators!");
        }

        // The ticks are built from this call's range. Breakout then sets its secondary scale
        // separately.
        init_indicator_ticks(i, indicator_min, indicator_max);

        if(ISCharts_instance.is_breakout_indicator_x(i))
        {
            // Example: logical range -3..5 gives origin -3 and extent 8.
            m_logical_indicator_origin_y2 = logical_min;
            m_logical_indicator_extends_h2 = logical_max - logical_min;
        }

        // With no entries the method returns before the labels are touched, so labels from the
        // previous call remain.
        if(QDataContainer.s_indicator_lists[i] == null || QDataContainer.s_indicator_lists[i].length <= 0)
            return;

        // Labels show the newest computed entry.
        raw_index_to_draw = QDataContainer.s_indicator_lists[i].length - 1;
        QIndicatorData draw_data = QDataContainer.s_indicator_lists[i][raw_index_to_draw];
        
        // The warning is cleared first so each type below sets its own, or none.
        m_indicator_warning_label[i] = "";
        
        if(ISCharts_instance.is_RSI_indicator_x(i) || ISCharts_instance.is_Ultimate_indicator_x(i) || ISCharts_instance.is_ATR_indicator_x(i) || ISCharts_instance.is_OBV_indicator_x(i) || 
                        ISCharts_instance.is_Chaikin_indicator_x(i) || ISCharts_instance.is_Bollinger_Bandwidth_indicator_x(i) || ISCharts_instance.is_ADL_indicator_x(i) || ISCharts_instance.is_CCI_indicator_x(i) || ISCharts_instance.is_ROC_indicator_x(i) || ISCharts_instance.is_WilliamR_indicator_x(i) || ISCharts_instance.is_MFI_indicator_x(i))
        {
            m_indicator_label[i] = ISCharts_instance.get_indicator_name(i) + " (" + ISCharts.m_indicator_params[i] + ") " + ISCharts_instance.format_number(draw_data.indicators[0], 5, false);
        }
        else if(ISCharts_instance.is_Aroon_indicator_x(i))
        {
            m_indicator_label[i] = ISCharts_instance.get_indicator_name(i) + " (" + ISCharts.m_indicator_params[i] + ") "
                            + "Up:" + ISCharts_instance.format_number(draw_data.indicators[0], 5, false)
                            + ", Down:" + ISCharts_instance.format_number(draw_data.indicators[1], 5, false);
        }
        else if(ISCharts_instance.is_ADX_indicator_x(i))
        {
            m_indicator_label[i] = ISCharts_instance.get_indicator_name(i) + " (" + ISCharts.m_indicator_params[i] + ") "
                     + ISCharts_instance.format_number(draw_data.indicators[0], 5, false)
                     + ", +DI:" + ISCharts_instance.format_number(draw_data.indicators[1], 5, false)
                     + ", -DI:" + ISCharts_instance.format_number(draw_data.indicators[2], 5, false);
        }
        else if(ISCharts_instance.is_full_stochastic_indicator_x(i) || ISCharts_instance.is_slow_stochastic_indicator_x(i) || ISCharts_instance.is_fast_stochastic_indicator_x(i))
        {
            m_indicator_label[i] = ISCharts_instance.get_indicator_name(i) + " (" + ISCharts.m_indicator_params[i] + ") "
                    + "%K=" + ISCharts_instance.format_number(draw_data.indicators[0], 5, false)
                    + ", %D=" + ISCharts_instance.format_number(draw_data.indicators[1], 5, false);
        }
        else if(ISCharts_instance.is_MACD_indicator_x(i) || ISCharts_instance.is_MACD_Histogram_indicator_x(i) || ISCharts_instance.is_PPO_indicator_x(i))
        {
            m_indicator_label[i] = ISCharts_instance.get_indicator_name(i) + " (" + ISCharts.m_indicator_params[i] + ") ="
                    + " (" + ISCharts_instance.format_number(draw_data.indicators[0], 5, false)
                    + ", " + ISCharts_instance.format_number(draw_data.indicators[1], 5, false)
                    + ", " + ISCharts_instance.format_number(draw_data.indicators[2], 5, false)
                    + ")";
        }
        else if(ISCharts_instance.is_sentiment_indicator_x(i) || ISCharts_instance.is_macro_sentiment_indicator_x(i))
        {
            m_indicator_label[i] = ISCharts_instance.get_indicator_name(i) + " (" + ISCharts.m_indicator_params[i] + ") =" +
                    " (" + ISCharts_instance.format_number(draw_data.indicators[0], 5, false) +
                    ", " + ISCharts_instance.format_number(draw_data.indicators[1], 5, false) + ")";
            
            // Sentiment gets a warning only on intraday or weekly charts.
            if(!ISCharts_instance.is_intraday_chart() && !ISCharts_instance.is_weekly_chart())
                m_indicator_warning_label[i] = "";
            else
                m_indicator_warning_label[i] = "News Sentiment Indicator is best displayed in daily chart!";
        }
        else if(ISCharts_instance.is_Price_Relative_indicator_x(i))
        {
            m_indicator_label[i] = ISCharts_instance.get_indicator_name(i) + " (" + ISCharts.m_indicator_params[i] + ") " + ISCharts_instance.format_number(draw_data.indicators[0], 5, false);
            
            if(!ISCharts_instance.is_intraday_chart() && !ISCharts_instance.is_weekly_chart())
                m_indicator_warning_label[i] = "";
            else
                m_indicator_warning_label[i] = "Price Relative Indicator can only be displayed in daily chart!";
        }
        else if(ISCharts_instance.is_breakout_indicator_x(i))
        {
            // Breakout counts are formatted with DF0 and the MA difference with DF2.
            m_indicator_label[i] = "Breakout: " + ISCharts_instance.DF0.format(draw_data.indicators[0]) + ", Breakdown: " + ISCharts_instance.DF0.format(draw_data.indicators[1]) + ", MA.Diff: " + ISCharts_instance.DF2.format(draw_data.indicators[2]);

            if(!ISCharts_instance.is_intraday_chart() && !ISCharts_instance.is_weekly_chart()) 
                m_indicator_warning_label[i] = "";
            else
                m_indicator_warning_label[i] = "Breakout Ratio Indicator is best displayed in daily chart!";
        }
        else if(ISCharts_instance.is_demark_indicator_x(i))
        {
            m_indicator_label[i] = "";
            
            if(ISCharts_instance.demark_enabled())
            {
                // The DeMark warning is set only on daily charts. Intraday and weekly charts keep
                // the empty warning from above.
                if (!ISCharts_instance.is_intraday_chart() && !ISCharts_instance.is_weekly_chart())
                {
                    if (m_compression_ratio > 1)
                        m_indicator_warning_label[i] = "DeMark Indicator can only be displayed in 1 candle per day on EOD charts. Pinch zoom to reduce time span.";
                    else
                        m_indicator_warning_label[i] = "";
                }
            }
            else
            {
                m_indicator_warning_label[i] = "DeMark Indicator requires TD Package subscription. Please see payment menu for details.";
            }
        }

        for(int k = 0; k < ISCharts.m_indicator_MA_index.length; ++k)
        {
            if(ISCharts.m_indicator_MA_index[k] > 0)
                m_indicator_label[i] += " o" + (k + 1) + ":" + ISCharts_instance.format_number(draw_data.indicators[k + 1], 5, false);
        }

        // -1 means the overlay is absent; the warnings below test for it.
        int sar_overlay = -1, supertrend_overlay = -1;

        if(ISCharts_instance.has_ichimoku())
        {
            if(ISCharts_instance.ichimoku_enabled())
            {
                int draw_index = QDataContainer.s_indicator_lists[i].length - 1;

                // Ichimoku labels read the entry before the last one, while every other label
                // reads the last entry.
                QIndicatorData indicator_data_prev = QDataContainer.s_indicator_lists[i][draw_index - 1];

                m_overlay_labels[0] = "Tenkan-sen: " + ISCharts_instance.format_number(indicator_data_prev.overlays[0], 5, false);
                m_overlay_labels[1] = "Kijun-sen: " + ISCharts_instance.format_number(indicator_data_prev.overlays[1], 5, false);
                m_overlay_labels[2] = "Chikou-sen: " + ISCharts_instance.format_number(indicator_data_prev.overlays[2], 5, false);
                m_overlay_labels[3] = "Senkou-A: " + ISCharts_instance.format_number(indicator_data_prev.overlays[3], 5, false);
                m_overlay_labels[4] = "Senkou-B: " + ISCharts_instance.format_number(indicator_data_prev.overlays[4], 5, false);
            }
            else
            {
                m_chart_warning_label = "Ichimoku requires TD pack subscription.";
            }
        }
        else
        {
            // The chart warning is cleared only on the non-Ichimoku path.
            m_chart_warning_label = "";

            for(int j = 0; j < ISCharts.m_overlay_types.length; ++j)
            {
                int overlay_type = ISCharts.m_overlay_types[j];

                if(overlay_type <= 0)
                    continue;

                if(ISCharts_instance.is_parabolic_SAR(overlay_type))
                {
                    sar_overlay = j;
                    
                    m_overlay_labels[j] = ISCharts_instance.overlay_strs[overlay_type] + " (" + ISCharts.m_overlay_params[j] + ") " + ISCharts_instance.format_number(draw_data.overlays[j],5, false);
                }
                else if(ISCharts_instance.is_SuperTrend(overlay_type))
                {
                    supertrend_overlay = j;

                    m_overlay_labels[j] = ISCharts_instance.overlay_strs[overlay_type] + " (" + ISCharts.m_overlay_params[j] + ") " + ISCharts_instance.format_number(draw_data.overlays[j],5, false);
                }
                else if(ISCharts_instance.is_bollinger_band(overlay_type))
                {
                    m_overlay_labels[j] = ISCharts_instance.overlay_strs[overlay_type] + " (" + ISCharts.m_overlay_params[j] + ") " + ISCharts_instance.format_number(draw_data.overlays[j] - draw_data.overlays[3], 5, false) + "-" + ISCharts_instance.format_number(draw_data.overlays[j]  + draw_data.overlays[3], 5, false);
                }
                else if(ISCharts_instance.is_keltner_band(overlay_type))
                {
                    m_overlay_labels[j] = ISCharts_instance.overlay_strs[overlay_type] + " (" + ISCharts.m_overlay_params[j] + ") " + ISCharts_instance.format_number(draw_data.overlays[j] - draw_data.overlays[3], 5, false) + "-" + ISCharts_instance.format_number(draw_data.overlays[j]  + draw_data.overlays[3], 5, false);
                }
                else if(ISCharts_instance.is_donchian_channel(overlay_type))
                {
                    m_overlay_labels[j] = ISCharts_instance.overlay_strs[overlay_type] + " (" + ISCharts.m_overlay_params[j] + ") upper: " + ISCharts_instance.format_number(draw_data.overlays[j], 5, false)
                                         + ", lower:" + ISCharts_instance.format_number(draw_data.overlays[3], 5, false);
                }
                else
                {
                    int offset = indicator_engine[i].m_overlay_offsets[j];
                    // Example: last entry 49 with offset 5 labels the value at entry 44. Offset 0,
                    // or a target outside the list, falls back to the last entry.
                    int offset_index = raw_index_to_draw - offset;

                    // Offset 0 takes the fallback branch, which reads the same last entry.
                    if(offset_index != raw_index_to_draw && offset_index >= 0 && offset_index < QDataContainer.s_indicator_lists[i].length)
                    {
                        QIndicatorData indicator_data_prev1 = QDataContainer.s_indicator_lists[i][offset_index];
                        m_overlay_labels[j] = ISCharts_instance.overlay_strs[overlay_type] + " (" + ISCharts.m_overlay_params[j] + ") " + ISCharts_instance.format_number(indicator_data_prev1.overlays[j], 5, false);
                    }
                    else
                        m_overlay_labels[j] = ISCharts_instance.overlay_strs[overlay_type] + " (" + ISCharts.m_overlay_params[j] + ") " + ISCharts_instance.format_number(draw_data.overlays[j], 5, false);
                }
            }
        }

        // The warning applies only to daily charts with more than one point per candle. It
        // overrides the empty label set before the overlay loop.
        if(sar_overlay >= 0 && m_compression_ratio > 1 && !ISCharts_instance.is_intraday_chart() && !ISCharts_instance.is_weekly_chart())
        {
            m_chart_warning_label = "Parabolic SAR can only be displayed in 1 candle / day chart. Please adjust time frame!";
        }

        // This check runs after the Parabolic SAR check, so when both overlays are present the
        // SuperTrend warning is the one kept.
        if(supertrend_overlay >= 0 && m_compression_ratio > 1 && !ISCharts_instance.is_intraday_chart() && !ISCharts_instance.is_weekly_chart())
        {
            m_chart_warning_label = "SuperTrend can only be displayed in 1 candle / day chart. Please adjust time frame!";
        }
    }


}// end ChartFrame
