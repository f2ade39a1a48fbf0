/*
 * Contract that exposes an AppSettingsElement and a call to save the settings.
 */
package com.symevio.base.interfaces;

import com.symevio.base.parse.elements.AppSettingsElement;

public interface IAppSettingsAccessor {
    AppSettingsElement getAppSettings();

    void saveAppSettings();
}
