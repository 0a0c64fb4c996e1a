// Stand-in for the host platform's EntityChange: one entity added, removed or replaced in the workspace model.
package com.intellij.platform.workspace.storage;

import org.jetbrains.annotations.Nullable;

public record EntityChange<T>(@Nullable T oldEntity, @Nullable T newEntity) {
}
