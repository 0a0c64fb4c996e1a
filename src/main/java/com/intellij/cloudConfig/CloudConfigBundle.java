/*
 * Gives the localized texts of settings sync: one DynamicBundle over the
 * messages.CloudConfigBundle resource answers every lookup, and message() formats the text for a
 * key with the given parameters.
 */
package com.intellij.cloudConfig;

import com.intellij.DynamicBundle;
import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.PropertyKey;

/**
 * The texts of settings sync (messages/CloudConfigBundle.properties).
 */
public final class CloudConfigBundle {
  /**
   * The PropertyKey annotation on message() points at this constant, so keys are checked against
   * this resource.
   */
  @NonNls private static final String BUNDLE = "messages.CloudConfigBundle";
  private static final DynamicBundle INSTANCE = new DynamicBundle(CloudConfigBundle.class, BUNDLE);

  private CloudConfigBundle() {
  }

  public static @Nls @NotNull String message(@NotNull @PropertyKey(resourceBundle = BUNDLE) String key, Object @NotNull ... params) {
    return INSTANCE.getMessage(key, params);
  }
}
