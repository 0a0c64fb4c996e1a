package com.intellij.javascript.nodejs.interpreter;

import com.intellij.javascript.nodejs.interpreter.local.NodeJsLocalInterpreterType;
import com.intellij.openapi.project.Project;

import java.util.Objects;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A stored reference to a Node.js interpreter: the project's interpreter, "node" from PATH, or a
 * reference name that one of the interpreter types resolves.
 */
public final class NodeJsInterpreterRef {
  private static final @NonNls String PROJECT_REF_NAME = "project";

  private final String myReferenceName;

  private NodeJsInterpreterRef(@NotNull String referenceName) {
    myReferenceName = referenceName;
  }

  public static @NotNull NodeJsInterpreterRef create(@Nullable String referenceName) {
    // An unset reference means the project's interpreter.
    return referenceName == null || referenceName.isBlank() ? createProjectRef() : new NodeJsInterpreterRef(referenceName);
  }

  public static @NotNull NodeJsInterpreterRef create(@NotNull NodeJsInterpreter interpreter) {
    return new NodeJsInterpreterRef(interpreter.getReferenceName());
  }

  public static @NotNull NodeJsInterpreterRef createProjectRef() {
    return new NodeJsInterpreterRef(PROJECT_REF_NAME);
  }

  public @NonNls @NotNull String getReferenceName() {
    return myReferenceName;
  }

  public boolean isProjectRef() {
    return PROJECT_REF_NAME.equals(myReferenceName);
  }

  /**
   * A constant reference names one interpreter; the project reference follows the project's setting.
   */
  public boolean isConstantRef() {
    return !isProjectRef();
  }

  public @Nullable NodeJsInterpreter resolve(@Nullable Project project) {
    if (isProjectRef()) {
      return project != null ? NodeJsInterpreterManager.getInstance(project).getInterpreter() : null;
    }
    return resolveWithoutAliases(project);
  }

  public @NotNull NodeJsInterpreter resolveNotNull(@Nullable Project project) throws NodeInterpreterUtil.InvalidNodeInterpreter {
    NodeJsInterpreter interpreter = resolve(project);
    if (interpreter == null) {
      throw new NodeInterpreterUtil.InvalidNodeInterpreter(NodeInterpreterUtil.validateAndGetErrorMessage(null));
    }
    return interpreter;
  }

  /**
   * Resolves the reference name itself, without following the project reference: the local type
   * first ("node" from PATH or a path), then the other registered types.
   */
  public @Nullable NodeJsInterpreter resolveWithoutAliases(@Nullable Project project) {
    if (isProjectRef()) {
      return null;
    }
    NodeJsInterpreter local = NodeJsLocalInterpreterType.getInstance().findByReferenceName(myReferenceName);
    if (local != null) {
      return local;
    }
    for (NodeJsInterpreterType<?> type : NodeJsInterpreterType.EP_NAME.getExtensionList()) {
      if (type.isAvailable()) {
        NodeJsInterpreter interpreter = type.findByReferenceName(myReferenceName);
        if (interpreter != null) {
          return interpreter;
        }
      }
    }
    return null;
  }

  @Override
  public boolean equals(Object o) {
    return this == o || o instanceof NodeJsInterpreterRef ref && Objects.equals(myReferenceName, ref.myReferenceName);
  }

  @Override
  public int hashCode() {
    return myReferenceName.hashCode();
  }

  @Override
  public String toString() {
    return myReferenceName;
  }
}
