/*
 * Sizes and paints a popup of text lines. calculate_size derives the right and bottom edges from
 * m_left, m_top and the label widths. draw fills the box and, for type 0, outlines it with a tail
 * to (m_touch_x, m_touch_y), then writes one line per label. s_margin and s_text_height are static
 * and shared by every instance, and only calculate_size refreshes s_text_height, so it should run
 * on the current labels before draw.
 */
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.RoundRectangle2D;

public class BubbleView {
	static public int s_margin = -2;
	/**
	 * Shared by all instances and overwritten with the font height whenever calculate_size meets a
	 * non-empty label.
	 */
	static public int s_text_height = 3;
	public int m_left = 0;
	public int m_top = 0;
	public int m_right = 0;
	public int m_bottom = 0;
	public int m_touch_x = 0;
	public int m_touch_y = 0;
	public int m_type = 0;   // 0 for left/right, 1 for top/down
	public String m_labels[] = null;

	public BubbleView(int type) {
		m_type = type;
	}

	/**
	 * With s_margin -2, m_top 0, font height 15 and two non-empty labels, m_bottom = 0-4+13+13+4 =
	 * 26; a 50-pixel label at m_left 10 gives m_right = max(8, 10-4+50+5) = 61.
	 */
	public void calculate_size(FontMetrics fm) {
		m_right = m_left + s_margin;
		m_bottom = m_top + 2*s_margin;

		if(m_labels == null) return;

		for(int i=0; i<m_labels.length; i++) {
			String label = m_labels[i];
			if(label!=null && label.length()>0) {
				s_text_height = fm.getHeight();
				int str_width = fm.stringWidth(label);
				m_right = Math.max(m_right, m_left+2*s_margin+str_width+5);
				m_bottom += (s_text_height + s_margin);
			}
		}

		m_bottom += 4;
	}

	public void draw(Graphics2D g2) {
		String label = "";

		if(m_labels == null) return;
		if(m_labels.length <= 0) return;

		g2.setColor(ChartFrame.popup_background_color);

		// draw main body
		if(m_type == 0) {   // draw the regular bubble view
			g2.fill(new RoundRectangle2D.Double(m_left+2, m_top+2,
							    m_right-m_left, m_bottom-m_top-4, 8, 8));
		} else {
			g2.fill(new RoundRectangle2D.Double(m_left-2, m_top,
							    m_right-m_left, m_bottom-m_top, 2, 2));
		}

		// draw border
		if(m_type == 0) {
			GeneralPath p = new GeneralPath();
			p.moveTo(m_touch_x, m_touch_y);
			// The tail leaves the touch point and meets the near side at m_bottom-20. It then goes
			// round the box and rejoins that side at m_bottom-40, clamped to m_top; a box from 0
			// to 30 gives y 10 and y 0.
			if(m_touch_x > m_left) {  // right side
				p.lineTo(m_right, m_bottom-20);
				p.lineTo(m_right, m_bottom);
				p.lineTo(m_left, m_bottom);
				p.lineTo(m_left, m_top);
				p.lineTo(m_right, m_top);
				p.lineTo(m_right, Math.max(m_bottom-40, m_top));
			} else {
				p.lineTo(m_left, m_bottom-20);
				p.lineTo(m_left, m_bottom);
				p.lineTo(m_right, m_bottom);
				p.lineTo(m_right, m_top);
				p.lineTo(m_left, m_top);
				p.lineTo(m_left, Math.max(m_bottom-40, m_top));
			}
			p.lineTo(m_touch_x, m_touch_y);
			p.closePath();
			g2.setColor(ChartFrame.popup_border_color);
			g2.draw(p);
		}

		g2.setColor(ChartFrame.popup_text_color);
		if(m_type == 0) {
			g2.setFont(ChartFrame.popup_text_font);
		} else {
			g2.setFont(ChartFrame.popup_streaming_text_font);
		}

		int cur_pos = m_top + s_margin;
		for(int i=0; i<m_labels.length; i++) {
			label = m_labels[i];
			// Only null entries are skipped, so an empty label still advances the baseline by one
			// row; with s_margin -2 and height 15 the first baseline is m_top+11.
			if(label == null) continue;
			cur_pos += (s_margin + s_text_height);
			g2.drawString(label, m_left, cur_pos);
		}
	}
}
