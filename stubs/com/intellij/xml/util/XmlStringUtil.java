// Stand-in for the host platform's XmlStringUtil: escaping text for XML and HTML.
package com.intellij.xml.util;

import org.jetbrains.annotations.NotNull;

public final class XmlStringUtil {
  private XmlStringUtil() {
  }

  public static @NotNull String escapeString(@NotNull String text) {
    StringBuilder result = new StringBuilder(text.length());
    for (int i = 0; i < text.length(); i++) {
      char c = text.charAt(i);
      switch (c) {
        case '<' -> result.append("&lt;");
        case '>' -> result.append("&gt;");
        case '&' -> result.append("&amp;");
        case '"' -> result.append("&quot;");
        case '\'' -> result.append("&#39;");
        default -> result.append(c);
      }
    }
    return result.toString();
  }
}
