/*
 * Runs the ImageClassifier namespace on the colour models among the app's assets, feeding it
 * solid-colour bitmaps. It checks the labels and confidences the callback receives, that a
 * released classifier stays silent, and the codes thrown by bad configs and arguments. Pictures
 * reach the script as RawBytes through its give function. Results land in the script's found array
 * after the call returns, so each test waits on its length.
 */
package app.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.solvavo.android.AppDriver;
import com.solvavo.android.KonyMain;
import com.solvavo.api.io.RawBytes;
import com.solvavo.js.api.ImageClassifierLib;
import com.solvavo.js.api.RawBytesLib;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * voltmx.ImageClassifier on the example app's colour models (examples/hello/models), run by the
 * TensorFlow Lite stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ImageClassifierTest {
    /**
     * The quantized model's config, with modelType left out; its callback pushes each result list
     * into found, which setUp defines before any classifier is built.
     */
    static final String CONFIG = "{modelPath: 'models/colours_quant.model', labelsPath: 'models/colours.txt',"
            + " callback: function (results) { found.push(results); }}";

    @Before
    public void startApp() throws Exception {
        AppDriver.startApp();
        // Both arrays and give are globals that every test and givePicture rely on.
        AppDriver.run("var found = [], pictures = []; function give(p) { pictures.push(p); }");
    }

    /** Gives the script a picture of one colour as the next of its pictures. */
    private static void givePicture(int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        // The bitmap goes to give wrapped in RawBytes, so pictures[i] is the i-th picture given in
        // a test.
        KonyMain.getJsVm().findFunction("give").execute(new Object[]{new RawBytes(bitmap, 0L)});
    }

    @Test
    public void recognizeImageGivesTheLabelsWithTheModelsConfidences() throws Exception {
        givePicture(Color.rgb(220, 30, 20));
        givePicture(Color.rgb(20, 200, 40));
        // quant takes the default modelType, and float takes modelType 1 with the float model;
        // both share one labels file.
        assertTrue(AppDriver.run("var quant = new voltmx.ImageClassifier(" + CONFIG + ");\n"
                + "var float = new voltmx.ImageClassifier({modelType: 1, modelPath: 'models/colours_float.model',"
                + " labelsPath: 'models/colours.txt', callback: function (results) { found.push(results); }});\n"
                + "quant.recognizeImage(pictures[0]);\n"
                + "float.recognizeImage(pictures[1]);"));
        // The checks below take found[0] to be quant's red result and found[1] float's green one.
        AppDriver.idleUntil(() -> AppDriver.eval("found.length").equals(2.0));
        // Every label in the labels file comes back, with red first for the red picture.
        assertEquals("red,green,blue", AppDriver.eval("found[0].map(function (r) { return r.label; }).join()"));
        assertEquals("green", AppDriver.eval("found[1][0].label"));
        // The quantized model's confidences come in 255ths, the float model's as they are.
        double quantTop = (Double) AppDriver.eval("found[0][0].confidence");
        // A quantized confidence is a whole number of 255ths: 250/255, about 0.9804, times 255
        // gives 250.0, within 1e-3 of its rounding.
        assertEquals(Math.rint(quantTop * 255), quantTop * 255, 1e-3);
        assertTrue(quantTop > 0.9);
        // The float model's three confidences add up to 1.
        assertEquals(1.0, (Double) AppDriver.eval("found[1][0].confidence + found[1][1].confidence + found[1][2].confidence"), 1e-5);
        assertTrue((Double) AppDriver.eval("found[1][0].confidence") > 0.9);
    }

    @Test
    public void aReleasedClassifierGivesNoMoreResults() throws Exception {
        givePicture(Color.BLUE);
        assertTrue(AppDriver.run("var quant = new voltmx.ImageClassifier(" + CONFIG + ");\n"
                + "quant.releaseResource();\n"
                + "quant.recognizeImage(pictures[0]);\n"
                + "var other = new voltmx.ImageClassifier(" + CONFIG + ");\n"
                + "other.recognizeImage(pictures[0]);"));
        // Only one list arrives, from other: had the released classifier answered too, found would
        // hold two lists.
        AppDriver.idleUntil(() -> AppDriver.eval("found.length").equals(1.0));
        assertEquals("blue", AppDriver.eval("found[0][0].label"));
    }

    @Test
    public void wrongConfigsAndArgumentsThrowTheirCodes() throws Exception {
        // check pushes 'none' when the constructor or call does not throw, so a wrongly accepted
        // config shows up in codes.
        assertTrue(AppDriver.run("var codes = [];\n"
                + "function check(make) { try { make(); codes.push('none'); } catch (e) { codes.push(e.code); } }\n"
                + "var cb = function () {};\n"
                + "check(function () { new voltmx.ImageClassifier(); });\n"
                + "check(function () { new voltmx.ImageClassifier({}); });\n"
                + "check(function () { new voltmx.ImageClassifier('model'); });\n"
                + "check(function () { new voltmx.ImageClassifier({modelType: 'x', callback: cb}); });\n"
                + "check(function () { new voltmx.ImageClassifier({modelType: 2, callback: cb}); });\n"
                // The model's input type must be the modelType's: the quantized model is no float model.
                + "check(function () { new voltmx.ImageClassifier({modelType: 1, modelPath: 'models/colours_quant.model',"
                + " labelsPath: 'models/colours.txt', callback: cb}); });\n"
                + "check(function () { new voltmx.ImageClassifier({modelPath: 'models/none.model', labelsPath: 'models/colours.txt', callback: cb}); });\n"
                // A file that is no model, and labels that are not the model's outputs.
                + "check(function () { new voltmx.ImageClassifier({modelPath: 'models/colours.txt', labelsPath: 'models/colours.txt', callback: cb}); });\n"
                + "check(function () { new voltmx.ImageClassifier({modelPath: 'models/colours_quant.model', labelsPath: 'hello.js', callback: cb}); });\n"
                + "check(function () { new voltmx.ImageClassifier({modelPath: 'models/colours_quant.model', labelsPath: 'models/colours.txt'}); });\n"
                + "var quant = new voltmx.ImageClassifier(" + CONFIG + ");\n"
                + "check(function () { quant.recognizeImage('picture'); });\n"
                + "check(function () { quant.recognizeImage(); });"));
        // In order: no argument 100; an empty object, a string, modelType 'x', modelType 2, the
        // float type on the quantized model, a missing model file, a text file as the model and a
        // script file as the labels, 101 each; no callback 100; recognizeImage with a string or
        // with nothing, 100 each.
        assertEquals("100,101,101,101,101,101,101,101,101,101,100,100", AppDriver.eval("codes.join()"));
    }
}
