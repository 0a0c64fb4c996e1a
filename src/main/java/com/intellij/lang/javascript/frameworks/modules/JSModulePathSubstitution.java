package com.intellij.lang.javascript.frameworks.modules;

import com.intellij.util.containers.ContainerUtil;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Interface for resolving subtrees, e.g. <code>@modules/*</code> to <code>some/path/to/my/modules/*</code>
 */
public interface JSModulePathSubstitution extends JSModulePattern, JSModuleMappingInfo {

  @NotNull
  Collection<String> getMappings();

  @Override
  @NotNull
  default String getMappedName() {
    return JSPathMappingsUtil.getPatternOrMappingWithoutStar(getPattern());
  }

  default boolean isExact() {
    return !getPattern().contains("*") || !ContainerUtil.exists(getMappings(), el -> el.contains("*"));
  }

  default boolean includeExactMapping() {
    return getPattern().contains("*");
  }

  @Nullable
  default String getPathPrefix(@NotNull String mapping) {
    int c = mapping.indexOf("*");
    String mappingWithoutStar = c >= 0 ? mapping.substring(0, c) : mapping;
    int last = mappingWithoutStar.lastIndexOf('/');
    return last >= 0 ? mappingWithoutStar.substring(0, last) : null;
  }

  @NotNull
  default String getMappedString(@NotNull String mapping) {
    String prefix = getPathPrefix(mapping);
    return prefix == null ? mapping : mapping.substring(prefix.length());
  }

  @NotNull
  default String applyPattern(@Nullable String relativePath) {
    return relativePath == null ? getPattern() : getPattern().replace("*", relativePath);
  }
}
