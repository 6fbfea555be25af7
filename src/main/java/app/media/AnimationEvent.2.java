package app.media;

import android.view.HapticFeedbackConstants;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.eb;
import com.solvavo.api.ui.gv;
import com.solvavo.api.ui.nb;
import com.solvavo.api.ui.ne;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.api.util.an;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;
import java.util.LinkedHashSet;
import java.util.Vector;

/**
 * Segment widget shown through a RecyclerHost. setTable records each property and updates the list
 * model, and e applies the recorded value to the views. Early returns in either method skip
 * everything after the branch that returns.
 */
public final class AnimationEvent extends LuaWidget implements RecyclerHost.ItemActionListener, SegmentWidget {
    /**
     * Property keys. setTable interns the incoming key and compares it with == against these
     * fields, so each must stay initialized from a string literal.
     */
    private static String widgetSkinKey = "widgetSkin";
    private static String rowSkinKey = "rowSkin";
    private static String rowFocusSkinKey = "rowFocusSkin";
    private static String alternateRowSkinKey = "alternateRowSkin";
    private static String rowTemplateKey = "rowTemplate";
    private static String dockSectionHeadersKey = "dockSectionHeaders";
    private static String pressedSkinKey = "pressedSkin";
    private static String separatorRequiredKey = "separatorRequired";
    private static String separatorColorKey = "separatorColor";
    private static String separatorThicknessKey = "separatorThickness";
    private static String selectionBehaviorConfigKey = "selectionBehaviorConfig";
    private static String selectedIndexKey = "selectedIndex";
    private static String focusedIndexKey = "focusedIndex";
    private static String selectedIndicesKey = "selectedIndices";
    private static String selectedRowIndexKey = "selectedRowIndex";
    private static String selectedRowIndicesKey = "selectedRowIndices";
    private static String pullToRefreshI18NKey = "pullToRefreshI18NKey";
    private static String releaseToPullRefreshI18NKey = "releaseToPullRefreshI18NKey";
    private static String pushToRefreshI18NKey = "pushToRefreshI18NKey";
    private static String releaseToPushRefreshI18NKey = "releaseToPushRefreshI18NKey";
    private static String pullToRefreshSkinKey = "pullToRefreshSkin";
    private static String pushToRefreshSkinKey = "pushToRefreshSkin";
    private static String dataKey = "data";
    private static String onRowDisplayKey = "onRowDisplay";
    private static String onDragCompletedKey = "onDragCompleted";
    private static String dynamicImageLoadingKey = "dynamicImageLoading";
    private static String prevScrollPositionKey = "prevScrollPosition";
    private static String sectionHeaderSkinKey = "sectionHeaderSkin";
    private static String sectionHeaderTemplateKey = "sectionHeaderTemplate";
    private static String retainSelectionKey = "retainSelection";
    private static String selectionBehaviorKey = "selectionBehavior";
    private static String contentOffsetKey = "contentOffset";
    private static String widgetDataMapKey = "widgetDataMap";
    public static String scrollingEventsKey = "scrollingEvents";
    public static String onScrollStartKey = "onScrollStart";
    public static String onScrollingKey = "onScrolling";
    public static String onScrollTouchReleasedKey = "onScrollTouchReleased";
    public static String onScrollEndKey = "onScrollEnd";
    private static String enableReorderingKey ="enableReordering";

    RecyclerHost recyclerView;
    ListModel segmentModel;
    Vector<ItemData> rows;
    SegmentAdapter adapter;
    RecyclerView.LayoutManager layoutManager;
    ColorDividerDecoration itemDecoration;
    private Object clickFunction;
    private boolean dockSectionHeaders;
    boolean hasPullHandler;
    boolean bottomSectionDocked;
    boolean hasBeginingHandler;
    boolean hasEndHandler;
    private LinkedHashSet<String> widgetIds;
    /**
     * Guards widgetIds. Both template branches of setTable clear the set while holding it.
     */
    private Object lock;
    private Vector<Section> sections;
    private gv defaultTemplate;
    private gv rowTemplate;
    private Object animationHandle;
    private PermissionQueryListener layoutHelper;

    private LuaTable widgetDataMap;

    /**
     * Row tap handler. args[1] and args[2] carry the section and row, and args[3] must be a
     * Boolean.
     */
    final class RowClickFunction extends Function {
        @Override
        public final Object[] execute(Object[] args) throws Exception {
            int section = (Integer) args[1];
            int row = (Integer) args[2];
            boolean longTouch = ((Boolean) args[3]).booleanValue();

            // The selection is recorded before the onRowClick check, so it follows taps even when
            // no script handler is set.
            AnimationEvent.this.segmentModel.selectedSection = section;
            AnimationEvent.this.segmentModel.selectedRow = row;

            Object touchFunction = AnimationEvent.super.getTable(onRowClickKey);
            if (touchFunction == LuaNil.nil)
                return null;

            // Haptic feedback needs both the flag and a non-null Vm.
            if (AnimationEvent.this.enableHapticFeedback) {
                if (AnimationEvent.this.Vm != null) {
                    AnimationEvent.this.Vm.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                }
            }

            // The caller's array is rewritten in place through CommonUtil.fH before it is
            // forwarded to the script handler.
            args[1] = CommonUtil.fH(section);
            args[2] = CommonUtil.fH(row);

            reportUIEvent("Touch", "Segment_onRowClick");
            ((Function)touchFunction).execute(args);

            return null;
        }
    }

    /**
     * Clears the registration flag on the outermost gv ancestor, not on the container passed in.
     */
    final class TemplateTouchHandler implements nb {
        @Override
        public final void f(FlexLayout2 container) {
            // walk up to the outermost container of the template
            gv ctr = container;
            while (ctr.getParent() instanceof gv) {
                ctr = (gv) ctr.getParent();
            }

            ctr.hasTemplateTouch_Dolayout_Registered = null;
        }
    }
    @Override
    public final void setTable(Object keyObj, Object value) {
        // Interning makes the == comparisons below match the literal-initialized key fields.
        String key = ((String) keyObj).intern();
        if (key == dataKey) {
            // The data value is never stored through super.setTable. It is handed to a
            // SetDataRunnable, and that runnable is passed to KonyMain.a.
            ne dataTask = new ne(new SetDataRunnable(this, value));
            KonyMain.a((Runnable) dataTask);
            dataTask.sQ();
        } else if (key == contentOffsetKey) {
            // Any stored previous scroll position is dropped before the explicit offset is
            // recorded.
            super.setTable(prevScrollPositionKey, null);
            super.setTable(key, value);
        } else if (key == selectedRowIndexKey) {
            // LuaNil is passed on as null. A new selected row also drops the stored previous
            // scroll position.
            updateSelectedRowIndex((LuaTable) (value != LuaNil.nil ? value : null), selectedRowIndexKey);
            super.setTable(prevScrollPositionKey, null);
        } else if (key == selectedRowIndicesKey) {
            updateSelectedIndices((LuaTable) (value != LuaNil.nil ? value : null), selectedRowIndicesKey);
        } else if (key == widgetDataMapKey) {
            if (value == null || value == LuaNil.nil) {
                widgetDataMap = null;
            } else {
                widgetDataMap = (LuaTable) value;
            }
        } else if (key == rowTemplateKey) {
            if (value == null || value == LuaNil.nil) {
                // A null or nil template is ignored, and the restore step at the end is skipped
                // too.
                return;
            }
            // A String is resolved through getCachedValue. Any other value must already be a gv,
            // or the cast throws.
            gv newRowTemplate = (gv) (value instanceof String ? getCachedValue(value) : value);
            
            // The id set is emptied before every template still in use is walked again with
            // applyTemplateIds.
            synchronized (lock) {
            	widgetIds.clear();
            }
            int secSize = sections != null ? sections.size() : 0;
            for (int i = 0; i < secSize; i++) {
            	Section s = sections.get(i);
            	ItemData h = s.header;
            	if (h != null && h.template != null) {
            		if (h.template != defaultTemplate) {
            			applyTemplateIds(h.template);
            		}
            	}
            	
            	Vector<RowItem> rItems = s.rowItems;
            	int rSize = rItems.size();
            	for (int j = 0; j < rSize; j++) {
            		ItemData r = rItems.get(j).data;
            		// rows still on the current row template switch to the new one
            		if (r.template == rowTemplate) {
            			r.template = newRowTemplate;
            		} else if (r.template != null) {
            			applyTemplateIds(r.template);
            		}

                    // Each row's view type is recomputed from its template, which may be the new
                    // one after the switch above.
                    r.viewType = registerDataObject(r.template, r);
            	}
            	

                for (int j = 0; j < rSize; j++) {
                    ItemData r = rItems.get(j).data;
                }
            	
            }
            setHeaderTemplate(newRowTemplate, rowTemplate);
            applyTemplateIds(rowTemplate);
            if (defaultTemplate != null) {
                applyTemplateIds(defaultTemplate);
            }
            // Runs only after every row and header has been retargeted.
            applyToAllRows(1);
        } else if (key == sectionHeaderTemplateKey) {
            if (value == null || value == LuaNil.nil) {
                return;
            }
            gv newSectionTemplate = (gv) (value instanceof String ? getCachedValue(value) : value);
            // Without sections, only the default template is swapped. No rows are walked and
            // widgetIds keeps its contents.
            if (!segmentModel.hasSections) {
                defaultTemplate = newSectionTemplate;
            } else {
                synchronized (lock) {
                	widgetIds.clear();
                }
                
                int secSize = sections != null ? sections.size() : 0;
                for (int i = 0; i < secSize; i++) {
                	Section s = sections.get(i);
                	ItemData h = s.header;
                	if (h.template != null) {
                		// Headers on the current default template move to the new one. Headers
                		// with their own template keep it.
                		if (h.template == defaultTemplate) {
                			h.template = newSectionTemplate;
                		} else if (h.template != null) {
                			applyTemplateIds(h.template);
                		}
                	}
                	Vector<RowItem> rItems = s.rowItems;
                	int rSize = rItems.size();
                	for (int j = 0; j < rSize; j++) {
                		ItemData r = rItems.get(j).data;
                		if (r.template != null) {
                			if (r.template != rowTemplate) {
                    			applyTemplateIds(r.template);
                    		}
                		}
                	}
                }

                setFooterTemplate(newSectionTemplate, defaultTemplate);
                applyTemplateIds(defaultTemplate);
                applyTemplateIds(rowTemplate);
            }
        } else if (key == retainSelectionKey) {
            // Null or nil means false. Any other value must be a Boolean.
            segmentModel.retainSelection = value != null && value != LuaNil.nil ? ((Boolean) value).booleanValue() : false;
        } else if (key == focusedIndexKey) {
            updateSelectedRowIndex((LuaTable) (value != LuaNil.nil ? value : null), focusedIndexKey);
        } else if (key == selectedIndexKey) {
            updateSelectedIndex((LuaTable) (value != LuaNil.nil ? value : null), selectedIndexKey);
        } else if (key == selectedIndicesKey) {
            // Behaviors 0 and 1 take a single index, and every other behavior takes a list of
            // indices.
            if (segmentModel.selectionBehavior == 0 || segmentModel.selectionBehavior == 1) {
                updateSelectedIndex((LuaTable) (value != LuaNil.nil ? value : null), selectedIndicesKey);
            } else {
                updateSelectedIndices((LuaTable) (value != LuaNil.nil ? value : null), selectedIndicesKey);
            }
        } else if (key == onRowDisplayKey) {
        	// The handler is kept only when it is neither null nor nil. maybeUpdateAnimator runs
        	// in both cases.
        	if(value != null && value != LuaNil.nil)
        		animationHandle = value;
        	else
        		animationHandle = null;

        	maybeUpdateAnimator(null, null);
        }else if (key == separatorColorKey || key == separatorThicknessKey) {
            Object separatorRequired = super.getTable(separatorRequiredKey);
            // Separator color and thickness are dropped, and not even stored, unless
            // separatorRequired is already true. That makes the order in which properties are set
            // matter.
            if (separatorRequired == LuaNil.nil || !((Boolean) separatorRequired).booleanValue()) {
                return;
            }
            super.setTable(key, value);
        } else if (key == selectionBehaviorKey) {
            if (value != null && value != LuaNil.nil) {
                // Lua numbers arrive as Double and are truncated. applyToAllRows(1) runs while the
                // old behavior is still in the model, and only when the value actually changes.
                int intValue = ((Double) value).intValue();
                if (segmentModel.selectionBehavior != intValue) {
                    applyToAllRows(1);
                    segmentModel.selectionBehavior = intValue;
                }
            }
            super.setTable(key, value);
        } else if (key == selectionBehaviorConfigKey) {
            if (value != null && value != LuaNil.nil) {
                // applyToAllRows(1) runs before the new image properties are loaded.
                applyToAllRows(1);
                loadImageProperties((LuaTable) value);
            }
            super.setTable(key, value);
        } else if (keyObj == "enableCloneControllerForRowTemplates") {
            segmentModel.cloneControllerForRowTemplates = (Boolean) CommonUtil.d(value, 0, Boolean.FALSE);
            super.setTable(key, value);
        } else {
            super.setTable(key, value);
        }
        
        // In restore mode every key that did not return early is also passed to k.
        if (amJ == KONY_WIDGET_RESTORE) {
            k(key, value);
        }
    }

    @Override
    protected final void e(Object key, Object value) {
        // While backing up, no view is touched.
        if (amJ == KONY_WIDGET_BACKUP) {
            return;
        }
        // A data or template change installs a fresh layout manager. The measured variant has its
        // anchor invalidated when layoutHelper is closed. The linear variant has auto-measure
        // turned off.
        if(key == dataKey ){                
            if(this.segmentModel.useMeasuredLayout ){                
                this.layoutManager = new MeasuredLinearLayoutManager(this.recyclerView);                    
                if(this.layoutHelper != null && this.layoutHelper.isClosed()){
                     ((MeasuredLinearLayoutManager)this.layoutManager).invalidateAnchor(true);
                }
            }
            else{
                this.layoutManager = new LinearLayoutManager(KonyMain.getActContext());                
                ((LinearLayoutManager)this.layoutManager).setAutoMeasureEnabled(false);
            }                
            this.recyclerView.setLayoutManager(this.layoutManager);                
        }else if(key == rowTemplateKey || key ==  sectionHeaderTemplateKey ){                
            if(this.segmentModel.useMeasuredLayout ){                
                this.layoutManager = new MeasuredLinearLayoutManager(this.recyclerView);                    
                if(this.layoutHelper != null && this.layoutHelper.isClosed()){
                    ((MeasuredLinearLayoutManager)this.layoutManager).invalidateAnchor(true);
                }
            }
            else{
                this.layoutManager = new LinearLayoutManager(KonyMain.getActContext());                
                ((LinearLayoutManager)this.layoutManager).setAutoMeasureEnabled(false);
            }               
            this.recyclerView.setLayoutManager(this.layoutManager);                
        } else if (key == focusedIndexKey || key == selectedIndicesKey || key == selectedIndexKey) {
            // no view update for these keys
        } else if (key == selectedRowIndexKey || key == selectedRowIndicesKey) {
            KonyApplication.I().c(0, "LuaRecyclerSegUI", "Setting SEGUI SELECTED INDEX as : " + value);
            try {
                // Behaviors 0 and 1 are handled inline and always return. Any other behavior only
                // refreshes the adapter.
                if (this.segmentModel.selectionBehavior == 0 || this.segmentModel.selectionBehavior == 1) {
                    int position = this.segmentModel.getPosition(this.segmentModel.selectedSection, this.segmentModel.selectedRow);
                    // -1 means the recorded section and row are not in the model. Under behavior
                    // 1, a remembered selected item is scrolled to and then forgotten.
                    if (position == -1) {
                        if (this.segmentModel.selectionBehavior == 1) {
                            if (this.segmentModel.selectedItem != null) {
                                this.scrollToFocused();
                                this.segmentModel.selectedItem = null;
                            }

                        }
                        return;
                    }

                    // The value takes one of two forms: {section, {row}} with a nested table, or a
                    // flat {section, row}. It is applied only when it matches the selection
                    // recorded by setTable. For example, {2, 5} against a recorded section 2, row
                    // 4 does nothing.
                    if (value != LuaNil.nil) {
                        Vector indices = ((LuaTable) value).list;
                        // An empty index list leaves the view unchanged.
                        if (((LuaTable) value).list.size() == 0) {
                            return;
                        }
                        if (!indices.isEmpty()) {
                            Object first = indices.get(0);
                            int sectionIndex;
                            int rowIndex;
                            if (first instanceof LuaTable) {
                                Vector pair = ((LuaTable) first).list;
                                sectionIndex = ((Double) pair.get(0)).intValue();
                                Object rowEntry = pair.get(1);
                                // In the nested form the row entry must itself be a table.
                                // Otherwise the value is logged and ignored.
                                if (!(rowEntry instanceof LuaTable)) {
                                    KonyApplication.I().c(0, "LuaRecyclerSegUI", "Invalid input params");
                                    return;
                                }

                                rowIndex = ((Double) ((LuaTable) rowEntry).list.get(0)).intValue();
                            } else {
                                sectionIndex = ((Double) indices.get(0)).intValue();
                                rowIndex = ((Double) indices.get(1)).intValue();
                            }

                            if (sectionIndex != this.segmentModel.selectedSection || rowIndex != this.segmentModel.selectedRow) {
                                return;
                            }
                        }
                    }

                    // Under behavior 1, when the remembered item no longer sits at the selected
                    // position, the list scrolls to it and the item is looked up again.
                    if (this.segmentModel.selectionBehavior == 1
                            && this.segmentModel.getPositionOf(this.segmentModel.selectedItem) != position) {
                        this.scrollToFocused();
                        this.segmentModel.selectedItem = this.segmentModel.getItemAt(this.segmentModel.getPosition(this.segmentModel.selectedSection, this.segmentModel.selectedRow));
                    }

                    if (position != -1) {
                        // Only the one selected row is redrawn.
                        this.adapter.notifyChanged(this.segmentModel.selectedSection, this.segmentModel.selectedRow, 1);
                    }

                    // The selected row is scrolled to one divider height below the top. A nil
                    // value redraws the row without scrolling.
                    if (value != LuaNil.nil) {
                        ((LinearLayoutManager) this.layoutManager).scrollToPositionWithOffset(position, this.itemDecoration.getDividerHeight());
                    }

                    return;
                }

                this.refreshAdapter();
            } catch (IllegalStateException ex) {
                KonyApplication.I().c(0, "LuaRecyclerSegUI", "caught exception - " + ex.getMessage());
                return;
            }

        } else if (key == widgetSkinKey) {
            if (value == null || value == LuaNil.nil) {
                this.recyclerView.setWidgetSkin((eb) null);
            } else {
                // A skin that an.bm cannot resolve is treated the same as no skin.
                eb widgetSkin = an.bm(value);
                if (widgetSkin == null) {
                    this.recyclerView.setWidgetSkin((eb) null);
                    return;
                }

                this.recyclerView.setWidgetSkin(widgetSkin);
            }

        } else {
            eb resolved;
            eb skin;
            // For each row skin, null, nil or an unresolvable value clears the skin. Which
            // selectors are rebuilt depends on the skin: rowSkin rebuilds the alternate selector,
            // alternateRowSkin the normal one, and the focus and pressed skins both. The adapter
            // is refreshed even when it is null.
            if (key == rowSkinKey) {
                if (value != null && value != LuaNil.nil && (resolved = an.bm(value)) != null) {
                    skin = resolved;
                } else {
                    skin = null;
                }

                this.segmentModel.rowSkin = skin;
                if (this.adapter != null) {
                    this.adapter.initAltSelector();
                }

                this.refreshAdapter();
            } else if (key == rowFocusSkinKey) {
                if (value != null && value != LuaNil.nil && (resolved = an.bm(value)) != null) {
                    skin = resolved;
                } else {
                    skin = null;
                }

                this.segmentModel.rowFocusSkin = skin;
                if (this.adapter != null) {
                    this.adapter.initAltSelector();
                    this.adapter.initNormalSelector();
                }

                this.refreshAdapter();
            } else if (key == alternateRowSkinKey) {
                if (value != null && value != LuaNil.nil && (resolved = an.bm(value)) != null) {
                    skin = resolved;
                } else {
                    skin = null;
                }

                this.segmentModel.alternateRowSkin = skin;
                if (this.adapter != null) {
                    this.adapter.initNormalSelector();
                }

                this.refreshAdapter();
            } else if (key == pressedSkinKey) {
                if (value != null && value != LuaNil.nil && (resolved = an.bm(value)) != null) {
                    skin = resolved;
                } else {
                    skin = null;
                }

                this.segmentModel.pressedSkin = skin;
                if (this.adapter != null) {
                    this.adapter.initAltSelector();
                    this.adapter.initNormalSelector();
                }

                this.refreshAdapter();
            } else if (key == sectionHeaderSkinKey) {
                if (value != null && value != LuaNil.nil && (resolved = an.bm(value)) != null) {
                    this.segmentModel.sectionHeaderSkin = resolved;
                } else {
                    this.segmentModel.sectionHeaderSkin = null;
                }

                this.refreshAdapter();
            } else if (key == ATTR_WIDGET_ISVISIBLE && value != LuaNil.nil) {
                boolean visible = ((Boolean) value).booleanValue();
                this.recyclerView.setHostVisibility(bX(visible));
            } else if (key == separatorThicknessKey) {
                if (this.itemDecoration != null) {
                    // A nil thickness falls back to eb.cO(1).
                    this.itemDecoration.setDividerHeight(value != LuaNil.nil ? eb.cO(((Double) value).intValue()) : eb.cO(1));
                }

                this.refreshAdapter();
            } else if (key == separatorColorKey) {
                // A nil color reaches getSkinConstant as null.
                String colorName = value != LuaNil.nil ? (String) value : null;
                int color = getSkinConstant(colorName);
                if (this.itemDecoration != null) {
                    this.itemDecoration.setDividerColor(color);
                }

                this.refreshAdapter();
            } else if (key == retainSelectionKey && value != LuaNil.nil) {
                this.refreshAdapter();
            } else if (key == selectionBehaviorKey) {
                // The adapter is refreshed only when the behavior differs from the one last
                // applied.
                if (value == null || value == LuaNil.nil || this.segmentModel.selectionBehavior == this.segmentModel.appliedSelectionBehavior) {
                    return;
                }

                this.refreshAdapter();
            } else if (key == selectionBehaviorConfigKey) {
                if (value == null || value == LuaNil.nil) {
                    return;
                }

                // applyToAllRows(0) runs before the refresh so that rows pick up the new
                // configuration.
                this.applyToAllRows(0);
                this.refreshAdapter();
            } else {

                Object converted;
                // When the height value does not convert, the method ends without applying
                // anything.
                if (key == ATTR_WIDGET_CONTAINER_HEIGHT_REFERENCE) {
                    converted = CommonUtil.i(value, 1);
                    if (converted != null && converted != LuaNil.nil) {
                        this.amc = ((Double) converted).intValue();
                        this.qH();
                        return;
                    }
                } else if (key == widgetDataMapKey || key == rowTemplateKey || key == sectionHeaderTemplateKey) {
                    this.refreshAdapter();
                    return;
                } else if (key == ATTR_WIDGET_CONTAINER_HEIGHT) {
                    converted = CommonUtil.i(value, 1);
                    if (converted != null && converted != LuaNil.nil) {
                        this.anj = ((Double) converted).floatValue();
                        this.qH();
                        return;
                    }
                } else

                {
                    if (key == scrollingEventsKey) {
                        if (value != null && value != LuaNil.nil) {
                            // The first visible position is read before the handlers change. Later
                            // it is shifted by one when the pull header appears or goes away.
                            int firstVisible = ((LinearLayoutManager)this.layoutManager).findFirstVisibleItemPosition();
                            boolean hadPullHandler = this.hasPullHandler;
                            // Edge entries are trimmed before the new handlers are read, and only
                            // afterwards are the header and footer sections added back.
                            trimEdgeEntries();
                            readEventHandlers((LuaTable) value);
                            // The refresh helper is installed when any handler or a docked bottom
                            // section is present. It is never removed here.
                            if (hasBeginingHandler || hasEndHandler || hasPullHandler || bottomSectionDocked) {
                                this.recyclerView.setRefreshHelper(this.layoutHelper);
                            }
                            if (this.layoutHelper != null && this.layoutHelper.isClosed()) {
                                this.addHeaderSection();
                            }
                            if (this.layoutHelper != null && this.layoutHelper.hasPending()) {
                                this.addFooterSection();
                            }
                            // keep the same row in view when the pull header appears or disappears
                            if (hadPullHandler && !this.hasPullHandler) {
                                --firstVisible;
                            } else if (!hadPullHandler && this.hasPullHandler) {
                                ++firstVisible;
                            }
                            ((LinearLayoutManager)this.layoutManager).scrollToPositionWithOffset(firstVisible, this.itemDecoration.getDividerHeight());
                        }
                        return;
                    } else if (key == pullToRefreshI18NKey) {
                        // For each of the four refresh texts, a null or nil key is passed on as
                        // null.
                        if (value != null && value != LuaNil.nil) {
                            this.recyclerView.setPullToRefreshKey((String) value);
                        } else {
                            this.recyclerView.setPullToRefreshKey((String) null);
                        }

                        return;
                    } else if (key == releaseToPullRefreshI18NKey) {
                        if (value != null && value != LuaNil.nil) {
                            this.recyclerView.setReleaseToPullRefreshKey((String) value);
                        } else {
                            this.recyclerView.setReleaseToPullRefreshKey((String) null);
                        }

                        return;
                    } else if (key == pushToRefreshI18NKey) {
                        if (value != null && value != LuaNil.nil) {
                            this.recyclerView.setPushToRefreshKey((String) value);
                        } else {
                            this.recyclerView.setPushToRefreshKey((String) null);
                        }

                        return;
                    } else if (key == releaseToPushRefreshI18NKey) {
                        if (value != null && value != LuaNil.nil) {
                            this.recyclerView.setReleaseToPushRefreshKey((String) value);
                        } else {
                            this.recyclerView.setReleaseToPushRefreshKey((String) null);
                        }

                        return;
                    } else if (key == pullToRefreshSkinKey) {
                        // For each of the two refresh skins, an unresolvable skin is treated like
                        // a null or nil value and clears it.
                        if (value != null && value != LuaNil.nil) {
                            resolved = an.bm(value);
                            if (resolved != null) {
                                skin = resolved;
                            } else {
                                skin = null;
                            }

                            this.recyclerView.setPullToRefreshSkin(skin);
                        } else {
                            this.recyclerView.setPullToRefreshSkin((eb) null);
                        }

                        return;
                    } else if (key == pushToRefreshSkinKey) {
                        if (value != null && value != LuaNil.nil) {
                            resolved = an.bm(value);
                            if (resolved != null) {
                                skin = resolved;
                            } else {
                                skin = null;
                            }

                            this.recyclerView.setPushToRefreshSkin(skin);
                        } else {
                            this.recyclerView.setPushToRefreshSkin((eb) null);
                        }

                        return;
                    } else if (key == dockSectionHeadersKey) {
                        // A null or nil value detaches the listener without refreshing. True sets
                        // up sticky headers only when rows exist, then shows them.
                        if (value != null && value != LuaNil.nil) {
                            this.dockSectionHeaders = ((Boolean) value).booleanValue();
                            if (!this.dockSectionHeaders) {
                                this.detachListener();
                            } else {
                                if (this.rows != null && this.rows.size() > 0) {
                                    this.recyclerView.initStickyHeaders(this.rows.size());
                                }

                                this.attachAndShow();
                            }

                            this.refreshAdapter();
                            return;
                        }

                        this.detachListener();
                        return;
                    } else if (key == onScrollStartKey || key == onScrollingKey || key == onScrollTouchReleasedKey || key == onScrollEndKey) {
                        // Setting any of the four scroll callbacks registers this widget as the
                        // listener. It is never unregistered here.
                        this.recyclerView.setScrollEventListener(this);
                        return;
                    } else if (key == enableReorderingKey) {
                        // A value that CommonUtil.bj cannot convert disables dragging.
                        converted = CommonUtil.bj(value);
                        if (converted == null) {
                            this.setDragEnabled(false);
                        } else {
                            this.setDragEnabled(((Boolean) converted).booleanValue());
                        }

                        return;
                    } else if (key == onDragCompletedKey) {
                        // Only a Function is kept. Any other value clears the handler.
                        if (value != null && value instanceof Function) {
                            this.clickFunction = value;
                        } else {
                            this.clickFunction = null;
                        }

                        return;
                    } else if (key == dynamicImageLoadingKey) {
                        // A value that CommonUtil.bj cannot convert turns dynamic image loading
                        // off.
                        converted = CommonUtil.bj(value);
                        if (converted == null) {
                            this.recyclerView.dynamicImageLoading = false;
                        } else {
                            this.recyclerView.dynamicImageLoading = ((Boolean) converted).booleanValue();
                        }

                        return;
                    } else if (key == contentOffsetKey) {
                        // Anything that is not a LuaTable is ignored and nothing is restored.
                        if (value != null && value != LuaNil.nil && value instanceof LuaTable) {
                            this.restoreScrollPosition((LuaTable) value);
                            return;
                        }
                    } else if (key == "enableHapticFeedback") {
                        setEnableHapticFeedback(value);
                        return;
                    } else {
                        // Keys not handled here go on to the superclass.
                        super.e(key, value);
                    }
                }
            }
        }

    }
}
