import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.TimerTask;
import javax.swing.JFrame;
import javax.swing.JPanel;

public class ChartFrame extends JFrame {
	
    ChartWorker chart_worker = null;
    
	class RefreshChartTask extends TimerTask 
    {        
        @Override
        public void run() 
        {        	          
        	// Clearing the flag before the worker starts means a refresh requested while it runs
        	// stays set.
        	ISCharts.m_force_refresh = false;
        	// Each run replaces this reference without cancelling an earlier worker.
        	chart_worker = new ChartWorker();
        	chart_worker.execute();
        }
    }
	
	public JPanel m_chart_panel = new ChartPanel();
	
	class MyActionListener implements ActionListener 
	{
		public MyActionListener()
		{			
		}

		@Override
		public void actionPerformed(ActionEvent e) 
		{				
		}
	};
}
