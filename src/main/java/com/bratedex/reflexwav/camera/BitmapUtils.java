package com.bratedex.reflexwav.camera;

import android.os.Environment;

import com.bratedex.reflexwav.utility.Utility;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Where the camera's photos go: Pictures/ReflexWAV on external storage. The gallery lists the
 * parent folder of a file from here.
 */
public class BitmapUtils {

    public static final int MEDIA_TYPE_IMAGE = 1;
    private static final String IMAGE_DIRECTORY_NAME = "ReflexWAV";

    /**
     * A new timestamped JPEG file (not yet written) for MEDIA_TYPE_IMAGE, creating the folder; null
     * for any other type.
     */
    public static File getOutputMediaFile(int type) {
        File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                IMAGE_DIRECTORY_NAME);
        if (!mediaStorageDir.exists() && !mediaStorageDir.mkdirs()) {
            Utility.writeLog("BitmapUtils", "Failed to create directory " + mediaStorageDir.getPath());
        }

        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        if (type == MEDIA_TYPE_IMAGE) {
            return new File(mediaStorageDir.getPath() + File.separator + "IMG_" + timeStamp + ".jpg");
        }
        return null;
    }
}
