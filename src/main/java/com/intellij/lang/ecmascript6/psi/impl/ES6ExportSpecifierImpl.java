package com.intellij.lang.ecmascript6.psi.impl;

import com.intellij.extapi.psi.StubBasedPsiElementBase;
import com.intellij.lang.ASTNode;
import com.intellij.lang.Language;
import com.intellij.lang.javascript.DialectDetector;
import com.intellij.lang.ecmascript6.psi.ES6ExportSpecifier;
import com.intellij.lang.ecmascript6.psi.stubs.ES6ExportSpecifierStub;
import com.intellij.psi.stubs.IStubElementType;
import com.intellij.lang.ecmascript6.psi.ES6ImportExportSpecifierAlias;
import com.intellij.lang.ecmascript6.psi.ES6ImportExportDeclaration;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.psi.impl.JSChangeUtil;
import com.intellij.openapi.util.TextRange;
import com.intellij.lang.ecmascript6.resolve.ES6PsiUtil;
import com.intellij.lang.javascript.psi.util.JSStubBasedPsiTreeUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementResolveResult;
import com.intellij.psi.PsiPolyVariantReferenceBase;
import com.intellij.psi.PsiReference;
import com.intellij.psi.ResolveResult;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;

/**
 * PSI of one exported name in the braces of an export declaration.
 */
public class ES6ExportSpecifierImpl extends StubBasedPsiElementBase<ES6ExportSpecifierStub> implements ES6ExportSpecifier {
  public ES6ExportSpecifierImpl(@NotNull ASTNode node) {
    super(node);
  }

  public ES6ExportSpecifierImpl(@NotNull ES6ExportSpecifierStub stub, @NotNull IStubElementType nodeType) {
    super(stub, nodeType);
  }

  /** The dialect of the file or of the nearest JavaScript element above, as JavaScript elements take it. */
  @Override
  public @NotNull Language getLanguage() {
    return DialectDetector.calculateJSLanguage(this);
  }

  @Override
  public @Nullable ES6ImportExportSpecifierAlias getAlias() {
    return PsiTreeUtil.getChildOfType(this, ES6ImportExportSpecifierAlias.class);
  }

  /** The name token the specifier starts with. */
  @Override
  public @Nullable String getDeclaredName() {
    ASTNode name = getNode().getFirstChildNode();
    return name != null ? name.getText() : null;
  }

  /** The exported name (an alias after it stays) is a reference to what it stands for, so a rename of that declaration renames it. */
  @Override
  public @Nullable PsiReference getReference() {
    PsiElement name = getReferenceNameElement();
    if (name == null) return null;
    return new PsiPolyVariantReferenceBase<>(this, TextRange.from(name.getStartOffsetInParent(), name.getTextLength())) {
      @Override
      public ResolveResult @NotNull [] multiResolve(boolean incompleteCode) {
        ResolveResult[] results = myElement.multiResolve(incompleteCode);
        // a name of a local export list stands for its declaration in scope, an imported name for what it imports
        ES6ImportExportDeclaration declaration = PsiTreeUtil.getParentOfType(myElement, ES6ImportExportDeclaration.class);
        boolean reExport = declaration != null && declaration.getFromClause() != null;
        PsiElement local = results.length == 0 && !reExport ? JSStubBasedPsiTreeUtil.resolveLocally(name.getText(), myElement, false) : null;
        return local != null ? PsiElementResolveResult.createResults(ES6PsiUtil.expandElements(myElement, List.of(local))) : results;
      }

      @Override
      public PsiElement handleElementRename(@NotNull String newElementName) {
        name.replace(JSChangeUtil.createTokenElement(myElement, JSTokenTypes.IDENTIFIER, newElementName));
        return myElement;
      }
    };
  }
}
