// Stand-in for the Ruby plug-in's RbConfig: the interpreter's RbConfig::CONFIG values.
package org.jetbrains.plugins.ruby.ruby.sdk;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Map;

public final class RbConfig {
  private final Map<String, String> myValues;

  public RbConfig(@NotNull Map<String, String> values) {
    myValues = Map.copyOf(values);
  }

  public boolean isEmpty() {
    return myValues.isEmpty();
  }

  public @Nullable String get(@NotNull String key) {
    return myValues.get(key);
  }
}
