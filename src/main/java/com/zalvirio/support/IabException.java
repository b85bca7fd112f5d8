/*
 * Wraps an IabResult as a checked exception. Every constructor leads to the one taking a result
 * and a cause. That constructor uses the result's message as the exception message and keeps the
 * result for getResult.
 */
package com.zalvirio.support;

import com.alrelor.zalvirio.util.IabResult;

public class IabException extends Exception {
    IabResult mResult;

    public IabException(IabResult r) {
        this(r, null);
    }
    public IabException(int response, String message) {
        this(new IabResult(response, message));
    }
    public IabException(IabResult r, Exception cause) {

        super(r.getMessage(), cause);
        mResult = r;

    }
    public IabException(int response, String message, Exception cause) {
        this(new IabResult(response, message), cause);


    }

    /** Returns the IabResult (and status code) that caused this exception. */
    public IabResult getResult() { return mResult; }
}
