package com.intellij.lang.javascript.psi.resolve;

/**
 * Type questions whose answers depend on the dialect; each dialect's handlers factory gives its own helper
 * (JSDialectSpecificHandlersFactory.getTypeHelper).
 */
public abstract class JSTypeHelper {
}
