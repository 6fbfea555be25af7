/*
 * Checks voltmx.filter on a 5 by 5 black PNG with one white pixel at (2, 2), built in Java and
 * handed to the script as RawBytes. Setup defines img, the shared filter f, give, which turns the
 * bytes into the script image, and apply, which puts img in the config, runs applyFilter and
 * returns getOutputImage. Tests read output pixels through KonyImage.getBitmap, or collect the
 * codes thrown by bad configs.
 */
package com.solvavo.api.filters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.solvavo.android.AppDriver;
import com.solvavo.android.KonyMain;
import com.solvavo.js.api.RawBytesLib;
import com.solvavo.vmintf.KonyJSVM;
import com.solvavo.vmintf.KonyJavaScriptVM;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;

import app.media.ImageFactoryLib;
import app.media.ImageLib;
import app.media.KonyImage;

/**
 * voltmx.filter and its Filter objects as a script uses them, on a 5 by 5 black image with a white
 * pixel in the middle. Bitmaps are decoded and encoded for real: Robolectric's native graphics
 * mode, for this class only.
 */
@RunWith(RobolectricTestRunner.class)

public class FilterTest {

    @Before
    public void startApp() throws Exception {
        AppDriver.startApp();
        KonyJavaScriptVM vm = KonyMain.getJsVm();
        // ARGB_8888 keeps full 8-bit channels, and the PNG round trip is lossless, so pixel values
        // can be compared exactly.
        Bitmap dot = Bitmap.createBitmap(5, 5, Bitmap.Config.ARGB_8888);
        dot.eraseColor(Color.BLACK);
        dot.setPixel(2, 2, Color.WHITE);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        dot.compress(Bitmap.CompressFormat.PNG, 100, png);
        // createJSObject builds a script voltmx.types.RawBytes with the PNG byte array as its
        // constructor argument.
        Object raw = KonyJSVM.createJSObject("voltmx.types.RawBytes", new Object[]{png.toByteArray()});
        AppDriver.run("var img, f = voltmx.filter.createFilter(); function give(r) { img = voltmx.image.createImage(r); }\n"
                + "function apply(config) { config.inputImage = img; f.applyFilter(config); return f.getOutputImage(); }");
        // give is found by name and called from Java, so img holds the image before any test calls
        // apply.
        vm.findFunction("give").execute(new Object[]{raw});
    }

    private static Bitmap output(String name) throws Exception {
        // Evaluates a script expression that names an image and returns its Bitmap for pixel
        // checks.
        return ((KonyImage) AppDriver.eval(name)).getBitmap();
    }

    @Test
    public void brightnessClampConvolutionAndBlurChangeThePixels() throws Exception {
        // Every apply starts again from img, not from the previous output, and each result is kept
        // in its own variable.
        assertTrue(AppDriver.run("var bright = apply({filterName: 1000, inputBrightness: 0.2});\n"
                + "var clamped = apply({filterName: 1007, inputMinComponents: [0.2, 0, 0, 0], inputMaxComponents: [0.5, 1, 1, 1]});\n"
                + "var box = apply({filterName: 1001, inputRadius: 1});\n"
                + "var blurred = apply({filterName: 1002, inputRadius: 1});"));
        // A fifth of full intensity added to each colour, up to white.
        assertEquals(Color.rgb(51, 51, 51), output("bright").getPixel(0, 0));
        // At the white pixel, 255 plus 51 stays at 255.
        assertEquals(Color.WHITE, output("bright").getPixel(2, 2));
        // Red kept between a fifth and a half, the rest between nothing and all.
        assertEquals(Color.rgb(51, 0, 0), output("clamped").getPixel(0, 0));
        // At the white pixel: red 255 capped at 0.5 gives 127.5, stored as 128, while green and
        // blue at 255 are within their maximum of 1.
        assertEquals(Color.rgb(128, 255, 255), output("clamped").getPixel(2, 2));
        // The mean of the 3 by 3 square round each pixel: the white one is a ninth of each near it.
        Bitmap box = output("box");
        // The middle's 3 by 3 square holds one white pixel, so 255 / 9 = 28.3, stored as 28.
        assertEquals(Color.rgb(28, 28, 28), box.getPixel(2, 2));
        // (1, 3) is a diagonal neighbour, so its square still includes (2, 2) and gets the same
        // ninth.
        assertEquals(Color.rgb(28, 28, 28), box.getPixel(1, 3));
        // (0, 4) is two pixels from the centre on both axes, so its square misses the white pixel.
        assertEquals(Color.BLACK, box.getPixel(0, 4));
        // The Gaussian spreads the white pixel: less the further from the middle, none at the corner.
        Bitmap blurred = output("blurred");
        int middle = Color.red(blurred.getPixel(2, 2));
        int side = Color.red(blurred.getPixel(2, 1));
        int diagonal = Color.red(blurred.getPixel(1, 1));
        // The message shows the three red values if the order fails. middle below 255 shows the
        // blur takes light from the centre.
        assertTrue(middle + " > " + side + " > " + diagonal, 255 > middle && middle > side && side > diagonal && diagonal > 0);
        // (3, 2) and (2, 1) are both one step from the centre, so the blur gives them the same
        // value.
        assertEquals(side, Color.red(blurred.getPixel(3, 2)));
        // (0, 0) is two pixels away on each axis, and with radius 1 nothing reaches it.
        assertEquals(Color.BLACK, blurred.getPixel(0, 0));
        // img is read last to show that none of the four filters changed the input bitmap.
        assertEquals("the input stays as it was", Color.WHITE, output("img").getPixel(2, 2));
    }

    @Test
    public void wrongParametersGiveTheirCodesAndLeaveNoOutput() throws Exception {
        // In order: no filterName and the unknown 999 give 102. A missing inputImage, brightness
        // or 1001 radius gives 100, as does a three-entry minimum. A string in place of the image
        // or brightness, blur radii 0.9 and 26, radius 3 for 1003, a non-array minimum and a
        // string background image give 101. '1002.7' with radius 25.9 passes.
        assertEquals("102,102,100,101,100,101,101,101,101,100,101,ok,100,101", AppDriver.eval("(function () {\n"
                + "  var codes = [];\n"
                + "  function attempt(config) { try { apply(config); codes.push('ok'); } catch (e) { codes.push(e.code); } }\n"
                + "  function without(config) { try { f.applyFilter(config); codes.push('ok'); } catch (e) { codes.push(e.code); } }\n"
                + "  attempt({});\n"
                + "  attempt({filterName: 999});\n"
                + "  without({filterName: 1000, inputBrightness: 0.1});\n"
                + "  without({filterName: 1000, inputImage: 'img', inputBrightness: 0.1});\n"
                + "  attempt({filterName: 1000});\n"
                + "  attempt({filterName: 1000, inputBrightness: 'dim'});\n"
                + "  attempt({filterName: 1002, inputRadius: 0.9});\n"
                + "  attempt({filterName: 1002, inputRadius: 26});\n"
                + "  attempt({filterName: 1003, inputRadius: 3});\n"
                + "  attempt({filterName: 1007, inputMinComponents: [0, 0, 0], inputMaxComponents: [1, 1, 1, 1]});\n"
                + "  attempt({filterName: 1007, inputMinComponents: 0, inputMaxComponents: [1, 1, 1, 1]});\n"
                + "  attempt({filterName: '1002.7', inputRadius: 25.9});\n"
                + "  attempt({filterName: 1001});\n"
                + "  attempt({filterName: 1009, inputBackgroundImage: 'img'});\n"
                + "  return codes.join();\n"
                + "})()"));
        // A call that fails clears the output of the one before it; clearFilterData clears it too.
        assertEquals(true, AppDriver.eval("f.getOutputImage() === undefined"));
        // 1008 succeeds with nothing but the image, giving an output for clearFilterData to
        // remove.
        assertEquals(true, AppDriver.eval("apply({filterName: 1008}) !== undefined"));
        assertTrue(AppDriver.run("f.clearFilterData();"));
        assertEquals(true, AppDriver.eval("f.getOutputImage() === undefined"));
    }
}
