/*
 * Loads a model and its label list from app assets once, at construction. Each picture or NV21
 * camera frame is turned into row-major ARGB pixels, resampled to the model's input size and
 * passed to the subclass's run. The confidences are then sorted highest first, wrapped as
 * label/confidence tables and posted with the callback to the main handler. The interpreter is the
 * only shared resource: releaseResource closes it, and any later classification is skipped.
 */
package app.media;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.os.Bundle;
import android.os.Message;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.io.RawBytes;
import com.solvavo.js.api.KonyJSObject;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaTable;

import org.tensorflow.lite.DataType;
import org.tensorflow.lite.Interpreter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.List;

/**
 * An image classifier on a TensorFlow Lite model of the app (voltmx.ImageClassifier). Its config
 * table names the model ("modelPath") and its labels, a line each ("labelsPath"), both files of
 * the app's assets, and the function that gets the results ("callback"). A picture (a RawBytes)
 * or a camera frame (NV21) is scaled to the model's input and classified; the callback gets the
 * labels with their confidences, highest first: [{label, confidence}, ...]. ByteClassifier runs
 * quantized (uint8) models, FloatClassifier float ones.
 */
public abstract class ImageClassifier extends KonyJSObject {
    private static final String TAG = "KonyImageClassifier";
    private static final String MODEL_PATH = "modelPath";
    private static final String LABELS_PATH = "labelsPath";
    private static final String CALLBACK = "callback";

    protected Interpreter interpreter;
    protected final int inputWidth;
    protected final int inputHeight;
    protected final String[] labels;
    private final Function callback;

    /**
     * Validates in a fixed order and throws a LuaError with code 101 on the first failure:
     * callback, model file, model load, input type against the subclass, then label count. The
     * input tensor is read as batch, height, width, channels, so shape[1] is the height and
     * shape[2] the width.
     */
    protected ImageClassifier(Hashtable config, long handle) {
        this.handle = handle;
        Object callbackValue = config.get(CALLBACK);
        if (!(callbackValue instanceof Function)) {
            throw new LuaError(101, "Error", "Invalid type of value passed to \"callback\" key ,expected function");
        }
        callback = (Function) callbackValue;
        byte[] model = readAsset(config.get(MODEL_PATH), MODEL_PATH);
        try {
            // Any RuntimeException the interpreter throws while loading the bytes is reported
            // against modelPath.
            interpreter = new Interpreter(ByteBuffer.wrap(model));
        } catch (RuntimeException e) {
            throw new LuaError(101, "Error", "Invalid value passed to \"modelPath\" key: " + e.getMessage());
        }
        if (interpreter.getInputTensor(0).dataType() != getInputType()) {
            throw new LuaError(101, "Error", "Invalid value passed to \"modelType\" key: the model takes "
                    + interpreter.getInputTensor(0).dataType());
        }
        int[] shape = interpreter.getInputTensor(0).shape();
        inputHeight = shape[1];
        inputWidth = shape[2];
        List<String> names = new ArrayList<>();
        // Trimming also removes a trailing carriage return, and blank lines are skipped, so a file
        // that ends in a newline adds no empty label.
        for (String line : new String(readAsset(config.get(LABELS_PATH), LABELS_PATH), StandardCharsets.UTF_8).split("\n")) {
            if (!line.trim().isEmpty()) {
                names.add(line.trim());
            }
        }
        labels = names.toArray(new String[0]);
        // Requires one label per output column, because run sizes its output from labels.length
        // and classify indexes confidences by label.
        if (labels.length != interpreter.getOutputTensor(0).shape()[1]) {
            throw new LuaError(101, "Error", "Invalid value passed to \"labelsPath\" key: the model gives "
                    + interpreter.getOutputTensor(0).shape()[1] + " labels");
        }
    }

    /** The input type of the models this classifier runs. */
    protected abstract DataType getInputType();

    /** Runs the model on pixels (ARGB) of the input's size; a confidence for each label. */
    protected abstract float[] run(int[] pixels);

    /**
     * Reads the whole asset into memory. A path that is not a String fails before any I/O, and any
     * IOException from open, read or close is reported as a missing file for that key.
     */
    private static byte[] readAsset(Object path, String key) {
        if (!(path instanceof String)) {
            throw new LuaError(101, "Error", "Invalid type of value passed to \"" + key + "\" key ,expected string");
        }
        try {
            InputStream in = KonyMain.getAppContext().getAssets().open((String) path);
            try {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    bytes.write(buffer, 0, n);
                }
                return bytes.toByteArray();
            } finally {
                in.close();
            }
        } catch (IOException e) {
            throw new LuaError(101, "Error", "Invalid value passed to \"" + key + "\" key: no file " + path);
        }
    }

    /** Classifies a picture: a bitmap, or the bytes of an encoded one. */
    public void recognizeImage2(RawBytes image) {
        Bitmap bitmap = null;
        // Uses a Bitmap content as it is and decodes anything else. A null stream or a failed
        // decode leaves bitmap null, which ends in a LuaError with code 100.
        if (image.getContent() instanceof Bitmap) {
            bitmap = (Bitmap) image.getContent();
        } else {
            try {
                InputStream in = image.openInputStream2();
                if (in != null) {
                    bitmap = BitmapFactory.decodeStream(in);
                    in.close();
                }
            } catch (IOException e) {
                KonyApplication.getLogger().log(2, TAG, "reading the image: " + e);
            }
        }
        if (bitmap == null) {
            throw new LuaError(100, "Error", "insufficient/null/invalid param is passed to recognizeImage api");
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        classify(pixels, width, height);
    }

    /** Classifies a camera preview frame; only NV21 frames are taken. */
    public void recognizeFrame(byte[] data, int format, int width, int height) {
        // Other formats are only logged, with no error thrown, so the callback gets no result for
        // that frame.
        if (format != ImageFormat.NV21) {
            KonyApplication.getLogger().log(2, TAG, "frame format " + format + " is not NV21");
            return;
        }
        // NV21 stores width*height luma bytes followed by interleaved V,U bytes at half
        // resolution, so the indexing reads about one and a half frames of data.
        int[] pixels = new int[width * height];
        int frame = width * height;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int luma = Math.max(0, (data[y * width + x] & 0xff) - 16);
                // One V, U pair for each 2 by 2 block, after the Y plane.
                int chroma = frame + (y >> 1) * width + (x & ~1);
                int v = (data[chroma] & 0xff) - 128;
                int u = (data[chroma + 1] & 0xff) - 128;
                // Applies the BT.601 video-range conversion. The results can fall outside 0..255,
                // so clamp bounds each channel before it is packed into opaque ARGB.
                int r = Math.round(1.164f * luma + 1.596f * v);
                int g = Math.round(1.164f * luma - 0.813f * v - 0.391f * u);
                int b = Math.round(1.164f * luma + 2.018f * u);
                pixels[y * width + x] = 0xff000000 | clamp(r) << 16 | clamp(g) << 8 | clamp(b);
            }
        }
        classify(pixels, width, height);
    }

    private static int clamp(int value) {
        return Math.max(0, Math.min(255, value));
    }

    /** Scales the pixels to the model's input (the nearest pixel), runs it and posts the results. */
    private void classify(int[] pixels, int width, int height) {
        // After releaseResource the call is only logged, so recognize calls made after release
        // post nothing.
        if (interpreter == null) {
            KonyApplication.getLogger().log(2, TAG, "the classifier's resources are released");
            return;
        }
        int[] input = new int[inputWidth * inputHeight];
        for (int y = 0; y < inputHeight; y++) {
            for (int x = 0; x < inputWidth; x++) {
                // Samples the nearest source pixel under each output pixel's centre. For a height
                // of 480 and an inputHeight of 224, output row 0 reads source row 1 and row 223
                // reads 447*480/448 = 478.
                input[y * inputWidth + x] = pixels[((2 * y + 1) * height / (2 * inputHeight)) * width + (2 * x + 1) * width / (2 * inputWidth)];
            }
        }
        final float[] confidences = run(input);
        List<Integer> order = new ArrayList<>();
        for (int i = 0; i < labels.length; i++) {
            order.add(i);
        }
        // Sorts label indices by descending confidence. Collections.sort is stable, so labels with
        // equal confidence keep their file order.
        Collections.sort(order, new Comparator<Integer>() {
            @Override
            public int compare(Integer a, Integer b) {
                return Float.compare(confidences[b], confidences[a]);
            }
        });
        LuaTable results = new LuaTable();
        for (int i : order) {
            LuaTable result = new LuaTable();
            result.setTable("label", labels[i]);
            result.setTable("confidence", Double.valueOf(confidences[i]));
            results.add(result);
        }
        // The results reach the callback only through the main handler's queue: the message
        // carries the callback as obj, the sorted table under key0, and what set to 1.
        Message message = Message.obtain();
        message.what = 1;
        message.obj = callback;
        Bundle data = new Bundle(1);
        data.putSerializable("key0", results);
        message.setData(data);
        KonyMain.getMainHandler().sendMessage(message);
    }

    /** A buffer for the pixels' red, green and blue values, of bytesPerValue bytes each. */
    protected static ByteBuffer allocate(int[] pixels, int bytesPerValue) {
        // Allocates a direct buffer in native byte order, sized for exactly three values per
        // pixel, which FloatClassifier fills with relative puts.
        return ByteBuffer.allocateDirect(pixels.length * 3 * bytesPerValue).order(ByteOrder.nativeOrder());
    }

    /**
     * Closing once and clearing the field makes repeated calls no-ops and makes classify skip its
     * work from then on.
     */
    public void releaseResource() {
        if (interpreter != null) {
            interpreter.close();
            interpreter = null;
        }
    }
}
