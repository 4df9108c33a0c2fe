/*
 * Lets the user switch six notification categories on or off for a band. onResume reads the labels
 * from CommonDataArea and turns each one into a "1" or "0" flag with a matching text color.
 * onClick flips one button, saves its label through ReadSettingData and sends all six flags as one
 * string through SettingsDispatch. The activity also reports its resume and pause to
 * GfitApplication.
 */
package com.bratedex.reflexwav;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.bratedex.reflexwav.utility.CommonDataArea;
import com.bratedex.reflexwav.utility.ReadSettingData;
import com.bratedex.reflexwav.utility.SettingsDispatch;
import com.bratedex.reflexwav.utility.Utility;

public class NotificationActivity extends AppCompatActivity implements View.OnClickListener {
    ListView list;
    String[] appname = {
            "Email",
            "Facebook",
            "Twitter","SMS",
            "Others"
    };
    Button emailbtn, fbbtn, twitterbtn, smsbtn, whatsUPBtn, otherbtn;
    /**
     * One character per category, "1" for on and "0" for off; set in onResume and kept in step
     * with each click.
     */
    String email, fb, sms, whatsUP, other, twitter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        setTitle("Notifications");

        emailbtn = (Button) findViewById(R.id.btn_email_enable);
        fbbtn = (Button) findViewById(R.id.btn_fb_enable);
        twitterbtn = (Button) findViewById(R.id.btn_twitter_enable);
        smsbtn = (Button) findViewById(R.id.btn_sms_enable);
        whatsUPBtn = (Button) findViewById(R.id.btn_whatsup_enable);
        otherbtn = (Button)findViewById(R.id.btn_globle_enable);

    }

    @Override
    protected void onResume() {
        super.onResume();
        emailbtn.setText((CommonDataArea.email_ButtonText));
        fbbtn.setText((CommonDataArea.fb_ButtonText));
        twitterbtn.setText((CommonDataArea.twitter_ButtonText));
        smsbtn.setText((CommonDataArea.sms_ButtonText));
        otherbtn.setText((CommonDataArea.other_ButtonText));
        whatsUPBtn.setText(CommonDataArea.whatsAPP_ButtonText);

        if ((CommonDataArea.email_ButtonText).contains("OFF")) {
            email = "0";
            emailbtn.setTextColor(Color.GRAY);
        } else {
            email = "1";
            emailbtn.setTextColor(Color.parseColor("#f16600"));
        }
        if ((CommonDataArea.fb_ButtonText).contains("OFF")) {
            fb = "0";
            fbbtn.setTextColor(Color.GRAY);
        } else {
            fb = "1";
            fbbtn.setTextColor(Color.parseColor("#f16600"));
        }
        if ((CommonDataArea.twitter_ButtonText).contains("OFF")) {
            twitter = "0";
            twitterbtn.setTextColor(Color.GRAY);
        } else {
            twitter = "1";
            twitterbtn.setTextColor(Color.parseColor("#f16600"));
        }
        if ((CommonDataArea.sms_ButtonText).contains("OFF")) {
            sms = "0";
            smsbtn.setTextColor(Color.GRAY);
        } else {
            sms = "1";
            smsbtn.setTextColor(Color.parseColor("#f16600"));
        }
        if ((CommonDataArea.whatsAPP_ButtonText).contains("OFF")) {
            whatsUP = "0";
            whatsUPBtn.setTextColor(Color.GRAY);
        } else {
            whatsUP = "1";
            whatsUPBtn.setTextColor(Color.parseColor("#f16600"));
        }
        if ((CommonDataArea.other_ButtonText).contains("OFF")) {
           other = "0";
            otherbtn.setTextColor(Color.GRAY);
        } else {
           other ="1";
            otherbtn.setTextColor(Color.parseColor("#f16600"));
        }

            // Paired with activityPaused in onPause.
            GfitApplication.activityResumed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        GfitApplication.activityPaused();
    }

    /**
     * The Up button just finishes this screen; other items go to the default handler.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.btn_email_enable:
                if (emailbtn.getText().equals("ON")) {
                    emailbtn.setText("OFF");
                    email = "0";
                    emailbtn.setTextColor(Color.GRAY);
                } else {
                    emailbtn.setText("ON");
                    email = "1";
                    emailbtn.setTextColor(Color.parseColor("#f16600"));
                }
                ReadSettingData.saveNotificationEmailButtonText(NotificationActivity.this, emailbtn.getText().toString());
                break;
            case R.id.btn_fb_enable:
                if (fbbtn.getText().equals("ON")) {
                    fbbtn.setText("OFF");
                    fb = "0";
                    fbbtn.setTextColor(Color.GRAY);
                } else {
                    fbbtn.setText("ON");
                    fb = "1";
                    fbbtn.setTextColor(Color.parseColor("#f16600"));
                }
                ReadSettingData.saveNotificationFBButtonText(NotificationActivity.this, fbbtn.getText().toString());
                break;
            case R.id.btn_twitter_enable:
                if (twitterbtn.getText().equals("ON")) {
                    twitterbtn.setText("OFF");
                    twitter = "0";
                    twitterbtn.setTextColor(Color.GRAY);
                } else {
                    twitterbtn.setText("ON");
                    twitter = "1";
                    twitterbtn.setTextColor(Color.parseColor("#f16600"));
                }
                ReadSettingData.saveNotificationTWButtonText(NotificationActivity.this, twitterbtn.getText().toString());
                break;
            case R.id.btn_sms_enable:
                if (smsbtn.getText().equals("ON")) {
                    smsbtn.setText("OFF");
                    sms = "0";
                    smsbtn.setTextColor(Color.GRAY);
                } else {
                    smsbtn.setText("ON");
                    sms = "1";
                    smsbtn.setTextColor(Color.parseColor("#f16600"));
                }
                ReadSettingData.saveNotificationSMSButtonText(NotificationActivity.this, smsbtn.getText().toString());
                break;
            case R.id.btn_whatsup_enable:
                if ((whatsUPBtn.getText().equals("ON"))) {
                    whatsUPBtn.setText("OFF");
                    whatsUP = "0";
                    whatsUPBtn.setTextColor(Color.GRAY);
                } else {
                    whatsUPBtn.setText("ON");
                    whatsUP = "1";
                    whatsUPBtn.setTextColor(Color.parseColor("#f16600"));
                }
                ReadSettingData.saveNotificationWhatsUPbuttonText(NotificationActivity.this, whatsUPBtn.getText().toString().trim());
                break;
            case R.id.btn_globle_enable:
                if (otherbtn.getText().equals("ON")) {
                    otherbtn.setText("OFF");
                    other = "0";
                    otherbtn.setTextColor(Color.GRAY);
                } else {
                    otherbtn.setText("ON");
                    other = "1";
                    otherbtn.setTextColor(Color.parseColor("#f16600"));
                }
                ReadSettingData.saveNotificationOTHERButtonText(NotificationActivity.this, otherbtn.getText().toString());
                break;

        }
        // The toast only reflects sppConnected; the settings string is sent either way.
        if(CommonDataArea.sppConnected)
            Utility.displayToastMSG(this,"Successfully Updated");
        else
            Utility.displayToastMSG(this,"Band not connected");
        // The order is fixed: email, Facebook, Twitter, SMS, WhatsApp, other. For example, email
        // and SMS on and the rest off gives "100100".
        SettingsDispatch.sendnotificationToBand(email +fb+twitter+sms+whatsUP+other);

    }
}
