package com.intellij.lang.javascript.frameworks.jsx.references;

import com.intellij.lang.javascript.psi.JSXmlLiteralExpression;
import com.intellij.openapi.util.TextRange;
import com.intellij.patterns.PlatformPatterns;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.PsiReferenceContributor;
import com.intellij.psi.PsiReferenceProvider;
import com.intellij.psi.PsiReferenceRegistrar;
import com.intellij.psi.xml.XmlTag;
import com.intellij.util.ProcessingContext;

import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.List;

/**
 * The qualifiers of a member tag name: {@code Foo} in {@code <Foo.Bar>}, one reference a part, the first one primary. They
 * come after the tag name's own reference, so the last one is the qualifier of the tag's local name.
 */
public class JSXNamespaceReferenceContributor extends PsiReferenceContributor {
  @Override
  public void registerReferenceProviders(@NotNull PsiReferenceRegistrar registrar) {
    registrar.registerReferenceProvider(PlatformPatterns.psiElement(JSXmlLiteralExpression.class), new PsiReferenceProvider() {
      @Override
      public PsiReference @NotNull [] getReferencesByElement(@NotNull PsiElement element, @NotNull ProcessingContext context) {
        if (!(element instanceof XmlTag tag) || tag.getName() == null) return PsiReference.EMPTY_ARRAY;
        String name = tag.getName();
        int nameStart = element.getText().indexOf('<') + 1;
        List<PsiReference> references = new ArrayList<>();
        int partStart = 0;
        for (int dot = name.indexOf('.'); dot > 0; dot = name.indexOf('.', partStart)) {
          references.add(new JSXNamespaceReference(tag, new TextRange(nameStart + partStart, nameStart + dot), partStart == 0));
          partStart = dot + 1;
        }
        return references.toArray(PsiReference.EMPTY_ARRAY);
      }
    });
  }
}
