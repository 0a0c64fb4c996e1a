// Stand-in for the host platform's LanguagePerFileMappings: a project setting that maps files and directories (null: the project) to values.
package com.intellij.lang;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.impl.FilePropertyPusher;
import com.intellij.openapi.roots.impl.PushedFilePropertiesUpdater;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class LanguagePerFileMappings<T> {
  private final Project myProject;
  private final Map<VirtualFile, T> myMappings = new HashMap<>();

  public LanguagePerFileMappings(@NotNull Project project) {
    myProject = project;
  }

  protected @Nullable FilePropertyPusher<T> getFilePropertyPusher() {
    return null;
  }

  protected abstract String serialize(@NotNull T t);

  public abstract @NotNull List<T> getAvailableValues();

  /** The value mapped to exactly this file (null: the project's). */
  public @Nullable T getImmediateMapping(@Nullable VirtualFile file) {
    synchronized (myMappings) {
      return myMappings.get(file);
    }
  }

  public @NotNull Map<VirtualFile, T> getMappings() {
    synchronized (myMappings) {
      return Collections.unmodifiableMap(new HashMap<>(myMappings));
    }
  }

  /** Maps the file (null: the project) to the value (null removes it) and pushes the values again. */
  public void setMapping(@Nullable VirtualFile file, @Nullable T value) {
    synchronized (myMappings) {
      if (value == null) myMappings.remove(file);
      else myMappings.put(file, value);
    }
    FilePropertyPusher<T> pusher = getFilePropertyPusher();
    if (pusher != null) {
      PushedFilePropertiesUpdater.getInstance(myProject).pushAll(pusher);
    }
  }
}
