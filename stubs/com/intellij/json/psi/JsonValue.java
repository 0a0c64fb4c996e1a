// Stand-in for the JSON plug-in's JsonValue: any value of a JSON file (literal, object or array).
package com.intellij.json.psi;

import com.intellij.psi.PsiElement;

public interface JsonValue extends JsonElement {
}
