// Stand-in for the host platform's LanguageRuntimeConfiguration: the settings of a language runtime on a run target, of a type known by id.
package com.intellij.execution.target;

import org.jetbrains.annotations.NotNull;

public abstract class LanguageRuntimeConfiguration {
  private final String myTypeId;

  protected LanguageRuntimeConfiguration(@NotNull String typeId) {
    myTypeId = typeId;
  }

  public final @NotNull String getTypeId() {
    return myTypeId;
  }
}
