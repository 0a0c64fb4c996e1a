/*
 * Provides lookups over JavaScript and TypeScript PSI that read stub children, stub parents and
 * stub siblings when a stub is attached, and otherwise fall back to walking AST nodes or PSI
 * children. Local name resolution is handed to the dialect's stub-based scope handler through
 * processDeclarationsInScope. buildStubBasedNamesMap feeds declarations gathered by
 * addDescendantsRecursively into a map keyed by name hash. calculateMeaningfulElements follows
 * variables, properties, definitions, imports and export assignments through their initializers or
 * referenced modules until a chain ends, and calculatePossibleFunctions builds on it to collect
 * callable signatures. The remaining helpers locate doc comments, returned expressions, direct
 * children and siblings using the same stub-first, AST-second pattern.
 */
package com.intellij.lang.javascript.psi.util;

import com.intellij.extapi.psi.StubBasedPsiElementBase;
import com.intellij.javascript.JSFunctionWithSubstitutor;
import com.intellij.lang.ASTNode;
import com.intellij.lang.FileASTNode;
import com.intellij.lang.ecmascript6.ES6StubElementTypes;
import com.intellij.lang.ecmascript6.psi.ES6Class;
import com.intellij.lang.ecmascript6.psi.ES6ExportDefaultAssignment;
import com.intellij.lang.ecmascript6.psi.ES6ImportExportSpecifier;
import com.intellij.lang.ecmascript6.psi.ES6ImportExportSpecifierAlias;
import com.intellij.lang.ecmascript6.psi.ES6ImportedExportedDefaultBinding;
import com.intellij.lang.ecmascript6.psi.ES6Property;
import com.intellij.lang.ecmascript6.psi.JSExportAssignment;
import com.intellij.lang.ecmascript6.resolve.ES6PsiUtil;
import com.intellij.lang.ecmascript6.resolve.JSFileReferencesUtil;
import com.intellij.lang.javascript.DialectDetector;
import com.intellij.lang.javascript.JSElementTypes;
import com.intellij.lang.javascript.JSExtendedLanguagesTokenSetProvider;
import com.intellij.lang.javascript.JSStubElementTypes;
import com.intellij.lang.javascript.dialects.JSDialectSpecificHandlersFactory;
import com.intellij.lang.javascript.documentation.JSDocumentationUtils;
import com.intellij.lang.javascript.ecmascript6.TypeScriptSignatureChooser;
import com.intellij.lang.javascript.ecmascript6.TypeScriptUtil;
import com.intellij.lang.javascript.frameworks.amd.JSAmdModulesIndex;
import com.intellij.lang.javascript.frameworks.amd.JSAmdPsiUtil;
import com.intellij.lang.javascript.frameworks.commonjs.CommonJSUtil;
import com.intellij.lang.javascript.frameworks.gcl.JSGclModuleReference;
import com.intellij.lang.javascript.frameworks.gcl.JSGclReferenceContributor;
import com.intellij.lang.javascript.index.JSSymbolUtil;
import com.intellij.lang.javascript.psi.JSArgumentList;
import com.intellij.lang.javascript.psi.JSAssignmentExpression;
import com.intellij.lang.javascript.psi.JSCallExpression;
import com.intellij.lang.javascript.psi.JSDefinitionExpression;
import com.intellij.lang.javascript.psi.JSDestructuringProperty;
import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.lang.javascript.psi.JSElementBase;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSField;
import com.intellij.lang.javascript.psi.JSFile;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSFunctionExpression;
import com.intellij.lang.javascript.psi.JSFunctionItem;
import com.intellij.lang.javascript.psi.JSImplicitElementProvider;
import com.intellij.lang.javascript.psi.JSInitializerOwner;
import com.intellij.lang.javascript.psi.JSLiteralExpression;
import com.intellij.lang.javascript.psi.JSNamedElement;
import com.intellij.lang.javascript.psi.JSNamedExpression;
import com.intellij.lang.javascript.psi.JSObjectLiteralExpression;
import com.intellij.lang.javascript.psi.JSParameter;
import com.intellij.lang.javascript.psi.JSProperty;
import com.intellij.lang.javascript.psi.JSQualifiedName;
import com.intellij.lang.javascript.psi.JSQualifiedNameImpl;
import com.intellij.lang.javascript.psi.JSRecursiveWalkingElementVisitor;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.JSReturnStatement;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeDeclarationOwner;
import com.intellij.lang.javascript.psi.JSVarStatement;
import com.intellij.lang.javascript.psi.JSVariable;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptClass;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptFunction;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptImportStatement;
import com.intellij.lang.javascript.psi.ecmal4.JSQualifiedNamedElement;
import com.intellij.lang.javascript.psi.impl.JSDestructuringPropertyReference;
import com.intellij.lang.javascript.psi.impl.JSFileBaseImpl;
import com.intellij.lang.javascript.psi.impl.JSLiteralExpressionImpl;
import com.intellij.lang.javascript.psi.impl.JSPsiImplUtils;
import com.intellij.lang.javascript.psi.impl.JSStubElementImpl;
import com.intellij.lang.javascript.psi.jsdoc.JSDocComment;
import com.intellij.lang.javascript.psi.resolve.JSResolveResult;
import com.intellij.lang.javascript.psi.resolve.JSResolveUtil;
import com.intellij.lang.javascript.psi.resolve.JSScopeNamesCache;
import com.intellij.lang.javascript.psi.stubs.JSElementIndexingData;
import com.intellij.lang.javascript.psi.stubs.JSFunctionExpressionStub;
import com.intellij.lang.javascript.psi.stubs.JSImplicitElement;
import com.intellij.lang.javascript.psi.stubs.JSLiteralExpressionStub;
import com.intellij.lang.javascript.psi.stubs.JSObjectLiteralExpressionStub;
import com.intellij.lang.javascript.psi.stubs.JSReturnStatementStub;
import com.intellij.lang.javascript.psi.stubs.TypeScriptProxyImplicitElementWithBackingItem;
import com.intellij.lang.javascript.psi.stubs.impl.JSImplicitFunctionImpl;
import com.intellij.lang.javascript.psi.stubs.impl.StubTreeUtil;
import com.intellij.lang.javascript.psi.types.evaluable.JSReferenceType;
import com.intellij.lang.javascript.psi.types.evaluable.JSRequireCallExpressionType;
import com.intellij.lang.typescript.TypeScriptElementTypes;
import com.intellij.lang.typescript.psi.TypeScriptPsiUtil;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.IntRef;
import com.intellij.openapi.util.ThrowableComputable;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiPolyVariantReference;
import com.intellij.psi.PsiReference;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.psi.ResolveResult;
import com.intellij.psi.StubBasedPsiElement;
import com.intellij.psi.SyntaxTraverser;
import com.intellij.psi.impl.source.PsiFileImpl;
import com.intellij.psi.impl.source.tree.LazyParseablePsiElement;
import com.intellij.psi.impl.source.tree.TreeUtil;
import com.intellij.psi.scope.PsiScopeProcessor;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.stubs.IStubElementType;
import com.intellij.psi.stubs.ObjectStubBase;
import com.intellij.psi.stubs.PsiFileStub;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.stubs.StubIndex;
import com.intellij.psi.stubs.StubIndexKey;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.AstLoadingFilter;
import com.intellij.util.Processor;
import com.intellij.util.SmartList;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.containers.JBIterable;

import it.unimi.dsi.fastutil.ints.Int2ObjectMap;
import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Spliterator;
import java.util.Spliterators;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Utility class for stub-based PSI operations that avoids AST-tree loading unless absolutely necessary.
 * The class contains analogues of PsiTreeUtil methods and JSResolveUtil methods that use index-data instead of AST tree loading where possible
 *
 */
@SuppressWarnings({"StaticInitializerReferencesSubClass", "StaticPseudoFunctionalStyleMethod"})
public final class JSStubBasedPsiTreeUtil {

  @Nullable
  public static PsiElement resolveLocally(@NotNull String name, @NotNull PsiElement context) {
    // Includes definitions by passing true, unlike resolveLocallyWithMergedResults, whose short
    // form passes false.
    return resolveLocally(name, context, true);
  }

  @Nullable
  public static PsiElement resolveLocally(@NotNull String name, @NotNull PsiElement context, boolean includeDefinitions) {
    // A dotted name such as "a.b" returns null at once, without any scope being scanned.
    if (name.contains(".")) return null;
    // The processor keeps the first declaration the scope walk reports for this name;
    // includeDefinitions is handed to it unchanged.
    JSFindFirstResolveProcessor processor = new JSFindFirstResolveProcessor(name, includeDefinitions);
    // Passes true as includeParentScopes to the dialect handler; the result is read from the
    // processor, not from the walk's return value.
    processDeclarationsInScope(context, processor, true);
    return processor.getResult();
  }

  public static @NotNull List<PsiElement> resolveLocallyWithMergedResults(@NotNull String name, @NotNull PsiElement context) {
    // This short form passes false for includeDefinitions, the opposite default of the
    // single-result resolveLocally.
    return resolveLocallyWithMergedResults(name, context, false);
  }

  public static @NotNull List<PsiElement> resolveLocallyWithMergedResults(@NotNull String name, @NotNull PsiElement context, boolean includeDefinitions) {
    // Dotted names give an empty list rather than null, mirroring the single-result variant.
    if (name.contains(".")) return Collections.emptyList();
    // The merge processor gathers every matching declaration the walk reports, instead of stopping
    // at the first.
    JSMergeResolveProcessor processor = new JSMergeResolveProcessor(name, includeDefinitions);
    processDeclarationsInScope(context, processor, true);
    return processor.getResults();
  }

  public static boolean processDeclarationsInScope(final @NotNull PsiElement context,
                                                   final @NotNull PsiScopeProcessor processor,
                                                   boolean includeParentScopes) {
    // The scope walk itself is dialect specific: the handler picked for the context's dialect does
    // the work, and its boolean result is returned as is.
    return JSDialectSpecificHandlersFactory.forElement(context).getStubBasedScopeHandler().processDeclarationsInScope(context, processor, includeParentScopes);
  }

  public static boolean hasStub(@NotNull PsiElement scope) {
    // True only while a stub is actually attached: to a stub-based element through getStub, or to
    // a file through getStubTree; any other PSI type gives false.
    return scope instanceof StubBasedPsiElementBase && ((StubBasedPsiElementBase<?>)scope).getStub() != null
           || scope instanceof PsiFileImpl && ((PsiFileImpl)scope).getStubTree() != null;
  }

  public static boolean isStubBased(@NotNull PsiElement element) {
    // Broader than hasStub: it also accepts an element with a green stub, or one whose element
    // type would create a stub for its node, so an element currently backed by AST can still
    // count.
    return element instanceof StubBasedPsiElementBase && (
      ((StubBasedPsiElementBase<?>)element).getGreenStub() != null ||
      ((StubBasedPsiElementBase<?>)element).getElementType().shouldCreateStub(element.getNode())
    );
  }


  // Element types that buildStubBasedNamesMap treats as named declarations: type members,
  // functions, classes, variables, modules, definition expressions, ES6 import and export
  // specifiers and bindings, TypeScript import statements and type aliases.
  final static TokenSet DECLARATIONS_TOKEN_SET =
    TokenSet.orSet(
      TypeScriptElementTypes.TYPE_MEMBERS, JSElementTypes.FUNCTION_DECLARATIONS, JSElementTypes.FUNCTION_EXPRESSIONS, JSExtendedLanguagesTokenSetProvider.CLASSES,
      JSExtendedLanguagesTokenSetProvider.VARIABLES, JSExtendedLanguagesTokenSetProvider.MODULES,
      TokenSet.create(
        JSStubElementTypes.DEFINITION_EXPRESSION,
        ES6StubElementTypes.IMPORT_SPECIFIER, ES6StubElementTypes.IMPORT_SPECIFIER_ALIAS, ES6StubElementTypes.IMPORTED_BINDING,
        ES6StubElementTypes.NAMESPACE_EXPORT,
        ES6StubElementTypes.EXPORT_SPECIFIER, ES6StubElementTypes.EXPORT_SPECIFIER_ALIAS, ES6StubElementTypes.EXPORTED_DEFAULT_BINDING,
        TypeScriptElementTypes.IMPORT_STATEMENT,
        JSStubElementTypes.TYPESCRIPT_TYPE_ALIAS
      )
    );

  // builds a map from name hash to declarations in scope, using stub data where available
  public static @NotNull Int2ObjectMap<Object> buildStubBasedNamesMap(@NotNull PsiElement scope) {
    // Keys are String.hashCode values of names rather than the names themselves, so names with
    // equal hashes fall under one key; values are stored in the compact form that
    // JSScopeNamesCache.addElementCompact chooses, hence Object.
    final Int2ObjectMap<Object> defs = new Int2ObjectOpenHashMap<>();
    List<PsiElement> declarations = new ArrayList<>();
    // Descent stops at SCOPE_ELEMENTS, so declarations inside nested scopes are left out, while a
    // nested scope that is itself in the declaration set is still added. The context argument has
    // no effect here because the counter is null.
    addDescendantsRecursively(
      scope,
      DECLARATIONS_TOKEN_SET,
      JSExtendedLanguagesTokenSetProvider.SCOPE_ELEMENTS,
      scope,
      null,
      declarations);
    for (PsiElement declaration : declarations) {
      // Declarations whose name is rejected by extractNameIfAcceptable add nothing to the map.
      String name = extractNameIfAcceptable(declaration);
      if (name == null) continue;
      JSScopeNamesCache.addElementCompact(defs, (JSElement)declaration, name.hashCode());
    }
    return defs;
  }

  static @Nullable String extractNameIfAcceptable(@NotNull PsiElement declaration) {
    // Returns the name under which a gathered declaration enters the names map, or null to leave
    // it out.
    if (declaration instanceof JSDefinitionExpression) {
      JSDefinitionExpression definitionExpression = (JSDefinitionExpression)declaration;
      // Only definitions without a namespace qualifier are kept; a qualified definition returns
      // null.
      return definitionExpression.getNamespace() == null ? definitionExpression.getName() : null;
    }
    else if (declaration instanceof JSNamedElement) {
      // Named expressions are excluded unless their context is an export default assignment; every
      // other named element contributes its own name, which may be null.
      return declaration instanceof JSNamedExpression && !(declaration.getContext() instanceof ES6ExportDefaultAssignment)
             ? null : ((JSNamedElement)declaration).getName();
    }
    else if (declaration instanceof ES6ImportExportSpecifier) {
      // An aliased specifier contributes no name here; an unaliased one contributes its declared
      // name.
      return ((ES6ImportExportSpecifier)declaration).getAlias() == null
             ? ((ES6ImportExportSpecifier)declaration).getDeclaredName()
             : null;
    }
    return null;
  }

  // NOTE: constrained version of PsiTreeUtil.getContextOfType - walks up the stub tree if a stub is available,
  //  otherwise walks up the AST
  public static @Nullable PsiElement getContextOfType(@NotNull PsiElement element, @NotNull TokenSet types, boolean strict) {
    // With strict set, a file has no context above it, so the search ends at once.
    if (strict && element instanceof PsiFile) return null;
    // Strict mode begins at the context, so the element itself is never returned; in non-strict
    // mode the element can match itself.
    if (strict) element = element.getContext();
    if (element == null) return null;
    StubElement<?> stub = null;
    if (element instanceof StubBasedPsiElementBase) {
      stub = ((StubBasedPsiElementBase<?>)element).getStub();
    }
    else if (element instanceof PsiFileImpl) {
      stub = ((PsiFileImpl)element).getStub();
    }
    // Stub path: it climbs parent stubs only, so no AST is loaded while searching.
    if (stub != null) {
      while (stub != null) {
        PsiElement psi = stub.getPsi();
        // Reaching the file stub always ends the climb; the file is returned only when its own
        // element type is in the set, otherwise null.
        if (stub instanceof PsiFileStub) {
          return types.contains(((PsiFileStub<?>)stub).getType()) ? psi : null;
        }
        if (types.contains(stub.getStubType())) {
          return psi;
        }
        stub = stub.getParentStub();
      }
    }
    else {
      // AST path: the first pass tests the element's own node; after that TreeUtil.findParent
      // jumps straight to the nearest ancestor whose type is in the set, or to null, so every
      // later pass either matches or ends.
      for (ASTNode node = element.getNode(); node != null; node = TreeUtil.findParent(node, types)) {
        if (types.contains(node.getElementType())) {
          return node.getPsi();
        }
        // A file node whose type is not in the set stops the climb with null.
        if (node instanceof FileASTNode) return null;
      }
    }
    return null;
  }

  // attempts to resolve a reference without generic psi resolve mechanism, loading stubs if needed, but avoiding the full AST tree load
  // returns null if the reference can't be resolved locally
  public static @Nullable PsiElement resolveReferenceLocally(@NotNull PsiPolyVariantReference reference, @Nullable String referenceName) {
    // A null name cannot be resolved, so null is returned before any lookup.
    if (referenceName == null) return null;
    PsiElement element = reference.getElement();
    // Passes false so that definition expressions are not counted as local declarations for the
    // reference.
    PsiElement localElement = JSStubBasedPsiTreeUtil.resolveLocally(referenceName, element, false);
    if (localElement == null) {
      PsiFile file = element.getContainingFile();
      // When the first lookup fails and the containing file has a context element, the lookup
      // repeats from that element with the same rules.
      PsiElement context = JSResolveUtil.getContext(file);
      if (context != null) {
        localElement = JSStubBasedPsiTreeUtil.resolveLocally(referenceName, context, false);
      }
    }
    return localElement;
  }

  public static @NotNull <T extends PsiElement> Collection<T> findDescendants(@NotNull PsiElement element,
                                                                              @NotNull IStubElementType<?, T> elementType) {
    // Wraps the single stub type in a token set and uses the form that never stops descending.
    return findDescendants(element, TokenSet.create(elementType));
  }

  public static @NotNull <T extends PsiElement> Collection<T> findDescendants(@NotNull PsiElement element,
                                                                              @NotNull TokenSet elements) {
    // An empty stop set means the walk descends through every child of every matched or unmatched
    // element.
    return findDescendants(element, elements, TokenSet.EMPTY);
  }

  // This method does depth-first scanning of descendant elements
  // It uses stubs where available and falls back to the AST otherwise
  public static @NotNull <T extends PsiElement> List<T> findDescendants(@NotNull PsiElement element,
                                                                        @NotNull TokenSet elements,
                                                                        @NotNull TokenSet stopAt) {
    // Results come in depth-first pre-order: a matching element is added before any of its
    // matching descendants.
    ArrayList<T> result = new ArrayList<>();
    addDescendantsRecursively(element, elements, stopAt, null, null, result);
    return result;
  }

  @SuppressWarnings("unchecked")
  private static <T extends PsiElement> void addDescendantsRecursively(
    @NotNull PsiElement container,
    @NotNull TokenSet targetElements,
    @NotNull TokenSet stopAt,
    @Nullable PsiElement context,
    @Nullable IntRef outTargetElementsBeforeContext,
    Collection<T> out) {
    // Only files, stub-based elements and lazy-parseable elements are scanned; for any other
    // starting element, findDescendants returns an empty list.
    if (!(container instanceof PsiFileImpl ||
          container instanceof StubBasedPsiElementBase ||
          container instanceof LazyParseablePsiElement)) {
      return;
    }
    // A lazy-parseable element gets a null stub here and therefore always takes the AST path.
    StubElement<?> stub = container instanceof PsiFileImpl
                        ? ((PsiFileImpl)container).getStub()
                        : container instanceof StubBasedPsiElementBase
                          ? ((StubBasedPsiElementBase<?>)container).getStub()
                          : null;
    if (stub != null) {
      // In stub mode only children that have stubs are visited, so elements of non-stub types
      // under this container are not seen; the AST path sees every node.
      List<StubElement> stubs = stub.getChildrenStubs();
      for (StubElement child : stubs) {
        PsiElement psi = child.getPsi();
        // Records how many targets were collected before the walk reached context, for example 2
        // when two targets precede it; with no counter the comparison is skipped.
        if (psi == context && outTargetElementsBeforeContext != null) {
          outTargetElementsBeforeContext.set(out.size());
        }
        IStubElementType<?, ?> type = child.getStubType();
        // A child whose type is both a target and a stop type is added but not descended into.
        if (targetElements.contains(type)) {
          out.add((T)psi);
        }
        if (!stopAt.contains(type)) {
          // recursively expand children
          addDescendantsRecursively(psi, targetElements, stopAt, context, outTargetElementsBeforeContext, out);
        }
      }
    }
    else {
      // Without a stub the rest of this subtree is scanned as AST nodes, and context is converted
      // to its node so the identity check still works there.
      addDescendantsRecursively(
        container.getNode(), targetElements, stopAt, context != null ? context.getNode() : null, outTargetElementsBeforeContext, out);
    }
  }

  private static <T extends PsiElement> void addDescendantsRecursively(
    @NotNull ASTNode container,
    @NotNull TokenSet targetElements,
    @NotNull TokenSet stopAt,
    @Nullable ASTNode context,
    @Nullable IntRef outTargetElementsBeforeContext,
    Collection<T> out) {
    // Visits every child node in order, including whitespace and comments; the add and stop rules
    // match the stub version.
    for (ASTNode child = container.getFirstChildNode(); child != null; child = child.getTreeNext()) {
      // Context is matched by node identity, so the counter is only set when the walk reaches
      // exactly that node.
      if (child == context && outTargetElementsBeforeContext != null) {
        outTargetElementsBeforeContext.set(out.size());
      }
      IElementType type = child.getElementType();
      if (targetElements.contains(type)) {
        //noinspection unchecked
        out.add((T)child.getPsi());
      }
      if (!stopAt.contains(type)) {
        addDescendantsRecursively(child, targetElements, stopAt, context, outTargetElementsBeforeContext, out);
      }
    }
  }


  public static @Nullable JSDocComment findDocComment(@NotNull PsiElement element) {
    // Returns the doc comment for the element, taken from stub children when a stub is attached
    // and from the general lookup otherwise, and returns it only if
    // JSDocumentationUtils.mayRelateTo accepts it.
    JSDocComment candidate = null;
    if (element instanceof StubBasedPsiElementBase && ((StubBasedPsiElementBase<?>)element).getStub() != null) {
      candidate = findOwnDocCommentForStub((StubBasedPsiElementBase<?>)element);
    }
    else {
      PsiComment docComment = JSDocumentationUtils.findDocComment(element);
      // The general lookup can return any PsiComment; anything that is not a JSDoc comment is
      // discarded.
      if (docComment instanceof JSDocComment) {
        candidate = (JSDocComment)docComment;
      }
    }
    return candidate != null && JSDocumentationUtils.mayRelateTo(candidate, element) ? candidate : null;
  }

  public static @Nullable JSDocComment findOwnDocComment(@NotNull PsiElement element) {
    // The stub path is the same as in findDocComment; only the AST fallback differs, using
    // JSDocumentationUtils.findOwnDocComment.
    JSDocComment candidate = null;
    if (element instanceof StubBasedPsiElementBase && ((StubBasedPsiElementBase<?>)element).getStub() != null) {
      candidate = findOwnDocCommentForStub((StubBasedPsiElementBase<?>)element);
    }
    else {
      JSDocComment docComment = JSDocumentationUtils.findOwnDocComment(element);
      if (docComment != null) {
        candidate = docComment;
      }
    }
    return candidate != null && JSDocumentationUtils.mayRelateTo(candidate, element) ? candidate : null;
  }

  private static @Nullable JSDocComment findOwnDocCommentForStub(@NotNull StubBasedPsiElementBase<?> element) {
    // For a definition expression the doc comment is expected as the previous sibling of its
    // context, found through stub siblings when possible; without a context the result is null.
    if (element instanceof JSDefinitionExpression) {
      PsiElement context = ((JSDefinitionExpression)element).getContext();
      if (context != null) {
        final PsiElement prevSibling = getPrevSibling(context);
        return prevSibling instanceof JSDocComment ? (JSDocComment)prevSibling : null;
      }
      return null;
    }
    else if (element instanceof JSVariable) {
      // A variable's own doc child comes first; if there is none, the lookup moves to the
      // enclosing var statement, so every variable of one statement can share that statement's
      // comment.
      JSDocComment varChild = (JSDocComment)element.getStubOrPsiChild(JSStubElementTypes.DOC_COMMENT);
      if (varChild != null) return varChild;
      PsiElement context = element.getContext();
      // The statement must also be stub-based, because getStubOrPsiChild is only available on
      // StubBasedPsiElementBase.
      if (context instanceof JSVarStatement && context instanceof StubBasedPsiElementBase) {
        element = (StubBasedPsiElementBase<?>)context;
      }
    }
    // For any other element, and for a variable after the switch to its statement, this is the doc
    // child of the element itself, or null.
    return (JSDocComment)element.getStubOrPsiChild(JSStubElementTypes.DOC_COMMENT);
  }

  public static @Nullable PsiElement getNextSibling(@NotNull PsiElement element) {
    // With a stub attached, the result is the next sibling stub's PSI and null at the end, so
    // whitespace and other non-stub nodes are never returned; without a stub it is the plain PSI
    // sibling, which may be whitespace.
    if (element instanceof StubBasedPsiElementBase) {
      StubElement<?> stub = ((StubBasedPsiElementBase<?>)element).getStub();
      if (stub != null) {
        StubElement<?> nextSibling = StubTreeUtil.getNextSibling(stub);
        return nextSibling != null ? nextSibling.getPsi() : null;
      }
    }
    return element.getNextSibling();
  }

  public static @Nullable PsiElement getPrevSibling(@NotNull PsiElement element) {
    // Mirrors getNextSibling: stub siblings only when a stub is attached, plain PSI siblings
    // otherwise.
    if (element instanceof StubBasedPsiElementBase) {
      StubElement<?> stub = ((StubBasedPsiElementBase<?>)element).getStub();
      if (stub != null) {
        StubElement<?> prevSibling = StubTreeUtil.getPrevSibling(stub);
        return prevSibling != null ? prevSibling.getPsi() : null;
      }
    }
    return element.getPrevSibling();
  }

  public static @NotNull <T extends JSExpression> Collection<T> findReturnedExpressions(@NotNull JSFunction function,
                                                                                        @NotNull Class<? extends T> @NotNull ... classes) {
    // Keeps only returned expressions that are instances of at least one of the given classes; the
    // cast to T relies on that filter.
    return findReturnedExpressions(function)
      .stream()
      .filter(c -> PsiTreeUtil.instanceOf(c, classes))
      .map(c -> (T)c)
      .collect(Collectors.toList());
  }

  // Return statements are the only targets, and nested function declarations and expressions are
  // stop types, so returns of inner functions are not attributed to the outer one.
  private static final TokenSet RETURN_STATEMENT_TOKEN_SET = TokenSet.create(JSStubElementTypes.RETURN_STATEMENT);
  private static final TokenSet FUNCTIONS_TOKEN_SET = TokenSet.orSet(
    JSElementTypes.FUNCTION_DECLARATIONS, JSElementTypes.FUNCTION_EXPRESSIONS
  );

  public static @NotNull List<JSExpression> findReturnedExpressions(@NotNull JSFunction function) {
    List<JSExpression> candidates = new SmartList<>();
    // Falls back to PSI whenever the function is not stub-based or its stub is not attached, for
    // example after its AST has been loaded.
    if (!(function instanceof StubBasedPsiElement) || ((StubBasedPsiElement<?>)function).getStub() == null) {
      // Stub missing, use psi-tree-based approach
      JSExpression expression = JSPsiImplUtils.getReturnedExpressionIfShorthandArrowFunction(function);
      expression = JSUtils.unparenthesize(expression);
      // A non-null value means a shorthand arrow body; in that case return statements are not
      // searched at all.
      if (expression != null) {
        candidates.add(expression);
      }
      else {
        function.acceptChildren(new JSRecursiveWalkingElementVisitor() {
          @Override
          public boolean visitAsFunction(@NotNull JSFunction function) {
            return true;
          }

          // Return statements without an expression, such as a bare return, add nothing.
          @Override
          public void visitJSReturnStatement(@NotNull JSReturnStatement node) {
            JSExpression expression = node.getExpression();
            if (expression != null) {
              candidates.add(expression);
            }
          }
        });
      }
      return candidates;
    }

    Collection<? extends StubBasedPsiElement<?>> candidateParents;
    // For a shorthand arrow function the function itself is the stub parent of its returned
    // expression.
    if (function.isShorthandArrowFunction()) {
      candidateParents = Collections.singletonList((StubBasedPsiElement<?>)function);
    }
    else {
      // Otherwise the candidates are the return statements of this function only, because nested
      // functions are stop types.
      candidateParents = findDescendants(function, RETURN_STATEMENT_TOKEN_SET, FUNCTIONS_TOKEN_SET);
    }
    for (StubBasedPsiElement<?> statement : candidateParents) {
      StubElement<?> parentStub = statement.getStub();
      // A stub keeps the returned expression only when its flag says so; when it does not, nothing
      // is added, so stub mode can report fewer expressions than the PSI walk.
      boolean keepsReturnedExpressions = parentStub instanceof JSFunctionExpressionStub
                                         ? ((JSFunctionExpressionStub)parentStub).keepsShorthandArrowFunctionReturnedExpression()
                                         : parentStub instanceof JSReturnStatementStub && ((JSReturnStatementStub)parentStub).keepsReturnedExpressionStub();
      if (keepsReturnedExpressions) {
        StubElement<?> expressionStub = StubTreeUtil
          .findChildStubByType(parentStub, JSExtendedLanguagesTokenSetProvider.EXPRESSIONS, false);
        if (expressionStub != null) {
          candidates.add((JSExpression)expressionStub.getPsi());
        }
      }
    }
    return candidates;
  }

  public static @Nullable PsiElement getStubOrPsiChild(@NotNull StubBasedPsiElementBase<?> element, @NotNull final TokenSet filter) {
    // An empty stop set means the first child whose type is in filter wins.
    return getStubOrPsiChild(element, filter, TokenSet.EMPTY);
  }

  // similar to PsiTreeUtil.getStubOrPsiChild - attempts to load psi from stub. If stub is not present does non-expanding AST search
  public static @Nullable PsiElement getStubOrPsiChild(@NotNull StubBasedPsiElementBase<?> element,
                                                       @NotNull final TokenSet filter,
                                                       @NotNull TokenSet stopAt) {
    StubElement<?> stub = element.getStub();
    if (stub != null) {
      // Takes the first direct child stub whose type is in either filter or stopAt. For children
      // [A of a stop type, B of a filter type] the result is null, because A comes first.
      final StubElement<?> child =
        StubTreeUtil.getDirectChildren(stub).filter(childStub -> filter.contains((IElementType)childStub.getStubType()) ||
                                                                 stopAt.contains(childStub.getStubType())).findFirst().orElse(null);
      // A type present in both sets counts as a filter match, so its PSI is returned.
      return child != null ? (filter.contains(child.getStubType()) ? child.getPsi() : null) : null;
    }
    else {
      // The AST fallback scans direct children only and applies the same first-match rule: a
      // filter match returns, a stop match breaks.
      for (ASTNode child = element.getNode().getFirstChildNode(); child != null; child = child.getTreeNext()) {
        IElementType elementType = child.getElementType();
        if (filter.contains(elementType)) return child.getPsi();
        if (stopAt.contains(elementType)) break;
      }
      return null;
    }
  }

  public static PsiElement[] getChildrenByType(JSElement element, TokenSet type) {
    // Only JS files and JS stub elements can answer from the stub; every other element, and any of
    // these without an attached stub, uses its AST children.
    if (element instanceof JSFileBaseImpl || element instanceof JSStubElementImpl) {
      final StubElement stub =
        element instanceof JSFileBaseImpl
        ? ((JSFileBaseImpl)element).getStub()
        : ((JSStubElementImpl<?>)element).getStub();
      if (stub != null) {
        // Matching child stubs are converted to PSI into a JSElement array built by
        // JSElement.ARRAY_FACTORY.
        return stub.getChildrenByType(type, JSElement.ARRAY_FACTORY);
      }
    }
    // Only direct children of the node are matched, not deeper descendants.
    ASTNode[] children = element.getNode().getChildren(type);
    PsiElement[] result = new PsiElement[children.length];
    for (int i = 0; i < children.length; i++) {
      result[i] = children[i].getPsi();
    }
    return result;
  }

  public static @NotNull PsiElement calculateMeaningfulElement(@NotNull PsiElement resolveResult) {
    return calculateMeaningfulElement(resolveResult, null);
  }

  public static @NotNull Collection<PsiElement> calculateMeaningfulElements(@NotNull PsiElement resolveResult) {
    // Both predicates never stop, so the chain is followed until it ends or revisits an element.
    return calculateMeaningfulElements(resolveResult, null, IS_RESOLVING_END, IS_RESOLVING_END);
  }

  public static @NotNull PsiElement calculateMeaningfulElement(@NotNull PsiElement resolveResult, @Nullable Set<? super PsiElement> visited) {
    return calculateMeaningfulElement(resolveResult, visited, IS_RESOLVING_END);
  }

  public static @NotNull PsiElement calculateMeaningfulElement(@NotNull PsiElement resolveResult,
                                                        @Nullable Set<? super PsiElement> visited,
                                                        @NotNull Predicate<? super PsiElement> stopAt) {
    return calculateMeaningfulElement(resolveResult, visited, stopAt, IS_RESOLVING_END);
  }

  public static @NotNull PsiElement calculateMeaningfulElement(@NotNull PsiElement resolveResult,
                                                        @Nullable Set<? super PsiElement> visited,
                                                        @NotNull Predicate<? super PsiElement> stopAt,
                                                        @NotNull Predicate<? super PsiElement> stopBefore) {
    Collection<PsiElement> elements = calculateMeaningfulElements(resolveResult, visited, stopAt, stopBefore);
    // More than one end element is treated as ambiguous, and the original element is returned. For
    // example, a variable whose initializer resolves to two declarations yields the variable
    // itself.
    if (elements.size() > 1) {
      return resolveResult;
    }
    PsiElement element = ContainerUtil.getFirstItem(elements);
    return element != null ? element : resolveResult;
  }

  // never stops the resolve chain early
  private static final Predicate<PsiElement> IS_RESOLVING_END = x -> false;

  public static @NotNull Collection<PsiElement> calculateMeaningfulElements(@NotNull PsiElement resolveResult,
                                                                            @Nullable Set<? super PsiElement> visited,
                                                                            @NotNull Predicate<? super PsiElement> stopAt,
                                                                            @NotNull Predicate<? super PsiElement> stopBefore) {
    // stopAt is tested before the visited check, so a stop element is returned even if it was seen
    // earlier.
    if (stopAt.test(resolveResult)) {
      return ContainerUtil.createMaybeSingletonList(resolveResult);
    }
    if (visited != null) {
      // Cycle guard. The starting element is not placed in the set, which is only created at the
      // first recursion. If a's initializer resolves to b and b's resolves to a, the walk goes a,
      // b, a, then finds b already visited and returns [b].
      if (!visited.add(resolveResult)) {
        return ContainerUtil.createMaybeSingletonList(resolveResult);
      }
    }

    // A name to resolve locally, used only when none of the type-specific branches produced
    // elements.
    String initializerReference = null;
    Collection<PsiElement> referencedElements = new SmartList<>();
    // Set only for JSExportAssignment; it limits which TypeScript functions the local fallback may
    // accept.
    boolean referencedViaExportAssignment = false;

    if (resolveResult instanceof JSVariable) {
      // var X = <node> reference or initializer text </node>;
      JSExpression initializer = ((JSVariable)resolveResult).getInitializerOrStub();
      if (initializer instanceof JSReferenceExpression) {
        // A reference initializer may resolve to several declarations; all of them are followed.
        Collection<PsiElement> elements = JSResolveResult.resolveReference((JSReferenceExpression)initializer);
        if (!elements.isEmpty()) {
          referencedElements.addAll(elements);
        }
      }
      // require call: follow to the elements of the required module
      else if (initializer instanceof JSCallExpression && ((JSCallExpression)initializer).isRequireCall()) {
        referencedElements.addAll(getRequireCallReferencedElement((JSCallExpression)initializer));
      }
      else if (initializer instanceof JSCallExpression &&
               JSGclReferenceContributor.isGoogRequireCall(((JSCallExpression)initializer).getStubSafeMethodExpression())) {
        JSGclModuleReference reference = JSGclReferenceContributor.getGclModuleReference((JSCallExpression)initializer);
        if (reference != null) {
          referencedElements.addAll(JSResolveResult.resolveReference(reference));
        }
      }
      else if (initializer instanceof JSCallExpression) {
        // An immediately invoked function: only the JSFunctionExpression values it returns are
        // followed, and other returned expressions are ignored.
        JSExpression methodExpression = JSUtils.unparenthesize(((JSCallExpression)initializer).getStubSafeMethodExpression());
        if (methodExpression instanceof JSFunctionExpression) {
          Collection<JSFunctionExpression> returnedExpressions =
            findReturnedExpressions((JSFunctionExpression)methodExpression, JSFunctionExpression.class);
          referencedElements.addAll(returnedExpressions);
        }
      }

      // Computed even when a branch above found elements, but it is used only when
      // referencedElements is still empty.
      String initializerText = ((JSVariable)resolveResult).getLiteralOrReferenceInitializerText();
      if (initializerText != null && JSSymbolUtil.isValidPropertyName(initializerText)) {
        initializerReference = initializerText;
      }

      // resolve to destructuring reference if possible
      final PsiElement parent = resolveResult.getParent();
      // Destructuring is tried only when nothing else was found for the variable.
      if (parent instanceof JSDestructuringProperty && referencedElements.isEmpty()) {
        final PsiReference reference = parent.getReference();
        if (reference instanceof JSDestructuringPropertyReference) {
          referencedElements.addAll(JSResolveResult.resolveReference((JSDestructuringPropertyReference)reference));
        }
      }
    }
    else if (resolveResult instanceof JSProperty) {
      // { prop: <node> "reference" </node>
      if (((JSProperty)resolveResult).isGetProperty() && resolveResult instanceof JSFunction) {
        JSType type = ((JSFunction)resolveResult).getReturnType();
        if (type instanceof JSRequireCallExpressionType) {
          referencedElements.addAll(resolveRequireCallReference(resolveResult, ((JSRequireCallExpressionType)type).resolveReferencedModule()));
        }
      }
      else {
        initializerReference = JSPsiImplUtils.getInitializerReference((JSProperty)resolveResult);
      }
    }
    else if (resolveResult instanceof JSDefinitionExpression) {
      // <node> Foo.bar = some.reference </node>
      initializerReference = JSPsiImplUtils.getInitializerReference(((JSDefinitionExpression)resolveResult));

      // A definition can yield both a reference name and a require-call target; the require
      // results take precedence, because the local fallback runs only while the list is empty.
      JSType type = ((JSDefinitionExpression)resolveResult).getJSType();
      if (type instanceof JSRequireCallExpressionType) {
        referencedElements.addAll(resolveRequireCallReference(resolveResult, ((JSRequireCallExpressionType)type).resolveReferencedModule()));
      }
    }
    else if (resolveResult instanceof TypeScriptImportStatement) {
      Collection<? extends PsiElement> importElements = ((TypeScriptImportStatement)resolveResult).findReferencedElements();
      referencedElements.addAll(importElements);
    }
    else if (resolveResult instanceof ES6ImportExportSpecifierAlias) {
      // A null aliased element adds nothing, so the alias itself becomes the end of the chain.
      PsiElement element = ((ES6ImportExportSpecifierAlias)resolveResult).findAliasedElement();
      ContainerUtil.addIfNotNull(referencedElements, element);
    }
    else if (resolveResult instanceof ES6ImportedExportedDefaultBinding) {
      Collection<PsiElement> elements = ((ES6ImportedExportedDefaultBinding)resolveResult).findReferencedElements();
      referencedElements.addAll(elements);
    }
    else if (resolveResult instanceof JSExportAssignment) {
      // module.exports = some.reference
      initializerReference = ((JSExportAssignment)resolveResult).getInitializerReference();
      // Without a reference name, the exported element itself is followed.
      if (initializerReference == null) {
        ContainerUtil.addIfNotNull(referencedElements, ((JSExportAssignment)resolveResult).getStubSafeElement());
      }
      referencedViaExportAssignment = true;
    }
    else if (resolveResult instanceof ES6ImportExportSpecifier) {
      // Only valid resolve results of the specifier are kept.
      ResolveResult[] results = ES6PsiUtil.resolveSymbolForSpecifier((ES6ImportExportSpecifier)resolveResult);
      referencedElements.addAll(JSResolveUtil.getValidResults(results));
    }

    if (initializerReference != null && referencedElements.isEmpty()) {
      // Uses the two-argument resolveLocally, so definitions are included, starting from the scope
      // of resolveResult.
      PsiElement localResolved = resolveLocally(initializerReference, resolveResult);
      if (localResolved != null) {
        // Through an export assignment, a TypeScript function is followed only when it has exactly
        // one overload signature; with two or more, the chain ends at the assignment.
        if (!referencedViaExportAssignment ||
            !(localResolved instanceof TypeScriptFunction) ||
            TypeScriptPsiUtil.getAllOverloadSignatures((TypeScriptFunction)localResolved).size() == 1) {
          ContainerUtil.addIfNotNull(referencedElements, localResolved);
        }
      }
    }

    if (referencedElements.isEmpty()) {
      // Nothing referenced means resolveResult is itself the end of the chain.
      return ContainerUtil.createMaybeSingletonList(resolveResult);
    }

    List<PsiElement> result = new SmartList<>();
    for (PsiElement element : referencedElements) {
      // resolved reference is not yet "visited" - continue the search
      if (visited == null) {
        // Created once and shared by all branches, so an element reached through one referenced
        // element is not expanded again through another. Such an element is then returned as
        // itself, so the result can contain duplicates.
        visited = new HashSet<>();
      }
      // One stopBefore match discards the results already collected from earlier referenced
      // elements, and only resolveResult is returned.
      if (stopBefore.test(element)) {
        return ContainerUtil.createMaybeSingletonList(resolveResult);
      }
      result.addAll(calculateMeaningfulElements(element, visited, stopAt, stopBefore));
    }
    return result;
  }

  public static @NotNull PsiElement calculateTargetElement(@NotNull PsiElement resolveResult) {
    // Follows imports and exports and stops at the first element IS_TARGET accepts, with no
    // stopBefore check.
    return calculateMeaningfulElement(resolveResult, null, IS_TARGET);
  }

  public static @NotNull PsiElement calculateTargetElementForHighlighting(@NotNull PsiElement resolveResult) {
    // Also continues through properties with an initializer reference, and stays on the element
    // that refers to a non-field parameter instead of moving onto the parameter.
    return calculateMeaningfulElement(resolveResult, null, SEMANTIC_HIGHLIGHTING_STOP_AT, SEMANTIC_HIGHLIGHTING_STOP_BEFORE);
  }

  // an element is a target unless it is an import or an export
  private static final Predicate<PsiElement> IS_TARGET = element -> {
    // A variable counts as an import when its nearest initializer, found stub-safely and possibly
    // through destructuring, is a require call, or when it is a parameter initialized from a
    // require argument.
    boolean isImport = false;
    if (element instanceof JSVariable) {
      JSExpression initializer = JSDestructuringUtil.getNearestInitializerStubSafely((JSVariable)element);
      isImport = initializer instanceof JSCallExpression && ((JSCallExpression)initializer).isRequireCall() ||
                 element instanceof JSParameter && JSSymbolUtil.getParameterInitializationIfRequireArgument((JSParameter)element) != null;
    }
    else if (element instanceof TypeScriptImportStatement ||
             element instanceof ES6ImportExportSpecifierAlias ||
             element instanceof ES6ImportedExportedDefaultBinding ||
             element instanceof JSExportAssignment) {
      isImport = true;
    }
    if (isImport) {
      return false;
    }

    boolean isExport = false;
    // A definition expression or shorthand ES6 property counts as an export when its namespace, or
    // its namespace extended by its own name, is a CommonJS export namespace according to
    // CommonJSUtil.isExportNamespace.
    if (element instanceof JSDefinitionExpression || (element instanceof ES6Property && ((ES6Property)element).isShorthanded())) {
      // The casts assume that these two element kinds are both JSQualifiedNamedElement and
      // JSElementBase.
      String name = ((JSQualifiedNamedElement)element).getName();
      JSQualifiedName ns = ((JSElementBase)element).getJSNamespace().getQualifiedName();
      isExport = CommonJSUtil.isExportNamespace(ns) ||
                 name != null && CommonJSUtil.isExportNamespace(JSQualifiedNameImpl.create(name, ns));
    }
    return !isExport;
  };

  private static final Predicate<PsiElement> SEMANTIC_HIGHLIGHTING_STOP_AT =
    element -> {
      // Imports and exports are never stop points; properties whose initializer is a reference are
      // also passed through, and every other element stops the walk.
      if (!IS_TARGET.test(element)) return false;
      if (element instanceof JSProperty && JSPsiImplUtils.getInitializerReference((JSProperty)element) != null) return false;
      return true;
    };

  private static final Predicate<PsiElement> SEMANTIC_HIGHLIGHTING_STOP_BEFORE =
    (element -> element instanceof JSParameter && !TypeScriptPsiUtil.isFieldParameter((JSParameter)element));

  private static @NotNull Collection<PsiElement> getRequireCallReferencedElement(JSCallExpression initializer) {
    // Requires exactly one literal descendant in the call; its significant value is unquoted
    // before module resolution, and a missing literal or value gives an empty list.
    final JSLiteralExpression argument = findRequireCallArgument(initializer);
    final String referencePath = argument != null ? argument.getSignificantValue() : null;
    if (referencePath == null) return ContainerUtil.emptyList();
    return resolveRequireCallReference(initializer, StringUtil.unquoteString(referencePath));
  }

  private static @NotNull Collection<PsiElement> resolveRequireCallReference(@NotNull PsiElement context, @Nullable String unquotedModuleName) {
    if (unquotedModuleName == null) return ContainerUtil.emptyList();
    // The module name is resolved against the file that contains context; no matching file gives
    // an empty list.
    final Collection<PsiElement> files = JSFileReferencesUtil.resolveModuleReference(context.getContainingFile(), unquotedModuleName);
    if (files.isEmpty()) return ContainerUtil.emptyList();

    ArrayList<PsiElement> result = new ArrayList<>();
    for (PsiElement element : files) {
      if (element instanceof JSFile) {
        JSFile file = (JSFile)element;
        Collection<PsiElement> candidates = new SmartList<>();
        // Inside an AMD module, the value of the file's default AMD module is used; otherwise the
        // file's exported elements are used.
        if (JSAmdPsiUtil.isWithinAmdModule(context)) {
          final JSFunctionExpression defaultAmdModule = JSAmdModulesIndex.findDefaultAmdModule(file);
          if (defaultAmdModule != null) {
            JSType returnType = defaultAmdModule.getReturnType();
            // A reference return type is resolved by name locally, starting at the type's source
            // element, or at the module function when that is null.
            if (returnType instanceof JSReferenceType) {
              PsiElement sourceElement = returnType.getSourceElement();
              if (sourceElement == null) sourceElement = defaultAmdModule;
              ContainerUtil.addIfNotNull(candidates, JSStubBasedPsiTreeUtil.resolveLocally(((JSReferenceType)returnType).getReferenceName(), sourceElement));
            }
            else {
              // Any other return type falls back to the expressions the module function returns.
              candidates.addAll(findReturnedExpressions(defaultAmdModule, JSExpression.class));
            }
          }
        }
        else {
          candidates.addAll(JSResolveUtil.getExportedElements(file));
        }
        // The file itself stands in when no candidates were found, so each resolved JS file adds
        // at least one element; files of other kinds are added as they are.
        if (candidates.isEmpty()) {
          result.add(file);
        }
        else {
          result.addAll(candidates);
        }
      }
      else {
        result.add(element);
      }
    }
    return result;
  }

  public static @Nullable JSLiteralExpression findRequireCallArgument(@NotNull JSCallExpression callExpression) {
    final Collection<JSLiteralExpression> expressions = findDescendants(callExpression, JSStubElementTypes.LITERAL_EXPRESSION);
    // Counts literals anywhere under the call, so none, or two and more, give null rather than a
    // guess.
    return expressions.size() == 1 ? expressions.iterator().next() : null;
  }

  public static @Nullable PsiElement findAssociatedElement(@NotNull JSDocComment psiComment) {
    // Returns the element a doc comment documents: the property, function or variable that
    // contains it, or the first variable of a containing var statement, or else the next
    // non-whitespace sibling.
    PsiElement parent = psiComment.getContext(), next = null;
    if (parent instanceof JSProperty || parent instanceof JSFunction || parent instanceof JSVariable) {
      next = parent;
    }
    else if (parent instanceof JSVarStatement) {
      JSVariable[] variables = ((JSVarStatement)parent).getStubSafeVariables();
      if (variables.length > 0) {
        next = variables[0];
      }
    }
    else {
      // The loop body is empty: it only skips whitespace siblings, and in stub mode getNextSibling
      // never returns whitespace at all.
      for (next = getNextSibling(psiComment); next instanceof PsiWhiteSpace; next = getNextSibling(next)) {
      }
      if (next != null) {
        final JSDocComment nextDoc = findDocComment(next);
        // The sibling is rejected when its own doc comment is a different comment, so this comment
        // is not attached to an element that already has one.
        if (nextDoc != null && nextDoc != psiComment) {
          next = null;
        }
      }
    }
    // Applies to every branch: an assignment is replaced by its definition expression when it has
    // one.
    if (next instanceof JSAssignmentExpression) {
      JSDefinitionExpression definitionExpression = ((JSAssignmentExpression)next).getDefinitionExpression();
      if (definitionExpression != null) {
        next = definitionExpression;
      }
    }
    return next;
  }

  /**
   * Stub-safe lookup of the first child expression of the element
   */
  public static @Nullable JSExpression findStubSafeChildExpression(final StubBasedPsiElementBase<?> element) {
    // With a stub, only child stubs of an expression type are searched; without one, the first
    // direct child node of such a type is used.
    StubElement<?> stub = element.getStub();
    if (stub != null) {
      StubElement<?> expressionStub = StubTreeUtil.findChildStubByType(stub, JSExtendedLanguagesTokenSetProvider.EXPRESSIONS, true);
      return expressionStub != null ? (JSExpression)expressionStub.getPsi() : null;
    }
    ASTNode exprNode = element.getNode().findChildByType(JSExtendedLanguagesTokenSetProvider.EXPRESSIONS);
    return exprNode != null ? (JSExpression)exprNode.getPsi() : null;
  }

  public static Stream<? extends PsiElement> getFileOrModuleChildrenStream(@NotNull PsiElement fileOrModule) {
    // Passing null for both filters keeps every child.
    return getFilteredFileOrModuleChildrenStream(fileOrModule, null, null);
  }

  @SuppressWarnings("unchecked")
  public static @NotNull <T extends PsiElement> Stream<T> getFilteredFileOrModuleChildrenStream(
    @NotNull PsiElement fileOrModule,
    @Nullable TokenSet stubSearchFilter,
    @Nullable Class<T> psiSearchFilter) {
    // The green stub is read even when the AST is loaded, so stub-capable files and elements list
    // only their stub children, in stub order; any other element goes straight to the PSI path.
    StubElement<?> stub = null;
    if (fileOrModule instanceof PsiFileImpl) {
      stub = ((PsiFileImpl)fileOrModule).getGreenStub();
    }
    else if (fileOrModule instanceof JSStubElementImpl) {
      stub = ((JSStubElementImpl<?>)fileOrModule).getGreenStub();
    }

    if (stub != null) {
      // The stub filter is applied before PSI is created for a child, and the class filter after;
      // the stream is lazy.
      Stream<T> stream = stub.getChildrenStubs().stream()
        .filter(el -> stubSearchFilter == null || stubSearchFilter.contains(el.getStubType()))
        .map(childStub -> (PsiElement)childStub.getPsi())
        .filter(psi -> psiSearchFilter == null || psiSearchFilter.isInstance(psi))
        .map(psi -> (T)psi);
      return stream;
    }
    // PSI fallback: direct children through SyntaxTraverser, filtered by class first and then by
    // element type.
    JBIterable<? extends PsiElement> iter = SyntaxTraverser.psiTraverser().children(fileOrModule);
    if (psiSearchFilter != null) iter = iter.filter(psiSearchFilter);
    if (stubSearchFilter != null) {
      iter = iter.filter(psi -> {
        ASTNode node = psi.getNode();
        // A child without an AST node passes the element-type filter.
        return node == null || stubSearchFilter.contains(node.getElementType());
      });
    }
    // 16 is Spliterator.ORDERED, so the stream keeps the children in traversal order; it is
    // sequential because parallel is false.
    Spliterator<T> spliterator = (Spliterator<T>)Spliterators.spliteratorUnknownSize(iter.iterator(), 16);
    return StreamSupport.stream(spliterator, false);
  }

  // build list of functions (tracing through references if needed) participating in overload signatures for element
  public static @NotNull Collection<JSFunctionWithSubstitutor> calculatePossibleFunctions(@NotNull PsiElement element,
                                                                                          @Nullable PsiElement methodExpression,
                                                                                          boolean includeRawSignatures) {
    // Starts with no visited set; calculateMeaningfulElement creates one on its first recursion.
    return calculatePossibleFunctions(element, methodExpression, null, includeRawSignatures);
  }

  public static @NotNull Collection<JSFunctionWithSubstitutor> calculatePossibleFunctions(@NotNull PsiElement element,
                                                                                          @Nullable PsiElement methodExpression,
                                                                                          @Nullable Set<PsiElement> visited,
                                                                                          boolean includeRawSignatures) {
    // A proxy is replaced by its backing element before the dialect check, so the check applies to
    // the real declaration.
    if (element instanceof TypeScriptProxyImplicitElementWithBackingItem) {
      element = ((TypeScriptProxyImplicitElementWithBackingItem)element).getBackingElement();
    }
    boolean isTypeScript = DialectDetector.isTypeScript(element);
    // In TypeScript, following stops at the first TypeScript element with an explicit type
    // annotation; in other dialects it never stops early.
    Predicate<PsiElement> stopAt = !isTypeScript ? JSStubBasedPsiTreeUtil.IS_RESOLVING_END : el -> {
      if (DialectDetector.isTypeScript(el) && el instanceof JSTypeDeclarationOwner) {
        return ((JSTypeDeclarationOwner)el).getTypeElement() != null;
      }
      return false;
    };
    // follow properties and references to the real target before calculating function signatures
    element = calculateMeaningfulElement(element, visited, stopAt);

    if (element instanceof JSFunctionItem) {
      // An overload implementation contributes its overload declarations, not itself.
      if (element instanceof TypeScriptFunction && ((TypeScriptFunction)element).isOverloadImplementation()) {
        List<TypeScriptFunction> overloads = ((TypeScriptFunction)element).getOverloadDeclarations();
        return ContainerUtil.map(overloads, JSPsiImplUtils.TO_FUNCTION_WITH_SUBSTITUTOR);
      }
      // A getter is replaced by null before conversion; any other function item is converted
      // directly.
      JSFunctionItem function = ((JSFunctionItem)element).isGetProperty() ? null : ((JSFunctionItem)element);
      return JSPsiImplUtils.TO_FUNCTIONS_COLLECTION_WITH_SUBSTITUTOR.apply(function);
    }
    // Outside TypeScript, a function initializer gives that function and a class initializer gives
    // its constructor.
    if (element instanceof JSInitializerOwner && !isTypeScript) {
      JSExpression initializer = ((JSInitializerOwner)element).getInitializerOrStub();
      if (initializer instanceof JSFunctionItem) {
        return JSPsiImplUtils.TO_FUNCTIONS_COLLECTION_WITH_SUBSTITUTOR.apply(((JSFunctionItem)initializer));
      }
      else if (initializer instanceof ES6Class) {
        return JSPsiImplUtils.TO_FUNCTIONS_COLLECTION_WITH_SUBSTITUTOR.apply(((ES6Class)initializer).getConstructor());
      }
    }

    if (element instanceof JSVariable) {
      // A TypeScript variable with a type annotation skips its initializer; otherwise only a
      // function item as the rightmost initializer is used.
      if (!isTypeScript || ((JSVariable)element).getTypeElement() == null) {
        JSExpression initializer = JSPsiImplUtils.getRightmostInitializer(((JSVariable)element));

        if (initializer instanceof JSFunctionItem) {
          return JSPsiImplUtils.TO_FUNCTIONS_COLLECTION_WITH_SUBSTITUTOR.apply(((JSFunctionItem)initializer));
        }
      }

      JSFunctionExpression constructsFunction = JSPsiImplUtils.findConstructsFunction(element);
      if (constructsFunction != null) {
        return JSPsiImplUtils.TO_FUNCTIONS_COLLECTION_WITH_SUBSTITUTOR.apply(constructsFunction);
      }

      // TypeScript variables are handed to the signature chooser; a non-TypeScript variable with
      // nothing found continues to the implicit-element check below.
      if (isTypeScript) {
        return TypeScriptSignatureChooser.calculatePossibleFunctionForVariable((JSVariable)element, methodExpression, visited, includeRawSignatures);
      }
    }
    else if (element instanceof JSField) {
      // A field yields signatures only in TypeScript; otherwise it continues to the
      // implicit-element check.
      if (isTypeScript) {
        return TypeScriptSignatureChooser.calculatePossibleFunctionForVariable((JSField)element, methodExpression, visited, includeRawSignatures);
      }
    }
    else if (element instanceof JSProperty) {
      // A property yields a result only when tryGetFunctionInitializer finds a function.
      JSFunction value = ((JSProperty)element).tryGetFunctionInitializer();
      if (value != null) {
        return JSPsiImplUtils.TO_FUNCTIONS_COLLECTION_WITH_SUBSTITUTOR.apply(value);
      }
    }
    else if (element instanceof JSDefinitionExpression) {
      // A definition expression tries a function initializer first, then a constructs function.
      JSExpression initializer = ((JSDefinitionExpression)element).getInitializerOrStub();
      if (initializer instanceof JSFunctionItem) {
        return JSPsiImplUtils.TO_FUNCTIONS_COLLECTION_WITH_SUBSTITUTOR.apply((JSFunctionItem)initializer);
      }

      JSFunctionExpression constructsFunction = JSPsiImplUtils.findConstructsFunction(element);
      if (constructsFunction != null) {
        return JSPsiImplUtils.TO_FUNCTIONS_COLLECTION_WITH_SUBSTITUTOR.apply(constructsFunction);
      }
    }
    else if (element instanceof JSImplicitElement) {
      // look for a "construct" function in an object literal passed right after the literal
      PsiElement parent = element.getParent();
      if (parent instanceof JSLiteralExpressionImpl) {
        JSObjectLiteralExpression nextArgument = null;
        // In stub mode, the literal's next sibling stub only has to be an object literal; in AST
        // mode the call must have exactly two arguments, the literal followed by an object
        // literal.
        JSLiteralExpressionStub stub = ((JSLiteralExpressionImpl)parent).getStub();
        if (stub != null) {
          StubElement<?> nextSibling = StubTreeUtil.getNextSibling(stub);
          if (nextSibling instanceof JSObjectLiteralExpressionStub) {
            nextArgument = (JSObjectLiteralExpression)nextSibling.getPsi();
          }
        }
        else {
          PsiElement grandParent = parent.getParent();
          if (grandParent instanceof JSArgumentList) {
            JSExpression[] arguments = ((JSArgumentList)grandParent).getArguments();
            if (arguments.length == 2 && arguments[0] == parent && arguments[1] instanceof JSObjectLiteralExpression) {
              nextArgument = (JSObjectLiteralExpression)arguments[1];
            }
          }
        }

        if (nextArgument != null) {
          // Only a property named "construct" whose initializer is a function produces signatures.
          JSProperty property = nextArgument.findProperty("construct");
          if (property != null) {
            JSFunction function = property.tryGetFunctionInitializer();
            if (function != null) {
              return JSPsiImplUtils.TO_FUNCTIONS_COLLECTION_WITH_SUBSTITUTOR.apply(function);
            }
          }
        }
      }
      else if (parent instanceof JSDocComment) {
        // For a doc-comment parent, the constructs function of the element the comment documents
        // is used, if any.
        PsiElement associatedElement = findAssociatedElement((JSDocComment)parent);
        JSFunctionExpression constructsFunction = associatedElement != null ? JSPsiImplUtils.findConstructsFunction(associatedElement) : null;
        if (constructsFunction != null) {
          return JSPsiImplUtils.TO_FUNCTIONS_COLLECTION_WITH_SUBSTITUTOR.apply(constructsFunction);
        }
      }
    }
    else if (element instanceof TypeScriptClass) {
      // A TypeScript class yields constructors only when a method expression is given or raw
      // signatures are requested; otherwise it continues to the implicit-element check.
      if (methodExpression != null || includeRawSignatures) {
        return TypeScriptUtil.resolveConstructorFunctions((TypeScriptClass)element, methodExpression);
      }
    }
    else if (element instanceof ES6Class) {
      // Any other ES6 class contributes its constructor.
      return JSPsiImplUtils.TO_FUNCTIONS_COLLECTION_WITH_SUBSTITUTOR.apply(((ES6Class)element).getConstructor());
    }
    else if (element instanceof TypeScriptImportStatement) {
      Collection<? extends PsiElement> elements = ((TypeScriptImportStatement)element).findReferencedElements();
      // Import statements share the visited set with recursive calls, and a repeated import
      // returns an empty list, which stops cycles between modules.
      if (visited == null) {
        visited = new HashSet<>();
      }
      if (!visited.add(element)) {
        return ContainerUtil.emptyList();
      }

      Collection<JSFunctionWithSubstitutor> result = new ArrayList<>();
      // Results from every element the import refers to are concatenated.
      for (PsiElement psiElement : elements) {
        result.addAll(calculatePossibleFunctions(psiElement, methodExpression, visited, includeRawSignatures));
      }
      return result;
    }

    // Last resort: the first implicit function in the element's indexing data, if it has one.
    if (element instanceof JSImplicitElementProvider) {
      JSElementIndexingData data = ((JSImplicitElementProvider)element).getIndexingData();
      if (data != null) {
        Collection<JSImplicitElement> implicitElements = data.getImplicitElements();
        if (implicitElements != null) {
          for (JSImplicitElement implicitElement : implicitElements) {
            if (implicitElement instanceof JSImplicitFunctionImpl) {
              return JSPsiImplUtils.TO_FUNCTIONS_COLLECTION_WITH_SUBSTITUTOR.apply((JSImplicitFunctionImpl)implicitElement);
            }
          }
        }
      }
    }
    return ContainerUtil.emptyList();
  }

  public static <Key, Psi extends PsiElement> boolean processElementsForFile(
    final @NotNull StubIndexKey<Key, Psi> indexKey,
    final @NotNull Key key,
    final @NotNull Project project,
    final @NotNull PsiFile scope,
    final @NotNull Class<Psi> requiredClass,
    final @NotNull Processor<? super Psi> processor) {
    // The stub index lookup is limited to the single given file through a file scope.
    return StubIndex.getInstance().processElements(indexKey, key, project, GlobalSearchScope.fileScope(scope), requiredClass, processor);
  }

  public static @Nullable <T, E extends Throwable> T forceAllowTreeLoading(@Nullable PsiFile psiFile,
                                                                           @NotNull ThrowableComputable<? extends T, E> computable) throws E {
    // A null file runs the computation without the tree-loading override.
    if (psiFile == null) {
      return computable.compute();
    }
    return AstLoadingFilter.forceAllowTreeLoading(psiFile, computable);
  }

  public static @Nullable PsiElement getParentOrNull(@NotNull PsiElement element) {
    // Non-stub elements, and stub-based ones without an attached stub, use getParent.
    if (!(element instanceof StubBasedPsiElementBase)) return element.getParent();
    final StubElement<?> stub = ((StubBasedPsiElementBase<?>)element).getStub();
    if (stub == null) return element.getParent();
    // With a stub, the parent is getContext only for an ObjectStubBase that does not report
    // isDangling; every other stub gives null.
    if (stub instanceof ObjectStubBase && !((ObjectStubBase<?>)stub).isDangling()) {
      return element.getContext();
    }
    return null;
  }

  // When both elements have green ObjectStubBase stubs, they are ordered by stub id without
  // reading text offsets; otherwise, including mixed pairs, getTextOffset is compared.
  public static final Comparator<PsiElement> TEXT_OFFSET_COMPARATOR = (a, b) -> {
    if (a instanceof StubBasedPsiElementBase && b instanceof StubBasedPsiElementBase) {
      StubElement<?> aStub = ((StubBasedPsiElementBase<?>)a).getGreenStub();
      StubElement<?> bStub = ((StubBasedPsiElementBase<?>)b).getGreenStub();
      if (aStub instanceof ObjectStubBase && bStub instanceof ObjectStubBase) {
        return Integer.compare(((ObjectStubBase<?>)aStub).getStubId(), ((ObjectStubBase<?>)bStub).getStubId());
      }
    }
    return Integer.compare(a.getTextOffset(), b.getTextOffset());
  };
}
