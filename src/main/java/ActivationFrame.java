import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JTextArea;
import javax.swing.UIManager;

/**
 * Licence window shown by open_payment_page after its message. It only points to the purchase
 * page and closes; it makes no key and changes no activation flag.
 */
public class ActivationFrame extends JFrame
{
  class MyActionListener implements ActionListener
  {
    public void actionPerformed(ActionEvent e)
    {
      if (e.getActionCommand().equals("purchase_button")) {
        ISCharts.getInstance().open_browser(ISCharts.s_purchase_url);
      } else if (e.getActionCommand().equals("close_button")) {
        setVisible(false);
      }
    }
  }

  private JTextArea m_info_text = new JTextArea(6, 36);
  private JButton purchase_button = new JButton("Purchase");
  private JButton close_button = new JButton("Close");

  /**
   * Built as an ISCharts instance field while ISCharts is still being initialized, so no ISCharts
   * field is read here; the text is filled in when the window is shown.
   */
  ActivationFrame(String title)
  {
    super(title);
    GridBagLayout gridBag = new GridBagLayout();
    setLayout(gridBag);
    GridBagConstraints c = new GridBagConstraints();

    m_info_text.setEditable(false);
    m_info_text.setFocusable(false);
    m_info_text.setOpaque(false);
    m_info_text.setLineWrap(true);
    m_info_text.setWrapStyleWord(true);
    m_info_text.setFont(UIManager.getFont("Label.font"));
    m_info_text.setPreferredSize(new Dimension(440, 90));
    c.fill = GridBagConstraints.BOTH;
    c.gridx = 0; c.gridy = 0;
    c.gridwidth = 2; c.gridheight = 1;
    c.weightx = 1.0; c.weighty = 1.0;
    c.insets = new Insets(10, 10, 10, 10);
    gridBag.setConstraints(m_info_text, c);
    add(m_info_text);

    c.fill = GridBagConstraints.NONE;
    c.gridy = 1; c.gridwidth = 1;
    c.weighty = 0.0;
    c.anchor = GridBagConstraints.CENTER;
    purchase_button.setActionCommand("purchase_button");
    purchase_button.addActionListener(new MyActionListener());
    gridBag.setConstraints(purchase_button, c);
    add(purchase_button);

    c.gridx = 1;
    close_button.setActionCommand("close_button");
    close_button.addActionListener(new MyActionListener());
    gridBag.setConstraints(close_button, c);
    add(close_button);
  }

  /**
   * mouse_location must be non-null when b is true. pack() then resets the size, so only the
   * position from setBounds is kept.
   */
  public void setVisible(boolean b, Point mouse_location) {
    if (b) {
      setBounds(mouse_location.x, mouse_location.y, 480, 260);
      m_info_text.setText(ISCharts.m_app_name + " " + ISCharts.m_version_num + "\n\n"
          + "Packages are unlocked by subscription. Press Purchase to open the purchase page:\n"
          + ISCharts.s_purchase_url);
    }
    setIconImage((new ImageIcon(getClass().getResource(ISCharts.m_icon_name))).getImage());
    pack();
    super.setVisible(b);
  }
}
