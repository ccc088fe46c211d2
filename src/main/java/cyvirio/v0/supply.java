/*
 * Maps one supply row to the database object type SUPPLY_OBJ through JDBC's SQLData interface. It
 * holds a fixed establishment, its VAT number, an issuer, an MSCON value, a VAT rate and rate
 * type, a taxable amount and a VAT amount. readSQL and writeSQL move the same eight attributes in
 * the same order, and that order must match the attribute order of the database type.
 */
package cyvirio.v0;

import java.io.Serializable;
import java.sql.SQLData;
import java.sql.SQLException;
import java.sql.SQLInput;
import java.sql.SQLOutput;

public class supply implements Serializable, SQLData
{
  private String FixEst = null;
  private String vatIdNumFe = null;
  private String issuedBy = null;
  private String Mscon = null;
  /**
   * The double fields start at 0.0, and JDBC's readDouble also yields 0 for SQL NULL, so a missing
   * amount cannot be told apart from zero.
   */
  private double vatRate = 0.0;
  private String vatRateType = null;
  private double taxableAmount = 0.0;
  private double vatAmount = 0.0;
 

  public supply() {
  }

  /**
   * Takes the values in the same order that readSQL and writeSQL use.
   */
  public supply( String FixEst, String vatIdNumFe,
                 String issuedBy, String Mscon, double vatRate,
                 String vatRateType, double taxableAmount, double vatAmount) {
    this.FixEst = FixEst;
    this.vatIdNumFe = vatIdNumFe;
    this.issuedBy = issuedBy;
    this.Mscon = Mscon;
    this.vatRate = vatRate;
    this.vatRateType = vatRateType;
    this.taxableAmount = taxableAmount;
    this.vatAmount = vatAmount;

  }

  public String getFixEst() { return FixEst; }
  public void setFixEst( String value) { FixEst = value; }
  public String getvatIdNumFe() { return vatIdNumFe; }
  public void setvatIdNumFe( String value){ vatIdNumFe = value; }
  public String getissuedBy() { return issuedBy; }
  public void setissuedBy( String value) { issuedBy = value; }
  public String getMscon() { return Mscon; }
  public void setMscon( String value){ Mscon = value; }
  public double getvatRate() { return vatRate; }
  public void setvatRate( double value){ vatRate = value; }
  public String getvatRateType() { return vatRateType; }
  public void setvatRateType( String value){ vatRateType = value; }
  public double gettaxableAmount() { return taxableAmount; }
  public void settaxableAmount( double value){ taxableAmount = value; }
  public double getvatAmount() { return vatAmount; }
  public void setvatAmount( double value){ vatAmount = value; }
  /**
   * Must name the database type that this class is mapped to in the connection's type map.
   */
  public String getSQLTypeName() throws SQLException {
    return "SUPPLY_OBJ";
  }
  /**
   * Reads the attributes strictly in declaration order; reordering would put values into the wrong
   * fields.
   */
  public void readSQL(SQLInput stream, String typeName) throws SQLException {
    FixEst = stream.readString();
    vatIdNumFe = stream.readString();
    issuedBy = stream.readString();
    Mscon = stream.readString();
    vatRate = stream.readDouble();
    vatRateType = stream.readString();
    taxableAmount = stream.readDouble();
    vatAmount = stream.readDouble();
 }
  
  /**
   * Writes in the same order readSQL reads, so an object written and read back keeps its values.
   */
  public void writeSQL(SQLOutput stream) throws SQLException {
    stream.writeString(FixEst) ;
    stream.writeString(vatIdNumFe) ;
    stream.writeString(issuedBy) ;
    stream.writeString(Mscon) ;
    stream.writeDouble(vatRate) ;
    stream.writeString(vatRateType) ;
    stream.writeDouble(taxableAmount) ;
    stream.writeDouble(vatAmount) ;
  }

}
