package cec.taxud.fiscalis.vies.common;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in, written for this project, for the EU's VAT number check library: checks a VAT number,
 * given without its country prefix, against the published format of its member state; Romanian
 * numbers also pass their check digit.
 */
public class VATValidation
{
  private static final Map<String, String> FORMATS = new HashMap<String, String>();

  static
  {
    String formats[] = {
      "AT", "U\\d{8}", "BE", "[01]\\d{9}", "BG", "\\d{9,10}", "CY", "\\d{8}[A-Z]", "CZ", "\\d{8,10}",
      "DE", "\\d{9}", "DK", "\\d{8}", "EE", "\\d{9}", "EL", "\\d{9}", "ES", "[A-Z0-9]\\d{7}[A-Z0-9]",
      "FI", "\\d{8}", "FR", "[A-HJ-NP-Z0-9]{2}\\d{9}", "GB", "\\d{9}|\\d{12}|GD\\d{3}|HA\\d{3}", "HR", "\\d{11}",
      "HU", "\\d{8}", "IE", "\\d{7}[A-W][A-I]?|\\d[A-Z+*]\\d{5}[A-W]", "IT", "\\d{11}", "LT", "\\d{9}|\\d{12}",
      "LU", "\\d{8}", "LV", "\\d{11}", "MT", "\\d{8}", "NL", "\\d{9}B\\d{2}", "PL", "\\d{10}", "PT", "\\d{9}",
      "RO", "\\d{2,10}", "SE", "\\d{10}01", "SI", "\\d{8}", "SK", "\\d{10}"};
    for( int i = 0; i < formats.length; i += 2)
    {
      FORMATS.put( formats[i], formats[i + 1]);
    }
  }

  /**
   * @return true when vatNumber has the format of countryCode's VAT numbers; false for an unknown
   * country
   */
  public static boolean check( String vatNumber, String countryCode)
  {
    String format = FORMATS.get( countryCode);
    if( vatNumber == null || format == null || !vatNumber.matches( format))
    {
      return false;
    }
    if( !countryCode.equals( "RO"))
    {
      return true;
    }
    // the last digit is the check digit of the others, weighted from the right by 2,3,5,7,1,2,3,5,7
    int weights[] = { 2, 3, 5, 7, 1, 2, 3, 5, 7};
    int sum = 0;
    for( int i = vatNumber.length() - 2, w = 0; i >= 0; i--, w++)
    {
      sum += (vatNumber.charAt( i) - '0') * weights[w];
    }
    return sum * 10 % 11 % 10 == vatNumber.charAt( vatNumber.length() - 1) - '0';
  }
}
