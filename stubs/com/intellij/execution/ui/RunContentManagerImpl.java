// Stand-in for the host platform's RunContentManagerImpl: the key marking a process that a restart stops the default way.
package com.intellij.execution.ui;

import com.intellij.openapi.util.Key;

public final class RunContentManagerImpl {
  public static final Key<Boolean> ALWAYS_USE_DEFAULT_STOPPING_BEHAVIOUR_KEY = Key.create("ALWAYS_USE_DEFAULT_STOPPING_BEHAVIOUR_KEY");

  private RunContentManagerImpl() {
  }
}
