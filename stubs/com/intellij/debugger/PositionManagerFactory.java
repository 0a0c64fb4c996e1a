// Stand-in for the host Java debugger's PositionManagerFactory: the extension that gives each debug process a position manager.
package com.intellij.debugger;

import com.intellij.debugger.engine.DebugProcess;
import com.intellij.openapi.extensions.ExtensionPointName;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class PositionManagerFactory {
  public static final ExtensionPointName<PositionManagerFactory> EP_NAME = new ExtensionPointName<>("com.intellij.debugger.positionManagerFactory");

  public abstract @Nullable PositionManager createPositionManager(@NotNull DebugProcess process);
}
