/*
 * Defines the log postfix template, which wraps the topmost selected expression in
 * console.log(...). The selector skips the element whose text is exactly "console" and keeps those
 * passing the default or the this filter.
 */
package com.intellij.lang.javascript.template.postfix;

import com.intellij.openapi.util.Condition;
import com.intellij.openapi.util.Conditions;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class JSLogPostfixTemplate extends JSStringBasedPostfixTemplate {
  private final static String CONSOLE = "console";

  /**
   * Excluding text that equals "console" stops the template from offering to wrap the console
   * object itself.
   */
  private final static Condition<PsiElement> FILTER_FOR_CONSOLE_KEYWORD = element -> !CONSOLE.equals(element.getText());

  public JSLogPostfixTemplate() {
    super("log", "console.log(expr)",
          JSPostfixTemplateUtils.selectorTopmostExpression(Conditions.and(FILTER_FOR_CONSOLE_KEYWORD,
                                                                          Conditions.or(JSPostfixTemplateUtils.DEFAULT_FILTER,
                                                                                        JSPostfixTemplateUtils.THIS_FILTER))));
  }

  @Nullable
  @Override
  public String getTemplateString(@NotNull PsiElement element) {
    // $expr$ is the template variable that receives the selected expression. Whatever endTemplate
    // returns for this element is appended after the call.
    return CONSOLE + ".log($expr$)" + JSPostfixTemplateUtils.endTemplate(element);
  }
}
