/*
 * Gives the platform one fixed set of postfix template instances. The set is built once for each
 * provider, and every call returns the same Set.
 */
package com.intellij.lang.javascript.template.postfix;

import com.intellij.codeInsight.template.postfix.templates.PostfixTemplate;
import com.intellij.codeInsight.template.postfix.templates.PostfixTemplateProvider;
import com.intellij.lang.javascript.refactoring.introduceVariable.Settings;
import com.intellij.lang.typescript.template.postfix.TypeScriptCastPostfixTemplate;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * The postfix templates of JavaScript and its dialects; each template checks the dialect it is
 * offered in.
 */
public class JSPostfixTemplateProvider implements PostfixTemplateProvider {
  /**
   * Set.of makes the set immutable. The three introduce-variable templates differ only in
   * declaration kind, which sets their key and dialect check.
   */
  private final Set<PostfixTemplate> myTemplates = Set.of(new JSLogPostfixTemplate(), new TypeScriptCastPostfixTemplate(),
                                                          new JSIntroduceVarPostfixTemplate(Settings.IntroducedVarType.VAR),
                                                          new JSIntroduceVarPostfixTemplate(Settings.IntroducedVarType.LET),
                                                          new JSIntroduceVarPostfixTemplate(Settings.IntroducedVarType.CONST),
                                                          new JSDestructPostfixTemplate(), new JSDestructAllPostfixTemplate());

  @NotNull
  @Override
  public Set<PostfixTemplate> getTemplates() {
    return myTemplates;
  }
}
