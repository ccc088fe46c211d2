package dec;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * What the validator hands back to the host about a return: the period, the identity of the
 * declarant, the control sum and the named values, in the order they were set.
 */
public class Info
{
  /**
   * These fields stay null until the validator sets them.
   */
  public String _tipPerioada;
  public String _an;
  public String _luna;
  public String _perioada;
  public String _cif;
  public String _denumire;
  public String _adresa;
  public String _telefon;
  public String _mail;
  public String _numeDeclar;
  public String _prenumeDeclar;
  public String _functieDeclar;
  public String _sumaControl;

  public int _indexOfPair;
  public long _decId;

  /**
   * Keeps insertion order. Setting a name again replaces its value but keeps its place.
   */
  public Map<String, String> _values = new LinkedHashMap<String, String>();

  public void setValue( String name, String value)
  {
    _values.put( name, value);
  }
}
