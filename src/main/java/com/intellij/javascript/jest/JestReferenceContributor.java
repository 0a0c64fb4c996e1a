/*
 * Makes string literals passed to jest helper calls such as jest.mock or jest.requireActual
 * resolve as module references, like import specifiers. A pattern condition passes each literal's
 * parent to JSUtils to get the enclosing call's method reference. It then checks that reference
 * against the fixed set of jest method names. Only literals that pass reach JestReferenceProvider,
 * which hands them to the shared module-reference logic.
 */
package com.intellij.javascript.jest;

import com.intellij.lang.javascript.index.JSSymbolUtil;
import com.intellij.lang.javascript.psi.JSLiteralExpression;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.resolve.JSModuleReferenceContributor;
import com.intellij.lang.javascript.psi.util.JSUtils;
import com.intellij.patterns.ElementPattern;
import com.intellij.patterns.PatternCondition;
import com.intellij.patterns.PlatformPatterns;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.PsiReferenceContributor;
import com.intellij.psi.PsiReferenceProvider;
import com.intellij.psi.PsiReferenceRegistrar;
import com.intellij.util.ObjectUtils;
import com.intellij.util.ProcessingContext;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class JestReferenceContributor extends PsiReferenceContributor {
  /**
   * Methods on the jest object whose string argument names a module; adding a name here makes that
   * argument resolvable too.
   */
  private static final Set<String> jestMethodNames =
    Set.of("mock", "createMockFromModule", "unmock", "deepUnmock", "doMock", "dontMock", "setMock", "requireActual", "requireMock");

  @Override
  public void registerReferenceProviders(@NotNull PsiReferenceRegistrar registrar) {
    ElementPattern<JSLiteralExpression> jestMocksWithModuleName = PlatformPatterns.psiElement(JSLiteralExpression.class)
      .with(new PatternCondition<JSLiteralExpression>("jestMocksWithModuleName") {
        @Override
        public boolean accepts(@NotNull JSLiteralExpression expression, ProcessingContext context) {
          // The literal's parent, not the literal itself, is passed so the surrounding call can be
          // found from the argument position.
          JSReferenceExpression methodExpression = JSUtils.getMethodNameIfInsideCall(expression.getParent());
          return isJestWithModuleNameCall(methodExpression);
        }
      });

    registrar.registerReferenceProvider(jestMocksWithModuleName, new JestReferenceProvider());
  }

  private static boolean isJestWithModuleNameCall(JSReferenceExpression methodExpression) {
    // Each name is checked together with the "jest" qualifier, so a reference must match both to
    // count. The method returns false once the whole set fails.
    for (String name : jestMethodNames) {
      if (JSSymbolUtil.isAccurateReferenceExpressionName(methodExpression, "jest", name)) return true;
    }
    return false;
  }

  private static class JestReferenceProvider extends PsiReferenceProvider {
    @Override
    public PsiReference @NotNull [] getReferencesByElement(@NotNull PsiElement element, @NotNull ProcessingContext context) {
      // tryCast gives null for a non-literal element. The registered pattern only admits
      // JSLiteralExpression, so the cast is expected to succeed here.
      JSLiteralExpression literalExpression = ObjectUtils.tryCast(element, JSLiteralExpression.class);
      // Delegates so these strings resolve exactly as other module-name string literals do.
      return JSModuleReferenceContributor.getReferencesForStringLiteral(literalExpression, this);
    }
  }
}
