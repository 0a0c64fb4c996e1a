/*
 * Supplies the platform with what it needs to parse EL text: a new ELLexer and ELParser on each
 * request, EL_FILE as the root type, no comment tokens and two string literal tokens. After
 * parsing, createElement wraps each node in a PSI object, and createFile builds the root file over
 * a view provider. Node types and PSI classes must stay in step, because a node type with no
 * branch in createElement silently gets the generic expression class.
 */
package com.intellij.psi.impl.source.jsp.el;

import com.intellij.extapi.psi.PsiFileBase;
import com.intellij.lang.ASTNode;
import com.intellij.lang.ParserDefinition;
import com.intellij.lang.PsiParser;
import com.intellij.lexer.ELLexer;
import com.intellij.lexer.Lexer;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.fileTypes.PlainTextFileType;
import com.intellij.openapi.project.Project;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.impl.source.jsp.el.impl.*;
import com.intellij.psi.jsp.el.ELTokenType;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.IFileElementType;
import com.intellij.psi.tree.TokenSet;

import org.jetbrains.annotations.NotNull;

import static com.intellij.psi.jsp.el.ELElementTypes.*;

/**
 * Joins EL to the host: ELLexer and ELParser make the tree of an EL text, and each node type gets its EL PSI class
 * (node types without one of their own are plain EL expressions).
 */
public class ELParserDefinition implements ParserDefinition {
  /**
   * One shared root type for every EL tree, so the root of any EL tree can be recognised by
   * comparing its type with ==.
   */
  public static final IFileElementType EL_FILE = new IFileElementType("EL_FILE", ELLanguage.INSTANCE);
  /**
   * Plain and escaped string literals both count as string literal elements.
   */
  private static final TokenSet STRING_LITERALS = TokenSet.create(ELTokenType.JSP_EL_STRING_LITERAL, ELTokenType.JSP_EL_ESCAPED_STRING_LITERAL);

  @NotNull
  @Override
  public Lexer createLexer(Project project) {
    // A new lexer on each call, because a lexer holds its position while it runs and must not be
    // shared between passes.
    return new ELLexer();
  }

  @NotNull
  @Override
  public PsiParser createParser(Project project) {
    return new ELParser();
  }

  @NotNull
  @Override
  public IFileElementType getFileNodeType() {
    return EL_FILE;
  }

  @NotNull
  @Override
  public TokenSet getCommentTokens() {
    // No EL token is treated as a comment.
    return TokenSet.EMPTY;
  }

  @NotNull
  @Override
  public TokenSet getStringLiteralElements() {
    return STRING_LITERALS;
  }

  @NotNull
  @Override
  public PsiElement createElement(ASTNode node) {
    // Element types are singletons, so == is enough, and the order of the checks does not matter
    // because each type matches only one branch; for example, an EL_VARIABLE node becomes
    // ELVariableImpl.
    IElementType type = node.getElementType();
    if (type == EL_ASSIGNMENT_EXPRESSION) return new ELAssignmentExpressionImpl(node);
    if (type == EL_BINARY_ADDITION_EXPRESSION) return new ELBinaryAdditionExpressionImpl(node);
    if (type == EL_BINARY_AND_EXPRESSION) return new ELBinaryAndExpressionImpl(node);
    if (type == EL_BINARY_EQUALITY_EXPRESSION) return new ELBinaryEqualityExpressionImpl(node);
    if (type == EL_BINARY_MULTIPLY_EXPRESSION) return new ELBinaryMultiplyExpressionImpl(node);
    if (type == EL_BINARY_OR_EXPRESSION) return new ELBinaryOrExpressionImpl(node);
    if (type == EL_BINARY_RELATIONAL_EXPRESSION) return new ELBinaryRelationalExpressionImpl(node);
    if (type == EL_CONDITIONAL_EXPRESSION) return new ELConditionalExpressionImpl(node);
    if (type == EL_DATA_LIST) return new ELDataListImpl(node);
    if (type == EL_FUNCTION_CALL_EXPRESSION) return new ELFunctionCallExpressionImpl(node);
    if (type == EL_LAMBDA_EXPRESSION) return new ELLambdaExpressionImpl(node);
    if (type == EL_LAMBDA_PARAMETERS) return new ELLambdaParametersImpl(node);
    if (type == EL_PARAMETER_LIST) return new ELParameterListImpl(node);
    if (type == EL_PARENTHESIZED_EXPRESSION) return new ELParenthesizedExpressionImpl(node);
    if (type == EL_SELECT_EXPRESSION) return new ELSelectExpressionImpl(node);
    if (type == EL_SEMICOLON_EXPRESSION) return new ELSemicolonExpressionImpl(node);
    if (type == EL_SET_CONSTRUCTION_EXPRESSION) return new ELSetConstructionExpressionImpl(node);
    if (type == EL_SLICE_EXPRESSION) return new ELSliceExpressionImpl(node);
    if (type == EL_UNARY_EXPRESSION) return new ELUnaryExpressionImpl(node);
    if (type == EL_VARIABLE) return new ELVariableImpl(node);
    // Every type not listed above falls back to ELExpressionBase, so this method never returns
    // null.
    return new ELExpressionBase(node);
  }

  @NotNull
  @Override
  public PsiFile createFile(@NotNull FileViewProvider viewProvider) {
    // The file's language is EL, but it reports the plain-text file type, so checks by file type
    // see plain text.
    return new PsiFileBase(viewProvider, ELLanguage.INSTANCE) {
      @NotNull
      @Override
      public FileType getFileType() {
        return PlainTextFileType.INSTANCE;
      }

      @Override
      public String toString() {
        return "ELFile";
      }
    };
  }
}
