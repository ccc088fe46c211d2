package dec;

import java.io.File;
import java.sql.Connection;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Deque;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Root of the validators: reads the document with SAX, checks its structure against the tag table
 * and the precedence table handed to init, and drives the subclass through validareStartTag and
 * validareEndTag. The attribute readers and the error list serve the data objects.
 */
public abstract class DECValidatorRoot
{
  /**
   * Event kinds. event() puts them at bit 40 and above of an event code.
   */
  private static final int START = 1;
  private static final int START_START = 2;
  private static final int START_END = 3;
  private static final int END_START = 4;
  private static final int END_END = 5;

  /**
   * The flag of the entry; 1 stops the reading once the root's start tag has been handled.
   */
  public int _extractValuesFlag;
  public Info _info;
  protected boolean _writeDB;
  protected int _option;
  /**
   * The parameters object that the subclass hands in.
   */
  protected Object _params;

  // values of the last attribute read
  public boolean _attributeOK;
  public long _integerValue;
  public double _realValue;
  public Date _dateValue;

  private DECTag _tags[];
  private long _precedence[];
  private String _namespace;

  private List<String> _errors = new ArrayList<String>();
  private int _blockingErrors;
  private Attributes _attributes;
  private String _currentTag;
  private List<String> _atribList;

  public abstract void initializareDocument();
  public abstract void finalizareDocument( Info info);
  public abstract int validareStartTag( int id);
  public abstract int validareEndTag( int id);
  protected abstract DECDbAccessRoot getDbAccess();
  protected abstract void endDeclaratie( int status);

  protected void init( DECTag tags[], long precedence[], String namespace)
  {
    _tags = tags;
    _precedence = precedence;
    _namespace = namespace;
  }

  /**
   * a may open the document
   */
  public static long start( int a) { return event( START, a, 0); }
  /**
   * the start of a may follow the start of b
   */
  public static long startStart( int a, int b) { return event( START_START, a, b); }
  /**
   * the start of a may follow the end of b
   */
  public static long startEnd( int a, int b) { return event( START_END, a, b); }
  /**
   * the end of a may follow the start of b
   */
  public static long endStart( int a, int b) { return event( END_START, a, b); }
  /**
   * the end of a may follow the end of b
   */
  public static long endEnd( int a, int b) { return event( END_END, a, b); }

  /**
   * Packs an event as kind << 40 | a << 20 | b, so ids must lie in 0 to 1048575 or the fields
   * overlap. For example, startEnd(3, 2) = 3298534883328 + 3145728 + 2 = 3298538029058.
   */
  private static long event( int kind, int a, int b)
  {
    return ((long) kind << 40) | ((long) a << 20) | b;
  }

  /**
   * Validates a document and, when conn is not null, writes it to the database.
   *
   * @return the number of blocking errors
   */
  public int parseDocument( String xmlFile, Info info, int extractValuesFlag, Connection conn, int option)
  {
    // Everything per document is reset here, so one validator can read several documents. _errors
    // gets a new list, so a list returned earlier by getErrors keeps its lines.
    _info = info;
    _extractValuesFlag = extractValuesFlag;
    _errors = new ArrayList<String>();
    _blockingErrors = 0;
    _currentTag = "";
    _writeDB = conn != null;
    _option = option;
    // Called before the database connection and the reading, and also when the connection then
    // fails.
    initializareDocument();
    if( _writeDB)
    {
      DECDbAccessRoot dbAccess = getDbAccess();
      // The back-link is set before connectDB so that the database object can record errors from
      // its first call.
      dbAccess._validator = this;
      String eroare = dbAccess.connectDB( conn);
      if( eroare != null)
      {
        addError( 1, "DB", "", eroare);
        // A failed connection ends here. The document is not read, and neither finalizareDocument
        // nor endDeclaratie runs.
        return _blockingErrors;
      }
    }
    try
    {
      SAXParserFactory factory = SAXParserFactory.newInstance();
      // Namespace awareness is needed for the uri and localName that tagId compares.
      factory.setNamespaceAware( true);
      factory.newSAXParser().parse( new File( xmlFile), new Handler( extractValuesFlag == 1));
    }
    catch( StopException e)
    {
      // the reason, if any, is already recorded
    }
    catch( SAXParseException e)
    {
      addError( 1, "XML", "line " + e.getLineNumber(), e.getMessage());
    }
    catch( Exception e)
    {
      addError( 1, "EXC", _currentTag, e.toString());
    }
    // Runs however the reading ended, including a stop after a structure error or after the root's
    // start.
    finalizareDocument( info);
    if( _writeDB)
    {
      // Warnings do not count here. Only blocking errors make the status 1.
      endDeclaratie( _blockingErrors == 0 ? 0 : 1);
    }
    return _blockingErrors;
  }

  /**
   * The errors of the last document, one line each: E or W, the code, the message.
   */
  public List<String> getErrors()
  {
    // Returns the live list, not a copy. The next parseDocument starts a new list rather than
    // clearing this one.
    return _errors;
  }

  public Object getParams()
  {
    return _params;
  }

  private static class StopException extends SAXException
  {
  }

  private class Handler extends DefaultHandler
  {
    private boolean _doarPerioada;
    private boolean _previousStart;
    /**
     * Stays -1 until the first element, so the first start is checked as start(id).
     */
    private int _previousId = -1;
    /**
     * For each open element, the occurrences of each tag under it.
     */
    private Deque<int[]> _counts = new ArrayDeque<int[]>();

    Handler( boolean doarPerioada)
    {
      _doarPerioada = doarPerioada;
    }

    public void startElement( String uri, String localName, String qName, Attributes attributes) throws SAXException
    {
      int id = tagId( uri, localName, qName);
      // After a start, the new element is a first child (startStart). After an end, it follows a
      // closed sibling (startEnd).
      checkOrder( _previousId < 0 ? start( id) : _previousStart ? startStart( id, _previousId) : startEnd( id, _previousId), qName);
      _currentTag = qName;
      // Only the root has no parent entry, so the root's own occurrences are not counted.
      if( !_counts.isEmpty())
      {
        // A _maxOccurs of -28 counts as 28, and -1 means no bound. Each occurrence past the bound
        // records its own S03, and the reading goes on.
        int max = _tags[id]._maxOccurs < -1 ? -_tags[id]._maxOccurs : _tags[id]._maxOccurs;
        if( ++_counts.peek()[id] > max && max != -1)
        {
          addError( 1, "S03", qName, DECConst.formareMesaj( new Object[]{ "the tag occurs more than " + max + " times",
                                                                            "tagul apare de mai mult de " + max + " ori"}));
        }
      }
      // Counts for this element's children, indexed by tag id.
      _counts.push( new int[_tags.length]);
      _previousStart = true;
      _previousId = id;
      // SAX may reuse the Attributes object once startElement returns, so the attribute readers
      // only work inside validareStartTag.
      _attributes = attributes;
      validareStartTag( id);
      if( _doarPerioada)
      {
        // Thrown after validareStartTag, so the root's attributes are read before the stop.
        throw new StopException();
      }
    }

    public void endElement( String uri, String localName, String qName) throws SAXException
    {
      int id = tagId( uri, localName, qName);
      // An element without children ends right after its own start, which is checked as
      // endStart(id, id).
      checkOrder( _previousStart ? endStart( id, _previousId) : endEnd( id, _previousId), "/" + qName);
      _counts.pop();
      _previousStart = false;
      _previousId = id;
      validareEndTag( id);
    }

    private int tagId( String uri, String localName, String qName) throws SAXException
    {
      for( DECTag tag : _tags)
      {
        // Matched by local name and namespace URI, so the prefix does not matter. An element of
        // any other namespace is unknown.
        if( tag._name.equals( localName) && _namespace.equals( uri))
        {
          return tag._id;
        }
      }
      addError( 1, "S01", qName, DECConst.formareMesaj( new Object[]{ "unknown tag in the namespace '" + uri + "'",
                                                                        "tag necunoscut in spatiul de nume '" + uri + "'"}));
      // Stops the reading, so only the first unknown tag is reported.
      throw new StopException();
    }

    private void checkOrder( long event, String qName) throws SAXException
    {
      // Linear scan, so the order of the precedence table and any duplicates in it do not matter.
      for( long allowed : _precedence)
      {
        if( allowed == event)
        {
          return;
        }
      }
      addError( 1, "S02", qName, DECConst.formareMesaj( new Object[]{ "the tag is not allowed in this place",
                                                                        "tagul nu este permis in acest loc"}));
      throw new StopException();
    }
  }

  /**
   * Starts the list of attribute names read for one tag index; null the first time.
   */
  @SuppressWarnings("unchecked")
  public void initializeAtribList( Object list)
  {
    // Passing back the list returned by finalizeAttribCheck accumulates names over all elements of
    // that tag index. The object must be a List<String>.
    _atribList = list == null ? new ArrayList<String>() : (List<String>) list;
  }

  /**
   * Records an error for each attribute of the element that no reader asked for.
   *
   * @return the list of attribute names read
   */
  public Object finalizeAttribCheck()
  {
    for( int i = 0; i < _attributes.getLength(); i++)
    {
      String name = _attributes.getLocalName( i);
      // Only attributes without a namespace are checked, so x:note from another namespace passes.
      if( _attributes.getURI( i).length() == 0 && !_atribList.contains( name))
      {
        addError( 1, "A06", _currentTag, DECConst.formareMesaj( new Object[]{ "the attribute " + name + " is not allowed",
                                                                                "atributul " + name + " nu este permis"}));
      }
    }
    return _atribList;
  }

  /**
   * Reads an attribute of the current element.
   *
   * @param maxLen the largest length, 0 for no limit
   * @param type 1 integer, 3 date yyyy-MM-dd, 4 text
   * @param mandatory 1 or 0
   * @return the attribute's text, null when absent
   */
  public String nextAttribute( String name, int maxLen, int type, int mandatory)
  {
    _attributeOK = true;
    _integerValue = 0;
    _realValue = 0.0;
    _dateValue = null;
    // The name is recorded even when the attribute is absent, so an optional attribute that is
    // left out still counts as allowed.
    if( !_atribList.contains( name))
    {
      _atribList.add( name);
    }
    String value = _attributes.getValue( "", name);
    // A blank value counts as absent. Null is returned even though the attribute is present.
    if( value == null || value.trim().length() == 0)
    {
      if( mandatory == 1)
      {
        attributeError( name, null, "A01", "is mandatory", "este obligatoriu");
      }
      return null;
    }
    // The untrimmed length is checked first. A value that is too long is not checked for its type.
    if( maxLen > 0 && value.length() > maxLen)
    {
      attributeError( name, value, "A03", "is longer than " + maxLen, "are mai mult de " + maxLen + " caractere");
    }
    else if( type == 1)
    {
      // At most 18 digits, so Long.parseLong cannot overflow. A plus sign or spaces are rejected.
      if( value.matches( "-?\\d{1,18}"))
      {
        _integerValue = Long.parseLong( value);
      }
      else
      {
        attributeError( name, value, "A02", "is not an integer", "nu este un numar intreg");
      }
    }
    else if( type == 3)
    {
      SimpleDateFormat format = new SimpleDateFormat( "yyyy-MM-dd");
      // Non-lenient, so 2024-04-31 fails. The pattern check comes first because parse ignores text
      // after the date, as in 2024-04-01x, and would also accept a longer year.
      format.setLenient( false);
      try
      {
        if( !value.matches( "\\d{4}-\\d{2}-\\d{2}"))
        {
          throw new ParseException( value, 0);
        }
        _dateValue = format.parse( value);
      }
      catch( ParseException e)
      {
        attributeError( name, value, "A02", "is not a date yyyy-MM-dd", "nu este o data yyyy-MM-dd");
      }
    }
    return value;
  }

  public String nextAttributeInInterval( long min, long max, String name, int len, int type, int mandatory)
  {
    String value = nextAttribute( name, len, type, mandatory);
    // Only a value that is present and read without error is checked. Both ends of the interval
    // are included.
    if( _attributeOK && value != null && (_integerValue < min || _integerValue > max))
    {
      attributeError( name, value, "A04", "is not in the interval [" + min + ", " + max + "]"
                                        , "nu apartine intervalului [" + min + ", " + max + "]");
    }
    return value;
  }

  public String nextAttributeInList( String list[], String name, int len, int type, int mandatory)
  {
    String value = nextAttribute( name, len, type, mandatory);
    // An exact, case-sensitive match.
    if( _attributeOK && value != null && !Arrays.asList( list).contains( value))
    {
      attributeError( name, value, "A05", "is not in the list " + Arrays.toString( list)
                                        , "nu se afla in lista " + Arrays.toString( list));
    }
    return value;
  }

  /**
   * Reads a number with at most intDigits digits before the point and decDigits after it.
   *
   * @param max null for no upper bound
   */
  public String nextAttributeDblPattern( double min, Double max, int intDigits, int decDigits, String name, int mandatory)
  {
    String value = nextAttribute( name, 0, 4, mandatory);
    if( value == null)
    {
      return null;
    }
    // For example, intDigits 3 and decDigits 2 give -?\d{1,3}(\.\d{1,2})?. Here 301.00 matches,
    // while 301.0001 and 1e3 do not.
    if( !value.matches( "-?\\d{1," + intDigits + "}" + (decDigits > 0 ? "(\\.\\d{1," + decDigits + "})?" : "")))
    {
      attributeError( name, value, "A02", "is not a number of at most " + intDigits + " digits and " + decDigits + " decimals"
                                        , "nu este un numar de cel mult " + intDigits + " cifre si " + decDigits + " zecimale");
    }
    else if( (_realValue = Double.parseDouble( value)) < min || max != null && _realValue > max)
    {
      attributeError( name, value, "A04", "is not in the interval [" + min + ", " + (max == null ? "" : max) + "]"
                                        , "nu apartine intervalului [" + min + ", " + (max == null ? "" : max) + "]");
    }
    return value;
  }

  private void attributeError( String name, String value, String code, String text, String textRo)
  {
    // A failed read leaves 0 and null in the value fields, never a partial value.
    _attributeOK = false;
    _integerValue = 0;
    _realValue = 0.0;
    _dateValue = null;
    String shown = value == null ? " " : " (" + value + ") ";
    addError( 1, code, _currentTag, DECConst.formareMesaj( new Object[]{ "the attribute " + name + shown + text,
                                                                           "atributul " + name + shown + textRo}));
  }

  public void addError( int type, String code, String location, String message)
  {
    addError( type, code, location, message, 1);
  }

  /**
   * @param blocking 1 for an error, 0 for a warning
   */
  public void addError( int type, String code, String location, String message, int blocking)
  {
    // A line reads like "E S02 MSCON: message". A blank location leaves out the "location: " part.
    _errors.add( (blocking != 0 ? "E " : "W ") + code + " " + (adjustString( location).length() == 0 ? "" : location + ": ") + message);
    if( blocking != 0)
    {
      _blockingErrors++;
    }
  }

  /**
   * Puts String.valueOf(params[i]) in place of @i@.
   */
  public String fillParams( String text, Object params[])
  {
    for( int i = 0; i < params.length; i++)
    {
      // Every occurrence of @i@ is replaced. A placeholder without a parameter stays as it is.
      text = text.replace( "@" + i + "@", String.valueOf( params[i]));
    }
    return text;
  }

  /**
   * The Romanian CUI check digit.
   *
   * @return 0 when valid, -1 when not
   */
  public int checkCUI( String cui)
  {
    // Only 2 to 10 digits are checked. Anything else gives -1.
    char digits[] = cui == null || cui.length() < 2 || cui.length() > 10 ? null : getBinaryValues( cui);
    if( digits == null)
    {
      return -1;
    }
    String weights = "753217532";
    int sum = 0;
    for( int i = 0; i < digits.length - 1; i++)
    {
      // The weights are aligned to the right, and the digit before the check digit gets weight 2.
      // For 18547290: 1*3+8*2+5*1+4*7+7*5+2*3+9*2 = 111, 1110 % 11 = 10, and 10 % 10 = 0, which
      // equals the last digit.
      sum += digits[i] * (weights.charAt( weights.length() - digits.length + 1 + i) - '0');
    }
    // A remainder of 10 gives check digit 0.
    return sum * 10 % 11 % 10 == digits[digits.length - 1] ? 0 : -1;
  }

  /**
   * @return the values 0 to 9 of the digits, null when a character is not a digit
   */
  public char[] getBinaryValues( String s)
  {
    char values[] = new char[s.length()];
    for( int i = 0; i < values.length; i++)
    {
      if( s.charAt( i) < '0' || s.charAt( i) > '9')
      {
        return null;
      }
      // Stores the numeric values 0 to 9, not the digit characters.
      values[i] = (char) (s.charAt( i) - '0');
    }
    return values;
  }

  public String adjustString( String s)
  {
    // Null becomes the empty string.
    return s == null ? "" : s.trim();
  }
}
