package com.symevio.host;

import com.google.gson.Gson;
import com.symevio.base.App;
import com.symevio.base.classes.AuthIOElement;
import com.symevio.base.parse.elements.AppSettingsElement;

import java.io.File;
import java.io.FileWriter;

/**
 * The app as a device holds it: when the setting symevio.login ("user:password") is given, the device's storage
 * already has the app's settings file with that login, as a launch before this one left it.
 */
public class DeviceApp extends App {

    @Override
    public void onCreate() {
        String login = System.getProperty("symevio.login");
        if (login != null && login.contains(":")) {
            AppSettingsElement settings = new AppSettingsElement();
            settings.setAuth(new AuthIOElement(login.substring(0, login.indexOf(':')), login.substring(login.indexOf(':') + 1)));
            try (FileWriter out = new FileWriter(new File(getFilesDir(), "settings.json"))) {
                out.write(new Gson().toJson(settings));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        super.onCreate();
    }
}
