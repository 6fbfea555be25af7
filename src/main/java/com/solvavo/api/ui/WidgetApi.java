/*
 * Declares the calls a host uses to style, fill, lay out, attach and detach a widget, with three
 * nested callback interfaces: a content view provider, per-item binding and an item holder.
 */
package com.solvavo.api.ui;

import android.view.View;

public abstract interface WidgetApi extends KonyWebHost {
	
	public abstract interface ViewProvider {
		public abstract View getContentView();
		public abstract boolean isEmpty();
		
		public abstract void cleanup();
	}
	
	public abstract interface ItemCallback {
		public abstract void bindItem(app.media.ItemStyle item, boolean isSelected);
		public abstract void setIndex(int pos);
		public abstract void clearItem();
	}
	
	public abstract interface ItemHolder {
		public abstract void setPosition(int pos);
		public abstract void setItem(app.media.ItemStyle item);
	}
	
	/**
	 * Members declared here without a modifier are still public, because every method in an
	 * interface is implicitly public and abstract.
	 */
	abstract void setStyles(DrawableStyle desc, DrawableStyle set, DrawableStyle active);
	abstract void setTextValue(String text);
	abstract void setLeftEnabled(boolean left);
	abstract void setRightEnabled(boolean right);
	abstract void setTextResource(int res);
	abstract void setVisibilityState(int visibility);
	abstract void setAccessibility(String label, int hidden);
	abstract void setMargins(int[] margins);
	abstract void setPadding(int[] padding);
	abstract void cleanup();
	abstract View getView();
	abstract int[] getPadding();
	abstract void attach();
	abstract void detach();
	abstract void onAttached();
	abstract void onDetached();
	abstract void setBounds(int[] bounds);
	abstract void setFocus();
	abstract void setHeight(int height);
	abstract void setWeight(float weight);
	abstract void setTabChangeListener(DataSource listener);
	
}
