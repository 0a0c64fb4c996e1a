// Stand-in for the host platform's OpenUrlHyperlinkInfo: a console hyperlink that opens a URL in the system browser.
package com.intellij.ide.browsers;

import com.intellij.execution.filters.HyperlinkInfo;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;

import java.awt.Desktop;
import java.net.URI;

public class OpenUrlHyperlinkInfo implements HyperlinkInfo {
  private final String url;

  public OpenUrlHyperlinkInfo(@NotNull String url) {
    this.url = url;
  }

  /** The page opens in the given browser; the stand-in opens every page in the system browser. */
  public OpenUrlHyperlinkInfo(@NotNull String url, @org.jetbrains.annotations.Nullable WebBrowser browser) {
    this(url);
  }

  public @NotNull String getUrl() {
    return url;
  }

  @Override
  public void navigate(@NotNull Project project) {
    try {
      if (Desktop.isDesktopSupported()) Desktop.getDesktop().browse(URI.create(url));
    }
    catch (Exception ignored) {
    }
  }
}
