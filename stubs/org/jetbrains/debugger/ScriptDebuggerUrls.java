// Stand-in for the script debugger's ScriptDebuggerUrls: makes Url values for scripts.
package org.jetbrains.debugger;

import com.intellij.util.Url;
import com.intellij.util.UrlImpl;
import org.jetbrains.annotations.NotNull;

public final class ScriptDebuggerUrls {
  private ScriptDebuggerUrls() {
  }

  public static @NotNull Url newLocalFileUrl(@NotNull String path) {
    return new UrlImpl("file", null, path.replace('\\', '/'), null);
  }
}
