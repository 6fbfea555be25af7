/*
 * Holds the result of the last image filter a script applied. applyFilter reads a numeric filter
 * code and an input image from a configuration map, checks the parameters each filter needs, runs
 * the filter through RenderScript kernels or BitmapFilters helpers, and stores the bitmap;
 * getOutputImage wraps it in a new script image object and clear drops it. Bad input raises
 * LuaError: code 100 when a value is missing or too short, 101 when it is invalid or out of range,
 * 102 for an unknown filter code.
 */
package com.solvavo.api.filters;

import android.graphics.Bitmap;
import android.graphics.PorterDuff;

import androidx.renderscript.Allocation;
import androidx.renderscript.Element;
import androidx.renderscript.Float4;
import androidx.renderscript.RenderScript;
import androidx.renderscript.ScriptIntrinsicBlur;
import androidx.renderscript.Type;

import com.solvavo.android.KonyMain;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.js.api.KonyJSObject;
import com.solvavo.rs.ScriptC_Brightness;
import com.solvavo.rs.ScriptC_ColorClamp;
import com.solvavo.rs.ScriptC_Convolve;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;
import com.solvavo.vmintf.KonyJSVM;

import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

import app.media.KonyImage;

public final class ImageFilter extends KonyJSObject {

    /**
     * Stays null until a filter succeeds, and is reset at the start of every applyFilter call and
     * by clear.
     */
    private Bitmap outputImage;

    /**
     * objRef is the handle of the script-side object this filter backs, as supplied by
     * FilterLib.createInstance.
     */
    public ImageFilter(long objRef) {
        this.handle = objRef;
    }

    /**
     * Accepts only filter codes 1000 to 1021; any other code throws. The input image is fetched
     * before the switch, so a missing image is reported before an unknown filter code.
     */
    public final void applyFilter(Hashtable config) {

        // clear previous output image
        this.outputImage = null;
        // filterName carries a number, not a name; the converted value is cast to Double below,
        // and a value that cannot be converted (null) is reported as an invalid filter name.
        Object rawFilterType = CommonUtil.convertToType(config.get("filterName"), 1);

        // Because the old output was cleared first, a call that throws here or later leaves
        // getOutputImage returning null.
        if (rawFilterType == null) {
            throw new LuaError(102, "Error", "Invalid filter name");
        }
        // The code is truncated to int, so 1002.7 selects case 1002.
        final int filterType = ((Double) rawFilterType).intValue();
        Bitmap output = null;
        final Bitmap inputImage = this.getBitmapParameter(config, "inputImage");
        switch (filterType) {
            // Runs the Convolve script; the truncated radius is passed as is, with no range check
            // in this case.
            case 1001: {
                Object rawRadius = config.get("inputRadius");
                if (rawRadius == null || rawRadius == LuaNil.nil) {
                    throw new LuaError(100, "Error", "Parameter inputRadius required");
                }
                Double d = (Double) CommonUtil.convertToType(rawRadius, 1);
                if (d == null) {
                    throw new LuaError(101, "Error", "Invalid value for parameter inputRadius");
                }

                // intValue truncates toward zero, so a radius of 3.9 becomes 3.
                int radius = d.intValue();
                final int w = inputImage.getWidth();
                final int h = inputImage.getHeight();

                // Each RenderScript filter creates its own context and destroys it and its script
                // at the end; neither is reused between calls.
                final RenderScript rs2 = RenderScript.create(KonyMain.getAppContext());
                Allocation alloc = Allocation.createFromBitmap(rs2, inputImage, Allocation.MipmapControl.MIPMAP_NONE,
                        128);
                alloc.copyFrom(inputImage);

                ScriptC_Convolve rs3 = new ScriptC_Convolve(rs2);
                rs3.set_width(w);
                rs3.set_height(h);
                rs3.set_radius(radius);
                rs3.set_pixelAlloc(alloc);

                // Allocation holding the packed (x << 16 | y) coordinate of every pixel,
                // used as the input the script iterates over.
                Allocation ot = Allocation.createTyped(rs2,
                        new Type.Builder(rs2, Element.U32(rs2)).setX(inputImage.getWidth())
                                .setY(inputImage.getHeight()).create(), 1);
                // With the row-major loop below, pixel x=3, y=5 is stored as (3 << 16) | 5 =
                // 196613; the halves stay separable while y is below 65536.
                int[] idmap = new int[inputImage.getWidth() * inputImage.getHeight()];
                int c = 0;
                for (int y = 0; y < h; y++) {
                    for (int x = 0; x < w; x++) {
                        idmap[c] = (x << 16) | y;
                        c++;
                    }
                }
                ot.copy2DRangeFrom(0, 0, inputImage.getWidth(), inputImage.getHeight(), idmap);

                output = Bitmap.createBitmap(inputImage.getWidth(), inputImage.getHeight(),
                        inputImage.getConfig());
                // alloc2 reuses the input allocation's type, so the output has the input's width,
                // height and element format.
                Allocation alloc2 = Allocation.createTyped(rs2, alloc.getType(), 128);
                // The iterated input holds only coordinates, so the pixel data reaches the script
                // through pixelAlloc, set above.
                rs3.forEach_root(ot, alloc2);
                alloc2.copyTo(output);

                rs3.destroy();
                rs2.destroy();
            }
            break;
            // inputBrightness is passed as a float fraction to the Brightness script, which maps
            // allocRs into outRs one pixel at a time.
            case 1000: {
                Object rawBrightness = config.get("inputBrightness");
                if (rawBrightness == null || rawBrightness == LuaNil.nil) {
                    throw new LuaError(100, "Error", "Parameter inputBrightness required");
                }
                Double d = (Double) CommonUtil.convertToType(rawBrightness, 1);
                if (d == null) {
                    throw new LuaError(101, "Error", "Invalid value for parameter inputBrightness");
                }

                float brightness = d.floatValue();
                final RenderScript rs4 = RenderScript.create(KonyMain.getAppContext());
                Allocation allocRs = Allocation.createFromBitmap(rs4, inputImage);
                allocRs.copyFrom(inputImage);

                Allocation outRs = Allocation.createTyped(rs4, allocRs.getType());
                ScriptC_Brightness brightRs = new ScriptC_Brightness(rs4);
                brightRs.set_fraction(brightness);
                brightRs.forEach_root(allocRs, outRs);
                output = Bitmap.createBitmap(inputImage.getWidth(), inputImage.getHeight(), inputImage.getConfig());
                outRs.copyTo(output);

                brightRs.destroy();
                rs4.destroy();
                break;
            }
            // Uses the platform's intrinsic blur, which takes radii in (0, 25], hence the check:
            // 0.5 truncates to 0 and is rejected, while 25.9 truncates to 25 and passes.
            case 1002: {
                Object rawRadius = config.get("inputRadius");
                if (rawRadius == null || rawRadius == LuaNil.nil) {
                    throw new LuaError(100, "Error", "Parameter inputRadius required");
                }
                Double d = (Double) CommonUtil.convertToType(rawRadius, 1);
                if (d == null) {
                    throw new LuaError(101, "Error", "Invalid parameter inputRadius");
                }

                int radius = d.intValue();
                if (radius <= 0 || radius > 25) {
                    throw new LuaError(101, "Error", "Parameter inputRadius out of range. Supported range 0 < inputRadius <= 25");
                }

                final RenderScript rs = RenderScript.create(KonyMain.getAppContext());
                Allocation blurInput = Allocation.createFromBitmap(rs, inputImage, Allocation.MipmapControl.MIPMAP_NONE,
                        Allocation.USAGE_SCRIPT);
                Allocation blurOutput = Allocation.createTyped(rs, blurInput.getType());
                // The kernel is built for U8_4 elements, so the input bitmap is expected to hold
                // four 8-bit channels per pixel.
                ScriptIntrinsicBlur blurKernal = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
                blurKernal.setInput(blurInput);
                blurKernal.setRadius(radius);
                blurKernal.forEach(blurOutput);

                output = Bitmap.createBitmap(inputImage.getWidth(), inputImage.getHeight(), inputImage.getConfig());
                blurOutput.copyTo(output);
                blurKernal.destroy();
                rs.destroy();
                break;
            }

            // Cases 1003 to 1005 share the same checks and accept only radius 1 or 2 after
            // truncation, so 2.5 passes as 2; BitmapFilters does the pixel work.
            case 1003: {
                Object rawRadius = config.get("inputRadius");
                if (rawRadius == null || rawRadius == LuaNil.nil) {
                    throw new LuaError(100, "Error", "Parameter inputRadius required");
                }
                Double d = (Double) CommonUtil.convertToType(rawRadius, 1);
                if (d == null) {
                    throw new LuaError(101, "Error", "Invalid parameter inputRadius");
                }

                int radius = d.intValue();
                if (radius != 1 && radius != 2) {
                    throw new LuaError(101, "Error", "Parameter inputRadius out of range. Valid values are 1 or 2");
                }
                output = BitmapFilters.firstRadiusFilter(inputImage, radius);
                break;
            }
            case 1004: {
                Object rawRadius = config.get("inputRadius");
                if (rawRadius == null || rawRadius == LuaNil.nil) {
                    throw new LuaError(100, "Error", "Parameter inputRadius required");
                }
                Double d = (Double) CommonUtil.convertToType(rawRadius, 1);
                if (d == null) {
                    throw new LuaError(101, "Error", "Invalid parameter inputRadius");
                }

                int radius = d.intValue();
                if (radius != 1 && radius != 2) {
                    throw new LuaError(101, "Error", "Parameter inputRadius out of range. Valid values are 1 or 2");
                }
                output = BitmapFilters.secondRadiusFilter(inputImage, radius);
                break;
            }
            case 1005: {
                Object rawRadius = config.get("inputRadius");
                if (rawRadius == null || rawRadius == LuaNil.nil) {
                    throw new LuaError(100, "Error", "Parameter inputRadius required");
                }
                Double d = (Double) CommonUtil.convertToType(rawRadius, 1);
                if (d == null) {
                    throw new LuaError(101, "Error", "Invalid value for parameter inputRadius");
                }

                int radius = d.intValue();
                if (radius != 1 && radius != 2) {
                    throw new LuaError(101, "Error", "Parameter inputRadius out of range. Valid values are 1 or 2");
                }
                output = BitmapFilters.thirdRadiusFilter(inputImage, radius);
                break;
            }
            // ColorEffects filters
            case 1006:
                // Each of the five parameters must be a table of at least four numbers; the R, G,
                // B and A vectors and the bias vector go to colorMatrix in that order.
                output = BitmapFilters.colorMatrix(inputImage, this.getFloatArrayParameter(config, "inputRVector"),
                        this.getFloatArrayParameter(config, "inputGVector"),
                        this.getFloatArrayParameter(config, "inputBVector"),
                        this.getFloatArrayParameter(config, "inputAVector"),
                        this.getFloatArrayParameter(config, "inputBiasVector"));
                break;
            case 1007: {
                // Both vectors need four numbers, packed into Float4 in table order for the
                // ColorClamp script.
                float[] min = this.getFloatArrayParameter(config, "inputMinComponents");
                float[] max = this.getFloatArrayParameter(config, "inputMaxComponents");

                final RenderScript rs6 = RenderScript.create(KonyMain.getAppContext());
                output = Bitmap.createBitmap(inputImage.getWidth(), inputImage.getHeight(), inputImage.getConfig());
                Allocation alloc6 = Allocation.createFromBitmap(rs6, inputImage, Allocation.MipmapControl.MIPMAP_NONE,
                        128);
                alloc6.copyFrom(inputImage);

                Allocation alloc7 = Allocation.createTyped(rs6, alloc6.getType(), 128);
                Float4 minVec = new Float4(min[0], min[1], min[2], min[3]);
                Float4 maxVec = new Float4(max[0], max[1], max[2], max[3]);
                ScriptC_ColorClamp rs7 = new ScriptC_ColorClamp(rs6);
                rs7.set_minVector(minVec);
                rs7.set_maxVector(maxVec);
                rs7.forEach_root(alloc6, alloc7);
                alloc7.copyTo(output);

                rs7.destroy();
                rs6.destroy();
                break;
            }
            case 1008:
                // Fixed matrix: each colour row negates its own channel, the alpha row keeps
                // alpha, and the bias adds 255 to red, green and blue only.
                output = BitmapFilters.colorMatrix(inputImage, new float[]{-1f, 0f, 0f, 0f}, new float[]{0f, -1f, 0f, 0f},
                        new float[]{0f, 0f, -1f, 0f}, new float[]{0f, 0f, 0f, 1f}, new float[]{255f, 255f, 255f, 0f});
                break;
            // Cases 1009 to 1020 differ only in the Porter-Duff mode, and each also requires
            // inputBackgroundImage.
            case 1009:
                output = this.applyBlendMode(inputImage, config, PorterDuff.Mode.ADD);
                break;
            case 1010:
                output = this.applyBlendMode(inputImage, config, PorterDuff.Mode.CLEAR);
                break;
            case 1011:
                output = this.applyBlendMode(inputImage, config, PorterDuff.Mode.DARKEN);
                break;
            case 1012:
                output = this.applyBlendMode(inputImage, config, PorterDuff.Mode.LIGHTEN);
                break;
            case 1013:
                output = this.applyBlendMode(inputImage, config, PorterDuff.Mode.MULTIPLY);
                break;
            case 1014:
                output = this.applyBlendMode(inputImage, config, PorterDuff.Mode.OVERLAY);
                break;
            case 1015:
                output = this.applyBlendMode(inputImage, config, PorterDuff.Mode.SCREEN);
                break;
            case 1016:
                output = this.applyBlendMode(inputImage, config, PorterDuff.Mode.SRC_ATOP);
                break;
            case 1017:
                output = this.applyBlendMode(inputImage, config, PorterDuff.Mode.SRC_IN);
                break;
            case 1018:
                output = this.applyBlendMode(inputImage, config, PorterDuff.Mode.SRC_OUT);
                break;
            case 1019:
                output = this.applyBlendMode(inputImage, config, PorterDuff.Mode.SRC_OVER);
                break;
            case 1020:
                output = this.applyBlendMode(inputImage, config, PorterDuff.Mode.XOR);
                break;
            case 1021:
                // Fixed matrix: the red, green and blue rows are identical, each taking half of
                // every colour channel; alpha is kept and the bias is zero.
                output = BitmapFilters.colorMatrix(inputImage, new float[]{.5f, .5f, .5f, 0f},
                        new float[]{.5f, .5f, .5f, 0f},
                        new float[]{.5f, .5f, .5f, 0f},
                        new float[]{0f, 0f, 0f, 1f},
                        new float[]{0f, 0f, 0f, 0f});
                break;
            default:
                throw new LuaError(102, "Error", "Invalid filter name");
        }
        // A null from a helper leaves outputImage null, as it was cleared on entry.
        if (output != null) {
            this.outputImage = output;
        }
    }

    /**
     * Accepts only a script image object that holds a bitmap: a missing key or script nil gives
     * code 100; another type, or an image with no bitmap, gives 101.
     */
    private static Bitmap getBitmapParameter(Map config, String name) {
        Object rawBitmap = config.get(name);
        if (rawBitmap == null || rawBitmap == LuaNil.nil) {
            throw new LuaError(100, "Error", "Parameter " + name + " required");
        }
        if (!(rawBitmap instanceof KonyImage)) {
            throw new LuaError(101, "Error", "Invalid type of value for parameter " + name);
        }
        Bitmap result = ((KonyImage) rawBitmap).getBitmap();
        if (result == null) {
            throw new LuaError(101, "Error", "Invalid parameter " + name);
        }
        return result;
    }

    public final void clear() {
        this.outputImage = null;
    }

    /**
     * Each call wraps the stored bitmap in a fresh script image object; with no result it returns
     * null.
     */
    public final KonyImage getOutputImage() {
        return this.outputImage != null
                ? (KonyImage) KonyJSVM.createJSObject("voltmx.image.Image",
                new Object[]{this.outputImage}) : null;
    }

    /**
     * Only the first four entries of the table's list part are read; extra entries are ignored,
     * and fewer than four raise code 100.
     */
    private static float[] getFloatArrayParameter(Map config, String name) {
        Object rawArray = config.get(name);
        if (rawArray == null || rawArray == LuaNil.nil) {
            throw new LuaError(100, "Error", "Parameter " + name + " required");
        }
        if (!(rawArray instanceof LuaTable)) {
            throw new LuaError(101, "Error", "Invalid value for paramter " + name);
        }
        Vector list = ((LuaTable) rawArray).list;
        if (list.size() < 4) {
            throw new LuaError(100, "Error", "Insufficient values for parameter " + name);
        }
        float[] result = new float[4];
        for (int i = 0; i < 4; ++i) {
            result[i] = ((Double) CommonUtil.convertToType(list.get(i), 1)).floatValue();
        }
        return result;
    }

    /**
     * The background image is looked up here, so only blend filters require it; it is passed first
     * and the filter's input second.
     */
    private Bitmap applyBlendMode(Bitmap inputImage, Map config, PorterDuff.Mode mode) {
        return BitmapFilters.blend(this.getBitmapParameter(config, "inputBackgroundImage"), inputImage, mode);
    }
}
