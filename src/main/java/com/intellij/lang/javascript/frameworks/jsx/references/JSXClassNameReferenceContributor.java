package com.intellij.lang.javascript.frameworks.jsx.references;

import com.intellij.javascript.web.css.CssClassInJSLiteralOrIdentifierReferenceProvider;
import com.intellij.lang.javascript.JavascriptLanguage;
import com.intellij.lang.javascript.psi.JSEmbeddedContent;
import com.intellij.psi.PsiReferenceContributor;
import com.intellij.psi.PsiReferenceRegistrar;

import org.jetbrains.annotations.NotNull;

/**
 * The CSS class names of a JSX className attribute's expression ({@code className={"card"}}, an array of strings, an object
 * literal's property names), on which the create-selector intention is offered.
 */
public class JSXClassNameReferenceContributor extends PsiReferenceContributor {
  @Override
  public void registerReferenceProviders(@NotNull PsiReferenceRegistrar registrar) {
    CssClassInJSLiteralOrIdentifierReferenceProvider.register(registrar, JavascriptLanguage.INSTANCE, JSEmbeddedContent.class,
                                                               attribute -> "className".equals(attribute.getName()));
  }
}
