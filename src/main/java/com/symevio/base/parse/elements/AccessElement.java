/*
 * A response that carries test account credentials in a nested "test_data" object. The credentials
 * are read back through two delegating getters.
 */
package com.symevio.base.parse.elements;

import com.google.gson.annotations.SerializedName;
import com.symevio.base.parse.BaseElement;

import java.io.Serializable;

public class AccessElement extends BaseElement implements Serializable {
    /**
     * Gson fills the nested Test by its field names, so the inner object's keys must be "login"
     * and "pass".
     */
    @SerializedName("test_data")
    private Test test;

    /**
     * Both getters dereference test directly, so they throw a NullPointerException when the
     * response had no test_data and setTest was never called.
     */
    public String getLogin() {
        return test.getLogin();
    }

    public String getPassword() {
        return test.getPwd();
    }

    public void setTest(Test test) {
        this.test = test;
    }


    public static class Test implements Serializable {

        private String login;
        private String pass;

        public Test(String login, String pass) {
            this.login = login;
            this.pass = pass;
        }

        public String getLogin() {
            return login;
        }

        public String getPwd() {
            return pass;
        }
    }
}
