/*
 * String keys shared by the Label widget and its view, so both sides read and write the same table
 * entries. The private constructor keeps the class from being instantiated.
 */
package com.solvavo.api.ui;

/**
 * Keys of the Label's properties and of the state its view (CellView) publishes to the widget
 * through DataSource.updateState.
 */
public final class StateKeys {
	/** The label's text style table: letter spacing, line spacing, strike-through. */
	public static final String STATE = "textStyle";
	/** The font metrics the view measured (ascent, descent, lineHeight, fontSize ...). */
	public static final String METRICS = "fontMetrics";
	/**
	 * Keys for the three entries named in STATE's comment.
	 */
	public static final String LETTER_SPACING = "letterSpacing";
	public static final String LINE_SPACING = "lineSpacing";
	public static final String STRIKETHROUGH = "strikeThrough";
	/** The number of lines the text shows. */
	public static final String LINE_COUNT = "lineCount";

	/**
	 * The constant's name differs from its key string: scripts use "textCopyable".
	 */
	public static final String selectableKey = "textCopyable";
	public static final String wrapTextKey = "wrapText";

	private StateKeys() {
	}
}
