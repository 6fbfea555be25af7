/*
 * Checks a script-built canvas by drawing its view into a bitmap and testing pixels at dp
 * positions, so each shape shows up as colour at known coordinates. Every test starts from FORM,
 * one 200 by 100 canvas with a single red line at y 10. drawn() waits for pending layout before
 * each capture, because shape calls take effect only after it. The library's calls and the shapes
 * it refuses are checked both by pixels and by the length of shapesData.
 */
package com.solvavo.api.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import com.seltatia.bocmyagentmobile.bocmyagentmobile;
import com.solvavo.android.AppDriver;
import com.solvavo.android.KonyMain;
import com.solvavo.js.api.CanvasLib;
import com.solvavo.js.api.FlexContainerJSLib;
import com.solvavo.js.api.FormJSLib;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The canvas as a script builds it on a shown form: the lines of its shapes drawn on its view (the
 * view drawn to a bitmap), the shapes CanvasLib's calls add, change and remove, and the shape data
 * it refuses. At mdpi one dp is one pixel; colours are RRGGBB then transparency.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CanvasTest {
    /**
     * The script every test runs first. Its one shape 'top' runs from x 0 to '100%' at y 10 with a
     * 4px stroke; on the 200dp canvas at mdpi, '100%' resolves to 200.
     */
    static final String FORM = "var frm = new voltmx.ui.Form2({id: 'frm', skin: 'slForm'}, {}, {});\n"
            + "var cv = new voltmx.ui.Canvas({id: 'cv', left: '0dp', top: '0dp', width: '200dp', height: '100dp',"
            + " shapesData: [{shapeid: 'top', shapeType: 0, points: [['0dp', '10dp'], ['100%', '10dp']],"
            + " strokeColor: 'ff000000', thickness: '4px'}]}, {}, {});\n"
            + "frm.add(cv); frm.show();\n";

    private bocmyagentmobile activity;

    @Before
    public void startApp() throws Exception {
        activity = AppDriver.startApp();
        assertTrue(AppDriver.run(FORM));
        // Waits until the canvas is found by its id tag and laid out. drawn() sizes its bitmap
        // from the view's width and height, and Bitmap.createBitmap throws on a zero size.
        AppDriver.idleUntil(() -> view() != null && view().getWidth() > 0);
    }

    private View view() {
        return activity.getWindow().getDecorView().findViewWithTag("cv");
    }

    /** The canvas as it draws now, after the layout its shape changes asked for. */
    private Bitmap drawn() throws Exception {
        // Shape changes request layout, so drawing before it finishes would capture the old
        // shapes.
        AppDriver.idleUntil(() -> !view().isLayoutRequested());
        Bitmap bitmap = Bitmap.createBitmap(view().getWidth(), view().getHeight(), Bitmap.Config.ARGB_8888);
        view().draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * A pixel counts as red only when red and alpha are high and green and blue are low.
     * Antialiased edges and the blue side line both fail it.
     */
    private static boolean red(int pixel) {
        return Color.red(pixel) > 200 && Color.green(pixel) < 60 && Color.blue(pixel) < 60 && Color.alpha(pixel) > 200;
    }

    @Test
    public void theShapesAreDrawnAndTheLibrarysCallsChangeThem() throws Exception {
        Bitmap bitmap = drawn();
        // y 10 is the centre of the line. x 20 and x 180 sample both ends of its 200 px span, and
        // y 60 lies far from its 4px stroke.
        assertTrue("the line across the top", red(bitmap.getPixel(20, 10)) && red(bitmap.getPixel(180, 10)));
        assertTrue(!red(bitmap.getPixel(20, 60)));

        assertTrue(AppDriver.run("cv.addShapes([{shapeid: 'side', shapeType: 0, points: [['50%', '0dp'], ['50%', '100%']],"
                + " strokeColor: '0000ff00', thickness: '6px'}]);"));
        bitmap = drawn();
        // The side line sits at '50%' of 200, which is x 100, and spans the full height. So (100,
        // 60) falls on it and on no other shape.
        int side = bitmap.getPixel(100, 60);
        assertTrue("the line down the middle", Color.blue(side) > 200 && Color.red(side) < 60);
        assertTrue(red(bitmap.getPixel(20, 10)));

        // The update gives only points, yet the stroke stays red, as the check at y 90 shows.
        assertTrue(AppDriver.run("cv.updateShapes([{shapeid: 'top', points: [['0dp', '90dp'], ['100%', '90dp']]}]);"));
        bitmap = drawn();
        assertTrue("the top line moved down", red(bitmap.getPixel(20, 90)) && !red(bitmap.getPixel(20, 10)));

        assertTrue(AppDriver.run("cv.removeShapes(['side']);"));
        bitmap = drawn();
        assertTrue(Color.blue(bitmap.getPixel(100, 60)) < 60);
        assertTrue(red(bitmap.getPixel(20, 90)));
        // Of 'top' and 'side', only 'top' remains after the removal.
        assertEquals(1.0, AppDriver.eval("cv.shapesData.length"));

        assertTrue(AppDriver.run("cv.clear();"));
        bitmap = drawn();
        assertTrue(!red(bitmap.getPixel(20, 90)));

        // A shape added after the clear can be removed again.
        assertTrue(AppDriver.run("cv.addShapes([{shapeid: 'side', shapeType: 0, points: [['50%', '0dp'], ['50%', '100%']],"
                + " strokeColor: '0000ff00', thickness: '6px'}]); cv.removeShapes(['side']);"));
        // The id freed by clear can be added and removed again within one script.
        assertTrue(Color.blue(drawn().getPixel(100, 60)) < 60);
    }

    @Test
    public void aDashedLineLeavesGaps() throws Exception {
        // With 10px dashes and 10px gaps starting at x 0, x 5 falls in the first dash, x 15 in the
        // first gap and x 25 in the second dash.
        assertTrue(AppDriver.run("cv.addShapes([{shapeid: 'dash', shapeType: 0, points: [['0dp', '50dp'], ['100%', '50dp']],"
                + " strokeColor: 'ff000000', thickness: '2px', lineStyle: 1, lineStyleConfig: ['10px', '10px']}]);"));
        Bitmap bitmap = drawn();
        assertTrue(red(bitmap.getPixel(5, 50)));
        assertTrue("a gap of the dashes", !red(bitmap.getPixel(15, 50)));
        assertTrue(red(bitmap.getPixel(25, 50)));
    }

    @Test
    public void wrongShapesAndCallsThrowTheirCodesAndLeaveTheShapes() throws Exception {
        String[] calls = {
                "cv.addShapes([{shapeType: 0, points: [['0dp', '0dp'], ['1dp', '1dp']]}])",
                "cv.addShapes([{shapeid: 'top', shapeType: 0, points: [['0dp', '0dp'], ['1dp', '1dp']]}])",
                "cv.addShapes([{shapeid: 'x', shapeType: 1, points: [['0dp', '0dp'], ['1dp', '1dp']]}])",
                "cv.addShapes([{shapeid: 'x', shapeType: 0, points: [['0dp', '0dp'], ['1em', '1dp']]}])",
                "cv.updateShapes('top')", "cv.addShapes()", "cv.clear(1)", "cv.removeShapes('top')"};
        // Paired with calls by index. The four bad shapes (no id, an id already used, shapeType 1,
        // an 'em' unit) expect 6001. The four calls with wrong arguments expect 11001. eval
        // returns JS numbers as doubles.
        double[] codes = {6001, 6001, 6001, 6001, 11001, 11001, 11001, 11001};
        for (int i = 0; i < calls.length; i++) {
            assertEquals(calls[i], codes[i], AppDriver.eval("(function () { try { " + calls[i] + "; } catch (e) { return e.code; } })()"));
        }
        // A batch with a bad shape adds none of its shapes.
        assertEquals(6001.0, AppDriver.eval("(function () { try { cv.addShapes([{shapeid: 'ok', shapeType: 0,"
                + " points: [['0dp', '0dp'], ['1dp', '1dp']]}, {shapeid: 'ok', shapeType: 0, points: []}]); } catch (e) { return e.code; } })()"));
        // The batch's valid first shape was not kept either. Only 'top' is left, and it still
        // draws at y 10.
        assertEquals(1.0, AppDriver.eval("cv.shapesData.length"));
        assertTrue(red(drawn().getPixel(20, 10)));
    }
}
