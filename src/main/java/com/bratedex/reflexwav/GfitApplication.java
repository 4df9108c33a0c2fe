/*
 * Sets up process-wide state when the app starts: it resets the quit flag, hands the application
 * context to the CommonDataArea singleton and initialises CoveApi. Lifecycle callbacks then keep
 * CommonDataArea's active-screen name, background flag and presentation flag current as activities
 * resume or are destroyed. onTrimMemory and the static activityPaused and activityResumed helpers
 * also set the background flag.
 */
package com.bratedex.reflexwav;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.multidex.MultiDex;

import com.renvaria.coveaccess.CoveApi;
import com.bratedex.reflexwav.utility.CommonDataArea;
import com.bratedex.reflexwav.utility.Utility;

public class GfitApplication extends Application {

    public Handler firmwareDownlodEvents;
    public Handler dataChangeHandler;
    /**
     * Changed only by activityResumed and activityPaused, which activities must call themselves;
     * the lifecycle callbacks below do not touch it.
     */
    private static boolean activityVisible;
Context context;

    @Override
    public void onCreate() {
        super.onCreate();

        CommonDataArea.quitCalled = false;
        CommonDataArea.getInstance().context = this;


        CoveApi.initCoveApi(this);



        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle bundle) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                // Holds the fully qualified class name of whichever activity resumed last.
                CommonDataArea.activeScreen = activity.getComponentName().getClassName();
                CommonDataArea.isAppbackGround=false;
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // Matches by substring, so any activity whose class name contains
                // "PresentationActivity" clears the flag when it is destroyed.
                if (activity.getComponentName().getClassName().contains("PresentationActivity")) {
                    CommonDataArea.presActivityRunning = false;
                }
            }
        });

    }




    public static boolean isActivityVisible() {
        return activityVisible;
    }

    public static void activityResumed() {
        activityVisible = true;
        CommonDataArea.isAppbackGround=false;
    }

    public static void activityPaused() {
        activityVisible = false;
        CommonDataArea.isAppbackGround=true;


    }


    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // TRIM_MEMORY_UI_HIDDEN arrives once the app's UI is no longer visible, so the app is
        // marked as in the background until onActivityResumed clears the flag.
        if(level == TRIM_MEMORY_UI_HIDDEN) {
            /*** deal with hiddenState**/
            CommonDataArea.isAppbackGround=true;
            Utility.writeWatchLog("App is backGrond....", String.valueOf(CommonDataArea.isAppbackGround));

        }
    }
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex has to be installed here, before onCreate runs, so that classes in secondary
        // dex files can load on devices without native multidex support.
        MultiDex.install(this);
    }

}
