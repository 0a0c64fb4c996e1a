package com.intellij.lang.javascript.frameworks.modules.resolver;

import com.intellij.lang.javascript.frameworks.modules.JSPathResolution;

import org.jetbrains.annotations.NotNull;

/**
 * Resolves a whole module path at once, so each of its references takes its file from one chain.
 */
public interface JSFileReferenceAltResolver {
  @NotNull
  JSPathResolution altResolve();
}
