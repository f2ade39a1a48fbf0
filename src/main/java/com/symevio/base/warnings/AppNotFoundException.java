/*
 * Exception carrying CODE_APP_NOT_FOUND (-107), with no detail message.
 */
package com.symevio.base.warnings;

public class AppNotFoundException extends BaseException {

    public AppNotFoundException() {
        super(CODE_APP_NOT_FOUND);
    }
}
