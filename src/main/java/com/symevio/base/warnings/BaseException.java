/*
 * Runtime exception tagged with an integer code. For a few codes the code picks a localized
 * message, and the code alone decides equality and hash. Subclasses fix the code in their
 * constructors, and callers read it through getCode.
 */
package com.symevio.base.warnings;

import com.symevio.base.App;

public class BaseException extends RuntimeException {

    private int code;

    public BaseException(int code) {
        this.code = code;
    }

    public BaseException(int code, String detailMessage) {
        super(detailMessage);
        this.code = code;
    }

    /**
     * Leaves code at 0, which matches no case in getMessage, so the message stays "operation
     * failed".
     */
    public BaseException() {
        super("operation failed");
    }

    public int getCode() {
        return code;
    }

    @Override
    public String getMessage() {
        // For codes 9, 19 and 13 the text comes from here: Russian when App.LOCALE prints as
        // ru_RU, English otherwise. Every other code falls back to the constructor's message,
        // which is null for the code-only constructor.
        String message;
        switch (getCode()) {
            case CODE_NEED_DAY_ARG:
                message = "ru_RU".equals(App.LOCALE.toString())
                        ? "Необходим день в формате DDMMYY"
                        : "Need DAY parameter DDMMYY";
                break;
            case CODE_WRONG_CODE:
                message = "ru_RU".equals(App.LOCALE.toString())
                        ? "Защитный код неверный" : "Current code is wrong";
                break;
            case 13:
                message = "ru_RU".equals(App.LOCALE.toString())
                        ? "Ваша подписка истекла" : "Your packets was expired";
                break;
            default:
                message = super.getMessage();
        }
        return message;
    }

    public final static int CODE_SILENT = 666;

    public final static int CODE_NETWORK = -100;
    public final static int CODE_IO = -101;
    public final static int CODE_NULL = -102;
    public final static int CODE_PARSE = -103;
    public final static int CODE_AUTH_FAILED = -104;
    public final static int CODE_UNKNOWN = -105;
    public final static int CODE_HOST_CORRUPTED = -106;
    public final static int CODE_APP_NOT_FOUND = -107;
    public final static int CODE_PLAYBACK_FAIL = -108;

    public final static int CODE_NO_EPG = 7;
    public final static int CODE_NO_EPG2 = 51;
    public final static int CODE_NEED_DAY_ARG = 9;
    public final static int CODE_ACCESS_DENIED = 18;
    public final static int CODE_AUTH = 12;
    public final static int CODE_ARCHIVE_NOT_FOUND = 58;
    public final static int CODE_LOGIN_INCORRECT = 4;
    public final static int CODE_ANOTHER_CLIENT_LOGGED = 11;
    /**
     * Same value as CODE_AUTH, so exceptions built with either code are equal and share a hash.
     */
    public final static int CODE_YOU_ARE_NOT_LOGGED = 12;
    public final static int CODE_WRONG_CODE = 19;
    public final static int CODE_WRONG_PIN2 = 54;
    public final static int CODE_WRONG_API_KEY = 75;

    public static final int TEST_ACCESS_ESPIRED = 81;


    @Override
    public boolean equals(Object o) {
        if (this == o){ return true; }

        if (!(o instanceof BaseException)) { return false; }

        BaseException that = (BaseException) o;
        // Only the code is compared, so a SessionException and a plain BaseException with code 12
        // are equal whatever their messages.
        if (code != that.code) { return false; }

        return true;
    }

    @Override
    public int hashCode() {
        return code;
    }
}
