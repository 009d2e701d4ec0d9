/*
 * Runs a symbol search window: the user types a query, a background worker asks a remote
 * suggestion service for matching symbols, and the hits fill a sortable table. The worker fills
 * search_result_list off the event thread and then publishes "STATUS||heading||text" strings.
 * process() reads only the newest of these, drives a spinner dialog and redraws the table from
 * that list. If the remote lookup fails or finds nothing, the worker scans the program's local
 * symbol list instead. Double-clicking a row, or pressing Enter on it, hides this frame and passes
 * the symbol to the main window.
 */
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.io.StringReader;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingWorker;
import javax.swing.UIManager;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressWarnings("serial")

public class SearchFrame extends JFrame {
	/**
	 * Its action command "Search" is what MyActionListener checks, so the command and the listener
	 * test must stay in step.
	 */
	private JButton search_button = new JButton("Search");

	private JScrollPane quotes_scrollPane = null;
	/**
	 * Both the table and update_result_table use this model; rows are added in the same order as
	 * search_result_list, so a model row index is also a list index.
	 */
	private ISCharts.QuoteTableModel table_model = new ISCharts.QuoteTableModel();
	private JTable result_table = null;

	boolean m_first_time = true;	// Used in setVisible
	/**
	 * The spinner dialog is built on first use and then reused, and its label is changed in place
	 * for later messages.
	 */
	public JDialog spinner_dlg = null;
	private JLabel spinner_msg_label = null; // Used for download message

	/**
	 * This is static, so every SearchFrame shares it; once it is true, update_spinner_dialog2
	 * ignores further progress messages.
	 */
	static boolean m_chart_work_done = false;

	/**
	 * Holds one search hit, which is one table row; the constructor's argument order (symbol,
	 * name, exchange, type) differs from the table's column order (symbol, name, type, exchange).
	 */
	public class ResultInfo {
		public String m_symbol;
		public String m_company_name;
		public String m_exchange;
		public String m_type;
		ResultInfo(String s1, String s2, String ex, String type) {
			m_symbol = s1; m_company_name = s2; m_type = type; m_exchange = ex;
		}
	}
	/**
	 * Cleared at the start of each search and filled by add_result_info; add_symbol reads it by
	 * model row index.
	 */
	public ArrayList<ResultInfo> search_result_list = new ArrayList<ResultInfo>();

	private JTextField search_field = new JTextField(16);

	class MyActionListener implements ActionListener {
		public MyActionListener() {}
		public void actionPerformed(ActionEvent e) {
			if (e.getActionCommand().equals("Search")) {
				// An empty query is refused before any worker starts, and focus returns to the
				// field so the user can type again.
				if (search_field.getText().isEmpty()) {
					JOptionPane.showMessageDialog(SearchFrame.this, "Empty search string!");
					search_field.requestFocus();
				} else {
					// A new worker is made for every search, since a SwingWorker runs only once.
					search_worker = new SearchWorker();
					search_worker.execute();
				}
			}
		}
	}

	SearchFrame(String title) {
		super(title);

		Font baseFont = UIManager.getFont("Label.font");	// Get the base font
		Font boldFont = baseFont.deriveFont(baseFont.getStyle(), baseFont.getSize()+3); // Derive a bigger font

		JLabel intro = new JLabel("Please enter symbol search string:");
		intro.setFont(ISCharts.m_system_font);

		// Create a new Layout manager and set it as frames layout
		GridBagLayout gbl = new GridBagLayout();
		setLayout(gbl);

		// Create a constraints object that we will use when adding stuff
		GridBagConstraints gbc = new GridBagConstraints();

		// Initial GridBagConstraints
		gbc.weightx = 1.0;
		// Equal weights let the cells share any spare space; the glue added last has a much larger
		// weighty and so takes most of the spare height.
		gbc.weighty = 1.0;
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets = new Insets(1, 1, 1, 1);    // minimal padding 1-pixel padding
		gbc.gridx = 0;
		gbc.gridy = 0;
		// The grid is ten columns wide: the intro and the table span all ten, the field takes
		// columns 0 to 6 and the button starts at column 8.
		gbc.gridwidth = 10;
		gbc.gridheight = 1;
		gbc.anchor = GridBagConstraints.WEST;
		// GridBagLayout keeps its own copy of the constraints, so the same gbc object can be
		// changed and reused for each component.
		gbl.setConstraints(intro, gbc);
		this.add(intro);

		// Search field and Search button
		gbc.fill = GridBagConstraints.BOTH;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.gridx = 0;
		gbc.gridy = 1;
		gbc.gridwidth = 7;
		gbc.gridheight = 1;
		gbl.setConstraints(search_field, gbc);
		search_field.setFont(ISCharts.m_system_font);
		this.add(search_field);

		// Focus and key listeners
		search_field.addFocusListener(new FocusListener() {
			public void focusLost(FocusEvent e) {}
			public void focusGained(FocusEvent e) {
				// Selecting everything on focus lets a new query overwrite the previous one as
				// soon as typing starts.
				search_field.selectAll();  // Auto select all text on getting focus
			}
		});

		search_field.addKeyListener(new KeyListener() {
			@Override
			public void keyTyped(KeyEvent e) {}
			@Override
			public void keyReleased(KeyEvent e) {}
			@Override
			public void keyPressed(KeyEvent e) {
				// Enter starts a search just as the button does, but without the empty-text check.
				if (e.getKeyCode() == KeyEvent.VK_ENTER ) {
					search_worker = new SearchWorker();
					search_worker.execute();
				}
			}
		});
		search_field.requestFocus();

		gbc.fill = GridBagConstraints.NONE;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.gridx = 8;
		gbc.gridy = 1;
		gbc.gridwidth = 2;
		gbc.gridheight = 1;
		search_button.setFont(ISCharts.m_system_font);
		search_button.setActionCommand("Search");
		search_button.addActionListener(new MyActionListener());
		gbl.setConstraints(search_button, gbc);
		this.add(search_button);

		result_table = new JTable(table_model);
		quotes_scrollPane = new JScrollPane(result_table);
		quotes_scrollPane.setPreferredSize(new Dimension(800, 500));
		// This uses the table's preferred size while the table is still empty.
		result_table.setPreferredScrollableViewportSize(result_table.getPreferredSize());
		result_table.setFillsViewportHeight(true);
		// Sorting makes view rows differ from model rows, which is why both row handlers below
		// convert an index before calling add_symbol.
		result_table.setAutoCreateRowSorter(true);

		// Add key listener for enter
		InputMap inputMap = result_table.getInputMap(JTable.WHEN_FOCUSED);
		ActionMap actionMap = result_table.getActionMap();
		// A binding in the WHEN_FOCUSED map is looked up first, so Enter adds the selected symbol
		// rather than moving the selection.
		inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "AddSymbol");
		actionMap.put("AddSymbol", new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				int index = result_table.getSelectedRow();
				if (index < 0) {
					return;
				}
				// The view row goes through the sorter to get the model row, which matches the
				// position in search_result_list.
				index = result_table.convertRowIndexToModel(index);
				add_symbol(index);
			}
		});
		result_table.setFont(ISCharts.m_system_font);
		result_table.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseReleased(MouseEvent evt) {     // On mouse button release
				// A click below the last row, where rowAtPoint gives -1, clears the selection.
				int selectedRowIndex = result_table.rowAtPoint(evt.getPoint());
				if (selectedRowIndex < 0 || selectedRowIndex >= result_table.getRowCount()) {
					result_table.clearSelection();
				}
				int index = result_table.getSelectedRow();
				if (index < 0) return;
				if (evt.isPopupTrigger() && evt.getComponent() instanceof JTable ) {
				}
			}
			@Override
			public void mousePressed(MouseEvent evt) {     // On mouse button press
				int row = ((JTable) evt.getSource()).rowAtPoint(evt.getPoint());
				if (row < 0) return;
				// Only a double click adds a symbol; a single click just selects the row.
				if (evt.getClickCount() == 2) {
					row = result_table.convertRowIndexToModel(row);
					add_symbol(row);
				}
			}
		});

		gbc.fill = GridBagConstraints.BOTH;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.gridx = 0;
		gbc.gridy = 2;
		gbc.gridwidth = 10;
		gbc.gridheight = 1;
		gbl.setConstraints(quotes_scrollPane, gbc);
		add(quotes_scrollPane, gbc);

		// A component to fill out the unused space at the bottom
		gbc.fill = GridBagConstraints.BOTH; // Make sure the glue fills in all space
		gbc.gridx = 0;
		gbc.gridy = 30;
		// With weighty 100 against 1 for the rows above, the glue takes up nearly all extra
		// height, which keeps the controls and the table near the top.
		gbc.weightx = 1; gbc.weighty = 100;
		gbc.gridwidth = 20;
		gbc.gridheight = 1;
		gbc.anchor = GridBagConstraints.CENTER;
		Component glue = Box.createGlue();
		gbl.setConstraints(glue, gbc);
		this.add(glue);
	}

	/**
	 * Expects a model row index. A row outside the list is ignored. Otherwise "--" in the symbol
	 * becomes ".", so "BRK--B" is passed on as "BRK.B", and the frame is hidden before the main
	 * window receives it.
	 */
	public void add_symbol(int row) {
		ISCharts ui = ISCharts.getInstance();

		if (row >= 0 && row < search_result_list.size()) {
			String symbol = search_result_list.get(row).m_symbol;
			symbol = symbol.replaceAll("--", "."); // Convert '--' back to '.'
			setVisible(false);
			ui.add_symbol(symbol);
		}
	}
	public void update_result_table() {
		// Remove all rows from the table model
		table_model.setRowCount(0);

		// Columns are added only the first time; later calls keep them and only replace the rows.
		if (table_model.getColumnCount() == 0) {
			table_model.addColumn("Symbol");
			table_model.addColumn("Company name");
			table_model.addColumn("Type");
			table_model.addColumn("Exchange");
		}

		for (int i=0; i < search_result_list.size(); ++i) {
			ResultInfo result = search_result_list.get(i);
			Object[] row = {result.m_symbol, result.m_company_name, result.m_type, result.m_exchange};
			table_model.addRow(row);	// Add a row
		}
		table_model.fireTableDataChanged();
	}
	/**
	 * Appends one hit to the shared list and returns it; callers here ignore the return value.
	 */
	public ResultInfo add_result_info(String s1, String s2, String ex, String type) {
		ResultInfo result = new ResultInfo(s1, s2, ex, type);
		search_result_list.add(result);

		return result;
	}
	/**
	 * doInBackground always returns true. Success or failure is reported only through the
	 * published status strings, which process() splits on "||" into a status, a heading and a
	 * text.
	 */
	class SearchWorker extends SwingWorker< Boolean, String > {
		protected Boolean doInBackground() throws Exception {
			String msg = "SEARCHING||Please Wait||Searching for symbol...";
			publish(msg);
			print_debug("Searching for symbol...");
			boolean error = false;
			String error_msg = "No matching symbols! Search function could be down.\nPlease use Yahoo Finance website to search, and manually enter the symbol in the portfolio view.";
			String response = "";
			// Cleared here and set again once the search ends, so that progress updates can be
			// shown while the search runs.
			m_chart_work_done = false;

			search_result_list.clear();
			ISCharts ui = ISCharts.getInstance();
			String query_str = search_field.getText();
			// The query is URL-encoded as UTF-8, so "s&p 500" is sent as "s%26p+500".
			String search_url = "https://s.yimg.com/aq/autoc?query="+URLEncoder.encode(query_str, "UTF-8")+"&region=US&lang=en-US&callback=YAHOO.Finance.SymbolSuggest.ssCallback";

			// Check for exact matches
			if (query_str.toLowerCase().equals("nifty")) {
				ResultInfo result = add_result_info("^NSEI", "NSE:NIFTY", "NSE", "Index");
			}
			else if (query_str.toLowerCase().equals("banknifty")) {
				ResultInfo result = add_result_info("^NSEBANK", "NSE:BANKNIFTY", "NSE", "Index");
			}
			response = ui.get_http_response(search_url);

			// Short responses are treated as errors
			if (response.length() > 20) {
				// Strip the JSONP callback wrapper
				String json = response.substring(response.indexOf("ssCallback({") + 11, response.lastIndexOf(")"));
				// For a reply such as ssCallback({"ResultSet":...}), the offset 11 skips
				// "ssCallback(" but keeps the opening brace, and the text stops before the last
				// ")", which leaves a JSON object.
				if (!json.isEmpty()) try {
					JSONObject myResponse = new JSONObject(json);
					JSONArray quotesJson = myResponse.getJSONObject("ResultSet").getJSONArray("Result");
					if (quotesJson != null && quotesJson.length() > 0) {
						for (int i=0; i < quotesJson.length(); i++) {
							JSONObject quote = quotesJson.getJSONObject(i);
							if (quote == null) continue;

							// A field that is missing or null keeps its placeholder, so a row can
							// show the text "null" or "N/A".
							String symbol = "null", company_name = "N/A", exchange = "null",  type = "N/A";
							if (!quote.isNull("symbol")) {
								symbol = quote.getString("symbol");
							}
							if (!quote.isNull("exchDisp")) {
								exchange = quote.getString("exchDisp");
							}
							if (!quote.isNull("name")) {
								company_name = quote.getString("name");
								company_name = unescapeHTML(company_name);
							}
							if (!quote.isNull("typeDisp")) {
								type = quote.getString("typeDisp");
							}
							// Currency pairs come with an "=X" suffix, which is cut off, so
							// "EURUSD=X" becomes "EURUSD".
							int idx = symbol.indexOf("=X");
							if (idx != -1) {
								symbol = symbol.substring(0, idx);
							}

							// A currency hit is labelled FOREX; when its name starts with "USD/",
							// the base currency is added in front, so "JPY=X" named "USD/JPY"
							// becomes "USDJPY".
							if (exchange.equals("CCY") && company_name.length() > 4) {
								exchange = "FOREX";
								String key = company_name.substring(0, 4);
								if (key.equals("USD/")) {
									symbol = "USD" + symbol;
								}
							}
							ResultInfo result = add_result_info(symbol, company_name, exchange, type);
						}
					}
					else {
						// An empty Result array counts as an error, so the local fallback below
						// runs.
						error = true;
						error_msg = "No stock symbol matches your query.";
					}
				} catch (Exception e) {
					error = true;
					// Any parse failure, including a missing ResultSet or Result key, ends up
					// here, and the raw response goes into the error text.
					error_msg = "Invalid response from server: " + response;
				}
				else error = true;
			}
			else error = true;
			if (!error) {
				// A search that gave no rows and no error is still treated as an error, so the
				// local list is scanned.
				error = search_result_list.size() == 0 ? true : false;
			}

			// Fall back to the local symbol list
			if (error) {
				if (ISCharts.stock_symbols.size() == 0) {
					// The local symbol list is loaded only the first time it is needed.
					ui.read_symbol_info(false); // Read symbol company name pairs
				}
				query_str = query_str.toLowerCase();	// Convert to lowercase
				for (int i=0; i < ISCharts.stock_symbols.size(); ++i) {
					ISCharts.StockSymbol sym_info = ISCharts.stock_symbols.get(i);
					// Symbol and name are joined with "|" and the query is a plain substring
					// search, so "apple" matches a row whose name contains "Apple Inc.".
					String comp = (sym_info.m_symbol.toLowerCase() + "|" + sym_info.m_company_name.toLowerCase() );
					if (comp.indexOf(query_str) != -1) {
						add_result_info(sym_info.m_symbol, sym_info.m_company_name, sym_info.m_exchange, "");
					}
				}
			}
			// Set flag and notify
			m_chart_work_done = true;
			// On the FAIL paths the rows are kept, and process() still shows them after the
			// message dialog.
			if (search_result_list.size() == 0) {
				msg = "FAIL||Fail message||No Match found\n" + error_msg;
				publish(msg);
			} else if (search_result_list.size() > 2000) {
				msg = "FAIL||Fail message||" + search_result_list.size() + " matches found!\nToo many matches. Please refine your search string!";
				publish(msg);
			} else {
				msg = "DONE||Done||Done!";
				publish(msg);
			}

			return true;
		}
		/* process() runs on the event dispatch thread with the messages
		 * published from doInBackground; only the latest one is handled.
		 */
		protected void process(List<String> messages) {
			// Publishes can be merged, so only the newest message matters; a string with fewer
			// than three parts is ignored.
			String str = messages.get(messages.size()-1);
			String[] me = str.split("\\|\\|");
			ISCharts ui = ISCharts.getInstance();
			if (me.length > 2) {
				String status = me[0], heading = me[1], the_msg = me[2];
				if (status.equals("SEARCHING")) {
					print_debug("SEARCHING called");
					show_spinner_dialog(heading, the_msg, "search");
				}
				else if (status.equals("IN_PROGRESS")) {
					print_debug("In progress: " + the_msg + ", " + m_chart_work_done);
					update_spinner_dialog2(heading, the_msg, "search");
				}
				else if (status.equals("FAIL")) {
					// The spinner is closed before the message dialog opens, so the two dialogs
					// are never shown together.
					close_spinner_dialog();
					JOptionPane.showMessageDialog(SearchFrame.this, the_msg);
					update_result_table();
				}
				else if (status.equals("DONE")) {
					print_debug("search symbol DONE called");
					close_spinner_dialog();
					update_result_table();
				}
			}
		}
	};

	SearchWorker search_worker = null;

	/* Sets the initial bounds the first time the frame is shown,
	 * and packs the frame on every call.
	 */
	@Override
	public void setVisible(boolean b) {
		// The bounds are set only on the first show; pack() below then sets the size from the
		// preferred sizes, so mainly the position from setBounds is kept.
		if (b && m_first_time) {
			m_first_time = false;
			setBounds(100, 55, 700, 690);
		}

		// The icon is loaded from the class's resources on every call, including hide calls.
		ImageIcon icon = new ImageIcon(getClass().getResource(ISCharts.m_icon_name));
		setIconImage(icon.getImage());

		pack();
		super.setVisible(b);
	}
	// Show spinner dialog until transfer completes
	public void show_spinner_dialog(String heading, String msg, String who) {
		// Create dialog box if it doesn't exist
		if (spinner_dlg == null) {
			// The dialog is modal and owned by this frame; it is created once and later calls only
			// change its text.
			spinner_dlg = new JDialog((java.awt.Frame)this, heading, true);
			JButton cancel_button = new JButton("Cancel");
			// This icon is loaded from a file path relative to the working directory, not from the
			// class's resources.
			ImageIcon image_icon = new ImageIcon("ajax-loader.gif");

			JPanel dlg_panel = new JPanel();
			dlg_panel.setLayout(new BoxLayout(dlg_panel, BoxLayout.Y_AXIS));
			spinner_msg_label = new JLabel(msg, image_icon, SwingConstants.CENTER);

			spinner_msg_label.setAlignmentX(Component.CENTER_ALIGNMENT);
			dlg_panel.add(spinner_msg_label);
			dlg_panel.add(Box.createRigidArea(new Dimension(5, 10)));
			cancel_button.setAlignmentX(Component.CENTER_ALIGNMENT);
			dlg_panel.add(cancel_button);
			cancel_button.setActionCommand("cancel_button_" + who);
			cancel_button.addActionListener(new MyActionListener());
			spinner_dlg.add(dlg_panel);
			// The window's close box does nothing, so the dialog closes only through
			// close_spinner_dialog.
			spinner_dlg.setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
		}
		else spinner_msg_label.setText(msg);

		spinner_dlg.pack();
		spinner_dlg.setLocationRelativeTo(this);
		spinner_dlg.setVisible(true);
	}
	public void update_spinner_dialog2(String heading, String msg, String who) {
		// Once the search has finished, late progress messages are dropped so they cannot reopen
		// the spinner.
		if (m_chart_work_done) return;
		if (spinner_dlg != null && spinner_msg_label != null) {
			spinner_dlg.setTitle(heading);
			spinner_msg_label.setText(msg);
		}
		else {
			show_spinner_dialog(heading, msg, who);
			return;
		}
		spinner_dlg.pack();
		spinner_dlg.setLocationRelativeTo(this);
		spinner_dlg.setVisible(true);
	}
	public void close_spinner_dialog() {
		// Setting the shared flag here also blocks any progress update that is still waiting to
		// run.
		m_chart_work_done = true;
		if (spinner_dlg != null) {
			spinner_dlg.setVisible(false);
		}
	}
	public void print_debug(String msg) {
		ISCharts ui = ISCharts.getInstance();
		if (ui.m_debug_on)
			System.out.println(msg);
	}

	/**
	 * Maps decimal character codes to characters, for numeric entities such as "&#38;".
	 */
	private static final TreeMap iMap = new TreeMap();
	static {
		iMap.put(32, ' ');
		iMap.put(33, '!');
		iMap.put(34, '"');
		iMap.put(35, '#');
		iMap.put(36, '$');
		iMap.put(37, '%');
		iMap.put(38, '&');
	}

	/**
	 * Maps full entity text, including '&' and ';', to its character, for named entities.
	 */
	private static final TreeMap sMap = new TreeMap();
	static {
		// xml character entities
		sMap.put("&amp;", '&');
		sMap.put("&gt;", '>');
		sMap.put("&lt;", '<');

		// html character entities
		sMap.put("&nbsp;", ' ');
		sMap.put("&quot;", '"');
		sMap.put("&pound;", '\u00a3');
		sMap.put("&yen;", '\u00a5');
		sMap.put("&copy;", '\u00a9');
		sMap.put("&deg;", '\u00b0');
		sMap.put("&micro;", '\u00b5');
		sMap.put("&szlig;", '\u00df');
	}

    /**
     * Each entity runs from '&' to ';'. Named entities are looked up in sMap, so "&amp;" becomes
     * '&'. Numeric ones use iMap, so "&#38;" becomes '&', and only codes 32 to 38 are mapped.
     */
    public String unescapeHTML(String string) {
        // builder collects the output, and aux holds an entity that has started with '&' but not
        // yet reached ';'.
        StringBuilder builder = new StringBuilder();
        StringBuilder aux = new StringBuilder();
        StringReader reader = new StringReader(string);
        boolean control = false;
        int c;

        try {
            while ((c = reader.read()) != -1) {
                // A second '&' before any ';' is appended to the same pending entity, so "&&amp;"
                // is looked up as one key.
                if (c=='&') {
                	aux.append((char)c);
                	control = true;
                }
                else if (control) {
					aux.append((char)c);
	                if (c==';') {
	                	control = false;
	                	// aux starts with '&', so index 1 is the character right after it.
	                	if (aux.charAt(1)=='#')
	                		try {
	                			// The digits lie between "&#" and ";", so "&#36;" gives 36.
	                			builder.append(iMap.get(Integer.parseInt(aux.substring(2, aux.length()-1))));
	                		}
	                		catch (NumberFormatException nfe) {
	                			// A '#' entity whose code is not a decimal number, such as
	                			// "&#x26;", is copied through unchanged.
	                			builder.append(aux.toString());
	                		}
	                	else
	                		builder.append(sMap.get(aux.toString()));
	                	// The buffer is emptied so the next '&' starts a new entity.
	                	aux.setLength(0);
	                }
		        }
		        else
		        	builder.append((char)c);
            }
            // An '&' with no ';' after it started no entity, so its text is kept as it is.
            builder.append(aux);
            reader.close();
        }
        catch (IOException ex) {}

        return builder.toString();
    }
}
