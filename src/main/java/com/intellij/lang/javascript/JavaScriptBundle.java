/*
 * Looks up localized JavaScript texts by key in the messages.JavaScriptBundle resource bundle
 * through one shared instance. message formats the text at once with the given parameters, while
 * messagePointer hands back a Supplier for the same key and parameters.
 */
package com.intellij.lang.javascript;

import com.intellij.DynamicBundle;
import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.PropertyKey;

import java.util.function.Supplier;

/**
 * Texts of the JavaScript support, from messages/JavaScriptBundle.properties.
 */
public final class JavaScriptBundle extends DynamicBundle {
  @NonNls public static final String BUNDLE = "messages.JavaScriptBundle";
  private static final JavaScriptBundle INSTANCE = new JavaScriptBundle();

  private JavaScriptBundle() {
    super(BUNDLE);
  }

  public static @NotNull @Nls String message(@NotNull @PropertyKey(resourceBundle = BUNDLE) String key, Object @NotNull ... params) {
    return INSTANCE.getMessage(key, params);
  }

  public static @NotNull Supplier<@Nls String> messagePointer(@NotNull @PropertyKey(resourceBundle = BUNDLE) String key,
                                                              Object @NotNull ... params) {
    // Unlike message, the text is not looked up until the Supplier's get is called.
    return INSTANCE.getLazyMessage(key, params);
  }
}
