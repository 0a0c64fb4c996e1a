/*
 * A scope processor that a resolve walk feeds element by element; execute keeps each element whose
 * name equals the wanted one and that passes the definition and type filters. It returns true in
 * every case, so the walk is never stopped early. getResults is read after the walk and returns
 * the list itself, in first-seen order, without duplicates.
 */
package com.intellij.lang.javascript.ecmascript6;

import com.intellij.lang.javascript.psi.JSDefinitionExpression;
import com.intellij.lang.typescript.psi.TypeScriptPsiUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiNamedElement;
import com.intellij.psi.ResolveState;
import com.intellij.psi.scope.PsiScopeProcessor;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Collects the declarations of one name in a module (a file module, a namespace): in a strict type context only types and
 * type containers.
 */
public class TypeScriptModuleDeclarationsProcessor implements PsiScopeProcessor {
  private final @NotNull String myName;
  private final boolean myStrictTypeContext;
  private final boolean myIncludeDefinitions;
  private final List<PsiElement> myResults = new ArrayList<>();

  /**
   * @param includeDefinitions whether assignments ({@code ns.a = ...}) declare the name too
   */
  public TypeScriptModuleDeclarationsProcessor(@NotNull String name, boolean strictTypeContext, boolean includeDefinitions) {
    myName = name;
    myStrictTypeContext = strictTypeContext;
    myIncludeDefinitions = includeDefinitions;
  }

  @Override
  public boolean execute(@NotNull PsiElement element, @NotNull ResolveState state) {
    String name;
    if (element instanceof JSDefinitionExpression) {
      // Definitions are skipped unless asked for; any other element that is not a PsiNamedElement
      // gets a null name and fails the equality check.
      if (!myIncludeDefinitions) return true;
      name = ((JSDefinitionExpression)element).getName();
    }
    else {
      name = element instanceof PsiNamedElement ? ((PsiNamedElement)element).getName() : null;
    }
    if (!myName.equals(name)) return true;
    // In a strict type context an element passes only if it is a named type or a named type
    // container definition.
    if (myStrictTypeContext &&
        !TypeScriptPsiUtil.isNamedTypeDefinition(element) && !TypeScriptPsiUtil.isNamedTypeContainerDefinition(element)) {
      return true;
    }
    // The contains check keeps an element reported twice from being added twice; it is a linear
    // scan of the list.
    if (!myResults.contains(element)) myResults.add(element);
    return true;
  }

  public @NotNull List<PsiElement> getResults() {
    return myResults;
  }
}
