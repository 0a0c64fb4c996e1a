// Stand-in for the JSP plug-in's EL element type: the type class of EL tokens and nodes (of the EL language), and the set of EL expression node types.
package com.intellij.psi.jsp;

import com.intellij.lang.Language;
import com.intellij.psi.jsp.el.ELElementTypes;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

public class ELElementType extends IElementType {
  public static final TokenSet JSP_EL_EXPRESSIONS = TokenSet.create(
    ELElementTypes.EL_ASSIGNMENT_EXPRESSION, ELElementTypes.EL_BINARY_ADDITION_EXPRESSION, ELElementTypes.EL_BINARY_AND_EXPRESSION,
    ELElementTypes.EL_BINARY_EQUALITY_EXPRESSION, ELElementTypes.EL_BINARY_MULTIPLY_EXPRESSION, ELElementTypes.EL_BINARY_OR_EXPRESSION,
    ELElementTypes.EL_BINARY_RELATIONAL_EXPRESSION, ELElementTypes.EL_CONDITIONAL_EXPRESSION, ELElementTypes.EL_EXPRESSION,
    ELElementTypes.EL_FUNCTION_CALL_EXPRESSION, ELElementTypes.EL_LAMBDA_EXPRESSION, ELElementTypes.EL_LIST_CONSTRUCTION_EXPRESSION,
    ELElementTypes.EL_LITERAL_EXPRESSION, ELElementTypes.EL_MAP_CONSTRUCTION_EXPRESSION, ELElementTypes.EL_METHOD_CALL_EXPRESSION,
    ELElementTypes.EL_PARENTHESIZED_EXPRESSION, ELElementTypes.EL_SELECT_EXPRESSION, ELElementTypes.EL_SEMICOLON_EXPRESSION,
    ELElementTypes.EL_SET_CONSTRUCTION_EXPRESSION, ELElementTypes.EL_SLICE_EXPRESSION, ELElementTypes.EL_UNARY_EXPRESSION,
    ELElementTypes.EL_VARIABLE);

  public ELElementType(@NonNls @NotNull String debugName) {
    super(debugName, null);
  }

  /**
   * The EL language ("EL"), looked up when first asked, since the types are made before the language may be.
   */
  @Override
  public @NotNull Language getLanguage() {
    return elLanguage();
  }

  static @NotNull Language elLanguage() {
    Language language = Language.findLanguageByID("EL");
    return language != null ? language : Language.ANY;
  }

  /**
   * The type of EL composite nodes (see ELElementTypes).
   */
  public static class Composite extends IElementType {
    public Composite(@NonNls @NotNull String debugName) {
      super(debugName, null);
    }

    @Override
    public @NotNull Language getLanguage() {
      return elLanguage();
    }
  }
}
