/*
 * Turns keyframe tables into Android view animations for one widget and starts them one set at a
 * time. prepareKeyframes measures the widget and its parent and reads timing options and Lua
 * callbacks. It then builds one animation per Dimension for each pair of neighbouring keyframes,
 * plus linear lead-ins from the widget's current state. It groups the animations by start time
 * into AnimationSets and posts a DelayedStart after the configured delay. startSet starts the set
 * at a given index and attaches RepeatListener or EndListener with that index and the set list.
 * applyKeyframeValues and restoreState use the view and sizes that prepareKeyframes stores, so it
 * has to run before them.
 */
package app.media;

import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import com.solvavo.android.KonyApplication;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;
import java.util.TreeMap;

/**
 * Apart from widget, which the constructor sets and FlexAnimator declares, the fields are filled
 * in by prepareKeyframes and read by the static helpers below.
 */
public final class CssViewAnimations extends FlexAnimator {
   /**
    * Property kind, then keyframe position in percent, then that keyframe's Dimension values keyed
    * by kind. The TreeMap keeps positions sorted, and the neighbouring-pair loops depend on that
    * order.
    */
   SparseArray<TreeMap<Float, SparseArray<Dimension>>> keyframeMap;
   /**
    * Holds a Lua callback, LuaNil.nil or null; fireStartEvent clears it after one call.
    */
   Object startCallback;
   int direction;
   /**
    * Measured size of the target view at prepare time; used as the scale pivot, subtracted by
    * kinds 5 and 6, and put back by restoreState.
    */
   int originalWidth;
   int originalHeight;
   /**
    * Not cleared after firing, so it can run once per iteration; nulled when the iteration count
    * is 0.
    */
   Object iterationCallback;
   Object endCallback;
   /**
    * Weight at prepare time, put back by restoreState.
    */
   private float originalWeight;
   /**
    * Length of one pass in ms; keyframe positions are percentages of it.
    */
   private int duration;
   int iterationCount;
   /**
    * Milliseconds before DelayedStart runs.
    */
   private int delay;
   int fillMode;
   View targetView;
   /**
    * Parent's measured size; percent values of the size and translate kinds are taken of these.
    */
   int parentWidth;
   int parentHeight;
   /**
    * Pixel shift added to both ends of segment translates; reset to 0 per Dimension, then set to
    * the negated current scroll by lead-ins for the scroll-based kinds.
    */
   private int scrollOffset;

   /**
    * The delay argument is used as a position among the sorted set keys, not as a time. Reverse
    * runs accept any position from 0 up, forward runs need one below size, and anything outside
    * does nothing. The interpolator of every child is overwritten on each call, so the direction a
    * set last ran in has no effect on this run.
    */
   final void startSet(final View target, final SparseArray<AnimationSet> animations, final int delay, final boolean isReverseAnimation) {
      if(isReverseAnimation) {
         if(delay >= 0) {
            AnimationSet m = animations.get(animations.keyAt(delay));

            // The cast requires every child of the set to be an AnimationExtras.
            for(Animation a : m.getAnimations()) {
               a.setInterpolator(((AnimationExtras)a).getInverseInterpolator());
            }

            target.startAnimation(m);
            m.setAnimationListener(new RepeatListener(this, delay, animations, target, isReverseAnimation));
         }
      } else if(animations.size() > delay) {
         AnimationSet m = animations.get(animations.keyAt(delay));

         for(Animation a : m.getAnimations()) {
            a.setInterpolator(((AnimationExtras)a).getBaseInterpolator());
         }

         target.startAnimation(m);
         m.setAnimationListener(new EndListener(this, delay, target, animations, isReverseAnimation));
      }

   }

   @Override
   public final void prepareKeyframes(SparseArray<TreeMap<Float, SparseArray<Dimension>>> keyframes, boolean isReverse, Object KeyframeOptions, Object KeyframeEvent) {
      // An empty table leaves every field untouched, so nothing is built or posted.
      if(keyframes.size() > 0) {
         // Measured sizes are 0 until the views have been measured, and percent values of a 0 size
         // collapse to 0.
         this.parentHeight = this.widget.getParent().getWidget().getMeasuredHeight();
         this.parentWidth = this.widget.getParent().getWidget().getMeasuredWidth();
         this.targetView = this.widget.getWidget();
         this.originalHeight = this.targetView.getMeasuredHeight();
         this.originalWidth = this.targetView.getMeasuredWidth();
         this.originalWeight = this.widget.getWeight();
         // Defaults are 2000 ms, one pass and no delay; each option given below overrides its own
         // default.
         this.duration = 2000;
         this.iterationCount = 1;
         this.direction = 0;
         this.delay = 0;
         this.fillMode = 0;
         this.keyframeMap = keyframes;
         // Start and end are cleared so that a call without an event table keeps none from an
         // earlier run; iterationCallback is not cleared here and keeps its earlier value in that
         // case.
         this.startCallback = null;
         this.endCallback = null;
         Object iterationCountObject;
         // Entries are stored as found and may be LuaNil.nil; the fire helpers skip both nil and
         // null.
         if(KeyframeEvent != LuaNil.nil) {
            LuaTable ani = (LuaTable)KeyframeEvent;
            this.endCallback = ani.getTable(LuaWidget.ATTR_WIDGET_ANIMATION_EVENTS_END);
            this.startCallback = ani.getTable(LuaWidget.ATTR_WIDGET_ANIMATION_EVENTS_START);
            this.iterationCallback = ani.getTable(LuaWidget.ATTR_WIDGET_ANIMATION_EVENTS_ITERATION_END);
         }

         if(KeyframeOptions != LuaNil.nil) {
            LuaTable options = (LuaTable)KeyframeOptions;
            // Lua numbers arrive as Double and intValue truncates them, so a duration of 1500.9
            // becomes 1500 ms.
            iterationCountObject = options.getTable(LuaWidget.ATTR_WIDGET_ANIMATION_DURATION);
            if(iterationCountObject != LuaNil.nil) {
               this.duration = ((Double)iterationCountObject).intValue();
            }

            iterationCountObject = options.getTable(LuaWidget.ATTR_WIDGET_ANIMATION_DELAY);
            if(iterationCountObject != LuaNil.nil) {
               this.delay = ((Double)iterationCountObject).intValue();
            }

            iterationCountObject = options.getTable(LuaWidget.ATTR_WIDGET_ANIMATION_FILL_MODE);
            if(iterationCountObject != LuaNil.nil) {
               this.fillMode = ((Double)iterationCountObject).intValue();
            }

            iterationCountObject = options.getTable(LuaWidget.ATTR_WIDGET_ANIMATION_DIRECTION);
            if(iterationCountObject != LuaNil.nil) {
               this.direction = ((Double)iterationCountObject).intValue();
            }

            iterationCountObject = options.getTable(LuaWidget.ATTR_WIDGET_ANIMATION_ITERATION_COUNT);
            if(iterationCountObject != LuaNil.nil) {
               this.iterationCount = ((Double)iterationCountObject).intValue();
               // an iteration count of 0 repeats forever, so no end or iteration events fire
               if(this.iterationCount == 0) {
                  this.iterationCount = Integer.MAX_VALUE;
                  this.iterationCallback = null;
                  this.endCallback = null;
               }
            }
         }

         new ArrayList<>();
         // Collects every built animation with its own start offset until they are grouped below.
         ArrayList<AnimationEntry> keyframeAnims = new ArrayList<>();

         // The outer key only chooses the lead-in branch; the segment loop dispatches on each
         // Dimension's own kind.
         for(int i = 0; i < keyframes.size(); ++i) {
            int property = keyframes.keyAt(i);
            TreeMap<Float, SparseArray<Dimension>> keyframeTable = keyframes.get(property);
            // With one keyframe there is no neighbouring pair, so the segment loop adds nothing
            // and the lead-in is the only animation.
            if(keyframeTable.size() == 1) {
               this.buildKeyframeAnims(keyframeTable, property, keyframeAnims);
            }

            Object[] keyframeList = keyframeTable.keySet().toArray();

            // Each pair of neighbouring positions j and j+1 makes one segment per Dimension of the
            // earlier keyframe.
            for(int j = 0; j < keyframeList.length - 1; ++j) {
               float frame0 = ((Float)keyframeList[j]).floatValue();
               float frame1 = ((Float)keyframeList[j + 1]).floatValue();
               SparseArray<Dimension> prop0 = keyframeTable.get(frame0);
               SparseArray<Dimension> prop1 = keyframeTable.get(frame1);

               for(int k = 0; k < prop0.size(); ++k) {
                  AnimationEntry entry = new AnimationEntry();
                  Dimension d0 = prop0.get(prop0.keyAt(k));
                  // The end value is looked up by the same kind in the next keyframe, so both
                  // keyframes need that kind.
                  Dimension d1 = prop1.get(d0.kind);
                  float v0 = d0.value;
                  float v1 = d1.value;
                  // Example: duration 2000 with keyframes at 25 and 75 gives segmentDuration 2000
                  // * 0.5 = 1000 ms and offset 2000 * 0.25 = 500 ms; the int casts drop fractions
                  // of a millisecond.
                  int segmentDuration = (int)((float)this.duration * ((frame1 - frame0) / 100.0F));
                  int offset = (int)((float)this.duration * (frame0 / 100.0F));
                  // Easing comes from the start keyframe's tag, so it shapes the segment leaving
                  // that keyframe.
                  Interpolator interpolator = this.createInterpolator(d0.tag);
                  // Reset before the lead-in call below, which may replace it with the current
                  // scroll; translate kinds then add that shift to both ends.
                  this.scrollOffset = 0;
                  int e = d0.kind;
                  // a first keyframe after 0% needs a lead-in from the current state
                  if(frame0 != 0.0F && j == 0) {
                     this.buildKeyframeAnims(keyframeTable, e, keyframeAnims);
                  }

                  // A kind with no branch below adds no entry.
                  SizeAnimation m;
                  // Kind 0 animates height as a percent of parentHeight, truncated to pixels;
                  // parentHeight 800 with values 25 and 50 goes from 200 to 400.
                  if(e == 0) {
                     m = new SizeAnimation(this.widget, 0.0F, (float)((int)((float)this.parentHeight * (v0 / 100.0F))), 0.0F, (float)((int)((float)this.parentHeight * (v1 / 100.0F))));
                     m.setDuration((long)segmentDuration);
                     m.setStartOffset((long)offset);
                     m.setBaseInterpolator(interpolator);
                     entry.animation = m;
                     keyframeAnims.add(entry);
                  } else if(e == 1) {
                     // Kind 1 does the same for width against parentWidth.
                     m = new SizeAnimation(this.widget, (float)((int)((float)this.parentWidth * (v0 / 100.0F))), 0.0F, (float)((int)((float)this.parentWidth * (v1 / 100.0F))), 0.0F);
                     m.setDuration((long)segmentDuration);
                     m.setStartOffset((long)offset);
                     m.setBaseInterpolator(interpolator);
                     entry.animation = m;
                     keyframeAnims.add(entry);
                  } else if(e == 3) {
                     // Kinds 3 and 10 build the same vertical translate, and kinds 4 and 9 the
                     // same horizontal one, each from percent of the parent size plus
                     // scrollOffset.
                     InterpolatedTranslateAnimation translate;
                     (translate = new InterpolatedTranslateAnimation(0.0F, 0.0F, (float)((int)((float)this.parentHeight * (v0 / 100.0F)) + this.scrollOffset), (float)((int)((float)this.parentHeight * (v1 / 100.0F)) + this.scrollOffset))).setDuration((long)segmentDuration);
                     translate.setStartOffset((long)offset);
                     translate.setBaseInterpolator(interpolator);
                     entry.animation = translate;
                     keyframeAnims.add(entry);
                  } else if(e == 4) {
                     InterpolatedTranslateAnimation translate;
                     (translate = new InterpolatedTranslateAnimation((float)((int)((float)this.parentWidth * (v0 / 100.0F)) + this.scrollOffset), (float)((int)((float)this.parentWidth * (v1 / 100.0F)) + this.scrollOffset), 0.0F, 0.0F)).setDuration((long)segmentDuration);
                     translate.setStartOffset((long)offset);
                     translate.setBaseInterpolator(interpolator);
                     entry.animation = translate;
                     keyframeAnims.add(entry);
                  } else if(e == 2) {
                     // Kind 2 scales the widget's current weight by the percent, truncated to int;
                     // weight 3 with values 50 and 100 gives 1 to 3.
                     ListWidget weightAnim;
                     (weightAnim = new ListWidget(this.widget, (int)(v0 / 100.0F * this.widget.getWeight()), (int)(v1 / 100.0F * this.widget.getWeight()))).setDuration((long)segmentDuration);
                     weightAnim.setStartOffset((long)offset);
                     weightAnim.setInterpolatorCompat(interpolator);
                     entry.animation = weightAnim;
                     keyframeAnims.add(entry);
                  } else if(e == 5) {
                     // Kinds 5 and 6 translate like 3 and 4 but subtract the original height or
                     // width; parentHeight 800, originalHeight 100 and value 100 give 700.
                     InterpolatedTranslateAnimation translate;
                     (translate = new InterpolatedTranslateAnimation(0.0F, 0.0F, (float)((int)((float)this.parentHeight * (v0 / 100.0F)) + this.scrollOffset - this.originalHeight), (float)((int)((float)this.parentHeight * (v1 / 100.0F)) + this.scrollOffset - this.originalHeight))).setDuration((long)segmentDuration);
                     translate.setStartOffset((long)offset);
                     translate.setBaseInterpolator(interpolator);
                     entry.animation = translate;
                     keyframeAnims.add(entry);
                  } else if(e == 6) {
                     InterpolatedTranslateAnimation translate;
                     (translate = new InterpolatedTranslateAnimation((float)((int)((float)this.parentWidth * (v0 / 100.0F)) + this.scrollOffset - this.originalWidth), (float)((int)((float)this.parentWidth * (v1 / 100.0F)) + this.scrollOffset - this.originalWidth), 0.0F, 0.0F)).setDuration((long)segmentDuration);
                     translate.setStartOffset((long)offset);
                     translate.setBaseInterpolator(interpolator);
                     entry.animation = translate;
                     keyframeAnims.add(entry);
                  } else if(e == 9) {
                     InterpolatedTranslateAnimation translate;
                     (translate = new InterpolatedTranslateAnimation((float)((int)((float)this.parentWidth * (v0 / 100.0F)) + this.scrollOffset), (float)((int)((float)this.parentWidth * (v1 / 100.0F)) + this.scrollOffset), 0.0F, 0.0F)).setDuration((long)segmentDuration);
                     translate.setStartOffset((long)offset);
                     translate.setBaseInterpolator(interpolator);
                     entry.animation = translate;
                     keyframeAnims.add(entry);
                  } else if(e == 10) {
                     InterpolatedTranslateAnimation translate;
                     (translate = new InterpolatedTranslateAnimation(0.0F, 0.0F, (float)((int)((float)this.parentHeight * (v0 / 100.0F)) + this.scrollOffset), (float)((int)((float)this.parentHeight * (v1 / 100.0F)) + this.scrollOffset))).setDuration((long)segmentDuration);
                     translate.setStartOffset((long)offset);
                     translate.setBaseInterpolator(interpolator);
                     entry.animation = translate;
                     keyframeAnims.add(entry);
                  } else if(e == 15) {
                     // Kinds 15 and 16 rotate about the X or Y axis between the two values
                     // truncated to int.
                     Rotate3DAnimation rotate;
                     (rotate = new Rotate3DAnimation(this.targetView, (int)v0, (int)v1, -1, -1, app.media.Rotate3DAnimation.axisX)).setDuration((long)segmentDuration);
                     rotate.setStartOffset((long)offset);
                     rotate.setInterpolatorCompat(interpolator);
                     entry.animation = rotate;
                     keyframeAnims.add(entry);
                  } else if(e == 16) {
                     Rotate3DAnimation rotate;
                     (rotate = new Rotate3DAnimation(this.targetView, (int)v0, (int)v1, -1, -1, app.media.Rotate3DAnimation.axisY)).setDuration((long)segmentDuration);
                     rotate.setStartOffset((long)offset);
                     rotate.setInterpolatorCompat(interpolator);
                     entry.animation = rotate;
                     keyframeAnims.add(entry);
                  } else if(e == 12) {
                     // Scale factors keep their fractional part, so 1.5 stays 1.5. The pivot is the
                     // widget's original centre.
                     ScaleInterpolatedAnimation scale = new ScaleInterpolatedAnimation(v0, v1, 1.0F, 1.0F, (float)(this.originalWidth / 2), (float)(this.originalHeight / 2));
                     scale.setDuration((long)segmentDuration);
                     scale.setStartOffset((long)offset);
                     scale.setInterpolatorCompat(interpolator);
                     entry.animation = scale;
                     keyframeAnims.add(entry);
                  } else if(e == 13) {
                     // Kind 13 scales only Y with the same pivot; the pivot halves use integer
                     // division, so a width of 101 gives 50.
                     ScaleInterpolatedAnimation scale = new ScaleInterpolatedAnimation(1.0F, 1.0F, v0, v1, (float)(this.originalWidth / 2), (float)(this.originalHeight / 2));
                     scale.setDuration((long)segmentDuration);
                     scale.setStartOffset((long)offset);
                     scale.setInterpolatorCompat(interpolator);
                     entry.animation = scale;
                     keyframeAnims.add(entry);
                  } else if(e == 18) {
                     // Kinds 18 and 19 skew along X or Y between the truncated values.
                     SkewAnimation skew;
                     (skew = new SkewAnimation((int)v0, (int)v1, -1, -1, app.media.SkewAnimation.skewXMode)).setDuration((long)segmentDuration);
                     skew.setStartOffset((long)offset);
                     skew.setInterpolatorCompat(interpolator);
                     entry.animation = skew;
                     keyframeAnims.add(entry);
                  } else if(e == 19) {
                     SkewAnimation skew;
                     (skew = new SkewAnimation((int)v0, (int)v1, -1, -1, app.media.SkewAnimation.skewYMode)).setDuration((long)segmentDuration);
                     skew.setStartOffset((long)offset);
                     skew.setInterpolatorCompat(interpolator);
                     entry.animation = skew;
                     keyframeAnims.add(entry);
                  } else if(e == 20) {
                     // Only the end value, truncated to int, reaches WidgetVisibilityAnimation;
                     // the start value plays no part.
                     WidgetVisibilityAnimation visibility;
                     (visibility = new WidgetVisibilityAnimation(this.widget, (int)v1)).setDuration((long)segmentDuration);
                     visibility.setStartOffset((long)offset);
                     visibility.setBaseInterpolator(interpolator);
                     entry.animation = visibility;
                     keyframeAnims.add(entry);
                  }
               }
            }
         }

         // Nothing is posted when no animation was built.
         if(keyframeAnims.size() > 0) {
            // animations with the same start offset share one set
            SparseArray<AnimationSet> sets = new SparseArray<>();

            for(int i = 0; i < keyframeAnims.size(); ++i) {
               AnimationEntry entry = keyframeAnims.get(i);
               AnimationExtras animation = entry.animation;
               // getOffset has to be read before resetStartOffset clears it. SparseArray keeps its
               // keys sorted, so set position 0 holds the earliest offset and later positions
               // follow start time.
               int index = sets.indexOfKey((int)animation.getOffset());
               AnimationSet set;
               if(index < 0) {
                  // false lets each child keep its own interpolator, which startSet sets child by
                  // child.
                  set = new AnimationSet(false);
                  sets.put((int)animation.getOffset(), set);
               } else {
                  set = sets.get(sets.keyAt(index));
               }

               if(set != null && entry != null) {
                  // The set's key keeps the original offset, so every child starts together within
                  // its set.
                  animation.resetStartOffset(0L);
                  set.addAnimation(animation.asAnimation());
               }
            }

            // DelayedStart gets the grouped sets and runs delay ms later on the view's message
            // queue.
            this.targetView.postDelayed(new DelayedStart(this, sets), (long)this.delay);
         }
      }
   }

   // Builds animations from the widget's current state to each keyframe's value, lasting until that keyframe's offset.
   private void buildKeyframeAnims(TreeMap<Float, SparseArray<Dimension>> keyframes, int property, ArrayList<AnimationEntry> keyframeAnims) {
      // Keyframe positions come out in ascending order.
      Object[] keyframeList = keyframes.keySet().toArray();

      // max(length - 1, 1) visits every keyframe but the last and still visits a lone keyframe: 3
      // keyframes give k = 0 and 1, 1 keyframe gives k = 0.
      for(int k = 0; k < Math.max(keyframeList.length - 1, 1); ++k) {
         float frame0 = ((Float)keyframeList[k]).floatValue();
         SparseArray<Dimension> prop0 = keyframes.get(frame0);

         // Every Dimension of the keyframe is built, but the branch follows the property argument,
         // not each Dimension's kind.
         for(int j = 0; j < prop0.size(); ++j) {
            AnimationEntry entry = new AnimationEntry();
            Dimension d0 = prop0.get(prop0.keyAt(j));
            float v0 = d0.value;
            // Lead-ins are always linear and ignore the keyframe's tag.
            LinearInterpolator linear = new LinearInterpolator();
            this.scrollOffset = 0;
            // Lead-in time runs from 0 to this keyframe and starts at offset 0; duration 2000 and
            // a keyframe at 25 give 500 ms, while a keyframe at 0 gives 0 ms.
            int segmentDuration = (int)((float)this.duration * (frame0 / 100.0F));
            int from;
            if(property == 0) {
               // Starts from the view's current laid-out height, not the measured originalHeight.
               from = this.targetView.getHeight();
               int to = (int)((float)this.parentHeight * (v0 / 100.0F));
               SizeAnimation m;
               (m = new SizeAnimation(this.widget, 0.0F, (float)from, 0.0F, (float)to)).setDuration((long)segmentDuration);
               m.setStartOffset(0L);
               m.setBaseInterpolator(linear);
               entry.animation = m;
               keyframeAnims.add(entry);
            } else {
               InterpolatedTranslateAnimation translate;
               SizeAnimation size;
               if(property == 1) {
                  from = this.targetView.getWidth();
                  int to = (int)((float)this.parentWidth * (v0 / 100.0F));
                  (size = new SizeAnimation(this.widget, (float)from, 0.0F, (float)to, 0.0F)).setDuration((long)segmentDuration);
                  size.setStartOffset(0L);
                  size.setBaseInterpolator(linear);
                  entry.animation = size;
                  keyframeAnims.add(entry);
               } else if(property != 3 && property != 10) {
                  if(property != 4 && property != 9) {
                     if(property == 2) {
                        // Weight starts from the current weight truncated to int.
                        from = (int)this.widget.getWeight();
                        int to = (int)(v0 / 100.0F * this.widget.getWeight());
                        ListWidget weightAnim;
                        (weightAnim = new ListWidget(this.widget, from, to)).setDuration((long)segmentDuration);
                        weightAnim.setStartOffset(0L);
                        weightAnim.setInterpolatorCompat(linear);
                        entry.animation = weightAnim;
                        keyframeAnims.add(entry);
                     } else if(property == 5) {
                        // Starts from the negated vertical scroll and stores it in scrollOffset
                        // for the segment translates built after this call.
                        from = -this.targetView.getScrollY();
                        this.scrollOffset = from;
                        float to = v0 / 100.0F * (float)this.parentHeight;
                        WidgetMoveAnimation offsetAnim = new WidgetMoveAnimation(this.widget, 0, from - this.originalHeight, 0, (int)(to - (float)this.originalHeight));
                        offsetAnim.setDuration((long)segmentDuration);
                        offsetAnim.setStartOffset(0L);
                        offsetAnim.setBaseInterpolator(linear);
                        entry.animation = offsetAnim;
                        keyframeAnims.add(entry);
                     } else if(property == 6) {
                        from = -this.targetView.getScrollX();
                        this.scrollOffset = from;
                        int to = (int)(v0 / 100.0F * (float)this.parentWidth) + from - this.originalWidth;
                        WidgetMoveAnimation offsetAnim = new WidgetMoveAnimation(this.widget, from - this.originalWidth, 0, to, 0);
                        offsetAnim.setDuration((long)segmentDuration);
                        offsetAnim.setStartOffset(0L);
                        offsetAnim.setBaseInterpolator(linear);
                        entry.animation = offsetAnim;
                        keyframeAnims.add(entry);
                     } else if(property == 15) {
                        Rotate3DAnimation rotate;
                        (rotate = new Rotate3DAnimation(this.targetView, 0, (int)v0, -1, -1, app.media.Rotate3DAnimation.axisX)).setDuration((long)segmentDuration);
                        rotate.setStartOffset(0L);
                        rotate.setInterpolatorCompat(linear);
                        entry.animation = rotate;
                        keyframeAnims.add(entry);
                     } else if(property == 16) {
                        Rotate3DAnimation rotate;
                        (rotate = new Rotate3DAnimation(this.targetView, 0, (int)v0, -1, -1, app.media.Rotate3DAnimation.axisY)).setDuration((long)segmentDuration);
                        rotate.setStartOffset(0L);
                        rotate.setInterpolatorCompat(linear);
                        entry.animation = rotate;
                        keyframeAnims.add(entry);
                     } else if(property == 12) {
                        ScaleInterpolatedAnimation scale;
                        (scale = new ScaleInterpolatedAnimation(0.0F, v0, 1.0F, 1.0F, (float)(this.originalWidth / 2), (float)(this.originalHeight / 2))).setDuration((long)segmentDuration);
                        scale.setStartOffset(0L);
                        scale.setInterpolatorCompat(linear);
                        entry.animation = scale;
                        keyframeAnims.add(entry);
                     } else if(property == 13) {
                        ScaleInterpolatedAnimation scale;
                        (scale = new ScaleInterpolatedAnimation(1.0F, 1.0F, 0.0F, v0, (float)(this.originalWidth / 2), (float)(this.originalHeight / 2))).setDuration((long)segmentDuration);
                        scale.setStartOffset(0L);
                        scale.setInterpolatorCompat(linear);
                        entry.animation = scale;
                        keyframeAnims.add(entry);
                     } else if(property == 18) {
                        SkewAnimation skew;
                        (skew = new SkewAnimation(0, (int)v0, -1, -1, app.media.SkewAnimation.skewXMode)).setDuration((long)segmentDuration);
                        skew.setStartOffset(0L);
                        skew.setInterpolatorCompat(linear);
                        entry.animation = skew;
                        keyframeAnims.add(entry);
                     } else if(property == 19) {
                        SkewAnimation skew;
                        (skew = new SkewAnimation(0, (int)v0, -1, -1, app.media.SkewAnimation.skewYMode)).setDuration((long)segmentDuration);
                        skew.setStartOffset(0L);
                        skew.setInterpolatorCompat(linear);
                        entry.animation = skew;
                        keyframeAnims.add(entry);
                     } else if(property == 20) {
                        WidgetVisibilityAnimation visibility;
                        (visibility = new WidgetVisibilityAnimation(this.widget, (int)v0)).setDuration((long)segmentDuration);
                        visibility.setStartOffset(0L);
                        visibility.setBaseInterpolator(linear);
                        entry.animation = visibility;
                        keyframeAnims.add(entry);
                     }
                  } else {
                     // Example: scrollX -50, parentWidth 400 and value 25 give from = 50 and an
                     // end of 100 + 50 = 150.
                     from = -this.targetView.getScrollX();
                     this.scrollOffset = from;
                     InterpolatedTranslateAnimation horizontal;
                     (horizontal = new InterpolatedTranslateAnimation((float)from, (float)((int)((float)this.parentWidth * (v0 / 100.0F)) + from), 0.0F, 0.0F)).setDuration((long)segmentDuration);
                     horizontal.setStartOffset(0L);
                     horizontal.setBaseInterpolator(linear);
                     entry.animation = horizontal;
                     keyframeAnims.add(entry);
                  }
               } else {
                  // The end is the plain percent position, without the scroll shift added to the
                  // start.
                  from = -this.targetView.getScrollY();
                  this.scrollOffset = from;
                  translate = new InterpolatedTranslateAnimation(0.0F, 0.0F, (float)from, (float)((int)((float)this.parentHeight * (v0 / 100.0F))));
                  translate.setDuration((long)segmentDuration);
                  translate.setStartOffset(0L);
                  translate.setBaseInterpolator(linear);
                  entry.animation = translate;
                  keyframeAnims.add(entry);
               }
            }
         }
      }

   }

   /**
    * Puts back the size and weight from prepare time. It scrolls the view to 0,0 in two steps: the
    * first zeroes Y and keeps X, the second zeroes X and keeps the now-zero Y.
    */
   final void restoreState() {
      this.widget.setHeight(this.originalHeight);
      this.widget.setWidth(this.originalWidth);
      this.targetView.scrollTo(this.targetView.getScrollX(), 0);
      this.targetView.scrollTo(0, this.targetView.getScrollY());
      this.widget.setWeight(this.originalWeight);
   }

   // Applies the values of one keyframe to the widget: mode 0 takes the last keyframe, mode 1 the first, otherwise the one at 0.
   static void applyKeyframeValues(CssViewAnimations animator, SparseArray<TreeMap<Float, SparseArray<Dimension>>> keyframes, int mode) {
      for(int i = 0; i < keyframes.size(); ++i) {
         int property = keyframes.keyAt(i);
         TreeMap<Float, SparseArray<Dimension>> keyframeTable = keyframes.get(property);
         if(keyframeTable.size() != 0) {
            Object[] keyframeList = keyframeTable.keySet().toArray();
            // Mode 0 reads the highest position and mode 1 the lowest; any other mode looks up
            // position 0 exactly.
            SparseArray<Dimension> values = keyframeTable.get(mode == 0 ? ((Float)keyframeList[keyframeList.length - 1]).floatValue()
                    : mode == 1 ? ((Float)keyframeList[0]).floatValue() : 0.0F);

            for(int j = 0; j < values.size(); ++j) {
               Dimension d = values.get(values.keyAt(j));
               if(d != null) {
                  float value = d.value;
                  // Percent becomes pixels of the parent size. Translate kinds call scrollTo with
                  // negated values, so value 25 with parentWidth 400 scrolls to x = -100. Kinds
                  // without a branch here, such as rotate, scale and skew, are left as they are.
                  if(property == 0) {
                     animator.widget.setHeight((int)(value / 100.0F * animator.parentHeight));
                  } else if(property == 1) {
                     animator.widget.setWidth((int)(value / 100.0F * animator.parentWidth));
                  } else if(property == 3) {
                     int y = (int)(value / 100.0F * animator.parentHeight);
                     View view = animator.targetView;
                     view.scrollTo(view.getScrollX(), -y);
                  } else if(property == 4) {
                     int x = (int)(value / 100.0F * animator.parentWidth);
                     animator.targetView.scrollTo(-x, animator.targetView.getScrollY());
                  } else if(property == 2) {
                     // Multiplies the current weight, so repeated calls compound: weight 2 with
                     // value 50 gives 1, then 0.5.
                     animator.widget.setWeight(value / 100.0F * animator.widget.getWeight());
                  } else if(property == 5) {
                     int y = (int)(value / 100.0F * animator.parentHeight);
                     View view = animator.targetView;
                     int x = view.getScrollX();
                     // Kinds 5 and 6 also subtract the original height or width.
                     view.scrollTo(x, -y - animator.originalHeight);
                  } else if(property == 6) {
                     int x = (int)(value / 100.0F * animator.parentWidth);
                     animator.targetView.scrollTo(-x - animator.originalWidth, animator.targetView.getScrollY());
                  } else if(property == 20) {
                     animator.widget.setVisible((int)value);
                  }
               }
            }
         }
      }
   }

   /**
    * Calls the start callback with the animator as its only argument and logs any exception at
    * level 2 with its stack trace. The callback is cleared either way, so it runs at most once per
    * prepareKeyframes.
    */
   static void fireStartEvent(CssViewAnimations animator) {
      Object callback = animator.startCallback;
      if(callback != null && callback != LuaNil.nil) {
         try {
            ((Function)animator.startCallback).execute(new Object[]{animator});
         } catch (Exception e) {
            KonyApplication.getInstance().log(2, "CSSViewAnimations", Log.getStackTraceString(e));
         }
      }
      animator.startCallback = null;
   }

   /**
    * Unlike start and end, this callback is kept after a call, so it can run again on each
    * iteration.
    */
   static void fireIterationEvent(CssViewAnimations animator) {
      Object callback = animator.iterationCallback;
      if(callback != null && callback != LuaNil.nil) {
         try {
            ((Function)animator.iterationCallback).execute(new Object[]{animator});
         } catch (Exception e) {
            KonyApplication.getInstance().log(2, "CSSViewAnimations", Log.getStackTraceString(e));
         }
      }
   }

   // Restores the original state if the widget is larger than its parent.
   static void restoreIfOversized(CssViewAnimations animator) {
      // Compares the sizes stored at prepare time; a widget no larger than its parent keeps
      // whatever state the animation left.
      if(animator.originalWidth > animator.parentWidth || animator.originalHeight > animator.parentHeight) {
         animator.restoreState();
      }
   }

   /**
    * The callback is cleared on both the success and the failure path, so the end callback runs at
    * most once.
    */
   static void fireEndEvent(CssViewAnimations animator) {
      Object callback = animator.endCallback;
      if(callback != null && callback != LuaNil.nil) {
         try {
            ((Function)animator.endCallback).execute(new Object[]{animator});
            animator.endCallback = null;
         } catch (Exception e) {
            KonyApplication.getInstance().log(2, "CSSViewAnimations", Log.getStackTraceString(e));
         }
      }
      animator.endCallback = null;
   }

   /**
    * Only stores the widget; sizes stay 0 until prepareKeyframes measures them.
    */
   public CssViewAnimations(LuaWidget widget) {
      this.parentWidth = 0;
      this.parentHeight = 0;
      this.scrollOffset = 0;
      this.widget = widget;
   }
}
