/*
 * Builds and coordinates RecyclerView item animations whose look comes from Lua animation tables
 * on each row. The base animator calls the create methods, which record the current mode and
 * return step objects. Those steps read the shared animator and mode fields and call back into
 * runAnimationCallback and endRunning. When a Lua function is set, it takes over change animations
 * and suppresses moves after an add. The function is called with the segment, a type code, the
 * row's section and row indices, and the first and last visible rows. Static helpers start
 * table-driven animations on single rows or lists of rows outside the item-animator flow.
 */
package app.media;

import android.animation.ValueAnimator;
import android.util.Log;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solvavo.android.KonyApplication;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.Vector;

final class AnimationController extends BaseItemAnimator {
   private static String sectionIndexKey = "sectionIndex";
   private static String rowIndexKey = "rowIndex";
   private final RecyclerView recyclerView;
   /**
    * Maps flat adapter positions to {sectionIndex, rowIndex} pairs; a null result makes callers
    * skip the row.
    */
   private ListModel positionMapper;
   private final AnimationEvent luaSegment;
   private final int typeNone;
   private final int typeNormal;
   private final int typeSection;
   /**
    * ValueAnimator of the latest remove step. MoveAnimation copies its timing, and RemoveAnimation
    * sets it back to null when it has nothing to play.
    */
   ValueAnimator animator;
   private Object animationFunction;
   /**
    * Kind of step created last: 0 after an add, 1 after a remove, -1 before either. Move steps
    * read it to decide whether to run.
    */
   int animationMode;

   public AnimationController(AnimationEvent segment, RecyclerHost host, ListModel model) {
      this.typeNormal = 0;
      this.typeSection = 1;
      this.typeNone = -1;
      this.animator = null;
      this.animationFunction = null;
      this.animationMode = -1;
      this.luaSegment = segment;
      this.positionMapper = model;
      this.recyclerView = host;
      this.setSupportsChangeAnimations(false);
   }

   @Override
   public final AnimationStep.AddAnimationStep createAddAnimation(RecyclerBaseAdapter.ItemViewHolder holder) {
      View itemView = holder.itemView;
      this.animationMode = this.typeNormal;
      AnimationStep.AddAnimationStep step = new AddAnimation(this, holder);
      return step;
   }

   @Override
   public final AnimationStep.RemoveAnimationStep createRemoveAnimation(RecyclerBaseAdapter.ItemViewHolder holder) {
      View itemView = holder.itemView;
      this.animationMode = this.typeSection;
      AnimationStep.RemoveAnimationStep step = new RemoveAnimation(this, holder);
      return step;
   }

   @Override
   public final AnimationStep.MoveAnimationStep createMoveAnimation(RecyclerBaseAdapter.ItemViewHolder holder, int fromX, int fromY, int toX, int toY) {
      View itemView = holder.itemView;
      // Only movement toward smaller coordinates is kept as an offset. For example, fromY 300 to
      // toY 200 gives translationY 100, while 200 to 300 gives 0.
      int deltaX = fromX - toX;
      if (deltaX <= 0) {
         deltaX = 0;
      }

      int deltaY = fromY - toY;
      if (deltaY <= 0) {
         deltaY = 0;
      }

      // After an add with a Lua function set, no move step is created, which leaves position
      // changes to the function.
      if (this.animationFunction != null && this.animationMode == this.typeNormal) {
         return null;
      } else {
         itemView.setTranslationX((float)deltaX);
         itemView.setTranslationY((float)deltaY);
         return new MoveAnimation(this, holder, itemView);
      }
   }

   @Override
   public final void prepareAdd(RecyclerBaseAdapter.ItemViewHolder holder) {
      // Rows that carry an add animation table start invisible until AddAnimation sets alpha back
      // to 1.
      if (holder.stateTable != null || holder.templateTable != null) {
         holder.itemView.setAlpha(0.0F);
      }

   }

   @Override
   public final void prepareMove(RecyclerBaseAdapter.ItemViewHolder holder) {
      View itemView = holder.itemView;
      // Clears any offset left from an earlier move before the next one is computed.
      itemView.setTranslationX(0.0F);
      itemView.setTranslationY(0.0F);
   }

   public final void animateChange2(LuaTable animation, LuaTable oldAnimation, RecyclerBaseAdapter.ItemViewHolder holder, RecyclerBaseAdapter.ItemViewHolder oldHolder) {
      // With a Lua function set, a change is reported as type 3 and the new table is not played.
      if (this.animationFunction != null) {
         this.runAnimationCallback(holder, 3);
      } else {
         startAnimationFor(animation, holder);
      }

   }

   /**
    * Plays a row's animation table at once with no item-animator listener, so the item animator is
    * not told when it ends. A null animation does nothing. The holder's position code becomes 3
    * even when no animator is produced.
    */
   public static void startAnimationFor(Object animation, RecyclerBaseAdapter.ItemViewHolder holder) {
      if (animation != null) {
         LuaTable animationTable = (LuaTable)animation;
         Object definition = animationTable.getTable("definition");
         Object callbacks = animationTable.getTable("callbacks");
         Object config = animationTable.getTable("config");
         holder.widget.setAnimation(definition, config, callbacks, false);
         holder.widget.applyAnimationButDontStart();
         FlexAnimator animator = holder.widget.getAnimationObject();
         holder.position = 3;
         if (animator != null) {
            AnimationHelper.startAll(animator);
         }

      }
   }

   /**
    * Applies one animation definition to every row and starts all the resulting animators
    * together. A missing or nil animation argument does nothing, and a nil definition raises
    * LuaError 11001. Rows may be view holders or bare widgets.
    */
   public static void animateRows2(Vector<Object> rows, LuaTable arguments) {
      Object animation = arguments.getTable("animation");
      if (animation != null && animation != LuaNil.nil) {
         LuaTable animationTable = (LuaTable)animation;
         Object definition = animationTable.getTable("definition");
         if (definition == LuaNil.nil) {
            throw new LuaError("Invalid type of arguments to Segment animateRows() API", 11001);
         } else {
            Object callbacks = animationTable.getTable("callbacks");
            Object config = animationTable.getTable("config");
            if (rows.size() > 0) {
               FlexAnimator[] animators = new FlexAnimator[rows.size()];
               int index = 0;

               // index advances for every row, so slot i always belongs to row i; rows of any
               // other type leave a null slot.
               for (Object row : rows) {
                  if (row instanceof RecyclerBaseAdapter.ItemViewHolder) {
                     RecyclerBaseAdapter.ItemViewHolder holder = (RecyclerBaseAdapter.ItemViewHolder)row;
                     holder.widget.setAnimation(definition, config, callbacks, false);
                     holder.widget.applyAnimationButDontStart();
                     holder.position = 5;
                     animators[index] = holder.widget.getAnimationObject();
                  } else if (row instanceof LuaWidget) {
                     LuaWidget widget = (LuaWidget)row;
                     widget.setAnimation(definition, config, callbacks, false);
                     widget.applyAnimationButDontStart();
                     animators[index] = widget.getAnimationObject();
                  }

                  ++index;
                  // Callbacks are attached to the first row only.
                  callbacks = null;
               }

               AnimationHelper.startAll(animators);
            }

         }
      }
   }

   /**
    * Returns without calling anything when the row has no section/row mapping or when either
    * visible-row table can't be built.
    */
   final void runAnimationCallback(RecyclerBaseAdapter.ItemViewHolder holder, int animationType) {
      if (this.animationFunction != null) {
         LuaTable rowIndex;
         if (holder.extraTable == null) {
            rowIndex = new LuaTable();
            int adapterPosition = holder.getAdapterPosition();
            int[] indices = this.positionMapper.getSectionRowIndex(adapterPosition);
            if (indices == null) {
               return;
            }

            // An empty index array sends an empty rowIndex table; a non-empty one must hold at
            // least two entries.
            if (indices.length > 0) {
               rowIndex.setTable(sectionIndexKey, new Double((double)indices[0]));
               rowIndex.setTable(rowIndexKey, new Double((double)indices[1]));
            }
         } else {
            rowIndex = holder.extraTable;
         }

         LuaTable firstVisible = this.buildFirstVisibleTable();
         LuaTable lastVisible = this.buildLastVisibleTable();
         if (firstVisible != null && lastVisible != null) {
            // Lua numbers travel as Double, so the type code and indices are boxed that way.
            try {
               ((Function)this.animationFunction).execute(new Object[]{this.luaSegment, new Double((double)animationType), rowIndex, firstVisible, lastVisible});
            } catch (Exception e) {
               // Errors inside the Lua function are logged and swallowed, so the animation step
               // still carries on.
               KonyApplication.getLogger().log(2, "KonyCSSItemAnimator", Log.getStackTraceString(e));
            }

         }
      }
   }

   public final void setAnimationFunction(Object function) {
      // Any non-null value switches changes, and moves after an add, to the callback path;
      // runAnimationCallback casts it to Function when calling it.
      this.animationFunction = function;
   }

   /**
    * Returns null when there is no layout manager, no visible item (-1), or no mapping for the
    * first visible position. The cast assumes a LinearLayoutManager.
    */
   private LuaTable buildFirstVisibleTable() {
      RecyclerView.LayoutManager layoutManager = this.recyclerView.getLayoutManager();
      LuaTable table = null;
      if (layoutManager != null) {
         int firstVisible = ((LinearLayoutManager)this.recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
         int[] indices;
         if (firstVisible != -1) {
            indices = this.positionMapper.getSectionRowIndex(firstVisible);
         } else {
            indices = null;
         }

         if (indices != null) {
            table = new LuaTable(2, 0);
            table.setTable(sectionIndexKey, new Double((double)indices[0]));
            table.setTable(rowIndexKey, new Double((double)indices[1]));
         }
      }

      return table;
   }

   /**
    * Same as buildFirstVisibleTable, but for the last visible item.
    */
   private LuaTable buildLastVisibleTable() {
      RecyclerView.LayoutManager layoutManager = this.recyclerView.getLayoutManager();
      LuaTable table = null;
      if (layoutManager != null) {
         int lastVisible = ((LinearLayoutManager)this.recyclerView.getLayoutManager()).findLastVisibleItemPosition();
         int[] indices;
         if (lastVisible != -1) {
            indices = this.positionMapper.getSectionRowIndex(lastVisible);
         } else {
            indices = null;
         }

         if (indices != null) {
            table = new LuaTable(2, 0);
            table.setTable(sectionIndexKey, new Double((double)indices[0]));
            table.setTable(rowIndexKey, new Double((double)indices[1]));
         }
      }

      return table;
   }
}
