/*
 * Shows one screener chart image in a window, with a top row holding a button, the screener name
 * and the symbol. Until loadFields runs, the chart label shows a placeholder image bundled as a
 * class resource. loadFields then fills the two labels and replaces the chart icon with an image
 * file read from a path. The button does not use symbol_label: it reads the symbol from
 * ISCharts.m_screen_symbol and hands it to the shared ISCharts instance to show the realtime
 * chart.
 */
import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class ScreenChartFrame extends JFrame
{
	private JButton realtime_button = new JButton("Realtime Chart");
	private JLabel m_chart_label = null;
	public ImageIcon chart_image = new ImageIcon(getClass().getResource("chart_not_available.png"));
	public JLabel symbol_label = new JLabel("");
	public JLabel screen_label = new JLabel("Screener name");
	
	class MyActionListener implements ActionListener {
		public MyActionListener()
		{
		}

		public void actionPerformed(ActionEvent ae) {
			if (ae.getActionCommand().equals("realtime_button"))
			{
				ISCharts charts = ISCharts.getInstance();
				// Converts the screener form of the symbol to the quote form by turning each "--"
				// into ".", e.g. "ABC--B" becomes "ABC.B".
				String symbol = ISCharts.m_screen_symbol.replaceAll("--", ".");
				ISCharts.StockInfo stock_info = charts.get_stock_info(symbol);
				// A symbol with no stock info yet is added with an empty second argument, and the
				// quote table is updated before the chart is refreshed with the new info.
				if (stock_info == null)
				{
					stock_info = charts.add_new_info(symbol, "");
					charts.update_quote_table();
				}
				charts.refresh_chart(stock_info);	
			}
		}
	}

	ScreenChartFrame(String title)
	{
		super(title);
		
		// Repaints on every resize so the chart label is redrawn at the new frame size.
		this.addComponentListener(new ComponentAdapter() {
		public void componentResized(ComponentEvent evt) {
				repaint();			
			}
		});
		
		// The top row has its own grid: the button at column 0, the screen name at column 3 and
		// the symbol at column 6, each three cells wide. One constraints object is reused, so each
		// field is reset before the next component is added.
		JPanel top_panel = new JPanel();
		GridBagLayout top_layout = new GridBagLayout();
		top_panel.setLayout(top_layout);
		GridBagConstraints top_gb = new GridBagConstraints();
			
		top_gb.fill = GridBagConstraints.HORIZONTAL;
		top_gb.insets = new Insets(1,1,1,1); // top,left,bottom,right
		top_gb.gridx = 6;
		top_gb.gridy = 0;
		top_gb.gridwidth = 3;
		top_gb.gridheight = 1;
		top_gb.anchor = GridBagConstraints.LINE_END;
		
		symbol_label.setHorizontalAlignment(SwingConstants.LEFT);
		symbol_label.setForeground(Color.blue);
		symbol_label.setOpaque(true);
		top_layout.setConstraints(symbol_label, top_gb);
		top_panel.add(symbol_label);
		
		top_gb.fill = GridBagConstraints.NONE;
		top_gb.insets = new Insets(1,5,1,1); // top,left,bottom,right
		top_gb.gridx = 3;
		top_gb.gridy = 0;
		top_gb.gridwidth = 3;
		top_gb.gridheight = 1;
		top_gb.anchor = GridBagConstraints.LINE_START;

		screen_label.setHorizontalAlignment(SwingConstants.LEFT);
		top_layout.setConstraints(screen_label, top_gb);
		top_panel.add(screen_label);	
		
		top_gb.fill = GridBagConstraints.NONE;
		top_gb.insets = new Insets(1,3,1,1); // top,left,bottom,right
		top_gb.gridx = 0;
		top_gb.gridy = 0;
		top_gb.gridwidth = 3;
		top_gb.gridheight = 1;
		realtime_button.setActionCommand("realtime_button");
		realtime_button.addActionListener(new MyActionListener());
		top_panel.add(realtime_button, top_gb);

		//--------------------------------------------------------------------------		

		GridBagLayout gb_layout = new GridBagLayout();
		GridBagConstraints gb = new GridBagConstraints();
		setLayout(gb_layout);

		gb.weightx = 1;
		gb.weighty = 0;
				
		gb.fill = GridBagConstraints.NONE;
		gb.insets = new Insets(0,0,0,0);
		gb.gridx = 0;
		gb.gridy = 0;
		gb.gridwidth = 1;
		gb.gridheight = 1;
		gb.anchor = GridBagConstraints.FIRST_LINE_START;
		add(top_panel, gb);
	
		
		// The chart label takes row 1. With fill BOTH and the larger weights, it gets the extra
		// space when the frame grows, while the top panel keeps its preferred size in the
		// upper-left corner.
		gb.weightx = 10.0;
		gb.weighty = 10.0;
		gb.fill = GridBagConstraints.BOTH;
		gb.gridx = 0;
		gb.gridy = 1;
		gb.anchor = GridBagConstraints.CENTER;
		m_chart_label = new JLabel(new ImageIcon(getClass().getResource("chart_not_available.png")));
		add(m_chart_label, gb);
				
		this.pack();
	}

	public void setVisible(boolean vis)
	{
		if (vis)
		{
			setIconImage(new ImageIcon(getClass().getResource(ISCharts.m_icon_name)).getImage());
			// An empty symbol label means loadFields has not been called yet, or was called with
			// an empty symbol; only then is the default position set. pack below resizes the frame
			// to its preferred size, so only the location of these bounds stays in effect.
			if (symbol_label.getText().length() == 0)				
		    setBounds(90,40,1000,490);
		}
		pack();
		super.setVisible(vis);
	}
	public void loadFields(String symbol, String screen_name, String chart_path)
	{
		symbol_label.setText(symbol);	
		screen_label.setText(screen_name);	
		// chart_path is read from the file system, unlike the placeholder, which is loaded as a
		// class resource.
		ImageIcon image = new ImageIcon(chart_path);
		m_chart_label.setIcon(image);
	}
}
