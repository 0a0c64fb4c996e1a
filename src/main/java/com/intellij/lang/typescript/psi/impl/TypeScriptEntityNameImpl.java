/*
 * Resolves a dotted entity name such as A.B.C in two steps. It first looks up the first segment
 * locally from this element, then searches the rest of the qualified name from that declaration.
 * The matches are returned as resolve results. The element can be built from either the syntax
 * tree or a stub.
 */
package com.intellij.lang.typescript.psi.impl;

import com.intellij.extapi.psi.StubBasedPsiElementBase;
import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.resolve.JSResolveResult;
import com.intellij.lang.javascript.psi.resolve.JSResolveUtil;
import com.intellij.lang.javascript.psi.stubs.TypeScriptEntityNameStub;
import com.intellij.lang.javascript.psi.util.JSStubBasedPsiTreeUtil;
import com.intellij.lang.typescript.psi.TypeScriptEntityName;
import com.intellij.psi.PsiElement;
import com.intellij.psi.ResolveResult;
import com.intellij.psi.stubs.IStubElementType;
import org.jetbrains.annotations.NotNull;

import java.util.List;

/**
 * PSI of an entity name: the qualified name of an import-equals declaration, import x = A.B.C.
 */
public class TypeScriptEntityNameImpl extends StubBasedPsiElementBase<TypeScriptEntityNameStub> implements TypeScriptEntityName {
  public TypeScriptEntityNameImpl(@NotNull ASTNode node) {
    super(node);
  }

  public TypeScriptEntityNameImpl(@NotNull TypeScriptEntityNameStub stub, @NotNull IStubElementType nodeType) {
    super(stub, nodeType);
  }

  @Override
  public ResolveResult @NotNull [] multiResolve(boolean incompleteCode) {
    String name = getText();
    int dot = name.indexOf('.');
    // The first segment is the text before the first dot, or the whole text when there is no dot.
    // For A.B.C the dot is at 1 and A is looked up; for plain A the dot is -1 and A itself is
    // looked up.
    PsiElement first = JSStubBasedPsiTreeUtil.resolveLocally(dot < 0 ? name : name.substring(0, dot), this, false);
    // If the first segment resolves to nothing, the remaining segments cannot be followed, so the
    // name has no results.
    if (first == null) return ResolveResult.EMPTY_ARRAY;
    // With no dot, the first declaration is the whole answer. Otherwise the text after the dot
    // (B.C for A.B.C) is searched from that declaration.
    List<PsiElement> elements = dot < 0 ? List.of(first) : JSResolveUtil.findDeclarationsByQualifiedName(first, name.substring(dot + 1));
    return JSResolveResult.toResolveResults(elements);
  }
}
