package com.intellij.lang.typescript.tsconfig;

import java.util.List;
import java.util.function.Predicate;

import org.jetbrains.annotations.NotNull;

/**
 * A tsconfig.json that extends others ("extends"): its own options over those of its parents. An option is taken from the
 * first config that sets it: the own config first, then the parents from the last listed to the first, each extended parent
 * with its own chain in the same order.
 */
public interface TypeScriptExtendedConfig extends TypeScriptConfig {
  /** The options written in this file alone. */
  @NotNull TypeScriptConfig getOwnConfig();

  /** The configs named in "extends", in the order written. */
  @NotNull List<TypeScriptConfig> getParentConfigs();

  /**
   * The config of the chain that decides the option [check] asks about (the first, by priority, for which it holds); the
   * own config where none does.
   */
  default @NotNull TypeScriptConfig getEffectiveConfig(@NotNull Predicate<TypeScriptConfig> check) {
    TypeScriptConfig own = getOwnConfig();
    if (check.test(own)) return own;
    List<TypeScriptConfig> parents = getParentConfigs();
    for (int i = parents.size() - 1; i >= 0; i--) {
      TypeScriptConfig parent = parents.get(i);
      TypeScriptConfig effective = parent instanceof TypeScriptExtendedConfig
                                   ? ((TypeScriptExtendedConfig)parent).getEffectiveConfig(check)
                                   : parent;
      if (check.test(effective)) return effective;
    }
    return own;
  }
}
