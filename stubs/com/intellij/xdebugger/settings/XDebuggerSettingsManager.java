// Stand-in for the host debugger framework's XDebuggerSettingsManager: the debugger's application-wide settings, with their defaults.
package com.intellij.xdebugger.settings;

import com.intellij.openapi.application.ApplicationManager;
import org.jetbrains.annotations.NotNull;

@com.intellij.openapi.components.Service
public class XDebuggerSettingsManager {
  private final XDebuggerDataViewSettings myDataViewSettings = new XDebuggerDataViewSettings();

  public static @NotNull XDebuggerSettingsManager getInstance() {
    return ApplicationManager.getApplication().getService(XDebuggerSettingsManager.class);
  }

  public @NotNull XDebuggerDataViewSettings getDataViewSettings() {
    return myDataViewSettings;
  }
}
