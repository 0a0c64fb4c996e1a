/*
 * Gives the Java diagram code its localized messages. One shared instance, built by the private
 * constructor over the BUNDLE resource path, looks up a key and fills in its parameters. BUNDLE is
 * a public constant so @PropertyKey can check keys against that resource.
 */
package com.intellij.uml.java.utils;

import com.intellij.DynamicBundle;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.PropertyKey;

/**
 * The messages of the Java diagrams, from messages/DiagramJavaBundle.properties.
 */
public final class DiagramJavaBundle extends DynamicBundle {
  public static final @NonNls String BUNDLE = "messages.DiagramJavaBundle";
  private static final DiagramJavaBundle INSTANCE = new DiagramJavaBundle();

  private DiagramJavaBundle() {
    super(BUNDLE);
  }

  public static @NotNull @Nls String message(@NotNull @PropertyKey(resourceBundle = BUNDLE) String key, Object @NotNull ... params) {
    return INSTANCE.getMessage(key, params);
  }
}
