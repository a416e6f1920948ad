/*
 * Centre-crops an image file in place to an aspect ratio taken from the intent and reports the
 * outcome through the activity result, finishing straight away without showing anything. The width
 * and height are cut to the largest aspectX:aspectY box that fits, and that box is centred. The
 * cropped bitmap is re-encoded as JPEG over the same path. Any exception, including division by an
 * aspect value of 0, is caught and only logged. In that case no result is set, so the caller sees
 * Activity's default RESULT_CANCELED.
 */
package com.quabelio.crop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import java.io.FileOutputStream;

/**
 * Crops the image at the "image-path" extra to its largest centred aspectX:aspectY region and
 * writes it back over that file as a JPEG. The result carries the written path in "image-path";
 * an image that can't be read or written gives RESULT_CANCELED.
 */
public class CropImage extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String imagePath = getIntent().getStringExtra("image-path");
        int aspectX = getIntent().getIntExtra("aspectX", 1);
        int aspectY = getIntent().getIntExtra("aspectY", 1);
        try {
            Bitmap image = BitmapFactory.decodeFile(imagePath);
            if (image != null) {
                int width = image.getWidth();
                int height = image.getHeight();
                // Too wide keeps the full height, otherwise the full width is kept.
                if ((long) width * aspectY > (long) height * aspectX) {
                    width = height * aspectX / aspectY;
                } else {
                    height = width * aspectY / aspectX;
                }
                // The offsets centre the box, rounding down on odd margins. In the 240x400 example
                // the x offset is (400-240)/2 = 80 and the y offset is 0.
                Bitmap cropped = Bitmap.createBitmap(image, (image.getWidth() - width) / 2,
                        (image.getHeight() - height) / 2, width, height);
                // This overwrites the source file, so the caller's path now holds the JPEG
                // whatever format was there before.
                FileOutputStream out = new FileOutputStream(imagePath);
                cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
                out.close();
                setResult(RESULT_OK, new Intent().putExtra("image-path", imagePath));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs on success and on failure alike. A null decode also skips setResult, so an
        // unreadable file comes back as cancelled.
        finish();
    }
}
