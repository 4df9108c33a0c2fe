/*
 * Lets the user switch five band settings on and off from one screen. onResume paints each
 * button's label and colour from text held in CommonDataArea, gray for "off" and orange otherwise.
 * A click on a row flips its button between "ON" and "OFF" and, for four rows, sends 0 or 1 to the
 * band through SettingsDispatch. The logging row instead updates CommonDataArea.logEnabled. Each
 * click then saves the label through ReadSettingData and toasts whether the band link is up.
 */
package com.bratedex.reflexwav;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.bratedex.reflexwav.utility.CommonDataArea;
import com.bratedex.reflexwav.utility.ReadSettingData;
import com.bratedex.reflexwav.utility.SettingsDispatch;
import com.bratedex.reflexwav.utility.Utility;

public class GestureAndMiscActivity extends AppCompatActivity implements View.OnClickListener {

    LinearLayout linearLayoutGesture;
    /**
     * The five buttons bound in onCreate show each setting's state as their text, which onClick
     * also reads back to decide which way to toggle.
     */
    Button hidEnablebutton,wristGesture,logEnableButton,lostPhone,music_Gesture,BringToSeeButton;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gesture_misc_);

        setTitle("Gesture & Misc");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        wristGesture=(Button)findViewById(R.id.wristgesture_button);
        BringToSeeButton=(Button)findViewById(R.id.bringtosee_button);
        lostPhone=(Button)findViewById(R.id.phone_lost_button);
        music_Gesture=(Button)findViewById(R.id.music_button);
        logEnableButton=(Button)findViewById(R.id.log_button);

        // onResume runs right after this and sets this label again together with the other four.
        wristGesture.setText(CommonDataArea.Wrist_GestureButtonText);
    }
    @Override
    protected void onResume()
    {
        super.onResume();

        // Each CommonDataArea text read here must be non-null, since the colour checks below call
        // equalsIgnoreCase on it.
        lostPhone.setText(CommonDataArea.phone_ButtonText);
        wristGesture.setText(CommonDataArea.Wrist_GestureButtonText);
        BringToSeeButton.setText(CommonDataArea.Bring_To_SeeButtonText);
        music_Gesture.setText(CommonDataArea.phone_MUSIC_GESTURE);
        logEnableButton.setText(CommonDataArea.logEnabled_txt);


        // Case-insensitive here, so "off", "OFF" or "Off" paint gray; any other text, including an
        // empty one, paints orange.
        if (CommonDataArea.phone_ButtonText.equalsIgnoreCase("off")) {
            lostPhone.setTextColor(Color.GRAY);
        } else {
            lostPhone.setTextColor(Color.parseColor("#f16600"));

        }

        if (CommonDataArea.Wrist_GestureButtonText.equalsIgnoreCase("off")) {
            wristGesture.setTextColor(Color.GRAY);
        } else {
            wristGesture.setTextColor(Color.parseColor("#f16600"));
        }
        if (CommonDataArea.Bring_To_SeeButtonText.equalsIgnoreCase("off")) {
            BringToSeeButton.setTextColor(Color.GRAY);
        } else {
            BringToSeeButton.setTextColor(Color.parseColor("#f16600"));
        }
        if (CommonDataArea.phone_MUSIC_GESTURE.equalsIgnoreCase("off")) {
            music_Gesture.setTextColor(Color.GRAY);
        } else {
            music_Gesture.setTextColor(Color.parseColor("#f16600"));
        }
        if (CommonDataArea.logEnabled_txt.equalsIgnoreCase("off")) {
            logEnableButton.setTextColor(Color.GRAY);
        } else {
            logEnableButton.setTextColor(Color.parseColor("#f16600"));
        }





    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The up arrow enabled in onCreate simply closes this screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }

    }


    /**
     * Saves labels through ReadSettingData but assigns none of the CommonDataArea text fields that
     * onResume reads back.
     */
    @Override
    public void onClick(View v)
    {
            // Keyed on the row layout ids, not the button ids; onCreate registers no listener, so
            // the layout must route row clicks to this method.
            switch (v.getId())
            {
                case R.id.wrist_gesture_layout:
                {
                    // Exact, case-sensitive match: any label other than "ON", such as "on" or
                    // "OFF", counts as off, and the click turns the setting on. SettingsDispatch
                    // receives 1 for on and 0 for off.
                    if (wristGesture.getText().equals("ON"))
                    {
                        wristGesture.setTextColor(Color.GRAY);
                        wristGesture.setText("OFF");
                        SettingsDispatch.Gesture(0);

                        // Reads the label back after setText so the saved text is exactly what the
                        // button shows.
                        String wristGestureText = wristGesture.getText().toString();
                        ReadSettingData.saveGestureText(this, wristGestureText);
                    }
                    else
                        {
                            wristGesture.setText("ON");
                            wristGesture.setTextColor(Color.parseColor("#f16600"));


                            String wristGestureText = wristGesture.getText().toString();
                            SettingsDispatch.Gesture(1);

                            ReadSettingData.saveGestureText(this, wristGestureText);
                        }
                }
                break;
                case R.id.layout_bring_to_see:
                {
                    if (BringToSeeButton.getText().equals("ON"))
                    {
                        BringToSeeButton.setTextColor(Color.GRAY);
                        BringToSeeButton.setText("OFF");
                        SettingsDispatch.BringTosee(0);

                        ReadSettingData.saveBringToseeText(this, BringToSeeButton.getText().toString());
                    }
                    else
                    {
                        BringToSeeButton.setTextColor(Color.parseColor("#f16600"));
                        BringToSeeButton.setText("ON");

                        String BringToSeeText = BringToSeeButton.getText().toString();
                        SettingsDispatch.BringTosee(1);

                        ReadSettingData.saveBringToseeText(this, BringToSeeText);
                    }
                }
                break;
                case R.id.layout_phone_lost:
                {
                    if (lostPhone.getText().equals("ON"))
                    {
                        lostPhone.setTextColor(Color.GRAY);
                        lostPhone.setText("OFF");
                        SettingsDispatch.phoneLost(0);

                        ReadSettingData.savephoneButtonText(this, lostPhone.getText().toString());

                        SettingsDispatch.phoneLost(0);



                    }
                    else
                    {
                        lostPhone.setText("ON");
                        lostPhone.setTextColor(Color.parseColor("#f16600"));
                        ReadSettingData.savephoneButtonText(this, lostPhone.getText().toString());

                        SettingsDispatch.phoneLost(1);

                    }
                }
                break;

                case R.id.layout_music:

                {
                    if (music_Gesture.getText().equals("ON"))
                    {
                        music_Gesture.setTextColor(Color.GRAY);
                        music_Gesture.setText("OFF");
                        ReadSettingData.saveMusicGestureButtonText(this, music_Gesture.getText().toString());


                        SettingsDispatch.musicEnable(0);



                    }
                    else
                    {
                        music_Gesture.setText("ON");
                        music_Gesture.setTextColor(Color.parseColor("#f16600"));
                        ReadSettingData.saveMusicGestureButtonText(this, music_Gesture.getText().toString());


                        SettingsDispatch.musicEnable(1);

                    }
                }
                break;
                case R.id.layout_log:
                {
                    if (logEnableButton.getText().equals("ON"))
                    {
                        logEnableButton.setTextColor(Color.GRAY);
                        logEnableButton.setText("OFF");

                        String logButtonText = logEnableButton.getText().toString();
                        // Unlike the other rows, logging sends nothing through SettingsDispatch;
                        // it flips the shared CommonDataArea.logEnabled flag and persists both the
                        // label and the boolean.
                        CommonDataArea.logEnabled=false;
                        ReadSettingData.saveLogButtonText(this, logButtonText);
                        ReadSettingData.saveLogstatus(this, CommonDataArea.logEnabled);

                    }
                    else
                    {
                        logEnableButton.setText("ON");
                        logEnableButton.setTextColor(Color.parseColor("#f16600"));
                        String logButtonText = logEnableButton.getText().toString();
                        CommonDataArea.logEnabled=true;
                        ReadSettingData.saveLogButtonText(this, logButtonText);
                        ReadSettingData.saveLogstatus(this, CommonDataArea.logEnabled);

                    }
                }
                break;

            }

            // Runs after every click, including one whose id matches no case, and reports only the
            // link state in CommonDataArea.sppConnected, not whether the band received the change.
            if(CommonDataArea.sppConnected)
            {
                Utility.displayToastMSG(this, "Successfully Updated");
            }
            else
            {
                Utility.displayToastMSG(this, "Band not connected");
            }
        }

}
