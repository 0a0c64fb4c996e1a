// Stand-in for the host platform's ModuleRootEvent: a change of the project's roots.
package com.intellij.openapi.roots;

public class ModuleRootEvent {
  private final boolean myCausedByWorkspaceModelChangesOnly;

  public ModuleRootEvent(boolean causedByWorkspaceModelChangesOnly) {
    myCausedByWorkspaceModelChangesOnly = causedByWorkspaceModelChangesOnly;
  }

  public boolean isCausedByWorkspaceModelChangesOnly() {
    return myCausedByWorkspaceModelChangesOnly;
  }
}
