/*
 * Serves the Tailwind CSS texts through one shared bundle instance, which is created when the
 * class loads.
 */
package com.intellij.tailwind;

import com.intellij.DynamicBundle;
import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.PropertyKey;

/**
 * Texts of the Tailwind CSS support, from messages/TailwindCssBundle.properties.
 */
public final class TailwindCssBundle extends DynamicBundle {
  @NonNls public static final String BUNDLE = "messages.TailwindCssBundle";
  private static final TailwindCssBundle INSTANCE = new TailwindCssBundle();

  private TailwindCssBundle() {
    super(BUNDLE);
  }

  /**
   * The key must name an entry of BUNDLE, and params fill the text's placeholders in order.
   */
  public static @NotNull @Nls String message(@NotNull @PropertyKey(resourceBundle = BUNDLE) String key, Object @NotNull ... params) {
    return INSTANCE.getMessage(key, params);
  }
}
