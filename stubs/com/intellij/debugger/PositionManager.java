// Stand-in for the host Java debugger's PositionManager: maps source positions to JVM classes and locations and back.
package com.intellij.debugger;

import com.intellij.debugger.requests.ClassPrepareRequestor;
import com.sun.jdi.Location;
import com.sun.jdi.ReferenceType;
import com.sun.jdi.request.ClassPrepareRequest;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;

/**
 * The platform interface also has default methods, such as getAcceptedFileTypes; this stub
 * declares only these four mapping methods.
 */
public interface PositionManager {
  @Nullable SourcePosition getSourcePosition(@Nullable Location location) throws NoDataException;

  @NotNull List<ReferenceType> getAllClasses(@NotNull SourcePosition classPosition) throws NoDataException;

  @NotNull List<Location> locationsOfLine(@NotNull ReferenceType type, @NotNull SourcePosition position) throws NoDataException;

  @Nullable ClassPrepareRequest createPrepareRequest(@NotNull ClassPrepareRequestor requestor, @NotNull SourcePosition position)
    throws NoDataException;
}
