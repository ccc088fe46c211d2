package cyvirio.v0;

import cyvirio.Parameters;

/**
 * root class for the data objects
 * declares a vector of attriblists, one per index, filled in by the validator after each validation
 */
public abstract class DataObjectRoot {

    ValidatorImpl _validator;
    Parameters _params;
    DataObjectRoot _parent;
    Object[] _attribFullList;

    /**
     * The size is the number of per-index attribute lists. A size of 0 is raised to 1, so index 0
     * is always valid.
     */
    public DataObjectRoot(ValidatorImpl validator, DataObjectRoot parent, int size) {
        _validator = validator;
        _parent = parent;
        // This must run after _validator is assigned, because setParams reads the parameters and
        // pair index from it.
        setParams();

        if (size == 0)
            size = 1;
        _attribFullList = new Object[size]; //at least one slot is always allocated
        for (int i = 0; i < size; i++) {
            _attribFullList[i] = null;
        }
    }

    public DataObjectRoot(ValidatorImpl validator, DataObjectRoot parent) {
        this(validator, parent, 1);
    }

    protected void startValidation(int index) {
        // The list stored for this index is handed back to the validator. It is null until
        // endValidation has stored one.
        _validator.initializeAtribList(_attribFullList[index]);
    }

    protected void endValidation(int index) {
        Object foundList = _validator.finalizeAttribCheck();
        // A null result keeps whatever list was already stored at this index.
        if (foundList != null) {
            _attribFullList[index] = foundList;
        }
    }

    public void setParent(DataObjectRoot parent) {
        _parent = parent;
    }

    public void setParams() {
        _params = (Parameters) _validator.getParams();
        // This copies the validator's current pair index into the shared Parameters object, so
        // later code sees the pair being validated.
        _params._indexOfPair = _validator._info._indexOfPair;
    }
}
