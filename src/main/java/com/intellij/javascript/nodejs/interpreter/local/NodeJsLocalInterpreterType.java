package com.intellij.javascript.nodejs.interpreter.local;

import com.intellij.execution.configurations.PathEnvironmentVariableUtil;
import com.intellij.javascript.nodejs.interpreter.NodeJsInterpreterRef;
import com.intellij.javascript.nodejs.interpreter.NodeJsInterpreterType;
import com.intellij.openapi.util.SystemInfo;
import com.intellij.openapi.util.io.FileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Node.js executables on this machine: absolute paths, and the alias "node" for the node found on PATH.
 */
public final class NodeJsLocalInterpreterType extends NodeJsInterpreterType<NodeJsLocalInterpreter> {
  private static final NodeJsLocalInterpreterType INSTANCE = new NodeJsLocalInterpreterType();
  private static final @NonNls String NODE_FROM_PATH_REFERENCE_NAME = "node";

  private final List<NodeJsLocalInterpreter> myInterpreters = new ArrayList<>();

  public static @NotNull NodeJsLocalInterpreterType getInstance() {
    return INSTANCE;
  }

  public static @NotNull NodeJsInterpreterRef createNodeFromPathRef() {
    return NodeJsInterpreterRef.create(NODE_FROM_PATH_REFERENCE_NAME);
  }

  public static boolean isNodeFromPathRef(@NotNull NodeJsInterpreterRef ref) {
    return NODE_FROM_PATH_REFERENCE_NAME.equals(ref.getReferenceName());
  }

  /**
   * The node executable found on PATH, or null when PATH holds none.
   */
  public static @Nullable NodeJsLocalInterpreter findNodeInPath() {
    File node = PathEnvironmentVariableUtil.findInPath(SystemInfo.isWindows ? "node.exe" : "node");
    return node != null ? new NodeJsLocalInterpreter(node.getAbsolutePath()) : null;
  }

  @Override
  public @NotNull String getName() {
    return "local";
  }

  /**
   * Only "node" and absolute paths are local reference names; other names belong to other types. A known interpreter
   * of the name is returned as it is, with the version it has found.
   */
  @Override
  public @Nullable NodeJsLocalInterpreter findByReferenceName(@NotNull String referenceName) {
    for (NodeJsLocalInterpreter interpreter : getInterpreters()) {
      if (interpreter.getReferenceName().equals(referenceName)) {
        return interpreter;
      }
    }
    if (NODE_FROM_PATH_REFERENCE_NAME.equals(referenceName)) {
      return findNodeInPath();
    }
    if (FileUtil.isAbsolute(referenceName)) {
      return new NodeJsLocalInterpreter(referenceName);
    }
    return null;
  }

  @Override
  public synchronized @NotNull List<NodeJsLocalInterpreter> getInterpreters() {
    return List.copyOf(myInterpreters);
  }

  @Override
  public synchronized void setInterpreters(@NotNull List<NodeJsLocalInterpreter> interpreters) {
    myInterpreters.clear();
    myInterpreters.addAll(interpreters);
  }
}
