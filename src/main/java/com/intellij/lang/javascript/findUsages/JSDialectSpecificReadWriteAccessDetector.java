package com.intellij.lang.javascript.findUsages;

/**
 * Tells, for one dialect, whether a usage of a JavaScript symbol reads or writes it (JSDialectSpecificHandlersFactory
 * .getReadWriteAccessDetector).
 */
public interface JSDialectSpecificReadWriteAccessDetector {
}
