/*
 * Paints one chart bar from screen coordinates set by its caller. It first fills a volume column
 * from m_volume_top down to the chart origin. Unless a display flag stops it early, it then draws
 * a candle whose shape and color come from further display flags and from m_state. The state
 * constants pick between hollow, filled, line-only and middle-line bodies.
 */
import java.awt.Graphics;

public class CandleView {
	/**
	 * States at or above zero paint the volume column in the up color; the two negative states use
	 * the down color.
	 */
	static final int NEUTRAL = 0;
	static final int PRERIGHT = 1;
	static final int PRELEFT = 2;
	static final int GOLDENRIGHT = 3;
	static final int WHITEDOWN = -1;
	static final int BLACKUP = -2;

	public int m_left = 0;
	public int m_top = 0;
	public int m_right = 0;
	public int m_bottom = 0;

	public int m_shadow_top = 0;
	public int m_shadow_bottom = 0;

	public int m_volume_top = 0;  // volume bottom is always the screen origin

	public int m_index = -1;  // the index of the view inside the main candle draw list

	public int m_state = NEUTRAL;

	public CandleView() {
	}

	public void print_debug() {
		System.out.println("candle coordinates: " + m_left + ", " + m_top+ ", " + m_right + ", "+  m_bottom);
	}

	public void draw(Graphics g) {
		// Integer midpoint of the bar; for example, left 10 and right 15 give 12. Every wick is
		// drawn on this column.
		int cx = (m_left+m_right)/2;

		// draw the volume
		if(m_state >= 0) g.setColor(ChartFrame.up_volume_color);
		else g.setColor(ChartFrame.down_volume_color);
                // The +1 on both sizes makes the column include its right edge and the origin row
                // itself.
                g.fillRect(m_left, m_volume_top,
			   m_right-m_left+1, ChartFrame.m_screen_origin_y-m_volume_top+1);

		// draw the candle sticks if not in basic display mode
		if(ISCharts.test_flag(67108864) == true) 
			return;

		if(ISCharts.test_flag(16384)) {    // draw line candle sticks
			g.setColor(ChartFrame.up_candle_color);
			g.drawLine(cx, m_shadow_top, cx, m_shadow_bottom); // shadow
			// In this mode the tick goes left at m_top and right at m_bottom, and the up color is
			// used whatever the state.
			g.drawLine(m_left, m_top, cx, m_top);      // top left
			g.drawLine(cx, m_bottom, m_right, m_bottom);       // bottom right
		} else if(ISCharts.test_flag(131072)) {
			if(m_state==CandleView.PRELEFT || m_state==CandleView.WHITEDOWN)
				g.setColor(ChartFrame.down_candle_color);
			else
				g.setColor(ChartFrame.up_candle_color);
			g.drawLine(cx, m_shadow_top, cx, m_shadow_bottom); // shadow
			g.drawLine(m_left, m_bottom, m_right, m_bottom);       // bottom line
		} else if(m_state == CandleView.NEUTRAL) {
			g.setColor(ChartFrame.up_candle_color);
			int cy = (m_top+m_bottom)/2;
			g.drawLine(cx, m_shadow_top, cx, m_shadow_bottom); // shadow
			g.drawLine(m_left, cy, m_right, cy);       // middle line
		} else if(m_state == CandleView.WHITEDOWN) {
			g.setColor(ChartFrame.down_candle_color);
			g.drawLine(cx, m_shadow_top, cx, m_shadow_bottom); // shadow
			g.fillRect(m_left, m_top, m_right-m_left, m_bottom-m_top+1);
		} else if(m_state == CandleView.BLACKUP) {
			g.setColor(ChartFrame.up_candle_color);
			g.drawLine(cx, m_shadow_top, cx, m_shadow_bottom); // shadow
			g.fillRect(m_left, m_top, m_right-m_left, m_bottom-m_top+1);
		} else if(m_state == CandleView.PRERIGHT) {
			g.setColor(ChartFrame.up_candle_color);
			// The wick is split around the hollow body: it runs from m_shadow_top to m_top+1 and
			// from m_bottom to m_shadow_bottom.
			g.drawLine(cx, m_shadow_top, cx, m_top+1);
			g.drawLine(cx, m_bottom, cx, m_shadow_bottom);
			// This rectangle starts at m_bottom with height m_top-m_bottom+1, so PRERIGHT, PRELEFT
			// and GOLDENRIGHT get a positive height only when m_bottom is at or above m_top on
			// screen. The filled WHITEDOWN and BLACKUP bodies need the reverse.
			g.drawRect(m_left, m_bottom, m_right-m_left, m_top-m_bottom+1);
		} else if(m_state == CandleView.PRELEFT) {
			g.setColor(ChartFrame.down_candle_color);
			g.drawLine(cx, m_shadow_top, cx, m_top+1);
			g.drawLine(cx, m_bottom, cx, m_shadow_bottom);
			g.drawRect(m_left, m_bottom, m_right-m_left, m_top-m_bottom+1);
		} else if(m_state == CandleView.GOLDENRIGHT) {
			g.setColor(ChartFrame.green_up_candle_color);
			g.drawLine(cx, m_shadow_top, cx, m_shadow_bottom); // shadow
			g.fillRect(m_left, m_bottom, m_right-m_left, m_top-m_bottom+1);
		}
	}

}
