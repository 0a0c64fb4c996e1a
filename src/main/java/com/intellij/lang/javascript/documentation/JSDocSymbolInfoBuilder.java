package com.intellij.lang.javascript.documentation;

/**
 * What the doc comment of a symbol (a variable, a property, a class) says: its description, type and access.
 */
public class JSDocSymbolInfoBuilder extends JSDocBuilderSimpleInfo {
}
