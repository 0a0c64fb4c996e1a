package com.intellij.lang.typescript.psi;

import com.intellij.lang.javascript.psi.JSFile;

import org.jetbrains.annotations.NotNull;

/**
 * Checks the {@code /// <reference path="..."/>} directives of TypeScript files.
 */
public interface TypeScriptReferencePathValidator {
  /**
   * Whether the file refers by a reference path to a file outside the project.
   */
  boolean hasOutOfProjectReferences(@NotNull JSFile file);
}
