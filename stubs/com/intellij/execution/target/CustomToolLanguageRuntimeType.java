// Stand-in for the host platform's CustomToolLanguageRuntimeType: the runtime type of a custom tool run on a target.
package com.intellij.execution.target;

import org.jetbrains.annotations.NotNull;

public abstract class CustomToolLanguageRuntimeType<C extends LanguageRuntimeConfiguration> extends LanguageRuntimeType<C> {
  protected CustomToolLanguageRuntimeType(@NotNull String id) {
    super(id);
  }
}
