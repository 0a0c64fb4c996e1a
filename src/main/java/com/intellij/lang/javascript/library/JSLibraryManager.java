package com.intellij.lang.javascript.library;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.components.Service;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.RootsChangeRescanningInfo;
import com.intellij.openapi.util.SimpleModificationTracker;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The project's JavaScript libraries. Changes to their roots are committed together; every commit counts as one
 * modification, so values cached over the libraries are computed again.
 */
@Service(Service.Level.PROJECT)
public final class JSLibraryManager extends SimpleModificationTracker implements Disposable {
  public static @NotNull JSLibraryManager getInstance(@NotNull Project project) {
    return project.getService(JSLibraryManager.class);
  }

  public void scheduleCommitChanges(@Nullable RootsChangeRescanningInfo rescanningInfo) {
    incModificationCount();
  }

  @Override
  public void dispose() {
  }
}
