// Stand-in for the JSON plug-in's JsonNullLiteral: `null`.
package com.intellij.json.psi;

public interface JsonNullLiteral extends JsonLiteral {
}
