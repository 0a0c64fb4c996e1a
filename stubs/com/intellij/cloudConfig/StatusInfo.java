// Stand-in for the settings-sync plug-in's StatusInfo: the states of settings sync with an account.
package com.intellij.cloudConfig;

import org.jetbrains.annotations.NotNull;

public enum StatusInfo {
  DISABLED, OFFLINE, JBA_NOT_FOUND, JBA_NOT_ACCEPTED, JBA_NOT_CONNECTED, JBA_THIS_NOT_CONNECTED, JBA_IO_OPERATION, JBA_IO_ERROR, JBA_CONNECTED;

  public boolean notDisabled() {
    return this != DISABLED;
  }

  public boolean in(StatusInfo @NotNull ... states) {
    for (StatusInfo state : states) {
      if (state == this) return true;
    }
    return false;
  }
}
