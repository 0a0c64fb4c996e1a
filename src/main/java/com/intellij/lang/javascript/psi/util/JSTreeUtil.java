package com.intellij.lang.javascript.psi.util;

import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.psi.JSEmbeddedContent;
import com.intellij.lang.javascript.psi.JSBlockStatement;
import com.intellij.lang.javascript.psi.JSExecutionScope;
import com.intellij.lang.ASTNode;
import com.intellij.lang.Language;
import com.intellij.lang.javascript.DialectDetector;
import com.intellij.lang.javascript.JSElementTypes;
import com.intellij.lang.javascript.JSStubElementTypes;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.psi.JSControlFlowScope;
import com.intellij.lang.javascript.psi.JSDefinitionExpression;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.JSVariable;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiNamedElement;
import com.intellij.psi.impl.source.tree.CompositeElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.psi.tree.IElementType;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Helpers that read the syntax tree directly, without PSI.
 */
public final class JSTreeUtil {
  private JSTreeUtil() {
  }

  /** The expression after the "=" of a variable or parameter node, or null when it has none. */
  public static @Nullable ASTNode getInitializerNode(@NotNull ASTNode node) {
    ASTNode eq = node.findChildByType(JSTokenTypes.EQ);
    if (eq == null) return null;
    ASTNode next = eq.getTreeNext();
    while (next != null && JSTokenTypes.COMMENTS_AND_WHITESPACES.contains(next.getElementType())) next = next.getTreeNext();
    return next;
  }

  /** What a scope does with one name: declares it, assigns it. */
  public static final class JSScopeDeclarationsAndAssignments {
    private final boolean myHasDeclarations;
    private final boolean myHasAssignments;

    JSScopeDeclarationsAndAssignments(boolean hasDeclarations, boolean hasAssignments) {
      myHasDeclarations = hasDeclarations;
      myHasAssignments = hasAssignments;
    }

    public boolean hasDeclarations() {
      return myHasDeclarations;
    }

    public boolean hasAssignments() {
      return myHasAssignments;
    }
  }

  /** Whether the scope's tree, nested scopes included, declares the name and whether it assigns it. */
  public static @NotNull JSScopeDeclarationsAndAssignments getDeclarationsAndAssignmentsInScope(@NotNull String name,
                                                                                                @NotNull CompositeElement scope) {
    boolean declarations = false;
    boolean assignments = false;
    for (PsiElement element : PsiTreeUtil.<PsiElement>findChildrenOfAnyType(scope.getPsi(), true, JSVariable.class, JSFunction.class, JSDefinitionExpression.class)) {
      if (element instanceof JSDefinitionExpression) {
        JSExpression target = ((JSDefinitionExpression)element).getExpression();
        assignments |= target instanceof JSReferenceExpression && ((JSReferenceExpression)target).getQualifier() == null &&
                       name.equals(((JSReferenceExpression)target).getReferenceName());
      }
      else if (element instanceof PsiNamedElement && name.equals(((PsiNamedElement)element).getName())) {
        declarations = true;
      }
    }
    return new JSScopeDeclarationsAndAssignments(declarations, assignments);
  }

  /** Whether a scope nested in the given one (an inner function) declares or assigns the name. */
  public static boolean hasDeclarationOrAssignmentInNestedScopes(@NotNull CompositeElement scope, @NotNull String name) {
    for (JSControlFlowScope nested : PsiTreeUtil.findChildrenOfType(scope.getPsi(), JSControlFlowScope.class)) {
      ASTNode node = nested.getNode();
      if (!(node instanceof CompositeElement)) continue;
      JSScopeDeclarationsAndAssignments inNested = getDeclarationsAndAssignmentsInScope(name, (CompositeElement)node);
      if (inNested.hasDeclarations() || inNested.hasAssignments()) return true;
    }
    return false;
  }

  /** Whether the node opens a scope of its own: a file, function, class, block or embedded content. */
  public static boolean definesScope(@NotNull ASTNode node) {
    PsiElement psi = node.getPsi();
    return psi instanceof JSExecutionScope || psi instanceof JSBlockStatement || psi instanceof JSClass || psi instanceof JSEmbeddedContent;
  }

  /** The JavaScript dialect the node is written in. */
  public static @NotNull Language getLanguage(@NotNull ASTNode node) {
    return DialectDetector.languageOfElement(node.getPsi());
  }

  /**
   * Whether the name is declared (a variable, a parameter, a function declaration) in the function or file holding the
   * node, or in one around it.
   */
  public static boolean definedInScopeAndUp(@NotNull String name, @NotNull ASTNode node) {
    for (JSExecutionScope scope = PsiTreeUtil.getParentOfType(node.getPsi(), JSExecutionScope.class); scope != null;
         scope = PsiTreeUtil.getParentOfType(scope, JSExecutionScope.class)) {
      for (PsiElement element : PsiTreeUtil.<PsiElement>findChildrenOfAnyType(scope, true, JSVariable.class, JSFunction.class)) {
        boolean declares = element instanceof JSVariable ? name.equals(((JSVariable)element).getName()) :
                           JSElementTypes.FUNCTION_DECLARATIONS.contains(element.getNode().getElementType()) &&
                           name.equals(((JSFunction)element).getName());
        if (declares && PsiTreeUtil.getParentOfType(element, JSExecutionScope.class) == scope) return true;
      }
    }
    return false;
  }

  /** Whether the node is a file or function whose code begins with the "use strict" directive. */
  public static boolean hasUseStrictPragma(@NotNull ASTNode node) {
    ASTNode body = JSElementTypes.FUNCTIONS.contains(node.getElementType()) ? node.findChildByType(JSElementTypes.BLOCK_STATEMENT) :
                   node.getPsi() instanceof PsiFile ? node : null;
    if (body == null) return false;
    // the directives are the string statements at the start of the body
    for (ASTNode child = body.getFirstChildNode(); child != null; child = child.getTreeNext()) {
      IElementType type = child.getElementType();
      if (type == JSTokenTypes.LBRACE || JSTokenTypes.COMMENTS_AND_WHITESPACES.contains(type)) continue;
      ASTNode literal = type == JSElementTypes.EXPRESSION_STATEMENT ? child.getFirstChildNode() : null;
      if (literal == null || literal.getElementType() != JSStubElementTypes.LITERAL_EXPRESSION) return false;
      String text = literal.getText();
      if (text.equals("'use strict'") || text.equals("\"use strict\"")) return true;
    }
    return false;
  }
}
