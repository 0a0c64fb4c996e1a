// Stand-in for the host platform's VersionedStorageChange: the entity changes of one workspace model update.
package com.intellij.platform.workspace.storage;

import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.List;

public class VersionedStorageChange {
  private final List<EntityChange<?>> myChanges;

  public VersionedStorageChange(@NotNull List<EntityChange<?>> changes) {
    myChanges = changes;
  }

  /** The changes whose entities are of the class. */
  @SuppressWarnings("unchecked")
  public <T> @NotNull List<EntityChange<T>> getChanges(@NotNull Class<T> entityClass) {
    List<EntityChange<T>> result = new ArrayList<>();
    for (EntityChange<?> change : myChanges) {
      Object entity = change.newEntity() != null ? change.newEntity() : change.oldEntity();
      if (entityClass.isInstance(entity)) result.add((EntityChange<T>)change);
    }
    return result;
  }
}
