/*
 * Types commands into the main window's symbol field through AppHarness.typeCommand, against one
 * app started once for the class. Fixed phrases open the test and back-test windows, renew the
 * market data tokens, or clear the broker sign-in. A ticker alias and an all-digit entry check how
 * symbols are added. Each test checks the visible effect: a window, the clipboard, the token list
 * and the requests StubServer recorded, the cleared field and reset data source, or the stock list
 * rows.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.util.List;
import java.util.stream.Collectors;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import org.junit.BeforeClass;
import org.junit.Test;

/** The commands typed into the portfolio's symbol field (process_go_button). */
public class CommandFieldTest {
    /**
     * All tests share this one app, so state left by one test carries into the next.
     */
    static ISCharts app;

    @BeforeClass
    public static void start() throws Exception {
        app = AppHarness.start("Create New");
    }

    @Test
    public void theTestWindowFlipsFlopsCopiesAndPastes() throws Exception {
        AppHarness.typeCommand("stockview is 888!");
        AppHarness.waitFor("the test window", app.m_test_frame::isShowing);
        // The first JTextArea in the test window is its text box.
        JTextArea text = AppHarness.find(app.m_test_frame.getContentPane(), JTextArea.class, t -> true);
        AppHarness.onEdt(() -> text.setText("Hello"));
        AppHarness.onEdt(() -> AppHarness.button(app.m_test_frame.getContentPane(), "Flip").doClick());
        // Flip changes the text, and Flop must turn it back into the exact original.
        assertEquals("Pmttw", text.getText());
        AppHarness.onEdt(() -> AppHarness.button(app.m_test_frame.getContentPane(), "Flop").doClick());
        assertEquals("Hello", text.getText());
        AppHarness.onEdt(() -> AppHarness.button(app.m_test_frame.getContentPane(), "Copy").doClick());
        assertEquals("Hello", Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor));
        // The box is emptied before Paste, so the restored text can only come from the clipboard.
        AppHarness.onEdt(() -> { text.setText(""); AppHarness.button(app.m_test_frame.getContentPane(), "Paste").doClick(); });
        assertEquals("Hello", text.getText());
    }

    @Test
    public void theBackTestWindowOpens() throws Exception {
        AppHarness.typeCommand("stockview is great!");
        AppHarness.waitFor("the back test window", app.m_back_test_frame::isShowing);
        assertEquals("Back Test", app.m_back_test_frame.getTitle());
    }

    @Test
    public void theMarketDataSourceUpdateReportsFaultyTokensAndFetchesNewOnes() throws Exception {
        // The queued token is added on the event thread, and its value and number must come back
        // in the fault report.
        AppHarness.onEdt(() -> ISCharts.tradier_sandbox_tokens.add(app.new TokenInfo("faultytoken", 12345)));
        AppHarness.typeCommand("force market data source update!");
        // The update replaces the list, the faulty token included, with exactly three new tokens.
        AppHarness.waitFor("the new sandbox tokens", () -> ISCharts.tradier_sandbox_tokens.size() == 3);
        List<String> tokens = ISCharts.tradier_sandbox_tokens.stream().map(t -> t.m_token).collect(Collectors.toList());
        assertEquals(List.of("stubsandboxtoken1", "stubsandboxtoken2", "stubsandboxtoken3"), tokens);
        // The fault is reported to checkin_fault_tokens.php as a token:number pair.
        assertTrue(StubServer.requests.stream().anyMatch(r -> r.contains("checkin_fault_tokens.php") && r.contains("faults=faultytoken:12345")));
        assertTrue(app.m_update_market_data_timestamp > 0);
    }

    @Test
    public void theRealTimeChecksClearTheFieldAndTheTradierSignIn() throws Exception {
        JTextField field = AppHarness.field(AppHarness.app, "symbol_field");
        // Both commands get a fresh sign-in and data source 2 each pass, because the previous pass
        // cleared them; each must reset the source to 0 and empty the token.
        for (String command : new String[] {"stockview is wonderful!", "stockview is wonderful!!"}) {
            AppHarness.onEdt(() -> {
                ISCharts.m_tradier_access_token = "token";
                ISCharts.m_tradier_access_token_expiry_timestamp = System.currentTimeMillis() + 3600000;
                ISCharts.m_market_data_source = 2;
            });
            AppHarness.typeCommand(command);
            AppHarness.waitFor("the field to clear", () -> field.getText().isEmpty());
            assertEquals("", ISCharts.m_tradier_access_token);
            assertEquals(0, ISCharts.m_market_data_source);
        }
    }

    @Test
    public void anAliasAddsItsSymbol() throws Exception {
        AppHarness.typeCommand("bitcoin");
        AppHarness.press("Changed to BTCUSD", "OK");
        // The row counts only once its quote has loaded, shown by a positive last price.
        AppHarness.waitFor("the BTCUSD row", () -> ISCharts.stock_info_list.stream()
            .anyMatch(s -> s.m_symbol.equalsIgnoreCase("btcusd") && s.m_last_trade_price > 0));
    }

    @Test
    public void anAllDigitEntryShowsTheHintAndAddsNothing() throws Exception {
        int rows = ISCharts.stock_info_list.size();
        AppHarness.typeCommand("600000");
        AppHarness.press("please append .HK for HongKong, .SS for Shanghai", "OK");
        // The pause gives any asynchronous add time to happen before the test asserts that none
        // did.
        Thread.sleep(500);
        assertEquals(rows, ISCharts.stock_info_list.size());
        assertFalse(ISCharts.stock_info_list.stream().anyMatch(s -> s.m_symbol.startsWith("600000")));
    }
}
