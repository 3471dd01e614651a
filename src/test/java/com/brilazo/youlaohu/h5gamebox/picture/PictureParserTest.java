/*
 * Checks the colour replacement of PictureDrawables.createPictureDrawable by drawing raw picture
 * resources into a 48-by-48 bitmap and reading the centre pixel.
 */
package com.brilazo.youlaohu.h5gamebox.picture;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.PictureDrawable;

import org.robolectric.RuntimeEnvironment;

import com.brilazo.youlaohu.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Native graphics mode makes drawing write real pixels into the bitmap, which the pixel checks
 * need.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PictureParserTest {

    /**
     * Asks for a 48-by-48 drawable with the given search and replace colours, draws it into a
     * bitmap of the same size and returns the pixel at (24, 24). The icons used are filled at
     * their centre, so that pixel shows the fill colour.
     */
    private static int centrePixel(int resId, int searchColor, int replaceColor) {
        Context context = RuntimeEnvironment.getApplication();
        PictureDrawable drawable = PictureDrawables.createPictureDrawable(context, resId, searchColor, replaceColor, 48, 48);
        assertEquals(48, drawable.getIntrinsicWidth());
        Bitmap bitmap = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, 48, 48);
        drawable.draw(new Canvas(bitmap));
        return bitmap.getPixel(24, 24);
    }

    @Test
    public void blackFillIsDrawnInTheReplaceColour() {
        int red = Color.parseColor("#ff0000");
        // With black as the search colour, the black fill comes out red.
        assertEquals(red, centrePixel(R.raw.ic_index_mine_24px, Color.BLACK, red));
    }

    @Test
    public void searchColourZeroLeavesTheDrawingAsItIs() {
        // A search colour of 0 leaves each icon in its own colours: black for one, white for the
        // other.
        assertEquals(Color.BLACK, centrePixel(R.raw.ic_index_mine_24px, 0, 0));
        assertEquals(Color.WHITE, centrePixel(R.raw.ic_login_qq_36px, 0, 0));
    }
}
