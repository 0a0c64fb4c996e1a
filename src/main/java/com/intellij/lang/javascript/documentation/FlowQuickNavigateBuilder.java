package com.intellij.lang.javascript.documentation;

/**
 * Builds the short information of Flow code: Flow writes its types as annotations in the code, which the JavaScript
 * builder shows as declared types.
 */
public class FlowQuickNavigateBuilder extends JavaScriptQuickNavigateBuilder {
}
