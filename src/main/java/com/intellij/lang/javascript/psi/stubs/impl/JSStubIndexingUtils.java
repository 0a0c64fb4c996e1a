/*
 * Helpers for building JavaScript stubs and index data. They turn qualified names and reference
 * expressions into namespaces, record base-type pairs for extend-style calls, and decide whether
 * an initializer or a declared type must be kept in the stub. They also produce the namespace
 * string that is written to the index. The methods share no state, and a caller can use each one
 * on its own.
 */
package com.intellij.lang.javascript.psi.stubs.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.index.JSSymbolUtil;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSInitializerOwner;
import com.intellij.lang.javascript.psi.JSNamespace;
import com.intellij.lang.javascript.psi.JSQualifiedName;
import com.intellij.lang.javascript.psi.JSQualifiedNameImpl;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeUtils;
import com.intellij.lang.javascript.psi.impl.JSCachingTypeOwner;
import com.intellij.lang.javascript.psi.jsdoc.JSDocComment;
import com.intellij.lang.javascript.psi.stubs.JSBaseTypesIndex;
import com.intellij.lang.javascript.psi.stubs.JSElementIndexingData;
import com.intellij.lang.javascript.psi.stubs.JSImplicitElement;
import com.intellij.lang.javascript.psi.types.JSContext;
import com.intellij.lang.javascript.psi.types.JSNamedTypeFactory;
import com.intellij.lang.javascript.psi.types.JSTypeContext;
import com.intellij.lang.javascript.psi.types.evaluable.JSClassExpressionType;
import com.intellij.lang.javascript.psi.util.JSUtils;
import com.intellij.psi.PsiElement;
import com.intellij.psi.stubs.IStubElementType;
import com.intellij.psi.tree.IElementType;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class JSStubIndexingUtils {
  /**
   * Adds one implicit Namespace element for every component of elementNs, from the innermost name
   * outward; for a.b.c it adds c in a.b, then b in a, then a with a null namespace. A null
   * elementNs adds nothing.
   */
  public static void addImplicitNamespaces(@Nullable JSQualifiedName elementNs, @NotNull Collection<? super JSImplicitElement> outElements, @Nullable PsiElement element) {
    JSQualifiedName parent = elementNs;
    while (parent != null) {
      // Each element is named by the current component and placed in that component's parent, so
      // the whole chain can be found by index lookups.
      JSImplicitElementImpl.Builder builder =
          new JSImplicitElementImpl.Builder(parent.getName(), element)
            .setNamespace(parent.getParent())
            .setProperties(JSImplicitElement.Property.MinorImportance)
            .setType(JSImplicitElement.Type.Namespace);

      outElements.add(new JSImplicitElementImpl(builder));
      // Stepping to the parent ends the loop once the top-level component, whose parent is null,
      // has been added.
      parent = parent.getParent();
    }
  }

  public static void processExtendCall(@NotNull JSReferenceExpression typeExpression,
                                       @NotNull JSReferenceExpression baseTypeExpression,
                                       @NotNull JSContext extensionContext,
                                       @NotNull JSElementIndexingData outIndexingData) {
    // Both expressions are resolved with the same extension context before the namespace-based
    // overload records the pair.
    processExtendCall(
      getNamespaceFromReferenceExpression(typeExpression, extensionContext),
      getNamespaceFromReferenceExpression(baseTypeExpression, extensionContext),
      outIndexingData
    );
  }

  @NotNull
  public static JSNamespace getNamespaceFromReferenceExpression(@NotNull JSReferenceExpression referenceExpression, @NotNull JSContext jsContext) {
    // Local evaluation is tried first; building a namespace from the reference expression itself
    // is only the fallback when that gives null.
    JSNamespace ns = JSSymbolUtil.evaluateNamespaceLocally(referenceExpression);
    if (ns == null) ns = JSSymbolUtil.createNamespaceFromReferenceExpression(referenceExpression, jsContext, true);

    JSQualifiedName qualifiedName;
    if (ns != null) {
      qualifiedName = ns.getQualifiedName();
      // The namespace's own context is merged in only when it is known, so an UNKNOWN context
      // never weakens the caller's context.
      if (ns.getJSContext() != JSContext.UNKNOWN) jsContext = JSTypeUtils.combineJSContexts(jsContext, ns.getJSContext());
    } else {
      qualifiedName = null;
    }
    // A namespace is returned even when nothing resolved, carrying a null qualified name, which is
    // why the result is never null.
    return JSNamedTypeFactory.createNamespace(qualifiedName, jsContext, referenceExpression, false);
  }

  public static void processExtendCall(@NotNull JSNamespace ns, @NotNull JSNamespace baseNs,
                                       @NotNull JSElementIndexingData outIndexingData) {
    JSQualifiedName qName = ns.getQualifiedName();
    JSQualifiedName baseQName = baseNs.getQualifiedName();

    // Without a qualified name on both sides there is nothing to serialize, so no base type is
    // recorded.
    if (qName == null || baseQName == null) return;
    // Only the parents are checked: A.prototype may still be recorded, but A.prototype.B is
    // skipped because its parent path contains prototype.
    if (containsPrototypeComponent(qName.getParent()) || containsPrototypeComponent(baseQName.getParent())) return;

    outIndexingData.addBaseType(JSBaseTypesIndex.serializeHierarchyElement(ns), JSBaseTypesIndex.serializeHierarchyElement(baseNs));
  }

  private static boolean containsPrototypeComponent(@Nullable JSQualifiedName qualifiedName) {
    while (qualifiedName != null) {
      // The comparison is against a whole component, so a name such as prototypeX does not match.
      if ("prototype".equals(qualifiedName.getName())) return true;
      qualifiedName = qualifiedName.getParent();
    }
    return false;
  }

  public static boolean keepsInitializerStub(@NotNull JSInitializerOwner initializerOwner) {
    return isInStubTree(initializerOwner.getInitializer());
  }

  public static boolean isInStubTree(@Nullable JSExpression element) {
    // Parentheses are removed first, so (x) is judged by x itself.
    element = JSUtils.unparenthesize(element);
    if (element == null) return false;
    ASTNode elementNode = element.getNode();
    final IElementType initializerElementType = elementNode.getElementType();
    // An element counts as in the stub tree only if its element type is a stub type and that type
    // also agrees to create a stub for this node.
    return initializerElementType instanceof IStubElementType && ((IStubElementType)initializerElementType).shouldCreateStub(elementNode);
  }

  public static boolean needSerializeType(@NotNull JSCachingTypeOwner psi, @Nullable JSType type) {
    // A type is serialized only when the declaration type cannot already be computed in a
    // stub-safe way, which avoids storing it twice.
    return type != null && psi.calculateDeclarationTypeStubSafe() == null;
  }

  public static boolean isAstBasedTypeFromJSDoc(@Nullable JSType type) {
    return type != null && type.getSourceElement() instanceof JSDocComment;
  }

  @Nullable
  public static JSQualifiedName getResolvedQualifiedName(@NotNull JSNamespace namespace) {
    // The resolved type text is parsed as a namepath, so the result can differ from the unresolved
    // qualified name.
    return namespace.hasQualifiedName() ? JSQualifiedNameImpl.fromNamepath(namespace.getResolvedTypeText()) : null;
  }

  @Nullable
  public static String getNamespaceForIndexing(@NotNull JSNamespace namespace, boolean allowResolve) {
    final JSQualifiedName namespaceIncludingLocal = allowResolve ? getResolvedQualifiedName(namespace) : namespace.getQualifiedName();
    // The qualified name is preferred; with none, a class expression type is serialized with its
    // type context reset to UNKNOWN, and any other namespace gives null.
    return namespaceIncludingLocal != null ?
           namespaceIncludingLocal.getQualifiedName() : namespace instanceof JSClassExpressionType ?
                                                        JSTypeUtils.serializeType(namespace.copyWithTypeContext(JSTypeContext.UNKNOWN)):
                                                        null;
  }
}
