// Stand-in for the host Java debugger's DebugProcess: one debugging session of a JVM.
package com.intellij.debugger.engine;

import com.intellij.debugger.engine.requests.RequestManagerImpl;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.UserDataHolder;
import com.intellij.psi.search.GlobalSearchScope;
import org.jetbrains.annotations.NotNull;

public interface DebugProcess extends UserDataHolder {
  @NotNull Project getProject();

  @NotNull GlobalSearchScope getSearchScope();

  @NotNull RequestManagerImpl getRequestsManager();

  void addDebugProcessListener(@NotNull DebugProcessListener listener);
}
