package com.intellij.lang.typescript.inspections;

import com.intellij.lang.javascript.inspections.JSInspectionSuppressor;

/**
 * Suppresses inspections in TypeScript code by JavaScript's {@code noinspection} comments.
 */
public class TypeScriptDefaultInspectionSuppressor extends JSInspectionSuppressor {
  public static final TypeScriptDefaultInspectionSuppressor TS_INSTANCE = new TypeScriptDefaultInspectionSuppressor();
}
