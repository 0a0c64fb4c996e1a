// Stand-in for the host platform's FilePropertyPusherEx: a pusher that may push per indexable origin.
package com.intellij.util.indexing;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.impl.FilePropertyPusher;
import com.intellij.util.indexing.roots.kind.IndexableSetOrigin;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface FilePropertyPusherEx<T> extends FilePropertyPusher<T> {
  boolean acceptsOrigin(@NotNull Project project, @NotNull IndexableSetOrigin origin);

  @Nullable T getImmediateValueEx(@NotNull IndexableSetOrigin origin);
}
