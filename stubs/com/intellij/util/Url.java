// Stand-in for the host platform's Url: an address kept as its encoded text.
package com.intellij.util;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface Url {
  @NotNull String toExternalForm();

  /** The address with its %-escapes decoded, for showing. */
  default @NotNull String toDecodedForm() {
    return java.net.URLDecoder.decode(toExternalForm().replace("+", "%2B"), java.nio.charset.StandardCharsets.UTF_8);
  }

  default @Nullable String getScheme() {
    java.net.URI uri = java.net.URI.create(toExternalForm());
    return uri.getScheme();
  }

  default @Nullable String getAuthority() {
    java.net.URI uri = java.net.URI.create(toExternalForm());
    return uri.getAuthority();
  }

  default @NotNull String getPath() {
    String path = java.net.URI.create(toExternalForm()).getPath();
    return path == null ? "" : path;
  }
}
