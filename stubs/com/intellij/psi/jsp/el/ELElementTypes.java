// Stand-in for the JSP plug-in's EL node types: the composite types the EL parser builds.
package com.intellij.psi.jsp.el;

import com.intellij.psi.jsp.ELElementType;
import com.intellij.psi.tree.IElementType;

/**
 * Composite node types the EL parser builds, each an ELElementType.Composite whose language is
 * looked up as "EL" when first asked.
 */
public interface ELElementTypes {
  IElementType EL_ASSIGNMENT_EXPRESSION = new ELElementType.Composite("EL_ASSIGNMENT_EXPRESSION");
  IElementType EL_BINARY_ADDITION_EXPRESSION = new ELElementType.Composite("EL_BINARY_ADDITION_EXPRESSION");
  IElementType EL_BINARY_AND_EXPRESSION = new ELElementType.Composite("EL_BINARY_AND_EXPRESSION");
  IElementType EL_BINARY_EQUALITY_EXPRESSION = new ELElementType.Composite("EL_BINARY_EQUALITY_EXPRESSION");
  IElementType EL_BINARY_MULTIPLY_EXPRESSION = new ELElementType.Composite("EL_BINARY_MULTIPLY_EXPRESSION");
  IElementType EL_BINARY_OR_EXPRESSION = new ELElementType.Composite("EL_BINARY_OR_EXPRESSION");
  IElementType EL_BINARY_RELATIONAL_EXPRESSION = new ELElementType.Composite("EL_BINARY_RELATIONAL_EXPRESSION");
  IElementType EL_CONDITIONAL_EXPRESSION = new ELElementType.Composite("EL_CONDITIONAL_EXPRESSION");
  /**
   * Not in ELElementType.JSP_EL_EXPRESSIONS, and neither are the lambda-parameter, map-entry,
   * map-entry-list and parameter-list types.
   */
  IElementType EL_DATA_LIST = new ELElementType.Composite("EL_DATA_LIST");
  IElementType EL_EXPRESSION = new ELElementType.Composite("EL_EXPRESSION");
  IElementType EL_FUNCTION_CALL_EXPRESSION = new ELElementType.Composite("EL_FUNCTION_CALL_EXPRESSION");
  IElementType EL_LAMBDA_EXPRESSION = new ELElementType.Composite("EL_LAMBDA_EXPRESSION");
  IElementType EL_LAMBDA_PARAMETERS = new ELElementType.Composite("EL_LAMBDA_PARAMETERS");
  IElementType EL_LIST_CONSTRUCTION_EXPRESSION = new ELElementType.Composite("EL_LIST_CONSTRUCTION_EXPRESSION");
  IElementType EL_LITERAL_EXPRESSION = new ELElementType.Composite("EL_LITERAL_EXPRESSION");
  IElementType EL_MAP_CONSTRUCTION_EXPRESSION = new ELElementType.Composite("EL_MAP_CONSTRUCTION_EXPRESSION");
  IElementType EL_MAP_ENTRY = new ELElementType.Composite("EL_MAP_ENTRY");
  IElementType EL_MAP_ENTRY_LIST = new ELElementType.Composite("EL_MAP_ENTRY_LIST");
  IElementType EL_METHOD_CALL_EXPRESSION = new ELElementType.Composite("EL_METHOD_CALL_EXPRESSION");
  IElementType EL_PARAMETER_LIST = new ELElementType.Composite("EL_PARAMETER_LIST");
  IElementType EL_PARENTHESIZED_EXPRESSION = new ELElementType.Composite("EL_PARENTHESIZED_EXPRESSION");
  IElementType EL_SELECT_EXPRESSION = new ELElementType.Composite("EL_SELECT_EXPRESSION");
  IElementType EL_SEMICOLON_EXPRESSION = new ELElementType.Composite("EL_SEMICOLON_EXPRESSION");
  IElementType EL_SET_CONSTRUCTION_EXPRESSION = new ELElementType.Composite("EL_SET_CONSTRUCTION_EXPRESSION");
  IElementType EL_SLICE_EXPRESSION = new ELElementType.Composite("EL_SLICE_EXPRESSION");
  IElementType EL_UNARY_EXPRESSION = new ELElementType.Composite("EL_UNARY_EXPRESSION");
  IElementType EL_VARIABLE = new ELElementType.Composite("EL_VARIABLE");
}
