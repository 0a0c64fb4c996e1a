// Stand-in for the host platform's OptExpandableString: a one-line text field bound to a string option, its items split by the separator.
package com.intellij.codeInspection.options;

import org.jetbrains.annotations.NotNull;

public record OptExpandableString(@NotNull String bindId, @NotNull String label, @NotNull String separator) implements OptComponent {
}
