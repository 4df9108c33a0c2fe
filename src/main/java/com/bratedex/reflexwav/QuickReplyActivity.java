/*
 * Lets the user switch the quick reply to rejected calls on or off and edit its message. The
 * button's own text, "On" or "Off", is the toggle state: each click flips it, enables or locks the
 * text field, sets CommonDataArea.quickReplySMS, stores the message under "messagetocaller" in the
 * "Setting_Detail" preferences, and hands the new button text to
 * ReadSettingData.saveQuickReplyTxt. onResume rebuilds the screen from
 * CommonDataArea.QiuckReplyTXT and the stored message. A text watcher saves each edit while the
 * field is editable.
 */
package com.bratedex.reflexwav;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.KeyListener;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.bratedex.reflexwav.utility.CommonDataArea;
import com.bratedex.reflexwav.utility.ReadSettingData;
import com.bratedex.reflexwav.utility.Utility;

public class QuickReplyActivity extends AppCompatActivity {

    Button CallQuickReplyButton;
    EditText CallRejectText;
    public SharedPreferences pref;
    SharedPreferences.Editor editor;
    /**
     * The field's original key listener, kept so that switching back to On can restore typing
     * after Off has set it to null.
     */
    private KeyListener keyListener;
    String mCallRejectStr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quick_reply);

        // show the up arrow in the toolbar
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // set the toolbar title programmatically
        setTitle("Quick Reply");

        CallQuickReplyButton = (Button)findViewById(R.id.callReply_button);
        CallRejectText = (EditText)findViewById(R.id.call_reject_reply_Text);
        keyListener = CallRejectText.getKeyListener();

        pref = getSharedPreferences("Setting_Detail",MODE_PRIVATE);
        editor = pref.edit();
        CallQuickReplyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                // The check is case-sensitive against "On", so any other text falls through to the
                // branch that turns the reply on.
                if (CallQuickReplyButton.getText().equals("On")) {

                    CallQuickReplyButton.setText("Off");
                    CallQuickReplyButton.setTextColor(Color.GRAY);
                    CallRejectText.setTextColor(Color.GRAY);
                    CallRejectText.setFocusable(false);
                    CallRejectText.setFocusableInTouchMode(false);
                    CallRejectText.setFocusableInTouchMode(false);
                    CallRejectText.setClickable(false);
                    CallRejectText.setKeyListener(null);
                    CommonDataArea.quickReplySMS = false;
                    // Turning the reply off resets the stored message to the default; the typed
                    // text stays in the field until onResume loads the stored default.
                    mCallRejectStr = "I am busy. Will call later";
                    editor.putString("messagetocaller", mCallRejectStr);

                } else {

                    CallQuickReplyButton.setText("On");
                    CallQuickReplyButton.setTextColor(Color.parseColor("#f16600"));
                    CallRejectText.setTextColor(Color.WHITE);
                    CallRejectText.setFocusable(true);
                    CallRejectText.setFocusableInTouchMode(true);
                    CallRejectText.setClickable(true);
                    CallRejectText.setKeyListener(keyListener);
                    CommonDataArea.quickReplySMS = true;
                    // Turning the reply on saves the field's current text, trimmed, as the
                    // message.
                    mCallRejectStr = CallRejectText.getText().toString().trim();
                    editor.putString("messagetocaller", mCallRejectStr);

                }

                String CallQuickStr = CallQuickReplyButton.getText().toString();
                ReadSettingData.saveQuickReplyTxt(QuickReplyActivity.this, CallQuickStr);
                // Both branches only queue their changes, and this single apply writes them
                // together with whatever the watcher queued on the same editor.
                editor.apply();
                // The settings are saved either way; the toast only tells the user whether the
                // band was connected.
                if (CommonDataArea.sppConnected)
                    Utility.displayToastMSG(QuickReplyActivity.this, "Successfully Updated");
                else
                    Utility.displayToastMSG(QuickReplyActivity.this,"Band not connected");
            }
        });

        CallRejectText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

                // A fresh editor is taken for each change, and the click handler then uses this
                // latest one.
                editor = pref.edit();
                mCallRejectStr = CallRejectText.getText().toString().trim();
                editor.putString("messagetocaller",mCallRejectStr);
                editor.apply();
            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id=item.getItemId();
        if(id==android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        GfitApplication.activityResumed();

        CallQuickReplyButton.setText(CommonDataArea.QiuckReplyTXT);
        // setText fires afterTextChanged, so the loaded message is written back straight away in
        // trimmed form.
        CallRejectText.setText(pref.getString("messagetocaller","I am busy. Will call later"));
        // Only the Off case is restyled here; in the On case the views keep whatever state they
        // already have.
        if(CommonDataArea.QiuckReplyTXT.equalsIgnoreCase("off")){
            CallQuickReplyButton.setTextColor(Color.GRAY);
            CallRejectText.setTextColor(Color.GRAY);
            CallRejectText.setFocusable(false);
            CallRejectText.setFocusableInTouchMode(false);
            CallRejectText.setFocusableInTouchMode(false);
            CallRejectText.setClickable(false);
            CallRejectText.setKeyListener(null);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        GfitApplication.activityPaused();
    }
}
