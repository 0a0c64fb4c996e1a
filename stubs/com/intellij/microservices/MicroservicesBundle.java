// Stand-in for the microservices plug-in's MicroservicesBundle: its messages (the key itself where no properties file gives one).
package com.intellij.microservices;

import com.intellij.DynamicBundle;
import org.jetbrains.annotations.NotNull;

public final class MicroservicesBundle extends DynamicBundle {
  private static final MicroservicesBundle INSTANCE = new MicroservicesBundle();

  private MicroservicesBundle() {
    super("messages.MicroservicesBundle");
  }

  public static @NotNull String message(@NotNull String key, Object @NotNull ... params) {
    return INSTANCE.getMessage(key, params);
  }
}
