// Stand-in for the host platform's BrowserLauncher: opens a URL in a browser by starting its executable (or the system's opener).
package com.intellij.ide.browsers;

import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.IOException;

public class BrowserLauncher {
  private static final BrowserLauncher ourInstance = new BrowserLauncher();

  public static @NotNull BrowserLauncher getInstance() {
    return ourInstance;
  }

  public void browse(@NotNull String url, @Nullable WebBrowser browser, @Nullable Project project) {
    String command = browser != null && browser.getPath() != null ? browser.getPath() : "xdg-open";
    try {
      new ProcessBuilder(command, url).inheritIO().start();
    }
    catch (IOException e) {
      Logger.getInstance(BrowserLauncher.class).warn("Cannot open " + url + " with " + command, e);
    }
  }
}
