/*
 * Shows a window that lists option expiry dates for one symbol as a tree and loads each date's
 * option chain on demand. populate_expiration_dates fetches the dates on the calling thread and
 * adds them as level-1 nodes under the root. A double-click or Enter on a date starts an
 * OptionChainsWorker, which fetches and parses the chain in the background, fills options_list on
 * the event thread, and then sorts it and adds level-2 nodes under the selected date. Option nodes
 * are matched back to their records only by display text, through get_option_by_node, which the
 * popup menu, double-click and Enter handlers use. m_selected_node is shared by the listeners and
 * the worker, and a modal spinner dialog tracks the worker's progress messages.
 */
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.UIManager;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import org.json.JSONArray;
import org.json.JSONObject;

public class OptionsFrame extends JFrame
{
	private JLabel screen_name_label = new JLabel(""); 
	private JTree options_tree = null;
	private DefaultTreeModel tree_model = null;
	private DefaultMutableTreeNode tree_root = null;
	/**
	 * Set by populate_expiration_dates and read by the worker when it builds the chain URL, so the
	 * dates must be loaded before any chain.
	 */
	private String m_symbol = "";
	/**
	 * Tree level tells the node kind: 0 is the root, 1 an expiry date, 2 an option. It is written
	 * by the selection listener and the mouse handlers, and read by the worker and the menu
	 * actions.
	 */
	private DefaultMutableTreeNode m_selected_node = null;
	private JScrollPane screener_scrollPane = null;
	private JMenuItem buyMenuItem = new JMenuItem("Buy");
	private JMenuItem sellMenuItem = new JMenuItem("Sell");
	private JMenuItem addMenuItem = new JMenuItem("Add to portfolio");
	private JPopupMenu m_popup_menu = new JPopupMenu();
	/**
	 * Created on first use and then reused; it is hidden, never disposed, between fetches.
	 */
	public JDialog spinner_dlg = null;
	private JLabel spinner_msg_label = null;
	/**
	 * Static, so every OptionsFrame shares it. It is false while a chain fetch runs and true once
	 * the fetch finishes or the dialog is closed, and update_spinner_dialog2 acts only while it is
	 * false.
	 */
	static boolean m_chart_work_done = false;

	 /**
	  * One contract from a chain response; fields missing from the JSON reach the constructor as
	  * the worker's defaults.
	  */
	 public class OptionInfo
     {
       public String m_symbol;
       public double m_strike;
       public double m_last;
       public double m_bid;
       public double m_ask;
       public int    m_open_interest = 0;
       public String m_type = "Call";

       OptionInfo(String symbol, double strike, double last, double bid, double ask, int open_interest, String type)
       {
              m_symbol = symbol;
              m_strike = strike;
              m_last = last;
              m_bid = bid;
              m_ask = ask;
              m_open_interest = open_interest;
	      m_type = type;
       }

       /**
        * This text is both the tree node label and the lookup key in get_option_by_node, so any
        * change here changes matching. For a call at strike 25 with open interest 100, it starts
        * with CALL@$, then the strike in DF2 format, and ends with open int:100. Two options with
        * identical text cannot be told apart.
        */
       public String get_display_string()
       {
          ISCharts b = ISCharts.getInstance();
          String ret_str = m_type.toUpperCase() + "@$" + b.DF2.format(m_strike) + " Last:" + b.DF3.format(m_last) + " open int:" + m_open_interest;
          return ret_str;
       }

   }; //end class OptionsInfo

    /**
     * Sorts by ascending strike, with a call placed before a put at the same strike. Any other
     * type pair at equal strike compares as 0. Example: put 30, put 25, call 25 sorts to call 25,
     * put 25, put 30.
     */
    public class OptionInfoComparator implements Comparator<OptionInfo> 
    {
		  @Override
	   	  public int compare(OptionInfo obj1, OptionInfo obj2)
		  { 
			 int ret_val = 0;

			 ret_val = Double.compare(obj1.m_strike, obj2.m_strike);

		     if (ret_val == 0) //compare by option_type
			 {
				 String obj1_str = obj1.m_type.toUpperCase(), obj2_str = obj2.m_type.toUpperCase();

			     if (obj1_str.equals("CALL") && obj2_str.equals("PUT")) ret_val = -1;
				 else if (obj1_str.equals("PUT") && obj2_str.equals("CALL")) ret_val = 1;

			 }
			 
			 return ret_val;
		  }
    }; //end class OptionInfoComparator

     /**
      * Holds only the chain of the date last fetched. The worker clears and refills it on the
      * event thread.
      */
     public ArrayList<OptionInfo> options_list = new ArrayList<OptionInfo>();

	/**
	 * Dispatches on the action command. A JMenuItem's command defaults to its label, so Buy, Sell
	 * and Add to portfolio must match the item texts. The cancel command is built in
	 * show_spinner_dialog as cancel_button_ followed by the operation name.
	 */
	class MyActionListener implements ActionListener
	{
		public MyActionListener()
		{

		}

		public void actionPerformed(ActionEvent e)
		{
 		   if (e.getActionCommand().equals("Add to portfolio"))
           {
			   add_to_portfolio(m_selected_node);
           }
		   else if (e.getActionCommand().equals("Buy"))
		   {
		      ISCharts b = ISCharts.getInstance();
			  String url = "";

		      OptionInfo ai = get_option_by_node(m_selected_node);

				   if (ai != null)
					{	   
			           // Builds a market, day-duration order page for 10 units of the selected
			           // option's symbol and passes it to open_browser; nothing happens when the
			           // node matches no option.
			           url = "https://brokerage.tradier.com/user/accounts/orders/new?class=equity&symbol=" + ai.m_symbol + "&quantity=10&side=buy&type=market&duration=day";

				       b.open_browser(url);
					}
		   }
		   else if (e.getActionCommand().equals("Sell"))
		   {
		      ISCharts b = ISCharts.getInstance();
			  String url = "";

		      OptionInfo ai = get_option_by_node(m_selected_node);

				   if (ai != null)
					{	   
			           url = "https://brokerage.tradier.com/user/accounts/orders/new?class=equity&symbol=" + ai.m_symbol + "&quantity=10&side=sell&type=market&duration=day";

				       b.open_browser(url);
					}
		   }
		   else if (e.getActionCommand().equals("cancel_button_options"))
		   {
			  // cancel(true) also interrupts the background thread. close_spinner_dialog then sets
			  // m_chart_work_done, so later progress updates are ignored.
			  option_chains_worker.cancel(true);
			  close_spinner_dialog();
		   }

		} //end actionPerformed()

	};//end MyActionListener class

    /**
     * Builds the popup menu and lays out three rows with GridBag: the name label in row 0, the
     * tree's scroll pane in row 2, and glue in row 30 that takes up extra height.
     */
    OptionsFrame(String name)
	{
	  super(name);

		m_popup_menu.add(buyMenuItem); 
		m_popup_menu.add(sellMenuItem); 
		m_popup_menu.add(addMenuItem); 

        buyMenuItem.addActionListener(new MyActionListener()); 
		sellMenuItem.addActionListener(new MyActionListener()); 
        addMenuItem.addActionListener(new MyActionListener()); 

	  Font f = UIManager.getFont("Label.font");

	  // Makes the label font three points larger than the look-and-feel default, keeping its
	  // style.
	  f = f.deriveFont(f.getStyle(), f.getSize()+3);

	  screen_name_label.setFont(f); //adjust label style if use Look&Feel

	  GridBagLayout gridbag = new GridBagLayout();
      setLayout(gridbag);

	  GridBagConstraints c = new GridBagConstraints();

 	  c.weightx = 1.0;
	  c.weighty = 1.0;
	  c.fill = GridBagConstraints.NONE;
	  c.insets = new Insets(1, 1, 1, 1);
	  c.gridx = 0;
      c.gridy = 0;
	  c.gridwidth = 10;
 	  c.gridheight = 1;
	  c.anchor = GridBagConstraints.LINE_START;
	  gridbag.setConstraints(screen_name_label, c);
	  add(screen_name_label);

	// Placeholder root; populate_expiration_dates renames it and replaces its children.
	tree_root = new DefaultMutableTreeNode("Root");

    tree_model = new DefaultTreeModel(tree_root);

    options_tree = new JTree(tree_model);

	  options_tree.setRootVisible(true);

	MouseAdapter ma = new MouseAdapter()
	{
		
		public void mouseReleased(MouseEvent evt)
		{
		 TreePath tp_selected = options_tree.getPathForLocation(evt.getX(), evt.getY());
		 DefaultMutableTreeNode cur_node = null;
		   
		 if (tp_selected != null)
		   {
		      cur_node = (DefaultMutableTreeNode)tp_selected.getLastPathComponent();

		      // Only option nodes at level 2 get the popup; clicks on the root or on a date do
		      // nothing here.
		      if (cur_node.getLevel() == 2)
			  {
				  m_selected_node = cur_node;
				  	
				  // The popup is checked on release; some platforms report the popup trigger on
				  // press, so a plain right button is also accepted here.
				  if (evt.isPopupTrigger() || evt.getButton() == MouseEvent.BUTTON3)
			      {
				      if (evt.getComponent() instanceof JTree)
					  { 
			            m_popup_menu.show(evt.getComponent(), evt.getX(), evt.getY());
					  }
				  }
			  }

		   }

		} //end mouseReleased()

		public void mousePressed(MouseEvent e)
		{	 
		 TreePath tp_selected = options_tree.getPathForLocation(e.getX(), e.getY());
		 DefaultMutableTreeNode cur_node = null;
		   
		 if (tp_selected != null)
		   { 
		      // A double-click on a date starts a chain fetch; on an option it opens the same buy
		      // page as the Buy menu item.
		      if (e.getClickCount() == 2) //double click
		      {
				  if (tp_selected != null)
				  {
					  cur_node = (DefaultMutableTreeNode)tp_selected.getLastPathComponent();

					  if (cur_node.getLevel() == 1) //selected expiration date
					  {
						  m_selected_node = cur_node;

						  // A new worker is created each time because a SwingWorker can run only
						  // once.
						  option_chains_worker = new OptionChainsWorker();

		                  option_chains_worker.execute();

					  }
					  else if (cur_node.getLevel() == 2)
					  {
		                 ISCharts b = ISCharts.getInstance();
			             String url = "";

		                 OptionInfo ai = get_option_by_node(m_selected_node);

				         if (ai != null)
					        {	   
			                 url = "https://brokerage.tradier.com/user/accounts/orders/new?class=equity&symbol=" + ai.m_symbol + "&quantity=10&side=buy&type=market&duration=day";

				             b.open_browser(url);
					        }
				  
		             }
		         }

			  }//end if (e.getClickCount() == 2)
		  }

      } //end mousePressed()
		
	};//end MouseAdapter inner class
	
	options_tree.addMouseListener(ma);

	options_tree.addKeyListener(new KeyListener()
	  {
		  public void keyTyped(KeyEvent k)
		  {
		      
		  }

		  public void keyPressed(KeyEvent k)
		  {
		     // Key code 10 is the Enter key. It acts on the current selection the same way a
		     // double-click does.
		     if (k.getKeyCode() == 10) //ENTER key
			 {
				 if (m_selected_node.getLevel() == 1) //date node
				 {
						  option_chains_worker = new OptionChainsWorker();

		                  option_chains_worker.execute();
				 }
				 else if (m_selected_node.getLevel() == 2)
				 {
		           ISCharts b = ISCharts.getInstance();
			       String url = "";

		           OptionInfo ai = get_option_by_node(m_selected_node);

				   if (ai != null)
					{	   
			           url = "https://brokerage.tradier.com/user/accounts/orders/new?class=equity&symbol=" + ai.m_symbol + "&quantity=10&side=buy&type=market&duration=day";

				       b.open_browser(url);
					}
				    
                 }
			 }
		  }

		  public void keyReleased(KeyEvent k)
		  {
 		      
		  }

	  });//end addKeyListener()
  
	  options_tree.getSelectionModel().addTreeSelectionListener(new TreeSelectionListener()
	  {
		  public void valueChanged(TreeSelectionEvent e)
		  {
			  // Keeps m_selected_node in step with both mouse and keyboard selection; the worker
			  // later reads it for the expiry date and as the parent of the new option nodes.
			  m_selected_node = (DefaultMutableTreeNode)e.getPath().getLastPathComponent(); //gets selected node
		  }

	  });//end getSelectionModel().addTreeSelectionListener
	  

	  screener_scrollPane = new JScrollPane(options_tree);

	  screener_scrollPane.setPreferredSize(new Dimension(500, 500));

 	  c.fill = GridBagConstraints.BOTH;

	  c.anchor = GridBagConstraints.LINE_START;

	  c.gridx = 0;
      c.gridy = 2;

	  c.gridwidth = 10;
 	  c.gridheight = 1;

      gridbag.setConstraints(screener_scrollPane, c);

       add(screener_scrollPane, c);  

	  //glue
      c.fill = GridBagConstraints.BOTH;

	  c.gridx = 0;
      c.gridy = 30;

	  c.weightx = 1.0;
	  // A weighty of 100 against the scroll pane's 1.0 gives the glue almost all spare vertical
	  // space.
	  c.weighty = 100.0;
	  c.gridwidth = 20;
 	  c.gridheight = 1;
	  c.anchor = GridBagConstraints.CENTER;

  	  Component verticalGlue = Box.createGlue();
 	  gridbag.setConstraints(verticalGlue, c);
	  add(verticalGlue);

  } //end OptionsFrame constructor

  /**
   * Scans options_list in order and stops at the first entry whose display string equals the node
   * text. It returns null for the root, for date nodes, and for any text with no match. The cost
   * grows linearly with the chain size.
   */
  public OptionInfo get_option_by_node(DefaultMutableTreeNode node)
  {
	    OptionInfo oi = null;

	    for (int i = 0; i < options_list.size() && oi == null; i++)
		  {
		         OptionInfo option_item = options_list.get(i);

				 if (node.toString().equals(option_item.get_display_string()))
				 {
					 oi = option_item;
				 
				 }
		  }

          return oi;
	}
			   
    /**
     * Turns -- into . in the option symbol and adds it only when get_stock_info has nothing for
     * it. The confirmation appears only when a symbol is added; a symbol already present is
     * skipped without a message.
     */
    public void add_to_portfolio(DefaultMutableTreeNode node)
	{
		 ISCharts b = ISCharts.getInstance();
	     String user_info_str = "";

		 OptionInfo option_item = get_option_by_node(node);

		  if (option_item != null)
		  {
			 String ticker_symbol = option_item.m_symbol.replaceAll("--", ".");

           if (b.get_stock_info(ticker_symbol) == null)
		   {
		        b.add_symbol(ticker_symbol);
		      
				JOptionPane.showMessageDialog(this, ticker_symbol + " added to portfolio!");
		   }
		  }

	}

	 /**
	  * Loads the chain for the date in m_selected_node in the background. Tree changes happen on
	  * the event thread.
	  */
	 class OptionChainsWorker  extends SwingWorker<Boolean, String>
     {
		public OptionChainsWorker()
        {
        }
		
		/**
		 * Progress goes to process() as strings of the form OPERATION||title||message. The result
		 * is always true, and success or failure travels only in the last published message.
		 */
		@Override
		protected Boolean doInBackground() throws Exception 
		{
			String json_result_str = "", operation = "", title, status_msg;
			boolean ishares_request_successful = true;

         // The first message makes process() open the modal spinner.
         publish(new String[]{"EXPANDING_OPTION_CHAINS||Please Wait||Retrieving option chains..."});  

		 print_debug("Retrieving option chains...");

		 status_msg = "Could not get option chains!";
		 json_result_str = "";
		 ishares_request_successful = true;

		 // Reset here so the spinner accepts updates for this fetch.
		 m_chart_work_done = false;

		 // Clears the strikes under every date, not just the selected one, so only one date shows
		 // options at a time. The tree and the list change on the event thread, which reads them.
		 SwingUtilities.invokeAndWait(() -> {
		 // invokeAndWait blocks this thread until the clear is done, so it cannot overlap the
		 // later addAll.
		 DefaultMutableTreeNode cur_child_expiry_date;
		 int children_count = tree_model.getChildCount(tree_root);

		   for (int i = 0; i < children_count; i++)
		   {
			     cur_child_expiry_date = (DefaultMutableTreeNode) tree_model.getChild(tree_root, i);

			     if (cur_child_expiry_date != null)
				 {
			        cur_child_expiry_date.removeAllChildren();
				 }
		   }

		 options_list.clear();
		 });

		 StringBuilder strBuf;
	     String url_str = "", user_info_str = "";
		 ISCharts b = ISCharts.getInstance();
		 String[] header_str = null;

		 // A valid live token uses the live host. Otherwise the sandbox host is used with the
		 // selected sandbox token, or a decoded developer token when the flags are at least 2 and
		 // the usage count is under 4. If neither applies, the bearer value is empty.
		 if (b.has_valid_tradier_access_token())
           { 
		     strBuf = new StringBuilder();

			 user_info_str = "https://api.tradier.com";

			 strBuf.append(user_info_str);
			 strBuf.append("/");
			 strBuf.append("v1/markets/options/chains?symbol=");

			 strBuf.append(m_symbol); //eg: TWTR 
			 strBuf.append("&expiration=");
			 // The date node's text becomes the expiration parameter, so m_selected_node must be a
			 // level-1 node here.
			 strBuf.append(m_selected_node.toString()); //eg: 2016-03-24 

			 url_str = strBuf.toString();

			 header_str = new String[2];

			 header_str[0] = "Accept:application/json";
			 header_str[1] = "Authorization:Bearer " + b.m_tradier_access_token;
           }
		 else //otherwise use a sandbox token
		   {
			 String sandbox_tocken_str = "";
			 strBuf = new StringBuilder();

			 user_info_str = "https://sandbox.tradier.com"; //staging machine

			 strBuf.append(user_info_str);
			 strBuf.append("/");
			 strBuf.append("v1/markets/options/chains?symbol=");

			 strBuf.append(m_symbol); //eg: TWTR 
			 strBuf.append("&expiration=");
			 strBuf.append(m_selected_node.toString()); //eg: 2016-03-24 

			 url_str = strBuf.toString();

			 header_str = new String[2];

			 header_str[0] = "Accept:application/json";

			  if (b.m_selected_sandbox_token.length() > 0)
		      {
				  sandbox_tocken_str = b.m_selected_sandbox_token;
             }
		     else if (b.m_activated_flags >= 2 && b.m_options_usage_count < 4)
		      {
 			     sandbox_tocken_str = b.decode_string(b.m_tradier_developer_access_token_x);
		      }

			 header_str[1] = "Authorization:Bearer " + sandbox_tocken_str;
		   }

		   // The response is expected as {"options":{"option":[...]}}. A missing key makes
		   // org.json throw, which the catch below turns into a failure message.
		   json_result_str = b.get_http_response_advanced(url_str, header_str);

		   try{

			    JSONObject  root_obj2 = new JSONObject(json_result_str);

				JSONObject obj = root_obj2.getJSONObject("options");

				 JSONArray strikes = obj.getJSONArray("option");

			     if (strikes != null)
				    {
				        // Records are collected off the event thread and then handed over in a
				        // single addAll, so the event thread never sees a partly filled list.
				        ArrayList<OptionInfo> chain = new ArrayList<OptionInfo>();
				        for (int i = 0; i < strikes.length(); i++)
				        {
				           JSONObject obj2 = strikes.getJSONObject(i);
 					       OptionInfo cur_complex;

						if (obj2 != null)
						{

						   // Defaults for null fields: symbol "null", type "unknown", and 0 for
						   // numbers. An "unknown" type compares equal to both calls and puts at
						   // the same strike.
						   String symbol_str = "null", option_type = "unknown";
						   double strike = 0.0, last = 0.0, bid = 0.0, ask = 0.0;
						   int open_interest = 0;

						   if (obj2.isNull("symbol") == false)
						   {
							  symbol_str = obj2.getString("symbol");
							}

						   if (obj2.isNull("option_type") == false)
						   {
							  option_type = obj2.getString("option_type");
							}

						   if (obj2.isNull("strike") == false)
						   {
							  strike = obj2.getDouble("strike");
							}

						   if (obj2.isNull("last") == false)
						   {
							  last = obj2.getDouble("last");
							}

						   if (obj2.isNull("bid") == false)
						   {
							  bid = obj2.getDouble("bid");
							}

						   if (obj2.isNull("ask") == false)
						   {
							  ask = obj2.getDouble("ask");
							}

						   if (obj2.isNull("open_interest") == false)
						   {
							  open_interest = obj2.getInt("open_interest");
							}

						   cur_complex = new OptionInfo(symbol_str, strike, last, bid, ask, open_interest, option_type);

                           chain.add(cur_complex);

						}

				        } //end for (i)
				        SwingUtilities.invokeAndWait(() -> options_list.addAll(chain));
					}
				  else
					  {
						 System.out.println("JSON (options strikes 2) parsing error: \n\n" + json_result_str);

						 ishares_request_successful = false;

						 status_msg = "JSON (options strikes 2) parsing error: \n\n" + json_result_str;
					  }
		   }
    	 catch (Exception ex)
         {
	          ishares_request_successful = false;

			  System.out.println("JSON (options strikes) parsing error: " + ex + "\n\n" + json_result_str);

			  status_msg = "JSON (options strikes) parsing error: " + ex + "\n\n" + json_result_str;
         }  

		   // Set before the final publish, so any IN_PROGRESS update still queued will not reopen
		   // or refresh the spinner.
		   m_chart_work_done = true; 

        if (ishares_request_successful == true)
		{
  	       publish(new String[]{"DONE_OPTION_CHAINS||Done||Done!"});
		}
        else
		{
  	       publish(new String[]{"FAIL||Fail message||" + status_msg});
		}

		return true;
		
		} //end doInBackground()

		@Override
		protected void process(List<String> title_msg) 
		{
         String[] status_array_on_same_msg;
	     String title_str, message_str, operation_str;
		 ISCharts b = ISCharts.getInstance();

		 // publish calls may be coalesced, so only the newest chunk is used. The regex escapes the
		 // pipes to split on a literal ||. For example, FAIL||Fail message||Could not... gives
		 // three parts. A message with fewer than three parts is ignored.
		 status_array_on_same_msg = title_msg.get(title_msg.size()-1).split("\\|\\|"); //important to add "\\" for search

		   if (status_array_on_same_msg.length > 2) 
		   {
	         operation_str = status_array_on_same_msg[0];
	         title_str = status_array_on_same_msg[1];
			 message_str = status_array_on_same_msg[2];

			 if (operation_str.equals("EXPANDING_OPTION_CHAINS"))
			 {		
				   print_debug("EXPANDING_OPTION_CHAINS called");
                   // The dialog is modal, so this call blocks until the dialog is hidden. Swing
                   // keeps dispatching events in the meantime, so later process calls still run.
                   show_spinner_dialog(title_str, message_str, "options");
			 }
			 else if (operation_str.equals("IN_PROGRESS"))
			 {		
				 print_debug("In progress: " + message_str + ", " + m_chart_work_done);	
				   update_spinner_dialog2(title_str, message_str, "options");
			 }
			 else if (operation_str.equals("FAIL"))
			 {		
				 close_spinner_dialog();
				  
				 JOptionPane.showMessageDialog(OptionsFrame.this, message_str);				 
			 }
			 else if (operation_str.equals("DONE_OPTION_CHAINS"))
			 {		    
				 print_debug("option chains DONE called");
                 close_spinner_dialog();

 				 // Sorting before the nodes are built makes the tree list strikes in ascending
 				 // order, with calls ahead of puts.
 				 Collections.sort(options_list, new OptionInfoComparator());

				 DefaultMutableTreeNode cur_strike;

   	             for (int i = 0; i < options_list.size(); i++)
		          {
			         OptionInfo cur_complex = (OptionInfo)options_list.get(i);
					 String option_str = cur_complex.get_display_string();

					  cur_strike = new DefaultMutableTreeNode(option_str);

					  // New option nodes go under whatever node m_selected_node holds at this
					  // moment.
					  m_selected_node.add(cur_strike);
 		          }

   			       // The nodes were changed directly rather than through model insert methods, so
   			       // a full reload is needed for the tree to show them.
   			       tree_model.reload();

	               options_tree.expandPath(new TreePath(m_selected_node.getPath()));
			 }
		   }

		} //end process()

	}; // end OptionChainsWorker

	OptionChainsWorker option_chains_worker = null;
			 
   /**
    * Runs the network request on the calling thread. It clears all dates, sets the root title to
    * the upper-cased symbol, and adds one node per date from {"expirations":{"date":[...]}}. A
    * parse failure is printed to the console and leaves the root with no children.
    */
   public void populate_expiration_dates(String symbol)
		{
         StringBuilder strBuf;
	     String url_str = "", user_info_str = "", json_result_str = ""; 
		 DefaultMutableTreeNode cur_child_expiry_date;
		 ISCharts b = ISCharts.getInstance();
         String[] header_str = null;

		 m_symbol = symbol;

		 tree_root.removeAllChildren();

		    tree_root.setUserObject("Option Expiry Dates for " + symbol.toUpperCase());

		  if (b.has_valid_tradier_access_token())
            {
	          strBuf = new StringBuilder();

			  user_info_str = "https://api.tradier.com";

			  strBuf.append(user_info_str);
			  strBuf.append("/");
			  strBuf.append("v1/markets/options/expirations?symbol=");

			  strBuf.append(symbol); //eg: TWTR 

			  url_str = strBuf.toString();

			  header_str = new String[2];

			  header_str[0] = "Accept:application/json";
			  header_str[1] = "Authorization:Bearer " + b.m_tradier_access_token;

            }
		  else //otherwise use a sandbox token
		  {
			  String sandbox_tocken_str = "";
	          strBuf = new StringBuilder();

			  user_info_str = "https://sandbox.tradier.com"; //staging machine

			  strBuf.append(user_info_str);
			  strBuf.append("/");
			  strBuf.append("v1/markets/options/expirations?symbol=");

			  strBuf.append(symbol); //eg: TWTR 

			  url_str = strBuf.toString();

			  header_str = new String[2];

			  header_str[0] = "Accept:application/json";

			  if (b.m_selected_sandbox_token.length() > 0)
		      {
				  sandbox_tocken_str = b.m_selected_sandbox_token;
              }
		      else if (b.m_activated_flags >= 2 && b.m_options_usage_count < 4)
		      {
 			     sandbox_tocken_str = b.decode_string(b.m_tradier_developer_access_token_x);
		      }

			  header_str[1] = "Authorization:Bearer " + sandbox_tocken_str;
		  }

		   json_result_str = b.get_http_response_advanced(url_str, header_str);

		   try{

			    JSONObject  root_obj2 = new JSONObject(json_result_str);

				JSONObject obj = root_obj2.getJSONObject("expirations");

				 JSONArray dates = obj.getJSONArray("date");

			     if (dates != null)
				    {
				        for (int i = 0; i < dates.length(); i++)
				        {
				           String cur_date = dates.getString(i); //eg: "2018-01-06"

						if (cur_date != null)
						{
                           cur_child_expiry_date = new DefaultMutableTreeNode(cur_date);

	                       tree_root.add(cur_child_expiry_date);
						}

				        } //end for (i)
					}
				  else
					  {
						 System.out.println("JSON (options expirations 2) parsing error: \n\n" + json_result_str);
					  }
		   }
    	 catch (Exception ex)
         {
			  System.out.println("JSON (options expirations) parsing error: " + ex + "\n\n" + json_result_str);
         }  

   	       tree_model.reload();
		}

    @Override
    public void setVisible(boolean tf)
	{
      // Default bounds apply only while the name label is empty. The pack() call below then resets
      // the size to the preferred size and keeps this location.
      if (tf && screen_name_label.getText().length() == 0)
 	     setBounds(120, 65, 700, 690);
	  
	  // The icon is loaded from the classpath resource named by ISCharts.m_icon_name on every
	  // call.
	  setIconImage(new ImageIcon(getClass().getResource(ISCharts.m_icon_name)).getImage());
	  	
	  pack();
      super.setVisible(tf);

	} //end setVisible()

	/**
	 * The dialog is built once with a spinner label and a Cancel button whose command ends in
	 * operation_str. Later calls only update the message text, not the title. The close box does
	 * nothing, so Cancel or close_spinner_dialog are the only ways to hide it.
	 */
	public void show_spinner_dialog(String title_str, String message_str, String operation_str)
	{
	   if (spinner_dlg == null)
			 {
              spinner_dlg = new JDialog(this, title_str, true);

			  JButton cancel_button = new JButton("Cancel");

			  // ImageIcon(String) reads this as a file path, relative to the working directory
			  // rather than the classpath.
			  ImageIcon loading_icon = new ImageIcon("ajax-loader.gif");

			  JPanel wrapper = new JPanel();
			  BoxLayout boxlayout1 = new BoxLayout(wrapper, BoxLayout.Y_AXIS);
			  wrapper.setLayout(boxlayout1);

			  spinner_msg_label = new JLabel(message_str, loading_icon, JLabel.CENTER);
			  spinner_msg_label.setAlignmentX(Component.CENTER_ALIGNMENT);

			  wrapper.add(spinner_msg_label);

			  wrapper.add(Box.createRigidArea(new Dimension(5, 10)));

			  cancel_button.setAlignmentX(Component.CENTER_ALIGNMENT);

			  wrapper.add(cancel_button);

			  cancel_button.setActionCommand("cancel_button_" + operation_str);

	          cancel_button.addActionListener(new MyActionListener()); 

	          spinner_dlg.add(wrapper);
			  spinner_dlg.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
			 }
			 else 
		     {
			   spinner_msg_label.setText(message_str);
			 }

		 spinner_dlg.pack();
		 spinner_dlg.setLocationRelativeTo(this);
		 spinner_dlg.setVisible(true);
	}

	/**
	 * Changes the title and message only while a fetch is running. If the dialog has not been
	 * built yet, it is created through show_spinner_dialog instead.
	 */
	public void update_spinner_dialog2(String title_str, String message_str, String operation_str)
	{
	if (m_chart_work_done == false)
	{
	   if (spinner_dlg != null && spinner_msg_label != null) 
			 {
			   spinner_dlg.setTitle(title_str);
			   spinner_msg_label.setText(message_str);
			 }
			 else
			 {
			   show_spinner_dialog(title_str, message_str, operation_str);
			   return;
			 }

		 spinner_dlg.pack();
		 spinner_dlg.setLocationRelativeTo(this);
		 spinner_dlg.setVisible(true);
	}

	}

	/**
	 * Sets the shared flag first so pending updates cannot bring the dialog back, then hides it
	 * for reuse.
	 */
	public void close_spinner_dialog() 
	{
	  m_chart_work_done = true;

	  if (spinner_dlg != null) spinner_dlg.setVisible(false);
	}

	/**
	 * Prints to standard output only when the ISCharts debug flag is on.
	 */
	public void print_debug(String s)
	{
	   ISCharts b = ISCharts.getInstance();

	   if (b.m_debug_on)
	    {
           System.out.println(s);
       }

	}

}
