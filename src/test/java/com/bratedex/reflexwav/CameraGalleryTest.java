/*
 * Drives the camera remote and the gallery under Robolectric. LinkedWatch sends lines as the watch
 * would, the dashboard or the main screen reacts, and the tests read the started intents, the
 * posted notification and the static flags in CommonDataArea. The gallery tests write real JPEG
 * files into the folder BitmapUtils uses for photos and check that the pager and thumbnail strip
 * stay in step. Native graphics mode lets those JPEGs be encoded and decoded.
 */
package com.bratedex.reflexwav;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bratedex.reflexwav.camera.BitmapUtils;
import com.bratedex.reflexwav.utility.CommonDataArea;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import stubs.CameraApp;

/** The watch's camera remote (45/47) and the gallery of the photos taken. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraGalleryTest {

    @Before
    public void cameraClosed() {
        // The flags are static, so each test starts from a closed camera whatever an earlier test
        // left behind.
        CommonDataArea.cameraOnFlag = false;
        CommonDataArea.cameraFromNotif = false;
    }

    /** Runs the main looper until done holds (the service reads the watch's lines on a thread of its own). */
    static void until(BooleanSupplier done) throws InterruptedException {
        // Unlike await in the activity test, this gives up quietly after ten seconds; each caller
        // asserts afterwards, and that assertion reports the failure.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end && !done.getAsBoolean(); Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void watchOpensAndClosesTheCameraOnTheDashboard() throws Exception {
        LinkedWatch linked = new LinkedWatch();
        ActivityController<FitnessMainActivity> controller = Robolectric.buildActivity(FitnessMainActivity.class).setup();

        linked.watch.send("45 1");
        // With the dashboard in front, "45 1" sets the flag and opens the camera at once.
        until(() -> CommonDataArea.cameraOnFlag);
        Intent camera = shadowOf(controller.get()).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The trailing 1 is expected to pick the back lens; the second test's 0 picks the front
        // one.
        assertEquals(1, camera.getIntExtra("android.intent.extras.LENS_FACING_BACK", 0));
        File photo = CameraApp.capture(camera);
        // The photo written for the capture intent must land in the folder BitmapUtils returns.
        assertEquals(BitmapUtils.getOutputMediaFile(BitmapUtils.MEDIA_TYPE_IMAGE).getParentFile(), photo.getParentFile());
        // Taking the photo does not clear the flag; only the watch's closing line does.
        assertTrue(CommonDataArea.cameraOnFlag);

        linked.watch.send("47");
        until(() -> !CommonDataArea.cameraOnFlag);
        assertFalse(CommonDataArea.cameraOnFlag);
        // back on the dashboard the camera is not opened again
        controller.pause().resume();
        // With the flag cleared, resuming the dashboard must start no new camera request.
        assertNull(shadowOf(controller.get()).getNextStartedActivityForResult());
    }

    @Test
    public void notificationLeadsToTheCameraWhenTheDashboardIsNotInFront() throws Exception {
        LinkedWatch linked = new LinkedWatch();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();

        // With only the main screen in front, the same request becomes notification 1 instead of
        // an activity.
        linked.watch.send("45 0");
        NotificationManager notifications = main.get().getSystemService(NotificationManager.class);
        until(() -> shadowOf(notifications).getNotification(1) != null);
        Notification notice = shadowOf(notifications).getNotification(1);
        assertEquals("Touch to Start Camera", notice.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // Delivers the notification's saved intent to the running main screen, which is expected
        // to start the dashboard; the dashboard then opens the camera during setup.
        main.newIntent(shadowOf(notice.contentIntent).getSavedIntent());
        Intent dashboard = shadowOf(main.get()).getNextStartedActivity();
        FitnessMainActivity fitness = Robolectric.buildActivity(FitnessMainActivity.class, dashboard).setup().get();
        Intent camera = shadowOf(fitness).getNextStartedActivityForResult().intent;
        assertEquals(1, camera.getIntExtra("android.intent.extras.LENS_FACING_FRONT", 0));
    }

    @Test
    public void galleryShowsThePhotosAsPagesAndThumbnails() throws Exception {
        File folder = BitmapUtils.getOutputMediaFile(BitmapUtils.MEDIA_TYPE_IMAGE).getParentFile();
        for (String name : new String[] {"IMG_1.jpg", "IMG_2.jpg"}) {
            try (FileOutputStream out = new FileOutputStream(new File(folder, name))) {
                // Small 40 by 30 bitmaps are enough, since they only need to decode as JPEG.
                Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
        }
        FitnessMainActivity fitness = Robolectric.buildActivity(FitnessMainActivity.class).setup().get();
        fitness.findViewById(R.id.gallery_button).performClick();
        Intent intent = shadowOf(fitness).getNextStartedActivity();
        // The gallery button passes the names of the two photos in the folder as a string list
        // extra.
        assertEquals(2, intent.getStringArrayListExtra(GalleryActivity.IMAGE_NAME).size());

        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, intent).setup().get();
        ViewPager pager = gallery.findViewById(R.id.pager);
        LinearLayout thumbnails = gallery.findViewById(R.id.thumbnails);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(2, thumbnails.getChildCount());
        // Thumbnails get their drawables after setup, so the test waits for both before checking.
        until(() -> ((ImageView) thumbnails.getChildAt(0)).getDrawable() != null && ((ImageView) thumbnails.getChildAt(1)).getDrawable() != null);
        assertNotNull(((ImageView) thumbnails.getChildAt(0)).getDrawable());
        assertNotNull(((ImageView) thumbnails.getChildAt(1)).getDrawable());

        thumbnails.getChildAt(1).performClick();
        // Tapping a thumbnail moves the pager to the page with the same index.
        assertEquals(1, pager.getCurrentItem());
        gallery.findViewById(R.id.btn_close).performClick();
        assertTrue(gallery.isFinishing());
    }

    @Test
    public void pagesMadeAgainKeepOneThumbnailEachInOrder() throws Exception {
        File photo = new File(BitmapUtils.getOutputMediaFile(BitmapUtils.MEDIA_TYPE_IMAGE).getParentFile(), "IMG_1.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Fourteen pages of one photo give the pager enough pages to drop; the checks below depend
        // only on positions.
        Intent intent = new Intent().putExtra(GalleryActivity.IMAGE_NAME, new ArrayList<>(Collections.nCopies(14, photo.getPath())));
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, intent).setup().get();
        ViewPager pager = gallery.findViewById(R.id.pager);
        LinearLayout thumbnails = gallery.findViewById(R.id.thumbnails);
        for (int page : new int[] {6, 12, 0}) {     // pages 0 to 5 are dropped at 12 and made again at 0
            // Jumping without animation and then idling lets the pager create and destroy pages
            // before the next jump.
            pager.setCurrentItem(page, false);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Remade pages must not add their thumbnails a second time, so there is still one per
        // page.
        assertEquals(14, thumbnails.getChildCount());
        // Walking back from 13 checks that each thumbnail still points at its own page after pages
        // were dropped and remade.
        for (int i = 13; i >= 0; i--) {
            thumbnails.getChildAt(i).performClick();
            assertEquals(i, pager.getCurrentItem());
        }
    }
}
