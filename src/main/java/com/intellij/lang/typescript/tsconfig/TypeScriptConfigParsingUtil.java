/*
 * Static helpers that read typed values from tsconfig JSON PSI, returning null or a caller-given
 * default when a property is absent or has another type.
 */
package com.intellij.lang.typescript.tsconfig;

import com.intellij.json.psi.JsonObject;
import com.intellij.json.psi.JsonProperty;
import com.intellij.json.psi.JsonValue;
import com.intellij.util.ObjectUtils;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Utility methods for reading values from TypeScript config files.
 */
public final class TypeScriptConfigParsingUtil {
  @Nullable
  public static JsonObject getObjectOfProperty(@NotNull final JsonObject jsonObject,
                                                               @NotNull final String propertyName) {
    // Yields null both when the property is missing and when its value isn't an object, e.g.
    // "compilerOptions": 5.
    final JsonProperty compilerOptionsProperty = jsonObject.findProperty(propertyName);
    return ObjectUtils.tryCast(compilerOptionsProperty != null
                               ? compilerOptionsProperty.getValue()
                               : null,
                               JsonObject.class);
  }

  public static boolean getBooleanValue(@Nullable JsonObject options, String name, boolean defaultValue) {
    if (options == null) return defaultValue;
    final JsonProperty compileOnSave = options.findProperty(name);
    final JsonValue compileOnSaveValue = compileOnSave == null ? null : compileOnSave.getValue();
    // The raw text is parsed, so only an unquoted true in any letter case gives true; any other
    // present value, including the string "true" with its quotes, gives false rather than the
    // default.
    return compileOnSaveValue == null ? defaultValue : Boolean.parseBoolean(compileOnSaveValue.getText());
  }
}
