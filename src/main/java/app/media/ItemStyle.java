/*
 * A public record of one row's style with no behaviour, held by ItemData.style; imageView is set
 * while the row is bound, and the three image names decide what that checkmark shows.
 */
package app.media;

import android.view.View;

import com.solvavo.api.ui.DrawableStyle;

/**
 * A row's metainfo: its skin, whether it is clickable, and the images its selection checkmark
 * shows.
 */
public class ItemStyle {
    public DrawableStyle drawableStyle;
    /** False when metainfo says the row is not clickable. */
    public boolean enabled;
    public String selectedImage;
    public String unselectedImage;
    /** The checkmark image's own source, used when neither selection image is set. */
    public String defaultImage;
    /** The checkmark image view of the bound row. */
    public View imageView;
}
