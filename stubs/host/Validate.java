package host;

import dec.DECValidatorRoot;
import dec.Info;

import java.lang.reflect.Field;
import java.sql.Connection;
import java.sql.DriverManager;

/**
 * Stand-in for the host program that loads the validators: loads cyvirio.v0.ValidatorImpl by its
 * name, validates one file and prints the errors, the filled Info fields and the values.
 *
 * Usage: host.Validate [-e] [-db JDBC_URL] FILE
 *   -e           extract the period only
 *   -db JDBC_URL write the return to the database at that URL
 */
public class Validate
{
  public static void main( String args[]) throws Exception
  {
    int extractValuesFlag = 0;
    String url = null;
    int i = 0;
    for( ; i < args.length - 1; i++)
    {
      if( args[i].equals( "-e"))
      {
        extractValuesFlag = 1;
      }
      else if( args[i].equals( "-db"))
      {
        url = args[++i];
      }
    }
    if( i != args.length - 1)
    {
      System.err.println( "usage: host.Validate [-e] [-db JDBC_URL] FILE");
      System.exit( 2);
    }

    DECValidatorRoot validator = (DECValidatorRoot) Class.forName( "cyvirio.v0.ValidatorImpl").newInstance();
    Info info = new Info();
    Connection conn = url == null ? null : DriverManager.getConnection( url);
    int errors = validator.parseDocument( args[i], info, extractValuesFlag, conn, 0);
    if( conn != null)
    {
      conn.close();
    }

    int warnings = 0;
    for( String line : validator.getErrors())
    {
      System.out.println( line);
      warnings += line.startsWith( "W") ? 1 : 0;
    }
    for( Field field : Info.class.getFields())
    {
      if( field.getType() == String.class && field.get( info) != null)
      {
        System.out.println( field.getName() + "=" + field.get( info));
      }
    }
    for( String name : info._values.keySet())
    {
      System.out.println( name + "=" + info._values.get( name));
    }
    System.out.println( errors + " errors, " + warnings + " warnings");
    System.exit( errors == 0 ? 0 : 1);
  }
}
