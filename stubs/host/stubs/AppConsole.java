package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Service;
import android.app.Notification;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.provider.CalendarContract;
import android.provider.ContactsContract;
import android.service.notification.StatusBarNotification;
import android.telephony.TelephonyManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import com.bratedex.reflexwav.SplashActivity;
import com.bratedex.reflexwav.notification.WavNotificationService;

/**
 * The start: stands in for the phone that launches the app. Robolectric boots the Application
 * from the manifest and the launcher activity; the stand-in servers, the PC companion and the
 * bonded watch run beside it; a person drives it with typed lines on stdin (see README.md).
 * Run with {@code java ... org.junit.runner.JUnitCore stubs.AppConsole} (the ./start script).
 */
@RunWith(org.robolectric.RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h720dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppConsole {

    final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    final List<ServiceController<? extends Service>> services = new ArrayList<>();
    Application app;
    Watch watch;
    int shot, toastsSeen, notificationId;
    WavNotificationService notifications;
    File kept; // -Dphone=DIR: the phone's storage (the app's data dir) kept there between starts

    public static void main(String[] args) {
        JUnitCore core = new JUnitCore();
        core.addListener(new org.junit.internal.TextListener(System.out));
        System.exit(core.run(AppConsole.class).wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The user has allowed the app the location (drive mode, weather), as in the phone's settings.
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION);
        new AccountServer().start();
        CalendarProvider.install();
        ContactsProvider.install();
        AlarmTone.install(app);
        WeatherServer.start();
        PcCompanion.start();
        watch = Watch.bond(app, "FT-WAV 01", "AA:BB:CC:DD:EE:01");
        shadowOf(app.getPackageManager()).setSystemFeature(android.content.pm.PackageManager.FEATURE_CAMERA, true);
        // The kept storage is copied in only here and copied back only on quit, so input that ends
        // without quit keeps nothing.
        if (System.getProperty("phone") != null) copy(kept = new File(System.getProperty("phone")), app.getDataDir());
        if (Boolean.getBoolean("registered")) {
            app.getSharedPreferences("APPFIRST", 0).edit().putBoolean("appregister", true).commit();
        }
        open(new Intent(app, SplashActivity.class));
        pump(300);
        System.out.println("ready: see README.md for the commands");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            System.out.println("> " + line);
            String[] p = line.split(" ", 2);
            String arg = p.length > 1 ? p[1] : "";
            try {
                switch (p[0]) {
                    case "quit": if (kept != null) copy(app.getDataDir(), kept); return;
                    case "tap": tap(arg); break;
                    case "type": type(arg); break;
                    case "touch": touch(arg); break;
                    case "back": back(); break;
                    case "key": top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN,
                            arg.equals("volup") ? KeyEvent.KEYCODE_VOLUME_UP : KeyEvent.KEYCODE_VOLUME_DOWN)); break;
                    case "watch": watch.send(arg); break;
                    case "advance": ShadowLooper.idleMainLooper(Long.parseLong(arg), java.util.concurrent.TimeUnit.MILLISECONDS); break;
                    case "wait": pump(Long.parseLong(arg)); break;
                    case "screen": screen(); break;
                    case "contact": contact(arg); break;
                    case "event": event(arg); break;
                    case "sms": sms(arg); break;
                    case "call": call(arg); break;
                    case "notify": notify(arg); break;
                    case "fix": fix(arg); break;
                    case "alarm": app.sendBroadcast(new Intent(app, com.bratedex.reflexwav.service.AlarmReceiver.class)); break;
                    case "boot": app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED)); break;
                    case "firmware": firmware(Integer.parseInt(arg)); break;
                    case "unlink": watch.disconnect(); break;
                    case "relink": watch.reconnect(); break;
                    default: System.out.println("unknown command");
                }
            } catch (Exception e) {
                System.out.println("error: " + e);
            }
            pump(200);
        }
    }

    /** contact NAME NUMBER: a contact in the phone's address book. */
    void contact(String arg) {
        // The number is the text after the last space, so a name may contain spaces; an argument
        // without a space gives -1, substring throws, and the loop prints it as an error.
        int cut = arg.lastIndexOf(' ');
        ContentValues v = new ContentValues();
        v.put(ContactsContract.PhoneLookup.DISPLAY_NAME, arg.substring(0, cut));
        v.put(ContactsContract.PhoneLookup.NUMBER, arg.substring(cut + 1));
        app.getContentResolver().insert(ContactsContract.Contacts.CONTENT_URI, v);
    }

    /** event HH:mm TITLE: a half-hour calendar event today. */
    void event(String arg) {
        String[] p = arg.split(" ", 2);
        Calendar start = Calendar.getInstance();
        start.set(Calendar.HOUR_OF_DAY, Integer.parseInt(p[0].split(":")[0]));
        start.set(Calendar.MINUTE, Integer.parseInt(p[0].split(":")[1]));
        ContentValues v = new ContentValues();
        v.put(CalendarContract.Events.CALENDAR_ID, 1);
        v.put(CalendarContract.Events.TITLE, p[1]);
        v.put(CalendarContract.Events.DTSTART, start.getTimeInMillis());
        // Only the hour and minute are set, so seconds and milliseconds stay those of the current
        // time, and every event goes into calendar 1.
        v.put(CalendarContract.Events.DTEND, start.getTimeInMillis() + 30 * 60000);
        app.getContentResolver().insert(CalendarContract.Events.CONTENT_URI, v);
    }

    /** sms NUMBER TEXT: the network delivers an SMS (a GSM SMS-DELIVER PDU, 7-bit text). */
    void sms(String arg) {
        String[] p = arg.split(" ", 2);
        app.sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED")
                .putExtra("pdus", new Object[] {pdu(p[0], p[1])}).putExtra("format", "3gpp"));
    }

    /** A GSM SMS-DELIVER PDU: 7-bit text from a number (+ for international). */
    public static byte[] pdu(String number, String text) {
        String[] p = {number, text};
        String digits = p[0].replace("+", "");
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        pdu.write(0x00);
        pdu.write(0x04);
        pdu.write(digits.length());
        pdu.write(p[0].startsWith("+") ? 0x91 : 0x81);
        for (int i = 0; i < digits.length(); i += 2) {
            int high = i + 1 < digits.length() ? digits.charAt(i + 1) - '0' : 0xF;
            pdu.write((high << 4) | (digits.charAt(i) - '0'));
        }
        pdu.write(0x00);
        pdu.write(0x00);
        pdu.write(new byte[] {0x62, 0x21, 0x71, 0x22, 0x43, 0x00, 0x00}, 0, 7);
        pdu.write(p[1].length());
        int bits = 0, acc = 0;
        for (char c : p[1].toCharArray()) {
            acc |= (c & 0x7F) << bits;
            for (bits += 7; bits >= 8; bits -= 8, acc >>>= 8) pdu.write(acc & 0xFF);
        }
        if (bits > 0) pdu.write(acc & 0xFF);
        return pdu.toByteArray();
    }

    /** call ringing|offhook|idle [NUMBER]: the phone's call state changes. */
    void call(String arg) {
        String[] p = arg.split(" ", 2);
        int state = p[0].equals("ringing") ? TelephonyManager.CALL_STATE_RINGING
                : p[0].equals("offhook") ? TelephonyManager.CALL_STATE_OFFHOOK : TelephonyManager.CALL_STATE_IDLE;
        // Any state word other than ringing or offhook is taken as idle.
        shadowOf(app.getSystemService(TelephonyManager.class)).setCallState(state, p.length > 1 ? p[1] : "");
    }

    /** notify PACKAGE TITLE | TEXT: an app posts a notification that the listener service sees. */
    void notify(String arg) {
        String[] p = arg.split(" ", 2);
        String[] t = p[1].split("\\|", 2);
        install(p[0]);
        if (notifications == null) {
            notifications = Robolectric.buildService(WavNotificationService.class).create().get();
        }
        Notification n = new Notification.Builder(app, "stand-in").setContentTitle(t[0].trim())
                .setContentText(t.length > 1 ? t[1].trim() : "").setSmallIcon(android.R.drawable.sym_def_app_icon).build();
        // The listener gets the notification by a direct call on a service that was only created,
        // not bound the way Android binds a notification listener; ids count up from 1 with each
        // notify.
        notifications.onNotificationPosted(new StatusBarNotification(p[0], p[0], ++notificationId, null, 0, 0, n,
                android.os.Process.myUserHandle(), null, System.currentTimeMillis()));
    }

    /** Apps the phone has installed, with the names they show: the posting app is installed on first use. */
    static final String[][] APPS = {{"com.whatsapp", "WhatsApp"}, {"com.google.android.gm", "Gmail"},
            {"com.facebook.katana", "Facebook"}, {"com.twitter.android", "Twitter"}};

    void install(String pkg) {
        try {
            app.getPackageManager().getApplicationInfo(pkg, 0);
            return;
        } catch (PackageManager.NameNotFoundException e) {
            // not yet installed
        }
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = pkg;
        for (String[] a : APPS) if (a[0].equals(pkg)) info.applicationInfo.nonLocalizedLabel = a[1];
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /** fix LAT LON [SPEED m/s]: a location fix from the GPS provider. */
    void fix(String arg) {
        String[] p = arg.split(" ");
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(Double.parseDouble(p[0]));
        l.setLongitude(Double.parseDouble(p[1]));
        if (p.length > 2) l.setSpeed(Float.parseFloat(p[2]));
        l.setTime(System.currentTimeMillis());
        l.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
        l.setAccuracy(5);
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(l);
    }

    /** firmware SIZE: a firmware file of SIZE random bytes where the dashboard's update takes it. */
    void firmware(int size) throws Exception {
        byte[] data = new byte[size];
        new java.util.Random().nextBytes(data);
        try (FileOutputStream out = new FileOutputStream(new File(app.getFilesDir(), "firmware.bin"))) {
            out.write(data);
        }
    }

    static void copy(File from, File to) throws Exception {
        if (!from.isDirectory()) return;
        for (File f : from.listFiles()) {
            File t = new File(to, f.getName());
            if (f.isDirectory()) {
                t.mkdirs();
                copy(f, t);
            } else {
                java.nio.file.Files.copy(f.toPath(), t.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    Activity top() {
        return stack.get(stack.size() - 1).get();
    }

    void open(Intent intent) throws Exception {
        if (!stack.isEmpty()) stack.get(stack.size() - 1).pause().stop();
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        stack.add(Robolectric.buildActivity(cls, intent).setup());
        System.out.println("screen: " + cls.getSimpleName());
    }

    /** Runs the main looper for about ms of real time, following started activities and services. */
    void pump(long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            follow();
            // Real time passes in these sleeps, but idle() runs only the tasks already due on
            // Robolectric's looper clock, so delayed posts wait for the advance command.
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
    }

    void follow() throws Exception {
        if (org.robolectric.shadows.ShadowToast.shownToastCount() > toastsSeen) {
            toastsSeen = org.robolectric.shadows.ShadowToast.shownToastCount();
            System.out.println("toast: " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        }
        for (Intent s; (s = shadowOf(app).getNextStartedService()) != null; ) {
            ServiceController<? extends Service> running = null;
            for (ServiceController<? extends Service> c : services) {
                if (c.get().getClass().getName().equals(s.getComponent().getClassName())) running = c;
            }
            if (running == null) {
                @SuppressWarnings("unchecked")
                Class<? extends Service> cls = (Class<? extends Service>) Class.forName(s.getComponent().getClassName());
                running = Robolectric.buildService(cls, s).create();
                services.add(running);
                System.out.println("service: " + cls.getSimpleName() + " created");
                // The phone lists the services it runs (ActivityManager.getRunningServices); Robolectric does not.
                List<ActivityManager.RunningServiceInfo> infos = new ArrayList<>();
                for (ServiceController<? extends Service> c : services) {
                    ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
                    info.service = new ComponentName(app, c.get().getClass());
                    infos.add(info);
                }
                shadowOf(app.getSystemService(ActivityManager.class)).setServices(infos);
            }
            // Each start is delivered with flags 0 and start id 1, where Android gives every start
            // a new, increasing id; services in this list are never stopped or destroyed here.
            running.get().onStartCommand(s, 0, 1);
        }
        for (int i = 0; i < stack.size(); i++) {
            ShadowActivity sa = shadowOf(stack.get(i).get());
            ShadowActivity.IntentForResult r = sa.getNextStartedActivityForResult();
            if (r != null && MediaStore.ACTION_IMAGE_CAPTURE.equals(r.intent.getAction())) {
                System.out.println("camera app opened: " + r.intent.getExtras());
                CameraApp.capture(r.intent);
                // A camera request is always answered RESULT_OK with no data intent, after
                // CameraApp.capture has handled the request; other results-wanted starts are taken
                // from the list and never answered.
                sa.receiveResult(r.intent, Activity.RESULT_OK, null);
            }
        }
        for (Intent a; (a = shadowOf(app).getNextStartedActivity()) != null; ) {
            if (a.getComponent() != null) open(a);
        }
        for (int i = stack.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> c = stack.get(i);
            if (c.get().isFinishing()) {
                boolean wasTop = i == stack.size() - 1;
                stack.remove(i);
                c.pause().stop().destroy();
                if (wasTop && !stack.isEmpty()) {
                    stack.get(stack.size() - 1).restart().resume();
                    System.out.println("screen: " + top().getClass().getSimpleName());
                }
            }
        }
    }

    /** Window roots, the top one last: the activity, its dialogs and pop-ups. */
    @SuppressWarnings("unchecked")
    List<View> roots() throws Exception {
        Field f = WindowManagerGlobal.class.getDeclaredField("mViews");
        f.setAccessible(true);
        List<View> views = new ArrayList<>((List<View>) f.get(WindowManagerGlobal.getInstance()));
        views.removeIf(v -> !v.isShown() || owner(v) != top());
        return views;
    }

    /** The activity a window belongs to: its own window, or a dialog or pop-up it opened. */
    Activity owner(View root) {
        for (ActivityController<? extends Activity> a : stack) {
            if (a.get().getWindow().peekDecorView() == root) return a.get();
        }
        android.content.Context c = root.getContext();
        while (!(c instanceof Activity) && c instanceof android.content.ContextWrapper) {
            c = ((android.content.ContextWrapper) c).getBaseContext();
        }
        return c instanceof Activity ? (Activity) c : null;
    }

    View find(String what) throws Exception {
        // ID/N: the N-th child of the view ID (e.g. a gallery thumbnail, thumbnails/1)
        if (what.matches(".+/\\d+")) return ((ViewGroup) find(what.replaceAll("/\\d+$", ""))).getChildAt(Integer.parseInt(what.replaceAll(".*/", "")));
        List<View> roots = roots();
        int id = app.getResources().getIdentifier(what, "id", app.getPackageName());
        if (id == 0) id = app.getResources().getIdentifier(what, "id", "android");
        for (int i = roots.size() - 1; i >= 0; i--) {
            View v = id != 0 ? roots.get(i).findViewById(id) : null;
            if (v == null) v = byText(roots.get(i), what);
            if (v != null) return v;
        }
        throw new IllegalArgumentException("no view " + what);
    }

    View byText(View v, String text) {
        if (v instanceof TextView && v.isShown() && text.equalsIgnoreCase(((TextView) v).getText().toString())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = byText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    void tap(String what) throws Exception {
        View v = find(what);
        while (!v.isClickable() && v.getParent() instanceof View) v = (View) v.getParent();
        if (v.getParent() instanceof android.widget.AdapterView) {
            android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) v.getParent();
            int pos = list.getPositionForView(v);
            list.performItemClick(v, pos, list.getItemIdAtPosition(pos));
        } else {
            v.performClick();
        }
    }

    /** touch ID X Y: a finger put down on the view at (X, Y), in its own pixels, and lifted. */
    void touch(String arg) throws Exception {
        String[] p = arg.split(" ");
        View v = find(p[0]);
        long now = android.os.SystemClock.uptimeMillis();
        for (int action : new int[] {android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_UP}) {
            v.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, action, Float.parseFloat(p[1]), Float.parseFloat(p[2]), 0));
        }
    }

    void type(String arg) throws Exception {
        String[] p = arg.split(" ", 2);
        ((EditText) find(p[0])).setText(p.length > 1 ? p[1] : "");
    }

    void back() throws Exception {
        List<View> roots = roots();
        View topRoot = roots.get(roots.size() - 1);
        if (topRoot != top().getWindow().getDecorView()) {
            topRoot.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            topRoot.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        } else {
            // Only the activity's own window gets onBackPressed called directly; a dialog or
            // pop-up on top gets a key down and key up instead.
            top().onBackPressed();
        }
    }

    /** Prints the texts of every shown window and saves a PNG of each. */
    void screen() throws Exception {
        System.out.println("screen: " + top().getClass().getSimpleName() + " \"" + top().getTitle() + "\"");
        for (View root : roots()) {
            print(root, "  ");
            Bitmap bmp = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
            bmp.eraseColor(Color.WHITE);
            root.draw(new Canvas(bmp));
            File png = new File("target/screens/" + (++shot) + "-" + top().getClass().getSimpleName() + ".png");
            png.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(png)) {
                bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("  saved " + png.getPath());
        }
        for (android.service.notification.StatusBarNotification n : app.getSystemService(android.app.NotificationManager.class).getActiveNotifications()) {
            System.out.println("  notification: " + n.getNotification().extras.getCharSequence(Notification.EXTRA_TEXT));
        }
    }

    void print(View v, String indent) {
        if (!v.isShown()) return;
        String name = v.getId() > 0 ? idName(v.getId()) : "";
        if (v instanceof TextView) {
            System.out.println(indent + name + " [" + ((TextView) v).getText() + "]");
        } else if (v instanceof ImageView && !name.isEmpty()) {
            System.out.println(indent + name + " (image)");
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i), indent);
        }
    }

    String idName(int id) {
        try {
            return app.getResources().getResourceEntryName(id);
        } catch (Exception e) {
            return "";
        }
    }
}
