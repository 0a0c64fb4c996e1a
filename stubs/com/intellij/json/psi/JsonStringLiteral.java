// Stand-in for the JSON plug-in's JsonStringLiteral: a quoted string value of a JSON file.
package com.intellij.json.psi;

public interface JsonStringLiteral extends JsonLiteral {
  /** The text between the quotes, with escapes resolved. */
  @org.jetbrains.annotations.NotNull String getValue();
}
