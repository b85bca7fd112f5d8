package com.alrelor.zalvirio.util;

/**
 * Exception thrown when something went wrong with in-app billing.
 * An IabException has associated with it an IabResult.
 */
@SuppressWarnings("serial")
public class IabException extends Exception {
    IabResult mResult;

    public IabException(IabResult r) {
        this(r, null);
    }

    public IabException(int response, String message) {
        this(new IabResult(response, message));
    }

    /**
     * Every other constructor ends here; the message is taken from the result, and the cause may
     * be null.
     */
    public IabException(IabResult r, Exception cause) {
        super(r.getMessage(), cause);
        mResult = r;
    }

    public IabException(int response, String message, Exception cause) {
        this(new IabResult(response, message), cause);
    }

    /** Returns the IabResult (result) associated with this exception. */
    public IabResult getResult() { return mResult; }
}
