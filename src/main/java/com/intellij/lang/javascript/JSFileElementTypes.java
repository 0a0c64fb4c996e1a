/*
 * Creates one file element type per dialect language through JSFileElementType.create. Plain
 * JavaScript uses JavascriptLanguage.INSTANCE, and the other dialects use the language constants
 * of JavaScriptSupportLoader.
 */
package com.intellij.lang.javascript;

import com.intellij.lang.javascript.types.JSFileElementType;

/**
 * The file element types of the JavaScript dialects, one shared instance each.
 */
public interface JSFileElementTypes {
  /**
   * Interface fields are implicitly public static final, so each type is created once, when the
   * interface initializes.
   */
  JSFileElementType FILE = JSFileElementType.create(JavascriptLanguage.INSTANCE);
  JSFileElementType ECMA6_FILE = JSFileElementType.create(JavaScriptSupportLoader.ECMA_SCRIPT_6);
  JSFileElementType JS18_FILE = JSFileElementType.create(JavaScriptSupportLoader.JAVASCRIPT_1_8);
  JSFileElementType FLOW_FILE = JSFileElementType.create(JavaScriptSupportLoader.FLOW_JS);
  JSFileElementType NASHORN_JS_FILE = JSFileElementType.create(JavaScriptSupportLoader.NASHORN_JS);
}
