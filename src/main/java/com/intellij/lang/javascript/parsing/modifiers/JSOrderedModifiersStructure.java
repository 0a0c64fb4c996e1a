package com.intellij.lang.javascript.parsing.modifiers;

import org.jetbrains.annotations.NotNull;

/**
 * Modifier groups that may only come in the given order (e.g. "static" before a variance sign); each group may be
 * absent.
 */
public class JSOrderedModifiersStructure extends JSCompositeModifiersStructure {
  public JSOrderedModifiersStructure(JSModifiersStructure @NotNull ... parts) {
    super(parts);
  }
}
