// Stand-in for the host platform's URLUtil: URL helpers.
package com.intellij.util.io;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public final class URLUtil {
  private URLUtil() {
  }

  /**
   * Encodes as JavaScript's encodeURIComponent does: spaces as %20, and !'()*~ kept.
   */
  public static String encodeURIComponent(String s) {
    return URLEncoder.encode(s, StandardCharsets.UTF_8)
      .replace("+", "%20").replace("%21", "!").replace("%27", "'").replace("%28", "(").replace("%29", ")").replace("%7E", "~");
  }
  public static final String SCHEME_SEPARATOR = "://";

  public static boolean containsScheme(String url) {
    return url.contains(SCHEME_SEPARATOR);
  }

  /**
   * Percent-decodes; '+' stays '+', and text that does not decode is given back as it is.
   */
  public static String decode(String string) {
    try {
      return java.net.URLDecoder.decode(string.replace("+", "%2B"), StandardCharsets.UTF_8);
    }
    catch (IllegalArgumentException e) {
      return string;
    }
  }

  public static final String DATA_URI_PREFIX = "data:";

  public static boolean isDataUri(@org.jetbrains.annotations.NotNull String value) {
    return value.regionMatches(true, 0, DATA_URI_PREFIX, 0, DATA_URI_PREFIX.length());
  }

  /** A data: uri: its media type, its charset, then ";base64" when base64-encoded, then the data after the comma. */
  public static final java.util.regex.Pattern DATA_URI_PATTERN =
    java.util.regex.Pattern.compile("data:([^,;]+/[^,;]+)?(?:;charset=\"?([^\",;]*)\"?)?(;base64)?,(.+)", java.util.regex.Pattern.DOTALL);
}
