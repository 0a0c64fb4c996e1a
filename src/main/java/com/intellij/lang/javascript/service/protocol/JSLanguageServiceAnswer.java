/*
 * Wraps one parsed JSON object and reads its sequence number, its type and other top-level
 * properties as strings. It returns null rather than throwing when a field is absent or not a
 * primitive.
 */
package com.intellij.lang.javascript.service.protocol;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * One JSON message read from a language service: an answer to a request (matched by its request_seq, or seq) or an event.
 */
public class JSLanguageServiceAnswer implements JSLanguageServiceObject {
  @NotNull private final JsonObject myElement;

  public JSLanguageServiceAnswer(@NotNull String text) {
    // Malformed text makes the parser throw, and valid JSON that is not an object makes
    // getAsJsonObject throw.
    this(JsonParser.parseString(text).getAsJsonObject());
  }

  public JSLanguageServiceAnswer(@NotNull JsonObject element) {
    myElement = element;
  }

  public @NotNull JsonObject getElement() {
    return myElement;
  }

  public @Nullable Integer getSeq() {
    // request_seq wins over seq, so {"seq": 7, "request_seq": 3} gives 3, the request being
    // answered.
    JsonElement seq = myElement.has("request_seq") ? myElement.get("request_seq") : myElement.get("seq");
    // A string primitive that is not numeric makes getAsInt throw instead of returning null.
    return seq != null && seq.isJsonPrimitive() ? seq.getAsInt() : null;
  }

  public @Nullable String getType() {
    return getProperty("type");
  }

  public @Nullable String getProperty(@NotNull String name) {
    JsonElement value = myElement.get(name);
    // Numbers and booleans come back as text, so 42 gives "42"; objects, arrays and JSON null give
    // null.
    return value != null && value.isJsonPrimitive() ? value.getAsString() : null;
  }
}
