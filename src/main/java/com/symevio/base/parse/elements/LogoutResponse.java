/*
 * A logout response. It counts as successful only when the server's "message" equals the expected
 * code.
 */
package com.symevio.base.parse.elements;

import com.google.gson.annotations.SerializedName;
import com.symevio.base.parse.BaseElement;

public class LogoutResponse extends BaseElement{

    private static final String RESPONSE_SUCCES = "M_LOGOUT_OK";
    @SerializedName("message") private String message;

    public boolean isSuccessLogout() {
        // The constant is placed first so that a missing (null) message gives false instead of
        // throwing; any other text also gives false.
        return RESPONSE_SUCCES.equals(message);
    }
}
