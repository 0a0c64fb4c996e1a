package com.intellij.javascript.nodejs.interpreter;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.project.Project;

import java.util.List;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A kind of Node.js interpreter (local, remote, downloadable ...). Each type knows its interpreters
 * and finds one by its reference name.
 */
public abstract class NodeJsInterpreterType<T extends NodeJsInterpreter> {
  public static final ExtensionPointName<NodeJsInterpreterType<?>> EP_NAME = ExtensionPointName.create("NodeJS.interpreterType");

  public abstract @NonNls @NotNull String getName();

  public boolean isAvailable() {
    return true;
  }

  public abstract @Nullable T findByReferenceName(@NotNull String referenceName);

  public abstract @NotNull List<T> getInterpreters();

  public abstract void setInterpreters(@NotNull List<T> interpreters);

  /**
   * Asks the user for a new interpreter of this type; null when none was added.
   */
  public @Nullable T showAddDialog(@NotNull Project project) {
    return null;
  }

  public @Nullable T edit(@NotNull Project project, @NotNull T interpreter) {
    return null;
  }
}
