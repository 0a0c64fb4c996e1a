// Stand-in for the host Java debugger's CompoundPositionManager: asks each position manager of a debug process in turn until one knows the position.
package com.intellij.debugger.engine;

import com.intellij.debugger.NoDataException;
import com.intellij.debugger.PositionManager;
import com.intellij.debugger.PositionManagerFactory;
import com.intellij.debugger.SourcePosition;
import com.intellij.debugger.requests.ClassPrepareRequestor;
import com.sun.jdi.Location;
import com.sun.jdi.ReferenceType;
import com.sun.jdi.request.ClassPrepareRequest;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.List;

public class CompoundPositionManager implements PositionManager {
  private final List<PositionManager> myPositionManagers = new ArrayList<>();

  /** The position managers that the registered factories make for the process. */
  public CompoundPositionManager(@NotNull DebugProcess process) {
    for (PositionManagerFactory factory : PositionManagerFactory.EP_NAME.getExtensionList()) {
      PositionManager manager = factory.createPositionManager(process);
      if (manager != null) myPositionManagers.add(manager);
    }
  }

  private interface Query<T> {
    T ask(PositionManager manager) throws NoDataException;
  }

  /**
   * Tries each manager in list order and returns the first answer that does not throw
   * NoDataException. Unlike the platform's compound manager, it does not skip managers whose
   * accepted file types leave out the position's file.
   */
  private <T> T ask(Query<T> query, T nothing) {
    for (PositionManager manager : myPositionManagers) {
      try {
        return query.ask(manager);
      }
      catch (NoDataException ignored) {
      }
    }
    return nothing;
  }

  @Override
  public @Nullable SourcePosition getSourcePosition(@Nullable Location location) {
    return ask(manager -> manager.getSourcePosition(location), null);
  }

  @Override
  public @NotNull List<ReferenceType> getAllClasses(@NotNull SourcePosition classPosition) {
    return ask(manager -> manager.getAllClasses(classPosition), List.of());
  }

  @Override
  public @NotNull List<Location> locationsOfLine(@NotNull ReferenceType type, @NotNull SourcePosition position) {
    return ask(manager -> manager.locationsOfLine(type, position), List.of());
  }

  @Override
  public @Nullable ClassPrepareRequest createPrepareRequest(@NotNull ClassPrepareRequestor requestor, @NotNull SourcePosition position) {
    return ask(manager -> manager.createPrepareRequest(requestor, position), null);
  }
}
