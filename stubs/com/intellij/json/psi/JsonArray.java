// Stand-in for the JSON plug-in's JsonArray: a `[ ... ]` value and its elements.
package com.intellij.json.psi;

import org.jetbrains.annotations.NotNull;

import java.util.List;

public interface JsonArray extends JsonValue {
  @NotNull List<JsonValue> getValueList();
}
