/*
 * Turns a widget's keyframe descriptions into easing curves, computed layout positions and direct
 * updates to the widget. createInterpolator picks an easing curve from a numeric code or from four
 * cubic-bezier control values. applyKeyframes walks a property-to-keyframe map and takes the first
 * or last frame of each property. It converts dimension values through resolveValue, which calls
 * resolveUnit and then convertValue, pushes them into the widget's setters, and mirrors the raw
 * values into the widget's table through setTableValue, which obeys targetState. getComputedValue
 * asks the parent's layout strategy to lay out a copy of the view's params, so a sequence whose
 * first frame is not at 0 can start from the current layout. The widget, its view and
 * keyframesByProperty are shared state and must be set before these methods run.
 */
package app.media;

import android.os.Bundle;
import android.os.Message;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.PathInterpolator;

import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.ContainerWidget;
import com.solvavo.api.ui.DrawableStyle;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.WidgetStyler;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.TreeMap;
import java.util.Vector;

/**
 * Base class for keyframe animations of a widget.
 * Applies keyframe values to the widget's flex layout properties
 * and resolves dimension values against the parent layout.
 */
public class FlexAnimator {

  // Property keys used in the keyframe maps.
  private static final int kTokenHeight = 0;
  private static final int kTokenWidth = 1;
  private static final int kTokenWeight = 2;
  private static final int kTokenTop = 3;
  private static final int kTokenLeft = 4;
  private static final int kTokenBottom = 5;
  private static final int kTokenRight = 6;
  private static final int kTokenTransform = 7;
  private static final int kTokenMinWidth = 21;
  private static final int kTokenMaxWidth = 22;
  private static final int kTokenMinHeight = 23;
  private static final int kTokenMaxHeight = 24;
  private static final int kTokenCenterX = 25;
  private static final int kTokenCenterY = 26;
  private static final int kTokenOpacity = 27;
  private static final int kTokenZIndex = 28;
  private static final int kTokenBackgroundGradient = 29;
  private static final int kTokenAnchorPoint = 30;
  private static final int kTokenGradientBorder = 31;
  private static final int kTokenBorderWidth = 32;
  private static final int kTokenBorderColor = 33;
  private static final int kTokenCornerRadius = 34;

	/**
	 * The widget being animated; every setter call, table write and parent lookup in this class
	 * goes through it.
	 */
	protected LuaWidget widget;
	
  protected Object startValue;
  protected Object endValue;
  /**
   * getComputedValue reads this view's layout params, which must be FlexLayoutParams for it to
   * produce a result.
   */
  protected View view;
  protected Object currentValue;

  /**
   * Only setTableValue reads this value, and it decides which table writes are dropped.
   */
  protected int targetState;
  protected int animationType;
  protected int delayMs;
  protected int durationMs;
  protected int easingType;
  
  // Values of the state argument checked in setTableValue
  protected int stateDefault = 1;
  protected int stateSkip = 2;
  
  protected int pivotX = 0;
  protected int pivotY = 0;
  
  // The SparseArray key is the animated property, the Float key is the
  // position of the keyframe and the inner SparseArray holds the Dimension
  // values defined at that keyframe.
  protected SparseArray<TreeMap<Float, SparseArray<Dimension>>> keyframesByProperty;

  // Used as resolved values for width and height given in UPS units.
  protected int defaultWidth;
  protected int defaultHeight;

  /**
   * Builds the easing curve. A Double is truncated to an int code, so 2.9 becomes 2 and gives an
   * accelerating curve, and codes outside 0 to 4 fall back to EASE. A LuaTable supplies four
   * bezier control values, either under its cubicBezier key or as its own list.
   */
  protected final Interpolator createInterpolator(Object inputAnimation)
  {
  	Interpolator animator = null;
  	
  	if (inputAnimation instanceof Double)
  	{
  		double doubleAnimation = ((Double)inputAnimation).doubleValue();
  		int intAnimation = (int)doubleAnimation;

  		switch (intAnimation)
  		{
  			case 0: // EASE
  			    animator = new AccelerateDecelerateInterpolator();
  				break;
  			case 1: // LINEAR
  			    animator = new LinearInterpolator();
  				break;
  			case 2: // EASE_IN
  			    animator = new AccelerateInterpolator();
  				break;
  			case 3: // EASE_OUT
  			    animator = new DecelerateInterpolator();
  				break;
  			case 4: // EASE_IN_OUT
  			    animator = new AccelerateDecelerateInterpolator();
  				break;
  			default: // EASE
  			    animator = new AccelerateDecelerateInterpolator();
  				break;
  		}
  	}
  	else if (inputAnimation instanceof LuaTable)
  	{
  		final LuaTable table = (LuaTable)inputAnimation;
  		// A non-nil cubicBezier entry is cast to LuaTable, and then its list, not the outer
  		// table's list, must hold the four control values.
  		Object cubicBezierLuaObj = table.getTable("cubicBezier");
  		if (cubicBezierLuaObj != LuaNil.nil)
  		{
        final LuaTable cubicBezierTable = (LuaTable)cubicBezierLuaObj;
        final Vector cubicBezier = cubicBezierTable.list;
        // Any count other than four leaves animator null, so the fallback below picks EASE.
        if (cubicBezier != null && cubicBezier.size() == 4) {
        	animator = createCubicBezier(cubicBezier);
        }
  		}
  		else // cubicBezier: [c1x, c1y, c2x, c2y]
  		{
  			
        final Vector cubicBezier = table.list;
        if (cubicBezier != null && cubicBezier.size() == 4) {
        	animator = createCubicBezier(cubicBezier);
        }
  		}
  	}
  	
  	// Any other input, or an invalid cubic bezier, falls back to EASE
  	if (animator == null)
  	{
		animator = new AccelerateDecelerateInterpolator();
  	}
  	
  	return animator;
  }

  /**
   * Converts the four entries with CommonUtil.convertToType and builds an Android
   * PathInterpolator. Its curve runs from (0,0) to (1,1) with control points (p3x,p3y) and
   * (p4x,p4y). An entry that converts to null counts as 0, so [0.42, x, 0.58, 1] with an
   * unconvertible second entry gives control points (0.42,0) and (0.58,1).
   */
  private static Interpolator createCubicBezier(Vector cbArray) {
      float p3x = 0.0f;
      Object obj = CommonUtil.convertToType(cbArray.get(0), 1);
      if (obj != null) {
          p3x = (float)((Double)obj).doubleValue();
      }
      float p3y = 0.0f;
      obj = CommonUtil.convertToType(cbArray.get(1), 1);
      if (obj != null) {
          p3y = (float)((Double)obj).doubleValue();
      }
      float p4x = 0.0f;
      obj = CommonUtil.convertToType(cbArray.get(2), 1);
      if (obj != null) {
          p4x = (float)((Double)obj).doubleValue();
      }
      float p4y = 0.0f;
      obj = CommonUtil.convertToType(cbArray.get(3), 1);
      if (obj != null) {
          p4y = (float)((Double)obj).doubleValue();
      }
      return new PathInterpolator(p3x, p3y, p4x, p4y);
  }

  /**
   * Returns the value the flex layout would give animatedProperty if the frames stored exactly at
   * keyTime were applied. It returns NaN without FlexLayoutParams, without a FlexContainer parent,
   * or when the strategy leaves computedParams null. It returns 0 for a property it cannot read,
   * such as opacity.
   */
  protected final float getComputedValue(float keyTime, int animatedProperty)
  {
  	// Return Float.NaN if we don't have a flex layout.
  	if (!(this.view.getLayoutParams() instanceof FlexLayoutParams))
  	{
  		return Float.NaN;
  	}
  	
  	// Make a working copy of FlexLayoutParams
  	final FlexLayoutParams params = new FlexLayoutParams(
      		(FlexLayoutParams)this.view.getLayoutParams());
  	
    // Fetch the parent node.
    FlexContainer flexContainer = null;
    // The parent counts only when the widget reports a flex parent type and the view's actual
    // parent is a FlexContainer. Otherwise flexContainer stays null and the method falls through
    // to NaN at the end.
    if (widget.isParentTypeFlex() && widget.getWidget().getParent() instanceof FlexContainer)
    {
      flexContainer = (FlexContainer) widget.getWidget().getParent();
    }
    
    if (flexContainer != null && this.view != null)
    {
	    // Copy the keyframe values defined at keyTime into the params.
	    for (int i = 0; i < this.keyframesByProperty.size(); ++i)
	    {
	    	// Properties come from the shared keyframesByProperty field, not from the frames
	    	// argument that applyKeyframes receives.
	    	int propKey = this.keyframesByProperty.keyAt(i);
	    	TreeMap<Float, SparseArray<Dimension>> frames = this.keyframesByProperty.get(propKey);
	    	
	    	// Skip properties without a frame at keyTime.
	    	SparseArray<Dimension> animProps = frames.get(keyTime);
	    	// TreeMap.get needs a key equal to keyTime, so a frame stored at 50.0 is not found for
	    	// a keyTime of 49.99 and is skipped.
	    	if (animProps == null)
	    		continue;
	    	
	    	// Only the first dimension of the frame is used.
	    	Dimension animDimension = animProps.valueAt(0);
	    	
	    	// resolveValue picks the effective unit and converts the value; with UNIT_PX a value
	    	// of 12.7 becomes 12.
	    	float resolvedValue = resolveValue(animDimension.value, animDimension);
	    	
	    	// Undefined unless the keyframe holds a number.
	    	long layoutValue = 9221120237041090560L;
	    	// A NaN keyframe value keeps the undefined encoding. Any other value is encoded with
	    	// the same constant that resolveUnit maps to UNIT_PX.
	    	if (!Float.isNaN(animDimension.value))
    		{
	    		layoutValue = FlexLayout.FlexMath.encode(Double.valueOf(resolvedValue), 805306368L);
    		}
	    	
	    	// Assign the value.
	    	if (animDimension.kind == kTokenHeight)
	    	{
	    		// The target field is chosen by the dimension's kind, not by propKey. A kind
	    		// outside these twelve, such as opacity, leaves the params untouched.
	    		params.height = layoutValue;
	    	}
	    	else if (animDimension.kind == kTokenWidth)
	    	{
	    		params.width = layoutValue;
	    	}
	    	else if (animDimension.kind == kTokenTop)
	    	{
	    		params.top = layoutValue;
	    	}
	    	else if (animDimension.kind == kTokenLeft)
	    	{
	    		params.left = layoutValue;
	    	}
	    	else if (animDimension.kind == kTokenBottom)
	    	{
	    		params.bottom = layoutValue;
	    	}
	    	else if (animDimension.kind == kTokenRight)
	    	{
	    		params.right = layoutValue;
	    	}
	    	else if (animDimension.kind == kTokenMaxHeight)
	    	{
	    		params.maxHeight = layoutValue;
	    	}
	    	else if (animDimension.kind == kTokenMinHeight)
	    	{
	    		params.minHeight = layoutValue;
	    	}
	    	else if (animDimension.kind == kTokenMaxWidth)
	    	{
	    		params.maxWidth = layoutValue;
	    	}
	    	else if (animDimension.kind == kTokenMinWidth)
	    	{
	    		params.minWidth = layoutValue;
	    	}
	    	else if (animDimension.kind == kTokenCenterX){
	            params.centerX = layoutValue;
	        }
	        else if (animDimension.kind == kTokenCenterY){
	            params.centerY = layoutValue;
	        }
	    }
	    
	    // Let the parent's layout strategy compute the params.
	    FlexLayoutHelper.createStrategy(((FlexLayout)flexContainer).getLayoutType())
	    		.prepareChild(flexContainer, this.view, params);
	    
	    // The result is read from computedParams of the copy that the strategy worked on; if that
	    // is still null, there is nothing to read.
	    if (params.computedParams == null)
	    {
	      // Indicate undefined as result.
	      return Float.NaN; 
	    }
	    
	    float asReturned = 0;

	    // Read the requested property from the computed params.
	    if (animatedProperty == kTokenHeight)
	    {
	    	// The requested property picks the field, so a height probe returns
	    	// computedParams.height even when only top keyframes exist at keyTime.
	    	asReturned = params.computedParams.height;
	    }
	    else if (animatedProperty == kTokenWidth)
	    {
	    	asReturned = params.computedParams.width;
	    }
	    else if (animatedProperty == kTokenTop)
	    {
	    	asReturned = params.computedParams.top;
	    }
	    else if (animatedProperty == kTokenLeft)
	    {
	    	asReturned = params.computedParams.left;
	    }
	    else if (animatedProperty == kTokenBottom)
	    {
	    	asReturned = params.computedParams.bottom;
	    }
	    else if (animatedProperty == kTokenRight)
	    {
	    	asReturned = params.computedParams.right;
	    }
	    else if (animatedProperty == kTokenMaxHeight)
	    {
	    	asReturned = params.computedParams.maxHeight;
	    }
	    else if (animatedProperty == kTokenMinHeight)
	    {
	    	asReturned = params.computedParams.minHeight;
	    }
	    else if (animatedProperty == kTokenMaxWidth)
	    {
	    	asReturned = params.computedParams.maxWidth;
	    }
	    else if (animatedProperty == kTokenMinWidth)
	    {
	    	asReturned = params.computedParams.minWidth;
	    } 
	    else if (animatedProperty == kTokenCenterX){
	        asReturned = params.computedParams.centerX;
        }
        else if (animatedProperty == kTokenCenterY){
            asReturned = params.computedParams.centerY;
        }
	    else
	    {
	    	// A property that is not a layout dimension has no computed value, so 0 is returned
	    	// instead of NaN.
	    	return 0.0f;
	    }
	    
	    return asReturned;
    }
  	
  	// Reached when no FlexContainer parent was found.
  	return Float.NaN;
  }
  
  // Applies the last (when == 0) or first (when == 1) keyframe of
  // each property to the widget and refreshes its params.
  protected final void applyKeyframes(SparseArray<TreeMap<Float, SparseArray<Dimension>>> frames,
  			int when, int state)
  {
    // Each property is handled on its own. Its TreeMap is ordered by keyframe position, so the
    // first and last keys are the smallest and largest positions.
    for (int i = 0; i < frames.size(); ++i)
    {
    	int propKey = frames.keyAt(i);
    	TreeMap<Float, SparseArray<Dimension>> framesByProp = frames.get(propKey);
    	
    	// Properties without keyframes are skipped.
    	if (framesByProp.size() == 0)
    		continue;
    	
    	// With a when other than 0 or 1 the key stays 0.0, so only a frame stored at position 0 is
    	// looked up.
    	Float whenKey = 0.0f;
    	if (when == 0)
    	{
    		// The last frame.
    		Object keys[] = framesByProp.keySet().toArray();
    		// The keySet of a TreeMap is in ascending order, so for keys 0.0, 50.0 and 100.0 this
    		// picks 100.0.
    		whenKey = (Float)keys[keys.length - 1];
    	}
    	else if (when == 1)
    	{
    		// The first frame.
    		Object keys[] = framesByProp.keySet().toArray();
    		whenKey = (Float)keys[0];
    	}
    	
    	float value = 0;
    	boolean skipped = false;

		// If the first keyframe is not at 0, the current computed value is used as the start value
		if (when == 1 &&  whenKey.intValue() != 0)
		{
			// intValue truncates, so a first frame at 0.5 counts as 0 and is applied as given,
			// while a first frame at 30.0 sets skipped. In that case the value comes from laying
			// out the current params plus any frames stored at exactly 0.
			value = getComputedValue(0.0f, propKey);
			// When skipped is set, the layout setters below take value with the pixel constant and
			// write nothing to the table. Opacity, zIndex and the style properties still apply the
			// first frame's own values.
			skipped = true;
		}
    	
    	// The inner SparseArray may hold several dimensions; each non-null one is applied in
    	// ascending key order.
    	SparseArray<Dimension> animProps = framesByProp.get(whenKey);
    	for (int k = 0; k < animProps.size(); ++k)
    	{
    		Dimension animDimension = animProps.get(animProps.keyAt(k));
    		
        	// We need to skip entries without any dimension.
        	if (animDimension == null)
        		continue;
        	
    		float dimValue = animDimension.value;
    		// The effective unit decides below whether the raw number is passed on as a percent or
    		// converted to pixels first.
    		int dimfromstyle = resolveUnit(animDimension);

    		// This boxed copy is used by the weight, opacity and zIndex branches.
    		Float animDimensionFloat = dimValue;
    		
	    	if (propKey == kTokenHeight) 
	    	{
	    		if (skipped) {
        			widget.setFlexHeight(value, 805306368L);
    			} else {
    				// Percent values reach the setter unchanged, with the constant that
    				// resolveUnit maps to UNIT_PERCENT. Every other unit is converted by
    				// resolveValue and passed with the pixel constant. The table always receives
    				// rawValue, the value exactly as the keyframe gave it.
    				if(dimfromstyle == Dimension.UNIT_PERCENT) {
        				widget.setFlexHeight(animDimension.value, 536870912L);
        			} else {
        				widget.setFlexHeight(resolveValue(animDimension.value, animDimension), 805306368L);
        			}
        			setTableValue(LuaWidget.ATTR_WIDGET_HEIGHT, animDimension.rawValue, state);
    			}
	    	}
	    	else if (propKey == kTokenWidth)
	    	{	
	    		if (skipped) {
        			widget.setFlexWidth(value, 805306368L);
    			} else {
    				if(dimfromstyle == Dimension.UNIT_PERCENT) {
                        widget.setFlexWidth(animDimension.value, 536870912L);
        			} else {
        				widget.setFlexWidth(resolveValue(animDimension.value, animDimension), 805306368L);
        			}	
    				setTableValue(LuaWidget.ATTR_WIDGET_WIDTH, animDimension.rawValue, state);
    			}
	    	}
	    	else if (propKey == kTokenTop)
	    	{	
	    		if (skipped) {
        			widget.setFlexTop(value, 805306368L);
    			} else {
					if (dimfromstyle == Dimension.UNIT_PERCENT) {
						widget.setFlexTop(animDimension.value, 536870912L);
					} else {
						widget.setFlexTop(resolveValue(animDimension.value, animDimension), 805306368L);
					}
					setTableValue(LuaWidget.ATTR_WIDGET_TOP, animDimension.rawValue, state);
    			}
	    	}
	    	else if (propKey == kTokenLeft)
	    	{	
	    		if (skipped) {
        			widget.setFlexLeft(value, 805306368L);
				} else {
					if (dimfromstyle == Dimension.UNIT_PERCENT) {
						widget.setFlexLeft(animDimension.value, 536870912L);
					} else {
						widget.setFlexLeft(resolveValue(animDimension.value, animDimension), 805306368L);
					}
					setTableValue(LuaWidget.ATTR_WIDGET_LEFT, animDimension.rawValue, state);
				}
	    	}
	    	else if (propKey == kTokenWeight)
	    	{
	          // The keyframe value is a percentage of the current weight, so 50 on a widget of
	          // weight 4 sets the weight to 2. This branch ignores skipped and writes nothing to
	          // the table.
	          Float weight = (animDimensionFloat / 100.0f) *  widget.getWeight();
	          widget.setWeight(weight);
    		}
	    	else if (propKey == kTokenBottom)
	    	{	
	    		if (skipped) {
        			widget.setFlexBottom(value, 805306368L);
    			} else {
    				if(dimfromstyle == Dimension.UNIT_PERCENT) {
                        widget.setFlexBottom(animDimension.value, 536870912L);
        			} else {
        				widget.setFlexBottom(resolveValue(animDimension.value, animDimension), 805306368L);
        			}	
    				
    				// ALWAYS SET ORIGINAL VALUE to table not resolved value
    				setTableValue(LuaWidget.ATTR_WIDGET_BOTTOM, animDimension.rawValue, state);
    			}
	    	}
	    	else if (propKey == kTokenRight)
    		{
	    		if (skipped) {
        			widget.setFlexRight(value, 805306368L);
    			} else {
    				if(dimfromstyle == Dimension.UNIT_PERCENT) {
        			    widget.setFlexRight(animDimension.value, 536870912L);
	        		} else {
        				widget.setFlexRight(resolveValue(animDimension.value, animDimension), 805306368L);
        			}	
    				setTableValue(LuaWidget.ATTR_WIDGET_RIGHT, animDimension.rawValue, state);
	    		}
    		}
	    	else if (propKey == kTokenMaxHeight)
	    	{	
	    		if (skipped) {
        			widget.setFlexMaxHeight(value, 805306368L);
        		} else {
        			if(dimfromstyle == Dimension.UNIT_PERCENT) {
	        			widget.setFlexMaxHeight(animDimension.value, 536870912L);
    	    		} else {
        				widget.setFlexMaxHeight(resolveValue(animDimension.value, animDimension), 805306368L);
        			}	
    				setTableValue(LuaWidget.ATTR_WIDGET_MAX_HEIGHT, animDimension.rawValue, state);
        		}
	    	}
	    	else if (propKey == kTokenMinHeight)
	    	{	
	    		if (skipped) {
        			widget.setFlexMinHeight(value, 805306368L);
        		} else {
					if(dimfromstyle == Dimension.UNIT_PERCENT) {
	        			widget.setFlexMinHeight(animDimension.value, 536870912L);
    	    		} else {
        				widget.setFlexMinHeight(resolveValue(animDimension.value, animDimension), 805306368L);
        			}
					setTableValue(LuaWidget.ATTR_WIDGET_MIN_HEIGHT, animDimension.rawValue, state);
        		}
	    	}
	    	else if (propKey == kTokenMaxWidth)
	    	{	
	    		if (skipped) {
        			widget.setFlexMaxWidth(value, 805306368L);
    			} else {
    				if(dimfromstyle == Dimension.UNIT_PERCENT) {
	        			widget.setFlexMaxWidth(animDimension.value, 536870912L);
    	    		} else {
        				widget.setFlexMaxWidth(resolveValue(animDimension.value, animDimension), 805306368L);
        			}	
    				setTableValue(LuaWidget.ATTR_WIDGET_MAX_WIDTH, animDimension.rawValue, state);
	    		}
	    	}
	    	else if (propKey == kTokenMinWidth)
	    	{	
	    		if (skipped) {
        			widget.setFlexMinWidth(value, 805306368L);
    			} else {
    				if(dimfromstyle == Dimension.UNIT_PERCENT) {
	        			widget.setFlexMinWidth(animDimension.value, 536870912L);
    	    		} else {
        				widget.setFlexMinWidth(resolveValue(animDimension.value, animDimension), 805306368L);
        			}	
    				setTableValue(LuaWidget.ATTR_WIDGET_MIN_WIDTH, animDimension.rawValue, state);
	    		}
	    	}
	    	else if (propKey == kTokenCenterX)
	        {
	            if (skipped) {
	                widget.setFlexCenterX(value, 805306368L);
	            } else {
	                if(dimfromstyle == Dimension.UNIT_PERCENT) {
                        widget.setFlexCenterX(animDimension.value, 536870912L);
                    } else {
                        widget.setFlexCenterX(resolveValue(animDimension.value, animDimension), 805306368L);
                    }
	                setTableValue(LuaWidget.ATTR_WIDGET_CENTERX, animDimension.rawValue, state);
	            }
	        }
	        else if (propKey == kTokenCenterY)
	        {
	            if (skipped) {
	                widget.setFlexCenterY(value, 805306368L);
	            } else {
	                if(dimfromstyle == Dimension.UNIT_PERCENT) {
                        widget.setFlexCenterY(animDimension.value, 536870912L);
                    } else {
                        widget.setFlexCenterY(resolveValue(animDimension.value, animDimension), 805306368L);
                    }   
	                setTableValue(LuaWidget.ATTR_WIDGET_CENTERY, animDimension.rawValue, state);
	            }
	          }
	    	else if (propKey == kTokenOpacity)
    		{
	    		// Opacity uses the number directly, with no unit resolution, and ignores skipped.
	    		widget.setOpacity(animDimensionFloat);
	    		// ALWAYS SET ORIGINAL VALUE to table not resolved value
	    		setTableValue(LuaWidget.ATTR_WIDGET_OPACITY, animDimension.rawValue, state);
    		}
	    	else if (propKey == kTokenZIndex)
    		{
	    		widget.setZIndex(animDimensionFloat);
	    		// ALWAYS SET ORIGINAL VALUE to table not resolved value
	    		setTableValue(LuaWidget.ATTR_WIDGET_ZINDEX, animDimension.rawValue, state);
    		}
	    	else if (propKey == kTokenTransform)
	    	{	        	
	    		WidgetTransform transform = null;
	    		// When skipped is set, a new WidgetTransform(true) is applied instead of the
	    		// keyframe's transform; otherwise rawValue must be a WidgetTransform.
	    		transform = skipped ? new WidgetTransform(true) : ((WidgetTransform)animDimension.rawValue);
	    		widget.setTransform(transform);

				// Unlike the layout branches, the transform reaches the table even when skipped is
				// set.
				setTableValue(LuaWidget.ATTR_WIDGET_TRANSFORM, transform, state);
	    	}
	    	else if (propKey == kTokenBackgroundGradient)
	    	{
		    	// Update background gradient
				if (animDimension.rawValue instanceof LuaTable) {
					
					// gradientToTable fills in parts missing from the keyframe from the widget's
					// skin and boxes the angle as a double, which is why the angle is read back
					// through a Double cast.
					LuaTable animatedTable = gradientToTable(animDimension.rawValue);
					
					widget.setGradientBackground(animatedTable.getTable("colors"), ((Double) animatedTable.getTable("angle")).intValue(), animatedTable.getTable("colorStops"));
					setTableValue(LuaWidget.ATTR_WIDGET_BACKGROUND_COLOR, animatedTable, state);
				}else if(animDimension.rawValue instanceof String){
					try {
						// A color string that parseColor rejects throws into the empty catch,
						// which leaves both the background and the table entry unchanged.
						int colorValue = WidgetStyler.parseColor(animDimension.rawValue);
						widget.setBackgroundColor(colorValue);
						setTableValue(LuaWidget.ATTR_WIDGET_BACKGROUND_COLOR, animDimension.rawValue, state);
					} catch (Exception e){}
				}
	    	}
	    	else if (propKey == kTokenAnchorPoint) {
	    	    // The raw anchor value goes to the widget and to the table without conversion.
	    	    widget.setAnchorPointValues(animDimension.rawValue);
	    	    setTableValue(LuaWidget.ATTR_WIDGET_ANCHOR_POINT, animDimension.rawValue, state);                
            }
	    	else if (propKey == kTokenGradientBorder) {
	    		// There is no type check in this branch, so rawValue must be a LuaTable for the
	    		// casts inside gradientToTable.
	    		LuaTable animatedTable = gradientToTable(animDimension.rawValue);
	    		widget.setGradientBorder(animatedTable.getTable("colors"), ((Double) animatedTable.getTable("angle")).intValue(), animatedTable.getTable("colorStops"));
	    		
				setTableValue(LuaWidget.ATTR_WIDGET_GRADIENT_BORDER, animatedTable, state);
	    	}
	    	else if (propKey == kTokenBorderWidth) {
	    		// Border width and corner radius take the number as a Double with no unit
	    		// resolution, and the table stores that same Double rather than rawValue.
	    		widget.setBorderWidth(Double.valueOf(animDimension.value));
	    		
				setTableValue(LuaWidget.ATTR_WIDGET_BORDER_WIDTH, Double.valueOf(animDimension.value), state);
	    	}
	    	else if (propKey == kTokenBorderColor) {
	    		
	    		int color = 0;
	    		
				try {
					// If parsing fails, the border color stays as it was, but the raw string is
					// still written to the table below.
					color = WidgetStyler.parseColor(animDimension.rawValue);
					widget.setBorderColor(color);
				} catch (Exception e) {					
				}
	    		
	    		setTableValue(LuaWidget.ATTR_WIDGET_BORDER_COLOR, animDimension.rawValue, state);
	    	}
			else if (propKey == kTokenCornerRadius) {
				widget.setCornerRadius(Double.valueOf(animDimension.value));
				setTableValue(LuaWidget.ATTR_WIDGET_CORNER_RADIUS, Double.valueOf(animDimension.value), state);
			}
		}
    }
    
    // If the parent is a CollectionView, notify it of the update
    if (this.widget.getParent() != null && this.widget.getParent().getType().intern() == "CollectionView")
    {
    	// intern() makes the == test compare contents with the literal, so any parent whose type
    	// string is CollectionView is cast to CollectionView2 and told that the widget changed.
    	CollectionView2 coll = (CollectionView2)this.widget.getParent();
    	coll.onWidgetUpdated(this.widget);
    }
    
    // Runs once after all properties have been handled, so the widget's params are refreshed with
    // every new value together.
    this.widget.setWidgetParams();
  }
  
  // Stores the value in the widget's table unless the target state
  // and the given state say the update is to be skipped.
  private void setTableValue(String key, Object value, int state)
  {
    // Traced by case: targetState 3 writes nothing, targetState 0 skips only state 1
    // (stateDefault), and targetState 1 skips only state 2 (stateSkip). Any other targetState
    // writes for every state. So targetState 0 with state 2 writes, and targetState 1 with state 1
    // writes.
    if (this.targetState != 3 && (this.targetState != 0 || state != this.stateDefault))
    {
    	if (this.targetState == 1 && state == this.stateSkip)
    	{
    		return;
    	}
    	this.widget.setTable(key, value);
    }
  }  
  
  /**
   * Converts floatValue for the given unit. UNIT_PX truncates, so 12.7 gives 12, and UNIT_DP
   * truncates before dpToPx. UNIT_UPS ignores the value and returns defaultWidth or defaultHeight
   * for width or height kinds, and 0 for other kinds. UNIT_PERCENT resolves against the parent's
   * size. Any other unit gives 0.
   */
  private float convertValue(float floatValue, Dimension animDimension, int mUnit)
  {
    float computedValue = 0;
    
    if (mUnit == Dimension.UNIT_PX) {
      computedValue = (int)floatValue;
    }
    else if (mUnit == Dimension.UNIT_UPS) { // ups
      if (animDimension.kind == kTokenWidth)
      {
        computedValue = defaultWidth;
      }
      else if (animDimension.kind == kTokenHeight)
      {
        computedValue = defaultHeight;
      }
    }
    else if (mUnit == Dimension.UNIT_DP) { // dp
      computedValue = DrawableStyle.dpToPx((int)floatValue);
    }
    else if (mUnit == Dimension.UNIT_PERCENT)
    {
      // Percent of the parent's size
        int width = 0;
        int height = 0;

    	// A flex parent reports its container size, and any other parent is cast to ViewGroup so
    	// its last measured size is used. With no parent, both sizes stay 0.
    	if (this.widget.isParentTypeFlex()
    			&& this.widget.getWidget() != null
    			&& this.widget.getWidget().getParent() instanceof FlexLayout)
    	{
    		width = ((FlexLayout)this.widget.getWidget().getParent()).getContainerWidth();
    		height = ((FlexLayout)this.widget.getWidget().getParent()).getContainerHeight();
    	}
      else if (this.widget.getWidget() != null && this.widget.getWidget().getParent() != null)
    	{
    	  width = ((ViewGroup)this.widget.getWidget().getParent()).getMeasuredWidth();
    	  height = ((ViewGroup)this.widget.getWidget().getParent()).getMeasuredHeight();
    	}
      
      if (animDimension.kind == kTokenWidth || animDimension.kind == kTokenLeft ||
    		  animDimension.kind == kTokenRight || animDimension.kind == kTokenMaxWidth ||
    		  animDimension.kind == kTokenMinWidth || animDimension.kind == kTokenCenterX) {
    	  
    	  // Horizontal kinds resolve against the width. The -2 stays only when neither the parent
    	  // nor the widget supplies a unit size.
    	  computedValue = -2.0f;
    	  long floatAsLayout = FlexLayout.FlexMath.encode(Double.valueOf(floatValue), 536870912L);
    	  
    	  if (this.widget.getParent() instanceof ContainerWidget) {
    		  computedValue = FlexLayout.FlexMath.resolve(floatAsLayout, ((ContainerWidget)this.widget.getParent()).getUnitSize(), width);
    	  } else if (this.widget.getParent() != null && this.widget.getParent().getType().intern() == "CollectionView") {
    	        computedValue = FlexLayout.FlexMath.resolve(floatAsLayout, ((CollectionView2)this.widget.getParent()).getDefaultUnitSize(), width);
    	  }
    	  
    	  // A FlexLayout2 widget's own unit size takes precedence and overwrites any result
    	  // computed from the parent just above.
    	  if (this.widget instanceof FlexLayout2) {
              computedValue = FlexLayout.FlexMath.resolve(floatAsLayout, ((FlexLayout2) this.widget).getUnitSize(), width);
    	  }
    	  
      } else if (animDimension.kind == kTokenHeight || animDimension.kind == kTokenTop ||
    		  animDimension.kind == kTokenBottom || animDimension.kind == kTokenMaxHeight ||
    		  animDimension.kind == kTokenMinHeight || animDimension.kind == kTokenCenterY) {
        
        // Vertical kinds go through the same steps against the height.
        computedValue = -2.0f;
        long floatAsLayout = FlexLayout.FlexMath.encode(Double.valueOf(floatValue), 536870912L);
        
        if (this.widget.getParent() instanceof ContainerWidget) {
            computedValue = FlexLayout.FlexMath.resolve(floatAsLayout, ((ContainerWidget)this.widget.getParent()).getUnitSize(), height);
        } else if (this.widget.getParent() != null && this.widget.getParent().getType().intern() == "CollectionView") {
            computedValue = FlexLayout.FlexMath.resolve(floatAsLayout, ((CollectionView2)this.widget.getParent()).getDefaultUnitSize(), height);
        }

        if (this.widget instanceof FlexLayout2) {
            computedValue = FlexLayout.FlexMath.resolve(floatAsLayout, ((FlexLayout2) this.widget).getUnitSize(), height);
        }
      } else {
    	  // A percent value for a kind outside these twelve has no reference size and yields 0.
    	  computedValue = 0;
      }
    }
    
    return computedValue;
  }
  
  /**
   * Returns the unit of a dimension in the context of the widget
   * being animated. Without a unit of its own, the measure mode of
   * the parent (or of the widget itself if it is a FlexLayout2) decides.
   */
  private int resolveUnit(Dimension animDimension) {
      
      int mUnit = animDimension.unit;
      
        // The override applies only to a UNIT_NONE dimension whose widget has a flex
        // ContainerWidget parent; an explicit unit is returned unchanged.
        if (animDimension.unit == Dimension.UNIT_NONE
                && this.widget.isParentTypeFlex()
                && this.widget.getParent() instanceof ContainerWidget)
        {
          // Get mode from the parent.
          long measureMode = ((ContainerWidget)this.widget.getParent()).getUnitSize();
          if (this.widget instanceof FlexLayout2)
          {
            // A FlexLayout2 widget uses its own mode, cast to ContainerWidget, instead of the
            // parent's mode.
            measureMode = ((ContainerWidget)this.widget).getUnitSize(); 
          }
          
          // A mode that matches none of these three constants keeps the dimension's own unit.
          if (measureMode == 268435456L)
          {
            mUnit = Dimension.UNIT_DP;
          }
          else if (measureMode == 805306368L)
          {
            mUnit = Dimension.UNIT_PX;
          }
          else if (measureMode == 536870912L)
          {
            mUnit = Dimension.UNIT_PERCENT;
          }
        }
      
      return mUnit;
  }
  
  /**
   * Converts the value using the unit of the dimension, or the unit
   * derived from the layout if the dimension has none.
   */
  protected final float resolveValue(float floatValue, Dimension animDimension)
  {
      // resolveUnit runs first, so convertValue sees the layout-derived unit for dimensions that
      // carry none.
      int mUnit = resolveUnit(animDimension);
      return convertValue(floatValue, animDimension, mUnit);
  }
  
	public void prepareKeyframes(SparseArray<TreeMap<Float, SparseArray<Dimension>>> keyframesByProperty2, boolean alignLayout, Object startValue2,
			Object currentValue2) {
		/* Base implementation does nothing */
		
	}
	
	public void cleanAnimations(boolean clean) {
		/* Base implementation does nothing */
	}
	
	/**
	 * Returns null in this class, so callers must handle a null result.
	 */
	public Object getBy() {
		/* Base implementation does nothing */
		return null;
	}

	/**
	 * Posts a message with what set to 1 and hasFlexKeyFrames as obj to the handler returned by
	 * getMessageHandler. The bundle carries the widget under key0 and the duration in whole
	 * seconds under key2, where integer division turns 1500 ms into 1 and 999 ms into 0.
	 */
	protected final void postWidgetMessage(Object hasFlexKeyFrames, int durationMs2) {
	  // Hand the widget over to KonyMain's message handler.
    Message msg = Message.obtain();

    msg.what = 1;
    msg.obj = hasFlexKeyFrames;

    Bundle data = new Bundle(1);
    data.putSerializable("hideProgress", Boolean.TRUE);
    data.putSerializable("keepVKBOpen", Boolean.TRUE);
    data.putSerializable("key0", this.widget);
    // key1 is put into the bundle explicitly as null rather than left out.
    data.putSerializable("key1", null);
    data.putSerializable("key2", durationMs2 / 1000);

    msg.setData(data);
    KonyMain.getMessageHandler().sendMessage(msg);
	  
	}

    /**
     * Builds a new table with angle, colors and colorStops from a gradient spec, which must be a
     * LuaTable. Parts the spec lacks, reported as null arrays or an angle of -1, are taken from
     * the widget's skin. So a spec with only colors keeps the skin's stops and angle.
     */
    private LuaTable gradientToTable(Object gradientLuaSpec) {
        int[] colors = LuaWidget.getGradientBackgroundColors((LuaTable) gradientLuaSpec);
        float[] colorStops = LuaWidget.getGradientBackgroundColorStops((LuaTable) gradientLuaSpec);
        int angle = LuaWidget.getGradientBackgroundAngle((LuaTable) gradientLuaSpec);
        
        if (colors == null) {
           colors = this.widget.widgetSkin.getGradientColors(); 
        }
        if (colorStops == null) {
                colorStops = this.widget.widgetSkin.getGradientColorStops();
        }
        if (angle == -1) {
            angle = this.widget.widgetSkin.getGradientAngle();
        }
        
        LuaTable animatedTable = new LuaTable();
        animatedTable.setTable("angle", (double)angle);
        animatedTable.setTable("colors", colors);
        animatedTable.setTable("colorStops", colorStops);
        
        return animatedTable;
    }
}
