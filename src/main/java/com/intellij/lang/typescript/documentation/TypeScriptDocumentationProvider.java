package com.intellij.lang.typescript.documentation;

import com.intellij.lang.javascript.documentation.JavaScriptDocumentationProvider;

/**
 * Documentation of TypeScript elements: as JavaScript's, with definitions in TypeScript's syntax.
 */
public class TypeScriptDocumentationProvider extends JavaScriptDocumentationProvider {
  public TypeScriptDocumentationProvider() {
    super(new TypeScriptQuickNavigateBuilder());
  }
}
