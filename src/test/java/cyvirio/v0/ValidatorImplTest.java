/*
 * Validates the sample return in examples/d399.xml and textual variants of it, then compares the
 * error codes that come back. The codes() helper builds each variant by applying (text,
 * replacement) pairs in order, writes it to a temporary file, and calls parseDocument. It keeps
 * the Info, the error lines and the blocking count in fields for the assertions that follow. Each
 * call overwrites these fields, so an assertion always sees the latest validation. Only the last
 * test sets a connection, and it runs only when D399_JDBC_URL is set.
 */
package cyvirio.v0;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import dec.Info;

import java.io.File;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Validates the sample return and variants of it through parseDocument, as the host does.
 */
public class ValidatorImplTest
{
  static final String ROOT = "<declaratie399 xmlns=\"mfp:anaf:dgti:d399:declaratie:v1\"";
  static final String MSEST_DE = "<MSEST fix_est=\"DE\" vat_id_num_fe=\"123456789\">";
  static final String MSCON_AT = "<MSCON mscon_state=\"AT\" vat_rate_type=\"0\" vat_rate=\"20\" taxable_amount=\"500.00\" vat_amount=\"100.00\"/>";

  /**
   * Set by each codes() call and read by the assertions after it.
   */
  Info _info;
  List<String> _lines;
  int _blocking;
  /**
   * Stays null except in the database test, so parseDocument writes to the database only there.
   */
  Connection _connection;

  static String sample() throws Exception
  {
    // The path is resolved against the working directory, and the file is read again on each call.
    return new String( Files.readAllBytes( Paths.get( "examples/d399.xml")), StandardCharsets.UTF_8);
  }

  /**
   * Validates the sample with each pair of (text, replacement) applied, and returns the codes of
   * the errors, each as "E code" or "W code".
   */
  List<String> codes( int extractValuesFlag, String... replacements) throws Exception
  {
    String xml = sample();
    for( int i = 0; i < replacements.length; i += 2)
    {
      // A pair whose text is missing fails here, instead of quietly validating an unchanged
      // sample. Pairs apply to the text already changed, so a later pair can target an earlier
      // replacement.
      assertTrue( xml.contains( replacements[i]), replacements[i]);
      xml = xml.replace( replacements[i], replacements[i + 1]);
    }
    File file = File.createTempFile( "d399", ".xml");
    file.deleteOnExit();
    Files.write( file.toPath(), xml.getBytes( StandardCharsets.UTF_8));
    ValidatorImpl validator = new ValidatorImpl();
    _info = new Info();
    // The option is always 0, and extractValuesFlag is passed through unchanged.
    _blocking = validator.parseDocument( file.getPath(), _info, extractValuesFlag, _connection, 0);
    _lines = validator.getErrors();
    List<String> codes = new ArrayList<String>();
    for( String line : _lines)
    {
      // Error lines look like "E S02 MSCON: ...". The first space is at index 1, so the search
      // from index 2 stops after the code and keeps "E S02". A code that contains spaces keeps
      // only its first word, as with "E conectare".
      codes.add( line.substring( 0, line.indexOf( ' ', 2)));
    }
    return codes;
  }

  List<String> codes( String... replacements) throws Exception
  {
    return codes( 0, replacements);
  }

  @Test
  public void validReturnHasNoError() throws Exception
  {
    assertEquals( Arrays.asList(), codes());
    assertEquals( 0, _blocking);
  }

  @Test
  public void extractionGivesThePeriodOnlyOrAllValues() throws Exception
  {
    // with 1 the reading stops after the root's start, so an error further on is not seen
    assertEquals( Arrays.asList(), codes( 1, "fix_est=\"DE\"", "fix_est=\"XX\""));
    // With flag 1, the handler stops after the root's start tag, so only the period is filled. The
    // declarant fields and the named values stay empty.
    assertEquals( "2024", _info._an);
    assertEquals( "6", _info._luna);
    assertNull( _info._cif);
    assertTrue( _info._values.isEmpty());

    assertEquals( Arrays.asList(), codes( 0));
    assertEquals( "18547290", _info._cif);
    assertEquals( "Popescu", _info._numeDeclar);
    assertEquals( "301000", _info._sumaControl);
    assertEquals( "301.00", _info._values.get( "grand_total"));
    assertEquals( "RO", _info._values.get( "moss_voes"));
  }

  @Test
  public void structureErrorsStopTheReading() throws Exception
  {
    // MSCON directly under the root: not allowed after the root's start
    assertEquals( Arrays.asList( "E S02"), codes( "<MSEST fix_est=\"RO\" vat_id_num_fe=\"18547290\">", "", "</MSEST>\n  <MSEST fix_est=\"DE\"", "<MSEST fix_est=\"DE\""));
    assertTrue( _lines.get( 0).startsWith( "E S02 MSCON: "), _lines.get( 0));
    // an MSEST without MSCON
    assertEquals( Arrays.asList( "E S02"), codes( MSCON_AT, ""));
    assertEquals( Arrays.asList( "E S01"), codes( "declaratie:v1", "declaratie:v2"));
    assertEquals( Arrays.asList( "E S01"), codes( "<MSCON mscon_state=\"AT\"", "<MSCONX mscon_state=\"AT\""));
    // The end tag does not match the open root, so the parser itself fails and the error is
    // recorded as XML.
    assertEquals( Arrays.asList( "E XML"), codes( "</declaratie399>", "</declaratie>"));
    // a runtime exception of the data objects becomes an error: MSCON reads the missing fix_est
    assertEquals( Arrays.asList( "E A01", "E EXC"), codes( "fix_est=\"DE\"", ""));
  }

  @Test
  public void msestOccursAtMost28Times() throws Exception
  {
    StringBuilder more = new StringBuilder();
    for( int i = 0; i < 27; i++)
    {
      more.append( MSEST_DE).append( MSCON_AT).append( "</MSEST>");
    }
    // The sample already holds two MSEST elements, so 27 more make 29. Each occurrence past the
    // bound is reported, so exactly one S03 means the 29th is the first one refused.
    List<String> codes = codes( "</declaratie399>", more + "</declaratie399>");
    assertEquals( 1, codes.stream().filter( "E S03"::equals).count(), codes.toString());
  }

  @Test
  public void attributeReaders() throws Exception
  {
    assertEquals( Arrays.asList( "E A01"), codes( "title=\"Administrator\"", ""));
    // The built string is 51 'a' characters, too long for the title.
    assertEquals( Arrays.asList( "E A03"), codes( "title=\"Administrator\"", "title=\"" + new String( new char[51]).replace( '\0', 'a') + "\""));
    // April 31 matches the digit pattern, but the non-lenient format rejects it, giving A02
    // instead of a rolled-over date.
    assertEquals( Arrays.asList( "E A02"), codes( "period_start_date=\"2024-04-01\"", "period_start_date=\"2024-04-31\""));
    assertEquals( Arrays.asList( "E A04"), codes( "correction=\"0\"", "correction=\"2\""));
    assertEquals( Arrays.asList( "E A05"), codes( "currency=\"EUR\"", "currency=\"USD\""));
    assertEquals( Arrays.asList( "E A02"), codes( "grand_total=\"301.00\"", "grand_total=\"301.0001\""));
    // One unread attribute is put on MSCON and one on the element that holds phone. The second
    // line belongs to MSCON, so the element with phone is reported first.
    assertEquals( Arrays.asList( "E A06", "E A06"), codes( "vat_rate_type=\"1\"", "vat_rate_type=\"1\" color=\"red\"", "phone=", "alias=\"x\" phone="));
    assertTrue( _lines.get( 1).startsWith( "E A06 MSCON: the attribute color "), _lines.get( 1));
    // an attribute of another namespace is not the validator's
    assertEquals( Arrays.asList(), codes( "<MSEST fix_est=\"DE\"", "<MSEST xmlns:x=\"urn:x\" x:note=\"n\" fix_est=\"DE\""));
  }

  @Test
  public void declaratie399Rules() throws Exception
  {
    // A missing period_end_date gives the rule error R6.1, not A01.
    assertEquals( Arrays.asList( "E R6.1"), codes( "period_end_date=\"2024-06-30\"", ""));
    assertEquals( Arrays.asList( "E R6.2", "E R6.2"), codes( "period_start_date=\"2024-04-01\"", "period_start_date=\"2024-07-01\""));
    assertEquals( Arrays.asList( "E R8.2"), codes( "correction=\"0\"", "correction=\"1\""));
    assertEquals( Arrays.asList( "E R8.1"), codes( "correction=\"0\"", "correction=\"1\" vat_return_reference=\"RO/RO18547290/Q1.2024\""));
    assertEquals( Arrays.asList(), codes( "correction=\"0\"", "correction=\"1\" vat_return_reference=\"RO/RO18547290/Q2.2024\""));
    assertEquals( Arrays.asList( "E R8.2"), codes( "correction=\"0\"", "correction=\"0\" vat_return_reference=\"RO/RO18547290/Q2.2024\""));
    // checkCUI("18547290") weights 1,8,5,4,7,2,9 by 3,2,1,7,5,3,2, which sums to 111; 1110 % 11 =
    // 10, and 10 % 10 = 0, which matches the last digit. A last digit of 1 therefore fails.
    assertEquals( Arrays.asList( "E R25.1", "E R25.3", "E R12"), codes( "vat_id_num=\"18547290\"", "vat_id_num=\"18547291\"", "vat_id_num_fe=\"18547290\"", "vat_id_num_fe=\"18547291\""));
    assertEquals( Arrays.asList( "E R20.1"), codes( "grand_total=\"301.00\"", "grand_total=\"301.01\""));
    // 201.00 + 100.00 gives the grand total of 301.00. Lowering msid breaks that sum (R20.1) as
    // well as msid's own check.
    assertEquals( Arrays.asList( "E R20.1", "E R21.1"), codes( "grand_total_msid=\"201.00\"", "grand_total_msid=\"200.00\""));
    assertEquals( Arrays.asList( "E R20.1", "E R22.1"), codes( "grand_total_msest=\"100.00\"", "grand_total_msest=\"101.00\""));
    assertEquals( Arrays.asList( "E R23.2"), codes( "nil_vat_return=\"0\"", "nil_vat_return=\"1\""));
    // This pair turns the totals into zeros and closes the root tag early. The second pair deletes
    // everything from the first MSEST on, leaving a return with no MSEST.
    String nil[] = { "grand_total=\"301.00\" grand_total_msid=\"201.00\" grand_total_msest=\"100.00\">", "grand_total=\"0\" grand_total_msid=\"0\" grand_total_msest=\"0\"/>",
                     sample().substring( sample().indexOf( "  <MSEST")), ""};
    assertEquals( Arrays.asList( "E R23.1"), codes( nil));
    assertEquals( Arrays.asList(), codes( nil[0], nil[1], nil[2], nil[3], "nil_vat_return=\"0\"", "nil_vat_return=\"1\""));
  }

  @Test
  public void euReturnRules() throws Exception
  {
    // The pairs switch the return to EU with another ID, zero the msid and msest totals, move the
    // remaining MSEST to "99", and drop the DE MSEST. The grand total stays 301.00, so R20.2 is
    // reported until it is set to 201.00.
    String eu[] = { "moss_voes=\"RO\" currency=\"EUR\" vat_id_num=\"18547290\"", "moss_voes=\"EU\" currency=\"EUR\" vat_id_num=\"642000033\"",
                    "grand_total_msid=\"201.00\" grand_total_msest=\"100.00\"", "grand_total_msid=\"0\" grand_total_msest=\"0\"",
                    "fix_est=\"RO\" vat_id_num_fe=\"18547290\"", "fix_est=\"99\" vat_id_num_fe=\"642000033\"",
                    MSEST_DE + "\n    " + MSCON_AT + "\n  </MSEST>", ""};
    List<String> replacements = new ArrayList<String>( Arrays.asList( eu));
    assertEquals( Arrays.asList( "E R20.2"), codes( replacements.toArray( new String[0])));
    replacements.addAll( Arrays.asList( "grand_total=\"301.00\"", "grand_total=\"201.00\""));
    assertEquals( Arrays.asList(), codes( replacements.toArray( new String[0])));
    // These pairs target the text produced by the earlier replacements, not the sample.
    replacements.addAll( Arrays.asList( "grand_total_msid=\"0\" grand_total_msest=\"0\"", "grand_total_msid=\"1\" grand_total_msest=\"2\"",
                                        "fix_est=\"99\" vat_id_num_fe=\"642000033\"", "fix_est=\"IT\" vat_id_num_fe=\"642000034\""));
    assertEquals( Arrays.asList( "E R24", "E R24", "E R21.2", "E R22.2"), codes( replacements.toArray( new String[0])));
    assertEquals( Arrays.asList( "E R25.1", "E R12"), codes( eu[0], "moss_voes=\"EU\" currency=\"EUR\" vat_id_num=\"642123453\"", eu[2], eu[3],
                                                             eu[4], "fix_est=\"99\" vat_id_num_fe=\"642123453\"", eu[6], eu[7], "grand_total=\"301.00\"", "grand_total=\"201.00\""));
  }

  @Test
  public void msestRules() throws Exception
  {
    assertEquals( Arrays.asList( "W R23", "E R21.1", "E R22.1"), codes( "fix_est=\"DE\" vat_id_num_fe=\"123456789\"", "fix_est=\"RO\" vat_id_num_fe=\"18547290\""));
    assertEquals( Arrays.asList( "E R24"), codes( "vat_id_num_fe=\"18547290\"", "vat_id_num_fe=\"34567892\""));
    assertEquals( Arrays.asList( "E R25.2"), codes( "vat_id_num_fe=\"123456789\"", "vat_id_num_fe=\"12345678\""));
    assertEquals( Arrays.asList( "E R25.2"), codes( "fix_est=\"DE\"", "fix_est=\"DK\""));
  }

  @Test
  public void msconRules() throws Exception
  {
    assertEquals( Arrays.asList( "E R27.1"), codes( "fix_est=\"DE\" vat_id_num_fe=\"123456789\"", "fix_est=\"AT\" vat_id_num_fe=\"U12345678\""));
    assertEquals( Arrays.asList( "E R27.2", "W R29.2"), codes( "mscon_state=\"AT\"", "mscon_state=\"RO\""));
    // The AT standard rate is stored as 2000, so the warning lists it as 20.0. The amounts and
    // totals are raised by 5 so that only the rate is wrong.
    assertEquals( Arrays.asList( "W R29.2"), codes( "vat_rate=\"20\"", "vat_rate=\"21\"", "vat_amount=\"100.00\"", "vat_amount=\"105.00\"",
                                                    "grand_total=\"301.00\"", "grand_total=\"306.00\"", "grand_total_msest=\"100.00\"", "grand_total_msest=\"105.00\""));
    assertTrue( _lines.get( 0).contains( "(20.0)"), _lines.get( 0));
    // 200.00 at 20% is 40.00, replacing 11.00. Both totals rise by 29, from 301 to 330 and from
    // 201 to 230.
    assertEquals( Arrays.asList(), codes( "vat_rate_type=\"1\" vat_rate=\"5.5\"", "vat_rate_type=\"0\" vat_rate=\"20\"", "vat_amount=\"11.00\"", "vat_amount=\"40.00\"",
                                          "grand_total=\"301.00\" grand_total_msid=\"201.00\"", "grand_total=\"330.00\" grand_total_msid=\"230.00\""));
    assertEquals( Arrays.asList( "E R29.1", "W R31.2"), codes( "vat_rate=\"20\"", "vat_rate=\"0\"", "vat_amount=\"100.00\"", "vat_amount=\"0.01\"",
                                                    "grand_total=\"301.00\"", "grand_total=\"201.01\"", "grand_total_msest=\"100.00\"", "grand_total_msest=\"0.01\""));
    assertEquals( Arrays.asList( "E R30", "W R31.2"), codes( "taxable_amount=\"500.00\"", "taxable_amount=\"0\""));
    assertEquals( Arrays.asList( "E R31.1", "E R22.1"), codes( "vat_amount=\"100.00\"", "vat_amount=\"0\""));
    // 100.00 at 19% is 19.00, replacing 11.00. The totals therefore rise by 8, from 301 to 309 and
    // from 201 to 209.
    assertEquals( Arrays.asList( "W R26"), codes( "mscon_state=\"FR\" vat_rate_type=\"1\" vat_rate=\"5.5\" taxable_amount=\"200.00\" vat_amount=\"11.00\"",
                                                  "mscon_state=\"DE\" vat_rate_type=\"0\" vat_rate=\"19.00\" taxable_amount=\"100.00\" vat_amount=\"19.00\"",
                                                  "grand_total=\"301.00\" grand_total_msid=\"201.00\"", "grand_total=\"309.00\" grand_total_msid=\"209.00\""));
  }

  @Test
  public void validatedReturnIsWrittenToTheDatabase() throws Exception
  {
    String url = System.getenv( "D399_JDBC_URL");
    // Without the variable, the test is skipped rather than failed.
    assumeTrue( url != null, "D399_JDBC_URL, the loader's database, is not set");
    try( Connection connection = DriverManager.getConnection( url))
    {
      _connection = connection;
      // This slice runs from the DE MSEST up to the root's end tag. Removing it, together with
      // setting grand_total to 201 and the msest total to 0, keeps the totals consistent.
      String secondMsest = sample().substring( sample().indexOf( "  " + MSEST_DE), sample().indexOf( "</declaratie399>"));
      List<String> codes = codes( secondMsest, "", "grand_total=\"301.00\"", "grand_total=\"201.00\"", "grand_total_msest=\"100.00\"", "grand_total_msest=\"0\"");
      // the primary calls answer no error; without a secondary connection each of its calls records one
      assertTrue( _lines.get( 0).startsWith( "E conectare la BD secundara "), _lines.toString());
      assertEquals( Arrays.asList( "E conectare", "E validareVr", "E validareSupply", "E validareSupply", "E validareFinalaBusiness"), codes);

      ResultSet declaratie = connection.createStatement().executeQuery( "SELECT id, year, quarter, vat_id_num, name, grand_total, grand_total_msest, status"
                                                                        + " FROM d399_loader.declaratie399 ORDER BY id DESC LIMIT 1");
      assertTrue( declaratie.next());
      assertEquals( 2024, declaratie.getInt( "year"));
      assertEquals( 2, declaratie.getInt( "quarter"));
      assertEquals( "18547290", declaratie.getString( "vat_id_num"));
      assertEquals( "Exemplu Servicii Digitale SRL", declaratie.getString( "name"));
      // compareTo ignores scale, so 201 equals a stored 201.00, which equals() would reject.
      assertEquals( 0, new BigDecimal( "201").compareTo( declaratie.getBigDecimal( "grand_total")));
      assertEquals( 0, BigDecimal.ZERO.compareTo( declaratie.getBigDecimal( "grand_total_msest")));
      assertEquals( 1, declaratie.getInt( "status"));

      PreparedStatement select = connection.prepareStatement( "SELECT mscon_state, vat_rate_type, vat_amount, fix_est FROM d399_loader.mscon"
                                                              + " WHERE declaratie399_id = ? ORDER BY id");
      select.setInt( 1, declaratie.getInt( "id"));
      ResultSet mscon = select.executeQuery();
      List<String> lines = new ArrayList<String>();
      while( mscon.next())
      {
        // stripTrailingZeros turns 190.00 into 190, and toPlainString prints "190" rather than
        // "1.9E+2".
        lines.add( mscon.getString( 1) + " " + mscon.getString( 2) + " " + mscon.getBigDecimal( 3).stripTrailingZeros().toPlainString() + " " + mscon.getString( 4));
      }
      assertEquals( Arrays.asList( "DE S 190 RO", "FR R 11 RO"), lines);
    }
  }
}
