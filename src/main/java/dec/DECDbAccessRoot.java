package dec;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;

/**
 * Root of the database access of a validator: keeps the primary connection and turns the status
 * and code of each database call into the validator's errors.
 */
public class DECDbAccessRoot
{
  protected Connection _connection;
  /**
   * The validator whose getDbAccess() returned this object; it gets the errors.
   */
  DECValidatorRoot _validator;

  /**
   * @return null when connected, else the error
   */
  public String connectDB( Connection conn)
  {
    _connection = conn;
    return null;
  }

  /**
   * Reads the status (parameter 1) and the code (parameter 2) of an executed call.
   */
  protected String establishResults( CallableStatement cstmt, String context) throws SQLException
  {
    // Parameters 1 and 2 must be registered as output parameters, and the call executed, before
    // this runs.
    return establishResults( cstmt.getString( 1), cstmt.getInt( 2), context);
  }

  /**
   * Code 1 is recorded as a warning and a code above 1 as an error, with the context as its code.
   *
   * @return the status
   */
  protected String establishResults( String status, int code, String context)
  {
    // A code of 0 or less records nothing. The status becomes the message, with no location.
    if( code >= 1)
    {
      _validator.addError( 1, context, "", status, code == 1 ? 0 : 1);
    }
    return status;
  }
}
