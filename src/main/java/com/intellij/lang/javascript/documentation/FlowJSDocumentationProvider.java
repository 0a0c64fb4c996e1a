/*
 * Gives the JavaScript documentation provider a Flow quick-navigate builder.
 */
package com.intellij.lang.javascript.documentation;

public class FlowJSDocumentationProvider extends JavaScriptDocumentationProvider {
  public FlowJSDocumentationProvider() {
    super(new FlowQuickNavigateBuilder());
  }
}
