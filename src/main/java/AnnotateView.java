/*
 * An annotation drawn on a price chart: a type code picks the shape, a bar-index span (left/right)
 * and a price span (high/low) place it, and bit flags hold selection and focus state.
 * get_screen_rect maps those logical values to pixels through the static ChartFrame mappings, and
 * both hitTest and draw start from that rectangle so clicks and painting line up. hitTest pads the
 * rectangle for thin lines and cursors, then checks it against a small square around the pointer.
 * draw switches on the type to paint ellipses, lines, rounded boxes, cursor arrows or text, and
 * get_format_string turns the fields into one "||"-separated record.
 */
import java.awt.BasicStroke;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.RoundRectangle2D;

public class AnnotateView 
{
	
	public static final int STYLE_DOWN_TRIANGLE_SOLID = 0;
	public static final int STYLE_UP_TRIANGLE_SOLID = 1;
	public static final int STYLE_DOWN_TRIANGLE_HOLLOW = 2;
	public static final int STYLE_UP_TRIANGLE_HOLLOW = 3;
	public static final int STYLE_BREAKOUT_OXYMORON = 4;
	public static final int STYLE_FIBO_LINE = 5;
	public static final int STYLE_TDST_SUPPORT = 6;
	public static final int STYLE_TDST_RESISTANCE = 7;
	public static final int STYLE_HIGHLIGHT = 8;
	public static final int STYLE_HIGHLIGHT2 = 9;
	public static final int STYLE_CURSOR = 10;
	public static final int STYLE_INDICATOR_CURSOR = 11;
	
	public static final int STYLE_TEXT = 101;
	public static final int STYLE_FIBO_TEXT = 102;
	public static final int STYLE_EARNINGS_TEXT = 103;
	
	/**
	 * Each flag is a distinct bit, so several combine with OR in m_flags and are changed one at a
	 * time by set_flag and clear_flag.
	 */
	public static final int SELECTED = 1;
	public static final int SELECTABLE = 2;
	public static final int PERSISTENT = 4;
	public static final int FOCUSED = 8;
	
	
	public int m_flags = 0;

	public int m_type = 0;
	
	/**
	 * The left index and high price give the top-left corner; the right index and low price give
	 * the bottom-right, because get_screen_rect takes rect.y from the high price and the bottom
	 * from the low price.
	 */
	public int m_left_index = 0;
	public float m_high_price = (float) 0.0;
	
	public int m_right_index = 0;
	public float m_low_price = (float) 0.0;
	
	public String m_text = "";

	/**
	 * Cursor label size in pixels: hitTest widens cursor hit areas by the width, and draw sizes
	 * the label background from both values.
	 */
	public int m_cursor_text_width = 100;
	public int m_cursor_text_height = 35;
	
	public void set_flag(int flag) 
	{
		m_flags |= flag;
	}
	
	public void clear_flag(int flag) 
	{
		m_flags &= ~flag;
	}
	
	public boolean test_flag(int flag) 
	{
		// A mask of several bits passes only when all of them are set, and a mask of 0 always
		// passes.
		return ((m_flags & flag) == flag);
	}  
	
	public AnnotateView(int type, int flag)
	{
		init(type, flag);
	}
	
	public void init(int annotate_type, int flags)
	{
		m_type = annotate_type;
		m_flags = flags;
	}
	
	public int get_mid_x()
	{
		// Integer division truncates, so indices 3 and 6 give 4.
		return (m_left_index + m_right_index)/2;
	}

	/**
	 * Takes an AnnotateView parameter, so it overloads Object.equals rather than overriding it,
	 * and code that calls equals(Object) still compares identity. Flags and text are ignored, and
	 * a null argument throws NullPointerException.
	 */
	public boolean equals(AnnotateView another)
	{
		return (m_type == another.m_type
			&& m_left_index == another.m_left_index 
			&& m_right_index == another.m_right_index	
			&& m_high_price == another.m_high_price
			&& m_low_price == another.m_low_price);
	}
	
	public boolean hitTest(int x, int y, int padding)
	{
		Rectangle rect = get_screen_rect();
		Rectangle test_rect = new Rectangle();

		// Horizontal lines are only a few pixels tall, so 2 pixels are added above and below to
		// make them easier to click.
		if (m_type == STYLE_FIBO_LINE 
			|| m_type == STYLE_TDST_SUPPORT
			|| m_type == STYLE_TDST_RESISTANCE
			|| m_type == STYLE_HIGHLIGHT)
		{
			rect.y -= 2;
			rect.height += 4;
		}
		else if (m_type == STYLE_CURSOR)
		{
			// The arrow is padded 8 pixels vertically and extended right by the label width, so a
			// click on the price label also hits.
			rect.y -= 8;
			rect.height += 16;
			rect.width += m_cursor_text_width;
		}
		else if (m_type == STYLE_INDICATOR_CURSOR)
		{
			rect.y -= 8;
			rect.height += 16;
			rect.width += m_cursor_text_width;
		}		
		// The test square has side 2*padding, centred on the point: padding 3 at (100, 50) covers
		// x 97 to 103. With padding 0 the square is empty and Rectangle.intersects returns false.
		test_rect.x = x - padding;
		test_rect.y = y - padding;
		test_rect.width = 2 * padding;
		test_rect.height = 2 * padding;
		
		return rect.intersects(test_rect); 
	}


	public void recalculate_extends()
	{
	}
	
	public String get_format_string()
	{
		// Field order is type, flags, left index, right index, low price, high price, text. Note
		// that low comes before high here.
		String result_string = "annotate" + "||" + m_type + "||" + m_flags + "||"  
				+ m_left_index + "||" + m_right_index + "||" 
				+ m_low_price + "||" + m_high_price + "||" + m_text;

		return result_string;
	}
	
	public Rectangle get_screen_rect()
	{
		Rectangle rect = new Rectangle();
		
		// HIGHLIGHT2 ignores prices vertically and runs from the top of the screen down to the
		// origin of indicator pane 0.
		if (m_type == AnnotateView.STYLE_HIGHLIGHT2)
		{
			rect.y = 0;
		}
		else if (m_type == AnnotateView.STYLE_INDICATOR_CURSOR)
		{
			// The indicator cursor maps its price through indicator pane 0 instead of the main
			// price axis.
			rect.y = ChartFrame.logical_indicator_to_screen(0, m_high_price);
		}
		else
		{
			rect.y = ChartFrame.logical_to_screen_y(m_high_price);
		}
		
		// x is one pixel right of where the left bar begins, and width runs to the right edge of
		// the right bar, inclusive. With bar width 8, a left bar whose right edge is 40 and a
		// right bar whose right edge is 56, x is 33 and width is 24.
		rect.x = ChartFrame.logical_index_to_x_right(m_left_index) - ChartFrame.m_bar_width + 1;
		rect.width = ChartFrame.logical_index_to_x_right(m_right_index) - rect.x + 1;
		
		if (m_type == AnnotateView.STYLE_HIGHLIGHT2)
		{
			rect.height = ChartFrame.m_indicator_screen_origin_y[0];
		}
		else if (m_type == AnnotateView.STYLE_INDICATOR_CURSOR)
		{
			rect.height = ChartFrame.logical_indicator_to_screen(0, m_low_price) - rect.y + 1;
		}
		else
		{
			// The +1 keeps the bottom pixel. Height stays positive only while the high price maps
			// above the low price on screen.
			rect.height = ChartFrame.logical_to_screen_y(m_low_price) - rect.y + 1;
		}
		
		return rect;
	}
	
	public void draw(Graphics2D g2d)
	{
		// must match Rectangle in get_screen_rect definition above
		Rectangle rect = get_screen_rect();
		
		switch(m_type)
		{
			case AnnotateView.STYLE_BREAKOUT_OXYMORON:
				g2d.setColor(ChartFrame.breakout_oxymoron_color); 
				g2d.fill(new Ellipse2D.Double(rect.x, rect.y, rect.width, rect.height));
				break;
				
			case AnnotateView.STYLE_FIBO_LINE:
				if (test_flag(AnnotateView.SELECTED))
				{
					g2d.setColor(ChartFrame.line_blue_color); 
					g2d.setStroke(new BasicStroke(4.0f)); 					
				}
				else
				{
					g2d.setColor(ChartFrame.fibo_color); 
					g2d.setStroke(new BasicStroke(3.0f)); 					
				}
				// The line is drawn at the rectangle's vertical centre, the midpoint between the
				// high and low prices.
				g2d.drawLine(rect.x, (int) Math.round(rect.getCenterY()), rect.x + rect.width,  (int) Math.round(rect.getCenterY()));
				break;

			case AnnotateView.STYLE_TDST_SUPPORT:
				
				if (test_flag(AnnotateView.SELECTED))
				{
					g2d.setColor(ChartFrame.line_blue_color); 
					g2d.setStroke(new BasicStroke(3.0f)); 					
				}
				else
				{
					g2d.setColor(ChartFrame.tdst_support_color); 
					g2d.setStroke(new BasicStroke(2.0f)); 					
				}
				g2d.drawLine(rect.x, (int) Math.round(rect.getCenterY()), rect.x + rect.width,  (int) Math.round(rect.getCenterY()));
				break;

			case AnnotateView.STYLE_TDST_RESISTANCE:
				
				if (test_flag(AnnotateView.SELECTED))
				{
					g2d.setColor(ChartFrame.line_blue_color); 
					g2d.setStroke(new BasicStroke(3.0f)); 					
				}
				else
				{
					g2d.setColor(ChartFrame.tdst_resistance_color); 
					g2d.setStroke(new BasicStroke(2.0f)); 					
				}
				g2d.drawLine(rect.x, (int) Math.round(rect.getCenterY()), rect.x + rect.width,  (int) Math.round(rect.getCenterY()));
				break;

			case AnnotateView.STYLE_HIGHLIGHT:
				// The highlight ellipse grows 9 pixels on each side when focused and 5 pixels
				// otherwise, so a focused highlight draws larger.
				if (test_flag(AnnotateView.FOCUSED))
				{
					rect.x -= 9;
					rect.y -= 9;
					rect.width += 18;
					rect.height += 18;
					g2d.setColor(ChartFrame.selected_highlight_color);
				} 
				else
				{
					rect.x -= 5;
					rect.y -= 5;
					rect.width += 10;
					rect.height += 10;
					g2d.setColor(ChartFrame.highlight_color);
				}
				g2d.fill(new Ellipse2D.Double(rect.x, rect.y, rect.width, rect.height));			
				break;

			case AnnotateView.STYLE_HIGHLIGHT2:
				if (test_flag(AnnotateView.FOCUSED))
				{
					rect.x -= 2;
					rect.width += 4;
					g2d.setColor(ChartFrame.selected_highlight_color);
				} 
				else
				{
					rect.x -= 2;
					rect.width += 4;
					g2d.setColor(ChartFrame.highlight_color);
				}
				g2d.fill(new RoundRectangle2D.Double(rect.x, rect.y, rect.width, rect.height, 6, 6));
				break;

			case AnnotateView.STYLE_CURSOR:
				// The arrow points left, with its tip at x+2 on the centre line and an
				// 8-pixel-tall body reaching the right edge of the rectangle.
				GeneralPath cursor_arrow = new GeneralPath();
				cursor_arrow.moveTo(rect.x+2, rect.getCenterY());
				cursor_arrow.lineTo(rect.x+6, rect.getCenterY()-4);
				cursor_arrow.lineTo(rect.x+rect.width, rect.getCenterY()-4);
				cursor_arrow.lineTo(rect.x+rect.width, rect.getCenterY()+4);
				cursor_arrow.lineTo(rect.x+7, rect.getCenterY()+4);
				cursor_arrow.lineTo(rect.x+2, rect.getCenterY());			
				cursor_arrow.closePath();
				g2d.setColor(ChartFrame.cursor_color);
				g2d.fill(cursor_arrow);
				
				g2d.setColor(ChartFrame.cursor_text_background_color);
				// The label background starts just right of the arrow, and its top is half a label
				// height above rect.y.
				g2d.fill(new RoundRectangle2D.Double(rect.x+rect.width+1, rect.y - m_cursor_text_height/2, m_cursor_text_width+2, m_cursor_text_height+3, 2,2));

				// The label shows m_low_price through the shared ISCharts number formatter.
				String cursor_text = ISCharts.getInstance().format_number(m_low_price, 5, false);
				g2d.setColor(ChartFrame.cursor_text_color);
				g2d.setFont(ChartFrame.cursor_text_font);
				g2d.drawString(cursor_text, rect.x + rect.width + 3, (int)rect.getCenterY()+5); 
				break;
				
			case AnnotateView.STYLE_INDICATOR_CURSOR:
				// This draws the same arrow and label as STYLE_CURSOR. Only the rectangle differs,
				// because get_screen_rect maps it through the indicator pane.
				GeneralPath indicator_cursor_arrow = new GeneralPath();
				indicator_cursor_arrow.moveTo(rect.x+2, rect.getCenterY());
				indicator_cursor_arrow.lineTo(rect.x+6, rect.getCenterY()-4);
				indicator_cursor_arrow.lineTo(rect.x+rect.width, rect.getCenterY()-4);
				indicator_cursor_arrow.lineTo(rect.x+rect.width, rect.getCenterY()+4);
				indicator_cursor_arrow.lineTo(rect.x+7, rect.getCenterY()+4);
				indicator_cursor_arrow.lineTo(rect.x+2, rect.getCenterY());			
				indicator_cursor_arrow.closePath();
				g2d.setColor(ChartFrame.cursor_color);
				g2d.fill(indicator_cursor_arrow);
				
				g2d.setColor(ChartFrame.cursor_text_background_color);
				g2d.fill(new RoundRectangle2D.Double(rect.x+rect.width+1, rect.y - m_cursor_text_height/2, m_cursor_text_width+2, m_cursor_text_height+3, 2,2));

				String indicator_cursor_text = ISCharts.getInstance().format_number(m_low_price, 5, false);
				g2d.setColor(ChartFrame.cursor_text_color);
				g2d.setFont(ChartFrame.cursor_text_font);
				g2d.drawString(indicator_cursor_text, rect.x + rect.width + 3, (int)rect.getCenterY()+5); 
				break;
				
			case AnnotateView.STYLE_TEXT:
				if (test_flag(AnnotateView.SELECTED))
				{
					g2d.setColor(ChartFrame.dark_text_label_color); 
					g2d.setFont(ChartFrame.annotate_text_font);
					// The string baseline sits at the rectangle's bottom edge, so the glyphs rise
					// into the rectangle.
					g2d.drawString(m_text, rect.x, rect.y + rect.height);
					
					rect.x -= 2;
					rect.y -= 0;
					rect.width -= 0;
					rect.height += 2;
					
					g2d.setStroke(new BasicStroke(1.0f)); 					
					g2d.setColor(ChartFrame.text_select_color); 
					g2d.draw(new RoundRectangle2D.Double(rect.x, rect.y, rect.width, rect.height, 5, 5));
				}
				else
				{
					g2d.setColor(ChartFrame.dark_text_label_color); 
					g2d.setFont(ChartFrame.annotate_text_font);
					g2d.drawString(m_text, rect.x, rect.y + rect.height);
				}
				break;
				
			case AnnotateView.STYLE_FIBO_TEXT:
				if (test_flag(AnnotateView.SELECTED))
				{
					g2d.setColor(ChartFrame.text_select_color); 
					g2d.setFont(ChartFrame.fibo_text_font);
					g2d.drawString(m_text, rect.x, rect.y + rect.height);
					
					rect.x -= 2;
					rect.y -= 2;
					rect.width += 2;
					rect.height += 2;
					
					g2d.setStroke(new BasicStroke(1.0f)); 					
					g2d.draw(new RoundRectangle2D.Double(rect.x, rect.y, rect.width, rect.height, 5, 5));
				}
				else
				{
					g2d.setColor(ChartFrame.faint_text_label_color); 
					g2d.setFont(ChartFrame.fibo_text_font);
					g2d.drawString(m_text, rect.x, rect.y + rect.height);					
				}				
				break;
				
			case AnnotateView.STYLE_EARNINGS_TEXT:
				// The background is filled first so the text painted afterwards stays on top.
				g2d.setColor(ChartFrame.ichimoku_green_cloud_color);
				g2d.fill(new RoundRectangle2D.Double(rect.x-2, rect.y, rect.width+2, rect.height+2, 5, 5));
				
				if (test_flag(AnnotateView.SELECTED))
				{
					g2d.setColor(ChartFrame.dark_text_label_color); 
					g2d.setFont(ChartFrame.annotate_text_font);
					g2d.drawString(m_text, rect.x, rect.y + rect.height);
					
					rect.x -= 2;
					rect.y -= 0;
					rect.width -= 0;
					rect.height += 2;
					
					g2d.setStroke(new BasicStroke(1.0f)); 					
					g2d.setColor(ChartFrame.text_select_color); 
					g2d.draw(new RoundRectangle2D.Double(rect.x, rect.y, rect.width, rect.height, 5, 5));
				}
				else
				{
					g2d.setColor(ChartFrame.dark_text_label_color); 
					g2d.setFont(ChartFrame.annotate_text_font);
					g2d.drawString(m_text, rect.x, rect.y + rect.height);
				}
				break;
				
			default:
				// Types with no case, including the triangle styles 0 to 3, paint nothing. The
				// message is printed only in debug mode.
				if (ISCharts.getInstance().m_debug_on)
				{
					System.out.println("Error: Unhandled Annotate type: " + m_type);
				}
				break;
		}

	}   
}
