package dec;

/**
 * One tag known to a validator: its local name, its id (index in the tag table), and how often it
 * may occur under its parent.
 */
public class DECTag
{
  String _name;
  /**
   * Must equal the tag's index in the table, because the validator indexes the table and the
   * per-element count arrays with it.
   */
  int _id;
  int _minOccurs;
  /**
   * A positive value is the bound, -1 means no bound, another negative value bounds at -max.
   */
  int _maxOccurs;
  boolean _hasChildren;

  public DECTag( String name, int id, int minOccurs, int maxOccurs, boolean hasChildren)
  {
    _name = name;
    _id = id;
    _minOccurs = minOccurs;
    _maxOccurs = maxOccurs;
    _hasChildren = hasChildren;
  }
}
