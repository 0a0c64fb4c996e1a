/*
 * A deprecated class, marked for removal, whose single instance forwards each query unchanged to
 * NodeCoreModulesCatalog.INSTANCE.
 */
package com.intellij.javascript.nodejs.library;

import com.google.common.collect.ImmutableList;
import com.intellij.javascript.nodejs.library.core.NodeCoreModulesCatalog;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@Deprecated(forRemoval = true)
public class NodeJsCoreModulesCatalog {
  /**
   * Holds no state of its own, so every answer comes from NodeCoreModulesCatalog.
   */
  public static final NodeJsCoreModulesCatalog INSTANCE = new NodeJsCoreModulesCatalog();

  public @NotNull ImmutableList<String> getPublicCoreModules() {
    return NodeCoreModulesCatalog.INSTANCE.getPublicCoreModules();
  }

  /**
   * A null name is passed through unchanged to NodeCoreModulesCatalog.
   */
  public boolean isPublicCoreModule(@Nullable String name) {
    return NodeCoreModulesCatalog.INSTANCE.isPublicCoreModule(name);
  }

  public boolean isIncludedCoreModule(String name) {
    return NodeCoreModulesCatalog.INSTANCE.isIncludedCoreModule(name);
  }

  public boolean isPublicExcludedCoreModule(String name) {
    return NodeCoreModulesCatalog.INSTANCE.isPublicExcludedCoreModule(name);
  }

  public boolean isPrivateIncludedCoreModule(String name) {
    return NodeCoreModulesCatalog.INSTANCE.isPrivateIncludedCoreModule(name);
  }

  public @Nullable String getPublicReplacementName(@NotNull String path) {
    return NodeCoreModulesCatalog.INSTANCE.getPublicReplacementName(path);
  }
}
