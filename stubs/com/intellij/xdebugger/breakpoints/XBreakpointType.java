// Stand-in for the host debugger framework's XBreakpointType: a kind of breakpoint, registered under xdebugger.breakpointType.
package com.intellij.xdebugger.breakpoints;

import com.intellij.openapi.extensions.ExtensionPointName;
import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.Icon;

public abstract class XBreakpointType<B extends XBreakpoint<P>, P extends XBreakpointProperties> {
  public static final ExtensionPointName<XBreakpointType<?, ?>> EXTENSION_POINT_NAME =
    new ExtensionPointName<>("com.intellij.xdebugger.breakpointType");

  private final String myId;
  private final @Nls String myTitle;

  protected XBreakpointType(@NotNull String id, @Nls @NotNull String title) {
    myId = id;
    myTitle = title;
  }

  public final @NotNull String getId() {
    return myId;
  }

  public @Nls @NotNull String getTitle() {
    return myTitle;
  }

  public @Nullable P createProperties() {
    return null;
  }

  /**
   * This stub gives the title for every breakpoint; the host declares this method abstract, so
   * each type supplies its own text.
   */
  public @Nls String getDisplayText(B breakpoint) {
    return myTitle;
  }


  public @Nullable B addBreakpoint(com.intellij.openapi.project.Project project, @Nullable javax.swing.JComponent parentComponent) {
    return null;
  }

  public static <T extends XBreakpointType<?, ?>> T findType(@NotNull Class<T> typeClass) {
    for (XBreakpointType<?, ?> type : EXTENSION_POINT_NAME.getExtensionList()) {
      if (typeClass.isInstance(type)) return typeClass.cast(type);
    }
    return null;
  }
}
