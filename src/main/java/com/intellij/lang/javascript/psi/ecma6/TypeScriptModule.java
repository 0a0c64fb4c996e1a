package com.intellij.lang.javascript.psi.ecma6;

import com.intellij.lang.javascript.psi.JSElement;

import org.jetbrains.annotations.Nullable;

/**
 * PSI of a module node.
 */
public interface TypeScriptModule extends JSElement {
  /** The quoted name of an external module declaration (declare module "m"), quotes included; null for a namespace. */
  @Nullable String getExternalModuleText();
}
