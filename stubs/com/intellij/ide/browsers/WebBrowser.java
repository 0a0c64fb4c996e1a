// Stand-in for the host platform's WebBrowser: a browser the IDE can open pages in, of one family.
package com.intellij.ide.browsers;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.UUID;

public abstract class WebBrowser {
  public abstract @NotNull UUID getId();

  public abstract @NotNull String getName();

  public abstract @NotNull BrowserFamily getFamily();

  /** The browser's executable, null for the system default. */
  public abstract @Nullable String getPath();
}
