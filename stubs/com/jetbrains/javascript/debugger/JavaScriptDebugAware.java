// Stand-in for the JavaScript debugger API's JavaScriptDebugAware: tells the debugger which file types hold debuggable JavaScript.
package com.jetbrains.javascript.debugger;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.fileTypes.FileType;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class JavaScriptDebugAware {
  public static final ExtensionPointName<JavaScriptDebugAware> EP_NAME = new ExtensionPointName<>("com.intellij.javascript.debugAware");

  /** The file type whose breakpoints this extension handles; null when it handles none. */
  protected @Nullable FileType getFileType() {
    return null;
  }

  /** True when breakpoints in files of this type can be set only through source maps. */
  public boolean isOnlySourceMappedBreakpoints() {
    return false;
  }

  public static @Nullable JavaScriptDebugAware getBreakpointAware(@NotNull FileType fileType) {
    for (JavaScriptDebugAware debugAware : EP_NAME.getExtensionList()) {
      if (fileType.equals(debugAware.getFileType())) {
        return debugAware;
      }
    }
    return null;
  }
}
