/*
 * Validates one VAT line inside an MSEST element. checkTag reads the member state, rate type,
 * rate, taxable amount and VAT amount through the shared validator, and aggregation checks them
 * and passes the amount upward. The parent must be an MSEST whose own parent is a Declaratie399.
 * aggregation adds vat_amount into that declaration's running sums, which
 * Declaratie399.aggregation compares with its totals. It also records a rate key in the MSEST's
 * _uniqueVatRate set to detect repeats. checkRates looks the rate up in the standard or reduced
 * rate tables held in _params.
 */
package cyvirio.v0;

import dec.DECConst;

import java.math.BigDecimal;
import java.util.Map;

public class MSCON extends DataObjectRoot {

   public static final int TAG_COUNT = 1; 
   public static final int ID_INT_MSCON = 0; 

   /**
    * Serves two purposes: it is the percent divisor in R31.2, and it turns a rate into hundredths
    * for the R26 key.
    */
   public static final BigDecimal _bigDecimal100 = new BigDecimal("100");

   /**
    * vat_amount as a BigDecimal, overwritten at the start of each aggregation call. An absent or
    * blank amount becomes 0.
    */
   BigDecimal _bdVatAmount;
   
   String _mscon_state;
   boolean _mscon_state_ok;
   
   String _vat_rate_type;
   long _vat_rate_type_f;
   boolean _vat_rate_type_ok;
   
   String _vat_rate;
   double _vat_rate_f;
   boolean _vat_rate_ok;
   
   String _taxable_amount;
   double _taxable_amount_f;
   boolean _taxable_amount_ok;
   
   String _vat_amount;
   double _vat_amount_f;
   boolean _vat_amount_ok;
   
   public MSCON(ValidatorImpl validator, DataObjectRoot parent) {
      super(validator, parent, TAG_COUNT);
   }

   /**
    * Each read leaves its result in the validator's shared fields, and the result is copied out
    * before the next read replaces it.
    */
   public void checkTag(int index) {

      startValidation(index);

      // check and load the attribute mscon_state
      _mscon_state = _validator.nextAttributeInList(_params._ms, "mscon_state", 2, 4, 1);
      _mscon_state_ok = _validator._attributeOK;
 
      // check and load the attribute vat_rate_type
      _vat_rate_type = _validator.nextAttributeInInterval(0L, 1L
                               , "vat_rate_type", 0, 1, 1);
      _vat_rate_type_f = _validator._integerValue;
      _vat_rate_type_ok = _validator._attributeOK;

      // check and load the attribute vat_rate
      _vat_rate = _validator.nextAttributeDblPattern(0.0, null, 3, 2, "vat_rate", 1);
      _vat_rate_f = _validator._realValue;
      _vat_rate_ok = _validator._attributeOK;
 
      // check and load the attribute taxable_amount
      _taxable_amount = _validator.nextAttributeDblPattern(0.0, null, 13, 3, "taxable_amount", 1);
      _taxable_amount_f = _validator._realValue;
      _taxable_amount_ok = _validator._attributeOK;
 
      // check and load the attribute vat_amount
      _vat_amount = _validator.nextAttributeDblPattern(0.0, null, 13, 3, "vat_amount", 1);
      _vat_amount_f = _validator._realValue;
      _vat_amount_ok = _validator._attributeOK;
 
      endValidation(index);
   }
 
   /**
    * Requires _parent to be an MSEST whose _parent is a Declaratie399; the casts fail otherwise.
    * Every rule is checked and reported on its own, except that R29.2 and R31.2 run only when
    * R29.1 and R31.1 pass.
    */
   public void aggregation(int tagIndex) {

      _bdVatAmount = new BigDecimal(Declaratie399.zeroIfNull(_vat_amount));

      MSEST msEst = (MSEST) _parent;
      Declaratie399 declaratie399 = (Declaratie399) msEst._parent;

      // Aggregate vat_amount
      if (declaratie399._moss_voes.equals("RO")) {
         // For moss_voes "RO", the amount also goes into the msid sum when this MSEST has fix_est
         // "RO", and into the msest sum otherwise. The overall sum in the next step takes it in
         // every case.
         if (msEst._fix_est.equals("RO")) {
            declaratie399._agg_grand_total_msid_RO = declaratie399._agg_grand_total_msid_RO.add(_bdVatAmount);
         } else {
            declaratie399._agg_grand_total_msest_RO = declaratie399._agg_grand_total_msest_RO.add(_bdVatAmount);
         }
      }

      declaratie399._agg_grand_total = declaratie399._agg_grand_total.add(_bdVatAmount);

      // check R27.1 (fix_est must be different from mscon_state)
      if (msEst._fix_est.equals(_mscon_state)) {
         _validator.addError(1, "R27.1", ""
                                , DECConst.formareMesaj(new Object[] {_validator.fillParams("the attribute fix_est (@0@) must not be the same as the attribute mscon_state (@1@)"
                                               , new Object[] {msEst._fix_est, _mscon_state})
                                             , "atributul fix_est trebuie sa fie diferit de atributul mscon_state"}));
      }

      // check R27.2 (mscon_state must be different from 'RO')
      if (declaratie399._moss_voes.equals("RO") && _mscon_state.equals("RO")) {
         _validator.addError(1, "R27.2", ""
                                , DECConst.formareMesaj(new Object[] {"the attribute mscon_state must not be 'RO' when the attribute moss_voes = 'RO'"
                                             , "atributul mscon_state trebuie sa fie diferit de 'RO' daca atributul moss_voes = 'RO'"}));
      }

      // check R29.1
      if ((_vat_rate_f <= 0) || ((_vat_rate_f > 100))) {
         _validator.addError(1, "R29.1", ""
                                , DECConst.formareMesaj(new Object[] {"the attribute vat_rate must be in the interval (0, 100]"
                                             , "atributul vat_rate nu apartine intervalului (0, 100]"}));
      } else {
         // check R29.2
         String rateList = checkRates(_mscon_state, _vat_rate_f, (int) _vat_rate_type_f);
         if (rateList != null) {
            _validator.addError(1, "R29.2", ""
                                , DECConst.formareMesaj(new Object[] {_validator.fillParams("the attribute vat_rate (@0@) is not in the VAT rate list (@1@) for the member state @2@"
                                                                   , new Object[] {_vat_rate, rateList, _mscon_state})
                                             , "atributul vat_rate nu se regaseste in lista de rate TVA asociata statului membru"}), 0);
         }
      }

      // check R30
      if (_taxable_amount_f == 0.0) {
          _validator.addError(1, "R30", ""
                                , DECConst.formareMesaj(new Object[] {"the attribute taxable_amount must not equal 0"
                                             , "atributul taxable_amount nu poate fi 0"}));
      }

      // check R31.1
      if (_vat_amount_f == 0.0) {
         _validator.addError(1, "R31.1", ""
                                , DECConst.formareMesaj(new Object[] {"the attribute vat_amount must not equal 0"
                                             , "atributul vat_amount nu poate fi 0"}));
      } else {
         // check R31.2
         BigDecimal bdCompareValue = new BigDecimal(Declaratie399.zeroIfNull(_vat_rate))
                                                                        .multiply(new BigDecimal(Declaratie399.zeroIfNull(_taxable_amount)))
                                                                        .divide(_bigDecimal100)
                                                                        .setScale(2, BigDecimal.ROUND_HALF_UP);
         // The expected VAT is rate times amount over 100, rounded half-up to two decimals; for
         // example, "19" * "100.00" / 100 gives 19.00. Dividing by 100 always terminates, so
         // divide needs no rounding mode. Both sides are set to scale 2 because BigDecimal.equals
         // compares scale.
         if (!bdCompareValue.equals(_bdVatAmount.setScale(2, BigDecimal.ROUND_HALF_UP))) {
            _validator.addError(1, "R31.2", ""
                                   , DECConst.formareMesaj(new Object[] {_validator.fillParams("the attribute vat_amount (@0@) <> (vat_rate (@1@ %) * taxable_amount (@2@)) (@3@)"
                                                                      , new Object[] {_vat_amount, _vat_rate, _taxable_amount, bdCompareValue.toString()})
                                                , "atributul vat_amount <> vat_rate * taxable_amount"}), 0);
         }
      }

      // key of the (mscon_state, vat_rate_type, vat_rate) triple within MSEST
      String vatRateKey = _mscon_state + Long.toString(_vat_rate_type_f)
                                    + (new BigDecimal(Declaratie399.zeroIfNull(_vat_rate))
                                                        .multiply(_bigDecimal100)
                                                        .setScale(0, BigDecimal.ROUND_HALF_UP)).toString();

      // check R26 (mscon_state, vat_rate_type, vat_rate triple)
      if (msEst._uniqueVatRate.contains(vatRateKey)) {
         // The key joins the state, the rate type and the rate in hundredths rounded to a whole
         // number. So "DE", 0 and either "19" or "19.00" give "DE01900", and a key already in the
         // MSEST's set is a duplicate.
         _validator.addError(1, "R26", ""
                                , DECConst.formareMesaj(new Object[] {_validator.fillParams(
                                                 "the attributes triple" + " (mscon_state (@0@), vat_rate_type (@1@), vat_rate (@2@)) should not repeat within MSEST"
                                                 , new Object[] {_mscon_state, _vat_rate_type, _vat_rate}) , 
                                                 "tripletul de atribute (mscon_state, vat_rate_type, vat_rate) trebuie sa fie unic in cadrul lui MSEST"}), 0);
      } else {
         // The first occurrence is recorded, so later MSCON aggregations that share this MSEST are
         // compared against it.
         msEst._uniqueVatRate.add(vatRateKey);
      }
   }

   // returns null if the rate is in the member state's list, otherwise the list as text
   private String checkRates(String mscon_state, double vat_rate, int vat_rate_type) {
      // Rate type 0 selects the standard-rate table and any other value the reduced-rate table.
      // Each table maps a member state to integer rates, which checkRates compares and prints in
      // hundredths.
      Map<String, int[]> vat_rate_map = (vat_rate_type == 0) ? _params._standardRate
                                                             : _params._reducedRate;
      // The rate is shifted to hundredths to match the integer table; 9.5 becomes 950.
      int vat_rate_i = (int) Declaratie399.rotunjire(vat_rate, 2);
      int[] rates = vat_rate_map.get(mscon_state);

      String sList = "";

      // The text lists only the rates seen so far and is dropped on a match. With rates 2000 and
      // 950, vat_rate 20 returns null at the first step, while vat_rate 7 returns "20.0, 9.5".
      for (int rate : rates) {
         if (sList.length() != 0) {
            sList += ", ";
         }
         sList += Double.toString(rate / 100d);
         if (vat_rate_i == rate) {
            return null;
         }
      }

      return sList;
   }

   /**
    * Returns the attribute fields to null, zero or false. _bdVatAmount is not reset here, because
    * each aggregation call overwrites it first.
    */
   public void initialization() {
      _mscon_state = null;
      _mscon_state_ok = false;

      _vat_rate_type = null;
      _vat_rate_type_f = 0;
      _vat_rate_type_ok = false;

      _vat_rate = null;
      _vat_rate_f = 0.0;
      _vat_rate_ok = false;

      _taxable_amount = null;
      _taxable_amount_f = 0.0;
      _taxable_amount_ok = false;

      _vat_amount = null;
      _vat_amount_f = 0.0;
      _vat_amount_ok = false;
   }
}
