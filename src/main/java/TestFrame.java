/*
 * Shows a large editable text area with side buttons and a right-click menu for moving text
 * through the clipboard and transforming it. Every button and menu item sends a fixed action
 * command to a MyActionListener, which acts on the one shared text area, m_field. Flip and Flop
 * replace its whole text with the result of ISCharts.encode_string2 or decode_string2.
 * PopupListener on the text area opens the popup, and setVisible(boolean, Point) places the window
 * at a screen point before showing it.
 */
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class TestFrame extends JFrame
{
  /**
   * Checks both press and release, because which mouse event counts as the popup trigger differs
   * between platforms.
   */
  class PopupListener extends MouseAdapter {
      public void mousePressed(MouseEvent e) {
          maybeShowPopup(e);
      }

      public void mouseReleased(MouseEvent e) {
          maybeShowPopup(e);
      }

      private void maybeShowPopup(MouseEvent e) {
          if (e.isPopupTrigger()) {
              popup.show(e.getComponent(),
                         e.getX(), e.getY());
          }
      }
  }

  class MyActionListener implements ActionListener
  {
    public MyActionListener()
    {
    }

    /**
     * Dispatches on the action command, so each string here must match what the constructor
     * assigns. Copy copies only the current selection, while CopyAll selects everything first.
     */
    public void actionPerformed(ActionEvent e)
    {
      if (e.getActionCommand().equals("Paste") ) {
		  m_field.paste();
	  } else if (e.getActionCommand().equals("Copy") ) {
		  m_field.copy();
	  } else if (e.getActionCommand().equals("Flip") ) {
	      ISCharts chart_instance = ISCharts.getInstance();
		  // Replaces the entire text, not just the selection, with the encoded result.
		  m_field.setText(chart_instance.encode_string2(m_field.getText()));
	  } else if (e.getActionCommand().equals("Flop") ) {
	      ISCharts chart_instance = ISCharts.getInstance();
		  m_field.setText(chart_instance.decode_string2(m_field.getText()));
	  } else if (e.getActionCommand().equals("CopyAll") ) {
		  m_field.selectAll();
		  m_field.copy();
	  } else if (e.getActionCommand().equals("Select All") ) {
		  m_field.selectAll();
	  } 

    }
  }

  /**
   * Created with 80 rows and 8 columns, but the scroll pane's fixed preferred size below decides
   * how much of it shows.
   */
  private JTextArea m_field = new JTextArea(80,8);
  private JScrollPane screener_scrollPane = null;
  private JButton flip_button = new JButton("Flip");
  private JButton flop_button = new JButton("Flop");
  private JButton copy_button = new JButton("Copy");
  private JButton paste_button = new JButton("Paste");
  public JPopupMenu popup;
  

  TestFrame(String title)
  {
    super(title);
    GridBagLayout gridBag = new GridBagLayout();
    setLayout(gridBag);
    GridBagConstraints gridConstraints = new GridBagConstraints();
    gridConstraints.fill = GridBagConstraints.HORIZONTAL;
    gridConstraints.gridx = 0;
    gridConstraints.gridy = 0;
    // The text area takes all extra space through its weights; the buttons set their weights to 0
    // so they keep their size.
    gridConstraints.weightx = 1.0;
    gridConstraints.weighty = 1.0;
    gridConstraints.gridwidth = 5;
    gridConstraints.gridheight = 5;
    gridConstraints.anchor  = GridBagConstraints.LINE_START;
    gridConstraints.insets  = new Insets(1,1,0,0);
    MouseListener popup_listener = new PopupListener();
    m_field.addMouseListener(popup_listener);
	Font font_obj = m_field.getFont();
	float font_size= 22;
	font_obj = font_obj.deriveFont(font_size);
	m_field.setFont(font_obj);
    screener_scrollPane = new JScrollPane(m_field);
    screener_scrollPane.setPreferredSize( new Dimension( 800, 500 ) );
    gridBag.setConstraints(screener_scrollPane,gridConstraints);
    add(screener_scrollPane);

    //add button to frame. flip button
    gridConstraints.fill = GridBagConstraints.BOTH;
    // Buttons sit in column 10, stacked in rows 0 to 3. Columns 5 to 9 hold nothing, so
    // GridBagLayout gives them no width and the buttons appear right beside the text.
    gridConstraints.gridx = 10;
    gridConstraints.gridy = 0;
    gridConstraints.weightx = 0.0;
    gridConstraints.weighty = 0.0;
    gridConstraints.gridwidth = 3;
    gridConstraints.gridheight = 1;
    gridConstraints.anchor  = GridBagConstraints.CENTER;
    flip_button.setActionCommand("Flip");
    flip_button.addActionListener(new MyActionListener());
    gridBag.setConstraints(flip_button,gridConstraints);
    add(flip_button);
    
    gridConstraints.fill = GridBagConstraints.BOTH;
    gridConstraints.gridx = 10;
    gridConstraints.gridy = 1;
    gridConstraints.weightx = 0.0;
    gridConstraints.weighty = 0.0;
    gridConstraints.gridwidth = 3;
    gridConstraints.gridheight = 1;
    gridConstraints.anchor  = GridBagConstraints.CENTER;
    flop_button.setActionCommand("Flop");
    flop_button.addActionListener(new MyActionListener());
    gridBag.setConstraints(flop_button,gridConstraints);
    add(flop_button);
    
    gridConstraints.fill = GridBagConstraints.BOTH;
    gridConstraints.gridx = 10;
    gridConstraints.gridy = 2;
    gridConstraints.weightx = 0.0;
    gridConstraints.weighty = 0.0;
    gridConstraints.gridwidth = 3;
    gridConstraints.gridheight = 1;
    gridConstraints.anchor  = GridBagConstraints.CENTER;
    paste_button.setActionCommand("Paste");
    paste_button.addActionListener(new MyActionListener());
    gridBag.setConstraints(paste_button,gridConstraints);
    add(paste_button);
    
    gridConstraints.fill = GridBagConstraints.BOTH;
    gridConstraints.gridx = 10;
    gridConstraints.gridy = 3;
    gridConstraints.weightx = 0.0;
    gridConstraints.weighty = 0.0;
    gridConstraints.gridwidth = 3;
    gridConstraints.gridheight = 1;
    gridConstraints.anchor  = GridBagConstraints.CENTER;
    // The copy button sends CopyAll, which selects all text before copying, unlike a plain Copy of
    // the selection.
    copy_button.setActionCommand("CopyAll");
    copy_button.setText("Copy");
    copy_button.addActionListener(new MyActionListener());
    gridBag.setConstraints(copy_button,gridConstraints);
    add(copy_button);
    
    
    
    
    
    // The popup offers only Select All and Paste, routed through the same listener as the buttons.
    popup = new JPopupMenu();
    JMenuItem menu_item;
    
    menu_item = new JMenuItem("Select All") ;
	menu_item.setActionCommand("Select All");
	menu_item.addActionListener(new MyActionListener());
	popup.add(menu_item);
    
    menu_item = new JMenuItem("Paste") ;
	menu_item.setActionCommand("Paste");
	menu_item.addActionListener(new MyActionListener());
	popup.add(menu_item);
    
  }

  /**
   * mouse_location must be non-null when b is true. The pack() call that follows resizes the
   * window to its preferred size but keeps the position.
   */
  public void setVisible(boolean b, Point mouse_location) {
    //set ourself on the screen
    if ( b) {
      setBounds(mouse_location.x,mouse_location.y,640,490);
    }
    setIconImage((new ImageIcon(getClass().getResource(ISCharts.m_icon_name))).getImage());
    pack();
    super.setVisible(b);
  }

}
