/*
 * Collects scale, translate and rotate requests for a widget, builds an android.graphics.Matrix
 * from them, and reads rotation, scale and translation back out for the getters. Each add method
 * keeps only the newest request of its kind. getMatrix builds the matrix once per widget and
 * caches it. In compat mode it copies the view's current transform properties instead of applying
 * the requests. A JS VM handle is made persistent in one constructor and released in finalize.
 */
package app.media;

import android.graphics.Matrix;
import android.view.View;

import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.DrawableStyle;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.js.api.KonyJSObject;
import com.solvavo.vm.LuaNil;
import com.solvavo.vmintf.KonyJSVM;

import java.util.ArrayList;

public final class WidgetTransform extends KonyJSObject {

	private static int TYPE_UNSET = 0;
	private static int TYPE_SCALE = 1;
	private static int TYPE_TRANSLATE = 2;

	private static int AXIS_X = 0;
	private static int AXIS_Y = 1;

	/**
	 * One recorded request: type selects the loop in getMatrix that reads it, and args holds two
	 * values, each LuaNil.nil, a Double, a Float or a string.
	 */
	final class TransformOp {

		int type;
		Object[] args;
		private WidgetTransform outer = WidgetTransform.this;

		TransformOp(int type, Object[] args) {
			this.type = type;
			this.args = args;
		}

	}

	/**
	 * Each list holds at most one op, because the add methods remove the existing entry before
	 * adding the new one.
	 */
	private ArrayList<TransformOp> rotateOps;
	private ArrayList<TransformOp> scaleOps;
	private ArrayList<TransformOp> translateOps;
	private LuaWidget widget;
	private boolean compatMode = false;
	private Matrix matrix;

	/**
	 * Stays NaN unless compat mode reads it from a view on SDK 16 or later.
	 */
	public float cameraDistance = Float.NaN;
	public boolean pending = false;

	float rotation = 0.0F;
	float scaleX = 1.0F;
	float scaleY = 1.0F;
	float translateX = 0.0F;
	float translateY = 0.0F;

	public float negatedRotation;
	public float negatedRotationX;
	public float negatedRotationY;

	public WidgetTransform() {
		this.handle = 0L;
		this.rotateOps = new ArrayList<TransformOp>();
		this.scaleOps = new ArrayList<TransformOp>();
		this.translateOps = new ArrayList<TransformOp>();
	}

	public WidgetTransform(long handle) {
		this.handle = KonyJSVM.createPersistent(handle);
		this.rotateOps = new ArrayList<TransformOp>();
		this.scaleOps = new ArrayList<TransformOp>();
		this.translateOps = new ArrayList<TransformOp>();
	}

	/**
	 * Compat mode is switched on whatever flag is passed. The matrix starts null, so getMatrix
	 * copies the view's own properties on its first call.
	 */
	public WidgetTransform(boolean compatMode) {
		this.handle = 0L;
		this.compatMode = true;
		this.rotateOps = new ArrayList<TransformOp>();
		this.scaleOps = new ArrayList<TransformOp>();
		this.translateOps = new ArrayList<TransformOp>();
		this.matrix = null;
	}

	public final void addScale(Object scaleX, Object scaleY) {
		Object[] localArrayOfObject = new Object[2];
		localArrayOfObject[0] = scaleX;
		localArrayOfObject[1] = scaleY;
		TransformOp localTransformOp = new TransformOp(TYPE_SCALE, localArrayOfObject);
		if (this.scaleOps.size() > 0) {
			this.scaleOps.remove(0);
		}
		this.scaleOps.add(localTransformOp);
	}

	public final void addRotate(Object rotation) {
		Object[] localArrayOfObject = new Object[2];
		localArrayOfObject[0] = rotation;
		localArrayOfObject[1] = Float.valueOf(0.0F);
		// Rotations are tagged TYPE_UNSET, and the rotate loop in getMatrix filters on that same
		// value.
		TransformOp localTransformOp = new TransformOp(TYPE_UNSET, localArrayOfObject);
		if (this.rotateOps.size() > 0) {
			this.rotateOps.remove(0);
		}
		this.rotateOps.add(localTransformOp);
	}

	public final void addTranslate(Object translateX, Object translateY) {
		Object[] localArrayOfObject = new Object[2];
		localArrayOfObject[0] = translateX;
		localArrayOfObject[1] = translateY;
		TransformOp localTransformOp = new TransformOp(TYPE_TRANSLATE, localArrayOfObject);
		if (this.translateOps.size() > 0) {
			this.translateOps.remove(0);
		}
		this.translateOps.add(localTransformOp);
	}

	// Converts a number or a "dp", "%" or "px" string into pixels.
	private float resolveLength(LuaWidget localLuaWidget, Object param, int axis) {
		float dp = 0;
		String str = null;
		// Nil yields 0 px. Numbers are taken as dp and truncated to int before conversion, so 2.9
		// becomes 2 dp.
		if (param == LuaNil.nil) {
			return 0.0F;
		}
		if (param instanceof Double) {
			dp = ((Double) CommonUtil.convertToType(param, 1)).floatValue();
			return DrawableStyle.dpToPx((int) dp);
		}

		if (param instanceof Float) {
			return DrawableStyle.dpToPx((int) ((Float) param).floatValue());
		}
		if (param instanceof Integer) {
			return DrawableStyle.dpToPx((int) ((Integer) param).floatValue());
		}
		// Any other type is treated as a string. It is lowercased, its unit suffix is stripped,
		// and the rest is parsed. A px value is returned as it is, a bare number counts as dp, and
		// a failed parse ends at 0.
		str = (String) param;
		str = str.toLowerCase();
		if (str.endsWith("dp")) {
			str = str.substring(0, str.length() - 2);
			Object dpValue = CommonUtil.convertToType(str, 1);
			if (dpValue != null) {
				dp = ((Double) dpValue).floatValue();
				return DrawableStyle.dpToPx((int) dp);
			}
		} else if (str.endsWith("%")) {
			str = str.substring(0, str.length() - 1);
			Object percentValue = CommonUtil.convertToType(str, 1);
			if (percentValue != null) {
				dp = ((Double) percentValue).floatValue();
				int viewheight = localLuaWidget.getWidget().getMeasuredHeight();
				int viewwidth = localLuaWidget.getWidget().getMeasuredWidth();
				// The Y axis uses the view's measured height and the X axis its measured width. For
				// example, "50%" of a 200 px wide view gives 100 on the X axis.
				if (axis == AXIS_Y) {
					return viewheight * (dp / 100.0F);
				} else {
					return viewwidth * (dp / 100.0F);
				}
			}
		} else if (str.endsWith("px")) {
			str = str.substring(0, str.length() - 2);
			Object pxValue = CommonUtil.convertToType(str, 1);
			if (pxValue != null) {
				dp = ((Double) pxValue).floatValue();
				return dp;
			}
		} else {
			Object numberValue = CommonUtil.convertToType(str, 1);
			if (numberValue != null) {
				dp = ((Double) numberValue).floatValue();
				return DrawableStyle.dpToPx((int) dp);
			}
		}
		return 0.0F;
	}

	public final Matrix getMatrix(LuaWidget luaWidget) {
		View view = luaWidget.getWidget();
		// The cached matrix belongs to one widget, and a different widget forces a rebuild. The
		// widget is stored before the null-view check, so a null view still moves the cache to the
		// new widget.
		if (luaWidget != this.widget) {
			matrix = null;
		}

		widget = luaWidget;
		if (view == null) {
			return null;
		}

		// The matrix is built only when none is cached and the SDK is 11 or later. Below 11 with
		// no matrix yet, this returns null.
		if ((matrix == null) && (KonyMain.sdkVersion >= 11)) {

			// Starts from a copy of the view's current matrix, so any transform the view already
			// has becomes part of the result.
			matrix = new Matrix(view.getMatrix());

			View mView = widget.getWidget();

			if (this.compatMode) {
				this.translateX = mView.getTranslationX();
				this.translateY = mView.getTranslationY();
				this.rotation = mView.getRotation();
				this.scaleX = mView.getScaleX();
				this.scaleY = mView.getScaleY();
				this.negatedRotationX = -mView.getRotationX();
				this.negatedRotationY = -mView.getRotationY();
				this.negatedRotation = -mView.getRotation();
				if (KonyMain.sdkVersion >= 16) {
					this.cameraDistance = mView.getCameraDistance();
				}
			} else {
				this.rotation = 0.0F;
				this.scaleX = 1;
				this.scaleY = 1;
				this.translateX = 0;
				this.translateY = 0;
				// Ops are pre-concatenated in the order scale, translate, rotate. A point is
				// therefore rotated first, then translated, then scaled. For example, a scale of 2
				// with a translate of 10 px puts 20 into the matrix translation.
				for (TransformOp s : scaleOps) {
					if (s.type != TYPE_SCALE) {
						continue;
					}

					float sx = 1.0F, sy = 1.0F;

					// A nil argument keeps the default of 1. A Float is used directly, and
					// anything else goes through CommonUtil.convertToType, with strings lowercased
					// first.
					if (s.args[0] != LuaNil.nil) {
						if (s.args[0] instanceof Double) {
							sx = ((Double) CommonUtil.convertToType(s.args[0], 1)).floatValue();
						} else if (s.args[0] instanceof Float) {
							sx = ((Float) s.args[0]).floatValue();
						} else {
							sx = ((Double) CommonUtil.convertToType(((String) s.args[0]).toLowerCase(), 1)).floatValue();
						}
					}

					if (s.args[1] != LuaNil.nil) {
						if (s.args[1] instanceof Double) {
							sy = ((Double) CommonUtil.convertToType(s.args[1], 1)).floatValue();
						} else if (s.args[1] instanceof Float) {
							sy = ((Float) s.args[1]).floatValue();
						} else {
							sy = ((Double) CommonUtil.convertToType(((String) s.args[1]).toLowerCase(), 1)).floatValue();
						}
					}

					matrix.preScale(sx, sy);
				}

				for (TransformOp t : translateOps) {
					if (t.type != TYPE_TRANSLATE) {
						continue;
					}

					float tx = 0.0F, ty = 0.0F;

					// Translate amounts go through resolveLength, so units and percentages are
					// resolved against this widget's measured size.
					tx = resolveLength(luaWidget, t.args[0], AXIS_X);
					ty = resolveLength(luaWidget, t.args[1], AXIS_Y);

					matrix.preTranslate(tx, ty);
				}

				for (TransformOp r : rotateOps) {
					if (r.type != TYPE_UNSET) {
						continue;
					}

					float a = 0.0F;

					if (r.args[0] != LuaNil.nil) {
						if (r.args[0] instanceof Double) {
							a = ((Double) CommonUtil.convertToType(r.args[0], 1)).floatValue();
						} else if (r.args[0] instanceof Float) {
							a = ((Float) r.args[0]).floatValue();
						} else {
							a = ((Double) CommonUtil.convertToType(((String) r.args[0]).toLowerCase(), 1)).floatValue();
						}
					}

					matrix.preRotate(a);
				}

				// Read rotation, scale and translation back out of the combined matrix.
				float[] arrayOfFloat = new float[9];
				matrix.getValues(arrayOfFloat);
				// Values [0] and [1] hold scaleX*cos and -scaleX*sin, so atan2 gives the angle. For
				// example 0.0 and -2.0 give 90 degrees.
				this.rotation = (float) Math.toDegrees(Math.atan2(-arrayOfFloat[1], arrayOfFloat[0]));
				float f7 = arrayOfFloat[0];
				float f8 = arrayOfFloat[1];
				float f9 = arrayOfFloat[4];
				float f10 = arrayOfFloat[3];
				// Each scale is the length of one row of the 2x2 part, which cancels out the
				// rotation. For example, values 0.0 and -2.0 give scaleX 2.
				this.scaleX = Double.valueOf(Math.sqrt(f7 * f7 + f8 * f8)).floatValue();
				this.scaleY = Double.valueOf(Math.sqrt(f9 * f9 + f10 * f10)).floatValue();
				// Translation is read straight from the matrix, so it includes the scale applied
				// to it above.
				this.translateX = arrayOfFloat[2];
				this.translateY = arrayOfFloat[5];
			}
		}

		return this.matrix;
	}

	public final float getScaleX() {
		return this.scaleX;
	}

	public final float getScaleY() {
		return this.scaleY;
	}

	public final float getTranslateX() {
		return this.translateX;
	}

	public final float getTranslateY() {
		return this.translateY;
	}

	public final float getRotation() {
		return this.rotation;
	}

	@Override
	protected final void finalize() throws Throwable {
		super.finalize();
		// A persistent JS handle exists only when the long constructor made one, and a zero handle
		// has nothing to release.
		if (this.handle != 0L) {
			KonyJSVM.releasePersistent(this.handle);
		}
	}
}
