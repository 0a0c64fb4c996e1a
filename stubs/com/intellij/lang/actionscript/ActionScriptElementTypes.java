// Stand-in for the ActionScript plug-in's ActionScriptElementTypes: the element types of its tree nodes that JavaScript code groups with its own.
package com.intellij.lang.actionscript;

import com.intellij.psi.tree.IElementType;

/**
 * Each type here is a plain element type with no language, unlike the plug-in's, which belong to
 * ActionScript.
 */
public interface ActionScriptElementTypes {
  IElementType ACTIONSCRIPT_CLASS = new IElementType("ACTIONSCRIPT_CLASS", null);
  IElementType ACTIONSCRIPT_FUNCTION = new IElementType("ACTIONSCRIPT_FUNCTION", null);
  IElementType ACTIONSCRIPT_FUNCTION_EXPRESSION = new IElementType("ACTIONSCRIPT_FUNCTION_EXPRESSION", null);
  IElementType ACTIONSCRIPT_VARIABLE = new IElementType("ACTIONSCRIPT_VARIABLE", null);
  IElementType LOCAL_VARIABLE = new IElementType("LOCAL_VARIABLE", null);
  IElementType ACTIONSCRIPT_PARAMETER = new IElementType("ACTIONSCRIPT_PARAMETER", null);
  IElementType ACTIONSCRIPT_ATTRIBUTE_LIST = new IElementType("ACTIONSCRIPT_ATTRIBUTE_LIST", null);
  IElementType INCLUDE_DIRECTIVE = new IElementType("INCLUDE_DIRECTIVE", null);
  IElementType NAMESPACE_DECLARATION = new IElementType("NAMESPACE_DECLARATION", null);
  IElementType USE_NAMESPACE_DIRECTIVE = new IElementType("USE_NAMESPACE_DIRECTIVE", null);
}
