// Stand-in for the host platform's PostfixTemplateProvider: the postfix templates of a language.
package com.intellij.codeInsight.template.postfix.templates;

import org.jetbrains.annotations.NotNull;

import java.util.Set;

public interface PostfixTemplateProvider {
  @NotNull Set<PostfixTemplate> getTemplates();
}
