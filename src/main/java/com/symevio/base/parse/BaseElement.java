/*
 * Base response model that holds an optional ErrorElement and a server time. isPass reports
 * success when no error is set. The warning accessors turn the stored error into a code, a message
 * or a BaseException. Subclasses inherit this, so each of their responses is checked the same way
 * before its payload is read.
 */
package com.symevio.base.parse;

import com.symevio.base.parse.elements.ErrorElement;
import com.symevio.base.warnings.BaseException;

import java.io.Serializable;
import java.util.Date;

public class BaseElement implements Serializable {

    private ErrorElement error;
    private int servertime;
    private Date mServerTime;

    /**
     * Call this only when isPass() is false. The error is dereferenced directly, so a passing
     * element throws NullPointerException here and in the two getters below.
     */
    public BaseException getWarning() {
        return new BaseException(error.getCode(), error.getMessage());
    }

    public BaseElement() {
    }

    public BaseElement(Date serverTime) {
        mServerTime = serverTime;
    }

    public String getWarningMessage() {
        return error.getMessage();
    }

    public int getWarningCode() {
        return error.getCode();
    }

    public boolean isPass() {
        return error == null;
    }

    /**
     * Raw integer server time, kept apart from the Date set by the constructor; this class never
     * links the two.
     */
    @Deprecated
    public int _getServerTime() {
        return servertime;
    }

    public void setError(ErrorElement error) {
        this.error = error;
    }

    /**
     * Keeps only the exception's code and message, so later checks see it as an ordinary error.
     */
    public void setError(BaseException exception) {
        this.error = new ErrorElement(exception.getCode(), exception.getMessage());
    }

    public Date getServerTime() {
        return mServerTime;
    }
}
