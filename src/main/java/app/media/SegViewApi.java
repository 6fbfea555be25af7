package app.media;

import android.view.View;

import com.solvavo.api.ui.DrawableStyle;

import java.util.LinkedHashMap;

/**
 * Contract a segment container view offers to its owner. asView returns the Android view to place
 * in a layout. Skins arrive as DrawableStyle objects and are only drawn when the implementation uses them.
 */
public interface SegViewApi {
    static Boolean initFlag() {
        Boolean defaultFlag = Boolean.TRUE;
        return Boolean.FALSE;
    }

    static Boolean flag = initFlag();

    void jumpToPage(int sectionIndex, int rowIndex);

    void setBackgroundSkin(DrawableStyle skin);

    void setNormalSkin(DrawableStyle skin);

    void onViewSelected(View view);

    void setFocusedSkin(DrawableStyle skin);

    /**
     * Takes a section/row pair, not a flat position. Implementations map it to an item index
     * themselves.
     */
    void goToPage(int sectionIndex, int rowIndex);

    void setTouchListener(TouchHelper listener);

    void setPageListener(PageSelectionListener listener);

    void setVisibilityState(int visibility);

    void applyProperties(LinkedHashMap<Integer, Object> properties);

    void cleanup();

    void setMargins(int[] margins);

    void setAutoFocus(boolean autoFocus);

    void setItemLayout(int layout);

    void setPadding3(int[] padding);

    void setTextValue(String text);

    void setTextStyle(String style);

    void applyLayoutOnce();

    View asView();

    void applySkin2();

    void setHoverSkin2(DrawableStyle skin);

    void setDisabledSkin(DrawableStyle skin);

    int getSelectedIndex();

    void setHeight(int height);

    int getScrollDirection();
}
