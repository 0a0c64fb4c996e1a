// Stand-in for the host platform's HelpManager: opens a help topic (there is no help here, so it is only logged).
package com.intellij.openapi.help;

import com.intellij.openapi.diagnostic.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class HelpManager {
  private static final HelpManager ourInstance = new HelpManager();

  public static @NotNull HelpManager getInstance() {
    return ourInstance;
  }

  public void invokeHelp(@Nullable String id) {
    Logger.getInstance(HelpManager.class).info("help topic requested: " + id);
  }
}
