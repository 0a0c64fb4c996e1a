/*
 * Decides which names brought in by ES6 and TypeScript import statements go unused within the
 * scope returned by ES6PsiUtil.getExportScope. Each name counts as used when a reference search
 * limited to that scope finds a reference. In JSX files a name also counts as used when it is the
 * first segment of a tag name, the JSX factory, or the fragment factory while a nameless tag
 * exists. The namespace info and tag set are cached per scope under JSX_INFO_KEY. UnusedInfo
 * collects the per-declaration results, and getInfo always fills it before returning it.
 */
package com.intellij.lang.typescript.imports;

import com.intellij.lang.ecmascript6.psi.ES6ImportDeclaration;
import com.intellij.lang.ecmascript6.psi.ES6ImportSpecifier;
import com.intellij.lang.ecmascript6.psi.ES6ImportSpecifierAlias;
import com.intellij.lang.ecmascript6.psi.ES6ImportedBinding;
import com.intellij.lang.ecmascript6.resolve.ES6PsiUtil;
import com.intellij.lang.javascript.DialectDetector;
import com.intellij.lang.javascript.config.JSXNamespaceInfo;
import com.intellij.lang.javascript.inspections.ES6UnusedImportsInspection;
import com.intellij.lang.javascript.inspections.JSInspectionSuppressor;
import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.lang.javascript.psi.JSLiteralExpression;
import com.intellij.lang.javascript.psi.JSRecursiveWalkingElementVisitor;
import com.intellij.lang.javascript.psi.JSTypeUtils;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptImportStatement;
import com.intellij.lang.javascript.psi.resolve.JSResolveResult;
import com.intellij.lang.javascript.psi.resolve.ResolveResultSink;
import com.intellij.lang.javascript.psi.resolve.SinkResolveProcessor;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.ResolveResult;
import com.intellij.psi.ResolveState;
import com.intellij.psi.search.LocalSearchScope;
import com.intellij.psi.search.searches.ReferencesSearch;
import com.intellij.psi.util.CachedValueProvider;
import com.intellij.psi.util.CachedValuesManager;
import com.intellij.psi.util.ParameterizedCachedValue;
import com.intellij.psi.util.ParameterizedCachedValueProvider;
import com.intellij.psi.xml.XmlTag;
import com.intellij.util.Query;
import com.intellij.util.containers.ContainerUtil;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ES6UnusedImportsHelper {
  /**
   * Both suppression checks ask a fresh suppressor under the unused-imports inspection's short
   * name, so the ES6 and TypeScript forms share one suppression id.
   */
  public static boolean isES6SuppressedUnused(@NotNull ES6ImportDeclaration importDeclaration) {
    return new JSInspectionSuppressor().isSuppressedFor(importDeclaration, ES6UnusedImportsInspection.SHORT_NAME);
  }

  public static boolean isTypeScriptSuppressedUnused(@NotNull TypeScriptImportStatement importDeclaration) {
    return new JSInspectionSuppressor().isSuppressedFor(importDeclaration, ES6UnusedImportsInspection.SHORT_NAME);
  }

  /**
   * Builds and fills the info with position -1 and no previous anchor.
   */
  @NotNull
  public static UnusedInfo getInfo(@NotNull ES6ImportDeclaration declaration) {
    UnusedInfo info = new UnusedInfo(declaration);
    info.fillUsages();
    return info;
  }

  /**
   * Position and previous anchor are stored as given and only read back through getters; they do
   * not affect the usage analysis.
   */
  @NotNull
  public static UnusedInfo getInfo(@NotNull ES6ImportDeclaration declaration,
                                   int position,
                                   UnusedInfo prevAnchor) {
    UnusedInfo info = new UnusedInfo(declaration, position, prevAnchor);
    info.fillUsages();
    return info;
  }

  /**
   * Returns false, meaning used, for exported statements, nameless ones and statements with
   * neither an external nor an internal module reference. Otherwise the statement itself is the
   * search target.
   */
  public static boolean isUnusedTypeScriptImport(@NotNull TypeScriptImportStatement statement) {
    if (statement.isExported()) {
      return false;
    }
    final String name = statement.getName();
    if (StringUtil.isEmpty(name)) {
      return false;
    }
    if (statement.getExternalModuleReference() == null &&
        statement.getInternalModuleReference() == null
      ) {
      return false;
    }
    return isUnusedInContainer(name, statement);
  }

  private static boolean isUnusedAlias(@NotNull ES6ImportSpecifierAlias alias) {
    return isUnusedInContainer(alias.getName(), alias);
  }

  /**
   * A specifier with no export scope is treated as used, and so is one whose name appears in JSX.
   */
  private static boolean isUnusedSpecifier(@NotNull ES6ImportSpecifier specifier) {
    final JSElement container = ES6PsiUtil.getExportScope(specifier);
    if (container == null) {
      return false;
    }
    if (hasJSXReference(specifier.getReferenceName(), container)) {
      return false;
    }
    // If nothing resolves, the specifier's own references decide. If results exist but none is
    // valid, it counts as used, so an import whose target cannot be resolved is not reported.
    final ResolveResult[] elements = specifier.multiResolve(false);
    List<ResolveResult> validElements = ContainerUtil.filter(elements, ES6UnusedImportsHelper::isValid);
    if (elements.length == 0) {
      return !hasLocalReferences(specifier, container);
    }
    if (validElements.isEmpty()) {
      return false;
    }
    // Every valid target must pass. The forEach stops and yields false as soon as the lambda
    // returns false, meaning a reference in the scope resolves back through this specifier.
    for (ResolveResult resolveResult : validElements) {
      PsiElement element = resolveResult.getElement();
      assert element != null;
      boolean result = getLocalReferencesQuery(element, container).forEach(reference -> {
        ApplicationManager.getApplication().assertReadAccessAllowed();
        ProgressManager.checkCanceled();
        final PsiElement refElement = reference.getElement();

        // References that are themselves import specifiers in the same scope are skipped and do
        // not count as a use.
        if (refElement instanceof ES6ImportSpecifier) {
          PsiElement containerForReference = ES6PsiUtil.getExportScope(refElement);
          if (container == containerForReference)
            return true;
        }

        return !isReferenceCanBeResolvedToSpecifier(refElement, specifier, reference.getCanonicalText());
      });
      if (!result) {
        return false;
      }
    }

    return true;
  }

  /**
   * A result with no element is rejected. A result that is not valid still passes when its problem
   * kind is only that the TypeScript file must be included in the config.
   */
  private static boolean isValid(@NotNull ResolveResult result) {
    final PsiElement element = result.getElement();
    if (element == null) {
      return false;
    }
    if (result.isValidResult()) {
      return true;
    }
    if (result instanceof JSResolveResult) {
      JSResolveResult.ProblemKind kind = ((JSResolveResult)result).getResolveProblemKind();
      if (kind == JSResolveResult.ProblemKind.TS_NEED_TO_BE_INCLUDED_TO_CONFIG) {
        return true;
      }
    }
    return false;
  }

  private static boolean isUnusedImportedBinding(@NotNull ES6ImportedBinding binding) {
    final String name = binding.getName();
    return isUnusedInContainer(name, binding);
  }

  /**
   * Feeds only the given import specifier to a local, type-context resolve processor searching for
   * the reference's canonical text.
   */
  private static boolean isReferenceCanBeResolvedToSpecifier(@NotNull PsiElement refElement,
                                                             @NotNull PsiElement importSpecifier,
                                                             @NotNull String name) {
    ResolveResultSink sink = new ResolveResultSink(refElement, name, true, false);
    SinkResolveProcessor<ResolveResultSink> processor = new SinkResolveProcessor<>(sink);

    processor.setTypeContext(true);
    processor.setLocalResolve(true);
    // the processor stops (returns false) once the specifier matches the name
    return !processor.execute(importSpecifier, ResolveState.initial());
  }

  /**
   * A null name or a missing scope gives false, which means used. A JSX use is checked before the
   * costlier reference search.
   */
  public static boolean isUnusedInContainer(@Nullable String name, @NotNull PsiElement refElement) {
    JSElement container = ES6PsiUtil.getExportScope(refElement);
    if (container == null || name == null) return false;
    if (hasJSXReference(name, container)) return false;
    return !hasLocalReferences(refElement, container);
  }

  /**
   * Example: tags {"Foo", ""} with fragment factory "Fragment" give true for "Fragment" and "Foo",
   * and for "Bar" only when the JSX factory is "Bar". Because an empty tag set returns early, the
   * factory name counts as used only when the scope holds at least one tag.
   */
  private static boolean hasJSXReference(@Nullable String name, @NotNull JSElement container) {
    if (name == null || !DialectDetector.isJSX(container)) return false;
    Pair<JSXNamespaceInfo, Collection<String>> pair = getUsedJSXInfo(container);
    JSXNamespaceInfo info = pair.first;
    Collection<String> tags = pair.second;

    if (tags.isEmpty()) {
      return false;
    }
    if (Objects.equals(name, info.getFragmentFactoryOrDefault()) && tags.contains("")) {
      return true;
    }
    if (tags.contains(name) || Objects.equals(info.jsxFactory, name)) {
      return true;
    }
    return false;
  }

  /**
   * findFirst stops at the first hit, so no full search is run.
   */
  private static boolean hasLocalReferences(@NotNull PsiElement refElement, @NotNull PsiElement container) {
    final Query<PsiReference> search = getLocalReferencesQuery(refElement, container);
    return search.findFirst() != null;
  }

  @NotNull
  private static Query<PsiReference> getLocalReferencesQuery(@NotNull PsiElement refElement, @NotNull PsiElement container) {
    // The true flag ignores the element's access scope, so only the local container limits the
    // search.
    final LocalSearchScope scope = new LocalSearchScope(container);
    return ReferencesSearch.search(refElement, scope, true);
  }

  /**
   * Computes the default namespace and the used tag set for one scope. The value is dropped when
   * that element changes or when the type invalidation dependency changes.
   */
  private static final ParameterizedCachedValueProvider<Pair<JSXNamespaceInfo, Collection<String>>, JSElement>
    JSX_INFO_PROVIDER =
    element -> {
      JSXNamespaceInfo namespace = JSXNamespaceProvider.getDefaultNamespace(element);
      Collection<String> tags = calcUsedJSXTags(element);
      return CachedValueProvider.Result.create(Pair.create(namespace, tags), element, JSTypeUtils.getTypeInvalidationDependency());
    };
  public static final Key<ParameterizedCachedValue<Pair<JSXNamespaceInfo, Collection<String>>, JSElement>>
    JSX_INFO_KEY =
    Key.create("jsx.namespace.info");

  @NotNull
  public static Pair<JSXNamespaceInfo, Collection<String>> getUsedJSXInfo(@NotNull JSElement element) {
    // The scope serves as both the data holder and the provider's parameter, so each scope keeps
    // its own cached pair.
    return CachedValuesManager.getManager(element.getProject())
      .getParameterizedCachedValue(element, JSX_INFO_KEY, JSX_INFO_PROVIDER, false, element);
  }

  /**
   * Walks every literal in the scope and keeps, for each XML tag, the part of its name before the
   * first dot. For example "Foo.Bar" adds "Foo", and a nameless fragment tag adds "".
   */
  @NotNull
  private static Collection<String> calcUsedJSXTags(@NotNull JSElement container) {
    Collection<String> results = new HashSet<>();
    container.accept(new JSRecursiveWalkingElementVisitor() {
      @Override
      public void visitJSLiteralExpression(@NotNull JSLiteralExpression node) {
        if (node instanceof XmlTag) {
          String name = node.getName();
          if (!StringUtil.isEmpty(name)) {
            List<String> strings = StringUtil.split(name, ".");
            if (!strings.isEmpty()) {
              String firstItem = ContainerUtil.getFirstItem(strings);
              results.add(firstItem);
            }
          }
          else {
            // a tag without a name is a fragment
            results.add("");
          }
        }
        // Calling super keeps the walk going into nested tags, so inner tags are collected too.
        super.visitJSLiteralExpression(node);
      }
    });

    return results;
  }

  /**
   * Result of one pass over a declaration: unused specifiers and bindings, whether it is a
   * side-effect import, and whether nothing in it is used.
   */
  public static class UnusedInfo {
    @NotNull private final ES6ImportDeclaration myDeclaration;
    /**
     * Hash sets, so iteration order does not follow the source order of the imports.
     */
    private final Collection<ES6ImportedBinding> myUnusedBindings = new HashSet<>();
    private final Collection<ES6ImportSpecifier> myUnusedSpecifiers = new HashSet<>();
    private boolean myIsUnused;
    private boolean mySideEffectImport;
    /**
     * -1 when built by the one-argument constructor.
     */
    private final int myPosition;
    @Nullable private final UnusedInfo myPrevAnchor;

    @NotNull
    public ES6ImportDeclaration getDeclaration() {
      return myDeclaration;
    }

    @NotNull
    public Collection<ES6ImportedBinding> getUnusedBindings() {
      return myUnusedBindings;
    }

    @NotNull
    public Collection<ES6ImportSpecifier> getUnusedSpecifiers() {
      return myUnusedSpecifiers;
    }

    public boolean isAllUnused() {
      return myIsUnused;
    }

    public UnusedInfo(@NotNull ES6ImportDeclaration declaration) {
      super();
      myDeclaration = declaration;
      myPosition = -1;
      myPrevAnchor = null;
    }

    public UnusedInfo(@NotNull ES6ImportDeclaration declaration,
                      int position,
                      UnusedInfo prevAnchor) {
      this.myDeclaration = declaration;
      myPosition = position;
      myPrevAnchor = prevAnchor;
    }

    /**
     * True when the declaration has neither specifiers nor bindings, whatever its module text.
     */
    public boolean isEmpty() {
      return myDeclaration.getImportSpecifiers().length == 0 && myDeclaration.getImportedBindings().length == 0;
    }

    public boolean isSideEffectImport() {
      return mySideEffectImport;
    }

    /**
     * A specifier with an alias is judged by the alias name through a reference search. One
     * without an alias is judged by resolving the specifier. Any used specifier or binding sets
     * hasUsages.
     */
    private void fillUsages() {
      boolean hasUsages = false;
      ES6ImportSpecifier[] specifiers = myDeclaration.getImportSpecifiers();
      for (ES6ImportSpecifier specifier : specifiers) {
        final ES6ImportSpecifierAlias alias = specifier.getAlias();
        if (alias != null && isUnusedAlias(alias) ||
            alias == null && isUnusedSpecifier(specifier)) {
          myUnusedSpecifiers.add(specifier);
        }
        else {
          hasUsages = true;
        }
      }
      ES6ImportedBinding[] bindings = myDeclaration.getImportedBindings();
      for (ES6ImportedBinding binding : bindings) {
        if (isUnusedImportedBinding(binding)) {
          myUnusedBindings.add(binding);
        }
        else {
          hasUsages = true;
        }
      }
      // isAllUnused is set only when the declaration is not a side-effect import and no specifier
      // or binding is used.
      mySideEffectImport = isEmpty() && !StringUtil.isEmpty(myDeclaration.getImportModuleText());
      // Example: import "x" has no names and non-empty module text, so it is a side-effect import
      // and never all unused. A declaration with no names and empty module text is marked all
      // unused.
      if (!mySideEffectImport && !hasUsages)
        myIsUnused = true;
    }

    public int getPosition() {
      return myPosition;
    }

    @Nullable
    public UnusedInfo getPrevAnchor() {
      return myPrevAnchor;
    }
  }
}
