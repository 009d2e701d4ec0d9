import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.JFrame;

/**
 * The program's main window. createGUI sets DO_NOTHING_ON_CLOSE and registers the frame as its
 * own WindowListener, so closing it goes through closeWindow exactly like File > Exit.
 */
public class MainFrame extends JFrame implements WindowListener
{
  /**
   * Built while ISCharts is still being initialized, so nothing of ISCharts may be read here.
   */
  MainFrame(String title)
  {
    super(title);
  }

  /**
   * Saves the cache and the trendlines, then exits.
   */
  public void windowClosing(WindowEvent e)
  {
    ISCharts.getInstance().closeWindow();
  }

  public void windowOpened(WindowEvent e) {}
  public void windowClosed(WindowEvent e) {}
  public void windowIconified(WindowEvent e) {}
  public void windowDeiconified(WindowEvent e) {}
  public void windowActivated(WindowEvent e) {}
  public void windowDeactivated(WindowEvent e) {}
}
