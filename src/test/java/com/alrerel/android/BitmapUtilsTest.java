/*
 * Runs BitmapUtils on small bitmaps under Robolectric and checks exact sizes and pixel colours
 * after scaling, flipping, rotating, cutting, merging and filtering, and after writing files and
 * reading the EXIF turn. Most checks follow the green pixel of sample, which marks the top left
 * corner.
 */
package com.alrerel.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;

import com.alrerel.android.utils.BitmapUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileInputStream;
import java.util.Arrays;

/**
 * Native graphics mode makes the bitmaps hold and draw real pixels, which the colour checks need.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BitmapUtilsTest {

    /** A 4x2 image: red on the left half, blue on the right, a green pixel at the top left. */
    static Bitmap sample() {
        Bitmap bitmap = Bitmap.createBitmap(4, 2, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 4; x++) {
            for (int y = 0; y < 2; y++) {
                bitmap.setPixel(x, y, x < 2 ? Color.RED : Color.BLUE);
            }
        }
        // Set after the loop, so it overwrites the red at (0,0); columns 0 and 1 are red, and
        // columns 2 and 3 are blue.
        bitmap.setPixel(0, 0, Color.GREEN);
        return bitmap;
    }

    static int[] size(Bitmap bitmap) {
        return new int[]{bitmap.getWidth(), bitmap.getHeight()};
    }

    @Test
    public void scaleFlipRotateAndCutMoveThePixels() {
        Bitmap src = sample();
        assertArrayEquals(new int[]{8, 4}, size(BitmapUtils.scale(src, 2, 2)));
        assertArrayEquals(new int[]{2, 1}, size(BitmapUtils.scaleTo(src, 2, 1)));
        // The X-axis flip mirrors left and right here: the green at (0,0) ends at (4-1-0, 0) =
        // (3,0).
        assertEquals(Color.GREEN, BitmapUtils.filp(src, BitmapUtils.FILP_X_AXIS).getPixel(3, 0));
        // The Y-axis flip mirrors top and bottom: the green at (0,0) ends at (0, 2-1-0) = (0,1).
        assertEquals(Color.GREEN, BitmapUtils.filp(src, BitmapUtils.FILP_Y_AXIS).getPixel(0, 1));
        Bitmap turned = BitmapUtils.rotate(src, 90);
        assertArrayEquals(new int[]{2, 4}, size(turned));
        // A clockwise quarter turn sends (x,y) to (h-1-y, x), so the green at (0,0), with h = 2,
        // ends at (1,0) of a 2x4 image.
        assertEquals(Color.GREEN, turned.getPixel(1, 0));
        assertEquals(Color.BLUE, BitmapUtils.cut(src, new Rect(2, 0, 4, 2)).getPixel(0, 0));
        Bitmap[] cells = BitmapUtils.cut(src, 2, 1, 2, 2);
        assertEquals(4, cells.length);
        assertEquals(Color.BLUE, cells[3].getPixel(0, 0));
        // Both null cases expect a grid that does not fit to give null rather than clipped cells.
        assertNull("a grid larger than the image", BitmapUtils.cut(src, 3, 1, 2, 1));
        assertNull("a grid that fits only without its offset", BitmapUtils.cut(src, 3, 0, 1, 1, 2));
        assertEquals(Color.BLUE, BitmapUtils.cutAtRow(src, 2, 1, 2, 1)[1].getPixel(0, 0));
        assertNull("a row below the image", BitmapUtils.cutAtRow(src, 2, 1, 2, 2));
        assertNull("a row below the image once offset", BitmapUtils.cutAtRow(src, 0, 1, 1, 1, 3, 1));
        assertEquals(Color.BLUE, BitmapUtils.cutAt(src, 2, 1, 1, 1).getPixel(1, 0));
    }

    @Test
    public void mergeGrayBlurShadowAndInvertWorkOnThePixels() {
        Bitmap src = sample();
        Bitmap dot = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        dot.setPixel(0, 0, Color.WHITE);
        Bitmap merged = BitmapUtils.merge(new Bitmap[]{src, dot});
        assertArrayEquals(new int[]{4, 2}, size(merged));
        // Both images are drawn from the top left onto a 4x2 canvas, so the white dot covers the
        // green.
        assertEquals("the later image is on top", Color.WHITE, merged.getPixel(0, 0));
        assertEquals(Color.BLUE, merged.getPixel(3, 1));
        Drawable image = new BitmapDrawable(RuntimeEnvironment.getApplication().getResources(), src);
        image.setBounds(0, 0, 4, 2);
        Drawable beside = new ColorDrawable(Color.WHITE);
        beside.setBounds(4, 0, 5, 1);
        Bitmap drawn = BitmapUtils.merge(image, beside);
        // Bounds from 4 to 5 across give a width of 5, and the image's 2 rows give the height.
        assertArrayEquals("the canvas reaches the offset drawable", new int[]{5, 2}, size(drawn));
        assertEquals(Color.WHITE, drawn.getPixel(4, 0));
        assertEquals(Color.GREEN, drawn.getPixel(0, 0));

        int gray = BitmapUtils.gray(src).getPixel(3, 1);
        assertEquals(Color.red(gray), Color.green(gray));
        assertEquals(Color.green(gray), Color.blue(gray));

        int[] grey = new int[20];
        Arrays.fill(grey, 0xFF646464);
        Bitmap blurred = BitmapUtils.blur(Bitmap.createBitmap(grey, 4, 5, Bitmap.Config.ARGB_8888), 1);
        assertArrayEquals(new int[]{4, 5}, size(blurred));
        for (int y = 0; y < 5; y++) {
            for (int x = 0; x < 4; x++) {
                // A uniform 4x5 grey keeps its value in rows 1 to 3, while the top and bottom rows
                // come out black.
                assertEquals("pixel " + x + "," + y, y == 0 || y == 4 ? Color.BLACK : 0xFF646464, blurred.getPixel(x, y));
            }
        }
        int[] whiteDot = new int[25];
        // Index 12 of a 5-wide grid is (2,2), the centre.
        whiteDot[12] = Color.WHITE;
        Bitmap spread = BitmapUtils.blur(Bitmap.createBitmap(whiteDot, 5, 5, Bitmap.Config.ARGB_8888), 1);
        for (int[] near : new int[][]{{2, 1}, {1, 2}, {3, 2}, {2, 3}}) {
            // 0x3F is 63, a quarter of 255 rounded down: each of the four direct neighbours comes
            // out at a quarter of the white, while the centre itself ends black.
            assertEquals(0xFF3F3F3F, spread.getPixel(near[0], near[1]));
        }
        assertEquals(Color.BLACK, spread.getPixel(2, 2));

        Bitmap shadow = BitmapUtils.shadow(src);
        assertEquals(0, Color.alpha(shadow.getPixel(2, 0)));
        // Alpha follows the row index here: 0 at row 0 and 1 at row 1.
        assertEquals(1, Color.alpha(shadow.getPixel(2, 1)));
        Bitmap tall = BitmapUtils.shadow(Bitmap.createBitmap(1, 300, Bitmap.Config.ARGB_8888));
        assertEquals("rows past 255 keep the last alpha", 255, Color.alpha(tall.getPixel(0, 299)));

        Bitmap upsideDown = BitmapUtils.invert(src);
        // Inverting turns the image upside down, swapping rows 0 and 1.
        assertEquals(Color.GREEN, upsideDown.getPixel(0, 1));
        assertEquals(Color.RED, upsideDown.getPixel(0, 0));
    }

    @Test
    public void exportWritesTheImageAndTheExifDegreeIsRead() throws Exception {
        String dir = RuntimeEnvironment.getApplication().getCacheDir().getPath() + "/";
        File png = BitmapUtils.export(sample(), dir, "sample.png", Bitmap.CompressFormat.PNG);
        assertEquals(Color.GREEN, BitmapFactory.decodeFile(png.getPath()).getPixel(0, 0));
        // A 4x2 PNG thumbed with 2 gives 2x1; the message notes that the stream is read twice.
        assertArrayEquals("a file stream is read twice", new int[]{2, 1}, size(BitmapUtils.thumbTo(new FileInputStream(png), 2)));
        // Export to a directory that does not exist gives null rather than throwing.
        assertNull(BitmapUtils.export(sample(), dir + "missing/", "sample.png", Bitmap.CompressFormat.PNG));

        File jpeg = BitmapUtils.export(sample(), dir, "sample.jpg", Bitmap.CompressFormat.JPEG);
        // A fresh JPEG has no orientation tag and reads as 0 degrees, as does a missing file
        // below.
        assertEquals(0, BitmapUtils.readPictureDegree(jpeg.getPath()));
        ExifInterface exif = new ExifInterface(jpeg.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        assertEquals(90, BitmapUtils.readPictureDegree(jpeg.getPath()));
        assertEquals(0, BitmapUtils.readPictureDegree(dir + "missing.jpg"));
        // A 90 degree turn of the 4x2 sample gives a height of 4.
        assertTrue(BitmapUtils.rotaingImageView(90, sample()).getHeight() == 4);
    }
}
