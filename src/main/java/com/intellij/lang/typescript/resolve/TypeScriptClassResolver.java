package com.intellij.lang.typescript.resolve;

import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.lang.javascript.psi.JSPsiElementBase;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.psi.ecmal4.JSQualifiedNamedElement;
import com.intellij.lang.javascript.psi.resolve.JSClassResolver;
import com.intellij.lang.javascript.psi.resolve.JSResolveUtil;
import com.intellij.lang.javascript.psi.stubs.JSSymbolIndex2;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.components.Service;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.stubs.StubIndex;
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
   * The named elements with the qualified name declared globally in the scope the place resolves in.
   */
  public @NotNull Collection<JSQualifiedNamedElement> findGlobalElementsByQName(@NotNull String qName, @NotNull PsiElement place) {
    return findGlobalElementsByQName(place.getProject(), qName, JSResolveUtil.getResolveScope(place));
  }

  /**
   * Every declaration of the index in the scope the place resolves in, of whatever name.
   */
  public @NotNull Collection<JSElement> findAllGlobalElements(@NotNull Project project, @NotNull PsiElement place) {
    GlobalSearchScope scope = JSResolveUtil.getResolveScope(place);
    List<JSElement> result = new ArrayList<>();
    for (String name : StubIndex.getInstance().getAllKeys(JSSymbolIndex2.KEY, project)) {
      StubIndex.getInstance().processElements(JSSymbolIndex2.KEY, name, project, scope, JSElement.class, element -> {
        result.add(element);
        return true;
      });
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
