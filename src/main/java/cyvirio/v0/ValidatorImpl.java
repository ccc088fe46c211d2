/*
 * Drives validation of a d399 XML declaration from tag events. The constructor registers three tag
 * descriptors, a precedence table and the namespace with the base validator. initializareDocument
 * builds the Declaratie399, MSEST and MSCON chain once and refreshes it on later documents.
 * validareStartTag and validareEndTag dispatch by tag id to each object's initialization/checkTag
 * and aggregation. When _writeDB is set, they also insert data and run checks through
 * DbAccessImpl. finalizareDocument copies header values into Info, unless getDbAccess has created
 * the database object.
 */
package cyvirio.v0;

import cyvirio.Parameters;
import dec.DECConst;
import dec.DECDbAccessRoot;
import dec.DECTag;
import dec.DECValidatorRoot;
import dec.Info;

public class ValidatorImpl extends DECValidatorRoot
{
   static final String DEC_NAMESPACE = "mfp:anaf:dgti:d399:declaratie:v1";  

   static final int ID_DECLARATIE399 = 0;
   static final int ID_MSEST  = 1;
   static final int ID_MSCON  = 2;
   /**
    * The ids given here are the ID_ constants that the start and end tag switches test.
    */
   private static DECTag _taguri[] = { new DECTag( "declaratie399", ID_DECLARATIE399, 1, 1, true),
                                        
                                       new DECTag( "MSEST", ID_MSEST, 0,-28,true),
                                       new DECTag( "MSCON", ID_MSCON, 1,-1,false),
                                        };

   /**
    * Built from pairs of tag ids with the base class helpers and handed to init together with the
    * tag list.
    */
   private static long _tabelPrecedenta[] = {
                                              start(ID_DECLARATIE399), 
                                                    startStart(ID_MSEST, ID_DECLARATIE399), startEnd(ID_MSEST,ID_MSEST  ),
                                                    startStart(ID_MSCON, ID_MSEST), startEnd(ID_MSCON,ID_MSCON),
                                              endStart(ID_DECLARATIE399,ID_DECLARATIE399), 
                                              endEnd(ID_DECLARATIE399,ID_MSEST), endEnd(ID_MSEST,ID_MSCON), 
                                              endStart(ID_MSCON,ID_MSCON),
                                                                                        };

   /**
    * Set only by getDbAccess; once non-null, finalizareDocument leaves Info untouched.
    */
   private DbAccessImpl _dbObj = null;
   Declaratie399 _declaratie399 = null;
   MSEST _MSEST = null;
   MSCON _MSCON = null;
   /**
    * _cntMSEST restarts at each declaration and _cntMSCON at each MSEST start, so MSCON counts are
    * per MSEST; both rise on end tags.
    */
   int _cntMSEST, _cntMSCON;
   boolean _existsMSEST;

   
  /**
   * Snapshot of _writeDB taken at the declaration start tag and read at its end tag.
   */
  private boolean _peServer;


  public ValidatorImpl()
  {
    init( _taguri, _tabelPrecedenta, DEC_NAMESPACE);
    _params = new Parameters();
  } 

  /**
   * The objects are created only for the first document and reused afterwards. MSCON gets MSEST as
   * its parent, and MSEST gets the declaration, matching the nesting of the tags.
   */
  public void initializareDocument()
  { 
    if( _declaratie399 == null)
    {
      _declaratie399 = new Declaratie399(this, null);  
      _MSEST = new MSEST(this, _declaratie399);
      _MSCON = new MSCON(this, _MSEST);
    }
    else
    {
      _declaratie399.setParams();
      _MSEST.setParams();
      _MSCON.setParams();
    }
    int limba[] = {1, 0};
    DECConst.setListaLimbi( limba);

   
  } 

  /**
   * With no database object, the period fields are always filled; both _luna and _perioada take
   * the month.
   */
  public void finalizareDocument(Info info)
  {
    if( _dbObj != null)
    {
       return;
    }
    info._tipPerioada = "L";
    info._an = adjustString(_declaratie399._year);
    info._luna = adjustString(_declaratie399._month);
     info._perioada = adjustString(_declaratie399._month);
    
    // Any nonzero extraction flag stops after the period fields, so identity, contact and totals
    // are left unset.
    if( _extractValuesFlag != 0)
    {
       return;
    }
    
    info._cif = adjustString( _declaratie399._vat_id_num);
    info._denumire = adjustString( _declaratie399._name);
    info._adresa = adjustString( _declaratie399._address);
    info._telefon = adjustString(_declaratie399._phone);
    info._mail = adjustString(_declaratie399._email);
    info._numeDeclar = adjustString(_declaratie399._family_name);
    info._prenumeDeclar = adjustString(_declaratie399._first_name);
    info._functieDeclar = adjustString(_declaratie399._title);

    // The control sum is grand_total_f passed through Declaratie399.rotunjire with 3, then turned
    // into text.
    info._sumaControl =  Long.toString( Declaratie399.rotunjire( _declaratie399._grand_total_f, 3));

    info.setValue("quarter", adjustString(_declaratie399._quarter));
    info.setValue("correction", adjustString(_declaratie399._correction));
    info.setValue("nil_vat_return", adjustString(_declaratie399._nil_vat_return));
    info.setValue("period_start_date", adjustString(_declaratie399._period_start_date));
    info.setValue("period_end_date", adjustString(_declaratie399._period_end_date));
    info.setValue("vat_return_reference", adjustString(_declaratie399._vat_return_reference));
    info.setValue("vat_id_num", adjustString(_declaratie399._vat_id_num));
    info.setValue("moss_voes", adjustString(_declaratie399._moss_voes));
    info.setValue("currency", adjustString(_declaratie399._currency));
    info.setValue("grand_total", adjustString(_declaratie399._grand_total));
    info.setValue("grand_total_msid", adjustString(_declaratie399._grand_total_msid));
    info.setValue("grand_total_msest", adjustString(_declaratie399._grand_total_msest));
    
  }
  protected DECDbAccessRoot getDbAccess()
  {
    _dbObj = new DbAccessImpl();
    return _dbObj;
  }
  public int validareStartTag( int id)
  { 
    switch( id)
    {
      case ID_DECLARATIE399:
        // The database connection is opened before the header is checked and inserted, because
        // both inserts below use it.
        if( _writeDB)
        {
          _dbObj.connectDB2( _info._decId, _option);
        }
        _existsMSEST = false; 
        _cntMSEST = 0;
        _peServer = _writeDB;
 
        _declaratie399.initialization();
        _declaratie399.checkTag( Declaratie399.ID_INT_DECLARATIE399); 
        // Only the value 1 is moved to 2; a flag of 0 or 2 is left as it is.
        if( _extractValuesFlag == 1)
        {
          // extragere si la validare
          _extractValuesFlag = 2;
        }

        // insereaza data in procedurile specifice
        if( _writeDB)
        {
          // The insert and validareVr run after checkTag, so they see the freshly read header
          // values.
          _dbObj.insertDeclaratie399( _declaratie399);
        }
        
        if( _writeDB)
        {
          _dbObj.validareVr( _declaratie399);
        }
        break;

      case ID_MSEST:
         _existsMSEST = true;
         // MSCON counting restarts for every MSEST element.
         _cntMSCON = 0;
        _MSEST.initialization();
        _MSEST.checkTag( MSEST.ID_INT_MSEST);
        
         
         break;

      case ID_MSCON:    
        _MSCON.initialization();
        _MSCON.checkTag(MSCON.ID_INT_MSCON);

        
        break;

    }
    return 0;
  }

  /**
   * Aggregations run on end tags, when all attributes and nested elements of that tag have been
   * processed.
   */
  public int validareEndTag( int id)
  {
    switch( id)
    {
      case ID_DECLARATIE399:
        _declaratie399.aggregation(Declaratie399.ID_INT_DECLARATIE399);
        // The final business check runs only if the declaration started with _writeDB set; it
        // passes "D" or "N" according to the current _writeDB.
        if( _peServer)
        {
          if( _writeDB)
          {
             _dbObj.validareFinalaBusiness( "D");
          }
          else
          {
             _dbObj.validareFinalaBusiness( "N");
          }
        }
        if( _writeDB)
        {
           _dbObj.validariFinale( _dbObj._version, _dbObj._ibanVirtual);
        }
         break;
      case ID_MSEST:
        _MSEST.aggregation(MSEST.ID_INT_MSEST);
        _cntMSEST++;
 

        break;
      case ID_MSCON:
        _MSCON.aggregation(MSCON.ID_INT_MSCON);
        _cntMSCON++;
        if( _writeDB)
        {
          // The current _MSEST is passed along, so each MSCON row is stored and checked with the
          // MSEST element that encloses it.
          _dbObj.insertMSCON( _MSEST, _MSCON);
        }
        if( _writeDB)
        {
          _dbObj.validareSupply(_MSEST, _MSCON);
        }

        break;


    }
    return 0;
  }

  
  /**
   * Delegates to the database object, so getDbAccess must have run first.
   */
  protected void endDeclaratie( int status)
  {
    _dbObj.endDeclaratie( status);
  }

 

}
