package stubs;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Stands in for the phone's camera app, which Robolectric lacks. capture(intent) answers an
 * ACTION_IMAGE_CAPTURE intent the app started (e.g. shadowOf(activity).getNextStartedActivityForResult()
 * .intent): it takes a small picture with the lens the intent's extras ask for (CAMERA_FACING 1,
 * LENS_FACING_FRONT or USE_FRONT_CAMERA = front, else back) and writes it as a JPEG to the file
 * the intent's MediaStore.EXTRA_OUTPUT names. The caller then hands RESULT_OK back to the activity
 * (shadowOf(activity).receiveResult). A real JPEG needs @GraphicsMode(NATIVE).
 */
public class CameraApp {

    public static File capture(Intent intent) throws IOException {
        if (!MediaStore.ACTION_IMAGE_CAPTURE.equals(intent.getAction())) {
            throw new IllegalArgumentException("not a camera intent: " + intent);
        }
        Uri output = intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        if (output == null || output.getPath() == null) {
            throw new IllegalArgumentException("no EXTRA_OUTPUT file: " + intent);
        }
        boolean front = intent.getIntExtra("android.intent.extras.CAMERA_FACING", 0) == 1
                || intent.getIntExtra("android.intent.extras.LENS_FACING_FRONT", 0) == 1
                || intent.getBooleanExtra("android.intent.extra.USE_FRONT_CAMERA", false);
        Bitmap picture = Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(picture);
        canvas.drawColor(front ? Color.rgb(230, 190, 150) : Color.rgb(120, 170, 220));
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.DKGRAY);
        canvas.drawCircle(80, 60, 30, paint);
        paint.setTextSize(16);
        canvas.drawText(front ? "front" : "back", 8, 112, paint);
        File file = new File(output.getPath());
        if (file.getParentFile() != null) file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        System.out.println("camera: " + (front ? "front" : "back") + " lens picture saved to " + file + " (" + file.length() + " bytes)");
        return file;
    }
}
