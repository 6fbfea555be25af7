/*
 * Exercises the image namespace from script. A PNG built here in Java is scaled, cropped, rotated
 * and encoded again, an asset is loaded by name, a laid-out widget is snapshotted, and a picture
 * is cut into tiles and rects; bad arguments give their codes. Results are checked through the
 * sizes the script reports and also on bitmaps pulled back out of the script's objects.
 */
package app.media;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.solvavo.android.AppDriver;
import com.solvavo.android.KonyMain;
import com.solvavo.api.io.RawBytes;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.js.api.FlexContainerJSLib;
import com.solvavo.js.api.FormJSLib;
import com.solvavo.js.api.RawBytesLib;
import com.solvavo.vm.LuaTable;
import com.solvavo.vmintf.KonyJSVM;
import com.solvavo.vmintf.KonyJavaScriptVM;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;

/**
 * voltmx.image and its Image objects as a script uses them. Bitmaps are decoded, drawn and encoded
 * for real: Robolectric's native graphics mode, for this class only. At mdpi one dp is one pixel.
 */
@RunWith(RobolectricTestRunner.class)

@Config(qualifiers = "w360dp-h640dp-mdpi")
public class ImageTest {
    /**
     * The two halves' colours; the tile and rect checks compare pixels to them exactly, which
     * PNG's lossless encoding allows.
     */
    private static final int RED = Color.rgb(200, 40, 40);
    private static final int BLUE = Color.rgb(40, 40, 200);

    @Before
    public void startApp() throws Exception {
        AppDriver.startApp();
        KonyJavaScriptVM vm = KonyMain.getJsVm();
    }

    /** A 40 by 30 PNG, red on its left half and blue on its right, as a script's RawBytes `png`. */
    private static void givePng() throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(RED);
        // Columns 20 to 39 turn blue, so pixels with x below 20 stay red.
        for (int x = 20; x < 40; x++) {
            for (int y = 0; y < 30; y++) {
                bitmap.setPixel(x, y, BLUE);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        // The PNG bytes are wrapped as a script RawBytes and stored in the global png through
        // give, which each call defines again.
        Object raw = KonyJSVM.createJSObject("voltmx.types.RawBytes", new Object[]{png.toByteArray()});
        AppDriver.run("var png; function give(r) { png = r; }");
        KonyMain.getJsVm().findFunction("give").execute(new Object[]{raw});
    }

    private static void assertNear(int expected, int actual) {
        for (int shift = 0; shift < 32; shift += 8) {
            assertTrue(Integer.toHexString(actual) + " is near " + Integer.toHexString(expected),
                    Math.abs((expected >>> shift & 0xff) - (actual >>> shift & 0xff)) < 12);
        }
    }

    @Test
    public void anImageFromAPngIsScaledCroppedRotatedAndCompressed() throws Exception {
        givePng();
        // Each step's width and height are pushed in turn.
        assertTrue(AppDriver.run("var img = voltmx.image.createImage(png);\n"
                + "var sizes = [img.getImageWidth(), img.getImageHeight()];\n"
                + "img.scale(0.5);\n"
                + "sizes.push(img.getImageWidth(), img.getImageHeight());\n"
                + "img.cropToRect([5, 0, 10, 15]);\n"
                + "sizes.push(img.getImageWidth(), img.getImageHeight());\n"
                + "img.rotate(90);\n"
                + "sizes.push(img.getImageWidth(), img.getImageHeight());\n"
                + "img.compress(0.8);\n"
                + "var jpeg = img.getImageAsRawBytes();\n"
                + "var asPng = img.getImageAsRawBytes(0);"));
        // Trace: 40 by 30; scaling by 0.5 gives 20 by 15; the rect x 5, y 0, width 10, height 15
        // gives 10 by 15; rotating 90 swaps this to 15 by 10.
        assertEquals("40,30,20,15,10,15,15,10", AppDriver.eval("sizes.join()"));
        // The default encoding and the one asked for with 0 both decode with BitmapFactory to the
        // rotated 15 by 10.
        for (String name : new String[]{"jpeg", "asPng"}) {
            byte[] bytes = (byte[]) ((RawBytes) AppDriver.eval(name)).getContent();
            Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            assertEquals(15, bitmap.getWidth());
            assertEquals(10, bitmap.getHeight());
        }
    }

    @Test
    public void anImageByNameIsAPictureOfTheApp() throws Exception {
        // placeholder.png, 48 by 48, is among the example app's assets.
        assertTrue(AppDriver.run("var pic = voltmx.image.createImage('placeholder.png');"));
        assertEquals("48,48", AppDriver.eval("[pic.getImageWidth(), pic.getImageHeight()].join()"));
    }

    @Test
    public void aShownWidgetsSnapshotIsAnImageOfItsSize() throws Exception {
        // The container is 100dp by 50dp inside a form that is shown, so it gets a laid-out view.
        assertTrue(AppDriver.run("var frm = new voltmx.ui.Form2({id: 'frm', skin: 'slForm'}, {}, {});\n"
                + "var box = new voltmx.ui.FlexContainer({id: 'box', left: '10dp', top: '20dp', width: '100dp',"
                + " height: '50dp', layoutType: 1, skin: 'slFbox'}, {}, {});\n"
                + "frm.add(box);\n"
                + "frm.show();"));
        LuaWidget box = (LuaWidget) AppDriver.eval("box");
        // The snapshots are taken only once the widget has a view with a nonzero width.
        AppDriver.idleUntil(() -> box.getWidget() != null && box.getWidget().getWidth() > 0);
        // Drawn from the widget's view, and (true) cut from the window where the widget shows.
        assertTrue(AppDriver.run("var shot = voltmx.image.createImageFromSnapshot(box);\n"
                + "var onScreen = voltmx.image.createImageFromSnapshot(box, true);"));
        for (String name : new String[]{"shot", "onScreen"}) {
            Bitmap bitmap = ((KonyImage) AppDriver.eval(name)).getBitmap();
            // 100dp by 50dp comes out as 100 by 50 pixels for both snapshots.
            assertEquals(100, bitmap.getWidth());
            assertEquals(50, bitmap.getHeight());
        }
    }

    @Test
    public void tilesSliceTheWidthByRowsAndRectsGiveTheirOwnSizes() throws Exception {
        givePng();
        assertTrue(AppDriver.run("var img = voltmx.image.createImage(png);\n"
                + "var tiles = voltmx.image.cropImageInTiles(img, 2, 3);\n"
                + "var rects = voltmx.image.cropImageInTilesForRects(img, [[0, 0, 5, 5], [18, 10, 8, 4]]);\n"
                + "function sizes(list) { return list.map(function (t) { return t.getImageWidth() + 'x' + t.getImageHeight(); }).join(); }"));
        // Rows cut across the width and columns across the height, row by row.
        assertEquals("20x10,20x10,20x10,20x10,20x10,20x10", AppDriver.eval("sizes(tiles)"));
        // In the list the even indexes fall on the left half and the odd ones on the right, so
        // tile 2 is red and tile 3 is blue.
        assertEquals(RED, ((KonyImage) ((LuaTable) AppDriver.eval("tiles")).list.get(2)).getBitmap().getPixel(10, 5));
        assertEquals(BLUE, ((KonyImage) ((LuaTable) AppDriver.eval("tiles")).list.get(3)).getBitmap().getPixel(10, 5));
        // A rect is x, y, width and height.
        assertEquals("5x5,8x4", AppDriver.eval("sizes(rects)"));
        // The rect from x 18, 8 wide, covers x 18 to 25, so its x 0 and 1 are the source's red
        // columns 18 and 19, and its x 2 is blue column 20.
        Bitmap straddling = ((KonyImage) ((LuaTable) AppDriver.eval("rects")).list.get(1)).getBitmap();
        assertEquals(RED, straddling.getPixel(1, 0));
        assertEquals(BLUE, straddling.getPixel(2, 0));
        // Zero or fewer rows or columns count as one.
        assertEquals("40x30", AppDriver.eval("sizes(voltmx.image.cropImageInTiles(img, 0, -1))"));
    }

    @Test
    public void wrongArgumentsGiveTheirCodes() throws Exception {
        givePng();
        // loose is never added to a form, so it is never shown.
        assertTrue(AppDriver.run("var loose = new voltmx.ui.FlexContainer({id: 'loose', width: '10dp', height: '10dp'}, {}, {});\n"
                + "var img = voltmx.image.createImage(png);"));
        // In order: createImage with nothing 100, with a number 101; a snapshot of nothing 100, of
        // a string 101, of the unshown container 1001; an Image made from a widget 101; rotate
        // with nothing 100, with a string 101; a gallery search with a string 101, with no
        // imageName 100, with a numeric albumName 100.
        assertEquals("100,101,100,101,1001,101,100,101,101,100,100", AppDriver.eval("(function () {\n"
                + "  var codes = [];\n"
                + "  function attempt(g) { try { g(); codes.push('ok'); } catch (e) { codes.push(e.code); } }\n"
                + "  attempt(function () { voltmx.image.createImage(); });\n"
                + "  attempt(function () { voltmx.image.createImage(7); });\n"
                + "  attempt(function () { voltmx.image.createImageFromSnapshot(); });\n"
                + "  attempt(function () { voltmx.image.createImageFromSnapshot('loose'); });\n"
                + "  attempt(function () { voltmx.image.createImageFromSnapshot(loose); });\n"
                + "  attempt(function () { new voltmx.image.Image(loose, {}); });\n"
                + "  attempt(function () { img.rotate(); });\n"
                + "  attempt(function () { img.rotate('left'); });\n"
                + "  attempt(function () { voltmx.image.findImageInGallery('photo'); });\n"
                + "  attempt(function () { voltmx.image.findImageInGallery({albumName: 'trips'}); });\n"
                + "  attempt(function () { voltmx.image.findImageInGallery({imageName: 'photo', albumName: 3}); });\n"
                + "  return codes.join();\n"
                + "})()"));
    }
}
