/*
 * Exception carrying CODE_YOU_ARE_NOT_LOGGED, whose value 12 equals CODE_AUTH.
 */
package com.symevio.base.warnings;

public class SessionException extends BaseException {

    public SessionException() {
        super(CODE_YOU_ARE_NOT_LOGGED);
    }
}
