package com.intellij.lang.javascript.psi.jsdoc.impl;

import com.intellij.lang.ecmascript6.resolve.JSFileReferencesUtil;
import com.intellij.lang.javascript.psi.JSQualifiedName;
import com.intellij.lang.javascript.psi.resolve.JSQualifiedNameResolver;
import com.intellij.lang.javascript.psi.resolve.JSResolveUtil;
import com.intellij.lang.javascript.psi.util.JSStubBasedPsiTreeUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.ResolveResult;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Resolves a name written in a JSDoc comment ({@code @type {ns.Shape}}, {@code @see module:shapes}): its first component
 * among the declarations around the comment, the next ones as members of what the previous resolved to, variables and
 * objects included.
 */
public class JSDocReferenceResolver extends JSQualifiedNameResolver {
  private final boolean myUnqualifiedName;
  private final boolean myStrictTypeContext;

  /**
   * @param unqualifiedName   the name is one component
   * @param strictTypeContext only type and type-container declarations count
   */
  public JSDocReferenceResolver(@NotNull PsiElement context, boolean unqualifiedName, boolean strictTypeContext) {
    super(context, true);
    myUnqualifiedName = unqualifiedName;
    myStrictTypeContext = strictTypeContext;
  }

  public ResolveResult @NotNull [] doResolveQualifiedName(@NotNull JSQualifiedName name, boolean ignorePerformanceLimit) {
    return resolveQualifiedName(name, ignorePerformanceLimit);
  }

  @Override
  protected boolean isFromJSDoc() {
    // the JSDoc lookup itself: not handed back to a JSDoc resolver
    return false;
  }

  @Override
  protected boolean isStrictTypeContext() {
    return myStrictTypeContext;
  }

  @Override
  protected @NotNull JSQualifiedNameResolver createNestedResolver(@NotNull PsiElement context) {
    return new JSDocReferenceResolver(context, myUnqualifiedName, myStrictTypeContext);
  }

  @Override
  protected @NotNull Collection<@NotNull PsiElement> getTopLevelForModulePrefix(@NotNull String name) {
    return JSFileReferencesUtil.resolveModuleReference(myContext.getContainingFile(), name.substring("module:".length()));
  }

  @Override
  protected @NotNull Collection<@NotNull PsiElement> getTopLevelElementsWalkUp(@NotNull String name, boolean isContainer) {
    List<PsiElement> result = new ArrayList<>(JSStubBasedPsiTreeUtil.resolveLocallyWithMergedResults(name, myContext, isContainer));
    PsiFile file = myContext.getContainingFile();
    PsiElement fileContext = result.isEmpty() && file != null ? JSResolveUtil.getContext(file) : null;
    if (fileContext != null) {
      result.addAll(JSStubBasedPsiTreeUtil.resolveLocallyWithMergedResults(name, fileContext, isContainer));
    }
    return result;
  }
}
