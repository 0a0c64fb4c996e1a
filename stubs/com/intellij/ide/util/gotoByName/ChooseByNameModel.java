// Stand-in for the host platform's ChooseByNameModel: the names a go-to popup offers and the elements behind each name.
package com.intellij.ide.util.gotoByName;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ChooseByNameModel {
  String @NotNull [] getNames(boolean checkBoxState);

  Object @NotNull [] getElementsByName(@NotNull String name, boolean checkBoxState, @NotNull String pattern);

  @Nullable String getFullName(@NotNull Object element);

  String @NotNull [] getSeparators();
}
