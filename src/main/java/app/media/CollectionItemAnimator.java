/*
 * Builds per-item records for add, remove and move animations and relays animation events to an
 * optional callback. animateAdd and animateRemove record the latest operation in animationType,
 * and MoveAnimationInfo reads it. RemoveAnimationInfo stores its ValueAnimator in pendingAnimator
 * so that moves can copy its timing. When a callback is set, invokeCallback maps adapter positions
 * to section and item indices through the PositionMapper and passes them along with the first and
 * last visible indices. applyAnimation either hands off to the callback or runs the given
 * animation itself.
 */
package app.media;

import android.animation.ValueAnimator;
import android.util.Log;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solvavo.android.KonyApplication;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaTable;

final class CollectionItemAnimator extends SimpleItemAnimator {

    private final CollectionView2 host;
    private static String sectionKey = "sectionIndex";
    private static String itemKey = "itemIndex";
    private final RecyclerView recyclerView;
    private PositionMapper positionMap;

    /**
     * Values for animationType, which is shared by every holder: 0 for add, 1 for remove, -1 for
     * none.
     */
    private final int TYPE_ADD = 0;
    private final int TYPE_REMOVE = 1;
    private final int TYPE_NONE = -1;
    /**
     * Written only by RemoveAnimationInfo.start: set when the remove animation exists and cleared
     * when it does not.
     */
    ValueAnimator pendingAnimator = null;
    private Object animationCallback = null;
    /**
     * Set by animateAdd and animateRemove and starts at TYPE_NONE. It describes the most recent
     * operation, not any single holder.
     */
    int animationType = TYPE_NONE;

    public CollectionItemAnimator(final CollectionView2 hostLayout, CollectionView recyclerViewObject, PositionMapper pMap) {
        host = hostLayout;
        positionMap = pMap;
        recyclerView = recyclerViewObject;
        setSupportsChangeAnimations(false);
    }

    @Override
    public final ItemAnimationInfo.AddInfo animateAdd(CollectionAdapter.CollectionViewHolder holder) {
        View view = holder.itemView;
        animationType = TYPE_ADD;
        ItemAnimationInfo.AddInfo addInfo = new AddAnimationInfo(this, holder);
        return addInfo;
    }

    @Override
    public final ItemAnimationInfo.RemoveInfo animateRemove(CollectionAdapter.CollectionViewHolder holder) {
        View view = holder.itemView;
        animationType = TYPE_REMOVE;
        ItemAnimationInfo.RemoveInfo removeInfo = new RemoveAnimationInfo(this, holder);
        return removeInfo;
    }

    @Override
    public final ItemAnimationInfo.MoveInfo animateMove(CollectionAdapter.CollectionViewHolder holder, int fromX, int fromY, int toX, int toY) {
        View view = holder.itemView;
        // Only positive offsets are kept. Moving from y=300 to y=200 gives translationY 100, so
        // the view starts 100 below its new place. Moving from 200 to 300 gives -100, which is
        // clamped to 0, so the view starts at its final place.
        int translationX = fromX - toX;
        if (translationX <= 0) {
            translationX = 0;
        }
        int translationY = fromY - toY;
        if (translationY <= 0) {
            translationY = 0;
        }
        ItemAnimationInfo.MoveInfo moveInfo;
        // With a callback set and an add as the last operation, null is returned before any
        // translation is applied.
        if (animationCallback != null && animationType == 0) {
            return null;
        }
        view.setTranslationX((float) translationX);
        view.setTranslationY((float) translationY);
        moveInfo = new MoveAnimationInfo(this, holder, view);
        return moveInfo;
    }

    @Override
    public final void prepareForChange(CollectionAdapter.CollectionViewHolder holder) {
        // Items with an add or update table are hidden here, and AddAnimationInfo.start sets alpha
        // back to 1.
        if (holder.addAnimation != null || holder.updateAnimation != null) {
            holder.itemView.setAlpha(0.0f);
        }
    }

    @Override
    public final void resetTranslation(CollectionAdapter.CollectionViewHolder holder) {
        View view = holder.itemView;
        view.setTranslationX(0.0f);
        view.setTranslationY(0.0f);
    }

    public final void applyAnimation(LuaTable params, CollectionAdapter.CollectionViewHolder holder) {
        // When a callback exists, params is ignored and event 3 is sent to the callback instead.
        if (animationCallback != null) {
            invokeCallback(holder, 3);
        } else if (params != null) {
            LuaTable animDefTable = (LuaTable) params;
            Object animDef = params.getTable("definition");
            Object callbacks = params.getTable("callbacks");
            Object animConfig = params.getTable("config");
            holder.widget.setAnimation(animDef, animConfig, callbacks, false);
            holder.widget.applyAnimationButDontStart();
            FlexAnimator animObj = holder.widget.getAnimationObject();
            holder.animationType = 3;
            if (animObj != null) {
                // Started without a listener, so nothing calls dispatchFinished for this
                // animation.
                AnimationHelper.startAll(animObj);
            }
        }
    }

    // passes the event type, the item's indices and the visible range to the script callback
    final void invokeCallback(CollectionAdapter.CollectionViewHolder holder, int eventType) {
        if (animationCallback != null) {
            LuaTable indextable;
            // A non-null ownerIndex is passed as it is. Otherwise the adapter position is mapped,
            // and null indices end the call without invoking the callback.
            if (holder.ownerIndex == null) {
                indextable = new LuaTable();
                int pos = holder.getAdapterPosition();
                int[] indices = positionMap.getIndices(pos);
                if (indices == null) {
                    return;
                }
                // An empty array leaves the table empty. For {2,5} the table gets sectionIndex 2.0
                // and itemIndex 5.0.
                if (indices.length > 0) {
                    indextable.setTable(sectionKey, new Double((double) indices[0]));
                    indextable.setTable(itemKey, new Double((double) indices[1]));
                }
            } else {
                indextable = holder.ownerIndex;
            }
            LuaTable vRange = getFirstVisibleRange();
            LuaTable lRange = getLastVisibleRange();
            // The callback runs only when both visible ends map to indices. With no layout manager
            // or no visible item, nothing is reported.
            if (vRange != null && lRange != null) {
                try {
                    ((Function) animationCallback).execute(new Object[]{host, new Double((double) eventType), indextable, vRange, lRange});
                } catch (Exception e) {
                    // Exceptions from the callback are logged with their stack trace and not
                    // rethrown.
                    KonyApplication.getInstance().log(2, "KonyCollectionViewCSSItemAnimator", Log.getStackTraceString(e));
                }
            }
        }
    }

    public final void setCallback(Object callback) {
        animationCallback = callback;
    }

    private LuaTable getFirstVisibleRange() {
        int[] indices = null;
        if (recyclerView.getLayoutManager() == null) {
            return null;
        }
        // Assumes a LinearLayoutManager. When nothing is visible, -1 is returned and the range
        // becomes null.
        int fPos = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
        if (fPos != -1) {
            indices = positionMap.getIndices(fPos);
        }
        if (indices == null) {
            return null;
        }
        LuaTable range = new LuaTable(2, 0);
        range.setTable(sectionKey, new Double((double) indices[0]));
        range.setTable(itemKey, new Double((double) indices[1]));
        return range;
    }

    private LuaTable getLastVisibleRange() {
        int[] indices = null;
        if (recyclerView.getLayoutManager() == null) {
            return null;
        }
        int lPos = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition();
        if (lPos != -1) {
            indices = positionMap.getIndices(lPos);
        }
        if (indices == null) {
            return null;
        }
        LuaTable range = new LuaTable(2, 0);
        range.setTable(sectionKey, new Double((double) indices[0]));
        range.setTable(itemKey, new Double((double) indices[1]));
        return range;
    }
}
