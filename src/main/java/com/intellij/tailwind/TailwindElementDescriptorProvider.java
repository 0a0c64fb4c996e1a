/*
 * Makes the CSS support recognise Tailwind syntax in every CSS context: the listed at-rule
 * directives are not flagged as unknown at-rules, and theme(...) and screen(...) get function
 * descriptors. Selector lookups contribute nothing, and other function names go to the base
 * provider.
 */
package com.intellij.tailwind;

import com.intellij.psi.PsiElement;
import com.intellij.psi.css.CssAtRule;
import com.intellij.psi.css.CssElementDescriptorProvider;
import com.intellij.psi.css.CssMedia;
import com.intellij.psi.css.CssSimpleSelector;
import com.intellij.psi.css.CssTermType;
import com.intellij.psi.css.descriptor.CssFunctionDescriptor;
import com.intellij.psi.css.descriptor.CssFunctionDescriptorStub;
import com.intellij.psi.css.impl.util.scheme.CssElementDescriptorFactory2;
import com.intellij.util.ArrayUtil;

import java.util.Collection;
import java.util.Collections;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TailwindElementDescriptorProvider extends CssElementDescriptorProvider {

  public static final String TAILWIND_DIRECTIVE = "@tailwind";
  public static final String APPLY_DIRECTIVE = "@apply";
  public static final String CONFIG_DIRECTIVE = "@config";
  public static final String VARIANTS_DIRECTIVE = "@variants";
  public static final String RESPONSIVE_DIRECTIVE = "@responsive";
  public static final String SCREEN_DIRECTIVE = "@screen";
  public static final String THEME_FUNCTION_NAME = "theme";
  public static final String SCREEN_FUNCTION_NAME = "screen";

  @Override
  public boolean isMyContext(@Nullable PsiElement context) {
    // Returns true for any context, including null, so these descriptors apply to every
    // stylesheet, not only Tailwind files.
    return true;
  }

  @Override
  public PsiElement @NotNull [] getDeclarationsForSimpleSelector(@NotNull CssSimpleSelector selector) {
    // The empty array means this provider never resolves a simple selector to a declaration.
    return PsiElement.EMPTY_ARRAY;
  }

  /**
   * theme() is described as taking a string value.
   */
  private static final CssFunctionDescriptor THEME_FUNCTION_DESCRIPTOR =
    new CssFunctionDescriptorStub(THEME_FUNCTION_NAME, CssElementDescriptorFactory2.getInstance().createStringValueDescriptor(null, 1, 1, null), CssTermType.AS_NEEDED);
  /**
   * screen() is described as taking a value of any kind.
   */
  private static final CssFunctionDescriptor SCREEN_FUNCTION_DESCRIPTOR =
    new CssFunctionDescriptorStub(SCREEN_FUNCTION_NAME, CssElementDescriptorFactory2.getInstance().createAnyValueDescriptor(1, 1, null), CssTermType.AS_NEEDED);

  @Override
  public @NotNull Collection<? extends CssFunctionDescriptor> findFunctionDescriptors(@NotNull String functionName, @Nullable PsiElement context) {
    if (THEME_FUNCTION_NAME.equals(functionName)) return Collections.singletonList(THEME_FUNCTION_DESCRIPTOR);
    // screen is only recognised when the call sits directly under a media rule, as in @media
    // screen(sm); elsewhere, as in a property value, it falls through to the base provider. theme
    // matches in any context.
    if (SCREEN_FUNCTION_NAME.equals(functionName) && context != null && context.getParent() instanceof CssMedia) {
      return Collections.singletonList(SCREEN_FUNCTION_DESCRIPTOR);
    }
    return super.findFunctionDescriptors(functionName, context);
  }

  @Override
  public boolean skipUnknownAtRuleCheck(@NotNull CssAtRule atRule) {
    // Exact, case-sensitive match of the rule name against the six directive constants; a match
    // suppresses the unknown at-rule check for that rule.
    return ArrayUtil.contains(atRule.getName(), TAILWIND_DIRECTIVE, APPLY_DIRECTIVE, CONFIG_DIRECTIVE, VARIANTS_DIRECTIVE, RESPONSIVE_DIRECTIVE, SCREEN_DIRECTIVE);
  }
}
