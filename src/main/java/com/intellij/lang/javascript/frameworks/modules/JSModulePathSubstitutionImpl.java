/*
 * Holds a pattern name with its list of mappings, and it never matches by prefix.
 */
package com.intellij.lang.javascript.frameworks.modules;

import java.util.Collection;
import java.util.Collections;

import org.jetbrains.annotations.NotNull;

public class JSModulePathSubstitutionImpl implements JSModulePathSubstitution {
  @NotNull
  private final Collection<String> mySubstitutions;
  @NotNull
  private final String myName;

  public JSModulePathSubstitutionImpl(@NotNull String name, @NotNull String substitution) {
    this(name, Collections.singleton(substitution));
  }

  public JSModulePathSubstitutionImpl(@NotNull String name, @NotNull Collection<String> substitutions) {
    // Duplicates are dropped in first-seen order, and Stream.toList returns an unmodifiable list.
    mySubstitutions = substitutions.stream().distinct().toList();
    myName = name;
  }

  @Override
  @NotNull public Collection<String> getMappings() {
    return mySubstitutions;
  }

  @Override
  @NotNull public String getPattern() {
    return myName;
  }

  @Override
  public boolean canStartWith() {
    return false;
  }
}
