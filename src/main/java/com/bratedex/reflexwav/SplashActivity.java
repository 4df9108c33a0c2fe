package com.bratedex.reflexwav;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.bratedex.reflexwav.utility.CommonDataArea;
import com.bratedex.reflexwav.utility.ReadSettingData;

/**
 * Launcher. Loads the saved settings, then opens the registration on a first start, or the watch
 * screen once "appregister" is saved in "APPFIRST".
 */
public class SplashActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CommonDataArea.isAppRegistred = getSharedPreferences("APPFIRST", MODE_PRIVATE).getBoolean("appregister", false);
        ReadSettingData.readSettingData(this);

        Intent intent;
        if (CommonDataArea.isAppRegistred) {
            intent = new Intent(this, MainActivity.class);
        } else {
            intent = new Intent(this, RegisterPhoneNumber.class);
        }
        startActivity(intent);
        finish();
    }
}
