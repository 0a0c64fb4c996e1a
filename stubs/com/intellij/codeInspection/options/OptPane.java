// Stand-in for the host platform's OptPane: the options of an inspection as a list of controls (no UI is built here).
package com.intellij.codeInspection.options;

import org.jetbrains.annotations.NotNull;

import java.util.List;

public record OptPane(@NotNull List<OptComponent> components) {
  public static final OptPane EMPTY = new OptPane(List.of());

  public static @NotNull OptPane pane(OptComponent @NotNull ... components) {
    return new OptPane(List.of(components));
  }

  public static @NotNull OptCheckbox checkbox(@NotNull String bindId, @NotNull String label, OptComponent @NotNull ... children) {
    return new OptCheckbox(bindId, label, List.of(children));
  }

  public static @NotNull OptStringList stringList(@NotNull String bindId, @NotNull String label) {
    return new OptStringList(bindId, label);
  }

  public static @NotNull OptExpandableString expandableString(@NotNull String bindId, @NotNull String label, @NotNull String separator) {
    return new OptExpandableString(bindId, label, separator);
  }
}
