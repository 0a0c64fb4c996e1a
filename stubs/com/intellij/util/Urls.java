// Stand-in for the host platform's Urls: makes Url values from text.
package com.intellij.util;

import org.jetbrains.annotations.NotNull;

public final class Urls {
  private Urls() {
  }

  public static @NotNull Url newFromEncoded(@NotNull String url) {
    return new Url() {
      @Override
      public @NotNull String toExternalForm() {
        return url;
      }

      @Override
      public String toString() {
        return url;
      }
    };
  }
}
