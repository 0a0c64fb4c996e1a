package com.intellij.lang.javascript.inspections;

/**
 * The unused-imports inspection of ES6 and TypeScript imports; its short name is the id a suppression comment names.
 */
public final class ES6UnusedImportsInspection {
  public static final String SHORT_NAME = "ES6UnusedImports";

  private ES6UnusedImportsInspection() {
  }
}
