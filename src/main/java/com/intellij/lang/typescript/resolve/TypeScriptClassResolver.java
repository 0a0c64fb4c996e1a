package com.intellij.lang.typescript.resolve;

import com.intellij.lang.javascript.psi.JSPsiElementBase;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.psi.ecmal4.JSQualifiedNamedElement;
import com.intellij.lang.javascript.psi.resolve.JSClassResolver;
import com.intellij.lang.javascript.psi.resolve.JSResolveUtil;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.components.Service;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.search.GlobalSearchScope;
import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Finds TypeScript classes and interfaces by name in the scope a context resolves in.
 */
@Service
public final class TypeScriptClassResolver extends JSClassResolver {
  private static final String OBJECT_CLASS_NAME = "Object";

  public static @NotNull TypeScriptClassResolver getInstance() {
    return ApplicationManager.getApplication().getService(TypeScriptClassResolver.class);
  }

  /**
   * The declarations of the global Object type (its interface declarations merge) in the scope the class resolves in.
   */
  public @NotNull List<JSClass> findObjectClasses(@NotNull JSClass context) {
    List<JSClass> result = new ArrayList<>();
    for (JSPsiElementBase element : JSClassResolver.getInstance()
      .findElementsByQNameIncludingImplicit(OBJECT_CLASS_NAME, JSResolveUtil.getResolveScope(context))) {
      if (element instanceof JSClass) result.add((JSClass)element);
    }
    return result;
  }

  /**
   * The named elements with the qualified name declared globally in the scope.
   */
  public @NotNull Collection<JSQualifiedNamedElement> findGlobalElementsByQName(@NotNull Project project, @NotNull String qName,
                                                                                @NotNull GlobalSearchScope scope) {
    List<JSQualifiedNamedElement> result = new ArrayList<>();
    for (JSPsiElementBase element : JSClassResolver.getInstance().findElementsByQNameIncludingImplicit(qName, scope)) {
      if (element instanceof JSQualifiedNamedElement) result.add((JSQualifiedNamedElement)element);
    }
    return result;
  }

  /**
   * The named elements with the qualified name in the scope the context resolves in, which the project's configuration sets.
   */
  public @NotNull Collection<JSQualifiedNamedElement> findElementsByQNameFilteredByConfig(@NotNull String qName, @NotNull PsiElement context) {
    List<JSQualifiedNamedElement> result = new ArrayList<>();
    for (JSPsiElementBase element : JSClassResolver.getInstance()
      .findElementsByQNameIncludingImplicit(qName, JSResolveUtil.getResolveScope(context))) {
      if (element instanceof JSQualifiedNamedElement) result.add((JSQualifiedNamedElement)element);
    }
    return result;
  }
}
