/*
 * An Android button that turns per-state style objects, images and padding into its own
 * background, text colours and optional tint, and sits inside a private LinearLayout wrapper that
 * the surrounding layout places. Style and image setters only store values; applySkin turns them
 * into a StateListDrawable and ColorStateList, and drawableStateChanged then re-applies the
 * matching style on every pressed, focused or enabled change. Images can come from a URI, a byte
 * array, a Bitmap or an InputStream decoded on an AsyncTask, and their side ratio then sets the
 * measured height. It also builds a context menu from MenuEntry items, draws an optional badge and
 * shadow, and gates accessibility actions on the shared FocusState lock.
 */
package com.solvavo.api.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.AppCompatButton;
import androidx.core.view.ViewCompat;

import app.media.DrawableSource;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

public final class ButtonWidget extends AppCompatButton implements MenuItem.OnMenuItemClickListener, View.OnCreateContextMenuListener, FocusableWidget
{
	private Drawable focusedImage;
	/**
	 * Set together with focusedImage by the bitmap loaders; applySkin copies it into
	 * normalBackground, so a new image shows only after the next applySkin.
	 */
	private Drawable normalImage;
    private DrawableStyle normalStyle;
    private DrawableStyle focusedStyle;
    private DrawableStyle pressedStyle;
    private DrawableStyle disabledStyle;

	private android.content.Context context;

	/**
	 * Four values handed to LayoutUtil.applyPadding for the wrapper layout; setPaddingArray copies
	 * into this array and never replaces it.
	 */
	private int[] padding;
	/**
	 * Unscaled padding from setPaddingRect; setTabIndex derives scaledPadding from it as a
	 * percentage, so the base values are never lost by repeated scaling.
	 */
	private android.graphics.Rect basePadding;
	private android.graphics.Rect scaledPadding;
	private Bitmap bitmap;
	private boolean hasAspectRatio;
	/**
	 * With bitmapShortSide, the larger and smaller decoded dimensions; onMeasure uses short/long
	 * as the height-to-width ratio while hasAspectRatio is set.
	 */
	private int bitmapLongSide;
	private int bitmapShortSide;
	
	private android.widget.LinearLayout.LayoutParams layoutParams;
	private android.widget.LinearLayout.LayoutParams wrapperLayoutParams;
	/**
	 * Wrapper layout that holds this button as its only child; getWrapper exposes it to the parent
	 * layout, and layoutParams are applied to it, not to the button.
	 */
	private android.widget.LinearLayout wrapper;
	private float weight;
	
	private android.graphics.drawable.Drawable normalBackground;
	private android.graphics.drawable.Drawable focusedBackground;
	private android.graphics.drawable.Drawable disabledBackground;
	private android.graphics.drawable.StateListDrawable stateDrawable;
	private android.graphics.drawable.Drawable pressedBackground;
	/**
	 * Last percentage passed to setTabIndex, kept so resetFocus can re-scale padding and re-skin
	 * with the same value.
	 */
	private int scalePercent;
	private BlurOverlay shadowEffect;
    private ViewDecoration decoration;
	private android.os.Handler handler;
	private boolean pendingLayout;
	private boolean addedToWrapper;
    private int textColorOverride;
    private boolean hasTextColorOverride;
    /**
     * Theme background captured in init before any skin is set; the style setters fall back to it
     * and applySkin compares against it by identity.
     */
    private android.graphics.drawable.Drawable defaultBackground;
    private Vector<MenuEntry> menuEntries;
    // state set matching a disabled view
    private static final int[] disabledStateSet = { -android.R.attr.state_enabled};
    private MenuActionHandler menuListener;
    private DrawableSource backgroundProvider;
    public boolean accessibilityAllowed= false;
    private boolean heightFillsParent;
    
	private boolean hasCaption = false;
	private BadgeDrawer caption;
	private android.content.res.ColorStateList textColorList;
	/**
	 * Flag read and written only through setFocusable2 and hasFocus2; it is separate from the
	 * view's real focus state.
	 */
	private boolean flagged = false;

	/**
	 * Every field is reset here and init then runs, which must come after super so getBackground
	 * returns the theme background.
	 */
	public ButtonWidget(android.content.Context context) {
		super(context);
		this.focusedImage = null;
		this.normalImage = null;
		this.normalStyle = null;
		this.focusedStyle = null;
		this.pressedStyle = null;
		this.disabledStyle = null;
        this.padding = new int[4];
		this.padding[0] = 0;
		this.padding[1] = 0;
		this.padding[2] = 0;
		this.padding[3] = 0;
		this.basePadding = null;
        this.scaledPadding = null;
		this.bitmap = null;		
		this.layoutParams = null;
		this.wrapperLayoutParams = null;
		this.wrapper = null;
		this.weight = 0;
		this.normalBackground = null;
		this.focusedBackground = null;
		this.disabledBackground = null;
		this.pressedBackground = null;
		this.shadowEffect = null;
		this.decoration = null;
		this.pendingLayout = false;
		this.addedToWrapper = false;
        this.textColorOverride = -1;
		this.menuEntries = null;
		this.menuListener = null;
		this.hasCaption = false;
		this.caption = null;
		this.flagged = false;
		this.accessibilityAllowed = false;
		this.context=context;
		init();
	}

	/**
	 * defStyle is not passed on: the superclass gets a null attribute set and style 0, so both
	 * constructors yield the same widget.
	 */
	public ButtonWidget(android.content.Context context, int defStyle) {
		super(context, null, 0);
		this.focusedImage = null;
		this.normalImage = null;
		this.normalStyle = null;
		this.focusedStyle = null;
		this.pressedStyle = null;
		this.disabledStyle = null;
        this.padding = new int[4];
		this.padding[0] = 0;
		this.padding[1] = 0;
		this.padding[2] = 0;
		this.padding[3] = 0;
		this.basePadding = null;
        this.scaledPadding = null;
		this.bitmap = null;		
		this.layoutParams = null;
		this.wrapperLayoutParams = null;
		this.wrapper = null;
		this.weight = 0;
		this.normalBackground = null;
		this.focusedBackground = null;
		this.disabledBackground = null;
		this.pressedBackground = null;
		this.shadowEffect = null;
		this.decoration = null;
		this.pendingLayout = false;
		this.addedToWrapper = false;
        this.textColorOverride = -1;
		this.menuEntries = null;
		this.menuListener = null;
        this.hasCaption = false;
		this.caption = null;
		this.flagged = false;
		this.accessibilityAllowed = false;
		this.context=context;
		init();
	}

    /**
     * Captures the theme background as both default and focused background, creates the wrapper
     * with wrap-content parameters for both the wrapper and the button inside it, and registers
     * this object as its own context-menu builder.
     */
    private void init() {
		focusedBackground = defaultBackground = this.getBackground();
		wrapper = new android.widget.LinearLayout(context);
		layoutParams = new android.widget.LinearLayout.LayoutParams(android.widget.LinearLayout.LayoutParams.WRAP_CONTENT,
				android.widget.LinearLayout.LayoutParams.WRAP_CONTENT);

		wrapperLayoutParams = new android.widget.LinearLayout.LayoutParams( android.widget.LinearLayout.LayoutParams.WRAP_CONTENT,
				android.widget.LinearLayout.LayoutParams.WRAP_CONTENT);
		setOnCreateContextMenuListener(this);
        if(KonyMain.apiLevel >14)
        {
            this.setDrawingCacheEnabled(true);
        }
	}

    @Override
    public final void setHoverSkin(final DrawableStyle skin) {
		// normalStyle feeds the focused-state background and colour in applySkin. Null skin clears
		// the background; a skin whose createBackground returns null keeps null unless it asks for
		// the default background.
		normalStyle = skin;
		if (skin != null) {
            if ((normalBackground = skin.createBackground(true)) == null) {
                if (skin.usesDefaultBackground()) {
                    normalBackground = defaultBackground;
                } 
			}
        } else {
			normalBackground = null;
        }
	}

    @Override
    public final void setSkin(final DrawableStyle skin) {
		focusedStyle = skin;
		// Short-circuit order matters: a null skin, or a null created background on a skin that
		// uses the default, both fall back to defaultBackground. A null background on a skin that
		// does not use the default stays null.
		if ( skin == null || (focusedBackground = skin.createBackground(true)) == null && skin.usesDefaultBackground()) {
            focusedBackground = defaultBackground;
		}
	}

    public final void setPressedStyle(final DrawableStyle skin) {
		pressedStyle = skin;
		if (skin != null) {
            if ((pressedBackground = skin.createBackground(true)) == null) {
                if (skin.usesDefaultBackground()) {
                    pressedBackground = defaultBackground;
                }
			}
        } else {
			pressedBackground = null;
        }
	}

    public final void setDisabledStyle(final DrawableStyle skin) {
		// Unlike the other setters there is no default-background fallback; a null created
		// background makes applySkin use focusedBackground for the disabled state.
		disabledStyle = skin;
		if (skin != null) {
            disabledBackground = skin.createBackground(true);			
        } else {
			disabledBackground = null;
        }
	}

    public final void setFocusedBackground(Drawable background) {
		focusedBackground = background;
	}

    /**
     * The array must have at least four entries; only the first four are copied.
     */
    public final void setPaddingArray(final int[] padding) {
        for (int i = 0; i < 4; i++) {
			this.padding[i] = padding[i];
		}
        LayoutUtil.applyPadding(this.padding, wrapper, layoutParams);
	}

    /**
     * Index 0 is left, 1 top, 2 right, 3 bottom. Both rectangles start equal, so applySkin uses
     * these values until setTabIndex scales them.
     */
    public final void setPaddingRect(final int[] padding) {
        basePadding = new android.graphics.Rect();
		basePadding.left = padding[0];
		basePadding.top = padding[1];
		basePadding.right = padding[2];
		basePadding.bottom = padding[3];
        (this.scaledPadding = new android.graphics.Rect()).left = padding[0];
        scaledPadding.top = padding[1];
        scaledPadding.right = padding[2];
        scaledPadding.bottom = padding[3];
	}

    /**
     * The style is chosen only to decide underlining; a focused view uses focusedStyle, otherwise
     * normalStyle.
     */
    public final void setLabelText(final String text) {
        if (this.hasFocus()) {
            this.applyText(text, focusedStyle);
        }
        else {
            this.applyText(text, normalStyle);
        }       
	}

    private void applyText(final String text, final DrawableStyle style) {
        // The underline span covers the whole text, from 0 to its length.
        if (style != null && style.isUnderlined()) {
			android.text.SpannableString spanString = new android.text.SpannableString(text);
            spanString.setSpan(new android.text.style.UnderlineSpan(), 0,
                    spanString.length(), 0);
			super.setText(spanString);
        } else {
            super.setText(text);
        }
	}

	@Override
	protected final void drawableStateChanged() {
		super.drawableStateChanged();
        // Runs on every view state change so text style and any colour override follow the new
        // state.
        this.updateState();
	}

	@Override
	public final void applySkin() {
        // Padding source, in order: scaled padding if set, else the default background's own
        // padding, else fixed fallbacks of 12, 8, 12 and 12 dp.
        android.graphics.Rect paddings = new android.graphics.Rect();
        if (this.scaledPadding == null) {
			if (defaultBackground != null) {
                defaultBackground.getPadding(paddings);
			} else { 
                paddings.left = DrawableStyle.dpToPx(12);
                paddings.top = DrawableStyle.dpToPx(8);
                paddings.right = DrawableStyle.dpToPx(12);
                paddings.bottom = DrawableStyle.dpToPx(12);
			}			
		} else {
            paddings.left = this.scaledPadding.left;
            paddings.right = this.scaledPadding.right;
            paddings.top = this.scaledPadding.top;
            paddings.bottom = this.scaledPadding.bottom;
		}

        // A provider drawable replaces the whole skin: it becomes the background, the padding is
        // applied, and state lists and tint are skipped.
        android.graphics.drawable.Drawable customImage = backgroundProvider != null ? backgroundProvider.getDrawable() : null;
		if (customImage != null) {
			this.setBackgroundDrawable(customImage);
			this.setPadding(paddings.left, paddings.top, paddings.right, paddings.bottom);
			return;
		}

		// Loaded images take precedence over style-built backgrounds for the focused and plain
		// enabled states.
		if (normalImage != null) {
            normalBackground = normalImage;
		}
		if (focusedImage != null) {
            focusedBackground = focusedImage;
        }
        if (focusedBackground instanceof com.solvavo.api.util.PaddedDrawable) {
            ((com.solvavo.api.util.PaddedDrawable)focusedBackground).applyPadding(paddings);
		
		}
		// When the focused, normal and pressed backgrounds are all the default, normal and pressed
		// are cleared, so the else branch below sets the single default background with no state
		// list. If only normal and pressed are default, pressed alone is cleared and the state
		// list falls back to normal for pressed states.
		if (focusedBackground == defaultBackground) {
			if (normalBackground == defaultBackground) {
				if (pressedBackground == defaultBackground) {
                    pressedBackground = normalBackground = null;
				}
			}
        } else { 
			if (normalBackground == defaultBackground) {
				if (pressedBackground == defaultBackground) {
					pressedBackground = null;
				}
			}
		}
        if (normalBackground != null || pressedBackground != null || disabledBackground != null) {
            if (normalBackground instanceof com.solvavo.api.util.PaddedDrawable) {
                ((com.solvavo.api.util.PaddedDrawable)normalBackground).applyPadding(paddings);
			}
			if (pressedBackground != null && (pressedBackground instanceof com.solvavo.api.util.PaddedDrawable)) {
                ((com.solvavo.api.util.PaddedDrawable)pressedBackground).applyPadding(paddings);
			}
			if (disabledBackground != null && (disabledBackground instanceof com.solvavo.api.util.PaddedDrawable)) {
                ((com.solvavo.api.util.PaddedDrawable)disabledBackground).applyPadding(paddings);
			}
            // StateListDrawable takes the first matching entry, so the combined
            // pressed-enabled-focused set must come before the plain focused and enabled sets, and
            // the disabled entry comes last. The plain enabled state shows focusedBackground and
            // the focused state shows normalBackground.
            stateDrawable = new android.graphics.drawable.StateListDrawable();
            stateDrawable.addState(PRESSED_ENABLED_FOCUSED_STATE_SET, pressedBackground == null ? normalBackground : pressedBackground);
            stateDrawable.addState(FOCUSED_STATE_SET, normalBackground);
            stateDrawable.addState(PRESSED_ENABLED_STATE_SET, pressedBackground == null ? normalBackground : pressedBackground);
            stateDrawable.addState(ENABLED_STATE_SET, focusedBackground);
            stateDrawable.addState(disabledStateSet, disabledBackground == null ? focusedBackground : disabledBackground);
 			this.setBackgroundDrawable(stateDrawable);
			((android.graphics.drawable.DrawableContainer.DrawableContainerState) stateDrawable.getConstantState()).setConstantSize(true);
			// When any state background is a PaddedDrawable it already carries the padding, so the
			// view padding is set only when none of them is.
			if (focusedBackground instanceof com.solvavo.api.util.PaddedDrawable) {
			} else if (normalBackground instanceof com.solvavo.api.util.PaddedDrawable) {
			} else if (pressedBackground instanceof com.solvavo.api.util.PaddedDrawable) {
			} else if (disabledBackground instanceof com.solvavo.api.util.PaddedDrawable) {
			} else {
                this.setPadding(paddings.left, paddings.top, paddings.right, paddings.bottom);
			}
        } else {
			// Single background path, reached when no normal, pressed or disabled background
			// exists.
			this.setBackgroundDrawable(null);
            this.setBackgroundDrawable(focusedBackground);
            if (focusedBackground instanceof com.solvavo.api.util.PaddedDrawable) {
                ((com.solvavo.api.util.PaddedDrawable)focusedBackground).getPadding(paddings);
			}
            this.setPadding(paddings.left, paddings.top, paddings.right, paddings.bottom);
	    }
        // Same state order as the background list, except the disabled set comes before the plain
        // enabled set; ColorStateList also takes the first match.
        int[][] states = {PRESSED_ENABLED_FOCUSED_STATE_SET,FOCUSED_STATE_SET, PRESSED_ENABLED_STATE_SET, disabledStateSet,ENABLED_STATE_SET };
        // Fallback chain: focused colour defaults to black, normal to focused, pressed to normal,
        // and disabled to gray. For example with only focusedStyle set to red, every state except
        // disabled shows red.
        int focusedColor = focusedStyle != null ? focusedStyle.getFontColor() : android.graphics.Color.BLACK;
        int normalColor = normalStyle != null ? normalStyle.getFontColor() : focusedColor;
        int pressedColor = pressedStyle != null ? pressedStyle.getFontColor() : normalColor;
        int disabledColor = disabledStyle != null ? disabledStyle.getFontColor() : android.graphics.Color.GRAY;
        int[] colors = new int[] { pressedColor, normalColor, pressedColor,disabledColor, focusedColor };
        this.setTextColor(textColorList = new android.content.res.ColorStateList( states, colors));
     
        // A tint list is built only when at least one style has a non-zero tint; otherwise the
        // state style is re-applied and the method returns here.
        if (focusedStyle != null && focusedStyle.hasTint() && focusedStyle.getTint() != 0) {
        }else if (normalStyle != null && normalStyle.hasTint() && normalStyle.getTint() != 0) {
            
        }else if( pressedStyle != null && pressedStyle.hasTint() && pressedStyle.getTint() != 0) {
            
        }else if( disabledStyle != null && disabledStyle.hasTint() && disabledStyle.getTint() != 0) {
            
        }else {
        	  this.updateState();
              return;
        }
   
      // A style without a tint contributes 0 for its state, and the tint mode comes from
      // focusedStyle alone, with SRC_OVER when it is null.
      int focusedAlpha = focusedStyle != null ? focusedStyle.getTint() : 0;
      int normalAlpha = normalStyle != null ? normalStyle.getTint() : 0;
      int pressedAlpha = pressedStyle != null ? pressedStyle.getTint() : 0;
      int disabledAlpha = disabledStyle != null ? disabledStyle.getTint() : 0;
      int[] tintAlphas = new int[] { pressedAlpha, normalAlpha,pressedAlpha, disabledAlpha, focusedAlpha };
      ViewCompat.setBackgroundTintList(this,textColorList = new android.content.res.ColorStateList( states, tintAlphas));
      ViewCompat.setBackgroundTintMode(this, focusedStyle != null ? focusedStyle.getTintMode() : PorterDuff.Mode.SRC_OVER);
      this.updateState();
	}

	private void updateState() {
		// Pressed wins over focused. Pressed uses pressedStyle, else normalStyle; focused uses
		// normalStyle; any other state uses focusedStyle, else the default style.
		if (this.isPressed()) {
            if (pressedStyle != null) {
                pressedStyle.applyTo(this);
				} else if (normalStyle != null) {
                normalStyle.applyTo(this);
			}
        } else if (isFocused()) {
            if (normalStyle != null) {
                normalStyle.applyTo(this);
			}
        } else {
            if (focusedStyle != null) {
                focusedStyle.applyTo(this);
            } else {
                com.solvavo.api.ui.DrawableStyle.applyDefault(this, false);
            }
        }
        // The flag marks that an override was set.
        if (this.hasTextColorOverride) {
            // Re-applied after the state style so a colour from setTextColorStyle overrides
            // whatever colour the style set.
            this.setTextColor(this.textColorOverride);
        }
	}

	/**
	 * options is filled by the decoder with the image's outWidth and outHeight, which decide the
	 * long and short sides used for the aspect ratio.
	 */
	public final void setImageUri(Uri imageUri)
	{
		BitmapFactory.Options options = new BitmapFactory.Options();
		Bitmap newImg = null;

		// The new image is decoded before the old bitmap is recycled. If decoding fails, the old
		// bitmap is kept and the method returns.
		newImg = com.solvavo.api.util.UriImageLoader.decodeBitmap(imageUri, options);
		if(newImg==null)
			return;
		recycleBitmap();

		bitmap = newImg;
        // The same drawable serves the normal and focused images; it shows only after applySkin
        // copies it into the backgrounds.
        normalImage = focusedImage = new com.solvavo.api.util.ScalableBitmapDrawable(bitmap);
		
		if (options.outWidth > options.outHeight) {
			bitmapLongSide = options.outWidth;
			bitmapShortSide = options.outHeight;
		} else {
			bitmapLongSide = options.outHeight;
			bitmapShortSide = options.outWidth;
		}
		// A zero-sized result leaves hasAspectRatio unchanged, so onMeasure never divides by a
		// zero long side from this call.
		if (bitmapLongSide > 0) {
            hasAspectRatio = true;
        }
	}

	@Override
	protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (hasAspectRatio) {
			 // Height is width times short/long. For a 400x200 image and a measured width of 300,
			 // height = 300 * 200 / 400 = 150; multiplying first keeps integer precision.
			 int height = this.getMeasuredWidth() * bitmapShortSide/bitmapLongSide;
            this.setMeasuredDimension(this.getMeasuredWidth(), height);
		}
		boolean logsEnabled = KonyMain.logsEnabled;	
	}
	
	/**
	 * A path image replaces only the focused image and turns off aspect-ratio sizing; normalImage
	 * is left as it was.
	 */
	public final void setBackgroundImagePath(final String path) {
        if (path != null)
        {              
            focusedImage = com.solvavo.api.ui.DrawableStyle.loadDrawable(path);            
        }
        else
        {
            focusedImage = null;
        }
		hasAspectRatio = false;
	}

	/**
	 * Recycles the bitmap held in the field and clears the reference so it is not recycled twice.
	 */
	private void recycleBitmap() {
        if (bitmap != null) {
			bitmap.recycle();
            bitmap = null;
		}
	}
	
 	/**
 	 * A null stream is ignored; otherwise decoding runs off the main thread and the result is
 	 * applied in ImageLoadTask.onPostExecute.
 	 */
 	public final void setImageStream(final InputStream inputStream) {
        if (inputStream == null) {
			return;
		}
        new ImageLoadTask().execute(new InputStream[] { inputStream });
	}
   
    /**
     * buffer must not be null, since its length is read before decoding. The old bitmap is
     * recycled only after a successful decode.
     */
    public final void setImageBytes(byte[] buffer) {
		Bitmap bitmapImage = null;
        android.graphics.BitmapFactory.Options options = new android.graphics.BitmapFactory.Options();
        bitmapImage = android.graphics.BitmapFactory.decodeByteArray(buffer, 0, buffer.length, options);
	
        if (bitmapImage == null) {
			return;
		}
        recycleBitmap();
        setBitmapWithOptions(options, bitmapImage);
        
        bitmap = bitmapImage;
        
	}
      
    /**
     * The given bitmap is written out as JPEG at quality 100 and decoded back, so the widget keeps
     * the decoded copy, not the caller's bitmap.
     */
    public final void setImageBitmap(Bitmap bitmapImage) {
		byte[] imageBuffer = null;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmapImage.compress(Bitmap.CompressFormat.JPEG, 100, out);
        imageBuffer = out.toByteArray();
		if (imageBuffer != null && imageBuffer.length > 0) {
			Bitmap bitmapRes = null;
			android.graphics.BitmapFactory.Options options = new android.graphics.BitmapFactory.Options();
            bitmapRes = android.graphics.BitmapFactory.decodeByteArray(imageBuffer, 0, imageBuffer.length, options);
			if (bitmapRes == null) {
				return;
			}
            recycleBitmap();
            setBitmapWithOptions(options, bitmapRes);
            bitmap = bitmapRes;
		}
	}
	
    /**
     * Public entry that shares the image and side-ratio logic with setImageUri; it does not touch
     * the bitmap field, which callers set themselves.
     */
    public final void setBitmapWithOptions(android.graphics.BitmapFactory.Options options, android.graphics.Bitmap bitmapImage) {
		
        normalImage = focusedImage = new com.solvavo.api.util.ScalableBitmapDrawable(bitmapImage);
		if (options.outWidth > options.outHeight) {
			bitmapLongSide = options.outWidth;
			bitmapShortSide = options.outHeight;
		} else {
			bitmapLongSide = options.outHeight;
			bitmapShortSide = options.outWidth;
		}
		if (bitmapLongSide > 0) {
            hasAspectRatio = true;
        }
	}
				
	public final void setNormalImagePath(final String path) {
        if (path != null)
        {
            normalImage = com.solvavo.api.ui.DrawableStyle.loadDrawable(path);
        }
        else
        {
            normalImage = null;
        }
	}

	/**
	 * With state -1, a height of 0 means VISIBLE and any other value means GONE; otherwise height
	 * is passed straight as the visibility value. The wrapper always receives height as its
	 * visibility.
	 */
	public final void setVisibilityState(final int state, final int height) {
        if (state == -1) {
            this.setVisibility(height == 0 ? android.view.View.VISIBLE
                    : android.view.View.GONE);
        } else {
			this.setVisibility(height);
        }
        wrapper.setVisibility(height);
	}

	public final void setWeight(final float weight) {
		// Width 0 with a weight lets the parent LinearLayout share its free space by weight.
		this.layoutParams.width = 0;
		this.layoutParams.weight = weight;
	}

	public final void setFillWidth(final boolean isFillWidth) {
        // Width is set on both the button inside the wrapper and on the wrapper itself; height
        // below changes only the button's parameters inside the wrapper.
        this.wrapperLayoutParams.width = isFillWidth ? android.widget.LinearLayout.LayoutParams.FILL_PARENT
                : android.widget.LinearLayout.LayoutParams.WRAP_CONTENT;
        this.layoutParams.width = isFillWidth ? android.widget.LinearLayout.LayoutParams.FILL_PARENT
                : android.widget.LinearLayout.LayoutParams.WRAP_CONTENT;
	}

	public final void setFillHeight(final boolean isFillHeight) {
        this.wrapperLayoutParams.height = isFillHeight ? android.widget.LinearLayout.LayoutParams.FILL_PARENT
                : android.widget.LinearLayout.LayoutParams.WRAP_CONTENT;
        heightFillsParent = isFillHeight;
	}
	
	public final void setContentGravity(final int gravity) {
		this.layoutParams.gravity = gravity;
        wrapper.setGravity(gravity);
        // Tags the wrapper with this button so code holding only the wrapper can reach the button.
        wrapper.setTag(this);
	}

    public final void applyLayout() {
		wrapper.setLayoutParams(layoutParams);
        applySkin();
	}

	/**
	 * Runs at most once; later calls return early, so the button is never added to the wrapper
	 * twice.
	 */
	public final void attachToWrapper() {
        if (addedToWrapper) {
			return;
		}
        wrapper.addView(this, this.wrapperLayoutParams);
		wrapper.setLayoutParams(layoutParams);
        applySkin();
        addedToWrapper = true;
	}
    
	public final android.view.View getWrapper() {
		return wrapper;
	}

    /**
     * skin must not be null. The colour is stored as an override that updateState re-applies after
     * every state change.
     */
    public final void setTextColorStyle(final DrawableStyle skin) {
        textColorOverride = skin.getFontColor();
        hasTextColorOverride = true;
        this.setTextColor(skin.getFontColor());
	}

    /**
     * Detaches callbacks and releases every state drawable, then removes the background, listeners
     * and shadow; the widget should not be skinned again afterwards.
     */
    public final void release() {
        if (stateDrawable != null) {
            stateDrawable.setCallback(null);
		}
		stateDrawable = null;
        if (focusedBackground != null) {
            focusedBackground.setCallback(null);
		}
        DrawableStyle.releaseDrawable(focusedBackground);
        if (focusedImage != null) {
            focusedImage.setCallback(null);
		}
        DrawableStyle.releaseDrawable(focusedImage);
        if (normalBackground != null) {
            normalBackground.setCallback(null);
		}
        DrawableStyle.releaseDrawable(normalBackground);
        if (normalImage != null) {
            normalImage.setCallback(null);
		}
        DrawableStyle.releaseDrawable(normalImage);
        if (disabledBackground != null) {
            disabledBackground.setCallback(null);
		}
        DrawableStyle.releaseDrawable(disabledBackground);
        if (defaultBackground != null) {
            defaultBackground.setCallback(null);
		}
        DrawableStyle.releaseDrawable(defaultBackground);
        this.setBackgroundDrawable(null);
		this.setOnCreateContextMenuListener(null);
        this.setOnClickListener(null);
		clearShadow();
	}
	
	@Override
	public final boolean post(final Runnable action) {
        // Before the view is attached to a window, the action is queued on the main
        // looper rather than on the view's own queue.
        if (action != null && !this.isAttachedToWindow()) {
            // A new main-looper Handler is created on each call made before attachment.
            handler = new android.os.Handler(android.os.Looper.getMainLooper());
            return handler.post(action);
        }
		return super.post(action);
	}

    @Override
	protected final void onDraw(android.graphics.Canvas canvas) {		
		super.onDraw(canvas);
        // The badge is drawn on top of the button's own content.
        if (hasCaption) {
            caption.drawBadge(canvas);
		}
	}

    /**
     * Clickable, focusable and enabled are always set to the same value.
     */
    public final void setEnabledState(final boolean state) {
        this.setClickable(state);
        this.setFocusable(state);
        this.setEnabled(state);
	}
	
	@Override
	public final void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		// The menu is rebuilt from scratch on each open; only visible entries are added, each with
		// its key's hash code as item id.
		menu.clear();
		if (menuEntries != null) {
			for (MenuEntry entry : menuEntries) {
                if (entry.visible) {
                  menu.add(0, entry.key.hashCode(), 0, entry.title).setOnMenuItemClickListener(this);
				}
			}
		}

	}

    public final void setMenuEntries(final Vector<MenuEntry> entries) {
        menuEntries = entries;
		setOnCreateContextMenuListener(this);
	}

    @Override
    public final boolean onMenuItemClick(android.view.MenuItem item) {
        if (menuListener != null && menuEntries != null) {
			for (MenuEntry entry : menuEntries) {
                // Items are matched by key hash code, and the first entry with an equal hash is
                // dispatched; unmatched items return false so other handlers can run.
                if (item.getItemId() == entry.key.hashCode()) {
                    menuListener.onMenuAction(entry);
					return true;
				}
			}
		}
	
		return false;
	}

    public final void setMenuListener(final MenuActionHandler listener) {
        menuListener = listener;
    }
    
    /**
     * Rebuilds the focused, normal and pressed backgrounds from the stored styles, then re-skins;
     * the disabled background is kept as it is.
     */
    public final void refreshStyles() {
        setSkin(focusedStyle);
        setHoverSkin(normalStyle);
        setPressedStyle(pressedStyle);
        applySkin();
    }
	
	public final void setCaption(final String value, final DrawableStyle skin) {
        // Blank or whitespace-only text hides the badge but keeps the BadgeDrawer with empty text
        // for reuse; a null skin keeps the previous badge skin.
        if (value != null && value.trim().length() > 0) {
            if (caption == null) {
                caption = new BadgeDrawer(this);
            }
            caption.setBadgeText(value);
            if (skin != null) {
                caption.setBadgeSkin(skin);
            }
            hasCaption = true;
        } else {
            if (caption != null) {
                caption.setBadgeText("");
            }
            hasCaption = false;
        }
		// postInvalidate lets this be called from any thread.
		postInvalidate();
	}
	
    public final void setAccessibilityLabel(final String value) {
		if(KonyMain.apiLevel>3)
		{
            if (value != null) {
                this.setContentDescription(value);
                // On API 16 and up the importance flag is set with the label; a null label marks
                // the view unimportant there and clears the description below that level.
                if (KonyMain.apiLevel >= 16) {
                    this.setImportantForAccessibility(android.view.View.IMPORTANT_FOR_ACCESSIBILITY_YES);
                }
            } else {
                if (KonyMain.apiLevel >= 16) {
                    this.setImportantForAccessibility(android.view.View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                } else {
                    this.setContentDescription("");
                }
			} 
		}
	}

    @Override
    public final void setHeight(final int height) {
		// Only the wrapper layout height changes; the superclass height is not set, unlike
		// setWidth.
		this.layoutParams.height = height;
	}

    @Override
    public final void setWidth(final int width) {
		this.layoutParams.width = width;
        super.setWidth(width);
	}

    @Override
    public final void setFocusable2(final boolean focusable) {
        flagged = focusable;
	}

    @Override
    public final boolean hasFocus2() {
		return flagged;
	}
	
	@Override
	public final String getLabel() {
		return "KonyButton";
	}

    @Override
    public final void setTabIndex(final int index) {
        // Treats index as a percentage for padding. With a base left of 20 and index 150, left =
        // 20 * 150 / 100 = 30; with a base of 15 and index 50 it is 7 after integer division.
        // Padding stays unscaled until setPaddingRect has run.
        scalePercent = index;
        if (basePadding != null && scaledPadding != null) {
			int baseLeft = basePadding.left;
            int baseTop = basePadding.top;
			int baseRight = basePadding.right;
			int baseBottom = basePadding.bottom;
            scaledPadding.left = baseLeft * index / 100;
            scaledPadding.top = baseTop * index / 100;
            scaledPadding.right = baseRight * index / 100;
            scaledPadding.bottom = baseBottom * index / 100;
		}
        applySkin();
	}

    @Override
    public final void resetFocus() {
        this.setTabIndex(scalePercent);
	}
	
    public final void setBackgroundProvider(final DrawableSource source) {
        backgroundProvider = source;
	}

    @Override
    protected final void onLayout(final boolean changed, final int left, final int top, final int right, final int bottom) {
		super.onLayout(changed, left, top, right, bottom);
        // The shadow overlay follows each layout pass with the view's new bounds.
        if (shadowEffect != null) {
            shadowEffect.layoutBlur(left, top, right, bottom);
		}
	}

    @Override
    protected final void dispatchDraw(final android.graphics.Canvas canvas) {
		super.dispatchDraw(canvas);
        if (shadowEffect != null) {
            shadowEffect.clearCache();
		}
	}

    public final void setShadowParams(final float x, final float y) {
        if (shadowEffect == null) {
			shadowEffect = new BlurOverlay();
		}
        shadowEffect.attachToView(this, x, (int) y);
	}

    public final void clearShadow() {
        if (shadowEffect != null) {
            shadowEffect.detachFromView();
            shadowEffect = null;
		}
	}

    @Override
    public final void onPopulateAccessibilityEvent(final android.view.accessibility.AccessibilityEvent event) {
		super.onPopulateAccessibilityEvent(event);
        // Records this button as the focused view only while focus is not locked.
        if (!FocusState.focusLocked) {
            FocusState.focusedView = this;
		}
	}

    @Override
    public final boolean performAccessibilityAction(final int action, final android.os.Bundle arguments) {
        // While focus is locked, actions pass through only when accessibilityAllowed is set;
        // otherwise they report false.
        if (!FocusState.focusLocked) {
			return super.performAccessibilityAction(action, arguments);
        }
        return accessibilityAllowed ? super.performAccessibilityAction(action, arguments) : false;
	}
	
    /**
     * Decodes a stream on the AsyncTask worker thread and applies the bitmap on the main thread;
     * decodeOptions is filled during decode and read afterwards in onPostExecute.
     */
    final class ImageLoadTask extends android.os.AsyncTask {
        private ButtonWidget owner;
        private android.graphics.BitmapFactory.Options decodeOptions;

        ImageLoadTask() {
            this.owner = ButtonWidget.this;
            this.decodeOptions = new android.graphics.BitmapFactory.Options();
		}

        @Override
        protected final Object doInBackground(Object[] parameters) {
            return decode((InputStream[]) parameters);
		}

        @Override
        protected final void onPostExecute(Object argument) {
            Bitmap result = (Bitmap) argument;
            if (result != null) {
                // Runs on the main thread, so swapping the image and re-skinning is done there; a
                // failed decode leaves the current image.
                owner.recycleBitmap();
                owner.setBitmapWithOptions(decodeOptions, result);
                owner.applySkin();
			}
		}

        private Bitmap decode(InputStream... inputStreamArray) {
			Bitmap returnBitmap = null;
            InputStream stream = inputStreamArray[0];
            if (stream == null) {
				return null;
			}
            if (stream != null) {
                // The stream is closed after decoding whether or not decoding succeeded; a close
                // failure is only logged.
                returnBitmap = android.graphics.BitmapFactory.decodeStream(stream, null, decodeOptions);
				try {
					stream.close();
				} catch (IOException e) {
                    KonyApplication.getLogger().log(0, "KonyButton", ""
                            + e.getMessage());
				}
			}
			return returnBitmap;
		}
	}
	
}
