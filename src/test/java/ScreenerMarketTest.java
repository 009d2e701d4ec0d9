import static org.junit.Assert.assertEquals;

import javax.swing.JComboBox;
import javax.swing.SwingUtilities;
import org.junit.Test;

/** The market combos of the Screeners and Custom Screeners tabs show the market in force. */
public class ScreenerMarketTest {
    @Test
    public void bothCombosShowTheMarketInForce() throws Exception {
        AppHarness.start("Create New");
        JComboBox<?> screeners = ScreenerSupport.combo(ISCharts.m_tab_screeners, "market_combo");
        JComboBox<?> custom = ScreenerSupport.combo(ISCharts.m_tab_custom_screeners, "market_combo2");
        // a new user's market is the United States
        assertEquals(1, ISCharts.m_market_index);
        assertEquals("United States", AppHarness.onEdt(screeners::getSelectedItem));
        assertEquals("United States", AppHarness.onEdt(custom::getSelectedItem));

        // a market chosen on one tab shows on the other
        ScreenerSupport.market(ISCharts.m_tab_custom_screeners, "market_combo2", 2);
        ScreenerSupport.idle();
        assertEquals("Canada", AppHarness.onEdt(screeners::getSelectedItem));
        ScreenerSupport.market(ISCharts.m_tab_screeners, "market_combo", 3);
        assertEquals("Hong Kong", AppHarness.onEdt(custom::getSelectedItem));

        // Watchlist, refused on the Screeners tab, leaves its combo on the market in force
        SwingUtilities.invokeLater(() -> screeners.setSelectedIndex(19));
        AppHarness.press("Watchlist filtering is only supported in Custom Screener!", "OK");
        AppHarness.waitFor("Hong Kong shown again", () -> screeners.getSelectedIndex() == 3);
    }
}
