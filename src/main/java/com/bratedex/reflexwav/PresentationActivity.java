/*
 * Turns the phone into a remote for a presentation running on a computer reached over TCP. Touches
 * on the pad become coordinates that a background loop sends every 300 ms, or a keep-alive after
 * 10 idle seconds. Volume keys and the Prev/Next buttons send page commands on short-lived
 * threads. A main-thread timer polls TCPMessageSender once a second, keeps ipConnected and the
 * connection UI in step, and closes the screen when CommonDataArea.sppConnected is false.
 * CommonDataArea.presActivityRunning is the shared switch: onStop and closePresentation clear it
 * to end the sender loop, and onResume sets it and restarts the loop.
 */
package com.bratedex.reflexwav;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bratedex.reflexwav.utility.CommonDataArea;
import com.bratedex.reflexwav.utility.ServiceConnector;
import com.bratedex.reflexwav.utility.TCPMessageSender;
import com.bratedex.reflexwav.utility.Utility;

public class PresentationActivity extends AppCompatActivity {

    private static final String TAG = "PPTTest";
    private static final boolean DEBUG = false;

    /**
     * Gates the timer chain: while false, the timer callback neither updates the UI nor posts
     * itself again.
     */
    boolean mScreenVisible;
    Context mContext;

    EditText ipeditText;
    TextView tcpStatusTXT, timerTv;
    Button connectBtn;
    ImageView mousePad, conStatusIco;
    /**
     * Written by the touch listener on the UI thread and read by the sender thread, hence
     * volatile; only the latest position is ever sent.
     */
    volatile int mouseX = 0, mouseY = 0;
    /**
     * Set by each touch and cleared by the sender loop, so several moves within one 300 ms sleep
     * collapse into a single send.
     */
    volatile boolean refreshMouseMove = false;

    long startTime;
    SharedPreferences pref;
    SharedPreferences.Editor editor;
    ProgressBar progressBar;

    /**
     * Written only by the timer from TCPMessageSender.IsConnected(), so it can lag the real
     * connection by up to a second.
     */
    boolean ipConnected;
    /**
     * The value ipConnected had on the previous tick; the button, status text and icon are
     * repainted only when the two differ.
     */
    boolean ipPrevState;

    private Handler mHandler;
    /**
     * The mouse sender loop and its thread; onResume starts it again once onStop has ended it.
     */
    private Runnable mSenderLoop;
    private Thread mSender;
    /**
     * Runs the UI timer; runTimer drops a chain still pending here before it starts the next.
     */
    private Handler mTimerHandler = new Handler();
    /**
     * Starts true and becomes false only once the user taps "Already downloaded"; the stored value
     * decides whether onCreate shows the companion-app dialog.
     */
    public Boolean mdownloadPPTFlag = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_presentation);

        mContext = this;
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("Presentation");

        //screen always ON
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        ipPrevState = false;
        ipConnected = false;

        ipeditText = (EditText) findViewById(R.id.ip_editTxt);
        timerTv = (TextView) findViewById(R.id.timer_text);
        tcpStatusTXT = (TextView) findViewById(R.id.tcpstatusTXT);
        connectBtn = (Button) findViewById(R.id.connect_button);
        connectBtn.setText("Connect");
        mousePad = (ImageView) findViewById(R.id.mousepad);
        conStatusIco = (ImageView) findViewById(R.id.imageView);

        pref = PreferenceManager.getDefaultSharedPreferences(this);
        editor = pref.edit();
        CommonDataArea.binSpeed = false;

        mHandler = new Handler();

        // With the send time at 0, the first connected tick that has no pending move sends a
        // keep-alive at once, because now minus 0 is far above 10 seconds.
        CommonDataArea.lastTCPSendTime = 0;

        mousePad.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                final int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_MOVE:

                        // map the touch point to a -500..500 range on both axes
                        float divider_x = (v.getWidth() / 1000.f);
                        float divider_y = (v.getHeight() / 1000.f);
                        mouseY = (int) (event.getY() / divider_y) - 500;
                        mouseX = (int) (event.getX() / divider_x) - 500;
                        refreshMouseMove = true;
                }
                // Returning true keeps the gesture on this listener, so ACTION_MOVE events
                // continue to arrive after ACTION_DOWN.
                return true;
            }
        });

        ipeditText.getBackground().mutate().setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
        CommonDataArea.mouseServerIP = pref.getString("MouseServIP", "");
        ipeditText.setText(CommonDataArea.mouseServerIP);

        CommonDataArea.presActivityRunning = true;
        CommonDataArea.stopLaunchFitnessMain = true;
        ServiceConnector.Send("83 1\r\n");

        // The Runnable is also kept in mSenderLoop, because a Thread cannot be started twice and
        // onResume has to wrap the same loop in a new Thread.
        mSender = new Thread(mSenderLoop = new Runnable() {
            @Override
            public void run() {

                try {
                    // Checked once per 300 ms pass, so clearing the flag ends the loop within one
                    // sleep; any exception, an interrupt included, ends it silently.
                    while (CommonDataArea.presActivityRunning) {

                        long nowTime = System.currentTimeMillis();

                        // While disconnected nothing is sent and refreshMouseMove stays set, so
                        // the last touch is sent on the first connected pass.
                        if (TCPMessageSender.IsConnected()) {
                            if (refreshMouseMove) {
                                CommonDataArea.lastTCPSendTime = nowTime;
                                refreshMouseMove = false;
                                mouseMove(mouseX, mouseY);
                            } else if ((nowTime - CommonDataArea.lastTCPSendTime) > 1000 * 10) {
                                // keep-alive when nothing was sent for 10 seconds
                                TCPMessageSender.sendCommandInsta("30\r\n");
                                CommonDataArea.lastTCPSendTime = nowTime;
                            }
                        }
                        Thread.sleep(300);
                    }
                } catch (Exception e) {
                }
            }
        });
        mSender.start();

        // for PPT software download check
        mdownloadPPTFlag = pref.getBoolean("ppt_alreadydownloaded", true);
        // The stored default is true, so the dialog appears on each creation until the "Already
        // downloaded" choice has been saved.
        if (mdownloadPPTFlag)
            downloadPPtsoftware();

    }

    public void downloadPPtsoftware() {

        TextView view = new TextView(PresentationActivity.this);
        view.setText(R.string.dialogContent);
        view.setPadding(20, 5, 10, 5);
        view.setGravity(Gravity.LEFT);
        view.setTextSize(16);
        view.setMovementMethod(LinkMovementMethod.getInstance());

        // The builder gets null listeners only so that both buttons exist; their real handlers are
        // attached in onShow.
        final AlertDialog alertDialog = new AlertDialog.Builder(PresentationActivity.this).setPositiveButton("Ignore", null).setNegativeButton("Already downloaded", null).setTitle("PPT Companion App").setView(view).create();

        // getButton returns the buttons only once the dialog is showing. Replacing their View
        // click listeners also removes the automatic dismiss, which is why each handler calls
        // dismiss itself.
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                Button negativeButton = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                negativeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mdownloadPPTFlag = false;
                        editor = pref.edit();
                        editor.putBoolean("ppt_alreadydownloaded", mdownloadPPTFlag);
                        // commit writes synchronously, so the choice is on disk before the dialog
                        // closes.
                        editor.commit();
                        alertDialog.dismiss();
                    }
                });

                Button positiveButton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                // "Ignore" saves nothing, so the dialog returns the next time the activity is
                // created.
                positiveButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Toast.makeText(PresentationActivity.this, "This feature needs PPT Software on connected PC", Toast.LENGTH_LONG).show();
                        alertDialog.dismiss();
                    }
                });
            }
        });

        alertDialog.show();
    }

    public void onClickConnect(View view) {

        if (!ipConnected) {

            // The typed address is stored in CommonDataArea and saved under "MouseServIP" before
            // Connect runs; onCreate reads it back into the field.
            CommonDataArea.mouseServerIP = ipeditText.getText().toString();
            editor = pref.edit();
            editor.putString("MouseServIP", CommonDataArea.mouseServerIP);
            editor.apply();

            tcpStatusTXT.setText("Trying to connect to Computer");
            // Connect runs off the main thread because Android forbids network I/O on the UI
            // thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    TCPMessageSender.Connect();
                }
            }).start();

            ServiceConnector.Send("83 1\r\n");
            // The elapsed-time display measures from this moment.
            startTime = System.currentTimeMillis();

            // check connection error (UI) after 3 sec
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {

                    // TCP/IP connection
                    if (ipConnected == false && !isDestroyed()) {// connection error
                        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

                        builder.setMessage("Connection Error. \n\nComputer and Phone should be in the same Wifi Network or \nThe Computer should be in the Phone's Hotspot network. \n\nPlease try again");

                        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });

                        AlertDialog errorDialog = builder.create();
                        errorDialog.show();
                        tcpStatusTXT.setText("Connection Error");
                    }
                }
            }, 3000);

        } else {  // connected, then Disconnect

            // ipConnected stays true until the timer sees the socket closed; the next tick then
            // turns the button back to "Connect".
            tcpStatusTXT.setText("Waiting for Disconnection");

            new Thread(new Runnable() {
                @Override
                public void run() {
                    TCPMessageSender.Disconnect();
                }
            }).start();

            ServiceConnector.Send("83 0\r\n");
        }
    }

    // volume keys switch slides while connected
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        int action = event.getAction();
        int keyCode = event.getKeyCode();
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                if (action == KeyEvent.ACTION_DOWN) {

                    new Thread(new Runnable() {
                        public void run() {

                            if (ipConnected) {
                                PresentationActivity.this.nextPage();
                            }
                        }
                    }).start();
                }
                // Both the down and the up events are consumed, so the system volume never changes
                // here; each ACTION_DOWN, key repeats included, sends one page command.
                return true;

            case KeyEvent.KEYCODE_VOLUME_DOWN:
                if (action == KeyEvent.ACTION_DOWN) {

                    new Thread(new Runnable() {
                        public void run() {

                            if (ipConnected) {
                                PresentationActivity.this.prevPage();
                            }
                        }
                    }).start();
                }
                return true;

            default:
                return super.dispatchKeyEvent(event);
        }
    }

    /**
     * Reached from the toolbar home button, from Back, and from the timer when sppConnected is
     * false. Clearing mScreenVisible stops the timer chain, clearing presActivityRunning ends the
     * sender loop, and Disconnect runs on its own thread before finish.
     */
    void closePresentation() {
        ServiceConnector.Send("83 0\r\n");
        mScreenVisible = false;
        CommonDataArea.presActivityRunning = false; // stops the mouse sender thread
        CommonDataArea.stopLaunchFitnessMain = false;
        new Thread(new Runnable() {
            @Override
            public void run() {
                TCPMessageSender.Disconnect();
            }
        }).start();
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            closePresentation();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        closePresentation();
    }

    @Override
    protected void onResume() {
        super.onResume();

        mScreenVisible = true;
        CommonDataArea.presActivityRunning = true;
        // After onStop the loop has exited, or will at its next check, so a dead thread is
        // replaced; while it is still alive, the flag set above keeps it running.
        if (!mSender.isAlive()) {
            mSender = new Thread(mSenderLoop);
            mSender.start();
        }

        if (!Utility.isOnline(PresentationActivity.this)) {
            ServiceConnector.Send("83 0\r\n");
        }
        // Called on every resume; without onStop in between, the earlier chain is still posting,
        // and runTimer removes it first.
        runTimer();
    }

    @Override
    public void onStop() {
        super.onStop();
        mScreenVisible = false;
        // The timer chain also ends here, because its callback does not post again once
        // mScreenVisible is false.
        CommonDataArea.presActivityRunning = false; // stops the mouse sender thread
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    public void onClickPrev(View view) {

        // Unlike the volume keys, the buttons send without checking ipConnected.
        new Thread(new Runnable() {
            @Override
            public void run() {
                PresentationActivity.this.prevPage();
            }
        }).start();

        Toast.makeText(PresentationActivity.this, "Prev", Toast.LENGTH_LONG).show();
    }

    public void onClickNext(View view) {

        new Thread(new Runnable() {
            @Override
            public void run() {
                PresentationActivity.this.nextPage();
            }
        }).start();

        Toast.makeText(PresentationActivity.this, "Next", Toast.LENGTH_LONG).show();
    }

    private void nextPage() {
        TCPMessageSender.sendCommandInsta("18 125\r\n");
    }

    private void prevPage() {
        TCPMessageSender.sendCommandInsta("18 124\r\n");
    }

    private void mouseMove(int x, int y) {
        // For a touch at (-120, 40) this sends "19 -120 40\r\n".
        TCPMessageSender.sendCommandInsta("19 " + x + " " + y + "\r\n");
    }

    // Polls the TCP connection state once a second and updates the UI
    private void runTimer() {

        final Handler handle = mTimerHandler;
        // Removing everything pending on this handler keeps at most one timer chain alive, so two
        // chains never tick together.
        handle.removeCallbacksAndMessages(null);
        handle.post(new Runnable() {
            // Counts ticks of this chain; because it restarts at 0 for each new chain, the display
            // updates on the first tick and then every 20 ticks, about every 20 seconds.
            int count = 0;

            @Override
            public void run() {

                long currentTime = System.currentTimeMillis();

                if (mScreenVisible) {
                    try {

                        if (TCPMessageSender.IsConnected()) {
                            ipConnected = true;

                            if (count % 20 == 0) {
                                long mils = currentTime - startTime;
                                long Seconds = mils / 1000;
                                long Minutes = Seconds / 60;
                                // Shows hours:minutes; for example 3,725,000 ms gives 3725 s and
                                // 62 min, which is displayed as "01:02".
                                timerTv.setText(String.format("%02d:%02d", Minutes / 60, Minutes % 60));
                            }
                        } else {
                            ipConnected = false;
                        }
                    } catch (Exception ex) {
                    }

                    // if bluetooth lost connection, kill activity and go back to main
                    if (!CommonDataArea.sppConnected) {
                        closePresentation();
                    }

                    if (ipPrevState != ipConnected) { // connection CHANGED
                        if (ipConnected) {
                            connectBtn.setText("Disconnect");
                            tcpStatusTXT.setText("Computer Connected");
                            conStatusIco.setImageResource(R.drawable.connected);
                        } else {
                            connectBtn.setText("Connect");
                            tcpStatusTXT.setText("Not Connected");
                            conStatusIco.setImageResource(R.drawable.disconnected);
                            timerTv.setText("0.00");
                        }
                    }

                    ipPrevState = ipConnected;
                    count++;
                    // Re-posting happens only inside the mScreenVisible branch, so the chain ends
                    // on the first tick after the screen is hidden.
                    handle.postDelayed(this, 1000);
                }
            }
        });

    }


}
