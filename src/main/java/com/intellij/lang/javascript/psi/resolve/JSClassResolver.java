package com.intellij.lang.javascript.psi.resolve;

import com.intellij.lang.javascript.psi.JSDefinitionExpression;
import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.lang.javascript.psi.JSPsiElementBase;
import com.intellij.lang.javascript.psi.JSQualifiedName;
import com.intellij.lang.javascript.psi.stubs.JSSymbolIndex2;
import com.intellij.lang.javascript.psi.stubs.impl.JSImplicitElementImpl;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.components.Service;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.util.Processor;
import com.intellij.psi.stubs.StubIndex;
import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Finds JavaScript declarations by name through the symbol index.
 */
@Service
public class JSClassResolver {
  public static @NotNull JSClassResolver getInstance() {
    return ApplicationManager.getApplication().getService(JSClassResolver.class);
  }

  /**
   * The declarations and implicit elements of the scope's files with the short name.
   */
  public @NotNull Collection<JSPsiElementBase> findElementsByNameIncludingImplicit(@NotNull String name, @NotNull GlobalSearchScope scope) {
    Project project = scope.getProject();
    if (project == null) return Collections.emptyList();
    List<JSPsiElementBase> result = new ArrayList<>();
    StubIndex.getInstance().processElements(JSSymbolIndex2.KEY, name, project, scope, JSElement.class, element -> {
      if (element instanceof JSPsiElementBase) result.add((JSPsiElementBase)element);
      return true;
    });
    return result;
  }

  /**
   * The declarations and implicit elements of the scope's files with the qualified name: those with its last part as
   * their name whose qualified name is the whole.
   */
  public @NotNull Collection<JSPsiElementBase> findElementsByQNameIncludingImplicit(@NotNull String qName, @NotNull GlobalSearchScope scope) {
    List<JSPsiElementBase> result = new ArrayList<>();
    for (JSPsiElementBase element : findElementsByNameIncludingImplicit(qName.substring(qName.lastIndexOf('.') + 1), scope)) {
      if (qName.equals(element.getQualifiedName())) result.add(element);
    }
    return result;
  }
  /** Which local members the qualified-name search takes. */
  public enum IncludeLocalMembersOptions {
    ALL
  }

  /** Hands the processor the declarations and implicit elements of the scope's files with the qualified name, until it stops. */
  public boolean processElementsByQNameIncludingImplicit(@NotNull String qName,
                                                         @NotNull GlobalSearchScope scope,
                                                         @NotNull IncludeLocalMembersOptions options,
                                                         @NotNull Processor<? super JSPsiElementBase> processor) {
    for (JSPsiElementBase element : findElementsByQNameIncludingImplicit(qName, scope)) {
      if (!processor.process(element)) return false;
    }
    return true;
  }

  /** The declarations and implicit elements of the scope's files with the qualified name (the project given for the scope's). */
  public @NotNull Collection<JSPsiElementBase> findElementsByQName(@NotNull String qName, @NotNull GlobalSearchScope scope, @NotNull Project project) {
    return findElementsByQNameIncludingImplicit(qName, scope);
  }

  /**
   * Hands the processor the members the namespace holds in the file, until it stops: each assignment {@code namespace.name = ...}
   * ({@code exports.a = 1}) declares an implicit element of that name, provided by its definition.
   */
  public boolean processNamespaceMembers(@NotNull String namespace, @NotNull PsiFile file, @NotNull Processor<? super JSPsiElementBase> processor) {
    for (JSDefinitionExpression definition : PsiTreeUtil.findChildrenOfType(file, JSDefinitionExpression.class)) {
      JSQualifiedName definitionNamespace = definition.getNamespace();
      String name = definition.getName();
      if (name == null || definitionNamespace == null || !namespace.equals(definitionNamespace.getQualifiedName())) continue;
      if (!processor.process(new JSImplicitElementImpl(new JSImplicitElementImpl.Builder(name, definition)))) return false;
    }
    return true;
  }

  /**
   * The members the namespace holds in the scope's files, local ones included: the declarations whose namespace is the
   * qualified name ({@code exports} gives the properties of every {@code exports} object).
   */
  public @NotNull Collection<JSPsiElementBase> findNamespaceMembersIncludingLocal(@NotNull String namespace, @NotNull GlobalSearchScope scope) {
    Project project = scope.getProject();
    if (project == null) return Collections.emptyList();
    List<JSPsiElementBase> result = new ArrayList<>();
    for (String name : StubIndex.getInstance().getAllKeys(JSSymbolIndex2.KEY, project)) {
      for (JSPsiElementBase element : findElementsByNameIncludingImplicit(name, scope)) {
        JSQualifiedName elementNamespace = element.getNamespace();
        if (elementNamespace != null && namespace.equals(elementNamespace.getQualifiedName())) result.add(element);
      }
    }
    return result;
  }
}
