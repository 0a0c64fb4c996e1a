// Stand-in for the JSON plug-in's JsonObject: a `{ ... }` value of a JSON file, looked up by member name.
package com.intellij.json.psi;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface JsonObject extends JsonValue {
  @Nullable JsonProperty findProperty(@NotNull String name);

  @NotNull java.util.List<JsonProperty> getPropertyList();
}
