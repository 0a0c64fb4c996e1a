// Stand-in for the host platform's ResourceUtil: reads bundled resources.
package com.intellij.util;

import org.jetbrains.annotations.NotNull;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public final class ResourceUtil {
  private ResourceUtil() {
  }

  public static @NotNull String loadText(@NotNull InputStream stream) throws IOException {
    return new String(stream.readAllBytes(), StandardCharsets.UTF_8);
  }
}
