// Stand-in for the host platform's BrowserHyperlinkInfo: a console link that opens a URL in the browser.
package com.intellij.execution.filters;

import com.intellij.ide.BrowserUtil;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;

public class BrowserHyperlinkInfo implements HyperlinkInfo {
  private final String myUrl;

  public BrowserHyperlinkInfo(@NotNull String url) {
    myUrl = url;
  }

  public @NotNull String getUrl() {
    return myUrl;
  }

  @Override
  public void navigate(@NotNull Project project) {
    BrowserUtil.browse(myUrl);
  }
}
