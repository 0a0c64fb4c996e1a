// Stand-in for the host platform's OptStringList: an editable list bound to a list-of-strings option.
package com.intellij.codeInspection.options;

import org.jetbrains.annotations.NotNull;

public record OptStringList(@NotNull String bindId, @NotNull String label) implements OptComponent {
}
