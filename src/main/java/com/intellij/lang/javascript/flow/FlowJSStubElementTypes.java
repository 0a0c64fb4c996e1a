package com.intellij.lang.javascript.flow;

import com.intellij.lang.javascript.JSElementType;
import com.intellij.psi.tree.IElementType;

/**
 * Element types of the Flow declarations that the host keeps in its stub tree; here plain
 * JavaScript element types that the parser marks.
 */
public interface FlowJSStubElementTypes {
  IElementType DECLARE_EXPORT_DECLARATION = new JSElementType("FLOW_DECLARE_EXPORT_DECLARATION");
  IElementType FLOW_JS_FUNCTION = new JSElementType("FLOW_JS_FUNCTION");
  IElementType FLOW_JS_FUNCTION_EXPRESSION = new JSElementType("FLOW_JS_FUNCTION_EXPRESSION");
  IElementType FLOW_JS_CLASS_EXPRESSION = new JSElementType("FLOW_JS_CLASS_EXPRESSION");
  IElementType FLOW_FUNCTION_SIGNATURE = new JSElementType("FLOW_FUNCTION_SIGNATURE");
  IElementType FLOW_FUNCTION_TYPE = new JSElementType("FLOW_FUNCTION_TYPE");
  IElementType MAYBE_TYPE = new JSElementType("FLOW_MAYBE_TYPE");
  IElementType FLOW_MODULE = new JSElementType("FLOW_MODULE");
  IElementType TYPE_CAST = new JSElementType("FLOW_TYPE_CAST");
}
