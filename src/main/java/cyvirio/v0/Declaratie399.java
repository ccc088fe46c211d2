/*
 * Validates a VAT return header element. checkTag reads its attributes through the shared
 * validator and keeps, for each one, the raw text, the parsed value where the rules need it, and
 * an OK flag. aggregation then applies rules that span several attributes and reports each failure
 * with _validator.addError. The three _agg sums are not filled here: MSCON.aggregation adds each
 * vat_amount into them. initialization must zero the sums, and the R20 to R22 rules compare totals
 * with whatever has been added by the time aggregation runs. zeroIfNull and rotunjire are static
 * helpers that MSCON also uses.
 */
package cyvirio.v0;

import dec.DECConst;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Declaratie399 extends DataObjectRoot {

   public static final int TAG_COUNT = 1; 
   public static final int ID_INT_DECLARATIE399 = 0; 

   /**
    * Running sums of vat_amount added by MSCON.aggregation. The two _RO sums grow only when
    * moss_voes is "RO": msid takes amounts under an MSEST with fix_est "RO", and msest takes all
    * other amounts. _agg_grand_total takes every vat_amount.
    */
   BigDecimal _agg_grand_total_msest_RO;
   BigDecimal _agg_grand_total_msid_RO;
   BigDecimal _agg_grand_total;
   
   /**
    * Zero at scale 2. BigDecimal.equals also compares scale, so it only matches values that were
    * set to scale 2 first, as the R21.2 and R22.2 checks do.
    */
   public static final BigDecimal _bigDecimal0dot00 = new BigDecimal("0").setScale(2, BigDecimal.ROUND_HALF_UP);
   
   List<String> _uniqueMsEst = new ArrayList<String>();
   
   /**
    * Each attribute has up to three fields: the raw text (null when absent), the parsed value in
    * the _f field, and the _ok flag copied from the validator after the read.
    */
   String _year;
   long _year_f;
   boolean _year_ok;
   
   String _month;
   long _month_f;
   boolean _month_ok;
   
   String _quarter;
   long _quarter_f;
   boolean _quarter_ok;
   
   String _correction;
   long _correction_f;
   boolean _correction_ok;
   
   String _nil_vat_return;
   long _nil_vat_return_f;
   boolean _nil_vat_return_ok;
   
   String _period_start_date;
   Date _period_start_date_f;
   boolean _period_start_date_ok;
   
   String _period_end_date;
   Date _period_end_date_f;
   boolean _period_end_date_ok;
   
   String _vat_return_reference;
   boolean _vat_return_reference_ok;
   
   String _moss_voes;
   boolean _moss_voes_ok;
   
   String _currency;
   boolean _currency_ok;
   
   String _vat_id_num;
   long _vat_id_num_f;
   boolean _vat_id_num_ok;
   
   String _name;
   boolean _name_ok;
   
   String _address;
   boolean _address_ok;
   
   String _phone;
   boolean _phone_ok;
   
   String _email;
   boolean _email_ok;
   
   String _family_name;
   boolean _family_name_ok;
   
   String _first_name;
   boolean _first_name_ok;
   
   String _title;
   boolean _title_ok;
   
   String _grand_total;
   double _grand_total_f;
   boolean _grand_total_ok;

   String _grand_total_msid;
   double _grand_total_msid_f;
   boolean _grand_total_msid_ok;

   String _grand_total_msest;
   double _grand_total_msest_f;
   boolean _grand_total_msest_ok;

   public Declaratie399(ValidatorImpl validator, DataObjectRoot parent) {
      super(validator, parent, TAG_COUNT);
   }

   /**
    * Reads the attributes in a fixed order. After each validator call, the parsed value and the OK
    * flag sit in the validator's shared fields _integerValue, _dateValue, _realValue and
    * _attributeOK. The next call overwrites those fields, so each result is copied into this
    * object right away.
    */
   public void checkTag(int index) {

      startValidation(index);

      // check and load the attribute year
      _year = _validator.nextAttributeInInterval(2015L, 2100L
                               , "year", 0, 1, 1);
      // year is read with the bounds 2015 and 2100, and its integer value is taken from
      // _integerValue.
      _year_f = _validator._integerValue;
      _year_ok = _validator._attributeOK;

      // check and load the attribute quarter
      _quarter = _validator.nextAttributeInInterval(1L, 4L
                               , "quarter", 0, 1, 1);
      // quarter is bounded to 1 through 4. It feeds the derived month, the R6.2 quarter test and
      // the expected R8.1 reference.
      _quarter_f = _validator._integerValue;
      _quarter_ok = _validator._attributeOK;

      // month is not read from input. It is derived as the last month of the quarter (quarter 3
      // gives 3 * 3 = 9) and is marked OK without any check.
      _month_f = _quarter_f * 3; 
      _month = Long.toString(_month_f);
      _month_ok = true;
      
      // only the reporting period is needed when extracting values
      if (_validator._extractValuesFlag == 1) {
         // With value extraction on, the remaining attributes are never read, so they keep the
         // values set by initialization and endValidation is not reached for this element.
         return;
      }

      // check and load the attribute correction
      _correction = _validator.nextAttributeInInterval(0L, 1L
                               , "correction", 0, 1, 1);
      // correction, bounded to 0 and 1, chooses between the R8 branches and decides whether
      // aggregation stops after them.
      _correction_f = _validator._integerValue;
      _correction_ok = _validator._attributeOK;

      // check and load the attribute nil_vat_return
      _nil_vat_return = _validator.nextAttributeInInterval(0L, 1L
                               , "nil_vat_return", 0, 1, 1);
      // nil_vat_return, bounded to 0 and 1, must agree with the validator's count of MSEST
      // elements under R23.
      _nil_vat_return_f = _validator._integerValue;
      _nil_vat_return_ok = _validator._attributeOK;

      // check and load the attribute period_start_date
      _period_start_date = _validator.nextAttribute("period_start_date", 0, 3, 0);
      // The parsed Date feeds the R6.2 checks. aggregation treats a null text as an empty
      // attribute for R6.1.
      _period_start_date_f = _validator._dateValue;
      _period_start_date_ok = _validator._attributeOK;
 
      // check and load the attribute period_end_date
      _period_end_date = _validator.nextAttribute("period_end_date", 0, 3, 0);
      _period_end_date_f = _validator._dateValue;
      _period_end_date_ok = _validator._attributeOK;
 
      // check and load the attribute vat_return_reference
      _vat_return_reference = _validator.nextAttribute("vat_return_reference", 22, 4, 0);
      // Whether this may be present depends on correction (R8.2). When present for a correction,
      // it must equal the reference rebuilt in aggregation (R8.1).
      _vat_return_reference_ok = _validator._attributeOK;

      // check and load the attribute moss_voes
      _moss_voes = _validator.nextAttributeInList(_params._mossEu, "moss_voes", 2, 4, 1);
      // moss_voes must be one of the values in _params._mossEu. aggregation branches on whether it
      // equals "RO" and also copies it into the expected vat_return_reference.
      _moss_voes_ok = _validator._attributeOK;
 
      // check and load the attribute currency
      _currency = _validator.nextAttributeInList(_params._currency, "currency", 3, 4, 1);
      _currency_ok = _validator._attributeOK;

      // check and load the attribute vat_id_num
      _vat_id_num = _validator.nextAttributeInInterval(DECConst.LONG_0, DECConst.LONG_10
                               , "vat_id_num", 0, 1, 1);
      // vat_id_num is bounded with DECConst.LONG_0 and LONG_10. R12 and R8.1 use its text, not
      // _vat_id_num_f.
      _vat_id_num_f = _validator._integerValue;
      _vat_id_num_ok = _validator._attributeOK;

      // check and load the attribute name
      _name = _validator.nextAttribute("name", 200, 4, 1);
      _name_ok = _validator._attributeOK;
 
      // check and load the attribute address
      _address = _validator.nextAttribute("address", 1000, 4, 1);
      _address_ok = _validator._attributeOK;
 
      // check and load the attribute phone
      _phone = _validator.nextAttribute("phone", 15, 4, 0);
      _phone_ok = _validator._attributeOK;
 
      // check and load the attribute email
      _email = _validator.nextAttribute("email", 200, 4, 0);
      _email_ok = _validator._attributeOK;
 
      // check and load the attribute family_name
      _family_name = _validator.nextAttribute("family_name", 75, 4, 1);
      _family_name_ok = _validator._attributeOK;
 
      // check and load the attribute first_name
      _first_name = _validator.nextAttribute("first_name", 75, 4, 1);
      _first_name_ok = _validator._attributeOK;
 
      // check and load the attribute title
      _title = _validator.nextAttribute("title", 50, 4, 1);
      _title_ok = _validator._attributeOK;
 
      // check and load the attribute grand_total
      _grand_total = _validator.nextAttributeDblPattern(0.0, null, 13, 3, "grand_total", 1);
      // The parsed doubles are stored, but aggregation rebuilds the totals from the raw text as
      // BigDecimal, so amounts are compared exactly at two decimals.
      _grand_total_f = _validator._realValue;
      _grand_total_ok = _validator._attributeOK;
 
      // check and load the attribute grand_total_msid
      _grand_total_msid = _validator.nextAttributeDblPattern(0.0, null, 13, 3, "grand_total_msid", 1);
      _grand_total_msid_f = _validator._realValue;
      _grand_total_msid_ok = _validator._attributeOK;
 
      // check and load the attribute grand_total_msest
      _grand_total_msest = _validator.nextAttributeDblPattern(0.0, null, 13, 3, "grand_total_msest", 1);
      _grand_total_msest_f = _validator._realValue;
      _grand_total_msest_ok = _validator._attributeOK;
 
      endValidation(index);
   }
 
   /**
    * Applies rules that span several attributes. Each failure is reported and checking goes on,
    * except that a correction returns right after the R8 checks. The totals rules read the _agg
    * sums, so they reflect only the MSCON.aggregation calls made since initialization.
    */
   public void aggregation(int tagIndex) {
      String vatReturnReference;

      // check R6.1 
      // (both period_start_date and period_end_date must be either both empty or both filled)
      if (_period_start_date_ok && _period_end_date_ok) {
         // A single present date breaks R6.1. When both dates are present, the order and quarter
         // checks follow; when both are absent, nothing is checked.
         if ((_period_start_date == null) && (_period_end_date != null)
            || (_period_start_date != null) && (_period_end_date == null)) {
            _validator.addError(1, "R6.1", ""
                                , DECConst.formareMesaj(new Object[] {"the attributes period_start_date and period_end_date must be either both empty or both filled"
                                             , "atributele period_start_date si period_end_date trebuie sa fie simultan nule sau nenule"}));
         } else if (_period_start_date != null) {

            // check R6.2
            // (period_start_date <= period_end_date)
            if (_period_start_date_f.after(_period_end_date_f)) {
               // Equal start and end dates pass, because Date.after is strict.
               _validator.addError(1, "R6.2", ""
                                    , DECConst.formareMesaj(new Object[] {"the attribute period_start_date (" + _period_start_date
                                                      + ") is after period_end_date (" + _period_end_date + ")" 
                                                 , "atributul period_start_date este dupa period_end_date"}));
            }

            // check R6.2
            // (period_start_date, period_end_date must be within the declaration's calendar quarter)
            if ((_period_start_date_f.getYear() + 1900 != _year_f) 
               || (_period_start_date_f.getMonth() / 3 + 1 != _quarter_f)) {
               _validator.addError(1, "R6.2", ""
                                    , DECConst.formareMesaj(new Object[] {"the attribute period_start_date (" + _period_start_date 
                                                   + ") does not match the reporting period (" 
                                                   + "Q" + _quarter +  " / " + _year+")"
                                                 , "atributul period_start_date nu se incadreaza in trimestrul declaratiei"}));
            }
            // Date.getYear counts from 1900 and getMonth counts from 0. A date in May 2016
            // therefore gives 116 + 1900 = 2016 and 4 / 3 + 1 = quarter 2, and both dates must
            // match the declared year and quarter exactly.
            if ((_period_end_date_f.getYear() + 1900 != _year_f) 
              || (_period_end_date_f.getMonth() / 3 + 1 != _quarter_f)) {
               _validator.addError(1, "R6.2", ""
                                    , DECConst.formareMesaj(new Object[] {"the attribute period_end_date (" + _period_end_date 
                                                   + ") does not match the reporting period (" 
                                                   + "Q" + _quarter +  " / " + _year+")"
                                                 , "atributul period_end_date nu se incadreaza in trimestrul declaratiei"}));
            }
         }
      }
 
      // check R12 (check vat_id_num)
      if (_vat_id_num_ok 
          && (_moss_voes_ok && _moss_voes.equals("RO") && (_validator.checkCUI(_vat_id_num) < 0)
              || (_moss_voes_ok && _moss_voes.equals("EU") && (checkEUCode(_vat_id_num) < 0)))) {
            // This is reached when vat_id_num parsed but fails the check for its scheme: checkCUI
            // for moss_voes "RO", checkEUCode for "EU". A negative result means invalid, and any
            // other moss_voes value is not checked.
            _validator.addError(1, "R12", ""
                                , DECConst.formareMesaj(new Object[] {"the attribute vat_id_num (" + _vat_id_num + ") is not valid"
                                             , "atributul vat_id_num nu este valid"}));
      }

      // check R8.1 (check vat_return_reference)
      vatReturnReference = "RO/" + _moss_voes + _vat_id_num + "/" + "Q" + _quarter + "." + _year;
      // The expected reference is built from the raw texts. For example, moss_voes "RO",
      // vat_id_num "123", quarter "2" and year "2016" give "RO/RO123/Q2.2016". At most one of R8.1
      // and R8.2 is reported.
      if ((_correction_f == 1) && (_vat_return_reference != null)
            && !_vat_return_reference.equals(vatReturnReference)) {
         _validator.addError(1, "R8.1", ""
                             , DECConst.formareMesaj(new Object[] {"the attribute vat_return_reference (" + _vat_return_reference 
                                                + ") is not well-formed"
                                          , "atributul vat_return_reference este incorect completat"}));
 
      // check R8.2 (vat_return_reference must be filled only for a correction)
      } else if ((_correction_f == 1) && (_vat_return_reference == null)) {
         _validator.addError(1, "R8.2", ""
                             , DECConst.formareMesaj(new Object[] {"for VAT Return correction the attribute vat_return_reference must be filled"
                                          , "pentru declaratia rectificativa (atributul correction = 1) atributul vat_return_reference trebuie completat"}));
      } else if ((_correction_f == 0) && (_vat_return_reference != null)) {
         _validator.addError(1, "R8.2", ""
                             , DECConst.formareMesaj(new Object[] {"for an initial VAT Return the attribute vat_return_reference must be empty"
                                          , "pentru declaratia initiala (atributul correction = 0) atributul vat_return_reference nu trebuie completat"}));
      }

      // no further check is done for corrections
      if (_correction_f == 1) {
         // Corrections skip the totals rules and the nil-return rule below.
         return;
      }

      // check R20.1 (check grand_total - when _moss_voes.equals("RO"))
      if (_moss_voes.equals("RO")) {
          // R20.1 for "RO": both sides are rounded half-up to two decimals before equals, because
          // BigDecimal.equals also compares scale. For example, grand_total "10.005" becomes 10.01
          // while "4.00" + "6.00" is 10.00, so the rule fails. Absent or blank totals count as
          // zero.
          if (!new BigDecimal(zeroIfNull(_grand_total))
                       .setScale(2, BigDecimal.ROUND_HALF_UP)
                       .equals(new BigDecimal(zeroIfNull(_grand_total_msid))
                                              .add(new BigDecimal(zeroIfNull(_grand_total_msest)))
                                              .setScale(2, BigDecimal.ROUND_HALF_UP))) {
             _validator.addError(1, "R20.1", ""
                                , DECConst.formareMesaj(new Object[] {_validator.fillParams("the attribute grand_total (@0@) <> grand_total_msid (@1@) + grand_total_msest (@2@)"
                                                                                       , new Object[] {_grand_total, _grand_total_msid, _grand_total_msest})
                                             , "atributul grand_total <> grand_total_msid + grand_total_msest"}));
          }

      } else {
         // check R20.2 (check grand_total - when _moss_voes.equals("EU"))
         if (!_agg_grand_total.setScale(2, BigDecimal.ROUND_HALF_UP)
                      .equals(new BigDecimal(zeroIfNull(_grand_total))
                                             .setScale(2, BigDecimal.ROUND_HALF_UP))) {
                // For any moss_voes other than "RO", grand_total must equal the sum of every
                // vat_amount added by MSCON.aggregation, with both sides at two decimals.
                _validator.addError(1, "R20.2", ""
                                , DECConst.formareMesaj(new Object[] {_validator.fillParams("the attribute grand_total (@0@) <> the sum of the attributes vat_amount (@1@)"
                                                                                       , new Object[] {_grand_total, _agg_grand_total.toString()})
                                             , "atributul grand_total <> suma atributelor vat_amount"}));
         }
      }

      // check R21.1
      if (_moss_voes.equals("RO")) {
           // With "RO", grand_total_msid must equal the vat_amount sum for MSEST elements with
           // fix_est "RO". For any other moss_voes, the else branch requires it to round to 0.00.
           if (!_agg_grand_total_msid_RO.setScale(2, BigDecimal.ROUND_HALF_UP)
                                        .equals(new BigDecimal(zeroIfNull(_grand_total_msid)).setScale(2, BigDecimal.ROUND_HALF_UP))) {
             _validator.addError(1, "R21.1", ""
                                , DECConst.formareMesaj(new Object[] {_validator.fillParams("the attribute grand_total_msid (@0@) <> the sum of the attributes vat_amount for the attribute fix_est = 'RO' (@1@)"
                                                                                       , new Object[] {_grand_total_msid, _agg_grand_total_msid_RO.toString()})
                                             , "atributul grand_total_msid <> suma atributelor vat_amount pentru atributul fix_est = 'RO'"}));
            }
         // check R21.2
         } else if (!new BigDecimal(zeroIfNull(_grand_total_msid))
                              .setScale(2, BigDecimal.ROUND_HALF_UP)
                              .equals(_bigDecimal0dot00)) {
            _validator.addError(1, "R21.2", ""
                                , DECConst.formareMesaj(new Object[] {_validator.fillParams("the attribute grand_total_msid (@0@) <> 0 for the attribute moss_voes = 'EU'"
                                                , new Object[] {_grand_total_msid})
                                             , "atributul grand_total_msid <> 0 pentru atributul moss_voes = 'EU'"}));
         } 

      // check R22.1
      if (_moss_voes.equals("RO")) {
           // With "RO", grand_total_msest must equal the vat_amount sum for fix_est other than
           // "RO". For any other moss_voes, it must round to 0.00.
           if (!_agg_grand_total_msest_RO.setScale(2, BigDecimal.ROUND_HALF_UP)
                                         .equals(new BigDecimal(zeroIfNull(_grand_total_msest)).setScale(2, BigDecimal.ROUND_HALF_UP))) {
             _validator.addError(1, "R22.1", ""
                                , DECConst.formareMesaj(new Object[] {_validator.fillParams("the attribute grand_total_msest (@0@) <> the sum of the attributes vat_amount for the attribute fix_est <> 'RO' (@1@)"
                                                                                       , new Object[] {_grand_total_msest, _agg_grand_total_msest_RO.toString()})
                                             , "atributul grand_total_msest <> suma atributelor vat_amount pentru atributul fix_est <> 'RO'"}));
            }
         // check R22.2
         } else if (!new BigDecimal(zeroIfNull(_grand_total_msest))
                              .setScale(2, BigDecimal.ROUND_HALF_UP)
                              .equals(_bigDecimal0dot00)) {

            _validator.addError(1, "R22.2", ""
                                , DECConst.formareMesaj(new Object[] {_validator.fillParams("the attribute grand_total_msest (@0@) <> 0 for the attribute moss_voes = 'EU'"
                                                , new Object[] {_grand_total_msest})
                                             , "atributul grand_total_msest <> 0 pentru atributul moss_voes = 'EU'"}));
         } 

      // check R23.1 (nil_vat_return = 0 requires at least one MSEST element)
      if ((_validator._cntMSEST == 0) && (_nil_vat_return_f == 0)) {
          // _cntMSEST is the validator's count of MSEST elements. A zero count requires
          // nil_vat_return = 1, and a nonzero count requires 0.
          _validator.addError(1, "R23.1", ""
                                , DECConst.formareMesaj(new Object[] {"the attribute nil_vat_return = 0 but there is no MSEST element (no supply)"
                                             , "atributul nil_vat_return = 0 dar nu exista nici un element MSEST (nici o prestare de servicii)"}));

      // check R23.2 (nil_vat_return = 1 allows no MSEST element)
      } else if ((_validator._cntMSEST != 0) && (_nil_vat_return_f == 1)) {
             _validator.addError(1, "R23.2", ""
                                , DECConst.formareMesaj(new Object[] {"the attribute nil_vat_return = 1 but there exists MSEST elements (supplies)"
                                             , "atributul nil_vat_return = 1 dar exista elemente MSEST (prestari de servicii)"}));
      }

   }

   /**
    * Multiplies value by ten, decimalDigits times, then rounds to the nearest long, so
    * rotunjire(5.5, 2) gives 550. MSCON uses it to compare a VAT rate with rate tables kept in
    * hundredths, and Math.round absorbs small binary errors left by the repeated multiplication.
    */
   public static long rotunjire(double value, int decimalDigits) {
      int i;
      for (i = 0; i < decimalDigits; i++) { value = value * 10; }
      return Math.round(value);
   }

   /**
    * Zeroes the three sums that MSCON.aggregation adds to and returns every attribute field to
    * null, zero or false. The sums must be reset before any MSCON of this declaration is
    * aggregated, or the R20 to R22 comparisons include earlier amounts.
    */
   public void initialization() {
      _agg_grand_total_msest_RO = new BigDecimal(0d);
      _agg_grand_total_msid_RO = new BigDecimal(0d);
      _agg_grand_total = new BigDecimal(0d);

      _uniqueMsEst.clear();

      _year = null;
      _year_f = 0;
      _year_ok = false;

      _month = null;
      _month_f = 0;
      _month_ok = false;

      _quarter = null;
      _quarter_f = 0;
      _quarter_ok = false;

      _correction = null;
      _correction_f = 0;
      _correction_ok = false;

      _nil_vat_return = null;
      _nil_vat_return_f = 0;
      _nil_vat_return_ok = false;

      _period_start_date = null;
      _period_start_date_f = null;
      _period_start_date_ok = false;

      _period_end_date = null;
      _period_end_date_f = null;
      _period_end_date_ok = false;

      _vat_return_reference = null;
      _vat_return_reference_ok = false;

      _moss_voes = null;
      _moss_voes_ok = false;

      _currency = null;
      _currency_ok = false;

      _vat_id_num = null;
      _vat_id_num_f = 0;
      _vat_id_num_ok = false;

      _name = null;
      _name_ok = false;

      _address = null;
      _address_ok = false;

      _phone = null;
      _phone_ok = false;

      _email = null;
      _email_ok = false;

      _family_name = null;
      _family_name_ok = false;

      _first_name = null;
      _first_name_ok = false;

      _title = null;
      _title_ok = false;

      _grand_total = null;
      _grand_total_f = 0;
      _grand_total_ok = false;

      _grand_total_msid = null;
      _grand_total_msid_f = 0;
      _grand_total_msid_ok = false;

      _grand_total_msest = null;
      _grand_total_msest_f = 0;
      _grand_total_msest_ok = false;
   }

   /**
    * Returns 0 for an empty or valid number and -1 otherwise. A valid number has nine characters
    * and starts with "642", and its ninth value equals the weighted sum of the first eight
    * (weights 8 down to 1) modulo 11, with 10 mapped to 1.
    */
   public int checkEUCode(String vatIdNum) {
      int vatIdNumLen = vatIdNum.length();
      if (vatIdNumLen == 0) return 0;
      if ((vatIdNumLen != 9) || !vatIdNum.startsWith("642")) return -1;

      char[] aVatIdNum;
      // A null from getBinaryValues counts as invalid. After that, the array elements are used
      // directly as numbers in the arithmetic and in the final comparison.
      if ((aVatIdNum = _validator.getBinaryValues(vatIdNum)) == null) return -1;

      // With values 6, 4, 2, 0, 0, 0, 0, 0 the sum is 48 + 28 + 12 = 88, and 88 % 11 = 0, so the
      // ninth value must be 0.
      int cc = (aVatIdNum[0] * 8 + aVatIdNum[1] * 7 + aVatIdNum[2] * 6 + aVatIdNum[3] * 5
                +   aVatIdNum[4] * 4 + aVatIdNum[5] * 3 + aVatIdNum[6] * 2 + aVatIdNum[7]) % 11;

      if (cc == 10) cc = 1;

      if (cc != aVatIdNum[8]) return -1;

      return 0;
   }

   /**
    * Maps null, empty or whitespace-only text to "0" so it can be passed to new BigDecimal. Any
    * other text is returned unchanged and untrimmed.
    */
   public static String zeroIfNull(String value) {
      return value != null && value.trim().length() != 0 ? value : "0";
   }
}
