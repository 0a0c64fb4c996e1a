// Stand-in for the host platform's EncodingProjectManager: the project's default charset (UTF-8).
package com.intellij.openapi.vfs.encoding;

import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

public class EncodingProjectManager {
  private static final EncodingProjectManager INSTANCE = new EncodingProjectManager();

  public static @NotNull EncodingProjectManager getInstance(@NotNull Project project) {
    return INSTANCE;
  }

  public @NotNull Charset getDefaultCharset() {
    // This is always UTF-8 here, while the platform uses the project's encoding settings.
    return StandardCharsets.UTF_8;
  }
}
