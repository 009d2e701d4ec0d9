/*
 * Loads a sentiment file whose lines hold "||"-separated fields. It expects the line without
 * fields to be skipped, the symbols to be keyed in upper case, and the loaded path to be recorded.
 * A file with no valid line must return false.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import org.junit.Test;

public class SentimentFileTest {
    @Test
    public void dailySentimentFileFillsListAndMap() throws Exception {
        ISCharts app = ISCharts.getInstance();
        File f = File.createTempFile("sentiment", ".txt");
        Files.write(f.toPath(), "aapl||0.42||1.5||120||0.3\nbroken line\nmsft||-0.2||-0.8||-40||-0.1\n".getBytes());
        assertTrue(app.load_sentiment_file(f.getPath()));
        // The "broken line" is not counted, so only two entries remain.
        assertEquals(2, ISCharts.sentiment_list.size());
        ISCharts.NewsSentimentInfo info = (ISCharts.NewsSentimentInfo) ISCharts.sentiment_map.get("AAPL");
        assertEquals(0.42f, info.m_sentiment, 1e-6);
        assertEquals(120, info.m_flow);
        assertEquals(0.3f, info.m_sent_ma5, 1e-6);
        assertEquals(f.getPath(), ISCharts.m_current_sentiment_data_path);

        Files.write(f.toPath(), "nothing here\n".getBytes());
        assertFalse(app.load_sentiment_file(f.getPath()));
    }
}
