// Stand-in for the host platform's DocumentationManagerUtil: writes links between documentation pages.
package com.intellij.codeInsight.documentation;

import org.jetbrains.annotations.NotNull;

public final class DocumentationManagerUtil {
  private DocumentationManagerUtil() {
  }

  /** Appends a link to the element named {@code refText}, shown as {@code label} (in code style unless a plain link). */
  public static void createHyperlink(@NotNull StringBuilder buffer, @NotNull String refText, @NotNull String label,
                                     boolean plainLink, boolean isCodeLink) {
    buffer.append("<a href=\"psi_element://").append(refText).append("\">");
    if (!plainLink) buffer.append("<code>");
    buffer.append(label);
    if (!plainLink) buffer.append("</code>");
    buffer.append("</a>");
  }
}
