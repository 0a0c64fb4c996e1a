package com.intellij.lang.javascript.psi.stubs.impl;

/**
 * Facts about a JavaScript file that are gathered once while it is indexed and kept with its stubs; a
 * JSFileCachedDataEvaluator fills it in.
 */
public class JSFileCachedData {
}
