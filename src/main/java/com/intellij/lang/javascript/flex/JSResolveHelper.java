package com.intellij.lang.javascript.flex;

import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.resolve.ResolveProcessor;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiNamedElement;
import com.intellij.psi.scope.PsiScopeProcessor;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.util.Processor;

import org.jetbrains.annotations.Nullable;

/**
 * Hooks a JavaScript dialect gives the resolve engine: class lookup by qualified name, imports and packages, rebinding a
 * reference to an element and the resolve result's timestamp.
 */
public interface JSResolveHelper {
  ExtensionPointName<JSResolveHelper> EP_NAME = ExtensionPointName.create("JavaScript.resolveHelper");

  /** The class with the qualified name in the scope; null where the dialect finds none. */
  @Nullable PsiElement findClassByQName(String link, Project project, String className, GlobalSearchScope scope);

  /** Hands the processor what an import of the file brings in; false once the processor stops. */
  boolean importClass(PsiScopeProcessor processor, PsiNamedElement file);

  /** Hands the processor the folders of the package; false once the processor stops. */
  boolean processPackage(String packageQualifierText, String resolvedName, Processor<? super VirtualFile> processor,
                         GlobalSearchScope globalSearchScope, Project project);

  /** Whether an import may be added at the place. */
  boolean isAdequatePlaceForImport(PsiElement place);

  /** Resolves a type name through the imports of the parent; false once the processor stops. */
  boolean resolveTypeNameUsingImports(ResolveProcessor processor, PsiNamedElement parent);

  /** The timestamp the resolve result was cached with; -1 where none is kept. */
  long getResolveResultTimestamp(PsiElement resolveResult);

  /** The reference made to point at the element (the expression itself where it is left as it is). */
  JSReferenceExpression bindReferenceToElement(JSReferenceExpression referenceExpression, String referencedName,
                                               String afterSpaceExcludedName, boolean myUseFullyQualifiedName,
                                               PsiNamedElement namedElement);

  /** Whether a reference at the element names only types. */
  boolean isStrictTypeContext(PsiElement element);
}
