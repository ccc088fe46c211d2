/*
 * Maps a VAT return header to the database object type VR_OBJ through JDBC's SQLData interface. It
 * holds the VAT number, the MOSS/VOES value, quarter and year, the period start and end and
 * submission dates, the nil-return and correction values, IbanVirtual, the return reference and a
 * version string. readSQL and writeSQL move the twelve attributes in one fixed order, which must
 * match the attribute order of the database type.
 */
package cyvirio.v0;

import java.io.Serializable;
import java.sql.Date;
import java.sql.SQLData;
import java.sql.SQLException;
import java.sql.SQLInput;
import java.sql.SQLOutput;

public class vatReturn implements Serializable, SQLData
{
  private String vatIdNum = null;
  private String mossVoes = null;
  /**
   * Stays 0 when the database value is NULL, because JDBC's readInt returns 0 for SQL NULL; the
   * same holds for Year.
   */
  private int    quarter = 0;
  private int Year = 0;
  /**
   * Uses java.sql.Date, so the value carries only a date for the database, matching readDate and
   * writeDate.
   */
  private Date periodStartDate = null;
  private Date periodEndDate = null;
  private Date submissionDate = null;
  private String nilVatReturn = null;
  private String correction = null;
  private String IbanVirtual = null;
  private String vatReturnReference = null;
  private String version = null;

  public vatReturn() {
  }

  /**
   * Takes the values in the same order as the stream methods, quarter before Year.
   */
  public vatReturn( String vatIdNum, String mossVoes, int quarter, 
                    int Year, Date periodStartDate,
                    Date periodEndDate, Date submissionDate, String nilVatReturn,
                    String correction, String IbanVirtual, 
                    String vatReturnReference, String version) {
    this.vatIdNum = vatIdNum;
    this.mossVoes = mossVoes;
    this.quarter = quarter;
    this.Year = Year;
    this.periodStartDate = periodStartDate;
    this.periodEndDate = periodEndDate;
    this.submissionDate = submissionDate;
    this.nilVatReturn = nilVatReturn;
    this.correction = correction;
    this.IbanVirtual = IbanVirtual;
    this.vatReturnReference = vatReturnReference;
    this.version = version;

  }

  public String getvatIdNum() { return vatIdNum; }
  public void setvatIdNum( String value) { vatIdNum = value; }
  public String getmossVoes() { return mossVoes; }
  public void setmossVoes( String value){ mossVoes = value; }
  public int getquarter() { return quarter; }
  public void setquarter( int value){ quarter = value; }
  public int getYear() { return Year; }
  public void setYear( int value){ Year = value; }
  public Date getperiodStartDate() { return periodStartDate; }
  public void setperiodStartDate( Date value){ periodStartDate = value; }
  public Date getperiodEndDate() { return periodEndDate; }
  public void setperiodEndDate( Date value){ periodEndDate = value; }
  public Date getsubmissionDate() { return submissionDate; }
  public void setsubmissionDate( Date value){ submissionDate = value; }
  public String getnilVatReturn() { return nilVatReturn; }
  public void setnilVatReturn( String value){ nilVatReturn = value; }
  public String getcorrection() { return correction; }
  public void setcorrection( String value){ correction = value; }
  public String getIbanVirtual() { return IbanVirtual; }
  public void setIbanVirtual( String value){ IbanVirtual = value; }
  public String getvatReturnReference() { return vatReturnReference; }
  public void setvatReturnReference( String value){ vatReturnReference = value; }
  public String getversion() { return version; }
  public void setversion( String value){ version = value; }
  /**
   * Must name the database type that this class is mapped to in the connection's type map.
   */
  public String getSQLTypeName() throws SQLException {
    return "VR_OBJ";
  }
  /**
   * The read sequence is fixed: two strings, two ints, three dates, then five strings; any change
   * shifts the values into the wrong fields.
   */
  public void readSQL(SQLInput stream, String typeName) throws SQLException {
    vatIdNum = stream.readString();
    mossVoes = stream.readString();
    quarter = stream.readInt();
    Year = stream.readInt();
    periodStartDate = stream.readDate();
    periodEndDate = stream.readDate();
    submissionDate = stream.readDate();
    nilVatReturn = stream.readString();
    correction = stream.readString();
    IbanVirtual = stream.readString();
    vatReturnReference = stream.readString();
    version = stream.readString();

  }

  /**
   * Mirrors readSQL attribute for attribute, so a round trip through the database keeps every
   * field.
   */
  public void writeSQL(SQLOutput stream) throws SQLException {
    stream.writeString(vatIdNum) ;
    stream.writeString(mossVoes) ;
    stream.writeInt(quarter) ;
    stream.writeInt(Year) ;
    stream.writeDate(periodStartDate) ;
    stream.writeDate(periodEndDate) ;
    stream.writeDate(submissionDate) ;
    stream.writeString(nilVatReturn) ;
    stream.writeString(correction) ;
    stream.writeString(IbanVirtual) ;
    stream.writeString(vatReturnReference) ;
    stream.writeString(version) ;

  }

 }
