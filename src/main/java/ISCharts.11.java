import java.awt.Font;
import java.awt.event.KeyEvent;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.UUID;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class ISCharts
{
	/////////////////////////////////////////////////////////////////////
	/////////////////////////////////////////////////////////////////////
	public static Font m_smaller_font = null;
	public static Font m_system_font = null;
	public static Font m_larger_font = null;
	
	/**
	 * An empty list at startup brings up the welcome dialog instead of a quote refresh.
	 */
	public static ArrayList<StockInfo> stock_info_list = new ArrayList<StockInfo>();
	
	public static long m_quote_timestamp = 0;
	public static long m_screener_timestamp = 0;
	
	public static String m_computer_id = "";
	
	public static String m_external_storage_dir = "";
	
	public static String m_internal_storage_dir = "";
	
	public static String m_public_storage_dir = "examplesoft";
	
	public static int m_system_font_size = ISCharts.m_default_system_font_size;
	
	public static String m_current_screen_data_path = "";
	
	public static boolean m_force_refresh = false;
	
	public static String m_proxy_host = "";
	public static int m_proxy_port = 80;
	
	public static int m_activated_flags = ISCharts.m_default_activated_flags;
	
	public static int m_app_id = 1;
	
	public static String m_app_name = "Interactive Stock Charts ©";
	public static String m_author_name = "Examplesoft";
	public static String m_icon_name = "icon.png";

	///////////////////////
	
	public static int m_days_offset = 0;
	public static int m_usage_count = 0;
		
	/**
	 * Built during static initialization, while m_external_storage_dir is still "", so this starts
	 * as just the separator plus "irl.dat"; load_system_info rebuilds it once the directory is
	 * set.
	 */
	public static String s_irl_summary_path = m_external_storage_dir + File.separator + "irl.dat";
	
	/**
	 * Static fields initialize in textual order, so m_app_name and m_author_name must stay
	 * declared above this line and above the frame built from it.
	 */
	private static String m_CTRL_FRAME_TITLE = m_app_name + " by " + m_author_name;
	
	public static MainFrame m_main_frame = new MainFrame(m_CTRL_FRAME_TITLE);

	private JMenuBar menuBar = new JMenuBar();
	
	private JMenu fileMenu = new JMenu("File");

	private JMenuItem newMenuItem = new JMenuItem(newAction);
	private JMenuItem openMenuItem = new JMenuItem(openAction);

	private JMenuItem importMenuItem = new JMenuItem(importAction);
	
	private JMenuItem restoreMenuItem = new JMenuItem(restoreAction);

	private JMenuItem exitMenuItem = new JMenuItem(exitAction);
	private JMenuItem logoutMenuItem = new JMenuItem(logoutAction);

	private JMenuItem saveMenuItem = new JMenuItem(saveAction);
	private JMenuItem saveAsMenuItem = new JMenuItem(saveAsAction);

	private JMenu helpMenu = new JMenu("Help");
    private JMenuItem aboutMenuItem = new JMenuItem(aboutAction);

	private JMenuItem instructionsMenuItem = new JMenuItem(instructionsAction);
	private JMenuItem paymentMenuItem = new JMenuItem(paymentAction);
	
	private JMenu toolsMenu = new JMenu("Tools");
	private JMenuItem clearCacheMenuItem = new JMenuItem(clearCacheAction);
	
	private JMenuItem removeMenuItem = new JMenuItem("Remove");
	private JMenuItem chartMenuItem = new JMenuItem("Open Chart");
	private JMenuItem fundamentalsMenuItem = new JMenuItem("Fundamentals Data");
	private JMenuItem setAlertMenuItem = new JMenuItem("Set Alert");

	private JMenuItem buyMenuItem = new JMenuItem("Buy");
	private JMenuItem sellMenuItem = new JMenuItem("Sell");
	private JMenuItem optionsMenuItem = new JMenuItem("Option chains");
	private JPopupMenu m_popup_menu = new JPopupMenu();
	
	private JMenuItem removeFilterMenuItem = new JMenuItem("Remove Filter");
	
	private JMenuItem viewQualifiersMenuItem = new JMenuItem("View Qualifiers");
	private JPopupMenu m_custom_popup_menu = new JPopupMenu();
	
	public static JTabbedPane m_tabbedPane = new JTabbedPane(JTabbedPane.TOP, JTabbedPane.WRAP_TAB_LAYOUT);
	public static JPanel m_tab_portfolio = new JPanel();
	public static JPanel m_tab_screeners = new JPanel();	
	public static JPanel m_tab_custom_screeners = new JPanel();	
	public static JPanel m_tab_settings = new JPanel();
	
	private JTextField symbol_field = new JTextField(16);
	
	private JLabel screener_date_label = new JLabel("Screener date");
	
	public static QuoteTableModel2 quote_table_model = new QuoteTableModel2();

	public String m_user_dir_path = m_fsv.getDefaultDirectory().getAbsolutePath();
	
	/////////////////////////////////////////////////////////////////////
	/////////////////////////////////////////////////////////////////////	
	private void createGUI()
	{
	    JFrame.setDefaultLookAndFeelDecorated(false);

		// Zero width and height are replaced when pack() sizes the frame to its content.
		m_main_frame.setBounds(10, 10, 0, 0);

	    // Closing is left to the frame's own WindowListener registered below; without that
	    // listener the close button does nothing.
	    m_main_frame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
	    
		m_main_frame.setJMenuBar(menuBar);		

		menuBar.add(fileMenu);
		fileMenu.setMnemonic(KeyEvent.VK_F);
		
		fileMenu.add(newMenuItem);
		newMenuItem.setMnemonic(KeyEvent.VK_N);
		
		fileMenu.add(openMenuItem);
		openMenuItem.setMnemonic(KeyEvent.VK_O);
		
		fileMenu.add(importMenuItem);
		importMenuItem.setMnemonic(KeyEvent.VK_I);

		fileMenu.add(saveMenuItem);
		saveMenuItem.setMnemonic(KeyEvent.VK_S);
		
		fileMenu.add(saveAsMenuItem);
		saveAsMenuItem.setMnemonic(KeyEvent.VK_A);
		
		fileMenu.addSeparator();
		
		fileMenu.add(restoreMenuItem);
		restoreMenuItem.setMnemonic(KeyEvent.VK_R);
		
		fileMenu.addSeparator();

		fileMenu.add(logoutMenuItem);
		logoutMenuItem.setMnemonic(KeyEvent.VK_L);

		fileMenu.add(exitMenuItem);
		exitMenuItem.setMnemonic(KeyEvent.VK_X);

		//////////////////////////////////////////////////
		if(m_app_id == 1)
		{
			menuBar.add(toolsMenu);
			toolsMenu.setMnemonic(KeyEvent.VK_T);

			toolsMenu.add(clearCacheMenuItem);
			clearCacheMenuItem.setMnemonic(KeyEvent.VK_C);
		} 		
		
		//////////////////////////////////////////////////
		menuBar.add(helpMenu);
		helpMenu.setMnemonic(KeyEvent.VK_H);

		helpMenu.add(instructionsMenuItem);
		instructionsMenuItem.setMnemonic(KeyEvent.VK_I);

		helpMenu.add(paymentMenuItem);
		paymentMenuItem.setMnemonic(KeyEvent.VK_P);

		helpMenu.addSeparator();
		helpMenu.add(aboutMenuItem);
		aboutMenuItem.setMnemonic(KeyEvent.VK_A);
			
		///////////////////////////////////////////
		m_popup_menu.add(removeMenuItem);
		m_popup_menu.add(fundamentalsMenuItem);
		m_popup_menu.add(chartMenuItem);
		m_popup_menu.add(setAlertMenuItem);
		m_popup_menu.add(buyMenuItem);
		m_popup_menu.add(sellMenuItem);
		m_popup_menu.add(optionsMenuItem);
		
		buyMenuItem.addActionListener(new MyActionListener());
		sellMenuItem.addActionListener(new MyActionListener());
		optionsMenuItem.addActionListener(new MyActionListener());
		
		removeMenuItem.addActionListener(new MyActionListener());
		chartMenuItem.addActionListener(new MyActionListener());
		fundamentalsMenuItem.addActionListener(new MyActionListener());
		setAlertMenuItem.addActionListener(new MyActionListener());
		
		///////////////////////////////////////////
		m_custom_popup_menu.add(removeFilterMenuItem);
		m_custom_popup_menu.add(viewQualifiersMenuItem);
		
		removeFilterMenuItem.addActionListener(new MyActionListener());
		viewQualifiersMenuItem.addActionListener(new MyActionListener());
		
		//////////////////
		factory_reset(false);
		
		loadCache();
		
		//////////////////
		Font default_font = UIManager.getFont("Label.font");

		// Sizes are taken from m_system_font_size as it stands after loadCache; with 12 the fonts
		// are 12, 16 and 11 points.
		m_system_font = default_font.deriveFont(default_font.getStyle(), m_system_font_size);
		
		m_larger_font = default_font.deriveFont(default_font.getStyle(), m_system_font_size + 4);

		m_smaller_font = default_font.deriveFont(default_font.getStyle(), m_system_font_size - 1);

		javax.swing.UIManager.put("TextFieldUI", "com.sun.java.swing.plaf.windows.WindowsTextFieldUI");
 		
		// UIManager defaults only reach components whose UI is installed afterwards, which is why
		// this runs before the init_*_tab calls.
		UIManager.put("Label.font", m_system_font);

		UIManager.put("Panel.font", m_system_font);		
		UIManager.put("TextArea.font", m_system_font);
		UIManager.put("ComboBox.font", m_system_font);
		UIManager.put("TextField.font", m_system_font);
		UIManager.put("TabbedPane.font", m_system_font);
		UIManager.put("TitledBorder.font", m_system_font);
		UIManager.put("CheckBox.font", m_system_font);
		UIManager.put("Menu.font", m_system_font);
			
		///////////////////////////////////////////
		if(m_proxy_host.length() > 0)
		{
			System.setProperty("http.proxyHost", m_proxy_host);
			System.setProperty("http.proxyPort", "" + m_proxy_port);
		}
		
		///////////////////////////////////////////
		m_CTRL_FRAME_TITLE = m_app_name + " by " + m_author_name;
		
		init_portfolio_tab();
		
		init_screeners_tab();
		
		init_custom_screeners_tab();
		
		init_settings_tab();
		
		m_main_frame.addWindowListener(m_main_frame);		
		
		m_tabbedPane.addTab("Portfolio", ISCharts.m_tab_portfolio);
		m_tabbedPane.addTab("Screeners", ISCharts.m_tab_screeners);		
		m_tabbedPane.addTab("Custom Screeners", ISCharts.m_tab_custom_screeners);
		
		m_tabbedPane.addTab("Settings", ISCharts.m_tab_settings);
		
		m_tabbedPane.addChangeListener(new ChangeListener()
		{			
			public void stateChanged(ChangeEvent event)
			{
				// These indexes follow the addTab order above (0 Portfolio, 1 Screeners, 2 Custom
				// Screeners, 3 Settings); reordering the tabs changes which update runs. Settings
				// triggers nothing.
				if(m_tabbedPane.getSelectedIndex() == 1)
				{
					update_screeners();
				}
				else if(m_tabbedPane.getSelectedIndex() == 2)
				{
					m_force_refresh = false;
				
					update_custom_screener_dates();
				}
				else if(m_tabbedPane.getSelectedIndex() == 0)
				{
					update_quotes();
				}
			}
		});
		
		m_tabbedPane.setFont(m_smaller_font);
		
		m_main_frame.setContentPane(m_tabbedPane);
		
		if(m_usage_count < 4000)
		{
		}
		
		load_settings_fields();
		
		print_debug("activation_flags: " + m_activated_flags);
		
		// The icon is looked up next to this class; if it is not found, getResource returns null
		// and building the icon fails here.
		m_main_frame.setIconImage(new ImageIcon(this.getClass().getResource(m_icon_name)).getImage());
		
		m_main_frame.pack();
		
		// The frame is shown before the activation check and the welcome dialog so they have a
		// visible parent.
		m_main_frame.setVisible(true);
		
		checkActivation();		
		
		symbol_field.requestFocus();
				
		// An empty portfolio offers to load top trending stocks or a sample portfolio
		if(stock_info_list.size() > 0)
		{
			update_quotes();
		}
		else
		{
			String welcome_msg = "Your portfolio is empty.\nWould you like to load top trending stocks, sample portfolio or create your own?";
			String[] options = new String[3];
			
			options[0] = "Top Trending";
			options[1] = "Sample Portfolio";
			options[2] = "Create New";
			
			int response = JOptionPane.showOptionDialog(m_main_frame, 
		                    welcome_msg,
							"Welcome!",
		                    JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE,
		                    null, options, options[0]);
			
			// Closing the dialog returns -1 and, like Create New, loads nothing. The worker
			// argument matches the chosen option index.
			switch (response)
			{
				case 0:				
					m_force_refresh = false;
					
					top_trending_worker = new RetrieveTopTrendingWorker(0);
	
					top_trending_worker.execute();						
				
					break;
				case 1:
					m_force_refresh = false;
				
					top_trending_worker = new RetrieveTopTrendingWorker(1);
	
					top_trending_worker.execute();						
			
					break;
				case 2:					
				default:
					break;		
			}
		}
	}
	
	/////////////////////////////////////////////////////////////////////
	/////////////////////////////////////////////////////////////////////
	private void checkActivation()
	{
	}
	
	/////////////////////////////////////////////////////////////////////
	/////////////////////////////////////////////////////////////////////
	ListQuoteWorker list_quote_worker = null;
	
	protected void update_quotes()
	{
		long td = System.currentTimeMillis() - m_quote_timestamp;
		print_debug("time diff: " + td);
		
		// Quotes are refreshed at most every ten minutes
		if(td > 600000)
		{
			m_force_refresh = false;

			list_quote_worker = new ListQuoteWorker();

			list_quote_worker.execute();									
		}
									
		// Fired on every call so the table redraws from cached rows even when no fetch starts.
		quote_table_model.fireTableDataChanged();			
	}

	/////////////////////////////////////////////////////////////////////
	/////////////////////////////////////////////////////////////////////
	ScreenWorker screen_worker = null;
	
	protected void update_screeners()
	{
		// 3600000 ms is one hour. Inside that window the saved screen file is reused instead of
		// fetching.
		if((System.currentTimeMillis() - m_screener_timestamp) > 3600000)
		{
			m_force_refresh = false;

			screen_worker = new ScreenWorker();

			screen_worker.execute();									
		}
		else
		{
			File current_file = new File(m_current_screen_data_path);
			
			if(current_file.exists())
			{
				load_screen_file(m_current_screen_data_path);

				String message = "";
			
				String filename = current_file.getName();

				// The label shows the file name up to its first dot, e.g. "name.dat" gives "name".
				String date_str = filename.split("\\.")[0];
			
				screener_date_label.setText(date_str);

				update_screen_table();
			}
			else
			{
				// With no saved file, a fetch is forced for the newest offset even inside the
				// hour.
				m_force_refresh = true;
				
				m_days_offset = get_newest_offset();

				screen_worker = new ScreenWorker();

				screen_worker.execute();									
			}		
		}		
	}

	/////////////////////////////////////////////////////////////////////
	/////////////////////////////////////////////////////////////////////
	ScreenDatesWorker screen_dates_worker = null;	
	
	public ScreenDataWorker screen_data_worker = null;	
	
	protected void update_custom_screener_data()
	{
		// && binds tighter than ||, so the gate reads (test_activated_flag(16) fails and the app
		// id is not 2) or (app id 2 and m_activated_flags below 4). App id 2 compares the whole
		// flags value, not flag 16.
		if(test_activated_flag(16) == false && m_app_id != 2 || (m_app_id == 2 && m_activated_flags < 4))
		{
			String err_message = "You need Screeners Package subscription to use this feature! Please support!";
			
			if(m_app_id == 2)
			{
				err_message = "You need pro-version subscription. Please support!";
			}

			open_payment_page(err_message);
		
			return;
		}
		
		screen_data_worker = new ScreenDataWorker();

		screen_data_worker.execute();									
	}
	
	/**
	 * Uses the same gate and messages as update_custom_screener_data; change both together so data
	 * and dates never disagree on access.
	 */
	protected void update_custom_screener_dates()
	{
		if(test_activated_flag(16) == false && m_app_id != 2 || (m_app_id == 2 && m_activated_flags < 4))
		{
			String err_message = "You need Screeners Package subscription to use this feature! Please support!";
			
			if(m_app_id == 2)
			{
				err_message = "You need pro-version subscription. Please support!";
			}

			open_payment_page(err_message);
		
			return;
		}
		
		screen_dates_worker = new ScreenDatesWorker();

		screen_dates_worker.execute();									
	}

	/////////////////////////////////////////////////////////////////////
	/////////////////////////////////////////////////////////////////////
	public RetrieveTopTrendingWorker top_trending_worker = null;
	
	/////////////////////////////////////////////////////////////////////
	/////////////////////////////////////////////////////////////////////
	public String getMacAddress()
	{
		String MAC_address = "CN-";

		try
		{
			Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
			
			while (interfaces.hasMoreElements())
			{
				NetworkInterface network = interfaces.nextElement();
				
				byte[] mac = network.getHardwareAddress();
				
				if (mac != null)
				{
					for (int i = 0; i < mac.length; i++)
					{
						// Each byte becomes two uppercase hex digits, unsigned, with a dash
						// between bytes of one interface, e.g. bytes 0, 26, -1 give "00-1A-FF".
						// Interfaces are appended with no separator after the "CN-" prefix, and
						// ones without a hardware address add nothing.
						MAC_address += String.format("%02X%s", mac[i], (i < mac.length - 1) ? "-" : "");						
					}
				}				
			}
		}
		catch(SocketException se)
		{
			// On failure, whatever was gathered so far is returned, at least "CN-".
			se.printStackTrace();
		}
		
		return MAC_address;
	}
	
	/////////////////////////////////////////////////////////////////////
	/////////////////////////////////////////////////////////////////////
	public void load_system_info()
	{
		// Each folder is created if missing. A plain file already at that path is deleted first so
		// mkdirs can succeed. If creation still fails, that folder falls back to the user
		// directory.
		String base_path = m_user_dir_path + File.separator + "examplesoft";

		m_internal_storage_dir = base_path + File.separator + "internal";
		m_public_storage_dir = base_path + File.separator + "public";
		m_external_storage_dir = base_path + File.separator + "external";

		File f = new File(base_path);

		if(f.isDirectory() == false)
		{
			if(f.isFile())
			{
				f.delete();
			}
		
			if(f.mkdirs() == false)
			{
				base_path = m_user_dir_path;
			}
		}
		
		f = new File(m_internal_storage_dir);

		if(f.isDirectory() == false)
		{
			if(f.isFile())
			{
				f.delete();
			}
		
			if(f.mkdirs() == false)
			{
				m_internal_storage_dir = m_user_dir_path;
			}
		}
		
		f = new File(m_external_storage_dir);

		if(f.isDirectory() == false)
		{
			if(f.isFile())
			{
				f.delete();
			}
		
			if(f.mkdirs() == false)
			{
				m_external_storage_dir = m_user_dir_path;
			}
		}
	
		f = new File(m_public_storage_dir);

		if(f.isDirectory() == false)
		{
			if(f.isFile())
			{
				f.delete();
			}
		
			if(f.mkdirs() == false)
			{
				m_public_storage_dir = m_user_dir_path;
			}
		}

		m_computer_id = compose_unique_id();	
	
		// The MAC string is used when the stored id cannot be read, written or is empty.
		if(m_computer_id.equals("invalid_device_id") || m_computer_id.length() == 0)
		{
			m_computer_id = getMacAddress();
		}
	
		s_irl_summary_path = m_external_storage_dir + File.separator + "irl.dat";
	
		print_debug("Computer id is: " + m_computer_id);

		load_currency_file();
		load_crypto_file();
		load_klse_file();
	}

	/////////////////////////////////////////////////////////////////////
	/////////////////////////////////////////////////////////////////////
	public boolean invalid_mac_address(String mac)
	{
		// Only the empty string counts as invalid here.
		return (mac.length() == 0);
	}
	
	/////////////////////////////////////////////////////////////////////
	/////////////////////////////////////////////////////////////////////
	public String compose_unique_id()
	{
		String random_id = "invalid_device_id";
	
		String unique_path = "";
	
		unique_path = (m_user_dir_path + File.separator + "Systems");

		File f = new File(unique_path);

		if(f.isDirectory() == false)
		{
			if(f.isFile())
			{
				f.delete();
			}
		
			if(f.mkdirs() == false)
			{
				unique_path = m_user_dir_path;
			}
		}
			
		//////////////////////////////////////////////////////////////////////////	
		unique_path += (File.separator + "Users");

		f = new File(unique_path);

		if(f.isDirectory() == false)
		{
			if(f.isFile())
			{
				f.delete();
			}
		
			if(f.mkdirs() == false)
			{
				unique_path = m_user_dir_path;
			}
		}

		//////////////////////////////////////////////////////////////////////////	
		unique_path += (File.separator + "PerfLogs");

		f = new File(unique_path);

		if(f.isDirectory() == false)
		{
			if(f.isFile())
			{
				f.delete();
			}
		
			if(f.mkdirs() == false)
			{
				unique_path = m_user_dir_path;
			}
		}	

		//////////////////////////////////////////////////////////////////////////	
		unique_path += (File.separator + "Branch");

		f = new File(unique_path);

		if(f.isDirectory() == false)
		{
			if(f.isFile())
			{
				f.delete();
			}
		
			if(f.mkdirs() == false)
			{
				unique_path = m_user_dir_path;
			}
		}

		//////////////////////////////////////////////////////////////////////////	
		unique_path += (File.separator + "eorfu834fuh434");

		f = new File(unique_path);

		if(f.isDirectory() == false)
		{
			if(f.isFile())
			{
				f.delete();
			}
		
			if(f.mkdirs() == false)
			{
				unique_path = m_user_dir_path;
			}
		}

		//////////////////////////////////////////////////////////////////////////	
		unique_path += (File.separator + "hfifj04jfb4.dat");

		f = new File(unique_path);

		// Reuse a stored id, otherwise generate and store a new one
		if(f.isFile())
		{
			try
			{
				BufferedReader reader = new BufferedReader(new FileReader(f));

				String line = reader.readLine();

				// An empty first line leaves the "invalid_device_id" sentinel, which makes
				// load_system_info fall back to the MAC string.
				if(line != null && line.length() > 0)
				{
					random_id = line;
				}

				reader.close();
			}
			catch(Exception e) 
			{
				// Any read or write failure also returns the sentinel rather than throwing.
				random_id = "invalid_device_id";
			}
		}
		else
		{
			try
			{
				random_id = UUID.randomUUID().toString();
				BufferedWriter writer = new BufferedWriter(new FileWriter(f));
			
				writer.write(random_id);

				writer.close();
			}
			catch(Exception e) 
			{
				random_id = "invalid_device_id";
			}
		}

		return random_id;
	}
}
