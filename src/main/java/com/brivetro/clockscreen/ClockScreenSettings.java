package com.brivetro.clockscreen;

import android.os.Bundle;
import android.preference.PreferenceActivity;

public class ClockScreenSettings extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The wallpaper reads its settings from ClockScreen.PREFERENCES and listens to them there.
        getPreferenceManager().setSharedPreferencesName(ClockScreen.PREFERENCES);
        addPreferencesFromResource(R.xml.settings);
    }

}
