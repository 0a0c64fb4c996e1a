// Stand-in for the JSON plug-in's JsonBooleanLiteral: `true` or `false`.
package com.intellij.json.psi;

public interface JsonBooleanLiteral extends JsonLiteral {
  boolean getValue();
}
