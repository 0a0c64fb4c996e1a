/*
 * Gives the file watchers' code its localized texts through one shared DynamicBundle instance.
 * message formats the text at once, while messagePointer returns a supplier that produces the text
 * when it is asked for.
 */
package com.intellij.plugins.watcher;

import com.intellij.DynamicBundle;
import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.PropertyKey;

import java.util.function.Supplier;

/**
 * Texts of the file watchers, from messages/BackgroundTaskBundle.properties.
 */
public final class BackgroundTaskBundle extends DynamicBundle {
  @NonNls public static final String BUNDLE = "messages.BackgroundTaskBundle";
  /**
   * Created when the class loads; both static methods delegate to it.
   */
  private static final BackgroundTaskBundle INSTANCE = new BackgroundTaskBundle();

  private BackgroundTaskBundle() {
    super(BUNDLE);
  }

  public static @NotNull @Nls String message(@NotNull @PropertyKey(resourceBundle = BUNDLE) String key, Object @NotNull ... params) {
    return INSTANCE.getMessage(key, params);
  }

  public static @NotNull Supplier<@Nls String> messagePointer(@NotNull @PropertyKey(resourceBundle = BUNDLE) String key,
                                                              Object @NotNull ... params) {
    return INSTANCE.getLazyMessage(key, params);
  }
}
