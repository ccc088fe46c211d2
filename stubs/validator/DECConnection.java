package validator;

import java.sql.Connection;
import java.sql.DriverManager;

/**
 * Stand-in for the host's class that hands the validators their secondary database connection:
 * opens the JDBC URL set in the system property dec.connection2.
 */
public class DECConnection
{
  private static String _eroareConectare;

  /**
   * @return the secondary connection, null when dec.connection2 is unset or the connection fails
   */
  public static Connection getConnection2()
  {
    String url = System.getProperty( "dec.connection2");
    _eroareConectare = url == null ? "the system property dec.connection2 (JDBC URL of the secondary database) is not set" : null;
    try
    {
      return url == null ? null : DriverManager.getConnection( url);
    }
    catch( Exception e)
    {
      _eroareConectare = e.toString();
      return null;
    }
  }

  /**
   * @return why the last getConnection2 answered null
   */
  public static String getEroareConectare()
  {
    return _eroareConectare;
  }
}
