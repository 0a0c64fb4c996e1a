// Stand-in for the RegExp plug-in's RegExpChar (org.intellij.lang.regexp.psi): a character of a regexp.
package org.intellij.lang.regexp.psi;

import org.jetbrains.annotations.NotNull;

public interface RegExpChar extends RegExpElement {
  @NotNull String getUnescapedText();
}
