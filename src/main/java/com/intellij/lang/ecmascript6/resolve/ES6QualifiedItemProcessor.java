package com.intellij.lang.ecmascript6.resolve;

import com.intellij.lang.ASTNode;
import com.intellij.lang.ecmascript6.psi.ES6ImportExportSpecifier;
import com.intellij.lang.ecmascript6.psi.ES6ImportExportSpecifierAlias;
import com.intellij.lang.ecmascript6.psi.ES6ImportedExportedDefaultBinding;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.psi.resolve.QualifiedItemProcessor;
import com.intellij.lang.javascript.psi.resolve.ResultSink;
import com.intellij.lang.javascript.psi.util.JSStubBasedPsiTreeUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.ResolveState;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The qualified-item processor of ES6 modules: a name brought in by an import (a specifier, its alias or a default binding)
 * stands for the declaration the import reaches, which goes to the sink in the import's place.
 */
public class ES6QualifiedItemProcessor<T extends ResultSink> extends QualifiedItemProcessor<T> {
  public ES6QualifiedItemProcessor(@NotNull T sink, @Nullable PsiFile hintFile) {
    super(sink, hintFile);
  }

  public ES6QualifiedItemProcessor(@NotNull T sink, @NotNull PsiElement place) {
    super(sink, place.getContainingFile(), place);
  }

  @Override
  public boolean execute(@NotNull PsiElement element, @NotNull ResolveState state) {
    String localName = getImportedLocalName(element);
    if (localName == null) return super.execute(element, state);
    if (myName != null && !myName.equals(localName)) return true;
    if (!getAccessibilityProcessingHandler().accepts(element, this)) return true;
    PsiElement target = JSStubBasedPsiTreeUtil.calculateTargetElement(element);
    if (isTypeContext() && !(target instanceof JSClass)) return true;
    return getResultSink().addResult(target, state);
  }

  /** The name an import element declares in its module; null for an element that is no import (or a specifier with an alias, whose alias declares the name). */
  private static @Nullable String getImportedLocalName(@NotNull PsiElement element) {
    if (element instanceof ES6ImportExportSpecifier) {
      ES6ImportExportSpecifier specifier = (ES6ImportExportSpecifier)element;
      return specifier.getAlias() == null ? specifier.getDeclaredName() : null;
    }
    if (element instanceof ES6ImportExportSpecifierAlias) {
      // The alias node is `as name`: its last token is the name.
      ASTNode last = element.getNode().getLastChildNode();
      return last != null ? last.getText() : null;
    }
    if (element instanceof ES6ImportedExportedDefaultBinding) {
      return element.getText();
    }
    return null;
  }
}
