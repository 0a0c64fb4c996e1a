package com.intellij.lang.javascript.psi.util;

import com.intellij.lang.ASTNode;
import com.intellij.lang.ecmascript6.psi.ES6ImportSpecifier;
import com.intellij.lang.ecmascript6.psi.ES6ImportSpecifierAlias;
import com.intellij.lang.ecmascript6.psi.ES6ImportedBinding;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.psi.JSDefinitionExpression;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiNamedElement;
import com.intellij.psi.ResolveState;
import com.intellij.psi.scope.PsiScopeProcessor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Takes the first declaration of the name that a scope walk meets and stops the walk; definition expressions
 * (a = ...) count only where asked for.
 */
public class JSFindFirstResolveProcessor implements PsiScopeProcessor {
  private final @NotNull String myName;
  private final boolean myIncludeDefinitions;
  private @Nullable PsiElement myResult;

  public JSFindFirstResolveProcessor(@NotNull String name, boolean includeDefinitions) {
    myName = name;
    myIncludeDefinitions = includeDefinitions;
  }

  @Override
  public boolean execute(@NotNull PsiElement element, @NotNull ResolveState state) {
    if (!myIncludeDefinitions && element instanceof JSDefinitionExpression) return true;
    if (!myName.equals(getDeclaredName(element))) return true;
    myResult = element;
    return false;
  }

  public @Nullable PsiElement getResult() {
    return myResult;
  }

  public static @Nullable String getDeclaredName(@NotNull PsiElement element) {
    if (element instanceof JSDefinitionExpression) return ((JSDefinitionExpression)element).getName();
    // an import binds the alias where it has one, else the imported name; a default or namespace binding ends in its name
    if (element instanceof ES6ImportSpecifier specifier) return specifier.getAlias() == null ? specifier.getDeclaredName() : null;
    if (element instanceof ES6ImportSpecifierAlias alias) return alias.getNameIdentifier() != null ? alias.getNameIdentifier().getText() : null;
    if (element instanceof ES6ImportedBinding) {
      ASTNode last = element.getNode().getLastChildNode();
      return last != null && last.getElementType() == JSTokenTypes.IDENTIFIER ? last.getText() : null;
    }
    return element instanceof PsiNamedElement ? ((PsiNamedElement)element).getName() : null;
  }
}
