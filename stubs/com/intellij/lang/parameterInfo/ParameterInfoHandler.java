// Stand-in for the host platform's ParameterInfoHandler: finds the element parameter info is shown for, and fills the hint.
package com.intellij.lang.parameterInfo;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ParameterInfoHandler<ParameterOwner, ParameterType> {
  @Nullable ParameterOwner findElementForParameterInfo(@NotNull CreateParameterInfoContext context);

  void showParameterInfo(@NotNull ParameterOwner element, @NotNull CreateParameterInfoContext context);

  @Nullable ParameterOwner findElementForUpdatingParameterInfo(@NotNull UpdateParameterInfoContext context);

  void updateParameterInfo(@NotNull ParameterOwner parameterOwner, @NotNull UpdateParameterInfoContext context);

  void updateUI(ParameterType p, @NotNull ParameterInfoUIContext context);
}
