/*
 * Static helpers for the TypeScript language support: extension tables and name checks, relative
 * file lookup, external-module lookup in the stub index, class hierarchy and alias resolution,
 * detection of members a class leaves unimplemented or incompatible, type-name shortening, and
 * strictness checks for qualified references. The module-lookup methods narrow the resolve scope
 * through createScopeWithFilterByNodeModules, which wraps it in createFilterByNodeModuleScope and,
 * for a non-TypeScript context, also in excludeTsGlobalDeclarationsFromNodeModules. Member
 * checking runs getUnimplementedMembers → getMemberInfos → fillUnimplementedInterfaceMembers,
 * which draws the base members from getImplementedMembers and classifies each with
 * getImplementationError. The class keeps no mutable state, and findExternalModule and
 * findPatternBasedExternalModule assert read access before they touch the index.
 */
package com.intellij.lang.javascript.ecmascript6;

import com.intellij.codeInspection.ProblemHighlightType;
import com.intellij.javascript.JSFunctionWithSubstitutor;
import com.intellij.json.psi.JsonFile;
import com.intellij.lang.ecmascript6.psi.ES6ImportSpecifierAlias;
import com.intellij.lang.ecmascript6.psi.ES6ImportedBinding;
import com.intellij.lang.ecmascript6.psi.JSClassExpression;
import com.intellij.lang.ecmascript6.resolve.ES6PsiUtil;
import com.intellij.lang.ecmascript6.resolve.JSFileReferencesUtil;
import com.intellij.lang.javascript.DialectDetector;
import com.intellij.lang.javascript.JSStringUtil;
import com.intellij.lang.javascript.TypeScriptFileType;
import com.intellij.lang.javascript.TypeScriptJSXFileType;
import com.intellij.lang.javascript.dialects.JSDialectSpecificHandlersFactory;
import com.intellij.lang.javascript.frameworks.modules.JSModulePattern;
import com.intellij.lang.javascript.frameworks.modules.JSPathMappingsUtil;
import com.intellij.lang.javascript.library.JSLibraryUtil;
import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.lang.javascript.psi.JSExpectedTypeKind;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSFile;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSNamedElement;
import com.intellij.lang.javascript.psi.JSNewExpression;
import com.intellij.lang.javascript.psi.JSParameter;
import com.intellij.lang.javascript.psi.JSQualifiedName;
import com.intellij.lang.javascript.psi.JSQualifiedNameImpl;
import com.intellij.lang.javascript.psi.JSRecordType;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.JSThisExpression;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeUtils;
import com.intellij.lang.javascript.psi.JSVariable;
import com.intellij.lang.javascript.psi.ecma6.JSTypeDeclaration;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptArrayType;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptCallSignature;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptClass;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptFunction;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptFunctionType;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptImportStatement;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptInterface;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptModule;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptObjectType;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptParenthesizedType;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptPropertySignature;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptSingleType;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeAlias;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeMember;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeOperator;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeParameterList;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeParameterListOwner;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptUnionOrIntersectionType;
import com.intellij.lang.javascript.psi.ecma6.impl.JSLocalImplicitElementImpl;
import com.intellij.lang.javascript.psi.ecmal4.JSAttributeList;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.psi.ecmal4.JSQualifiedNamedElement;
import com.intellij.lang.javascript.psi.ecmal4.JSSuperExpression;
import com.intellij.lang.javascript.psi.impl.JSPsiImplUtils;
import com.intellij.lang.javascript.psi.resolve.JSContextResolver;
import com.intellij.lang.javascript.psi.resolve.JSEvaluateContext;
import com.intellij.lang.javascript.psi.resolve.JSResolveResult;
import com.intellij.lang.javascript.psi.resolve.JSResolveUtil;
import com.intellij.lang.javascript.psi.resolve.JSTypeResolveResult;
import com.intellij.lang.javascript.psi.resolve.accessibility.TypeScriptModuleAccessibilityChecker;
import com.intellij.lang.javascript.psi.stubs.JSImplicitElement;
import com.intellij.lang.javascript.psi.stubs.TypeScriptExternalModuleIndex;
import com.intellij.lang.javascript.psi.stubs.TypeScriptExternalModuleNameIndexKt;
import com.intellij.lang.javascript.psi.types.JSCompositeTypeFactory;
import com.intellij.lang.javascript.psi.types.JSContext;
import com.intellij.lang.javascript.psi.types.JSFunctionTypeImpl;
import com.intellij.lang.javascript.psi.types.JSImportType;
import com.intellij.lang.javascript.psi.types.JSNamedType;
import com.intellij.lang.javascript.psi.types.JSNamedTypeFactory;
import com.intellij.lang.javascript.psi.types.JSRecordTypeImpl;
import com.intellij.lang.javascript.psi.types.JSResolvableType;
import com.intellij.lang.javascript.psi.types.JSTypeComparingContextService;
import com.intellij.lang.javascript.psi.types.JSTypeContext;
import com.intellij.lang.javascript.psi.types.JSTypeSource;
import com.intellij.lang.javascript.psi.types.JSTypeSourceFactory;
import com.intellij.lang.javascript.psi.types.JSTypeSubstitutor;
import com.intellij.lang.javascript.psi.types.TypeScriptGenericThisTypeImpl;
import com.intellij.lang.javascript.psi.types.TypeScriptTypeMemberParser;
import com.intellij.lang.javascript.psi.types.TypeScriptTypeParser;
import com.intellij.lang.javascript.psi.types.primitives.JSNullType;
import com.intellij.lang.javascript.psi.types.primitives.JSPrimitiveType;
import com.intellij.lang.javascript.psi.types.primitives.TypeScriptEnumLiteralType;
import com.intellij.lang.javascript.psi.types.recordImpl.PropertySignatureImpl;
import com.intellij.lang.javascript.psi.util.JSClassUtils;
import com.intellij.lang.javascript.psi.util.JSPluginPathManager;
import com.intellij.lang.typescript.psi.TypeScriptPsiUtil;
import com.intellij.lang.typescript.resolve.GlobalSearchScopeWithIdFilter;
import com.intellij.lang.typescript.resolve.TypeScriptClassResolver;
import com.intellij.lang.typescript.resolve.TypeScriptGenericTypesEvaluator;
import com.intellij.lang.typescript.tsconfig.TypeScriptConfig;
import com.intellij.lang.typescript.tsconfig.TypeScriptConfigService;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ProjectFileIndex;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.util.text.StringUtilRt;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileSystem;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.ResolveResult;
import com.intellij.psi.search.DelegatingGlobalSearchScope;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.stubs.StubIndex;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.psi.util.PsiUtilCore;
import com.intellij.util.ArrayUtil;
import com.intellij.util.Function;
import com.intellij.util.ProcessingContext;
import com.intellij.util.SmartList;
import com.intellij.util.concurrency.annotations.RequiresReadLock;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.indexing.IdFilter;

import java.io.File;
import java.io.IOException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class TypeScriptUtil {
  /**
   * The TypeScript and TSX file types, held both as a collection and as an array;
   * isTypeScriptFile(VirtualFile) matches against the array form.
   */
  public static final Collection<FileType> TYPESCRIPT_FILE_TYPES = List.of(TypeScriptFileType.INSTANCE, TypeScriptJSXFileType.INSTANCE);
  public static final FileType[] TYPESCRIPT_FILE_TYPES_ARRAY = {TypeScriptFileType.INSTANCE, TypeScriptJSXFileType.INSTANCE};

  public static final String TYPESCRIPT_FILE_EXTENSION = ".ts";
  public static final String TYPESCRIPT_MJS_FILE_EXTENSION = ".mts";
  public static final String TYPESCRIPT_CJS_FILE_EXTENSION = ".cts";
  public static final String TYPESCRIPT_JSX_FILE_EXTENSION = ".tsx";

  public static final String JS_FILE_EXTENSION = ".js";
  public static final String JSX_FILE_EXTENSION = ".jsx";
  public static final String JS_MJS_FILE_EXTENSION = ".mjs";
  public static final String JS_CJS_FILE_EXTENSION = ".cjs";

  public static final String TYPESCRIPT_DECLARATIONS_FILE_EXTENSION = ".d.ts";
  public static final String TYPESCRIPT_DECLARATIONS_MJS_FILE_EXTENSION = ".d.mts";
  public static final String TYPESCRIPT_DECLARATIONS_CJS_FILE_EXTENSION = ".d.cts";

  /**
   * Source extensions in the order getFileByRelativePath probes them: .ts, .mts, .cts, then .tsx.
   */
  public static final String[] TYPESCRIPT_EXTENSIONS_WITHOUT_DECLARATIONS = {
    TYPESCRIPT_FILE_EXTENSION, TYPESCRIPT_MJS_FILE_EXTENSION, TYPESCRIPT_CJS_FILE_EXTENSION, TYPESCRIPT_JSX_FILE_EXTENSION};

  public static final String[] TYPESCRIPT_DECLARATIONS_FILE_EXTENSIONS = {
    TYPESCRIPT_DECLARATIONS_FILE_EXTENSION, TYPESCRIPT_DECLARATIONS_MJS_FILE_EXTENSION, TYPESCRIPT_DECLARATIONS_CJS_FILE_EXTENSION};

  /**
   * Sources first, then the three declaration extensions, so a relative lookup prefers foo.ts over
   * foo.d.ts; isTypeScriptFile(CharSequence) matches any of these seven suffixes.
   */
  public static final String[] TYPESCRIPT_EXTENSIONS = ArrayUtil.mergeArrays(
    TYPESCRIPT_EXTENSIONS_WITHOUT_DECLARATIONS, TYPESCRIPT_DECLARATIONS_FILE_EXTENSIONS);

  public static final String[] JAVASCRIPT_EXTENSIONS = {JS_FILE_EXTENSION, JSX_FILE_EXTENSION, JS_MJS_FILE_EXTENSION, JS_CJS_FILE_EXTENSION};

  /**
   * The TypeScript extensions followed by the four JavaScript ones, in that order.
   */
  public static final String @NotNull [] TYPESCRIPT_AND_JS_EXTENSIONS = ArrayUtil.mergeArrays(TYPESCRIPT_EXTENSIONS, JAVASCRIPT_EXTENSIONS);

  /**
   * Both .ts and .tsx map to .d.ts, so the reverse lookup in getSourceNamesForDeclaration yields
   * two candidate sources for foo.d.ts; Map.of gives no fixed iteration order, so the order of
   * those candidates is not fixed either.
   */
  @SuppressWarnings("SpellCheckingInspection")
  public static final @NotNull Map<String, String> TS_SOURCE_TO_DECLARATION_EXTENSION =
    Map.of(
      TYPESCRIPT_FILE_EXTENSION, TYPESCRIPT_DECLARATIONS_FILE_EXTENSION,
      TYPESCRIPT_JSX_FILE_EXTENSION, TYPESCRIPT_DECLARATIONS_FILE_EXTENSION,
      TYPESCRIPT_MJS_FILE_EXTENSION, TYPESCRIPT_DECLARATIONS_MJS_FILE_EXTENSION,
      TYPESCRIPT_CJS_FILE_EXTENSION, TYPESCRIPT_DECLARATIONS_CJS_FILE_EXTENSION
    );

  /**
   * Name of the plugin resource directory that getTypeScriptCompilerFolderFile resolves.
   */
  public static final String COMPILER_DIRECTORY_NAME = "jsLanguageServicesImpl";
  /**
   * Maps an element to itself cast to TypeScriptInterface, or to null for any other element, so it
   * works as a filtering map over PSI elements.
   */
  public static final Function<PsiElement, TypeScriptInterface> TYPESCRIPT_INTERFACE_FILTER = new Function<>() {
    @Override
    public TypeScriptInterface fun(PsiElement element) {
      return element instanceof TypeScriptInterface ? (TypeScriptInterface)element : null;
    }
  };

  public static final String TYPINGS = "typings";
  public static final String TS_CONFIG = "tsconfig";
  public static final String TYPES = "types";
  public static final String EXTERNAL = "external";

  public static final String LIB_PREFIX = "lib.";

  /**
   * Searches breadth-first from clazz up its super classes and returns the constructors of the
   * first class that declares any, else that class's indirect super constructors; a non-null
   * methodExpression that is neither a new expression nor directly inside one yields an empty
   * list, while a null one skips that check.
   */
  @NotNull
  public static Collection<JSFunctionWithSubstitutor> resolveConstructorFunctions(final @NotNull TypeScriptClass clazz,
                                                                                  final @Nullable PsiElement methodExpression) {
    // Holds every class already expanded, so a cyclic or diamond-shaped super chain is visited
    // once and the loop ends.
    final Set<JSClass> resolved = new HashSet<>();
    final Queue<JSClass> toResolve = new ArrayDeque<>();

    if (methodExpression != null) {
      final PsiElement parent = methodExpression.getParent();
      // For example a plain call such as Foo() has no JSNewExpression itself or as parent and
      // returns empty here, before any hierarchy walk.
      if (!(methodExpression instanceof JSNewExpression) && !(parent instanceof JSNewExpression)) {
        return ContainerUtil.emptyList();
      }
    }

    toResolve.add(clazz);

    while (!toResolve.isEmpty()) {
      final JSClass c = toResolve.poll();
      // Supers that are not TypeScriptClass are polled and dropped, so their own ancestors are
      // never queued.
      if (c instanceof TypeScriptClass) {
        final TypeScriptClass currentClass = (TypeScriptClass)c;
        if (resolved.add(currentClass)) {
          final TypeScriptFunction[] constructors = currentClass.getConstructors();
          // The class's own constructors take priority over anything inherited; the first class in
          // breadth-first order that has any ends the search.
          if (constructors.length > 0) {
            return ContainerUtil.map(constructors, JSPsiImplUtils.TO_FUNCTION_WITH_SUBSTITUTOR);
          }

          // Checked before queueing the supers, so constructors the class reaches indirectly win
          // over a search further up.
          final Collection<JSFunction> indirectConstructors = currentClass.getIndirectSuperConstructors();
          if (!indirectConstructors.isEmpty()) {
            return ContainerUtil.map(indirectConstructors, JSPsiImplUtils.TO_FUNCTION_WITH_SUBSTITUTOR);
          }

          // Queued at the back, so nearer ancestors are examined before more distant ones.
          ContainerUtil.addAll(toResolve, currentClass.getSuperClasses());
        }
      }
    }

    return ContainerUtil.emptyList();
  }

  /**
   * Splits referencePath at its last slash into directory and file name; "lib/foo.js" becomes
   * directory "lib", name "foo.js", which is JavaScript, so lib/foo.ts, foo.mts, foo.cts, foo.tsx
   * and the declaration forms are tried before lib/foo.js itself; "lib/foo" first tries the exact
   * child foo and then the same extension list.
   */
  @Nullable
  public static VirtualFile getFileByRelativePath(@NotNull String referencePath, @Nullable VirtualFile currentParent, @NotNull VirtualFileSystem fileSystem) {
    int sep = referencePath.lastIndexOf("/");
    // Only a slash after the first character counts as a separator; "/foo.ts" has its slash at
    // index 0, so the directory part is empty and the whole string is used as the file name.
    String path = sep > 0 ? referencePath.substring(0, sep) : "";
    String fileName = sep > 0 ? referencePath.substring(sep + 1) : referencePath;

    // A null result means the directory part could not be found, and nothing below is tried.
    VirtualFile parent = getParentDirectory(currentParent, fileSystem, path);
    if (parent == null) {
      return null;
    }

    VirtualFile result = null;
    boolean isJavaScriptFile = isJavaScriptFile(referencePath);

    String realFileName = fileName;
    if (isJavaScriptFile) {
      realFileName = FileUtil.getNameWithoutExtension(fileName);
    } else {
      // Non-JavaScript names are tried verbatim first; a hit that is a directory is ignored by the
      // check below, so a folder named foo falls through to probing foo.ts and the rest.
      result = parent.findChild(fileName);
    }

    if (result != null && !result.isDirectory()) {
      return result;
    }

    // Extension probing uses the name without its .js-style extension for JavaScript references
    // and the full name otherwise, so "foo.ts" would probe foo.ts.ts and similar.
    for (String extension : TYPESCRIPT_EXTENSIONS) {
      VirtualFile child = parent.findChild(realFileName + extension);
      if (child != null) {
        return child;
      }
    }

    // The JavaScript file itself is the last resort, so a TypeScript file next to it always
    // shadows it.
    return isJavaScriptFile ? parent.findChild(fileName) : null;
  }

  @Nullable
  private static VirtualFile getParentDirectory(@Nullable VirtualFile currentParent, @NotNull VirtualFileSystem fileSystem, @NotNull String path) {
    if (path.isEmpty()) {
      return currentParent;
    }
    else {
      return currentParent == null ? fileSystem.findFileByPath(path) : currentParent.findFileByRelativePath(path);
    }
  }

  /**
   * Looks up modules declared with the given name in the external-module name index within the
   * node_modules-filtered resolve scope of refFile, and keeps only the non-augmentation ones; it
   * returns an empty list when none remain.
   */
  @RequiresReadLock
  @NotNull
  public static Collection<TypeScriptModule> findExternalModule(@NotNull PsiFile refFile, @NotNull String unquotedEscapedModuleText) {
    ApplicationManager.getApplication().assertReadAccessAllowed();
    // The index key is the unescaped module text wrapped in double quotes, so lodash is looked up
    // as "lodash" including the quotes.
    String unescapedModuleText = StringUtil.wrapWithDoubleQuote(JSStringUtil.unescapeStringLiteralValue(unquotedEscapedModuleText));
    GlobalSearchScope scopeWithFilter = createScopeWithFilterByNodeModules(refFile, refFile);
    Collection<TypeScriptModule> modules =
      StubIndex.getElements(TypeScriptExternalModuleNameIndexKt.getIndexKey(), unescapedModuleText, refFile.getProject(), scopeWithFilter,
                            TypeScriptModule.class);
    if (!modules.isEmpty()) {
      List<TypeScriptModule> result = new ArrayList<>();
      for (TypeScriptModule module : modules) {
        if (!module.isAugmentation()) {
          result.add(module);
        }
      }
      // When every indexed module is an augmentation, the empty list below is returned rather than
      // an empty ArrayList.
      if (!ContainerUtil.isEmpty(result)) return result;
    }
    return Collections.emptyList();
  }

  /**
   * Turns every pattern module declaration in scope into a JSModulePattern, lets
   * findMaxElementByPaths choose the best match for the unescaped name, and returns every module
   * whose declared text equals the winning pattern, so several declarations of the same pattern
   * all resolve.
   */
  public static ResolveResult[] findPatternBasedExternalModule(@NotNull PsiFile refFile, @NotNull String unquotedEscapedModuleName, @NotNull Project project) {
    ApplicationManager.getApplication().assertReadAccessAllowed();
    String unquotedModuleName = JSStringUtil.unescapeStringLiteralValue(unquotedEscapedModuleName);
    Collection<TypeScriptModule> patternExternalModules = getAllPatternExternalModules(project, refFile);
    // Declared texts are stored quoted, so they are unquoted before becoming patterns; the boolean
    // passed to createPatternForString is left as the call shows.
    List<JSModulePattern> patterns =
      ContainerUtil.map(patternExternalModules, module -> JSPathMappingsUtil.createPatternForString(
        StringUtil.unquoteString(module.getExternalModuleText()), false));

    Pair<JSModulePattern, String> path = JSPathMappingsUtil.findMaxElementByPaths(unquotedModuleName, patterns);
    if (path != null && path.getFirst() != null) {
      Collection<ResolveResult> resultPatternModules = new ArrayList<>();
      // The winning pattern is wrapped in quotes again so it can be compared with the quoted text
      // each module reports.
      String pattern = StringUtil.wrapWithDoubleQuote(path.getFirst().getPattern());
      for (TypeScriptModule module : patternExternalModules) {
        if (pattern.equals(module.getExternalModuleText())) {
          resultPatternModules.add(new JSResolveResult(module));
        }
      }
      return resultPatternModules.toArray(ResolveResult.EMPTY_ARRAY);
    }
    return ResolveResult.EMPTY_ARRAY;
  }

  /**
   * Reads the modules stored under key "reg" in the external module index, within the owner's
   * node_modules-filtered resolve scope.
   */
  public static Collection<TypeScriptModule> getAllRegularExternalModules(Project project, @NotNull PsiElement owner) {
    return StubIndex.getElements(TypeScriptExternalModuleIndex.KEY, "reg",
                                 project, createScopeWithFilterByNodeModules(owner, owner), TypeScriptModule.class);
  }

  /**
   * The same element can serve as the scope source and as the node_modules reference point; all
   * callers in this class pass one element for both.
   */
  public static @NotNull GlobalSearchScope createScopeWithFilterByNodeModules(@NotNull PsiElement context, @NotNull PsiElement excludeNodeModules) {
    return createFilterByNodeModuleScope(JSResolveUtil.getResolveScope(context), excludeNodeModules);
  }

  /**
   * Reads the modules stored under key "pat" in the external module index, within the same
   * filtered scope as the regular-module lookup.
   */
  public static Collection<TypeScriptModule> getAllPatternExternalModules(Project project, @NotNull PsiElement owner) {
    return StubIndex.getElements(TypeScriptExternalModuleIndex.KEY, "pat",
                                 project, createScopeWithFilterByNodeModules(owner, owner), TypeScriptModule.class);
  }

  /**
   * Reads the modules stored under key "aug", within a scope chosen by the kind of scopeElement;
   * when that scope carries an id filter, the filter is passed to the index as well so the index
   * can use it.
   */
  public static Collection<TypeScriptModule> getAllAugmentationModules(@NotNull Project project, @NotNull PsiElement scopeElement) {
    GlobalSearchScope scope = buildScopeByElement(scopeElement);
    IdFilter filter = scope instanceof GlobalSearchScopeWithIdFilter
                      ? ((GlobalSearchScopeWithIdFilter)scope).getFilter()
                      : null;
    return StubIndex.getElements(TypeScriptExternalModuleIndex.KEY, "aug", project,
                                 scope, filter, TypeScriptModule.class);
  }

  /**
   * Without a virtual file the scope is empty, so nothing is found; a package.json gets a
   * package-wide scope, any other JSON file is parsed as a config file, and a non-JSON element
   * gets its resolve scope with the config id filter.
   */
  private static @NotNull GlobalSearchScope buildScopeByElement(@NotNull PsiElement scopeElement) {
    VirtualFile file = PsiUtilCore.getVirtualFile(scopeElement);
    if (file == null) return GlobalSearchScope.EMPTY_SCOPE;

    if (scopeElement instanceof JsonFile) {
      String name = ((JsonFile)scopeElement).getName();

      if ("package.json".equals(name)) {
        return createPackageJsonScope(file);
      }
      return createConfigScope(scopeElement.getProject(), file);
    }

    return createPsiElementScope(scopeElement, file);
  }

  /**
   * When the file is inside node_modules the package.json search starts at the node_modules
   * ancestor found for it, otherwise at the file itself; the result is null when findConfigFile
   * finds none.
   */
  public static @Nullable VirtualFile getPackageJsonOutsideNodeModules(VirtualFile virtualFile) {
    VirtualFile startFile = JSLibraryUtil.findAncestorLibraryDir(virtualFile, "node_modules");
    if (startFile == null) startFile = virtualFile;

    return JSLibraryUtil.findConfigFile(startFile, "package.json");
  }

  private static @NotNull GlobalSearchScope createPsiElementScope(@NotNull PsiElement scopeElement,
                                                                  @NotNull VirtualFile file) {
    // The id filter comes from the config service for this particular file, so two files in one
    // project can get different filters.
    TypeScriptConfigService.IntPredicate idFilter = TypeScriptConfigService.Provider.get(scopeElement.getProject()).getFilterId(file);
    return new GlobalSearchScopeWithIdFilter(JSResolveUtil.getResolveScope(scopeElement), idFilter);
  }

  private static @NotNull GlobalSearchScope createConfigScope(@NotNull Project project,
                                                              @NotNull VirtualFile configFile) {
    final TypeScriptConfigService service = TypeScriptConfigService.Provider.get(project);
    final TypeScriptConfig config = service.parseConfigFile(configFile);
    // A config file that cannot be parsed yields the empty scope, so getAllAugmentationModules
    // then finds nothing for it.
    return config != null ? service.createConfigScope(config) : GlobalSearchScope.EMPTY_SCOPE;
  }

  /**
   * A file is in scope when it is strictly below the package.json directory, or when the root of
   * its own package.json is that directory or one of its ancestors; with a package at /app,
   * /app/src/x.ts is in scope and a file whose package.json lives in /lib is not.
   */
  private static GlobalSearchScope createPackageJsonScope(@NotNull VirtualFile packageJson) {
    VirtualFile topDirectory = packageJson.getParent();
    // A package.json without a parent directory gives an empty scope instead of a scope that would
    // match nothing consistently.
    if (topDirectory == null) return GlobalSearchScope.EMPTY_SCOPE;

    return new GlobalSearchScope() {
      @Override
      public boolean contains(@NotNull VirtualFile file) {
        if (VfsUtilCore.isAncestor(topDirectory, file, true)) return true;

        VirtualFile currentFilePackageJson = getPackageJsonOutsideNodeModules(file);
        if (currentFilePackageJson != null) {
          VirtualFile currentRoot = currentFilePackageJson.getParent();
          // Non-strict check: a file whose nearest package.json is this same one also passes,
          // which covers files of the package that sit directly in the top directory.
          return VfsUtilCore.isAncestor(currentRoot, topDirectory, false);
        }
        return false;
      }

      @Override
      public boolean isSearchInModuleContent(@NotNull Module aModule) {
        return true;
      }

      @Override
      public boolean isSearchInLibraries() {
        return true;
      }
    };
  }

  @FunctionalInterface
  public interface JSClassHierarchyProcessor extends JSClassUtils.JSClassHierarchyProcessor {
    @Override
    default boolean process(@NotNull JSClass aClass,
                            @NotNull JSTypeSubstitutor typeSubstitutor,
                            final boolean fromImplements,
                            boolean fromStaticContext,
                            int depth) {
      if (fromStaticContext) return true;
      return process(aClass, typeSubstitutor, fromImplements);
    }

    boolean process(@NotNull JSClass aClass,
                    @NotNull JSTypeSubstitutor typeSubstitutor,
                    final boolean fromImplements);
  }

  @NotNull
  public static Collection<JSClass> getNonStrictParents(@NotNull final JSClass clazz, final boolean includeInterfaces) {
    final Collection<JSClass> result = new ArrayList<>();
    JSClassUtils.processClassesInHierarchy(
      clazz,
      includeInterfaces,
      (aClass, typeSubstitutor, fromImplements) -> {
        result.add(aClass);
        return true;
      }
    );
    return result;
  }

  @Contract("null->null")
  public static String convertToExternalModuleText(@Nullable String unifiedModuleName) {
    if (unifiedModuleName == null) {
      return null;
    }
    if (unifiedModuleName.startsWith("module:")) {
      String sub = unifiedModuleName.substring("module:".length());
      sub = JSStringUtil.unescapeStringLiteralValue(sub);
      return JSStringUtil.isDoubleQuotedString(sub) ? sub : StringUtil.wrapWithDoubleQuote(sub);
    }

    return null;
  }

  public static void resolveNameToClassesOverAliases(@Nullable String name,
                                                     @NotNull PsiElement context,
                                                     @NotNull Collection<JSClass> resultCollection,
                                                     Collection<JSClass> visitedAliases) {
    if (StringUtil.isEmpty(name)) return;
    JSTypeResolveResult result = TypeScriptImportHandler.getInstance().resolveTypeName(name, context);

    for (PsiElement element : result.getElements()) {
      if (element instanceof JSClass) {
        if (element instanceof TypeScriptTypeAlias) {
          resolveAliasToClass((TypeScriptTypeAlias)element, resultCollection, visitedAliases);
        }
        else {
          resultCollection.add((JSClass)element);
        }
      }
    }
  }

  public static void resolveAliasToClass(@NotNull TypeScriptTypeAlias alias,
                                         @NotNull Collection<JSClass> resultCollection,
                                         @Nullable Collection<JSClass> visitedAliases) {
    JSTypeDeclaration declaration = alias.getTypeDeclaration();
    if (declaration instanceof TypeScriptSingleType && !hasTypeArguments((TypeScriptSingleType)declaration)) {
      // The visited set is created lazily at the first followed alias and passed down the
      // recursion, so every alias in one chain shares it.
      if (visitedAliases == null) {
        visitedAliases = new HashSet<>();
      }

      if (!visitedAliases.add(alias)) return;

      resolveNameToClassesOverAliases(((TypeScriptSingleType)declaration).getQualifiedTypeName(), alias, resultCollection, visitedAliases);
    }
    else {
      resultCollection.add(alias);
    }
  }

  private static boolean hasTypeArguments(@NotNull TypeScriptSingleType singleType) {
    return singleType.getTypeArguments().length > 0;
  }

  @NotNull
  public static Iterable<JSNamedElement> getNamedMembers(@NotNull JSClass aClass) {
    Iterable<? extends JSElement> members = aClass.getMembers();
    List<JSNamedElement> namedElements = new ArrayList<>();
    for (JSElement member : members) {
      if (member instanceof JSNamedElement) {
        namedElements.add((JSNamedElement)member);
      }
    }
    return namedElements;
  }

  public static @NotNull JSType applyGenericsToType(@NotNull JSType typeInParentClass,
                                                    @Nullable JSClass surroundClass,
                                                    @Nullable final JSClass parentClass) {

    if (parentClass == null || surroundClass == null) return typeInParentClass;

    if (DialectDetector.isTypeScript(surroundClass)) {
      return TypeScriptGenericTypesEvaluator
        .processClassWithGenericArguments(surroundClass, ContainerUtil.emptyList(), parentClass, typeInParentClass);
    }
    return typeInParentClass;
  }

  @NotNull
  public static String buildParameterTypeListStringWithApplyingGenerics(TypeScriptFunction function, final @Nullable PsiElement surroundClass) {
    String generics = "";
    final JSClass classOfContext = JSResolveUtil.getClassOfContext(function);
    if (classOfContext != null) {
      final TypeScriptTypeParameterList list = function.getTypeParameterList();
      if (list != null) {
        String join = StringUtil.join(list.getTypeParameters(), typeParameter -> {
            JSType jsType = TypeScriptGenericTypesEvaluator.buildGenericParameterDeclaration(typeParameter);
          if (surroundClass instanceof JSClass) {
            jsType = applyGenericsToType(jsType, (JSClass)surroundClass, classOfContext);
          }
          return jsType.getTypeText(JSType.TypeTextFormat.CODE);
        }, ", ");
        generics = StringUtil.isEmpty(join) ? "" : "<" + join + ">";
      }
    }

    return generics;
  }

  public static @NotNull Map<TypeScriptMemberInfo, JSClass> getUnimplementedMembers(@NotNull JSClass jsClass,
                                                                                    boolean includeOptional) {
    final Map<TypeScriptMemberInfo, JSClass> infos = getMemberInfos(jsClass, includeOptional);
    // A fresh mutable map is returned even for the empty case, so callers may add to the result.
    if (infos.isEmpty()) return new LinkedHashMap<>();

    Map<TypeScriptMemberInfo, JSClass> result = new LinkedHashMap<>();

    infos.forEach((cur, curClass) -> {
      if (cur.getKind() == TypeScriptMemberInfo.Kind.UNIMPLEMENTED) {
        result.put(cur, curClass);
      }
    });
    return result;
  }

  public static @NotNull Map<TypeScriptMemberInfo, JSClass> getMemberInfos(@NotNull JSClass jsClass,
                                                                           boolean includeOptional) {
    Collection<JSClass> implementedInterfaces = new ArrayList<>();
    Map<JSClass, JSTypeSubstitutor> typeSubstitutors = new HashMap<>();
    JSClassUtils.processClassesInHierarchy(jsClass, true, (aClass, typeSubstitutor, fromImplements) -> {
      // The class itself is excluded even though it may be abstract; its own members form the
      // reference type, not the list to check.
      if ((includeOptional || fromImplements || TypeScriptPsiUtil.isAbstractElement(aClass)) && aClass != jsClass) {
        implementedInterfaces.add(aClass);
      }
      // Recorded for every visited class, start class included; a class reached twice keeps the
      // substitutor from its last visit.
      typeSubstitutors.put(aClass, typeSubstitutor);
      return true;
    });

    // One type source for the whole call, used to rewrite polymorphic this types in both the class
    // type and the base members.
    JSTypeSource source = JSTypeSourceFactory.createTypeSource(jsClass, DialectDetector.isTypeScript(jsClass));
    Map<TypeScriptMemberInfo, JSClass> membersToImplement = new LinkedHashMap<>();
    for (JSClass implementedInterface : implementedInterfaces) {
      fillUnimplementedInterfaceMembers(jsClass, implementedInterface, membersToImplement, typeSubstitutors, source, includeOptional);
    }
    return membersToImplement;
  }

  private static void fillUnimplementedInterfaceMembers(@NotNull JSClass jsClass,
                                                       @NotNull JSClass implementedInterface,
                                                       @NotNull Map<TypeScriptMemberInfo, JSClass> membersToImplement, @NotNull Map<JSClass, JSTypeSubstitutor> typeSubstitutors,
                                                        @NotNull JSTypeSource source,
                                                        boolean includeOptional) {
    List<TypeScriptMemberInfo> implementedMembers = getImplementedMembers(jsClass, implementedInterface, typeSubstitutors);

    // Bases with no checkable members return before the class type is built, which keeps that cost
    // off the common path.
    if (implementedMembers.isEmpty()) return;

    JSRecordType classType = TypeScriptTypeParser.buildTypeFromClass(jsClass, false, true, TypeScriptPsiUtil.isAbstractElement(jsClass), false);
    // Polymorphic this in the class type is bound to this class, so it compares equal to the this
    // types rewritten in the base members below.
    classType = (JSRecordType)classType.transformTypeHierarchy(type -> replaceThisType(type, jsClass, source));

    JSRecordType objectType = null;

    for (TypeScriptMemberInfo implementedMember : implementedMembers) {
      boolean memberIsAlreadyAdded = false;

      // A linear scan over all recorded infos; the first base in walk order that contributes an
      // equivalent member keeps the entry, and later bases do not add a duplicate.
      for (TypeScriptMemberInfo member : membersToImplement.keySet()) {
        if (member.getMember() != null && member.getMember().isEquivalentTo(implementedMember.getMember(), null, true)) {
          memberIsAlreadyAdded = true;
          break;
        }
      }

      if (!memberIsAlreadyAdded) {
        // With includeOptional an optional base property is checked as if required, since
        // getImplementationError accepts a missing optional property and would otherwise never
        // report it.
        JSRecordType.TypeMember typeMember = includeOptional ? overrideOptionalFlagForTypeMember(implementedMember.getMember()) : implementedMember.getMember();
        typeMember = typeMember == null ? null : typeMember.copyTypeHierarchy(type -> replaceThisType(type, jsClass, source));
        // A new comparing context is created for each member; they are not reused across members.
        ProcessingContext context = JSTypeComparingContextService.createProcessingContextWithCallEnvironment(jsClass);

        final TypeScriptMemberInfo.Kind implementationError = getImplementationError(typeMember, classType, context);
        if (implementationError != null) {
          // Built once per call, only on the first failure, by concatenating the members of every
          // Object class the resolver finds; if none is found an empty record is used, so the
          // second check then fails as well.
          if (objectType == null) {
            List<JSClass> objectClasses = TypeScriptClassResolver.getInstance().findObjectClasses(jsClass);
            for (JSClass objectClass : objectClasses) {
              JSRecordType currentObjectType = TypeScriptTypeParser.buildTypeFromClass(objectClass, false, false, false, false);
              if (objectType == null) {
                objectType = currentObjectType;
              } else {
                List<JSRecordType.TypeMember> objectTypeMembers = ContainerUtil.concat(objectType.getTypeMembers(), currentObjectType.getTypeMembers());
                objectType = new JSRecordTypeImpl(objectType.getSource(), objectTypeMembers);
              }
            }

            if (objectType == null) objectType = new JSRecordTypeImpl(source, Collections.emptyList());
          }

          // Members that Object already provides, such as toString, pass this check and are not
          // reported even when the class does not declare them.
          final TypeScriptMemberInfo.Kind errorForObjectMember = getImplementationError(typeMember, objectType, context);

          if (errorForObjectMember != null) {
            // Either side reporting INCOMPATIBLE wins over UNIMPLEMENTED, so a member present with
            // a wrong type is never reported as merely missing.
            if (implementationError == TypeScriptMemberInfo.Kind.INCOMPATIBLE ||
                errorForObjectMember == TypeScriptMemberInfo.Kind.INCOMPATIBLE) {
              implementedMember = TypeScriptMemberInfo.create(implementedMember.getMember(), implementedMember.getElement(),
                                                              TypeScriptMemberInfo.Kind.INCOMPATIBLE);
            }

            // The value is the base that declared the member, which lets callers tell where each
            // missing member comes from.
            membersToImplement.put(implementedMember, implementedInterface);
          }
        }
      }
    }
  }

  private static @Nullable TypeScriptMemberInfo.Kind getImplementationError(@Nullable JSRecordType.TypeMember baseMember,
                                                                            @NotNull JSRecordType inheritedClassType,
                                                                            @NotNull ProcessingContext context) {
    if (baseMember instanceof JSRecordType.PropertySignature) {
      final JSRecordType.PropertySignature inheritedSignature = inheritedClassType.findPropertySignature(((JSRecordType.PropertySignature)baseMember).getMemberName());

      boolean isBaseOptional = ((JSRecordType.PropertySignature)baseMember).isOptional();

      if (inheritedSignature == null) {
        // A missing optional base property is fine; a missing required one is UNIMPLEMENTED.
        return isBaseOptional ? null : TypeScriptMemberInfo.Kind.UNIMPLEMENTED;
      }
      else if (inheritedSignature.isOptional() && !isInitializedParameterProperty(inheritedSignature) && !isBaseOptional) {
        return TypeScriptMemberInfo.Kind.INCOMPATIBLE;
      }

      final JSType type = ((JSRecordType.PropertySignature)baseMember).getJSType();
      // A base property with no type accepts any implementation once the optionality checks pass.
      if (type == null) return null;
      return type.isDirectlyAssignableType(inheritedSignature.getJSType(), context) ? null : TypeScriptMemberInfo.Kind.INCOMPATIBLE;
    }
    else if (baseMember instanceof JSRecordType.IndexSignature) {
      JSType type = ((JSRecordType.IndexSignature)baseMember).getMemberParameterType();
      // The indexer is looked up by the Java class of the key type, so only an indexer whose key
      // type has the same class counts as an implementation.
      final JSRecordType.IndexSignature inheritedIndexer = inheritedClassType.findIndexer(type.getClass());
      if (inheritedIndexer == null) return TypeScriptMemberInfo.Kind.UNIMPLEMENTED;
      return ((JSRecordType.IndexSignature)baseMember).getMemberType().isDirectlyAssignableType(inheritedIndexer.getMemberType(), context)
             ? null
             : TypeScriptMemberInfo.Kind.INCOMPATIBLE;
    }
    else {
      return TypeScriptMemberInfo.Kind.UNIMPLEMENTED;
    }
  }

  /**
   * True only when the signature's single source element is a constructor parameter declared as a
   * field and has an initializer or stub initializer.
   */
  private static boolean isInitializedParameterProperty(@NotNull JSRecordType.PropertySignature signature) {
    PsiElement element = signature.getMemberSource().getSingleElement();
    if (element instanceof JSParameter && TypeScriptPsiUtil.isFieldParameter((JSParameter)element)) {
      return ((JSParameter)element).getInitializerOrStub() != null;
    }
    return false;
  }

  @NotNull
  private static List<TypeScriptMemberInfo> getImplementedMembers(@NotNull JSClass jsClass,
                                                                  @NotNull JSClass implementedInterface,
                                                                  @NotNull Map<JSClass, JSTypeSubstitutor> typeSubstitutors) {
    List<TypeScriptMemberInfo> implementedMembers = new ArrayList<>();

    if (implementedInterface instanceof TypeScriptInterface) {
      final TypeScriptObjectType body = ((TypeScriptInterface)implementedInterface).getBody();
      // An interface without a parsed body contributes nothing.
      if (body == null) return implementedMembers;

      for (TypeScriptTypeMember typeMember : body.getTypeMembers()) {
        // Members that cannot be turned into a record-type member are skipped.
        JSRecordType.TypeMember interfaceTypeMember = TypeScriptTypeMemberParser.buildTypeMember(typeMember);

        if (interfaceTypeMember != null) {
          implementedMembers.add(TypeScriptMemberInfo.create(interfaceTypeMember, typeMember));
        }
      }
    }
    else if (implementedInterface instanceof TypeScriptClass) {
      final JSTypeSource typeSource = JSTypeSourceFactory.createTypeSource(implementedInterface, true);
      for (final JSNamedElement classMember : getNamedMembers(implementedInterface)) {
        // A private member stays the base's own: it is inherited, never implemented again.
        if (classMember instanceof JSQualifiedNamedElement &&
            ((JSQualifiedNamedElement)classMember).getAccessType() == JSAttributeList.AccessType.PRIVATE) {
          continue;
        }
        final JSRecordType.TypeMember member =
          TypeScriptTypeMemberParser.buildTypeMemberFromElement(implementedInterface, classMember, false, typeSource, typeSubstitutors.get(implementedInterface));
        if (member != null) {
          implementedMembers.add(TypeScriptMemberInfo.create(member, classMember));
        }
      }
    }
    else if (implementedInterface instanceof TypeScriptTypeAlias) {
      JSType typeDeclaration = ((TypeScriptTypeAlias)implementedInterface).getParsedTypeDeclaration();
      if (typeDeclaration != null) {
        // Type parameters not declared by the alias itself are bound to the arguments jsClass
        // supplies when it extends or implements the alias.
        if (JSTypeUtils.hasForeignGenericParameter(typeDeclaration)) {
          JSTypeSubstitutor substitutor = TypeScriptGenericTypesEvaluator.getTypeSubstitutorForExtendClass(jsClass, implementedInterface);
          typeDeclaration = JSTypeUtils.applyGenericArguments(typeDeclaration, substitutor);
        }

        final JSRecordType recordType = typeDeclaration.asRecordType();
        // Only property signatures are taken from an alias; its index and call signatures are not
        // checked.
        for (JSRecordType.TypeMember member : recordType.getTypeMembers()) {
          if (member instanceof JSRecordType.PropertySignature) {
            String name = ((JSRecordType.PropertySignature)member).getMemberName();
            JSType type = ((JSRecordType.PropertySignature)member).getJSType();

            // An implicit property element named after the member stands in as the declaring
            // element, since the member comes from a parsed type rather than a member declaration.
            implementedMembers.add(TypeScriptMemberInfo.create(member,
                                                               new JSLocalImplicitElementImpl(name, type, implementedInterface,
                                                                                              JSImplicitElement.Type.Property)));
          }
        }
      }
    }
    return implementedMembers;
  }

  private static JSType replaceThisType(JSType type, JSClass jsClass, JSTypeSource source) {
    // Polymorphic this is rebound to the class: through its qualified name when it has one,
    // through its structural type for a class expression without a name, and otherwise left
    // unchanged.
    if (type instanceof TypeScriptGenericThisTypeImpl) {
      String name = jsClass.getQualifiedName();
      if (name != null) {
        return new TypeScriptGenericThisTypeImpl(type.getSource(), JSNamedTypeFactory.createType(name, source, JSTypeContext.INSTANCE));
      }
      else if (jsClass instanceof JSClassExpression) {
        return new TypeScriptGenericThisTypeImpl(type.getSource(), TypeScriptTypeParser.buildTypeFromClass(jsClass, false));
      }
    }
    return type;
  }

  private static JSRecordType.@NotNull TypeMember overrideOptionalFlagForTypeMember(JSRecordType.TypeMember member) {
    // Only optional property signatures are rewritten, as a required copy keeping name, type,
    // const flag and source; every other member is returned as is.
    if (member instanceof JSRecordType.PropertySignature && ((JSRecordType.PropertySignature)member).isOptional()) {
      JSRecordType.PropertySignature propertySignature = (JSRecordType.PropertySignature)member;
      member = new PropertySignatureImpl(propertySignature.getMemberName(),
                                         propertySignature.getJSType(),
                                         false,
                                         propertySignature.isConst(),
                                         propertySignature.getMemberSource());
    }
    return member;
  }

  public static boolean isTypeScriptMethod(PsiElement element) {
    // Any function except a call signature counts as a method.
    return element instanceof JSFunction && !(element instanceof TypeScriptCallSignature);
  }

  public static boolean isTypeScriptProperty(PsiElement element) {
    // Property signatures and variables, fields included, count as properties.
    return element instanceof TypeScriptPropertySignature || element instanceof JSVariable;
  }

  public static @NotNull String getShortestTypeNameInContext(@NotNull String name, @NotNull PsiElement context) {
    // The name becomes a named type whose source is the context, so the shortening below resolves
    // it relative to that context.
    JSType type = JSNamedTypeFactory.createType(name, JSTypeSourceFactory.createTypeSource(context, false), JSContext.INSTANCE);
    return getShortestTypeNameInContext(type, context);
  }

  public static @NotNull String getShortestTypeNameInContext(@NotNull JSType type, @Nullable PsiElement context) {
    // Composite types are optimized first, so a union that reduces to one member is named by that
    // member.
    type = JSCompositeTypeFactory.optimizeTypeIfComposite(JSTypeUtils.getValuableType(type));

    if (context != null) {
      // Only non-primitive named types and enum literal types are shortened; everything else, and
      // every type when context is null, is printed as code unchanged.
      if (type instanceof JSNamedType && !(type instanceof JSPrimitiveType) || type instanceof TypeScriptEnumLiteralType) {
        String text = type.getResolvedTypeText();
        return getShortestTypeNameInContextForQualifiedName(context, text);
      }
    }

    return type.getTypeText(JSType.TypeTextFormat.CODE);
  }

  /**
   * Builds ever longer suffixes of the qualified name from its last segment and resolves each in
   * context until one resolves back to startQName; for A.C, if C alone resolves to A.C the result
   * is C, otherwise A.C is tried. Single-segment names come back unchanged.
   */
  public static @NotNull String getShortestTypeNameInContextForQualifiedName(@NotNull PsiElement context, @NotNull String startQName) {
    JSQualifiedName name = JSQualifiedNameImpl.fromQualifiedName(startQName);
    if (name.getParent() == null) return startQName;

    JSQualifiedName current = name;
    String result = null;
    String qName = null;
    boolean hasNonIdentifiers = false;

    // Ends after the first segment has been added, or as soon as a suffix resolves to startQName.
    while (current != null && (StringUtil.isEmpty(result) || !StringUtil.equals(startQName, result))) {
      String currentName = current.getName();

      // A segment carrying the module: prefix stops the walk, so the name can never be shortened
      // across an ambient external module.
      if (hasAmbientExternalModuleInQName(currentName)) break;

      if (qName == null) {
        qName = currentName;
      }
      else if (StringUtil.isJavaIdentifier(qName)) {
        qName = currentName + "." + qName;
      }
      else {
        hasNonIdentifiers = true;
        qName = currentName + "[\"" + qName + "\"]";
      }

      // Each suffix is resolved anew in context; a null result means it names nothing there.
      result = TypeScriptImportHandler.getInstance().getQualifiedNameResolvedType(qName, context);
      current = current.getParent();
    }

    // The shortened suffix is used when it resolved to the original name, or when bracket syntax
    // was involved and it resolved to anything; otherwise the full original name is kept.
    return result != null && (StringUtil.equals(startQName, result) || hasNonIdentifiers) ? qName : startQName;
  }

  public static boolean hasAmbientExternalModuleInQName(@Nullable String value) {
    // True for a qualified-name segment carrying the module: prefix, the same prefix
    // convertToExternalModuleText strips.
    return value != null && value.startsWith("module:");
  }

  @NotNull
  public static JSType getBaseTypeOfEnumLiteralType(@NotNull JSResolvableType type) {
    String text = type.getResolvedTypeText();
    JSQualifiedNameImpl name = JSQualifiedNameImpl.fromQualifiedName(text);
    JSQualifiedName parent = name.getParent();
    if (parent != null) {
      String qualifiedName = parent.getQualifiedName();
      return JSNamedType.createType(qualifiedName, type.getSource(), JSTypeContext.INSTANCE);
    }
    return type;
  }

  public static @NotNull File getTypeScriptExternalFolderFile() {
    // The external folder is placed inside the compiler folder.
    return new File(getTypeScriptCompilerFolderFile(), EXTERNAL);
  }

  public static @NotNull File getTypeScriptCompilerFolderFile() {
      // The folder is looked up as a plugin resource, with the given source path as the
      // alternative; an IOException is rethrown unchecked, so callers see no checked exception.
      try {
          return JSPluginPathManager.getPluginResourceOrSource(TypeScriptUtil.class, COMPILER_DIRECTORY_NAME, "JavaScriptLanguage/src");
      } catch (IOException e) {
          throw new RuntimeException(e);
      }
  }

  public static boolean resolveIsStrict(@NotNull JSReferenceExpression node) {
    // Strictness depends only on the qualifier, and an unqualified reference is strict.
    JSExpression qualifier = node.getQualifier();
    return isStrictResolveQualifier(qualifier);
  }

  public static boolean isStrictResolveQualifier(@Nullable JSExpression qualifier) {
    // The cheap syntactic cases come first: this inside a class, super inside a class, or no
    // qualifier at all.
    if (isValidThisQualifier(qualifier)) return true;
    if (isValidSuperQualifier(qualifier)) return true;
    if (qualifier == null) return true;

    // A qualifier that resolves to a namespace-like target, such as a module, an import, an
    // imported binding or alias, or a file, makes resolution strict even when its type is loose.
    if (qualifier instanceof JSReferenceExpression) {
      ResolveResult[] results = ((JSReferenceExpression)qualifier).multiResolve(false);
      for (ResolveResult result : results) {
        PsiElement resolve = result.getElement();
        if (resolve instanceof TypeScriptModule ||
            resolve instanceof TypeScriptImportStatement ||
            resolve instanceof ES6ImportedBinding ||
            resolve instanceof ES6ImportSpecifierAlias ||
            resolve instanceof JSFile) return true;
      }
    }

    JSType jsType = JSResolveUtil.getExpressionJSType(qualifier);
    // An import type counts only when its substituted type is strict too; any other strict type is
    // enough on its own.
    if (isStrictType(jsType)) return !isImportType(jsType) || isStrictType(jsType.substitute());
    return false;
  }

  public static boolean isImportType(@Nullable JSType jsType) {
    return jsType instanceof JSImportType;
  }

  public static boolean isValidSuperQualifier(JSExpression qualifier) {
    // super counts only inside a class context.
    return qualifier instanceof JSSuperExpression && JSResolveUtil.getClassOfContext(qualifier) != null;
  }

  public static boolean isValidThisQualifier(JSExpression qualifier) {
    // this counts only when its context element is a class, so this inside a plain function is not
    // valid here.
    return qualifier instanceof JSThisExpression && JSContextResolver.findContextElement(qualifier) instanceof JSClass;
  }

  public static ProblemHighlightType getProblemHighlightTypeForType(@Nullable JSType type) {
    // Strict types get errors; null, any, non-strict and null-typed values get weak warnings.
    if (TypeScriptUtil.isStrictType(type)) {
      return ProblemHighlightType.GENERIC_ERROR;
    }
    else {
      return ProblemHighlightType.WEAK_WARNING;
    }
  }

  public static boolean isStrictType(@Nullable JSType jsType) {
    // False for null, for types containing any or a non-strict type, and for the null type itself.
    return jsType != null && !JSTypeUtils.hasAnyTypeOrNotStrictType(jsType) && !(jsType instanceof JSNullType);
  }

  public static boolean isUnderNodeModules(@NotNull VirtualFile file, @NotNull final Project project) {
    // Checks for a library directory name in the path, using the project's base directory as the
    // reference point.
    return JSLibraryUtil.hasDirectoryInPath(file, JSLibraryUtil.LIBRARY_DIR_NAMES, project.getBaseDir());
  }

  public static boolean isDefinitionFile(@NotNull VirtualFile file) {
    return isDefinitionFile(file.getNameSequence());
  }

  public static boolean isDefinitionFile(@NotNull CharSequence fileName) {
    // The check ignores case, so Foo.D.TS counts as a declaration file.
    for (String extension : TYPESCRIPT_DECLARATIONS_FILE_EXTENSIONS) {
      if (StringUtilRt.endsWithIgnoreCase(fileName, extension)) return true;
    }
    return false;
  }

  public static boolean isTypeScriptFile(@NotNull CharSequence fileName) {
    // Declaration files match too, and the check ignores case.
    for (String extension : TYPESCRIPT_EXTENSIONS) {
      if (StringUtilRt.endsWithIgnoreCase(fileName, extension)) return true;
    }
    return false;
  }

  public static boolean isJavaScriptFile(@NotNull CharSequence fileName) {
    // Matches .js, .jsx, .mjs and .cjs suffixes, ignoring case.
    for (String extension : JAVASCRIPT_EXTENSIONS) {
      if (StringUtilRt.endsWithIgnoreCase(fileName, extension)) return true;
    }
    return false;
  }

  public static JSRecordType getFunctionTypeMembers(final @Nullable PsiElement source) {
    // Returns null for a null or non-TypeScript source; otherwise the members of the global
    // function type class visible from that file.
    if (source != null && DialectDetector.isTypeScript(source)) {
      return getTypeMembers(source, JSTypeUtils.getFunctionTypeName(source.getContainingFile(), false));
    }
    return null;
  }

  private static JSRecordType getTypeMembers(@NotNull PsiElement source, @NotNull String className) {
    // Merges the members of every class with that qualified name that is declared outside an
    // external module and passes the accessibility check from context; the record's source is the
    // context, not any of the classes.
    List<JSRecordType.TypeMember> members = new ArrayList<>();
    PsiElement context = ES6PsiUtil.getNonStrictExportScope(source);
    // Without an export scope the source element itself serves as the lookup context.
    if (context == null) {
      context = source;
    }

    Collection<JSQualifiedNamedElement> elements = TypeScriptClassResolver.getInstance().findElementsByQNameFilteredByConfig(className, context);

    for (PsiElement aClass : elements) {
      PsiElement container = ES6PsiUtil.getExportScope(aClass);
      // Only classes in global or namespace scopes count; those inside external modules, or with
      // no export scope, are skipped.
      if (aClass instanceof JSClass && container != null && !ES6PsiUtil.isExternalModule(container)) {
        // A null result from the checker means the class is accessible from context.
        if (TypeScriptModuleAccessibilityChecker.INSTANCE.check(context,aClass) == null) {
          JSRecordType current = TypeScriptTypeParser.buildTypeFromClass((JSClass)aClass, false);
          members.addAll(current.getTypeMembers());
        }
      }
    }
    return new JSRecordTypeImpl(JSTypeSourceFactory.createTypeSource(context, true), members);
  }

  public static @NotNull GlobalSearchScope createFilterByNodeModuleScope(@NotNull GlobalSearchScope scope, @NotNull PsiElement context) {
    // For a file, its original is used, so a copy made for analysis filters relative to the real
    // file's location.
    if (context instanceof PsiFile) {
      context = ((PsiFile)context).getOriginalFile();
    }

    VirtualFile contextFile = PsiUtilCore.getVirtualFile(context);
    ProjectFileIndex index = ProjectFileIndex.getInstance(context.getProject());
    // Without a virtual file the scope is left unfiltered; otherwise a node_modules file is kept
    // when its node_modules parent is outside project content and libraries, or is an ancestor of
    // the context file, so /p/node_modules/x/i.d.ts stays for /p/src/a.ts while a sibling
    // package's node_modules under project content is dropped.
    GlobalSearchScope resultScope = contextFile == null ? scope : new DelegatingGlobalSearchScope(scope) {
      @Override
      public boolean contains(@NotNull VirtualFile file) {
        if (!super.contains(file)) return false;

        VirtualFile currentNodeModules = JSLibraryUtil.findAncestorLibraryDir(file, "node_modules");
        if (currentNodeModules == null) return true;

        VirtualFile parentDir = currentNodeModules.getParent();
        boolean isPartOfProject = index.isInContent(parentDir) || index.isInLibrary(parentDir);
        return !isPartOfProject || VfsUtilCore.isAncestor(parentDir, contextFile, true);
      }
    };

    // A non-TypeScript context additionally hides TypeScript files in node_modules that the config
    // service does not treat as implicitly included.
    return DialectDetector.isTypeScript(context) ? resultScope : excludeTsGlobalDeclarationsFromNodeModules(resultScope, context.getProject());
  }

  @Nullable
  public static JSRecordType getTypeAliasRecordTypeForSubstitutor(@NotNull TypeScriptTypeAlias alias, @Nullable JSTypeSubstitutor substitutor) {
    final JSType cachedRawTypeDeclaration = alias.getParsedTypeDeclaration();
    final JSType typeToProcess = JSTypeUtils.applyGenericArguments(cachedRawTypeDeclaration, substitutor);
    return typeToProcess == null ? null : typeToProcess.asRecordType();
  }

  public static boolean isDefinitionFile(@Nullable final PsiFile file
  ) {
    return file != null && isDefinitionFile(file.getName());
  }

  /**
   * Ranks a type declaration: parenthesized 0, single 1, array 2, type operator 3, intersection 4,
   * union 5, function type 6, and -1 for any other kind.
   */
  public static int getTypePrecedence(@NotNull JSTypeDeclaration declaration) {
    if (declaration instanceof TypeScriptParenthesizedType) return 0;
    if (declaration instanceof TypeScriptSingleType) return 1;
    if (declaration instanceof TypeScriptArrayType) return 2;
    if (declaration instanceof TypeScriptTypeOperator) return 3;
    if (declaration instanceof TypeScriptUnionOrIntersectionType) {
      return ((TypeScriptUnionOrIntersectionType)declaration).isIntersectionType() ? 4 : 5;
    }
    if (declaration instanceof TypeScriptFunctionType) return 6;
    return -1;
  }

  /**
   * An explicit this parameter is used first; otherwise, for a function expression, the this
   * parameter of the TypeScript function behind its contextual function type; null when neither
   * exists.
   */
  @Nullable
  public static PsiElement evaluateThisFromFunction(@NotNull TypeScriptFunction function) {
    // explicit this parameter
    JSParameter parameter = TypeScriptPsiUtil.getThisParameter(function);
    if (parameter != null) return parameter;

    // evaluate this from contextual type
    if (function instanceof JSExpression) {
      JSType contextualType = JSDialectSpecificHandlersFactory.findExpectedType((JSExpression)function, JSExpectedTypeKind.CONTEXTUAL);

      if (contextualType instanceof JSFunctionTypeImpl) {
        final PsiElement element = contextualType.getSourceElement();
        if (element instanceof TypeScriptFunction) {
          parameter = TypeScriptPsiUtil.getThisParameter((TypeScriptFunction)element);
          if (parameter != null) return parameter;
        }
      }
    }
    return null;
  }

  @Nullable
  public static JSType evaluateThisTypeFromFunction(TypeScriptFunction function) {
    // A new evaluator over the function's containing file computes the this type, so no cached
    // evaluation state is reused.
    final TypeScriptTypeEvaluator evaluator = new TypeScriptTypeEvaluator(new JSEvaluateContext(function.getContainingFile()));
    JSType thisType = evaluator.computeThisType(function);
    return thisType == null ? null : thisType;
  }

  @NotNull
  public static String extractQualifierForJsxFactory(@NotNull String factory) {
    // Keeps the text before the first dot, so React.createElement gives React; without a dot, or
    // with the dot first as in .x, the whole string is returned.
    int qualifierSeparator = factory.indexOf(".");

    return qualifierSeparator > 0 ? factory.substring(0, qualifierSeparator) : factory;
  }

  /**
   * False for elements without a file, in declaration files, or inside an external module
   * declaration; true elsewhere, including top-level code in an ordinary file.
   */
  public static boolean isLocalClassPossible(@Nullable PsiElement element) {
    VirtualFile file = PsiUtilCore.getVirtualFile(element);
    if (file == null || isDefinitionFile(file)) return false;

    PsiElement exportScope = ES6PsiUtil.getNonStrictExportScope(element);
    return !(exportScope instanceof TypeScriptModule) || !((TypeScriptModule)exportScope).isExternal();
  }

  /**
   * Walks outward through enclosing type-parameter owners up to the first export scope; type
   * members and interfaces are stepped over even when they declare type parameters, and the first
   * other owner with a type parameter list gives true.
   */
  public static boolean hasOuterGenerics(@Nullable PsiElement element) {
    VirtualFile file = PsiUtilCore.getVirtualFile(element);
    if (file == null || isDefinitionFile(file)) return false;

    PsiElement context = element;
    PsiElement candidate;

    // The search stops at an export scope, whose result is not a type-parameter owner, so generics
    // outside the current module or file are never considered.
    while ((candidate = PsiTreeUtil.findFirstContext(context, true, c -> {
      return c instanceof TypeScriptTypeParameterListOwner || ES6PsiUtil.isExportScope(c);
    })) instanceof TypeScriptTypeParameterListOwner) {
      if (candidate instanceof TypeScriptTypeMember || candidate instanceof TypeScriptInterface) {
        context = candidate;
        continue;
      }

      TypeScriptTypeParameterList list = ((TypeScriptTypeParameterListOwner)candidate).getTypeParameterList();
      if (list != null) {
        return true;
      }

      context = candidate;
    }

    return false;
  }

  public static boolean isES6LibName(@NotNull String libraryName) {
    // Lower-cases first, so ES2015.Promise and es2015.promise behave alike.
    libraryName = StringUtil.toLowerCase(libraryName);

    // Every esnext library name counts, whatever follows.
    if (libraryName.startsWith("esnext")) {
      return true;
    }
    else if (!libraryName.startsWith("es")) {
      return false;
    }
    else {
      // The version is the text between es and the first dot, or the rest of the name when there
      // is no dot.
      int indexOfEnd = libraryName.indexOf(".");
      if (indexOfEnd == -1) indexOfEnd = libraryName.length();
      try {
        String index = libraryName.substring(2, indexOfEnd);
        int parsedValue = Integer.parseInt(index);
        // One-digit versions count from 6 and four-digit versions from 2015: es6 and
        // es2016.array.include are accepted, es5 is not, and a three-digit es201 is rejected.
        if (index.length() == 1 && parsedValue >= 6) {
          return true;
        }
        else if (index.length() == 4 && parsedValue >= 2015) {
          return true;
        }
        return false;
      }
      catch (Exception e) {
        Logger.getInstance(TypeScriptUtil.class).debug(e);
        return false;
      }
    }
  }

  /**
   * Keeps a file of the base scope unless it is a TypeScript file inside a node_modules folder
   * that the config service does not treat as implicitly included for the project.
   */
  public static @NotNull GlobalSearchScope excludeTsGlobalDeclarationsFromNodeModules(@NotNull GlobalSearchScope scope,
                                                                                      @NotNull Project project) {

    final TypeScriptConfigService configService = TypeScriptConfigService.Provider.get(project);
    return new DelegatingGlobalSearchScope(scope) {
      @Override
      public boolean contains(@NotNull VirtualFile file) {
        if (!super.contains(file)) return false;
        CharSequence name = file.getNameSequence();
        // Non-TypeScript files, JavaScript in node_modules included, are never removed by this
        // filter.
        if (!isTypeScriptFile(name)) return true;

        VirtualFile topDirectory = JSLibraryUtil.getLibraryFolder(file, "node_modules");
        // TypeScript files outside any node_modules folder are kept as they are.
        if (topDirectory == null) return true;

        return configService.isImplicitIncludedNodeModulesFile(project, file, topDirectory);
      }
    };
  }

  public static @NotNull Collection<String> getSourceNamesForDeclaration(@NotNull String dtsFile) {
    // A name without a declaration extension yields an empty list.
    String extension = JSFileReferencesUtil.findExtension(dtsFile, TYPESCRIPT_DECLARATIONS_FILE_EXTENSIONS);
    if (extension == null) return Collections.emptyList();

    // For foo.d.ts the base foo yields foo.ts and foo.tsx, while foo.d.mts yields only foo.mts.
    CharSequence trimmedName = JSFileReferencesUtil.trimExistingExtension(dtsFile, extension);

    @NonNls SmartList<String> fileNames = new SmartList<>();

    for (Map.Entry<String, String> entry : TS_SOURCE_TO_DECLARATION_EXTENSION.entrySet()) {
      String tsLike = entry.getKey();
      String dtsLike = entry.getValue();

      // Only entries whose declaration extension equals the one found contribute a candidate
      // source name.
      if (!dtsLike.equals(extension)) {
        continue;
      }

      fileNames.add(trimmedName + tsLike);
    }

    return fileNames;
  }

  public static boolean isTypeScriptFile(@NotNull VirtualFile file) {
    // Decides by the registered file type rather than the name, so only files typed as TypeScript
    // or TSX match, and declaration files match whenever they have one of those types.
    final FileType fileType = file.getFileType();
    return ArrayUtil.contains(fileType, TYPESCRIPT_FILE_TYPES_ARRAY);
  }
}
