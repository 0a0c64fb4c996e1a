// Stand-in for the host platform's web-core JsonUtil: typed reads of a Gson object's children.
package com.intellij.webcore.util;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Each getter reads one child and gives null or the given default when the child is missing or has
 * another JSON type, while parseJsonArray lets Gson throw for text that is not a JSON array.
 */
public final class JsonUtil {
  private JsonUtil() {
  }

  public static @Nullable String getChildAsString(@NotNull JsonObject obj, @NotNull String name) {
    JsonElement child = obj.get(name);
    return child != null && child.isJsonPrimitive() && child.getAsJsonPrimitive().isString() ? child.getAsString() : null;
  }

  public static boolean getChildAsBoolean(@NotNull JsonObject obj, @NotNull String name, boolean defaultValue) {
    JsonElement child = obj.get(name);
    return child != null && child.isJsonPrimitive() && child.getAsJsonPrimitive().isBoolean() ? child.getAsBoolean() : defaultValue;
  }

  public static @Nullable Boolean getChildAsBooleanObj(@NotNull JsonObject obj, @NotNull String name) {
    JsonElement child = obj.get(name);
    return child != null && child.isJsonPrimitive() && child.getAsJsonPrimitive().isBoolean() ? child.getAsBoolean() : null;
  }

  public static @NotNull JsonArray parseJsonArray(@NotNull String text) {
    return JsonParser.parseString(text).getAsJsonArray();
  }

  public static int getChildAsInteger(@NotNull JsonObject obj, @NotNull String name, int defaultValue) {
    JsonElement child = obj.get(name);
    // Gson's getAsInt truncates a fractional number, so 2.5 is read as 2.
    return child != null && child.isJsonPrimitive() && child.getAsJsonPrimitive().isNumber() ? child.getAsInt() : defaultValue;
  }

  public static @Nullable JsonArray getChildAsArray(@NotNull JsonObject obj, @NotNull String name) {
    JsonElement child = obj.get(name);
    return child != null && child.isJsonArray() ? child.getAsJsonArray() : null;
  }

  /** The string elements of a child array, null when the child is no array. */
  public static @Nullable java.util.List<String> getChildAsStringList(@NotNull JsonObject obj, @NotNull String name) {
    JsonArray array = getChildAsArray(obj, name);
    if (array == null) {
      return null;
    }
    java.util.List<String> strings = new java.util.ArrayList<>();
    for (JsonElement element : array) {
      if (element.isJsonPrimitive() && element.getAsJsonPrimitive().isString()) {
        strings.add(element.getAsString());
      }
    }
    return strings;
  }
}
