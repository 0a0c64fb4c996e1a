// Stand-in for the host platform's JCEFHtmlPanel: an embedded-browser panel that shows an HTML page; no browser engine runs here.
package com.intellij.ui.jcef;

import org.jetbrains.annotations.Nullable;

public class JCEFHtmlPanel extends JBCefBrowser {
  public JCEFHtmlPanel(boolean isOffScreenRendering, @Nullable JBCefClient client, @Nullable String url) {
    if (url != null) loadURL(url);
  }

  public JCEFHtmlPanel(@Nullable String url) {
    this(false, null, url);
  }

  /** Shows the HTML (the stand-in keeps it, see loadHTML). */
  public void setHtml(String html) {
    loadHTML(html);
  }
}
