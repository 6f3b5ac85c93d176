/*
 * Applies the stored theme preference to the application's theme and loads the fonts listed in
 * R.xml.fonts once at startup.
 */
package com.syrefen.rttkolkata;

import android.app.Application;
import android.content.res.Resources;

import fonts.FontLoader;

public final class App extends Application {
    @Override
    public Resources.Theme getTheme() {
        Resources.Theme theme = super.getTheme();
        // Value 0 selects AppTheme; any other value, including the default 1 when nothing is
        // stored, selects AppThemeLight.
        theme.applyStyle(getSharedPreferences("app_data", MODE_PRIVATE).getInt("theme",1) == 0 ? R.style.AppTheme : R.style.AppThemeLight, true);

        return theme;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        FontLoader.load(this.getApplicationContext(), R.xml.fonts);
    }
}
