/*
 * Resolves a dotted qualified name to PSI elements as seen from a context element. The first
 * component is looked up through the top-level hooks, and each later component is looked up as a
 * member of the previous step's elements. After every step the found elements are expanded:
 * imports, re-exports, `export =` assignments, require-typed holders and proxy elements are
 * replaced by what they point at. When component resolution finds nothing and the context lies
 * inside a JSDoc comment, a JSDoc resolver is tried instead. Subclasses supply the walk-up lookup,
 * `module:` lookup, a nested resolver and optional result post-processing.
 */
package com.intellij.lang.javascript.psi.resolve;

import com.intellij.codeInsight.completion.CompletionUtilCoreImpl;
import com.intellij.json.psi.JsonElement;
import com.intellij.lang.ecmascript6.psi.ES6ExportDefaultAssignment;
import com.intellij.lang.ecmascript6.psi.ES6ExportSpecifier;
import com.intellij.lang.ecmascript6.psi.ES6ImportExportSpecifier;
import com.intellij.lang.ecmascript6.psi.ES6ImportExportSpecifierAlias;
import com.intellij.lang.ecmascript6.psi.ES6ImportedExportedDefaultBinding;
import com.intellij.lang.ecmascript6.psi.ES6NamespaceExport;
import com.intellij.lang.ecmascript6.psi.JSExportAssignment;
import com.intellij.lang.ecmascript6.resolve.ES6PsiUtil;
import com.intellij.lang.ecmascript6.resolve.JSFileReferencesUtil;
import com.intellij.lang.ecmascript6.resolve.JSModuleElementsProcessor;
import com.intellij.lang.javascript.JSStringUtil;
import com.intellij.lang.javascript.dialects.JSDialectSpecificHandlersFactory;
import com.intellij.lang.javascript.documentation.JSDocumentationUtils;
import com.intellij.lang.javascript.ecmascript6.TypeScriptModuleDeclarationsProcessor;
import com.intellij.lang.javascript.psi.JSDefinitionExpression;
import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSField;
import com.intellij.lang.javascript.psi.JSFunctionExpression;
import com.intellij.lang.javascript.psi.JSNamedExpression;
import com.intellij.lang.javascript.psi.JSPsiElementBase;
import com.intellij.lang.javascript.psi.JSQualifiedName;
import com.intellij.lang.javascript.psi.JSQualifiedNameImpl;
import com.intellij.lang.javascript.psi.JSRecordType;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeOwner;
import com.intellij.lang.javascript.psi.JSVariable;
import com.intellij.lang.javascript.psi.ecma6.JSTypeDeclaration;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptEnum;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptExportAssignment;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptGlobalModuleExportDeclaration;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptImportStatement;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptObjectType;
import com.intellij.lang.javascript.psi.ecma6.impl.JSLocalImplicitElementImpl;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.psi.jsdoc.JSDocComment;
import com.intellij.lang.javascript.psi.jsdoc.JSDocTagNamepath;
import com.intellij.lang.javascript.psi.jsdoc.JSDocTagType;
import com.intellij.lang.javascript.psi.jsdoc.impl.JSDocReferenceResolver;
import com.intellij.lang.javascript.psi.resolve.processors.JSModuleElementsResolveProcessor;
import com.intellij.lang.javascript.psi.stubs.JSImplicitElement;
import com.intellij.lang.javascript.psi.stubs.TypeScriptProxyImplicitElementWithBackingItem;
import com.intellij.lang.javascript.psi.types.evaluable.JSRequireCallExpressionType;
import com.intellij.lang.javascript.psi.util.JSStubBasedPsiTreeUtil;
import com.intellij.lang.typescript.psi.TypeScriptEntityName;
import com.intellij.lang.typescript.psi.TypeScriptExternalModuleReference;
import com.intellij.lang.typescript.psi.TypeScriptPsiUtil;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.util.RecursionManager;
import com.intellij.openapi.util.Ref;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.ResolveResult;
import com.intellij.psi.ResolveState;
import com.intellij.psi.scope.PsiScopeProcessor;
import com.intellij.util.AstLoadingFilter;
import com.intellij.util.ObjectUtils;
import com.intellij.util.SmartList;
import com.intellij.util.containers.ContainerUtil;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class JSQualifiedNameResolver {
  /**
   * Starting point of resolution: used to detect a JSDoc context and, through its containing file,
   * to resolve `import(...)` module references.
   */
  protected final @NotNull PsiElement myContext;
  /**
   * When true, JS variables are expanded to their meaningful element, and any element may serve as
   * a scope for member lookup, with a fallback to the properties of its JS type.
   */
  protected final boolean myAcceptableObjectScope;

  public JSQualifiedNameResolver(@NotNull PsiElement context, boolean acceptObjectScopes) {
    myContext = context;
    myAcceptableObjectScope = acceptObjectScopes;
  }

  /**
   * Used by processAssignExpression to resolve the name referenced by an `export =` assignment
   * from the assignment's own position.
   */
  protected abstract @NotNull JSQualifiedNameResolver createNestedResolver(@NotNull PsiElement context);

  /**
   * Unlike the array overload, this one applies no result-count limit, and any JSDoc fallback
   * results are turned into plain elements.
   */
  public final @NotNull Collection<PsiElement> resolveQualifiedName(@NotNull String qName) {
    JSQualifiedNameImpl name = JSQualifiedNameImpl.fromQualifiedName(qName);
    List<String> components = name.toComponents();
    Collection<PsiElement> lastElements = resolveByComponents(components);
    // The JSDoc fallback runs only when component resolution found nothing, and its results bypass
    // postProcessResults.
    if (lastElements.isEmpty()) {
      ResolveResult[] jsDocTypeResults = resolveJSDocTypeFromName(name, false);
      if (jsDocTypeResults != null) {
        return JSResolveResult.toElements(jsDocTypeResults, false);
      }
    }
    return postProcessResults(lastElements);
  }

  /**
   * Returns the too-many-candidates result when post-processed results exceed
   * MAX_RESULTS_COUNT_TO_KEEP, unless ignorePerformanceLimit is set; JSDoc fallback results are
   * returned without that count check.
   */
  public final ResolveResult @NotNull [] resolveQualifiedName(@NotNull JSQualifiedName name,
                                                              boolean ignorePerformanceLimit) {
    List<String> components = name.toComponents();
    Collection<PsiElement> lastElements = resolveByComponents(components);
    if (lastElements.isEmpty()) {
      ResolveResult[] jsDocTypeResults = resolveJSDocTypeFromName(name, ignorePerformanceLimit);
      if (jsDocTypeResults != null) {
        return jsDocTypeResults;
      }
    }
    Collection<PsiElement> postProcessed = postProcessResults(lastElements);
    if (!ignorePerformanceLimit && postProcessed.size() > JSReferenceExpressionResolver.MAX_RESULTS_COUNT_TO_KEEP) {
      return JSResolveResult.tooManyCandidatesResult();
    }

    return JSResolveResult.toResolveResults(postProcessed);
  }

  /**
   * Returns null outside a JSDoc context, which callers treat as "no fallback available" rather
   * than as an empty result.
   */
  private ResolveResult @Nullable [] resolveJSDocTypeFromName(@NotNull JSQualifiedName name, boolean ignorePerformanceLimit) {
    if (isFromJSDoc()) {
      String qName = name.getQualifiedName();
      String capitalized = JSDocumentationUtils.doCapitalizeCommentTypeIfNeeded(qName);
      // The capitalized form replaces the name only when capitalization actually changed it, so an
      // unchanged name keeps its original object.
      if (!capitalized.equals(qName)) {
        name = JSQualifiedNameImpl.fromQualifiedName(capitalized);
      }

      // The second argument is true only for a single-component name, one with no parent
      // qualifier.
      return new JSDocReferenceResolver(myContext, (name.getParent() == null), false).doResolveQualifiedName(name, ignorePerformanceLimit);
    }
    return null;
  }

  protected boolean isFromJSDoc() {
    return isFromJSDoc(myContext);
  }

  /**
   * An implicit element is first unwrapped to its context, so an implicit element declared inside
   * a JSDoc tag or comment still counts as a JSDoc context.
   */
  private static boolean isFromJSDoc(@NotNull PsiElement context) {
    if (context instanceof JSImplicitElement) {
      context = ((JSImplicitElement)context).getContext();
    }
    return context instanceof JSDocTagType ||
           context instanceof JSDocTagNamepath ||
           context instanceof JSDocComment;
  }

  /**
   * Example for "a.b.c": "a" is resolved as a top-level container, then "b" within a's elements,
   * then "c" within b's. If "b" finds nothing, "b.c" is retried as one dotted name against a's
   * elements, and the inner i++ skips the merged component.
   */
  private @NotNull Collection<PsiElement> resolveByComponents(@NotNull List<String> components) {
    if (components.isEmpty()) return ContainerUtil.emptyList();

    String topLevelName = ContainerUtil.getFirstItem(components);
    if (topLevelName == null) return ContainerUtil.emptyList();

    // A single-component name is looked up as a non-container and returned without any member
    // step.
    boolean isUnqualifiedName = components.size() == 1;
    Collection<PsiElement> topLevelElements = getExpandedTopLevelElements(topLevelName, !isUnqualifiedName);
    if (isUnqualifiedName) {
      return topLevelElements;
    }
    Collection<PsiElement> lastElements = topLevelElements;
    List<String> localReferences = components.subList(1, components.size());

    for (int i = 0; i < localReferences.size(); i++) {
      ProgressManager.checkCanceled();
      String currentName = localReferences.get(i);
      boolean isQualifier = (localReferences.size() - 1 != i);
      // The previous scopes are kept so that merged dotted names are looked up in the same scopes
      // as the component that failed.
      Collection<PsiElement> prevLastElements = lastElements;
      lastElements = getExpandedLocalElements(currentName, lastElements);

      if (lastElements.isEmpty()) {
        // Merging stops once the last component has been appended; if even the full remaining
        // dotted name fails, the whole resolution is empty.
        while (lastElements.isEmpty() && isQualifier) {
          currentName += "." + localReferences.get(i + 1);
          lastElements = getExpandedLocalElements(currentName, prevLastElements);
          i++;
          isQualifier = (localReferences.size() - 1 != i);
        }
        if (lastElements.isEmpty()) {
          return ContainerUtil.emptyList();
        }
      }
    }
    return lastElements;
  }

  /**
   * Hook for subclasses; it is identity here and runs only on component results, never on JSDoc
   * fallback results.
   */
  public @NotNull Collection<PsiElement> postProcessResults(@NotNull Collection<PsiElement> elements) {
    return elements;
  }

  /**
   * Dispatches on the prefix: an "import(...)" type resolves module files and then unwraps their
   * `export =`, a "module:" prefix goes to the subclass, and anything else walks up through the
   * subclass lookup.
   */
  public final @NotNull Collection<@NotNull PsiElement> getTopLevelElements(@NotNull String name, boolean isContainer) {
    if (name.startsWith("import(")) {
      return processExternalModules(getTopLevelForImportType(name));
    }
    if (name.startsWith("module:")) {
      return getTopLevelForModulePrefix(name);
    }
    return getTopLevelElementsWalkUp(name, isContainer);
  }

  protected abstract @NotNull Collection<@NotNull PsiElement> getTopLevelForModulePrefix(@NotNull String name);

  protected abstract @NotNull Collection<@NotNull PsiElement> getTopLevelElementsWalkUp(@NotNull String name, boolean isContainer);

  private @NotNull Collection<PsiElement> getExpandedTopLevelElements(String topLevelName, boolean isContainer) {
    return expandElements(getTopLevelElements(topLevelName, isContainer));
  }

  /**
   * When true, expansion keeps only TypeScript named types or named type containers, and
   * export-scope lookup passes the flag to the module declarations processor.
   */
  protected boolean isStrictTypeContext() {
    return false;
  }

  public final @NotNull Collection<PsiElement> getExpandedLocalElements(@NotNull String name,
                                                                        @NotNull Collection<? extends PsiElement> scopes) {
    return expandElements(getLocalElements(name, scopes));
  }

  /**
   * Concatenates per-scope results in scope order; duplicates are kept here and removed only by
   * expandElements.
   */
  public final @NotNull Collection<PsiElement> getLocalElements(@NotNull String name,
                                                               @NotNull Collection<? extends PsiElement> scopes) {
    List<PsiElement> collectedElements = new SmartList<>();
    for (PsiElement scopeElement : scopes) {
      Collection<? extends PsiElement> localElements = getLocalElements(name, scopeElement);
      collectedElements.addAll(localElements);
    }
    return collectedElements;
  }

  /**
   * The first distinct avoids expanding the same input twice; the second removes duplicates
   * created when different inputs expand to the same target. The strict-type filter runs after
   * expansion, so imports are judged by what they resolve to.
   */
  public final @NotNull Collection<PsiElement> expandElements(@NotNull Collection<? extends PsiElement> rawTopLevelElements) {
    return rawTopLevelElements
      .stream().distinct().map(this::expandElement)
      .flatMap(tl -> tl.stream())
      .filter(tl -> !isStrictTypeContext() || isStrictTypeContextElement(tl))
      .distinct().collect(Collectors.toList());
  }

  private static boolean isStrictTypeContextElement(@NotNull PsiElement el) {
    return TypeScriptPsiUtil.isNamedTypeContainerDefinition(el) || TypeScriptPsiUtil.isNamedTypeDefinition(el);
  }

  /**
   * Each branch maps one element to its expansion; unhandled kinds, and import branches whose
   * resolution comes up empty, fall through to the element itself.
   */
  public final @NotNull Collection<@NotNull PsiElement> expandElement(@NotNull PsiElement element) {
    ProgressManager.checkCanceled();

    // Recursion is guarded per element: a re-entrant expansion of the same element yields null,
    // which becomes an empty list below.
    Collection<PsiElement> results = RecursionManager.doPreventingRecursion(element, false, () -> {
      // TypeScript import statements are handled here before the generic import branch, even
      // though isImportOrReExport also matches them, so external references go through
      // export-assignment unwrapping.
      if (element instanceof TypeScriptImportStatement) {
        TypeScriptExternalModuleReference externalModuleReference = ((TypeScriptImportStatement)element).getExternalModuleReference();
        TypeScriptEntityName internalModuleReference = ((TypeScriptImportStatement)element).getInternalModuleReference();
        if (externalModuleReference != null) {
          Collection<PsiElement> resolveResults = externalModuleReference.multiResolve();
          return processExternalModules(resolveResults);
        }
        else if (internalModuleReference != null) {
          Collection<PsiElement> rawElements = JSResolveResult.toElements(internalModuleReference.multiResolve(false));
          Collection<PsiElement> elements = processWithResolveImportReferences(rawElements, new HashSet<>());
          if (!elements.isEmpty()) {
            return elements;
          }
        }
      }
      else if (isImportOrReExport(element)) {
        Collection<PsiElement> resolvedImports = resolveImportOrReExport(element, new HashSet<>());
        if (!resolvedImports.isEmpty()) {
          return resolvedImports;
        }
      }
      else if (element instanceof TypeScriptGlobalModuleExportDeclaration) {
        return processExternalModules(((TypeScriptGlobalModuleExportDeclaration)element).getModules());
      }
      else if (myAcceptableObjectScope && element instanceof JSVariable ||
               (element instanceof JSTypeOwner && ((JSTypeOwner)element).getJSType() instanceof JSRequireCallExpressionType)
      ) {
        // prefer a named initializer over its definition
        PsiElement export = JSStubBasedPsiTreeUtil.calculateMeaningfulElement(element);
        if (export instanceof JSDefinitionExpression) {
          JSExpression initializer = ((JSDefinitionExpression)export).getInitializerOrStub();
          if (initializer instanceof JSNamedExpression) {
            export = initializer;
          }
        }
        return Collections.singletonList(export);
      }
      else if (element instanceof TypeScriptProxyImplicitElementWithBackingItem) {
        return Collections.singletonList(((TypeScriptProxyImplicitElementWithBackingItem)element).getBackingElement());
      }
      return Collections.singletonList(element);
    });
    return results == null ? ContainerUtil.emptyList() : results;
  }

  /**
   * Non-import elements pass through unchanged in order, and each import or re-export is replaced
   * by its resolution. The visited set is shared across the recursion to stop cycles; with null,
   * no cycle check is made.
   */
  private @NotNull Collection<PsiElement> processWithResolveImportReferences(@NotNull Collection<? extends PsiElement> elements,
                                                                             @Nullable Set<PsiElement> visited) {
    if (elements.isEmpty()) return ContainerUtil.emptyList();

    List<PsiElement> result = new SmartList<>();
    for (PsiElement importResolveElement : elements) {
      if (isImportOrReExport(importResolveElement)) {
        Collection<PsiElement> resolved = resolveImportOrReExport(importResolveElement, visited);
        result.addAll(resolved);
      }
      else {
        result.add(importResolveElement);
      }
    }
    return result;
  }

  private static boolean isImportOrReExport(@Nullable PsiElement element) {
    return element instanceof ES6ImportExportSpecifier ||
           element instanceof ES6ImportedExportedDefaultBinding ||
           element instanceof TypeScriptImportStatement ||
           element instanceof ES6ImportExportSpecifierAlias ||
           element instanceof ES6NamespaceExport ||
           element instanceof JSExportAssignment;
  }

  /**
   * A top-level container with an `export =` assignment is replaced by what that assignment
   * resolves to, using a fresh visited set per module; other modules are kept as they are.
   */
  private @NotNull Collection<PsiElement> processExternalModules(@NotNull Collection<PsiElement> modules) {
    if (modules.isEmpty()) return ContainerUtil.emptyList();

    List<PsiElement> result = new SmartList<>();
    for (PsiElement element : modules) {
      if (TypeScriptPsiUtil.isTopLevelContainer(element)) {
        TypeScriptExportAssignment exportAssignment = TypeScriptPsiUtil.findExportAssignment(element);
        if (exportAssignment != null) {
          result.addAll(processAssignExpression(exportAssignment, new HashSet<>()));
          continue;
        }
      }
      result.add(element);
    }
    return result;
  }

  /**
   * A named reference is resolved with a nested resolver positioned at the assignment. Otherwise
   * the stub element is used, or the AST is loaded to read the expression. Classes, function
   * expressions and object types are returned directly, references are resolved and import-chased,
   * and any other expression gives an empty result.
   */
  private @NotNull Collection<PsiElement> processAssignExpression(@NotNull JSExportAssignment assignment,
                                                                  @Nullable Set<PsiElement> visited) {
    String referenceName = assignment.getInitializerReference();
    if (referenceName != null) {
      JSQualifiedNameResolver resolver = createNestedResolver(assignment);
      return processWithResolveImportReferences(resolver.resolveQualifiedName(referenceName), visited);
    }

    JSElement stubElement = assignment.getStubSafeElement();
    // Tree loading is forced only when no stub-safe element is available.
    JSElement candidate = stubElement == null
                          ? AstLoadingFilter.forceAllowTreeLoading(assignment.getContainingFile(), ()-> assignment.getExpression())
                          : stubElement;
    if ((candidate instanceof JSClass || candidate instanceof JSFunctionExpression || candidate instanceof TypeScriptObjectType)) {
      return Collections.singletonList(candidate);
    }
    if (candidate instanceof JSReferenceExpression) {
      // The visited set is not passed on here, so this chase has no cycle check.
      return processWithResolveImportReferences(JSResolveResult.toElements(((JSReferenceExpression)candidate).multiResolve(false)), null);
    }
    return ContainerUtil.emptyList();
  }

  protected final @NotNull Collection<PsiElement> resolveImportOrReExport(@NotNull PsiElement element,
                                                                          @Nullable Set<PsiElement> visited) {
    // Set.add returns false for an element already on the current chain, so a cyclic import chain
    // yields empty instead of looping.
    if (visited != null && !visited.add(element)) return ContainerUtil.emptyList();

    if (element instanceof TypeScriptImportStatement) {
      return processWithResolveImportReferences(((TypeScriptImportStatement)element).findReferencedElements(), visited);
    }
    else if (element instanceof ES6ImportExportSpecifier) {
      return processWithResolveImportReferences(JSResolveResult.toElements(((ES6ImportExportSpecifier)element).resolveOverAliases()), visited);
    }
    else if (element instanceof ES6ImportedExportedDefaultBinding) {
      return processWithResolveImportReferences(((ES6ImportedExportedDefaultBinding)element).findReferencedElements(), visited);
    }
    else if (element instanceof ES6ImportExportSpecifierAlias) {
      // An alias without a specifier falls through to the final return and yields the alias
      // itself.
      ES6ImportExportSpecifier specifier = ((ES6ImportExportSpecifierAlias)element).findSpecifierElement();
      if (specifier != null) {
        return processWithResolveImportReferences(JSResolveResult.toElements(specifier.resolveOverAliases()), visited);
      }
    }
    else if (element instanceof ES6NamespaceExport) {
      return processWithResolveImportReferences(((ES6NamespaceExport)element).findReferencedElements(), visited);
    }
    else if (element instanceof JSExportAssignment) {
      return processAssignExpression((JSExportAssignment)element, visited);
    }
    return Collections.singletonList(element);
  }

  /**
   * Branch order matters: the enum check comes first, and the "default" check on files comes
   * before the export-scope branch. An enum returns only the first field with a matching name.
   */
  protected final @NotNull Collection<? extends PsiElement> getLocalElements(@NotNull String name, @NotNull PsiElement scopeElement) {
    if (scopeElement instanceof TypeScriptEnum) {
      for (JSField field : ((TypeScriptEnum)scopeElement).getFields()) {
        if (name.equals(field.getName())) {
          return Collections.singleton(field);
        }
      }
      return ContainerUtil.emptyList();
    }
    else if ("default".equals(name) && scopeElement instanceof PsiFile) {
      return ES6PsiUtil.findDefaultExports(scopeElement)
        .stream()
        .map(element -> element instanceof ES6ExportDefaultAssignment ? ((ES6ExportDefaultAssignment)element).getExpression() : null)
        .filter(Objects::nonNull)
        .toList();
    }
    else if (ES6PsiUtil.isExportScope(scopeElement)) {
      final TypeScriptModuleDeclarationsProcessor
        processor = new TypeScriptModuleDeclarationsProcessor(name, isStrictTypeContext(), true);
      // The cast assumes an export scope is a JSElement; only exported declarations, including
      // `export *` targets, are collected.
      processES6DeclarationsInScope((JSElement)scopeElement, processor, true);
      return processor.getResults();
    }
    else if (myAcceptableObjectScope || scopeElement instanceof JsonElement) {
      // Statics are requested for every scope except a JSTypeDeclaration.
      ResolveResult[] results = processDeclarationsForScope(name, scopeElement, !(scopeElement instanceof JSTypeDeclaration));
      // The type-based fallback is used only when object scopes are accepted, declarations found
      // nothing, and the scope has a JS type; JSON scopes always return their declaration results.
      if (!myAcceptableObjectScope || results.length > 0 || !(scopeElement instanceof JSTypeOwner)) {
        return JSResolveResult.toElements(results);
      }

      PsiElement element = resolveFromType(name, ((JSTypeOwner)scopeElement).getJSType());
      if (element != null) {
        return Collections.singleton(element);
      }
    }
    return ContainerUtil.emptyList();
  }

  /**
   * Builds an implicit property element from the record property signature. Its source is the
   * member's single source element or, failing that, the type's source element; with neither, null
   * is returned.
   */
  @Contract("_, null -> null")
  private static @Nullable PsiElement resolveFromType(@NotNull String name, @Nullable JSType type) {
    if (type == null) return null;
    JSRecordType recordType = type.asRecordType();
    JSRecordType.PropertySignature signature = recordType.findPropertySignature(name);
    if (signature == null) return null;
    PsiElement sourceElement =
      ObjectUtils.coalesce(signature.getMemberSource().getSingleElement(), type.getSourceElement());
    if (sourceElement == null) return null;
    return new JSLocalImplicitElementImpl(signature.getMemberName(), signature.getJSType(), sourceElement,
                                          JSImplicitElement.Type.Property);
  }

  /**
   * Collects declarations named name in the scope through a dialect-specific qualified-item
   * processor feeding a sink. JSON elements use their own walk, while other scopes get a local
   * declaration walk with the scope itself as place.
   */
  public static ResolveResult @NotNull [] processDeclarationsForScope(@NotNull String name,
                                                                      @NotNull PsiElement scopeElement,
                                                                      boolean statics) {
    final ResolveResultSink sink = new ResolveResultSink(scopeElement, name, true);
    final QualifiedItemProcessor<ResolveResultSink> processor =
      JSDialectSpecificHandlersFactory.forElement(scopeElement).createQualifiedItemProcessor(sink, scopeElement);
    processor.getAccessibilityProcessingHandler().setProcessStatics(statics);

    if (scopeElement instanceof JsonElement) {
      ES6PsiUtil.processDeclarationInJsonElement((JsonElement)scopeElement, processor);
    }
    else {
      // A static lookup in an interface returns no results without walking any declarations.
      if (statics && scopeElement instanceof JSClass) {
        if (((JSClass)scopeElement).isInterface()) {
          return ResolveResult.EMPTY_ARRAY;
        }
      }
      // Local resolve is set before the walk so the processor applies it to every declaration it
      // receives.
      processor.setLocalResolve(true);
      scopeElement.processDeclarations(processor, ResolveState.initial(), scopeElement, scopeElement);
    }

    return sink.getResultsAsResolveResults();
  }

  public static boolean processES6DeclarationsInScope(@NotNull JSElement scope,
                                                      @NotNull PsiScopeProcessor processor,
                                                      boolean exportedElements) {
    // A completion copy is mapped to its original element; if there is none, true is returned,
    // meaning "continue".
    scope = CompletionUtilCoreImpl.getOriginalElement(scope);
    if (scope == null) {
      return true;
    }

    Ref<Boolean> result = Ref.create(true);
    // The wrapper always returns true, so the walk visits every declaration. Any false from the
    // real processor is recorded in result and stays false, because the && keeps an earlier false.
    var delegatingProcessor = new JSResolveProcessorBase(processor) {
      @Override
      public boolean execute(@NotNull PsiElement element, @NotNull ResolveState state) {
        // In exported mode, named elements placed directly under an `export default` are not
        // matched by their own name.
        if (exportedElements &&
            element instanceof JSPsiElementBase &&
            element.getParent() instanceof ES6ExportDefaultAssignment) {
          return true; // skip export default elements
        }
        if (!exportedElements && element instanceof ES6ExportSpecifier) {
          return true; // skip export specifiers
        }
        // processor.execute is evaluated before result.get(), so the real processor still receives
        // later elements after it has once returned false.
        result.set(processor.execute(element, state) && result.get());
        return true;
      }
    };

    JSStubBasedPsiTreeUtil.processDeclarationsInScope(scope, delegatingProcessor, false);
    if (!result.get()) {
      return false;
    }

    // A processor that is already a module-elements resolve processor is reused; otherwise it is
    // wrapped to satisfy the export-all API.
    JSModuleElementsProcessor moduleElementsProcessor = processor instanceof JSModuleElementsResolveProcessor ?
                                                        (JSModuleElementsProcessor)processor :
                                                        new JSModuleElementsResolveProcessor(processor);
    //assuming ES6 scope may include export * from declarations
    return !exportedElements || ES6PsiUtil.processExportAllDeclarations(scope, moduleElementsProcessor, null);
  }


  /**
   * Example: "import('./foo')" loses the "import(" prefix and the final ")" to give "'./foo'",
   * which is then trimmed and unquoted to ./foo and resolved from the context's containing file. A
   * name without a closing parenthesis, or with an empty reference, gives an empty result.
   */
  protected final @NotNull Collection<PsiElement> getTopLevelForImportType(@NotNull String name) {
    if (!name.endsWith(")")) return Collections.emptyList();

    String moduleRef = JSStringUtil.unquoteAndUnescapeString(name.substring("import(".length(), name.length() - 1).trim());
    if (moduleRef.isEmpty()) return Collections.emptyList();

    PsiFile scope = myContext.getContainingFile();
    return JSFileReferencesUtil.resolveModuleReference(scope, moduleRef);
  }
}
