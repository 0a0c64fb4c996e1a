package com.intellij.lang.javascript.documentation;

import org.jetbrains.annotations.NotNull;

/**
 * Quick documentation of JavaScript (registered for the language): definitions as {@link JavaScriptQuickNavigateBuilder}
 * writes them.
 */
public class JavaScriptDocumentationProvider extends JSDocumentationProvider {
  public JavaScriptDocumentationProvider() {
    this(new JavaScriptQuickNavigateBuilder());
  }

  protected JavaScriptDocumentationProvider(@NotNull JSQuickNavigateBuilder quickNavigateBuilder) {
    super(quickNavigateBuilder);
  }
}
