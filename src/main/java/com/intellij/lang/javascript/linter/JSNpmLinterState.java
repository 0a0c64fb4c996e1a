package com.intellij.lang.javascript.linter;

import com.intellij.javascript.nodejs.interpreter.NodeJsInterpreterRef;
import com.intellij.javascript.nodejs.util.NodePackageRef;

import org.jetbrains.annotations.NotNull;

/**
 * The state of a linter that runs from an npm package with Node.js.
 */
public interface JSNpmLinterState<T extends JSNpmLinterState<T>> extends JSLinterState {
  @NotNull NodePackageRef getNodePackageRef();

  /**
   * A copy of this state with the given linter package.
   */
  T withLinterPackage(@NotNull NodePackageRef nodePackage);

  /**
   * The interpreter that runs the linter: the project's one unless a state names another.
   */
  default @NotNull NodeJsInterpreterRef getInterpreterRef() {
    return NodeJsInterpreterRef.createProjectRef();
  }
}
