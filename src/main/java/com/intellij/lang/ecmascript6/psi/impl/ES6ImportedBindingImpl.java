package com.intellij.lang.ecmascript6.psi.impl;

import com.intellij.extapi.psi.StubBasedPsiElementBase;
import com.intellij.lang.ASTNode;
import com.intellij.lang.Language;
import com.intellij.lang.javascript.DialectDetector;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.lang.javascript.psi.JSElementVisitor;
import com.intellij.lang.ecmascript6.psi.ES6ExportDefaultAssignment;
import com.intellij.lang.ecmascript6.psi.ES6FromClause;
import com.intellij.lang.ecmascript6.psi.ES6ImportDeclaration;
import com.intellij.lang.ecmascript6.psi.ES6ImportedBinding;
import com.intellij.lang.ecmascript6.resolve.ES6PsiUtil;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.ecmascript6.psi.stubs.ES6ImportedBindingStub;
import com.intellij.psi.stubs.IStubElementType;
import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.lang.javascript.psi.resolve.JSResolveResult;
import com.intellij.psi.PsiElement;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * PSI of the default binding of an import declaration: import a from "m".
 */
public class ES6ImportedBindingImpl extends StubBasedPsiElementBase<ES6ImportedBindingStub> implements ES6ImportedBinding {
  public ES6ImportedBindingImpl(@NotNull ASTNode node) {
    super(node);
  }

  public ES6ImportedBindingImpl(@NotNull ES6ImportedBindingStub stub, @NotNull IStubElementType nodeType) {
    super(stub, nodeType);
  }

  @Override
  public boolean isNamespaceImport() {
    return getNode().findChildByType(JSTokenTypes.MULT) != null;
  }

  /** The local name the binding declares. */
  @Override
  public @Nullable String getName() {
    return getDeclaredName();
  }

  /**
   * What the binding stands for: the default export of the module its from clause names (the class or function declared in
   * an {@code export default class A {}}, else the export itself), or for a namespace import the module; without a from
   * clause, what the references of the binding resolve to.
   */
  @Override
  public @NotNull Collection<PsiElement> findReferencedElements() {
    ES6ImportDeclaration declaration = getDeclaration();
    ES6FromClause fromClause = declaration != null ? declaration.getFromClause() : null;
    if (fromClause == null) return JSResolveResult.resolveChildReferences(this);
    Collection<PsiElement> modules = fromClause.resolveReferencedElements();
    if (isNamespaceImport()) return modules;
    List<PsiElement> result = new ArrayList<>();
    for (PsiElement element : JSResolveResult.toElements(ES6PsiUtil.resolveSymbolInModules("default", this, modules))) {
      JSElement declared = element instanceof ES6ExportDefaultAssignment ? ((ES6ExportDefaultAssignment)element).getStubSafeElement() : null;
      result.add(declared != null ? declared : element);
    }
    return result;
  }

  /** The dialect of the file or of the nearest JavaScript element above, as JavaScript elements take it. */
  @Override
  public @NotNull Language getLanguage() {
    return DialectDetector.calculateJSLanguage(this);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof JSElementVisitor) {
      ((JSElementVisitor)visitor).visitES6ImportedBinding(this);
    }
    else {
      super.accept(visitor);
    }
  }
}
