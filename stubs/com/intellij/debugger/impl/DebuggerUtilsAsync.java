// Stand-in for the host Java debugger's DebuggerUtilsAsync: JDI queries the host may answer from its caches.
package com.intellij.debugger.impl;

import com.sun.jdi.AbsentInformationException;
import com.sun.jdi.Location;
import com.sun.jdi.ReferenceType;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;

public final class DebuggerUtilsAsync {
  private DebuggerUtilsAsync() {
  }

  public static @NotNull List<Location> locationsOfLineSync(@NotNull ReferenceType type, @NotNull String stratum, @Nullable String sourceName, int lineNumber)
    throws AbsentInformationException {
    return type.locationsOfLine(stratum, sourceName, lineNumber);
  }
}
