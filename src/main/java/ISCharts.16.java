import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.SecureRandom;
import java.util.ArrayList;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.swing.JOptionPane;

public class ISCharts
{ 
  private static final ISCharts instance = new ISCharts();
  public class TokenInfo
  {
    public String m_token = "";
    public long m_last_fault_time = 0;  
    
    TokenInfo(String token, long last_fault_time)
    {
      this.m_token = token;
      this.m_last_fault_time = last_fault_time;
    }
  }
  
  public static int m_symbols_version = 0; 
  public static ArrayList<TokenInfo> tradier_sandbox_tokens = new ArrayList<>();
  public static ArrayList<StockInfo> stock_info_list = new ArrayList<>();
  public boolean m_pending_checkin = true;  
  public long m_last_checkin_timestamp = 0;
  public long m_update_market_data_timestamp = 0;
  public static boolean m_renew = false;
  public static boolean m_debug_on = false;
  public static int m_app_id = 1;
  public static int m_market_index = 0;
  public static String m_external_storage_dir = "";
  public static String m_public_storage_dir = "chartapp";
  public static String s_symbols_info_file_name = "symbols_info.dat";  
  public static String s_preloaded_portfolio_file_name = "preloaded_portfolio.dat";
    
  public static int m_market_data_source = 0;
  public static int m_indicator_index[] = {2,0};
  
  public static String[] indicator_strs = ISCharts.default_ISCHARTS_indicator_strs;

  public static int m_server_flags = ISCharts.m_default_server_flags;

  public static int m_activated_flags = ISCharts.m_default_activated_flags;

  public static MainFrame m_main_frame = new MainFrame(ISCharts.m_CTRL_FRAME_TITLE);
    
  public void handle_checkin(String str, String action)
  {
    String[] fields = str.split("\\|");
    long current_time = System.currentTimeMillis();
    boolean valid = false;
    
    if (str.contains("SUCCESS"))
    {
      valid = true;
      
    } else
    if (str.contains("FAIL"))
    {
      valid = true;
      
    } else            
    if (fields[0].equals("FORCE_PAY"))
    {
      valid = true;
      
    } else
    if (fields[0].equals("RENEW"))
    {
      valid = true;
      m_renew = true;
    }
    
    if (valid)
    {
      m_last_checkin_timestamp = current_time;
      m_pending_checkin = false;
            
    } else
    {
      m_pending_checkin = true;
    }
    
    if (fields.length > 2)
    {
      String str2 = fields[2];
      
      try
      {
        m_activated_flags = Integer.parseInt(str2);
        
      } catch (Exception e) {}
    }   
        
    if (m_activated_flags > 0 && fields.length > 3 && action.equals("read_symbols"))
    {
      String str2 = fields[3];
      
      try
      {
        int new_version = Integer.parseInt(str2);
        
        if (new_version > m_symbols_version) download_symbols_data();
        
      } catch (Exception e) {}
    
    } else
    if (fields.length > 4)
    {
      String str2 = fields[4];
      
      try
      {
        m_server_flags = Integer.parseInt(str2);
        
        if (allow_IEX_data()) m_market_data_source = 2;
        else m_market_data_source = 0;
        
      } catch (Exception e) {}
    }
    
    saveCache();
  }

  public void download_symbols_data()
  {
    download_file("http://www.chartapp.example/binary_data/" + s_symbols_info_file_name, m_external_storage_dir + File.separator + s_symbols_info_file_name);
    read_symbol_info(true);
  }
  
  public void download_sandbox_tokens()
  {
    tradier_sandbox_tokens.clear();
    m_update_market_data_timestamp = System.currentTimeMillis();
    
    String str = get_http_response("http://www.chartapp.example/tokens_data.txt").trim();
    
    if (str.length() > 0)
    {
      String tokens[] = str.split(",");
      
      for (int i=0; i<tokens.length; i++)
      {
        TokenInfo info = new TokenInfo(tokens[i], 0);
        tradier_sandbox_tokens.add(info);
      }
    }
  }
  
  public boolean is_macro_index_symbol(String symbol)
  {
    return symbol.toLowerCase().equals("spy") || symbol.toLowerCase().equals("spx") || symbol.toLowerCase().equals("^gspc") || symbol.toLowerCase().equals("dia");
  }
  
  public boolean is_option_symbol(String symbol)
  {
    return symbol.matches(".*\\d+.*") && symbol.length() > 7;
  }
  
  public boolean is_US_symbol(String symbol)
  {
    boolean is_US = false;
    String parts[] = symbol.split("\\.");
    String parts1[] = symbol.split("--");
    String parts2[] = symbol.split("\\:"); 
    
    if (parts.length == 1 && parts1.length == 1 && parts2.length == 1)
    {
      is_US = true;
      if (symbol.contains("^")) is_US = false;
      else if (is_forex(symbol)) is_US = false;
      else if (is_crypto(symbol)) is_US = false;
    }
    
    return is_US;
  }
  
  // The market of a symbol is given by the suffix after "--"
  public boolean match_market(String symbol)
  {
    boolean match = (m_market_index == 0) ? true : false;
    
    if (!match)
    {
      if (m_market_index == 19)
      {
        symbol = symbol.replaceAll("--", "\\.");
        match = findInList(symbol.toLowerCase()) >= 0;

      } else
      { 
        String parts[] = symbol.split("--");
        
        if (parts.length == 1)
        {
          if (is_forex(symbol) && m_app_id != 2)
          {
            match = m_market_index == 18;
            
          } else
          {
           match = m_market_index == 1; 
          }
          
        } else
        if (parts.length > 1)
        {
          String symbol_flag = parts[1].toLowerCase();
                        
          if (symbol_flag.equals("to")) match = m_market_index == 2;
          else
          if (symbol_flag.equals("hk")) match = m_market_index == 3;
          else
          if (symbol_flag.equals("ax")) match = m_market_index == 4;
          else
          if (symbol_flag.equals("nz")) match = m_market_index == 5;
          else
          if (symbol_flag.equals("l")) match = m_market_index == 6;
          else
          if (symbol_flag.equals("pa")) match = m_market_index == 7;
          else
          if (symbol_flag.equals("as")) match = m_market_index == 8;                
          else 
          if (symbol_flag.equals("ns")) match = m_market_index == 9;
          else
          if (symbol_flag.equals("jk")) match = m_market_index == 10;
          else 
          if (symbol_flag.equals("sz") || symbol_flag.equals("ss")) match = m_market_index == 11;
          else
          if (symbol_flag.equals("si")) match = m_market_index == 12;
          else
          if (symbol_flag.equals("sa")) match = m_market_index == 13;
          else
          if (symbol_flag.equals("at")) match = m_market_index == 14;
          else 
          if (symbol_flag.equals("v")) match = m_market_index == 15;
          else
          if (symbol_flag.equals("de")) match = m_market_index == 16;
          else
          if (symbol_flag.equals("kl")) match = m_market_index == 17;
          else if (symbol_flag.length() > 0) match = m_market_index == 20;
        }
      }
    }
    
    return match;
  }
  
  public void copy_portfolio(String portfolio_name, String str)
  {
    File file = new File(m_public_storage_dir + File.separator + portfolio_name);
    
    if (!file.exists())
    {
      try
      {
        BufferedWriter osw = new BufferedWriter(new FileWriter(file));
        osw.write(str);
        osw.close();
        
      } catch (Exception e)
      {
        if (m_debug_on) JOptionPane.showMessageDialog(m_main_frame, "(copy_portfolio) File save error (3): " + e);
      }
    }
  }
  
  public void copy_preloaded_portfolios()
  {
    try
    {
      InputStream fis = this.getClass().getResourceAsStream(s_preloaded_portfolio_file_name);
      DataInputStream dis = new DataInputStream(fis);
      BufferedReader br = new BufferedReader(new InputStreamReader(dis));
      String line;
      String portfolio_name = null;
      String str = null;
      boolean reading_portfolio = false;
                 
      while ((line = br.readLine()) != null)
      {            
        if (line.length() > 0)
        {
          if (line.contains("<") && line.contains(">"))
          {  
            if (reading_portfolio) copy_portfolio(portfolio_name, str);
            
            portfolio_name = line.substring(1, line.lastIndexOf(">"));                    
            reading_portfolio = true;
            
            str = "";
          }
          
          if (reading_portfolio && !line.contains("<")) str += (line + "\n");
        }
      }
      
      if (reading_portfolio) copy_portfolio(portfolio_name, str);
      
      dis.close();
      
    } catch (Exception e)
    {
    }
  }
  
  public void load_forex_portfolios()
  {
    try
    {
      InputStream fis = this.getClass().getResourceAsStream(s_preloaded_portfolio_file_name);
      DataInputStream dis = new DataInputStream(fis);
      BufferedReader br = new BufferedReader(new InputStreamReader(dis));
      String line;
      String portfolio_name = null;
      boolean reading_portfolio = false;
                        
      while ((line = br.readLine()) != null)
      {            
        if (line.length() > 0)
        {
          if (line.contains("<") && line.contains(">"))
          {  
            portfolio_name = line.substring(1, line.lastIndexOf(">"));                    
            reading_portfolio = true;
          }
          
          if (reading_portfolio && !line.contains("<") && portfolio_name.contains("Sample_Forex"))
          {
            String fields[] = line.split("\\|\\|");
            String symbol = fields[0].toLowerCase();
            
            if (findInList(symbol) == -1)
            {              
              StockInfo st = new StockInfo(symbol, "");
              st.set_flag(1);
              
              if (fields.length > 2) 
              {
                try { st.m_last_trade_price = Double.parseDouble(fields[1]); } catch (Exception e) { }
                try { st.m_change = Double.parseDouble(fields[2]); } catch (Exception e) { }
              }
   
              if (fields.length >= 4)
              {
                try { st.m_alert_low_price = Double.parseDouble(fields[3]); } catch (Exception e) { }
              }
              
              if (fields.length >= 5)
              {
                try { st.m_alert_high_price = Double.parseDouble(fields[4]); } catch (Exception e) { st.m_alert_high_price = 0; }
              }
              
              if (fields.length >= 6)
              {
                try { st.m_time_added = Long.parseLong(fields[5]); } catch (Exception e) { st.m_time_added = 0; }
              }
                            
              stock_info_list.add(st);
            }
          }
        }
      }
                  
      dis.close();
      
    } catch (Exception e)
    {
    }
  }   
  
  public String get_http_response(String site_url)
  {
    String str = "";
    String response = "";
    
    try
    {
      URL target = new URL(site_url);

      try
      {
        HttpURLConnection urlConnection = (HttpURLConnection) target.openConnection();
        
        try
        {
          BufferedReader in = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
          String inputLine = "", inputStr = "";
          
          while ((inputLine = in.readLine()) != null) str += inputLine + "\n";
          in.close();

        } catch (Exception e)
        {
          response = "error1: " + e;
        }
        
      } catch (Exception e)
      {
        response = "error2: " + e;
      }
      
    } catch (Exception e) 
    {
      response = "Invalid URL!\nPlease make sure URL entered is correct.\n\n" + e.getMessage();
    } 
    
    if (response.length() > 0) {}
    
    return str;
  }
  
  public String get_http_response_disable_SSL(String site_url)
  {
    String str = "";
    String response = "";
    
    try
    {
      URL target = new URL(site_url);
      SSLContext sc = SSLContext.getInstance("SSL");
      sc.init(null, null, new SecureRandom());
      
      SSLSocketFactory factory = sc.getSocketFactory();
      
      try
      {
        HttpURLConnection urlConnection = (HttpURLConnection) target.openConnection();
        ((HttpsURLConnection)urlConnection).setSSLSocketFactory(factory);
        urlConnection.getResponseCode();
        
        //read the response
        try
        {
          BufferedReader in = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
          String inputLine = "", inputStr = "";
          
          while ((inputLine = in.readLine()) != null) str += inputLine + "\n";
          in.close();

        } catch (Exception e)
        {
          response = "error1: " + e;
        }
        
      } catch (Exception e)
      {
        response = "error2: " + e;
      }
      
    } catch (Exception e) 
    {
      response = "Invalid URL!\nPlease make sure URL entered is correct.\n\n" + e.getMessage();
    } 
    
    if (response.length() > 0) {}
    
    return str;
  }
  
  public String get_http_response_advanced(String site_url, String[] headers)
  {
    String str = "";
    String response = "";
    
    try
    {
      URL target = new URL(site_url);

      try
      {
        HttpURLConnection urlConnection = (HttpURLConnection) target.openConnection();
        
        if (urlConnection != null) 
        {
          urlConnection.setRequestMethod("GET");
          
          for (int i=0; i<headers.length; i++)
          {
            String h1[] = headers[i].split(":");              
            if (h1.length == 2) urlConnection.setRequestProperty(h1[0], h1[1]);
          }
        }
        
        try
        {
          BufferedReader in = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
          String inputLine = "", inputStr = "";
          
          while ((inputLine = in.readLine()) != null) str += inputLine + "\n";
          in.close();

        } catch (Exception e)
        {
          response = "error1: " + e;
        }
        
      } catch (Exception e)
      {
        response = "error2: " + e;
      }
      
    } catch (Exception e) 
    {
      response = "Invalid URL!\nPlease make sure URL entered is correct.\n\n" + e.getMessage();
    } 
    
    if (response.length() > 0) {}
    
    return str;
  } 
  
  public String get_http_post_response_advanced(String site_url, String str2, String[] headers)
  {
    String str = "";
    String response = "";
    
    try
    {
      URL target = new URL(site_url);

      try
      {
        HttpURLConnection urlConnection = (HttpURLConnection) target.openConnection();
        
        if (urlConnection != null) 
        {
          urlConnection.setRequestMethod("POST");
          
          for (int i=0; i<headers.length; i++)
          {
            String h1[] = headers[i].split(":");              
            if (h1.length == 2) urlConnection.setRequestProperty(h1[0], h1[1]);
          }
        }
        
        urlConnection.setDoOutput(true);
        DataOutputStream wr = new DataOutputStream(urlConnection.getOutputStream());
        wr.writeBytes(str2);
        wr.flush();
        wr.close();
        
        try
        {
          BufferedReader in = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
          String inputLine = "", inputStr = "";
          
          while ((inputLine = in.readLine()) != null) str += inputLine + "\n";
          in.close();

        } catch (Exception e)
        {
          response = "error1: " + e;
        }
        
      } catch (Exception e)
      {
        response = "error2: " + e;
      }
      
    } catch (Exception e) 
    {
      response = "Invalid URL!\nPlease make sure URL entered is correct.\n\n" + e.getMessage();
    } 
    
    if (response.length() > 0) {}
    
    return str;
  } 
  
  public String get_default_indicator_params(int index)
  {
    String str = "14";
    
    switch (index)
    {
      case 0:
        str = "";
        break;
        
      case 1:
        str = "14";
        break;
        
      case 2:
        str = "12,26,9";
        break;
        
      case 3:
        if (m_app_id == 2) str = "5";              
        else
        if (m_app_id == 4 || m_app_id == 3) str = "25";
        else
        str = "";
        break;
        
      case 4:
        if (m_app_id == 2) str = "5";
        else
        if (m_app_id == 4 || m_app_id == 3) str = "14";  
        else
        str = "25";
        break;
        
      case 5:
        if (m_app_id == 2) str = "20";              
        else
        if (m_app_id == 4 || m_app_id == 3) str = "14,3,3";
        else
        str = "14";
        break;  
      
      case 6:
        if (m_app_id == 2) str = "20";              
        else
        if (m_app_id == 4 || m_app_id == 3) str = "14,3";
        else
        str = "14,3,3";
        break;  
        
      case 7:
        if (m_app_id == 2) str = "not assigned";              
        else
        if (m_app_id == 4 || m_app_id == 3) str = "14,3";
        else
        str = "14,3";
        break;
        
      case 8:
        if (m_app_id == 2) str = "not assigned";              
        else
        if (m_app_id == 4 || m_app_id == 3) str = "14";
        else
        str = "14,3";
        break;
        
      case 9:
        if (m_app_id == 2) str = "not assigned";              
        else
        if (m_app_id == 4 || m_app_id == 3) str = "";
        else
        str = "14";
        break;
        
      case 10:
        if (m_app_id == 2) str = "not assigned";              
        else
        if (m_app_id == 4 || m_app_id == 3) str = "";
        else
        str = "";
        break;

      case 11:
        if (m_app_id == 2) str = "not assigned";              
        else
        if (m_app_id == 4 || m_app_id == 3) str = "14";
        else
        str = "";
        break;
        
      case 12:
        if (m_app_id == 2) str = "not assigned";              
        else
        if (m_app_id == 4 || m_app_id == 3) str = "7,14,28";
        else
        str = "14";
        break;
      
      case 13:
        if (m_app_id == 2) str = "not assigned";              
        else
        if (m_app_id == 4 || m_app_id == 3) str = "3,10";
        else
        str = "7,14,28";
        break;
        
      case 14:
        if (m_app_id == 2) str = "not assigned";              
        else
        if (m_app_id == 4 || m_app_id == 3) str = "20";
        else
        str = "3,10";
        break;
      
      case 15:
        if (m_app_id == 2) str = "not assigned";              
        else
        if (m_app_id == 4 || m_app_id == 3) str = "^GSPC";
        else
        str = "20";
        break; 
        
      case 16:
        if (m_app_id == 2) str = "not assigned";              
        else
        if (m_app_id == 4 || m_app_id == 3) str = "12,26,9";
        else
        str = "^GSPC";
        break;
      
      case 17:
        if (m_app_id == 2) str = "not assigned";              
        else
        if (m_app_id == 4 || m_app_id == 3) str = "12";
        else
        str = "12,26,9";
        break;
        
      case 18:
        if (m_app_id == 2) str = "not assigned";              
        else
        if (m_app_id == 4 || m_app_id == 3) str = "14";
        else
        str = "12";
        break;        
        
      case 19:
        if (m_app_id == 2) str = "not assigned";              
        else
        if (m_app_id == 4 || m_app_id == 3) str = "12,26,9";
        else
        str = "14";
        break;
        
      case 20:
        if (m_app_id == 2) str = "not assigned";              
        else
        if (m_app_id == 4 || m_app_id == 3) str = "20,2";
        else
        str = "12,26,9";
        break;
        
      case 21:
        if (m_app_id == 2) str = "not assigned";              
        else
        if (m_app_id == 4 || m_app_id == 3) str = "";
        else
        str = "20,2";
        break;
    }
    
    return str;
  }
  
  public String get_default_overlay_params(int index)
  {
    String str = "100";
    
    switch (index)
    {
      case 0:
        str = "";
        break;
        
      case 1:
      case 2:
        str = "100";
        break;
        
      case 3:
        str = "20,2";
        break;        
        
      case 4:
        str = "20,2,10";
        break;
        
      case 5:
        str = "0.02,0.2";
        break;
      
      case 6:
        str = "14";
        break;
        
      case 7:
        str = "9,26,52";
        break;        
        
      case 8:
        str = "9,26,52";
        break;
        
      case 9:
        str = "20,20";
        break;
      
      case 10:
        str = "10,3";
        break;    
    }
    
    return str;
  }
  
  public String get_default_indicator_MA_params(int index)
  {
    String str = "10";
    
    switch (index)
    {
      case 0:
        str = "";
        break;
        
      case 1:
      case 2:
        str = "10";
        break;
    }
    
    return str;
  }
  
  public String get_indicator_name(int index)
  {
    return indicator_strs[m_indicator_index[index]];
  }
  
  public int validate_indicator_selection(int index)
  {
    int valid = -1;
    
    if (m_app_id == 2)
    {
      if (index <= 6) valid = 1;
      
    } else
    if (m_app_id == 4 || m_app_id == 3)
    {
      if (index <= 20) valid = 1;
      
    } else
    {
      if (index <= 21) valid = 1;
    }
    
    return valid;
  } 
  
  public int validate_indicator_selection2(int index)
  {
    int valid = -1;
    
    if (m_app_id == 2)
    {
      if (index <= 2) valid = 1;
      
    } else
    {
      if (index != 16 && index <= 21) valid = 1;
    }
    
    return valid;
  } 
  
  public int validate_volume_params(String str)
  {
    int volume = 0;
    
    try
    {
      volume = Integer.parseInt(str);
      
    } catch (Exception e) {}
    
    return volume;
  }
  
  public boolean validate_indicator_MA_params(int selected_SI_MA_indicator, String str)
  {
    boolean valid = true;
    
    switch (selected_SI_MA_indicator)
    {
      case 1:
      case 2:
        String fields[] = str.split(",");
        
        try
        {
          if (Integer.parseInt(fields[0]) < 2) valid = false;
          
        } catch (Exception e) { valid = false; }
        break;
    }
    
    return valid;
  }
  
  public boolean indicator_supports_MA_overlay(int index)
  {
    boolean support = false;
    
    switch (index)
    {
      case 0:
      case 1:
        support = true;
        break;
        
      case 2:
      case 3:
      case 4:
      case 5:
      case 6:
      case 7:
        support = false;
        break;    
        
      case 8:
      {
        if (m_app_id == 3 || m_app_id == 4) support = true; 
        else
        support = false;
        break;
      }
        
      case 9:
      case 10:
      case 11:
      case 12:
      case 13:
      case 14:
      case 15:
        support = true;
        break;
        
      case 16:
      {
        if (m_app_id == 3 || m_app_id == 4) support = false;
        else
        support = true;
        break;
      }
      
      case 17:
      {
        if (m_app_id == 3 || m_app_id == 4) support = true;
        else
        support = false;
        break;
      }
      
      case 18:
        support = true;
        break;
        
      case 19:
      {
        if (m_app_id == 3 || m_app_id == 4) support = false;
        else
        support = true;
        break;
      }
      
      case 20:
        support = false;
        break;
    }
    
    return support;
  }
  
  public int validate_overlay_selection(int index)
  {
    int valid = -1;
    
    if (index <= 10) valid = 1;
    
    return valid;
  }
}
