/*
 * Resolves diagram UI messages from the BUNDLE resource through one private instance. message
 * looks up and formats the text at once. messagePointer returns a Supplier that looks the text up
 * only when get is called, so the text is read at the time it is used.
 */
package com.intellij.uml.utils;

import com.intellij.DynamicBundle;

import java.util.function.Supplier;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.PropertyKey;

/**
 * The messages of diagrams, from messages/DiagramBundle.properties.
 */
public final class DiagramBundle extends DynamicBundle {
  public static final @NonNls String BUNDLE = "messages.DiagramBundle";
  private static final DiagramBundle INSTANCE = new DiagramBundle();

  private DiagramBundle() {
    super(BUNDLE);
  }

  public static @NotNull @Nls String message(@NotNull @PropertyKey(resourceBundle = BUNDLE) String key, Object @NotNull ... params) {
    return INSTANCE.getMessage(key, params);
  }

  public static @NotNull Supplier<@Nls String> messagePointer(@NotNull @PropertyKey(resourceBundle = BUNDLE) String key, Object @NotNull ... params) {
    return INSTANCE.getLazyMessage(key, params);
  }
}
