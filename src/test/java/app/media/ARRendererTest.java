/*
 * Drives the AR widget end to end inside a Robolectric-run app. Each test builds a form through
 * the JavaScript VM, starts rendering and arranges the planes, points and images in view. It then
 * advances frames on the main looper and checks both the script's results and the Sceneform scene.
 * Callback results are gathered as status-and-message strings in the script's statuses array, so
 * tests wait for a count and compare the joined text. Setup prepares a device that meets the AR
 * requirements and writes the model and image files the scripts name.
 */
package app.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.google.ar.core.Anchor;
import com.google.ar.core.Plane;
import com.google.ar.core.Session;
import com.google.ar.sceneform.AnchorNode;
import com.google.ar.sceneform.Node;
import com.google.ar.sceneform.Scene;
import com.google.ar.sceneform.rendering.ModelRenderable;
import com.google.ar.sceneform.rendering.ViewRenderable;
import com.google.ar.sceneform.ux.TransformableNode;
import com.seltatia.bocmyagentmobile.bocmyagentmobile;
import com.solvavo.android.AppDriver;
import com.solvavo.android.KonyMain;
import com.solvavo.js.api.ARRendererLibrary;
import com.solvavo.js.api.FlexContainerJSLib;
import com.solvavo.js.api.FormJSLib;
import com.solvavo.vmintf.KonyJavaScriptVM;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The AR widget (voltmx.ui.LuaAR, methods from voltmx.ui.ARRenderer) on a shown form, over the
 * ARCore and Sceneform stand-ins: the test tells the session what its camera sees and lets its
 * frames run. The app is a wrapper app here, so models and images are files of its data folder.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class ARRendererTest {
    /**
     * The %s slot sits inside the widget's property object after placeholderText, so extra
     * properties are passed starting with a comma. report records every callback result as "status
     * message", for example "1 Model Added Successfully".
     */
    private static final String FORM = "var statuses = [];\n"
            + "function report(r) { statuses.push(r.status + ' ' + r.message); }\n"
            + "var frm = new voltmx.ui.Form2({id: 'frm'}, {}, {});\n"
            + "var ar = new voltmx.ui.LuaAR({id: 'ar', left: '0dp', top: '0dp', width: '320dp', height: '480dp',"
            + " placeholderText: 'Point at the floor'%s}, {}, {});\n"
            + "frm.add(ar); frm.show();\n";

    private bocmyagentmobile activity;

    @Before
    public void startApp() throws Exception {
        activity = AppDriver.startApp();
        KonyJavaScriptVM vm = KonyMain.getJsVm();
        // The device: OpenGL ES 3.0 and the camera permission.
        ConfigurationInfo gles = new ConfigurationInfo();
        gles.reqGlEsVersion = 0x30000;
        shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gles);
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        KonyMain.setAppMode(3);
        // The name chair resolves to this file; a name with no file, such as table, is reported as
        // file not found.
        try (FileOutputStream model = new FileOutputStream(new File(activity.getFilesDir(), "chair.sfb"))) {
            model.write(new byte[] {1, 2, 3});
        }
        // poster.png serves as the reference image and logo.png as the overlay source in the
        // image-detection tests.
        writeImage("poster.png");
        writeImage("logo.png");
    }

    private void writeImage(String name) throws Exception {
        // PNG is lossless, so the quality argument 100 has no effect on the bytes.
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(new File(activity.getFilesDir(), name))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** Shows the widget `ar` (with the extra properties) and starts its rendering; the renderer once its session runs. */
    private ARRenderer showAndRender(String properties) throws Exception {
        // startRendering runs in the same script as the form. The session is not there yet when
        // the script returns, so the helper idles until it is.
        assertTrue(AppDriver.run(String.format(FORM, properties) + "ar.startRendering();"));
        AppDriver.idleUntil(() -> session() != null);
        return renderer();
    }

    private ARRenderer renderer() throws Exception {
        return ((ARWidget) AppDriver.eval("ar")).renderer;
    }

    private Session session() throws Exception {
        ARRenderer renderer = renderer();
        // Each level may be absent: before startRendering and after stopRendering the fragment is
        // null, and the scene view or session may not exist yet, so null means not running.
        ArOverlayFragment fragment = renderer == null ? null : renderer.arFragment;
        return fragment == null || fragment.getArSceneView() == null ? null : fragment.getArSceneView().getSession();
    }

    private Scene scene() throws Exception {
        return renderer().arFragment.getArSceneView().getScene();
    }

    /** Lets the session's next frame run. */
    private static void frame() {
        // Advancing the main looper's clock by 20 ms runs the work posted for the session's next
        // frame.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    private static void waitForStatuses(int count) throws Exception {
        // Numbers come back from the script as Double, so the count is compared as a double.
        AppDriver.idleUntil(() -> AppDriver.eval("statuses.length").equals((double) count));
        assertEquals((double) count, AppDriver.eval("statuses.length"));
    }

    @Test
    public void theWidgetShowsTheCameraSceneWhileRendering() throws Exception {
        assertTrue(AppDriver.run(String.format(FORM, "")));
        // Waits for attachment before reading text, since the widget's views are built once the
        // form is shown.
        AppDriver.idleUntil(() -> renderer() != null && renderer().isAttachedToWindow());
        ARRenderer renderer = renderer();
        // Before rendering, the widget shows only its placeholder text and has no fragment.
        assertEquals("Point at the floor\n", AppDriver.texts(renderer));
        assertNull(renderer.arFragment);

        assertTrue(AppDriver.run("ar.startRendering();"));
        AppDriver.idleUntil(() -> session() != null);
        // The fragment's view is a direct child of the widget while rendering.
        assertSame(renderer, renderer.arFragment.getView().getParent());
        frame();
        assertNotNull("the session's frames run", renderer.arFragment.getArSceneView().getArFrame());

        assertTrue(AppDriver.run("ar.stopRendering();"));
        // Stopping removes the fragment from the activity and leaves a single child, the
        // placeholder again.
        AppDriver.idleUntil(() -> renderer.arFragment == null && renderer.getChildCount() == 1);
        assertTrue(activity.getSupportFragmentManager().getFragments().stream().noneMatch(f -> f instanceof ArOverlayFragment));
        assertEquals("Point at the floor\n", AppDriver.texts(renderer));
    }

    @Test
    public void aModelIsPlacedOnTheNearestPlaneAndRemoved() throws Exception {
        showAndRender("");
        Session session = session();
        // Two floors, at 2 m and 1 m; the anchor lands on the nearer one, so its pose has tz -1
        // with the camera looking down negative z.
        session.seePlane(Plane.Type.HORIZONTAL_UPWARD_FACING, 2f);
        session.seePlane(Plane.Type.HORIZONTAL_UPWARD_FACING, 1f);
        frame();
        // Position values are numeric strings, and the scale of 2 is applied to the anchor node,
        // as the local-scale check shows.
        assertTrue(AppDriver.run("ar.add([{id: 'chair', name: 'chair', modelConfig: {position: {x: '50', y: '50'},"
                + " scale: {sx: 2, sy: 2, sz: 2}, callback: report}}]);"));
        waitForStatuses(1);
        assertEquals("1 Model Added Successfully", AppDriver.eval("statuses[0]"));
        AnchorNode node = (AnchorNode) scene().getChildren().get(0);
        assertEquals(1, scene().getChildren().size());
        Anchor anchor = node.getAnchor();
        assertEquals(-1f, anchor.getPose().tz(), 0f);
        assertTrue(session.getAllAnchors().contains(anchor));
        assertEquals(2f, node.getLocalScale().x, 0f);
        Node model = node.getChildren().get(0);
        assertTrue(model instanceof TransformableNode && model.getRenderable() instanceof ModelRenderable);

        // Removal detaches the anchor from the session, empties the scene and drops the id from
        // models.
        assertTrue(AppDriver.run("ar.remove(['chair']);"));
        AppDriver.idleUntil(() -> scene().getChildren().isEmpty());
        assertTrue(scene().getChildren().isEmpty());
        assertTrue(session.getAllAnchors().isEmpty());
        assertTrue(renderer().models.isEmpty());
    }

    @Test
    public void theSceneConfigsAnchorTypePicksTheTrackable() throws Exception {
        showAndRender(", sceneConfig: {anchorType: 2}");
        Session session = session();
        // A point at 0.5 m, a wall at 3 m and a floor at 2 m are all in view, so each anchorType
        // picks a different hit: 2 takes the wall at tz -3, 1 the floor at -2 and 3 the point at
        // -0.5.
        session.seePoint(0.5f);
        session.seePlane(Plane.Type.VERTICAL, 3f);
        session.seePlane(Plane.Type.HORIZONTAL_UPWARD_FACING, 2f);
        frame();
        String add = "ar.add([{id: '%s', name: 'chair', modelConfig: {callback: report}}]);";
        assertTrue(AppDriver.run(String.format(add, "onWall")));
        waitForStatuses(1);
        // A sceneConfig change reaches the renderer later, so each add waits until hitType shows
        // the new type.
        assertTrue(AppDriver.run("ar.sceneConfig = {anchorType: 1};"));
        AppDriver.idleUntil(() -> renderer().hitType == 1);
        assertTrue(AppDriver.run(String.format(add, "onFloor")));
        waitForStatuses(2);
        assertTrue(AppDriver.run("ar.sceneConfig = {anchorType: 3};"));
        AppDriver.idleUntil(() -> renderer().hitType == 3);
        assertTrue(AppDriver.run(String.format(add, "onPoint")));
        waitForStatuses(3);
        assertEquals(-3f, renderer().models.get("onWall").getAnchor().getPose().tz(), 0f);
        assertEquals(-2f, renderer().models.get("onFloor").getAnchor().getPose().tz(), 0f);
        assertEquals(-0.5f, renderer().models.get("onPoint").getAnchor().getPose().tz(), 0f);

        // A nearer wall at 1 m is added. anchorType 0 takes the nearest plane of any orientation,
        // giving -1, and passes over the point at 0.5 m because it is not a plane.
        session.seePlane(Plane.Type.VERTICAL, 1f);
        frame();
        assertTrue(AppDriver.run("ar.sceneConfig = {anchorType: 0};"));
        AppDriver.idleUntil(() -> renderer().hitType == 0);
        assertTrue(AppDriver.run(String.format(add, "onPlane")));
        waitForStatuses(4);
        assertEquals("any plane, the nearest", -1f, renderer().models.get("onPlane").getAnchor().getPose().tz(), 0f);
        // Four adds leave four anchor nodes, one per model.
        assertEquals(4, scene().getChildren().size());
    }

    @Test
    public void modelsThatCannotBePlacedAreReportedAndTheirIdsFreed() throws Exception {
        showAndRender(", sceneConfig: {anchorType: 2}");
        // A directory named like a model exists at a path but cannot be read as one, which drives
        // the load failure below.
        new File(activity.getFilesDir(), "folder.sfb").mkdir();
        // Seven faulty calls in one script each report status 0 through their own callback, in
        // call order; 5 prints as 5.0 because script numbers are doubles.
        assertTrue(AppDriver.run("ar.add([{name: 'chair', modelConfig: {callback: report}}]);\n"
                + "ar.add([{id: 'x', modelConfig: {callback: report}}]);\n"
                + "ar.add([{id: 'x', name: 'table', modelConfig: {callback: report}}]);\n"
                + "ar.add([{id: 'x', name: 'chair', modelConfig: {modelLocationType: 5, callback: report}}]);\n"
                + "ar.add([{id: 'x', name: 'chair', modelConfig: {position: {x: 'left'}, callback: report}}]);\n"
                + "ar.add([{id: 'x', name: 'chair', modelConfig: {scale: {sx: 'big'}, callback: report}}]);\n"
                + "ar.hostCloudAnchor([{id: 'x', name: 'chair', modelConfig: {callback: report}, onHostedCallback: report}]);"));
        waitForStatuses(7);
        String dir = activity.getFilesDir().getAbsolutePath();
        assertEquals("0 Missing argument/Invalid argument id,0 Missing argument/Invalid argument name,"
                + "0 file not found in following location " + dir + "/table.sfb,"
                + "0 modelLocationType 5.0 is not supported,0 Invalid parameter value x in position,"
                + "0 Invalid parameter value sx in scale,0 enableCloudAnchors is not set on ARRenderer",
                AppDriver.eval("statuses.join()"));

        // No frame yet names a vertical plane; a model that cannot be read fails to load. Both ids
        // are free again, and a second model under a taken id is refused.
        session().seePlane(Plane.Type.HORIZONTAL_UPWARD_FACING, 1f);
        frame();
        // The second add of x is refused before the first is placed, so Ambiguous ID comes first.
        // The first x then fails at the default point 160,240, the centre of the 320 by 480 dp
        // widget at one pixel per dp.
        assertTrue(AppDriver.run("ar.add([{id: 'x', name: 'chair', modelConfig: {callback: report}}]);\n"
                + "ar.add([{id: 'x', name: 'chair', modelConfig: {callback: report}}]);\n"
                + "ar.add([{id: 'y', name: '" + dir + "/folder.sfb', modelConfig: {modelLocationType: 1, callback: report}}]);"));
        waitForStatuses(10);
        assertEquals("0 Ambiguous ID,model with id x is already exists,0 Couldn't find Trackable for given x:160.0,y:240.0,"
                + "0 Loading of Model Failed", AppDriver.eval("statuses.slice(7).join()"));
        assertTrue(renderer().models.isEmpty());
        assertTrue(scene().getChildren().isEmpty());
    }

    @Test
    public void imageDetectionPutsTheOverlayOnTheImagesTheCameraSees() throws Exception {
        showAndRender("");
        // Configuration is confirmed through the callback with status 1 before any image is seen.
        assertTrue(AppDriver.run("ar.startARImageDetection([{referenceImage: 'poster.png',"
                + " overlay: {src: 'logo.png', type: 'image'}}], report);"));
        waitForStatuses(1);
        assertEquals("1 Configured Successfully", AppDriver.eval("statuses[0]"));
        Session session = session();
        assertNull("an image the database does not name", session.seeImage("other.png", 0.2f, 0.3f));
        assertNotNull(session.seeImage("poster.png", 0.2f, 0.3f));
        frame();
        // The overlay needs both the anchor node and its child view node, so the wait checks for
        // both levels.
        AppDriver.idleUntil(() -> !scene().getChildren().isEmpty()
                && !scene().getChildren().get(0).getChildren().isEmpty());
        assertEquals(1, scene().getChildren().size());
        AnchorNode overlay = (AnchorNode) scene().getChildren().get(0);
        assertTrue(overlay instanceof ImageOverlayNode);
        assertTrue(session.getAllAnchors().contains(overlay.getAnchor()));
        ImageView image = (ImageView) ((ViewRenderable) overlay.getChildren().get(0).getRenderable()).getView();
        assertNotNull(image.getDrawable());
        // The image's extent times 250 at one pixel a dp: 0.2 m wide and 0.3 m high.
        assertEquals(51, image.getLayoutParams().width);
        assertEquals(76, image.getLayoutParams().height);
        // Seeing the same image again on a later frame keeps the single overlay rather than adding
        // another.
        session.seeImage("poster.png", 0.2f, 0.3f);
        frame();
        assertEquals("one overlay for each image", 1, scene().getChildren().size());

        // Stopping removes the overlay and drops the image from what the session looks for, as the
        // null seeImage below shows.
        assertTrue(AppDriver.run("ar.stopARImageDetection();"));
        AppDriver.idleUntil(() -> scene().getChildren().isEmpty());
        assertTrue(scene().getChildren().isEmpty());
        assertNull("the session no longer looks for it", session.seeImage("poster.png", 0.2f, 0.3f));
    }

    @Test
    public void imageDetectionErrorsReachTheCallback() throws Exception {
        assertTrue(AppDriver.run(String.format(FORM, "")));
        // Only the widget is waited for, not a session, since the first call must run before
        // rendering starts.
        AppDriver.idleUntil(() -> renderer() != null);
        String detect = "ar.startARImageDetection([%s], report);\n";
        // Detection before startRendering is reported through the callback, not thrown.
        assertTrue(AppDriver.run(String.format(detect, "{referenceImage: 'poster.png', overlay: {src: 'logo.png', type: 'image'}}")));
        waitForStatuses(1);
        assertTrue(AppDriver.run("ar.startRendering();"));
        AppDriver.idleUntil(() -> session() != null);
        // Six faulty configs in one script are reported in order: no referenceImage, a reference
        // file that does not exist, no overlay, no src, type sound, and a video whose src is
        // missing. The last shows that video is an accepted type.
        assertTrue(AppDriver.run(String.format(detect, "{overlay: {src: 'logo.png', type: 'image'}}")
                + String.format(detect, "{referenceImage: 'missing.png', overlay: {src: 'logo.png', type: 'image'}}")
                + String.format(detect, "{referenceImage: 'poster.png'}")
                + String.format(detect, "{referenceImage: 'poster.png', overlay: {type: 'image'}}")
                + String.format(detect, "{referenceImage: 'poster.png', overlay: {src: 'logo.png', type: 'sound'}}")
                + String.format(detect, "{referenceImage: 'poster.png', overlay: {src: 'missing.png', type: 'video'}}")));
        waitForStatuses(7);
        assertEquals("0 Please make sure ARRenderer is added and startRendering is called,0 referenceImage not found,"
                + "0 resource with name missing.png not found,0 overlay config not found for poster.png,"
                + "0 overlay src not found for poster.png,0 overlay type is not valid for poster.png,"
                + "0 resource with name missing.png not found", AppDriver.eval("statuses.join()"));
    }

    @Test
    public void hostingACloudAnchorFailsForTheCloudServiceIsNotHere() throws Exception {
        // enableCloudAnchors lets hostCloudAnchor place the model first; the hosting itself is
        // checked on the next frame.
        showAndRender(", enableCloudAnchors: true");
        session().seePlane(Plane.Type.HORIZONTAL_UPWARD_FACING, 1f);
        frame();
        assertTrue(AppDriver.run("var hosted = [];\n"
                + "ar.hostCloudAnchor([{id: 'chair', name: 'chair', modelConfig: {callback: report},"
                + " onHostedCallback: function (r) { hosted.push(r.status + ' ' + r.id + ' ' + r.message); }}]);"));
        waitForStatuses(1);
        assertEquals("1 Model Added Successfully", AppDriver.eval("statuses[0]"));
        // On this frame the session reports ERROR_SERVICE_UNAVAILABLE, and the failed model is
        // then taken out of models and the scene.
        frame();
        AppDriver.idleUntil(() -> AppDriver.eval("hosted.length").equals(1.0));
        assertEquals("0 chair Error in hosting cloud anchor\nERROR_SERVICE_UNAVAILABLE", AppDriver.eval("hosted[0]"));
        assertTrue(renderer().models.isEmpty());
        assertTrue(scene().getChildren().isEmpty());
    }

    @Test
    public void wrongCallsThrowTheirCodes() throws Exception {
        assertTrue(AppDriver.run(String.format(FORM, "")));
        // Malformed arguments throw at once with code 100 on the instance, unlike bad entries
        // inside a valid list, which go to the callback. Calling instance methods on
        // voltmx.ui.ARRenderer itself throws 101.
        assertTrue(AppDriver.run("var codes = [];\n"
                + "try { ar.add(); } catch (e) { codes.push(e.code); }\n"
                + "try { ar.add([]); } catch (e) { codes.push(e.code); }\n"
                + "try { ar.remove('chair'); } catch (e) { codes.push(e.code); }\n"
                + "try { ar.startARImageDetection([{referenceImage: 'poster.png'}]); } catch (e) { codes.push(e.code); }\n"
                + "try { ar.startARImageDetection([], report); } catch (e) { codes.push(e.code); }\n"
                + "try { ar.resolveCloudAnchor({}); } catch (e) { codes.push(e.code); }\n"
                + "try { voltmx.ui.ARRenderer.startRendering(); } catch (e) { codes.push(e.code); }\n"
                + "try { voltmx.ui.ARRenderer.stopARImageDetection(); } catch (e) { codes.push(e.code); }"));
        assertEquals("100,100,100,100,100,100,101,101", AppDriver.eval("codes.join()"));
    }
}
