package com.intellij.javascript.nodejs.interpreter;

import org.jetbrains.annotations.Nullable;

/**
 * Told when the project's Node.js interpreter changes.
 */
public interface NodeJsInterpreterChangeListener {
  void interpreterChanged(@Nullable NodeJsInterpreter newInterpreter);
}
