// Stand-in for the host platform's Url: an address kept as its encoded text.
package com.intellij.util;

import org.jetbrains.annotations.NotNull;

public interface Url {
  @NotNull String toExternalForm();
}
