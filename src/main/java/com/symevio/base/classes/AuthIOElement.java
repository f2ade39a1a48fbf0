package com.symevio.base.classes;

/**
 * Stored credentials; Gson keeps it inside AppSettingsElement under these field names.
 */
public class AuthIOElement {

    private String username;
    private String password;

    public AuthIOElement(String username, String password) {
        this.username = username;
        this.password = password;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }
}
