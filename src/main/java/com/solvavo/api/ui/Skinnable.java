/*
 * Contract for a view that takes a normal and a focus skin, redraws from them on refreshSkin, and
 * reports its state to a DataSource.
 */
package com.solvavo.api.ui;

/**
 * A view with a normal and a focus skin that publishes its state to a DataSource.
 */
public interface Skinnable {
	void setNormalSkin(DrawableStyle skin);

	void setFocusSkin(DrawableStyle skin);

	/** Rebuilds the view's background and text look from its skins. */
	void refreshSkin();

	void setStateListener(DataSource listener);
}
