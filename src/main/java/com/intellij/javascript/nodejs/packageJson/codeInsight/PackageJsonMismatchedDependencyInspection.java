package com.intellij.javascript.nodejs.packageJson.codeInsight;

import com.intellij.json.psi.JsonStringLiteral;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.ElementManipulators;

import org.jetbrains.annotations.NotNull;

/**
 * Checks of the dependency versions declared in a package.json.
 */
public final class PackageJsonMismatchedDependencyInspection {
  private PackageJsonMismatchedDependencyInspection() {
  }

  /**
   * The range of a version literal's value inside the literal: its text without the quotes.
   */
  public static @NotNull TextRange getTextRange(@NotNull JsonStringLiteral versionLiteral) {
    return ElementManipulators.getValueTextRange(versionLiteral);
  }
}
