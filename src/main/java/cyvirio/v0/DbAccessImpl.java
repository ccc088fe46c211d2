/*
 * Loads a declaration into the database and has it validated there, using two connections. The
 * primary connection, from DECDbAccessRoot, gets four stored-function calls prepared in connectDB.
 * A secondary connection, obtained by reflection in connectDB2, gets three PL/SQL validation
 * blocks. Each insert or validate method registers parameter 1 (VARCHAR text) and parameter 2
 * (INTEGER code) as out-parameters, binds its inputs from index 3, executes, and passes the
 * statement to establishResults. Any throwable is instead reported as establishResults(text, 4,
 * context). Until the matching connect method has prepared a statement, calls that use it throw,
 * and those methods report code 4 for the call.
 */
package cyvirio.v0;

import dec.DECDbAccessRoot;
import dec.LogTrace;

import java.lang.reflect.Method;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.Types;

import oracle.jdbc.OracleCallableStatement;
import oracle.jdbc.OracleTypes;
import oracle.sql.STRUCT;
import oracle.sql.StructDescriptor;

/**
 * This class connects to the DB
 */
public class DbAccessImpl extends DECDbAccessRoot {

    /**
     * Prepared once in connectDB and reused for every call; if a prepareCall fails, this and the
     * statements after it stay null.
     */
    private CallableStatement cstmtEndDeclaratie;
    private CallableStatement cstmtDeclaratie399;
    private CallableStatement cstmtMSCON;
    private CallableStatement cstmtValidariFinale;
    /**
     * Oracle statements on the secondary connection, prepared in connectDB2 so that STRUCT values
     * can be bound.
     */
    private OracleCallableStatement cstmtValideazaVr;
    private OracleCallableStatement cstmtValidSupply;
    private OracleCallableStatement cstmtFinalValidBusiness;
    /**
     * Non-null only after connectDB2 has reached its try block's end without error, because the
     * catch block resets it; connectDB2 tests it to decide whether setup is needed.
     */
    private Connection _connection2;

    /**
     * Copied from the VR_OBJ value returned by validareVr; they keep their earlier values whenever
     * that call fails before the copy.
     */
    public String _ibanVirtual;
    public String _vatReturnReference;
    public String _version;


    /**
     * Initiates the connection to the db.
     * Sets the callable statements.
     *
     * @param conn - database connection
     * @return String - the result of the function call.
     */
    @Override
    public String connectDB(Connection conn) {
        String result;

        try {
            // The parent's result is returned unchanged unless something throws, in which case the
            // exception text replaces it.
            result = super.connectDB(conn);
            // The leading ? is the function's return text (index 1), the next is the integer code
            // registered as out-parameter 2, and the rest are inputs bound from index 3.
            cstmtEndDeclaratie =
                    _connection.prepareCall("{? = call d399_loader.end_declaratie(?, ?)}");
            cstmtDeclaratie399 =
                    _connection.prepareCall("{? = call d399_loader.insert_declaratie399(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)}");
            // One return slot plus eight arguments, matching indices 1 to 9 used in insertMSCON.
            cstmtMSCON =
                    _connection.prepareCall("{? = call d399_loader.insert_MSCON(?, ?, ?, ?, ?, ?, ?, ?)}");
            cstmtValidariFinale =
                    _connection.prepareCall("{? = call d399_loader.validari_finale(?, ?, ?)}");
        } catch (Throwable t) {
            result = t.toString();
        }

        return result;
    }

    /**
     * Initiates an additional connection.
     * Sets the callable statements.
     *
     * @param dec_id - codul declaratiei.
     * @param canClose - if non-zero, delCon2 is called for dec_id
     */
    public void connectDB2(long dec_id, long canClose) {
        // Once the secondary connection is set up, later calls reuse it and only run the optional
        // delCon2. A failed setup leaves it unset, so the next call tries again.
        if (_connection2 != null) {
            if (canClose != 0) {
                delCon2(dec_id);
            }
            return;
        }

        try {
            // The class is loaded by name and its static methods are invoked with a null receiver,
            // so this class does not depend on it at compile time.
            Class<?> clsConnect = Class.forName("validator.DECConnection");
            Method methConnect = clsConnect.getMethod("getConnection2");
            _connection2 = (Connection)methConnect.invoke(null);
            if (_connection2 == null) {
                Method methError = clsConnect.getMethod("getEroareConectare");
                String error = (String)methError.invoke(null);
                // A missing or near-empty error is replaced by a generic message; for example " x
                // " trims to "x", length 1, so the generic text is used.
                establishResults((error == null || error.trim().length() <= 1) ? "eroare conexiune secundara" : error, 4, "conectare la BD secundara");
                return;
            }
            // Anonymous PL/SQL blocks: index 1 takes the function result, 2 the code, and 3 the
            // STRUCT argument.
            cstmtValideazaVr = (OracleCallableStatement)_connection2.prepareCall("begin ? := VR_VALIDATE_PKG.validare_vr(?, ?); end;");
            cstmtValidSupply = (OracleCallableStatement)_connection2.prepareCall("begin ? := VR_VALIDATE_PKG.validare_supply(?, ?); end;");
            cstmtFinalValidBusiness = (OracleCallableStatement)_connection2.prepareCall("begin ? := VR_VALIDATE_PKG.finalizare_dec399(?, ?); end;");
            if (canClose != 0) {
                delCon2(dec_id);
            }
        }
        catch (Throwable t) {
            // Clearing the connection makes the next connectDB2 call run the whole setup again and
            // re-prepare the statements.
            _connection2 = null;
            establishResults(t.toString(), 4, "conectare la BD secundara");
        }
    }

    /**
     * Initializes the ending procedure.
     * Errors are logged.
     *
     * @param id_declaratie - codul declaratiei
     * @return String - the status of the call
     */
    public String endDeclaratie(int id_declaratie) {
        // Unlike the other calls, the code is kept locally rather than passed to establishResults,
        // and only the status text is returned.
        String status = null;
        int code = 0;

        try {
            cstmtEndDeclaratie.registerOutParameter(1, Types.VARCHAR);
            cstmtEndDeclaratie.registerOutParameter(2, Types.INTEGER);
            cstmtEndDeclaratie.setInt(3, id_declaratie);
            cstmtEndDeclaratie.execute();

            // A failure while reading the outputs is treated like an execution failure: code 4,
            // with the exception text as the status.
            try {
                status = cstmtEndDeclaratie.getString(1);
                code = cstmtEndDeclaratie.getInt(2);
            } catch (Throwable t) {
                code = 4;
                status = t.toString();
            }
        } catch (Throwable t) {
            code = 4;
            status = t.toString();
        }

        // Codes 0 and 1 pass silently; anything higher is logged at level 2. The status is
        // returned in every case and is null if the function returned null.
        if (code > 1) {
            LogTrace.log("eroare endDeclaratie: " + status, 2);
        }

        return status;
    }

    /**
     * inserts into DEC399
     *
     *
     * @param dec399       - object containing data for the db table
     * @return String - status of executing the insert query
     */
    public String insertDeclaratie399(Declaratie399 dec399) {
        String context = "declaratie399";
        try {
            // The raw string fields are sent unconverted; the parsed _f fields are only used by
            // validareVr.
            cstmtDeclaratie399.registerOutParameter(1, Types.VARCHAR);
            cstmtDeclaratie399.registerOutParameter(2, Types.INTEGER);
            cstmtDeclaratie399.setString(3, dec399._year);
            cstmtDeclaratie399.setString(4, dec399._month);
            cstmtDeclaratie399.setString(5, dec399._quarter);
            cstmtDeclaratie399.setString(6, dec399._correction);
            cstmtDeclaratie399.setString(7, dec399._nil_vat_return);
            cstmtDeclaratie399.setString(8, dec399._period_start_date);
            cstmtDeclaratie399.setString(9, dec399._period_end_date);
            cstmtDeclaratie399.setString(10, dec399._vat_return_reference);
            cstmtDeclaratie399.setString(11, dec399._moss_voes);
            cstmtDeclaratie399.setString(12, dec399._currency);
            cstmtDeclaratie399.setString(13, dec399._vat_id_num);
            cstmtDeclaratie399.setString(14, dec399._name);
            cstmtDeclaratie399.setString(15, dec399._address);
            cstmtDeclaratie399.setString(16, dec399._phone);
            cstmtDeclaratie399.setString(17, dec399._email);
            cstmtDeclaratie399.setString(18, dec399._family_name);
            cstmtDeclaratie399.setString(19, dec399._first_name);
            cstmtDeclaratie399.setString(20, dec399._title);
            cstmtDeclaratie399.setString(21, dec399._grand_total);
            cstmtDeclaratie399.setString(22, dec399._grand_total_msid);
            cstmtDeclaratie399.setString(23, dec399._grand_total_msest);

            cstmtDeclaratie399.execute();
            return establishResults(cstmtDeclaratie399, context);
        }
        catch (Throwable t) {
            return establishResults(t.toString(), 4, context);
        }
    }

    /**
       * inserts an MSCON record together with the data of its MSEST
       *
       *
       * @param msest_d       - fixed establishment data
       * @param mscon_d       - MSCON data
       * @return String - status of executing the insert query
       */
    public String insertMSCON(MSEST msest_d, MSCON mscon_d) {
        String context = "MSCON";
        try {
            cstmtMSCON.registerOutParameter(1, Types.VARCHAR);
            cstmtMSCON.registerOutParameter(2, Types.INTEGER);
            cstmtMSCON.setString(3, mscon_d._mscon_state);
            // A type flag of 0 is sent as "S" and any other value as "R"; validareSupply applies
            // the same mapping.
            cstmtMSCON.setString(4, mscon_d._vat_rate_type_f == 0 ? "S" : "R");
            cstmtMSCON.setString(5, mscon_d._vat_rate);
            cstmtMSCON.setString(6, mscon_d._taxable_amount);
            cstmtMSCON.setString(7, mscon_d._vat_amount);
            cstmtMSCON.setString(8, msest_d._fix_est);
            cstmtMSCON.setString(9, msest_d._vat_id_num_fe);

            cstmtMSCON.execute();
            return establishResults(cstmtMSCON, context);
        }
        catch (Throwable t) {
            return establishResults(t.toString(), 4, context);
        }
    }

    /**
     * Calls procedure that performs business validations on DEC399
     *
     *
     * @param an       - year
     * @param luna     - month
     * @return String - status of the call
     */
    public String validariFinale(String an, String luna) {
        String context = "validariFinale";
        try {
            cstmtValidariFinale.registerOutParameter(1, Types.VARCHAR);
            cstmtValidariFinale.registerOutParameter(2, Types.INTEGER);
            cstmtValidariFinale.setString(3, an);
            cstmtValidariFinale.setString(4, luna);

            cstmtValidariFinale.execute();
            return establishResults(cstmtValidariFinale, context);
        }
        catch (Throwable t) {
            return establishResults(t.toString(), 4, context);
        }
    }

    public String validareVr(Declaratie399 Dec399_d)
    {
        String context = "validareVr";
        try {
            // Built from the parsed fields: quarter and year are cast to int, which truncates any
            // fraction, and null dates stay null. The submission date is the current time. Flag
            // values of 0 map to "N" and any other value to "D". The return reference is sent only
            // for a correction, and the IBAN and version slots are left null.
            vatReturn vr = new vatReturn(
                Dec399_d._vat_id_num,
                Dec399_d._moss_voes,
                (int) Dec399_d._quarter_f,
                (int) Dec399_d._year_f,
                Dec399_d._period_start_date_f == null ? null : new java.sql.Date(Dec399_d._period_start_date_f.getTime()),
                Dec399_d._period_end_date_f == null ? null : new java.sql.Date(Dec399_d._period_end_date_f.getTime()),
                new java.sql.Date((new java.util.Date()).getTime()),
                Dec399_d._nil_vat_return_f == 0 ? "N" : "D",
                Dec399_d._correction_f == 0 ? "N" : "D",
                null,
                Dec399_d._correction_f == 0 ? null : Dec399_d._vat_return_reference,
                null);

            // The array order must match the attribute order of the database type VR_OBJ, because
            // the STRUCT is built from the values by position.
            Object attributes[] = new Object[] {
                vr.getvatIdNum(),
                vr.getmossVoes(),
                vr.getquarter(),
                vr.getYear(),
                vr.getperiodStartDate(),
                vr.getperiodEndDate(),
                vr.getsubmissionDate(),
                vr.getnilVatReturn(),
                vr.getcorrection(),
                vr.getIbanVirtual(),
                vr.getvatReturnReference(),
                vr.getversion()};

            // The type-map entry makes getObject(3) return a vatReturn instance, and the cast
            // after execution depends on it.
            _connection2.getTypeMap().put("M1SS.VR_OBJ", Class.forName("cyvirio.v0.vatReturn"));
            StructDescriptor descriptor = StructDescriptor.createDescriptor("VR_OBJ", _connection2);
            STRUCT struct = new STRUCT(descriptor, _connection2, attributes);

            cstmtValideazaVr.registerOutParameter(1, Types.VARCHAR);
            cstmtValideazaVr.registerOutParameter(2, Types.INTEGER);
            // Parameter 3 is both input and output: the same STRUCT is sent and then read back
            // with values set by the database.
            cstmtValideazaVr.registerOutParameter(3, OracleTypes.STRUCT, "VR_OBJ");

            cstmtValideazaVr.setSTRUCT(3, struct);

            cstmtValideazaVr.execute();
            String result = establishResults(cstmtValideazaVr, context);

            // The values are read after establishResults. If the returned object is null or not a
            // vatReturn, the throw is caught and the code-4 result replaces the already computed
            // one.
            vatReturn response = (vatReturn)cstmtValideazaVr.getObject(3);
            _ibanVirtual = response.getIbanVirtual();
            _vatReturnReference = response.getvatReturnReference();
            _version = response.getversion();

            return result;
        }
        catch (Throwable t) {
            return establishResults(t.toString(), 4, context);
        }
    }

    public String validareSupply(MSEST msest_d, MSCON mscon_d)
    {
        String context = "validareSupply";
        try {
            // _fix_est fills both the first attribute and the issuedBy slot. Rate, taxable amount
            // and VAT amount use the parsed _f values rather than the strings sent by insertMSCON.
            supply supply = new supply(
                msest_d._fix_est,
                msest_d._vat_id_num_fe,
                msest_d._fix_est,
                mscon_d._mscon_state,
                mscon_d._vat_rate_f,
                mscon_d._vat_rate_type_f == 0 ? "S" : "R",
                mscon_d._taxable_amount_f,
                mscon_d._vat_amount_f);

            // The order must match the SUPPLY_OBJ attributes, as with VR_OBJ in validareVr.
            Object attributes[] = new Object[] {
                supply.getFixEst(),
                supply.getvatIdNumFe(),
                supply.getissuedBy(),
                supply.getMscon(),
                supply.getvatRate(),
                supply.getvatRateType(),
                supply.gettaxableAmount(),
                supply.getvatAmount()};

            // The mapping is registered before the descriptor is built, as in validareVr.
            _connection2.getTypeMap().put("M1SS.SUPPLY_OBJ", Class.forName("cyvirio.v0.supply"));
            StructDescriptor descriptor = StructDescriptor.createDescriptor("SUPPLY_OBJ", _connection2);
            STRUCT struct = new STRUCT(descriptor, _connection2, attributes);

            // Here parameter 3 is input only; nothing is read back from the STRUCT.
            cstmtValidSupply.registerOutParameter(1, Types.VARCHAR);
            cstmtValidSupply.registerOutParameter(2, Types.INTEGER);
            cstmtValidSupply.setSTRUCT(3, struct);

            cstmtValidSupply.execute();
            return establishResults(cstmtValidSupply, context);
        }
        catch (Throwable t) {
            return establishResults(t.toString(), 4, context);
        }
    }

    public String validareFinalaBusiness(String id)
    {
        String context = "validareFinalaBusiness";
        try {
            cstmtFinalValidBusiness.registerOutParameter(1, Types.VARCHAR);
            cstmtFinalValidBusiness.registerOutParameter(2, Types.INTEGER);
            // The identifier is bound as a string, unlike endDeclaratie, which takes an int.
            cstmtFinalValidBusiness.setString(3, id);

            cstmtFinalValidBusiness.execute();
            return establishResults(cstmtFinalValidBusiness, context);
        }
        catch (Throwable t) {
            return establishResults(t.toString(), 4, context);
        }
    }

    public String delCon2(long dec_id) {
        return null;
    }

}
