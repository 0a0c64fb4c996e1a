// Stand-in for the remote-servers API's CloudBundle: its texts (messages/CloudBundle.properties where present).
package com.intellij.remoteServer;

import com.intellij.DynamicBundle;
import org.jetbrains.annotations.NotNull;

import java.util.function.Supplier;

public final class CloudBundle {
  private static final DynamicBundle INSTANCE = new DynamicBundle(CloudBundle.class, "messages.CloudBundle");

  private CloudBundle() {
  }

  public static @NotNull String message(@NotNull String key, Object @NotNull ... params) {
    return INSTANCE.getMessage(key, params);
  }

  public static @NotNull Supplier<String> messagePointer(@NotNull String key, Object @NotNull ... params) {
    return INSTANCE.getLazyMessage(key, params);
  }
}
