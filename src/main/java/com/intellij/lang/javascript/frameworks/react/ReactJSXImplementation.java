package com.intellij.lang.javascript.frameworks.react;

import com.intellij.javascript.nodejs.PackageJsonData;
import com.intellij.javascript.nodejs.packageJson.PackageJsonFileManager;
import com.intellij.lang.ecmascript6.psi.ES6FromClause;
import com.intellij.lang.ecmascript6.psi.ES6ImportExportDeclaration;
import com.intellij.lang.ecmascript6.psi.ES6ImportExportDeclarationPart;
import com.intellij.lang.ecmascript6.resolve.ES6PsiUtil;
import com.intellij.lang.javascript.DialectDetector;
import com.intellij.lang.javascript.buildTools.npm.PackageJsonUtil;
import com.intellij.lang.javascript.config.JSXNamespaceInfo;
import com.intellij.lang.javascript.ecmascript6.TypeScriptUtil;
import com.intellij.lang.javascript.frameworks.jsx.JSXComponent;
import com.intellij.lang.javascript.frameworks.jsx.JSXImplementation;
import com.intellij.lang.javascript.frameworks.jsx.JSXXmlExtension;
import com.intellij.lang.javascript.library.JSCorePredefinedLibrariesProvider;
import com.intellij.lang.javascript.psi.JSCallExpression;
import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSFile;
import com.intellij.lang.javascript.psi.JSRecordType;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeUtils;
import com.intellij.lang.javascript.psi.JSVariable;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptModule;
import com.intellij.lang.javascript.psi.ecmal4.JSQualifiedNamedElement;
import com.intellij.lang.javascript.psi.resolve.JSClassResolver;
import com.intellij.lang.javascript.psi.resolve.filters.ReactFilterProvider;
import com.intellij.lang.javascript.psi.stubs.JSImplicitElement;
import com.intellij.lang.javascript.psi.stubs.impl.JSImplicitElementImpl;
import com.intellij.lang.javascript.psi.types.JSImportType;
import com.intellij.lang.javascript.psi.types.JSNamedTypeFactory;
import com.intellij.lang.javascript.psi.types.JSRecordTypeImpl;
import com.intellij.lang.javascript.psi.types.JSTypeContext;
import com.intellij.lang.javascript.psi.types.JSTypeImpl;
import com.intellij.lang.javascript.psi.types.JSTypeSource;
import com.intellij.lang.javascript.psi.types.JSTypeSourceFactory;
import com.intellij.lang.javascript.psi.types.evaluable.JSQualifiedReferenceType;
import com.intellij.lang.javascript.psi.types.evaluable.JSTypeWithDeclarations;
import com.intellij.lang.javascript.psi.util.JSStubBasedPsiTreeUtil;
import com.intellij.lang.typescript.imports.JSXNamespaceProvider;
import com.intellij.lang.typescript.tsconfig.TypeScriptConfig;
import com.intellij.lang.typescript.tsconfig.TypeScriptConfigUtil;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiReference;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.util.CachedValueProvider;
import com.intellij.psi.util.CachedValueProvider.Result;
import com.intellij.psi.util.CachedValuesManager;
import com.intellij.psi.util.PsiUtilCore;
import com.intellij.psi.xml.XmlTag;
import com.intellij.util.ObjectUtils;
import com.intellij.util.SmartList;
import com.intellij.util.containers.ContainerUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ReactJSXImplementation implements JSXImplementation {

  /**
   * The order matters because findFrameworkPackage takes the first entry the package.json depends
   * on; preact supplies the namespace "h", while solid-js has none, so calcNamespaceInfo falls
   * through to a null namespace for it.
   */
  private static final @NotNull List<JSXFramework> FRAMEWORKS = List.of(
    new JSXFramework("preact", "preact", "h"),
    new JSXFramework("solid-js", "solid-js", null));

  @Override
  public @NotNull JSXComponent resolveComponent(@NotNull XmlTag context) {
    // The component is stored on the tag and is rebuilt only when the JS type invalidation
    // dependency changes, so repeated lookups skip reference resolution.
    return CachedValuesManager.getCachedValue(context, () -> {
      return CachedValueProvider.Result.create(
        getComponentNoCache(context),
        JSTypeUtils.getTypeInvalidationDependency());
    });
  }

  @Override
  public @NotNull PsiElement getContext(@NotNull PsiElement localOrImported) {
    // When an implicit element sits inside a call that ReactUtil treats as a component call, the
    // call's own context is returned instead of the call; if that context is null, the element
    // itself is kept.
    if (localOrImported instanceof JSImplicitElementImpl) {
      PsiElement context = localOrImported.getContext();
      if (context instanceof JSCallExpression && ReactUtil.isReactComponentCall((JSExpression)context)) {
        return ObjectUtils.coalesce(context.getContext(), localOrImported);
      }
    }
    return localOrImported;
  }

  @Override
  public @NotNull Set<VirtualFile> getLibraries() {
    return JSCorePredefinedLibrariesProvider.getReactPredefinedLibraryFiles();
  }

  @Override
  public @NotNull Collection<PsiElement> resolveCall(@NotNull JSCallExpression result) {
    // The component name is taken from the call, and resolveCallExpressionForName looks it up
    // locally inside the external module the call refers to.
    return resolveCallExpressionForName(result, ReactFilterProvider.resolveCallComponentName(result));
  }

  @Override
  public boolean isApplicable(@NotNull PsiElement psiElement) {
    // Every element is accepted, with no dialect or framework check.
    return true;
  }

  @Override
  public @NotNull JSType getJsxChildInstance(@NotNull PsiElement scopeElement, @NotNull String name) {
    // The namespace type is chosen first and the name is appended after it, e.g.
    // import('react/jsx-runtime').JSX with "IntrinsicElements" becomes
    // import('react/jsx-runtime').JSX.IntrinsicElements.
    JSType sourceType = createJsxSourceType(scopeElement);
    return withQualifier(sourceType, name);
  }

  protected @NotNull JSType createJsxSourceType(@NotNull PsiElement scope) {
    // The config is read once and shared by the import-source and framework steps.
    TypeScriptConfig config = TypeScriptConfigUtil.getConfigForPsiFile(scope.getContainingFile(), true);
    JSType result = createTypeForImportSource(scope, config);
    if (isResolvedType(result)) {
      return result;
    }

    result = createTypeForJSXNamespace(scope);
    if (isResolvedType(result)) {
      return result;
    }

    result = createTypeForFrameworks(scope, config);
    if (isResolvedType(result)) {
      return result;
    }

    // A plain global name JSX, resolved from the scope, is used when no import-based source
    // resolved.
    result = JSNamedTypeFactory.createType("JSX", JSTypeSourceFactory.createTypeSource(scope, true), JSTypeContext.STATIC);
    if (isResolvedType(result)) {
      return result;
    }

    // This is the last resort, and it never returns null.
    return createLibrarySourceType(scope);
  }

  /**
   * Determines the JSX namespace and fragment factory used in React JSX code.
   * The namespace is taken from the `@jsx` comment pragma or, in a tsconfig file,
   * from the `jsxFactory` or `reactNamespace` compiler options.
   * If not explicitly set, it defaults to the namespace of the detected framework.
   * The fragment factory can be set using the `@jsxFrag` comment pragma or the
   * `jsxFragmentFactory` compiler option in tsconfig.
   */
  @Override
  public @NotNull JSXNamespaceInfo calcNamespaceInfo(@NotNull PsiElement context) {
    PsiFile file = context.getContainingFile();
    // Without a containing file an empty info is returned, and nothing is cached.
    if (file == null) return new JSXNamespaceInfo(null, null);
    return CachedValuesManager.getCachedValue(file, () -> {
      // The tsconfig file is added to these dependencies only when a config exists, so the cache
      // also drops when that config changes.
      List<Object> deps = new ArrayList<>();
      deps.add(VirtualFileManager.VFS_STRUCTURE_MODIFICATIONS);
      deps.add(file);
      deps.add(PackageJsonFileManager.getInstance(file.getProject()).getModificationTracker());
      String jsx = file instanceof JSFile ? ((JSFile)file).getPragmaFlags().get("@jsx") : null;
      String fragFactory = file instanceof JSFile ? ((JSFile)file).getPragmaFlags().get("@jsxFrag") : null;
      if (!StringUtil.isEmpty(jsx)) {
        return Result.create(new JSXNamespaceInfo(jsx, fragFactory), deps);
      }
      TypeScriptConfig config = TypeScriptConfigUtil.getConfigForPsiFile(file, true);
      if (config != null) {
        deps.add(config.getConfigFile());
        fragFactory = fragFactory != null ? fragFactory : config.jsxFragmentFactory();
        String jsxFactory = config.jsxFactory();
        if (jsxFactory != null) {
          // The jsxFactory option goes through extractQualifierForJsxFactory, and its result
          // becomes the namespace; reactNamespace is then ignored.
          String extractedJSX = TypeScriptUtil.extractQualifierForJsxFactory(jsxFactory);
          return Result.create(new JSXNamespaceInfo(extractedJSX, fragFactory), deps);
        }
        String reactNamespace = config.getRawCompilerOption("reactNamespace");
        // An empty reactNamespace counts as unset and falls through to the package.json search.
        if (!StringUtil.isEmpty(reactNamespace)) {
          return Result.create(new JSXNamespaceInfo(reactNamespace, fragFactory), deps);
        }
      }
      var factory = findFrameworkPackage(file.getProject(), PsiUtilCore.getVirtualFile(file));
      var namespace = factory != null ? factory.namespaceName() : null;
      if (namespace != null) {
        return Result.create(new JSXNamespaceInfo(namespace, fragFactory), deps);
      }
      return Result.create(new JSXNamespaceInfo(null, fragFactory), deps);
    });
  }

  private static @Nullable JSType createTypeForFrameworks(@NotNull PsiElement scope, @Nullable TypeScriptConfig config) {
    // TypeScript files never guess the namespace from package dependencies.
    if (DialectDetector.isTypeScript(scope)) {
      return null;
    }
    Project project = scope.getProject();
    VirtualFile file = PsiUtilCore.getVirtualFile(scope);
    // The framework step is skipped when jsxImportSource is configured, because
    // createTypeForImportSource already built the type from it, even if that type did not resolve.
    if (file != null && (config == null || config.jsxImportSource() == null)) {
      var factory = findFrameworkPackage(project, file);
      // The path is wrapped in double quotes to give buildImportTypeForSource a quoted module
      // specifier, e.g. preact yields import("preact").JSX.
      return factory != null
             ? buildImportTypeForSource("\"" + factory.factoryPath() + "\"", scope)
             : null;
    }
    return null;
  }

  private static @Nullable JSXFramework findFrameworkPackage(@NotNull Project project, @Nullable VirtualFile file) {
    if (file == null) return null;
    // package.json files are visited upward from the file, and the first one naming any framework
    // as a dependency of any kind wins; within it, the FRAMEWORKS order breaks ties.
    return PackageJsonUtil.processUpPackageJsonFilesAndFindFirst(project, file, (pkg) -> {
      PackageJsonData data = PackageJsonData.getOrCreate(pkg);
      return ContainerUtil.find(FRAMEWORKS, (framework) -> data.isDependencyOfAnyType(framework.dependency()));
    });
  }

  private static @Nullable JSType createTypeForImportSource(@NotNull PsiElement scope, @Nullable TypeScriptConfig config) {
    final PsiFile file = scope.getContainingFile();
    String jsxImport = file instanceof JSFile ? ((JSFile)file).getPragmaFlags().get("@jsxImportSource") : null;
    if (jsxImport == null && config != null) {
      jsxImport = config.jsxImportSource();
    }
    if (jsxImport == null) return null;

    JSTypeSource typeSource = JSTypeSourceFactory.createTypeSource(scope, true);
    // E.g. an import source of preact, with jsx not set to react-jsxdev, gives
    // import('preact/jsx-runtime').JSX.
    return new JSImportType("import('" + getJSXRuntimeImport(jsxImport, config) + "').JSX", typeSource, JSTypeContext.STATIC);
  }

  public static @NotNull Collection<PsiElement> resolveCallExpressionForName(@NotNull JSCallExpression result, String componentName) {
    // A null or empty name, an unfound module or an unresolved local name all give an empty list;
    // otherwise the list holds exactly one element.
    if (!StringUtil.isEmpty(componentName)) {
      PsiElement newTarget = ES6PsiUtil.findExternalModule(result);
      if (newTarget != null) {
        newTarget = JSStubBasedPsiTreeUtil.resolveLocally(componentName, newTarget);
        if (newTarget != null) {
          return ContainerUtil.createMaybeSingletonList(newTarget);
        }
      }
    }
    return ContainerUtil.emptyList();
  }

  /**
   * refElement keeps the first usable target for the name, while refElements collects all of them;
   * the two flags start optimistic and are only lowered.
   */
  private @NotNull ReactComponent getComponentNoCache(@NotNull XmlTag context) {
    boolean resolvedComponent = true;
    boolean weakResolve = false;
    PsiReference reference = context.getReference();
    JSElement refElement = null;
    Collection<JSElement> refElements = new SmartList<>();
    if (reference != null) {
      PsiElement clazzOrFunction = reference.resolve();
      Collection<PsiElement> elements = JSXXmlExtension.expandElements(clazzOrFunction, false);
      for (PsiElement element : elements) {
        // A call target is swapped for the first element resolveCall finds, which may be null; a
        // null is then skipped by the type check below.
        if (element instanceof JSCallExpression) {
          weakResolve = true;
          element = ContainerUtil.getFirstItem(resolveCall((JSCallExpression)element));
        }

        // A variable initialised by require(...) still counts as a target, but the component is
        // marked weak and unresolved.
        if (ReactJSXImplementation.isRequireCall(element)) {
          resolvedComponent = false;
          weakResolve = true;
        }

        // Only qualified named or implicit elements are kept; anything else is ignored without
        // changing the flags.
        if (!(element instanceof JSQualifiedNamedElement) && !(element instanceof JSImplicitElement)) continue;
        refElement = refElement == null ? (JSElement)element : refElement;
        refElements.add((JSElement)element);
      }
    }
    String componentName;
    // With no named target, the tag's own name is used, and the component is marked weak and
    // unresolved.
    if (refElement == null || refElement.getName() == null) {
      componentName = context.getName();
      weakResolve = true;
      resolvedComponent = false;
    }
    else {
      componentName = refElement.getName();
    }
    // E.g. a tag resolved to Button gives "Button.props".
    String propsQName = componentName + ".props";
    return new ReactComponent(context, refElements, propsQName, weakResolve, resolvedComponent);
  }

  private static @Nullable JSType createTypeForJSXNamespace(@NotNull PsiElement scope) {
    // The default namespace comes from JSXNamespaceProvider, which for React files is expected to
    // reach calcNamespaceInfo.
    JSXNamespaceInfo defaultNamespace = JSXNamespaceProvider.getDefaultNamespace(scope);
    final String jsxFactory = defaultNamespace.jsxFactory;
    final String jsxFragmentFactory = defaultNamespace.fragmentFactory;
    PsiElement localElement = null;
    if (jsxFactory != null) {
      localElement = JSStubBasedPsiTreeUtil.resolveLocally(
        TypeScriptUtil.extractQualifierForJsxFactory(jsxFactory), scope);
    }
    // The fragment factory is tried only when the main factory did not resolve locally.
    if (localElement == null && jsxFragmentFactory != null) {
      localElement = JSStubBasedPsiTreeUtil.resolveLocally(
        TypeScriptUtil.extractQualifierForJsxFactory(jsxFragmentFactory), scope);
    }
    // Only an import binding leads to a module; a locally declared factory gives null, so the next
    // fallback runs.
    if (!(localElement instanceof ES6ImportExportDeclarationPart)) {
      return null;
    }
    ES6ImportExportDeclaration declaration = ((ES6ImportExportDeclarationPart)localElement).getDeclaration();
    if (declaration == null) {
      return null;
    }
    ES6FromClause fromClause = declaration.getFromClause();
    // The from-clause reference text is used unchanged as the argument to import().
    return fromClause == null ? null : buildImportTypeForSource(fromClause.getReferenceText(), scope);
  }

  private static @Nullable JSImportType buildImportTypeForSource(@Nullable String source, @NotNull PsiElement scope) {
    if (source == null) return null;
    JSTypeSource typeSource = JSTypeSourceFactory.createTypeSource(scope, true);
    return new JSImportType("import(" + source + ").JSX", typeSource, JSTypeContext.STATIC);
  }

  private static String getJSXRuntimeImport(@NotNull String jsxImport, @Nullable TypeScriptConfig config) {
    // The dev runtime is used only when the jsx option is exactly "react-jsxdev".
    final boolean isDev = config != null && Objects.equals(config.jsx(), "react-jsxdev");
    // Surrounding quotes are stripped first, so both 'preact' and preact become
    // preact/jsx-runtime.
    return StringUtil.unquoteString(jsxImport) + "/" + (isDev ? "jsx-dev-runtime" : "jsx-runtime");
  }

  private static boolean isRequireCall(@Nullable PsiElement item) {
    // Only variables count, and only when their initializer or stub is a require call.
    if (!(item instanceof JSVariable)) return false;
    JSExpression initializerOrStub = ((JSVariable)item).getInitializerOrStub();
    return initializerOrStub instanceof JSCallExpression && ((JSCallExpression)initializerOrStub).isRequireCall();
  }

  private @NotNull JSType createLibrarySourceType(@NotNull PsiElement scopeElement) {
    Project project = scopeElement.getProject();
    // The search is limited to the predefined React library files from getLibraries.
    var declarations = JSClassResolver.getInstance().findElementsByQName(
      "JSX", GlobalSearchScope.filesScope(project, getLibraries()), project);
    // The results are iterated over a copy of the collection.
    for (var declaration : new ArrayList<>(declarations)) {
      // The first TypeScript module named JSX wins, and its containing file becomes the type
      // source, so the name resolves against that library.
      if (declaration instanceof TypeScriptModule) {
        return JSNamedTypeFactory.createType("JSX", JSTypeSourceFactory.createTypeSource(declaration.getContainingFile(), true), JSTypeContext.STATIC);
      }
    }
    // The empty record has no members, so it would not pass isResolvedType, but it is returned
    // anyway to keep the result non-null.
    return new JSRecordTypeImpl(JSTypeSourceFactory.createTypeSource(scopeElement, true), Collections.emptyList());
  }

  public static @NotNull JSType withQualifier(@NotNull JSType qualifier, @NotNull String referenceName) {
    if (qualifier instanceof JSImportType) {
      // An import type keeps its text and gains the member name as an instance type, e.g.
      // import('x').JSX becomes import('x').JSX.Element.
      return new JSImportType(((JSImportType)qualifier).getSimpleText() + "." + referenceName, qualifier.getSource(), JSTypeContext.INSTANCE);
    }
    else if (qualifier instanceof JSTypeImpl) {
      return JSNamedTypeFactory.createType(qualifier.getTypeText() + "." + referenceName, qualifier.getSource(), JSTypeContext.INSTANCE);
    }
    // For any other qualifier, the member is resolved lazily as a qualified reference on that
    // type.
    return new JSQualifiedReferenceType(referenceName, qualifier, qualifier.getSource());
  }

  private static boolean isResolvedType(@Nullable JSType type) {
    // Types that carry declarations need at least one declaration; all others need their record
    // form to have members.
    if (type == null) return false;
    if (type instanceof JSTypeWithDeclarations) {
      Collection<PsiElement> declarations = ((JSTypeWithDeclarations)type).getDeclarations();
      return !declarations.isEmpty();
    }
    JSRecordType recordType = type.asRecordType();
    return recordType.hasMembers();
  }

  /**
   * dependency is the package.json key looked up, factoryPath is the module used in
   * import(...).JSX, and namespaceName is the default JSX namespace, or null when the framework
   * sets none.
   */
  record JSXFramework(@NotNull String dependency, @NotNull String factoryPath, @Nullable String namespaceName) {}
}
