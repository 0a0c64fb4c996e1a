// Stand-in for the host platform's xmlb SerializationFilter: decides which bean properties get written.
package com.intellij.util.xmlb;

import org.jetbrains.annotations.NotNull;

@FunctionalInterface
public interface SerializationFilter {
  boolean accepts(@NotNull Accessor accessor, @NotNull Object bean);
}
