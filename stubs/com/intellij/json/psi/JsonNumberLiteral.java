// Stand-in for the JSON plug-in's JsonNumberLiteral: a number value.
package com.intellij.json.psi;

public interface JsonNumberLiteral extends JsonLiteral {
  double getValue();
}
