package com.intellij.lang.ecmascript6.psi.impl;

import com.intellij.extapi.psi.StubBasedPsiElementBase;
import com.intellij.lang.ASTNode;
import com.intellij.lang.Language;
import com.intellij.lang.javascript.DialectDetector;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.lang.javascript.psi.JSElementVisitor;
import com.intellij.lang.ecmascript6.psi.ES6ImportSpecifier;
import com.intellij.lang.ecmascript6.psi.stubs.ES6ImportSpecifierStub;
import com.intellij.psi.stubs.IStubElementType;
import com.intellij.lang.ecmascript6.psi.ES6ImportSpecifierAlias;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.psi.impl.JSChangeUtil;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiPolyVariantReferenceBase;
import com.intellij.psi.PsiReference;
import com.intellij.psi.ResolveResult;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * PSI of one imported name in the braces of an import declaration.
 */
public class ES6ImportSpecifierImpl extends StubBasedPsiElementBase<ES6ImportSpecifierStub> implements ES6ImportSpecifier {
  public ES6ImportSpecifierImpl(@NotNull ASTNode node) {
    super(node);
  }

  public ES6ImportSpecifierImpl(@NotNull ES6ImportSpecifierStub stub, @NotNull IStubElementType nodeType) {
    super(stub, nodeType);
  }

  @Override
  public @Nullable ES6ImportSpecifierAlias getAlias() {
    return PsiTreeUtil.getChildOfType(this, ES6ImportSpecifierAlias.class);
  }

  /** The name token the specifier starts with. */
  @Override
  public @Nullable String getDeclaredName() {
    ASTNode name = getNode().getFirstChildNode();
    return name != null ? name.getText() : null;
  }

  /** The imported name is a reference to what it stands for, so a search for that declaration finds it and a rename renames it. */
  @Override
  public @Nullable PsiReference getReference() {
    PsiElement name = getReferenceNameElement();
    if (name == null) return null;
    return new PsiPolyVariantReferenceBase<>(this, TextRange.from(name.getStartOffsetInParent(), name.getTextLength())) {
      @Override
      public ResolveResult @NotNull [] multiResolve(boolean incompleteCode) {
        return myElement.multiResolve(incompleteCode);
      }

      @Override
      public PsiElement handleElementRename(@NotNull String newElementName) {
        name.replace(JSChangeUtil.createTokenElement(myElement, JSTokenTypes.IDENTIFIER, newElementName));
        return myElement;
      }
    };
  }

  /** The dialect of the file or of the nearest JavaScript element above, as JavaScript elements take it. */
  @Override
  public @NotNull Language getLanguage() {
    return DialectDetector.calculateJSLanguage(this);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof JSElementVisitor) {
      ((JSElementVisitor)visitor).visitImportSpecifier(this);
    }
    else {
      super.accept(visitor);
    }
  }
}
