/*
 * Runnable that loads an HTML string into a WebView with the given MIME type and encoding when it
 * is run.
 */
package com.solvavo.api.ui;

import android.webkit.WebView;

final class WebDataLoader implements Runnable
{
  private WebView web;

  private String baseUrl;

  private String html;

  private String mimeType;

  private String encoding;

  WebDataLoader(WebView web, String baseUrl, String html, String mimeType, String encoding)
  {
    this.web = web;
    this.baseUrl = baseUrl;
    this.html = html;
    this.mimeType = mimeType;
    this.encoding = encoding;
  }

  @Override
  public final void run()
  {
    // With a base URL, relative references in the HTML resolve against it, and the null history
    // URL is passed on. Without one, plain loadData is used.
    if (this.baseUrl != null)
    {
      this.web.loadDataWithBaseURL(this.baseUrl, this.html, this.mimeType, this.encoding, null);
    }
    else
    {
      this.web.loadData(this.html, this.mimeType, this.encoding);
    }
  }
}
