/*
 * A one-method callback that receives the FlexLayout2 whose registration is to be cleared.
 */
package com.solvavo.api.ui;

import app.media.FlexLayout2;

/**
 * Set on a row template by a segment; the template calls it when its touch and do-layout
 * registration has to be cleared.
 */
public interface TemplateTouchListener {
    void onTemplateTouch(FlexLayout2 layout);
}
