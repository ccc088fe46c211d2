/*
 * Holds the lists of allowed values and the VAT rate tables that the 399 validator checks against,
 * all built once per instance. Field initializers run first and size _msExt from _ms; the
 * constructor body then fills _msExt and calls rates once for each of the 28 prefixes in _ms.
 * After construction, every prefix in _ms has an entry in both rate maps.
 */
package cyvirio;

import java.util.HashMap;
import java.util.Map;

/**
 * The parameters of the 399 validator: the lists of allowed values and the VAT rates of the member
 * states.
 */
public class Parameters
{
  public int _indexOfPair;

  public String _mossEu[] = { "RO", "EU"};
  public String _currency[] = { "EUR"};
  /**
   * The member states by their VAT prefixes.
   */
  public String _ms[] = { "AT", "BE", "BG", "CY", "CZ", "DE", "DK", "EE", "EL", "ES", "FI", "FR", "GB", "HR",
                          "HU", "IE", "IT", "LT", "LU", "LV", "MT", "NL", "PL", "PT", "RO", "SE", "SI", "SK"};
  /**
   * This array is created with one slot more than _ms while the fields are initialized, before the
   * constructor body runs. Its 29 slots stay null until the constructor copies the prefixes in.
   */
  public String _msExt[] = new String[_ms.length + 1];

  /**
   * The VAT rates of each member state in hundredths of a percent (1900 for 19%); an empty array
   * where a state has none.
   */
  public Map<String, int[]> _standardRate = new HashMap<String, int[]>();
  public Map<String, int[]> _reducedRate = new HashMap<String, int[]>();

  public Parameters()
  {
    // The 28 prefixes go into slots 0 to 27 in the same order as _ms, leaving slot 28 free.
    System.arraycopy( _ms, 0, _msExt, 0, _ms.length);
    // "99" goes in the last slot, so _msExt accepts it, but rates is never called for it and it
    // has no entry in either map.
    _msExt[_ms.length] = "99";

    rates( "AT", new int[]{ 2000}, new int[]{ 1000, 1300});
    rates( "BE", new int[]{ 2100}, new int[]{ 600, 1200});
    rates( "BG", new int[]{ 2000}, new int[]{ 900});
    rates( "CY", new int[]{ 1900}, new int[]{ 500, 900});
    rates( "CZ", new int[]{ 2100}, new int[]{ 1000, 1200, 1500});
    rates( "DE", new int[]{ 1900}, new int[]{ 700});
    // DK gets an empty reduced array rather than no entry, so a lookup returns a zero-length
    // array, not null.
    rates( "DK", new int[]{ 2500}, new int[]{});
    // A state may have several standard rates; here 2000, 2200 and 2400 stand for 20%, 22% and
    // 24%.
    rates( "EE", new int[]{ 2000, 2200, 2400}, new int[]{ 500, 900, 1300});
    rates( "EL", new int[]{ 2400}, new int[]{ 600, 1300});
    rates( "ES", new int[]{ 2100}, new int[]{ 400, 1000});
    rates( "FI", new int[]{ 2400, 2550}, new int[]{ 1000, 1350, 1400});
    // Hundredths keep fractional rates exact as integers: 550 is 5.5% and 210 is 2.1%.
    rates( "FR", new int[]{ 2000}, new int[]{ 210, 550, 1000});
    rates( "GB", new int[]{ 2000}, new int[]{ 500});
    rates( "HR", new int[]{ 2500}, new int[]{ 500, 1300});
    rates( "HU", new int[]{ 2700}, new int[]{ 500, 1800});
    rates( "IE", new int[]{ 2300}, new int[]{ 480, 900, 1350});
    rates( "IT", new int[]{ 2200}, new int[]{ 400, 500, 1000});
    rates( "LT", new int[]{ 2100}, new int[]{ 500, 900, 1200});
    rates( "LU", new int[]{ 1600, 1700}, new int[]{ 300, 700, 800, 1300, 1400});
    rates( "LV", new int[]{ 2100}, new int[]{ 500, 1200});
    rates( "MT", new int[]{ 1800}, new int[]{ 500, 700});
    rates( "NL", new int[]{ 2100}, new int[]{ 900});
    rates( "PL", new int[]{ 2300}, new int[]{ 500, 800});
    rates( "PT", new int[]{ 2300}, new int[]{ 600, 1300});
    rates( "RO", new int[]{ 1900, 2100}, new int[]{ 500, 900, 1100});
    rates( "SE", new int[]{ 2500}, new int[]{ 600, 1200});
    rates( "SI", new int[]{ 2200}, new int[]{ 500, 950});
    rates( "SK", new int[]{ 2000, 2300}, new int[]{ 500, 1000, 1900});
  }

  /**
   * Both arrays are put under the same key. Calling this again with the same prefix would replace
   * both entries.
   */
  private void rates( String ms, int standard[], int reduced[])
  {
    _standardRate.put( ms, standard);
    _reducedRate.put( ms, reduced);
  }
}
