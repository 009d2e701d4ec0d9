/*
 * Sets scan criteria for portfolio symbols through the Set Alert window, runs the typed intraday
 * scan command, and checks the URLs requested and each row's background colour. scanCriteria has
 * to run before the scan so that scan_map holds the symbols to scan. background renders column 0
 * of a symbol's row on the event thread to read the colour the table gives it.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import org.junit.Test;

/** Intraday scan typed into the symbol field over the symbols given scan criteria in Set Alert. */
public class ScreenerIntradayScanTest {
    /** Opens Set Alert for the portfolio row (as its popup item does), picks the criteria and duration, and presses Set. */
    static void scanCriteria(ISCharts app, String symbol, int criteria, int duration) throws Exception {
        AppHarness.onEdt(() -> {
            // The Set Alert action is fired with m_current_index set to the symbol's row, as the
            // popup item would leave it.
            ISCharts.m_current_index = app.findInList(symbol);
            app.new MyActionListener().actionPerformed(new ActionEvent(ISCharts.quote_table, ActionEvent.ACTION_PERFORMED, "Set Alert"));
        });
        JComboBox<?> c = AppHarness.field(app.m_set_alert_frame, "scan_criteria_combo");
        JComboBox<?> d = AppHarness.field(app.m_set_alert_frame, "scan_duration_combo");
        AbstractButton set = AppHarness.field(app.m_set_alert_frame, "m_set_button");
        // Criteria and duration are combo indexes; criteria 1 with duration 1 gives AAPL 5-minute
        // bars over 3 days in the test below.
        AppHarness.onEdt(() -> { c.setSelectedIndex(criteria); d.setSelectedIndex(duration); });
        // The click is posted later because the "Alert set!" dialog is modal and is answered by
        // press.
        SwingUtilities.invokeLater(set::doClick);
        AppHarness.press("Alert set!", "OK");
    }

    static Color background(String symbol) throws Exception {
        return AppHarness.onEdt(() -> {
            JTable t = ISCharts.quote_table;
            int r = AppHarness.portfolioRow(symbol);
            if (r < 0) throw new AssertionError("no row " + symbol);
            // prepareRenderer applies the table's row colouring, so the background shows the scan
            // result rather than the renderer's plain colour.
            Component k = t.prepareRenderer(t.getCellRenderer(r, 0), r, 0);
            return k.getBackground();
        });
    }

    @Test
    public void scanColoursTheRowsByTheResult() throws Exception {
        // a portfolio from an earlier session: the table's row colouring is installed when it is built with stocks
        ISCharts app = AppHarness.startWithPortfolio("aapl||0||0||0.0||0.0||0", "shop.to||0||0||0.0||0.0||0");
        AppHarness.waitFor("the portfolio", () -> ISCharts.m_main_frame != null && ISCharts.m_main_frame.isShowing() && ISCharts.quote_table.getRowCount() == 2);
        ScreenerSupport.idle();
        ISCharts.m_activated_flags = 60;
        scanCriteria(app, "AAPL", 1, 1);
        scanCriteria(app, "SHOP.TO", 2, 4);
        // One entry per symbol given criteria.
        assertEquals(2, ISCharts.scan_map.size());

        // Earlier requests are dropped so only the scan's own requests are checked.
        AppHarness.stub.requests.clear();
        AppHarness.typeCommand("intraday scan!");
        AppHarness.press("Do you want to restrict scanning to follow trend?", "No");
        // Index 1 is the second and last entry of scan_map, so the scan has reached both symbols.
        AppHarness.waitFor("the scan of both symbols", () -> app.scan_worker != null && app.scan_worker.isDone() && app.m_current_scan_index == 1);
        ScreenerSupport.idle();
        String sent = String.join("\n", AppHarness.stub.requests);
        assertTrue(sent, sent.contains("finance.google.com/finance/getprices?i=300&p=3d&f=d,o,h,l,c,v&q=AAPL"));
        // The Toronto symbol is sent without its suffix and with x=TSE; duration 4 asks for 10
        // days.
        assertTrue(sent, sent.contains("finance.google.com/finance/getprices?i=300&p=10d&f=d,o,h,l,c,v&q=SHOP&x=TSE"));
        assertTrue(QDataContainer.s_intraday_list.length > 300);   // 10 days of 5-minute bars of the last symbol
        for (String s : new String[] {"AAPL", "SHOP.TO"}) {
            int alert = ((ISCharts.ScanInfo) ISCharts.scan_map.get(s)).m_alert;
            // A positive alert expects the up colour, a negative one the down colour, and zero the
            // plain scan background.
            Color want = alert > 0 ? ISCharts.up_alert_color : alert < 0 ? ISCharts.down_alert_color : ISCharts.scan_background_color;
            assertEquals(s, want, background(s));
        }
    }
}
