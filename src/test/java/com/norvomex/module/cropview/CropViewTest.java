/*
 * Robolectric tests of CropPictureView with native graphics, so drawing produces real pixels. Each
 * test gets a 200×200 view holding the module's default picture, set before layout, and reads
 * pixels of what the view draws. This follows the picture as touches drag and pinch it, as a new
 * picture replaces it, and as the result is saved to a PNG and decoded again. Colours sampled at
 * (48, 48) of the picture and background drawables act as markers for which one shows at a point.
 * The touch helper builds multi-pointer MotionEvents, and pinch uses it for a two-finger gesture
 * about the centre.
 */
package com.norvomex.module.cropview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

import com.norvomex.module.cropview.main.CropBuilder;
import com.norvomex.module.cropview.main.CropPictureView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CropViewTest {
    private CropPictureView view;
    /**
     * Marker colours: a pixel equal to one of these tells whether the picture or the background
     * drawable is showing there.
     */
    private int picture;
    private int background;

    /** Built as the Launcher's "Crop picture" entry builds it: default drawables, picture set before layout. */
    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        Bitmap pictureBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.com_norvomex_module_cropview_drawable_picture_add);
        picture = pictureBitmap.getPixel(48, 48);
        background = BitmapFactory.decodeResource(context.getResources(), R.drawable.com_norvomex_module_cropview_drawable_picture_bk).getPixel(48, 48);
        view = new CropPictureView(context, null);
        view.setPicture(pictureBitmap);
        // Exact 200×200 specs fix the frame that every pixel position in the tests is read in.
        view.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 200, 200);
    }

    @Test
    public void pictureSetBeforeLayoutIsShownDraggedPinchedAndSaved() throws Exception {
        Bitmap shown = draw();
        assertEquals(picture, shown.getPixel(100, 100));
        assertEquals(picture, shown.getPixel(45, 100));
        // The draw target starts fully transparent, so a 0 pixel means the view painted nothing at
        // that corner.
        assertEquals(0, shown.getPixel(2, 2)); // outside the mask

        // A 50 px drag to the right: down at x 100, moved to and lifted at x 150.
        touch(MotionEvent.ACTION_DOWN, 100, 100);
        touch(MotionEvent.ACTION_MOVE, 150, 100);
        touch(MotionEvent.ACTION_UP, 150, 100);
        shown = draw(); // the picture now starts at x 50
        assertEquals(background, shown.getPixel(45, 100));
        assertEquals(picture, shown.getPixel(70, 100));

        pinch(0.5f); // about x 100: the picture now starts at x 75
        shown = draw();
        assertEquals(background, shown.getPixel(70, 100));
        assertEquals(picture, shown.getPixel(80, 100));

        // The saved PNG is read back from the path the builder gives for the same name and sampled
        // at the same points as the screen. The saved image therefore keeps the view's geometry
        // after the drag and pinch.
        view.saveFinalPicture("crop");
        byte[] png = Files.readAllBytes(Paths.get(CropBuilder.getInstance().getFinalPicturePath("crop")));
        Bitmap saved = BitmapFactory.decodeByteArray(png, 0, png.length);
        assertEquals(background, saved.getPixel(70, 100));
        assertEquals(picture, saved.getPixel(80, 100));
    }

    @Test
    public void aNewPictureIsFittedToTheViewAndAFailedSaveIsReported() throws Exception {
        // A 24×24 red picture, far smaller than the view, must still cover the view's centre once
        // set.
        Bitmap other = Bitmap.createBitmap(24, 24, Bitmap.Config.ARGB_8888);
        other.eraseColor(Color.RED);
        view.setAllPictures(null, null, other);
        assertEquals(Color.RED, draw().getPixel(100, 100));

        // The save folder is the parent of the final picture path. Emptying and deleting it, then
        // putting a plain file at its path, makes saveFinalPicture report false.
        File folder = new File(CropBuilder.getInstance().getFinalPicturePath("crop")).getParentFile();
        File[] saved = folder.listFiles();
        // listFiles returns null when the folder does not exist yet, hence the null check.
        for (int i = 0; saved != null && i < saved.length; i++) {
            saved[i].delete();
        }
        folder.delete();
        folder.getParentFile().mkdirs();
        assertTrue(folder.createNewFile()); // a file stands where the folder should be
        assertFalse(view.saveFinalPicture("crop"));
        // The blocking file is removed once the check is done.
        folder.delete();
    }

    @Test
    public void pinchStopsAtHalfTheInitialScale() {
        pinch(0.25f); // limited to 0.5: the picture spans x 50 to 150, not 75 to 125
        assertEquals(picture, draw().getPixel(60, 100));
    }

    private Bitmap draw() {
        // A new transparent bitmap on each call, so pixels the view leaves untouched read as 0.
        Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** Two fingers 80 px apart about (100, 100), moved to 80 * factor apart. */
    private void pinch(float factor) {
        // d is half the final finger gap: factor 0.5 gives d = 20, so the fingers end at x 80 and
        // 120, 40 px apart instead of 80.
        float d = 40 * factor;
        touch(MotionEvent.ACTION_DOWN, 60, 100);
        // The second finger goes down with its pointer index, 1, shifted into the action's index
        // bits; both pointers are sent as x, y pairs.
        touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 60, 100, 140, 100);
        touch(MotionEvent.ACTION_MOVE, 100 - d, 100, 100 + d, 100);
        // Pointer 1 lifts first, then the last finger sends a single-pointer ACTION_UP.
        touch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100 - d, 100, 100 + d, 100);
        touch(MotionEvent.ACTION_UP, 100 - d, 100);
    }

    private void touch(int action, float... xy) {
        // xy holds x, y pairs, so n is the pointer count, and pointer ids run 0 to n - 1 in order.
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, n, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }
}
