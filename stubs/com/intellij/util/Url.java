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

  /** The query (with its leading "?"), or null. */
  default @Nullable String getParameters() {
    return null;
  }

  /** This address with the parameters added to its query (values %-encoded), in the map's order. */
  default @NotNull Url addParameters(@NotNull java.util.Map<String, String> parameters) {
    String existing = getParameters();
    StringBuilder query = new StringBuilder(existing == null || existing.isEmpty() ? "?" : existing + "&");
    boolean first = true;
    for (java.util.Map.Entry<String, String> entry : parameters.entrySet()) {
      if (!first) query.append('&');
      first = false;
      query.append(java.net.URLEncoder.encode(entry.getKey(), java.nio.charset.StandardCharsets.UTF_8)).append('=')
        .append(java.net.URLEncoder.encode(entry.getValue(), java.nio.charset.StandardCharsets.UTF_8));
    }
    return new UrlImpl(getScheme(), getAuthority(), getPath(), query.toString());
  }

  default @NotNull String getPath() {
    String path = java.net.URI.create(toExternalForm()).getPath();
    return path == null ? "" : path;
  }

  default boolean isInLocalFileSystem() {
    return "file".equals(getScheme());
  }

  /** This url without its query and fragment. */
  default @NotNull Url trimParameters() {
    return getParameters() == null ? this : new UrlImpl(getScheme(), getAuthority(), getPath(), null);
  }

  /** The url of the path relative to this one's folder (or to this url when it ends with a slash). */
  default @NotNull Url resolve(@NotNull String subPath) {
    String path = getPath();
    String base = path.endsWith("/") ? path : path + "/";
    return new UrlImpl(getScheme(), getAuthority(), base + subPath, null);
  }
}
