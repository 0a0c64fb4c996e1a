package com.intellij.lang.javascript.psi.util;

import com.intellij.lang.ASTNode;
import com.intellij.lang.ecmascript6.psi.ES6ExportSpecifier;
import com.intellij.lang.ecmascript6.psi.ES6ImportSpecifier;
import com.intellij.lang.ecmascript6.psi.ES6ImportSpecifierAlias;
import com.intellij.lang.ecmascript6.psi.ES6ImportedBinding;
import com.intellij.lang.javascript.JSExtendedLanguagesTokenSetProvider;
import com.intellij.lang.javascript.psi.JSAssignmentExpression;
import com.intellij.lang.javascript.psi.JSBlockStatement;
import com.intellij.lang.javascript.psi.JSDefinitionExpression;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSNamedElement;
import com.intellij.lang.javascript.psi.JSVariable;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptEnum;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.psi.impl.JSExpressionCodeFragmentImpl;
import com.intellij.lang.javascript.psi.resolve.QualifiedItemProcessor;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.ResolveState;
import com.intellij.psi.scope.PsiScopeProcessor;
import com.intellij.psi.util.PsiTreeUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Walks the declarations of the scopes around an element (blocks, functions, classes, modules, the file), nearest scope first,
 * as a local resolve does without indexes.
 */
public class JSStubBasedScopeHandler {
  public static final JSStubBasedScopeHandler INSTANCE = new JSStubBasedScopeHandler();

  /**
   * Gives the processor each declaration of the context's scope (the context itself where it is a scope) and, where
   * asked, of each enclosing scope up to the file; a nested scope gives only its own name, not what it declares inside (a nested
   * block, its var and function declarations).
   * False where the processor stopped the walk.
   */
  public boolean processDeclarationsInScope(@NotNull PsiElement context, @NotNull PsiScopeProcessor processor, boolean includeParentScopes) {
    PsiElement previous = null;
    for (PsiElement scope = getScope(context); scope != null; scope = includeParentScopes ? getScope(scope.getParent()) : null) {
      // what the scope walked before declares inside it has been given already
      PsiElement walked = previous;
      previous = scope;
      PsiScopeProcessor scopeProcessor = walked == null ? processor
        : (element, state) -> PsiTreeUtil.isAncestor(walked, element, true) || processor.execute(element, state);
      // a bare name never names a member of a class around it, only its private names (#x in o) and what else it declares
      boolean membersHidden = scope != context && scope instanceof JSClass && !(scope instanceof TypeScriptEnum);
      if (!processChildren(scope, scopeProcessor, membersHidden, false)) return false;
      // a name resolved in a nearer scope hides the declarations of that name further out
      if (processor instanceof QualifiedItemProcessor<?> resolveProcessor && resolveProcessor.getResultsIfResolveCompleted() != null) break;
      if (scope instanceof PsiFile) {
        // a code fragment also declares the elements imported into it
        if (scope instanceof JSExpressionCodeFragmentImpl fragment) {
          for (PsiElement imported : fragment.getImportedElements()) {
            if (!processor.execute(imported, ResolveState.initial())) return false;
          }
        }
        break;
      }
    }
    return true;
  }

  private static @Nullable PsiElement getScope(@Nullable PsiElement element) {
    for (PsiElement current = element; current != null; current = current.getParent()) {
      if (current instanceof PsiFile || isScope(current) || isBlockScope(current)) return current;
    }
    return null;
  }

  private static boolean isScope(@NotNull PsiElement element) {
    ASTNode node = element.getNode();
    return node != null && JSExtendedLanguagesTokenSetProvider.SCOPE_ELEMENTS.contains(node.getElementType());
  }

  /** A block is the scope of its let, const and class declarations; a function's body is the function's own. */
  private static boolean isBlockScope(@NotNull PsiElement element) {
    return element instanceof JSBlockStatement && !isScope(element.getParent());
  }

  /**
   * Declarations sit in statements, parameter lists and patterns; of the expressions only an assignment holds one (the
   * definition a = ...), so object literal properties and the like are not taken for declarations.
   */
  private static boolean mayHoldDeclarations(@NotNull PsiElement element) {
    if (isScope(element)) return false;
    return !(element instanceof JSExpression) || element instanceof JSAssignmentExpression;
  }

  /** Out of a nested block (varsOnly) only var and function declarations reach the scope around it. */
  private static boolean processChildren(@NotNull PsiElement parent, @NotNull PsiScopeProcessor processor, boolean membersHidden,
                                         boolean varsOnly) {
    for (PsiElement child = parent.getFirstChild(); child != null; child = child.getNextSibling()) {
      if ((child instanceof JSNamedElement || child instanceof JSDefinitionExpression ||
           child instanceof ES6ImportSpecifier || child instanceof ES6ImportSpecifierAlias || child instanceof ES6ImportedBinding ||
           child instanceof ES6ExportSpecifier) &&
          !(membersHidden && JSUtils.isMember(child) && !String.valueOf(JSFindFirstResolveProcessor.getDeclaredName(child)).startsWith("#")) &&
          !(varsOnly && (child instanceof JSClass || child instanceof JSVariable variable && variable.hasBlockScope()))) {
        if (!processor.execute(child, ResolveState.initial())) return false;
      }
      if (mayHoldDeclarations(child) && !processChildren(child, processor, membersHidden, varsOnly || isBlockScope(child))) return false;
    }
    return true;
  }
}
