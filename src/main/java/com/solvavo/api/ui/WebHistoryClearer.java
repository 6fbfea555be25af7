/*
 * Task that clears the browser widget's web view history and does nothing when there is no web
 * view.
 */
package com.solvavo.api.ui;

final class WebHistoryClearer implements Runnable {

	private BrowserWidget webWidget;

	WebHistoryClearer(BrowserWidget webWidget) {
		this.webWidget = webWidget;
	}

	@Override
	public final void run() {
		if (webWidget.webView != null) {
			webWidget.webView.clearHistory();
		}
	}
}
