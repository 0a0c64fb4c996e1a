// Stand-in for the host platform's OptCheckbox: a check box bound to a boolean option, with the controls it enables.
package com.intellij.codeInspection.options;

import org.jetbrains.annotations.NotNull;

import java.util.List;

public record OptCheckbox(@NotNull String bindId, @NotNull String label, @NotNull List<OptComponent> children) implements OptComponent {
}
