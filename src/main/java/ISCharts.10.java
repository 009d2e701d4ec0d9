import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.io.File;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.filechooser.FileFilter;

public class ISCharts  {

    /**
     * Created when the class is initialised. Every dialog here uses it as parent and is centred on
     * it.
     */
    static public  MainFrame    m_main_frame                   = new MainFrame( m_CTRL_FRAME_TITLE );

    public    JDialog   spinner_dlg   = null;
    private   JLabel    spinner_msg_label = null;
    /**
     * Shared by both update methods, so whichever ran last determines the text shown. It starts
     * empty.
     */
    private   JMultilineLabel indicator_info_label = new JMultilineLabel("");

	public static String m_tradier_consumer_key_x = "ZKFlldS8FLXVfaIu7Ezv7nE57IAmLN3F";
	public  static boolean m_tradier_access_token_pending_update = false;
	public static String m_computer_id = "";
	public static String s_tradier_enable_msg  = 
			"Tradier Brokerage gives you realtime streaming quotes, and allows you to place orders directly from Chartova charts!\n" +
			"Do you want to sign in or open account?\n\n" +
			"If you do not have a Tradier account, you will receive $50 rebate when you open one!\n"+
			"Be sure to select Chartova from Referral List!";
	public static String s_about_tradier_url = "http://www.chartova.example/about_tradier.html";


   /**
    * Sets the overlay description for an id. An id that matches no branch leaves the label's
    * previous text in place, because there is no fallback here.
    */
   public void update_overlay_info_label( int id) {

	   // The literal ids 1 and 2 are tested before the predicates, so if a predicate also accepted
	   // one of them, the literal branch would win.
	   if (id==1) {
       	indicator_info_label.setText("A simple moving average is formed by computing the average price of a security over a specific number of periods. Most moving averages are based on closing prices. A 5-day simple moving average is the five day sum of closing prices divided by five. As its name implies, a moving average is an average that moves. Old data is dropped as new data comes available. This causes the average to move along the time scale. Below is an example of a 5-day moving average evolving over three days.");
			   
	   } else if (id==2) {
	       	indicator_info_label.setText("Exponential moving averages reduce the lag by applying more weight to recent prices. The weighting applied to the most recent price depends on the number of periods in the moving average. ");
			   
	   } else if (is_donchian_channel( id )) {
	       	indicator_info_label.setText("Created by and named after Richard Donchian, the Donchian Channel is a prominent moving average indicator that tracks a security's highest highs and lowest lows over a set period of time. The price channel is established with two outer bands that are plotted equal to the highest high and lowest low over a set time interval. The first parameter is time period for upper band, and second parameter is period for lower band.");
			   
	   } else if (is_SuperTrend( id )) {
	       	indicator_info_label.setText("The SuperTrend Indicator is an excellent way to identify the existing marketplace trend. The indicator displays an obvious distinction between uptrends and downtrends. When the indicator is usually smooth and flipping from above to below it demonstrates there is absolutely no trend currently. The SuperTrend indicator is calculated utilizing the ATR to offset the indicator from the common price. When the price touches the SuperTrend collection it turns to the other direction. One of the advantages of the SuperTrend is definitely that it just moves in direction of the trend. The first parameter is ATR period, and second parameter is multiplier.");
			   
	   } else if (is_bollinger_band( id )) {
	       	indicator_info_label.setText("Developed by John Bollinger, Bollinger Bands are volatility bands placed above and below a moving average. Volatility is based on the standard deviation, which changes as volatility increases and decreases. The bands automatically widen when volatility increases and narrow when volatility decreases. This dynamic nature of Bollinger Bands also means they can be used on different securities with the standard settings.");

	   } else if (is_keltner_band( id )) {
	       	indicator_info_label.setText("Keltner Channels are volatility-based envelopes set above and below an exponential moving average. This indicator is similar to Bollinger Bands, which use the standard deviation to set the bands. Instead of using the standard deviation, Keltner Channels use the Average True Range (ATR) to set channel distance. Parameters are (EMA period, multiplier usually 2, ATR period)");
			   
	   } else if (is_parabolic_SAR( id )) {
	       	indicator_info_label.setText("Developed by Welles Wilder, the Parabolic SAR refers to a price-and-time-based trading system. Wilder called this the “Parabolic Time/Price System.” SAR stands for “stop and reverse,” which is the actual indicator used in the system. SAR trails price as the trend extends over time. The indicator is below prices when prices are rising and above prices when prices are falling. In this regard, the indicator stops and reverses when the price trend reverses and breaks above or below the indicator.");
			   
	   } else if (is_McGinley_Dynamic( id )) {
	       	indicator_info_label.setText("A little known technical indicator developed by John McGinley in 1990. The indicator attempts to solve a problem inherent in moving averages which use fixed time lengths (ie. a 10 or 21 period moving averages), a problem that causes those moving averages to be outrun in fast markets.");
			   
	   } else if (is_ichimoku_cloud( id ) || is_full_ichimoku( id )) {
	       	indicator_info_label.setText("The Ichimoku Cloud, also known as Ichimoku Kinko Hyo, is a versatile indicator that defines support and resistance, identifies trend direction, gauges momentum and provides trading signals. Ichimoku Kinko Hyo translates into “one look equilibrium chart”. With one look, chartists can identify the trend and look for potential signals within that trend. The indicator was developed by Goichi Hosoda, a journalist, and published in his 1969 book. Even though the Ichimoku Cloud may seem complicated when viewed on the price chart, it is really a straight forward indicator that is very usable. The parameters are (Tenkan-sen period, Kijun-sen period / forward shift, Senkou Span B)");
			   
	   }  
   }
   
   /**
    * Branches are tried in order and the first matching predicate sets the text. Any id no
    * predicate accepts gets the fallback message.
    */
   public void update_indicator_info_label(int id) {
	   
	   if (is_RSI_indicator( id )) {
	       	indicator_info_label.setText("A technical momentum indicator that compares the magnitude of recent gains to recent losses in an attempt to determine overbought and oversold conditions. Three parameters are (lookback,oversold,overbought). Typical lookback period is 14, and 30 is the oversold line, and 70 is the overbought line.");
			   
	   } else if (is_breakout_indicator( id )) {
	       	indicator_info_label.setText("Breakout ratio is the ratio of number of stocks breaking out its resistance trendline vs breaching support trendlines. This historical data is gathered since 2009 with Chartova's patent pending chart pattern engine. Since it is a broad measure of underlying market strength, it has been observed that breakout ratio can be an early indicator of overall market direction change.");
			   
	   } else if (is_MACD_indicator( id )) {
	       	indicator_info_label.setText("A trend-following momentum indicator that shows the relationship between two moving averages of prices. The MACD is calculated by subtracting the 26-day exponential moving average (EMA) from the 12-day EMA. A nine-day EMA of the MACD, called the \"signal line\", is then plotted on top of the MACD, functioning as a trigger for buy and sell signals.");
			   
	   } else if (is_Aroon_indicator( id )) {
	       	indicator_info_label.setText("The Aroon indicators measure the number of periods since price recorded an x-day high or low. There are two separate indicators: Aroon-Up and Aroon-Down. A 25-day Aroon-Up measures the number of days since a 25-day high. A 25-day Aroon-Down measures the number of days since a 25-day low. It is desgined to determine whether a stock is trending or not and how strong the trend is.");
			   
	   } else if (is_ADX_indicator( id )) {
	       	indicator_info_label.setText("The Average Directional Index (ADX), Minus Directional Indicator (-DI) and Plus Directional Indicator (+DI) represent a group of directional movement indicators that form a trading system developed by Welles Wilder. ADX is designed to measure the trend strength without regard to trend direction.");
			   
	   } else if (is_full_stochastic_indicator( id )) {
	       	indicator_info_label.setText("The Stochastic Oscillator is a momentum indicator that shows the location of the close relative to the high-low range over a set number of periods. %K (fast %K) line is defined over the first parameter lookback period, as (Current Close - Lowest Low)/(Highest High - Lowest Low) * 100. Second parameter is the SMA of %K, which smoothed %K, used in Full Stochastic. %D uses the 3rd parameter to calculate the SMA of smoothed %K. Signals can be triggered as %D crosses %K. Traditional settings use 80 as the overbought threshold and 20 as the oversold threshold. These levels can be adjusted to suit analytical needs and security characteristics. Readings above 80 for the 20-day Stochastic Oscillator would indicate that the underlying security was trading near the top of its 20-day high-low range. Readings below 20 occur when a security is trading at the low end of its high-low range.  Parameters are (lookback period for %K, smoothing factor for %K, SMA period for %D). Slow Stochastic is a specialized version with the second parameter set to 3.");
			   
	   } else if (is_slow_stochastic_indicator( id )) {
	       	indicator_info_label.setText("The Slow Stochastic is a specialized version of Full Stochastic with the second parameter set to 3.");
			   
	   } else if (is_fast_stochastic_indicator( id )) {
	       	indicator_info_label.setText("The Fast Stochastic is a unsmoothed version of Full Stochastic with %K appears rather choppy.");
			   
	   } else if (is_sentiment_indicator( id )) {
	       	indicator_info_label.setText("The news sentiment indicator displays a line for daily news sentiment, together with a moving average (default 5) bar chart. When the sentiment trend is positive the moving average moves above zero and the bar turns green, red for negative.");
			   
	   } else if (is_macro_sentiment_indicator( id )) {
	       	indicator_info_label.setText("Similar to news sentiment, but applies to broad market. When viewed with individual stocks, it can be used to show correlation or lack of to the overall market.");
			   
	   } else if (is_demark_indicator( id )) {
	       	indicator_info_label.setText("Derived from DeMark (TD Sequential Indicator), Trend reversal indicator predicts when a trend is over-extended and correction or reversal is about to happen. It uses exhaustion points by sequentially counting number of trending days to pinpoint market tops and bottoms. Also known as 9, 13 count indicator, it is famed for its reliability and exclusivity.");
			   
	   } else if (is_ATR_indicator( id )) {
	       	indicator_info_label.setText("Average True Range (ATR) is an indicator that measures volatility. Traditional volatility formula based only on the high-low range would fail to capture volatility from gap or limit moves. ATR captures this missing volatility. ATR = 14 day SMA of TR. Where TR is the maximum of Current High less the current Low or Current High less the previous Close or Current Low less the previous Close.");
			   
	   } else if (is_OBV_indicator( id )) {
	       	indicator_info_label.setText("On Balance Volume (OBV) measures buying and selling pressure as a cumulative indicator that adds volume on up days and subtracts volume on down days. OBV line is simply a running total of positive and negative volume. A period's volume is positive when the close is above the prior close. A period's volume is negative when the close is below the prior close.  Chartists can look for divergences between OBV and price to predict price movements or use OBV to confirm price trends.");
			   
	   } else if (is_ADL_indicator( id )) {
	       	indicator_info_label.setText("Developed by Marc Chaikin, the Accumulation Distribution Line is a volume-based indicator designed to measure the cumulative flow of money into and out of a security. Accumulation Distribution Line is a running total of each period's Money Flow Volume. First, a multiplier is calculated based on the relationship of the close to the high-low range. Second, the Money Flow Multiplier is multiplied by the period's volume to come up with a Money Flow Volume. A running total of the Money Flow Volume forms the Accumulation Distribution Line. Chartists can use this indicator to affirm a security's underlying trend or anticipate reversals when the indicator diverges from the security price.");
			   
	   } else if (is_MFI_indicator( id )) {
	       	indicator_info_label.setText("Also known as volume-weighted RSI, The Money Flow Index (MFI) is an oscillator that uses both price and volume to measure buying and selling pressure. MFI starts with the typical price for each period. Money flow is positive when the typical price rises (buying pressure) and negative when the typical price declines (selling pressure). A ratio of positive and negative money flow is then plugged into an RSI formula to create an oscillator that moves between zero and one hundred. As a momentum oscillator tied to volume, the Money Flow Index (MFI) is best suited to identify reversals and price extremes with a variety of signals.");
			   
	   } else if (is_Ultimate_indicator( id )) {
	       	indicator_info_label.setText("The Ultimate Oscillator is a momentum oscillator designed to capture momentum across three different time frames. The multiple time frame objective seeks to avoid the pitfalls of other oscillators. Many momentum oscillators surge at the beginning of a strong advance and then form bearish divergence as the advance continues. This is because they are stuck with one time frame. The Ultimate Oscillator attempts to correct this fault by incorporating longer time frames into the basic formula. Williams identified a buy signal a based on a bullish divergence and a sell signal based on a bearish divergence.");
			   
	   } else if (is_Chaikin_indicator( id )) {
	       	indicator_info_label.setText("The Chaikin Oscillator measures the momentum of the Accumulation Distribution Line using the MACD formula. This makes it an indicator of an indicator. The Chaikin Oscillator is the difference between the 3-day EMA of the Accumulation Distribution Line and the 10-day EMA of the Accumulation Distribution Line. Like other momentum indicators, this indicator is designed to anticipate directional changes in the Accumulation Distribution Line by measuring the momentum behind the movements. A momentum change is the first step to a trend change. Anticipating trend changes in the Accumulation Distribution Line can help chartists anticipate trend changes in the underlying security. The Chaikin Oscillator generates signals with crosses above/below the zero line or with bullish/bearish divergences.");
			   
	   } else if (is_CCI_indicator( id )) {
	       	indicator_info_label.setText("The Commodity Channel Index (CCI) is a versatile indicator that can be used to identify a new trend or warn of extreme conditions. CCI measures the current price level relative to an average price level over a given period of time. CCI is relatively high when prices are far above their average. CCI is relatively low when prices are far below their average. In this manner, CCI can be used to identify overbought and oversold levels.");
			   
	   } else if (is_Price_Relative_indicator( id )) {
	       	indicator_info_label.setText("The Price Relative, or sometimes called Relative Strength indicator (not to be confused with RSI) compares the performance of one security to another with a ratio chart. Often, the Price Relative indicator is used to compare the performance of a stock against a benchmark index, such as the SP500 (^GSPC). The parameter is the stock symbol you want to compare your current stock symbol to.");
			   
	   } else if (is_MACD_Histogram_indicator( id )) {
	       	indicator_info_label.setText("Same as MACD, but with signal lines removed. Histogram takes the full scale of the indicator window.");
			   
	   } else if (is_WilliamR_indicator( id )) {
	       	indicator_info_label.setText("Developed by Larry Williams, Williams %R is a momentum indicator that is the inverse of the Fast Stochastic Oscillator. Also referred to as %R, Williams %R reflects the level of the close relative to the highest high for the look-back period. In contrast, the Stochastic Oscillator reflects the level of the close relative to the lowest low. %R corrects for the inversion by multiplying the raw value by -100. As a result, the Fast Stochastic Oscillator and Williams %R produce the exact same lines, only the scaling is different. Williams %R oscillates from 0 to -100. Readings from 0 to -20 are considered overbought. Readings from -80 to -100 are considered oversold. Unsurprisingly, signals derived from the Stochastic Oscillator are also applicable to Williams %R.");
			   
	   } else if (is_PPO_indicator( id )) {
	       	indicator_info_label.setText("The Percentage Price Oscillator (PPO) is a momentum oscillator that measures the difference between two moving averages as a percentage of the larger moving average. As with its cousin, MACD, the Percentage Price Oscillator is shown with a signal line, a histogram and a centerline. Signals are generated with signal line crossovers, centerline crossovers and divergences. Because these signals are no different than those associated with MACD, this article will focus on a few differences between the two.");
			   
	   } else if (is_Bollinger_Bandwidth_indicator( id )) {
	       	indicator_info_label.setText("Bollinger BandWidth measures the percentage difference between the upper band and the lower band. BandWidth decreases as Bollinger Bands narrow and increases as Bollinger Bands widen. Because Bollinger Bands are based on the standard deviation, falling BandWidth reflects decreasing volatility and rising BandWidth reflects increasing volatility. The first parameter is moving average period of middle band, and 2nd parameter is the number of standard deviations for upper and lower bands.");
			   
	   } else {
	       	indicator_info_label.setText("Explanation not avilable");
	   }
	   
   } 

   /**
    * Shows the Tradier sign-in offer. Only "Yes" and "Learn More" act; "No" or closing the dialog
    * leaves every field unchanged.
    */
   public void inform_about_tradier() {
	   String message=s_tradier_enable_msg;
       String[] options = {"Yes", "No", "Learn More"};

       // With DEFAULT_OPTION and a custom options array, the return value is the index of the
       // chosen button: 0 for "Yes", 1 for "No", 2 for "Learn More", and CLOSED_OPTION (-1) if the
       // window is closed.
       int ret = JOptionPane.showOptionDialog(
       		m_main_frame, 
       		message, 
       		"Enable Tradier?", 
       		JOptionPane.DEFAULT_OPTION, 
    		JOptionPane.INFORMATION_MESSAGE, 
    		null, 
    		options, 
    		options[0]);

       // YES_OPTION equals 0, so this matches the first entry in options. Reordering the array
       // changes which button triggers authorization.
       if (ret==JOptionPane.YES_OPTION) {
    	   
           //redirect to tradier authorization screen
           m_tradier_access_token_pending_update = true;
    	   // The computer id goes in the state parameter, and the client id is the stored key
    	   // after it passes through decode_string.
    	   open_browser("https://production-api.tradier.com/v1/oauth/authorize?client_id=" 
    			   				+ decode_string(m_tradier_consumer_key_x) + "&scope=read,market,trade&state="+ m_computer_id);
       } else if (ret==JOptionPane.CANCEL_OPTION) {
    	   open_browser(s_about_tradier_url);
       }
   }

   /**
    * Builds the dialog on the first call and reuses it afterwards. Later calls only replace the
    * message text, so the title and the chart id from the first call stay.
    */
   public void show_spinner_dialog(String frmTitle, String dialog_msg, String chartwin_id) {
   	   if (spinner_dlg==null) {
    	   // The dialog is modal, so the setVisible(true) at the end blocks the caller until the
    	   // dialog is hidden, for example by close_spinner_dialog or the Cancel handler.
    	   spinner_dlg = new JDialog(m_main_frame, frmTitle, true);
    	   
    	   JButton cancel_button = new JButton("Cancel");
    	   // The file name is resolved against the working directory. If the file is missing, no
    	   // exception is thrown and the label shows only text.
    	   ImageIcon icon = new ImageIcon("ajax-loader.gif");

    	   // Lay out the labels in a panel.
    	   JPanel labelPane = new JPanel();
    	   labelPane.setLayout(new BoxLayout(labelPane, BoxLayout.Y_AXIS));
    	   spinner_msg_label = new JLabel(dialog_msg, icon, JLabel.CENTER);
    	   spinner_msg_label.setAlignmentX(Component.CENTER_ALIGNMENT);
    	   labelPane.add(spinner_msg_label);
    	   // Leaves a fixed 10-pixel vertical gap between the message and the button.
    	   labelPane.add(Box.createRigidArea(new Dimension(5,10)));
    	   cancel_button.setAlignmentX(Component.CENTER_ALIGNMENT);
    	   labelPane.add(cancel_button);

    	   // The chart window id is appended to the command, for example "cancel_button_3", so the
    	   // listener can read back which chart the cancel belongs to.
    	   cancel_button.setActionCommand("cancel_button_"+chartwin_id);
           cancel_button.addActionListener(new MyActionListener());

    	   spinner_dlg.add(labelPane);
    	   // With the X button disabled, the dialog can only go away through the Cancel button or
    	   // by being hidden in code.
    	   spinner_dlg.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE); // to disable X button
       } else {
           spinner_msg_label.setText(dialog_msg);
       }
       // Packs again on every call so the dialog resizes to fit a longer or shorter message.
       spinner_dlg.pack();	   spinner_dlg.setLocationRelativeTo(m_main_frame);
	   // Logged before setVisible, because on a modal dialog that call does not return until the
	   // dialog is hidden.
	   print_debug("Setting spinner visible");
	   spinner_dlg.setVisible(true); 
   }

   /**
    * Unlike show_spinner_dialog, this also replaces the title when the dialog already exists.
    */
   public void update_spinner_dialog(String frmTitle, String dialog_msg, String chartwin_id) {
	   if (spinner_dlg==null || spinner_msg_label==null) {
		   show_spinner_dialog(frmTitle,dialog_msg, chartwin_id);
	   } else {
		   spinner_dlg.setTitle(frmTitle);
		   spinner_msg_label.setText(dialog_msg);
	   }
	   spinner_dlg.pack();	   spinner_dlg.setLocationRelativeTo(m_main_frame);
	   spinner_dlg.setVisible(true);
   }

   /**
    * Hides the dialog without disposing it, so the next show or update reuses the same dialog and
    * label.
    */
   public void close_spinner_dialog() {
	   if (spinner_dlg!=null) {
		   spinner_dlg.setVisible(false);
	   }
   }
   
   /**
	* @brief Returns the double value from a combo box index.
	*/
   public double get_val_from_combo_index(ActionEvent event, double[] val_arr) {
       // val_arr must be ordered like the combo items. An index of -1 (nothing selected) or one
       // past the array's end throws ArrayIndexOutOfBoundsException.
       double val = 0;
	   // The event source must be a JComboBox, or the cast throws ClassCastException.
	   @SuppressWarnings("unchecked")
	   JComboBox<String> cb_inner = (JComboBox<String>)event.getSource();
       int val_idx = cb_inner.getSelectedIndex();
       val = val_arr[val_idx];
       return val;
   }

   /**
	* @brief Returns the string of the list at the combo box's selected index.
	*/
   public String get_str_val_from_combo(JComboBox<?> cb, String[] val_list) {
       // No bounds check: a selected index of -1 or one beyond val_list throws
       // ArrayIndexOutOfBoundsException.
       int val_idx = cb.getSelectedIndex();
       String item_str = "";
       
       item_str = val_list[val_idx];
       
       return item_str;
   }

   
   /**
	* @brief Returns the string value from a combo box index.
	*/
   public String get_str_val_from_combo_index(ActionEvent event, String[] val_list) {
       int val_idx;
       String item_str = "";
	   @SuppressWarnings("unchecked")
	   JComboBox<String> cb_inner = (JComboBox<String>)event.getSource();
       val_idx = cb_inner.getSelectedIndex();
       // An out-of-range index returns "" and makes the box editable. An index of -1 from typed
       // text is one case; with a 3-entry list, index 3 is another. A valid index locks the box
       // back to list choices.
       if (val_idx < val_list.length && val_idx >= 0) {
    	   cb_inner.setEditable(false);
           item_str = val_list[val_idx];
       } else {
    	   cb_inner.setEditable(true);
       }
       
       return item_str;
   }

	/**
	 * Uses Java's double syntax, so "NaN", "Infinity", "1e3", "2d" and values with surrounding
	 * spaces count as numbers. A null argument throws NullPointerException, which is not caught
	 * here.
	 */
	public boolean isANumber(String strValue) {
		try {
			new Double(strValue);
		} catch (NumberFormatException e) {
			return false;
		}
		return true;
	}

	/**
	 * Any unparseable text yields 0, which callers cannot tell apart from a real "0". Null throws
	 * NullPointerException rather than returning 0.
	 */
	public double myParseDouble(String strval) {
		double output_val = 0;
		try {
			output_val = new Double(strval).doubleValue();
		} catch (NumberFormatException e) {
			output_val = 0;
		}
		return output_val;
	}

	/**
	 * Null, text with spaces, decimals such as "1.5", and values outside the int range such as
	 * "3000000000" all yield 0. A leading "+" is accepted.
	 */
	public int myParseInt(String strval) {
		int output_val = 0;
		try {
			output_val = new Integer(strval).intValue();
		} catch (NumberFormatException e) {
			output_val = 0;
		}
		return output_val;
	}
	  
	    /**
	     * Directories are always accepted so the chooser can still navigate into folders. The
	     * extension match ignores case, so "A.PTF" is listed.
	     */
	    public class PTFFilter extends FileFilter {
	        public boolean accept(File f) {
	        	return f.getName().toLowerCase().endsWith(".ptf") || f.isDirectory();
	        }
	        public String getDescription() {
	        	return ("Portfolio files (*.ptf)");
	        }
	    }

	    /**
	     * Same rule as PTFFilter, for ".csc" files.
	     */
	    public class CSCFilter extends FileFilter {
	        public boolean accept(File f) {
	        	return f.getName().toLowerCase().endsWith(".csc") || f.isDirectory();
	        }
	        public String getDescription() {
	        	return ("Custom screener files (*.csc)");
	        }
	    }

	    /**
	     * Same rule as PTFFilter, for ".cvs" files.
	     */
	    public class CVSFilter extends FileFilter {
	        public boolean accept(File f) {
	        	return f.getName().toLowerCase().endsWith(".cvs") || f.isDirectory();
	        }
	        public String getDescription() {
	        	return ("CVS files (*.cvs)");
	        }
	    }

}
