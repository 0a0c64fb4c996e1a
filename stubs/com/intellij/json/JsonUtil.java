// Stand-in for the JSON plug-in's JsonUtil: looks up the value of an object's member by name and type.
package com.intellij.json;

import com.intellij.json.psi.JsonObject;
import com.intellij.json.psi.JsonProperty;
import com.intellij.json.psi.JsonValue;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class JsonUtil {
  /** The object the file holds at its top, or null when its top value is none or no object. */
  public static @Nullable JsonObject getTopLevelObject(@Nullable com.intellij.json.psi.JsonFile jsonFile) {
    return jsonFile != null && jsonFile.getTopLevelValue() instanceof JsonObject object ? object : null;
  }

  private JsonUtil() {
  }

  /** The value of the member named name when it is of the given class, else null. */
  public static <T extends JsonValue> @Nullable T getPropertyValueOfType(@NotNull JsonObject object,
                                                                        @NotNull String name,
                                                                        @NotNull Class<T> clazz) {
    JsonProperty property = object.findProperty(name);
    if (property == null) return null;
    JsonValue value = property.getValue();
    return clazz.isInstance(value) ? clazz.cast(value) : null;
  }
}
