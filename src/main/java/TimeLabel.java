/*
 * Holds one time-axis label, an x position and its text, and draws it as a vertical grid line plus
 * the text using ChartFrame's shared geometry and colors. With ISCharts flag 16 set, the line
 * starts at y 20 instead of just above the screen origin.
 */
import java.awt.Graphics;

class TimeLabel {
  public int m_position = 0;
  public String m_label = "";

  TimeLabel(int position, String label)
  {
      m_position = position;
      m_label = label;
  }
  public void draw(Graphics g) {
      g.setColor(ChartFrame.grid_color);
      if ( ISCharts.test_flag(16)) {
    	  g.drawLine(m_position, 20, m_position, ChartFrame.m_height-15);
      } else {
    	  g.drawLine(m_position, ChartFrame.m_screen_origin_y-10, m_position, ChartFrame.m_height-15);
      }
      g.setColor(ChartFrame.text_label_color);
      g.drawString(m_label, m_position - ChartFrame.m_timelabel_offset_x, ChartFrame.m_screen_origin_y+ ChartFrame.m_timelabel_offset_y-1);
  }
}
