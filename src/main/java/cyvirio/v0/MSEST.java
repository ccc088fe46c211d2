/*
 * Validates one MSEST element of a d399 VAT return against its parent declaration. checkTag reads
 * the fix_est and vat_id_num_fe attributes through the shared validator and keeps a pass flag for
 * each. aggregation then checks them against the parent Declaratie399's moss_voes and vat_id_num,
 * runs VAT number checks, and keeps fix_est unique through the parent's _uniqueMsEst list.
 * ValidatorImpl calls initialization and checkTag on each MSEST start tag, and aggregation on its
 * end tag, so the fields always describe the current element.
 */
package cyvirio.v0;

import cec.taxud.fiscalis.vies.common.VATValidation;

import dec.DECConst;

import java.util.ArrayList;
import java.util.List;

public class MSEST  extends DataObjectRoot
{
  public static final int TAG_COUNT = 1;
  /**
   * Emptied by initialization for each MSEST element.
   */
  List<String> _uniqueVatRate = new ArrayList<String>();

  public static final int ID_INT_MSEST = 0;
  // atributele  
  String _fix_est;
  /**
   * Copied from _validator._attributeOK right after the read; aggregation skips VAT algorithm
   * checks on values that already failed attribute validation.
   */
  boolean _fix_est_ok;
 
  String _vat_id_num_fe;
  boolean _vat_id_num_fe_ok;

  public MSEST(ValidatorImpl validator, DataObjectRoot parent)
  {
    super(validator, parent, TAG_COUNT);
  }
  
  /**
   * Each _attributeOK copy must directly follow its own read, because the next read overwrites the
   * validator's flag.
   */
  public void checkTag( int tipPrelucrare)
  {
    startValidation( tipPrelucrare);
    
    
    // fix_est is read against the _params._msExt list, while vat_id_num_fe is read as a plain
    // attribute.
    _fix_est = _validator.nextAttributeInList(_params._msExt, "fix_est", 2,4,1);    
    _fix_est_ok = _validator._attributeOK;
    _vat_id_num_fe = _validator.nextAttribute( "vat_id_num_fe", 12, 4, 1);
    _vat_id_num_fe_ok = _validator._attributeOK;
 
    endValidation( tipPrelucrare);
    
  }
  
  /**
   * The parent must be a Declaratie399, since it is cast without a check; errors are added to the
   * validator and nothing is returned.
   */
  public void aggregation( int tipPrelucrare)
  { 
    
    Declaratie399 declaratie = (Declaratie399) ( _parent);
    // Example: moss_voes "EU" with fix_est "DE" reports R24, and the checks below still run.
    if( declaratie._moss_voes.equals("EU") 
            && !_fix_est.equals("99"))
    {
       _validator.addError( 1, "R24", "", 
                            DECConst.formareMesaj( new Object[]{ "for the attribute moss_voes = 'EU' the attribute fix_est must be 99 (" + _fix_est + ")",
                                                                 "pentru atributul moss_voes = 'EU' atributul fix_est trebuie sa fie 99"}));    
    }   
    // && binds tighter than ||, so this reads as (moss_voes RO and fix_est RO) or moss_voes EU;
    // every EU return takes this branch.
    if(  declaratie._moss_voes.equals("RO") && _fix_est.equals("RO")
      || declaratie._moss_voes.equals("EU"))
    {
      // When the two numbers differ, R24 is reported and the RO algorithm check is skipped, so a
      // return gets at most one of R24 and R25.1 from this branch.
      if( !declaratie._vat_id_num.equals( _vat_id_num_fe))
      {
        _validator.addError( 1, "R24", "", 
                             DECConst.formareMesaj( new Object[]{_validator.fillParams( "for attributes moss_voes and fix_est = 'RO' or moss_voes = 'EU' the attribute vat_id_num (@0@) = vat_id_num_fe (@1@)",
                                                                                     new Object[]{declaratie._vat_id_num, _vat_id_num_fe}), "daca atributele moss_voes si fix_est = 'RO' sau moss_voes = 'EU' atunci atributul vat_id_num = vat_id_num_fe"}));
      }
      else if( _vat_id_num_fe_ok && !VATValidation.check( _vat_id_num_fe, "RO"))
      {
        _validator.addError( 1, "R25.1", "", 
                              DECConst.formareMesaj( new Object[]{_validator.fillParams( "the VAT number vat_id_num_fe (@0@) for the state fix_est (@1@) does not comply with the VAT country rule",
                                                                                       new Object[]{_vat_id_num_fe, _fix_est}), "codul TVA vat_id_num_fe pentru statul membru fix_est nu respecta algoritmul"}));
      }
    }
    else if( declaratie._moss_voes.equals("RO") && !_fix_est.equals("99"))
    {
      // vat_id_num_fe is checked with the fix_est country code, so fix_est must also have passed
      // attribute validation.
      if( _vat_id_num_fe_ok && _fix_est_ok && !VATValidation.check( _vat_id_num_fe, _fix_est))
      {
       _validator.addError( 1, "R25.2", "", 
                            DECConst.formareMesaj( new Object[]{ _validator.fillParams( "the VAT number vat_id_num_fe (@0@) for the state fix_est (@1@) does not comply with the VAT country rule", 
                                                                                   new Object[] {_vat_id_num_fe, _fix_est}), "codul TVA vat_id_num_fe pentru statul membru fix_est nu respecta algoritmul"}));
      }
      // Independent of R25.2, so one element can report both R25.2 and R25.3.
      if( declaratie._vat_id_num_ok &&  !VATValidation.check( declaratie._vat_id_num, "RO"))
      {
       _validator.addError( 1, "R25.3", "", 
                            DECConst.formareMesaj( new Object[]{ _validator.fillParams("the VAT number vat_id_num (@0@) for RO does not comply with the VAT country rule", 
                                                                                   new Object[]{declaratie._vat_id_num}), "codul TVA vat_id_num pentru RO nu respecta algoritmul"}));
      }
    }
    // The list lives in the parent and grows across all MSEST elements of the return. Example: a
    // second "DE" reports R23 with a trailing 0 and is not added again.
    if( declaratie._uniqueMsEst.contains( _fix_est))
    {
    _validator.addError( 1, "R23", "", 
                         DECConst.formareMesaj( new Object[]{_validator.fillParams( "the attribute fix_est (@0@) should not repeat within the VAT Return",
                                                                                 new Object[] {_fix_est}), "atributul fix_est trebuie sa fie unic in cadrul declaratiei"}), 0);
    }
    else
    {
      declaratie._uniqueMsEst.add( _fix_est);
    }
  }
  /**
   * Clears the previous element's values and flags before checkTag refills them.
   */
  public void initialization()
  {
    _uniqueVatRate.clear();
    _fix_est = null;_fix_est_ok = false;
 
    _vat_id_num_fe = null;_vat_id_num_fe_ok=false;
  }
 
}
