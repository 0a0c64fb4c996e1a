/*
 * Resolves module specifiers from imports, `require` calls and TypeScript module references to PSI
 * files, and provides string helpers for module paths and file extensions. Resolution goes through
 * `JSFileReferenceCache` and the `JSModuleReferenceContributor` extensions.
 * `getMostPriorityModules` keeps only the results of the heaviest contributors, maps directories
 * to their index files and checks TypeScript modules against tsconfig accessibility. Some work is
 * done by instance methods called through the replaceable `INSTANCE`, so tests can substitute
 * their behaviour. The extension helpers handle platform infixes such as `name.ios.js` and match
 * the longest extension first, using a cached sorted copy of the extension array.
 */
package com.intellij.lang.ecmascript6.resolve;

import com.intellij.javascript.JSFileReference;
import com.intellij.javascript.JSModuleBaseReference;
import com.intellij.json.psi.JsonStringLiteral;
import com.intellij.lang.ecmascript6.psi.ES6FromClause;
import com.intellij.lang.ecmascript6.psi.ES6ImportCall;
import com.intellij.lang.javascript.DialectDetector;
import com.intellij.lang.javascript.JSStringUtil;
import com.intellij.lang.javascript.ecmascript6.TypeScriptUtil;
import com.intellij.lang.javascript.frameworks.modules.JSUrlImportsUtil;
import com.intellij.lang.javascript.index.FrameworkIndexingHandler;
import com.intellij.lang.javascript.library.JSLibraryUtil;
import com.intellij.lang.javascript.psi.JSCallExpression;
import com.intellij.lang.javascript.psi.JSDestructuringElement;
import com.intellij.lang.javascript.psi.JSExpressionStatement;
import com.intellij.lang.javascript.psi.JSLiteralExpression;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.JSTypeUtils;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptModule;
import com.intellij.lang.javascript.psi.impl.JSPsiImplUtils;
import com.intellij.lang.javascript.psi.resolve.JSModuleReferenceContributor;
import com.intellij.lang.javascript.psi.util.JSUtils;
import com.intellij.lang.typescript.psi.TypeScriptExternalModuleReference;
import com.intellij.lang.typescript.resolve.TypeScriptAugmentationUtil;
import com.intellij.lang.typescript.tsconfig.TypeScriptConfigService;
import com.intellij.openapi.paths.PathReference;
import com.intellij.openapi.project.DumbService;
import com.intellij.openapi.roots.ProjectFileIndex;
import com.intellij.openapi.roots.ProjectRootManager;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.SystemInfo;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.io.FileUtilRt;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.util.text.StringUtilRt;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileSystemItem;
import com.intellij.psi.PsiReference;
import com.intellij.psi.PsiReferenceProvider;
import com.intellij.psi.impl.source.resolve.reference.impl.providers.FileReference;
import com.intellij.psi.impl.source.resolve.reference.impl.providers.FileReferenceSet;
import com.intellij.psi.util.PsiUtilCore;
import com.intellij.reference.SoftReference;
import com.intellij.util.ArrayUtil;
import com.intellij.util.ObjectUtils;
import com.intellij.util.ProcessingContext;
import com.intellij.util.containers.CollectionFactory;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.io.URLUtil;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.annotations.TestOnly;

public class JSFileReferencesUtil {
  public static final String FILE_SCHEME = "file://";
  /**
   * Platform names used as a middle segment of a file name, as in `Button.ios.js`;
   * `isReactPlatform` compares against them ignoring case.
   */
  public static final String[] PLATFORMS = {"ios", "android", "web", "native"};
  /**
   * Each platform with a leading dot, e.g. `.ios`.
   */
  public static final String[] DOT_PLATFORMS = ArrayUtil.toStringArray(ContainerUtil.map(PLATFORMS, el -> "." + el));
  /**
   * TypeScript extensions come first, so wherever order decides, as in `findIndexVirtualFile`, a
   * TypeScript index file beats a JavaScript one.
   */
  public static final String[] IMPLICIT_EXTENSIONS = ArrayUtil.mergeArrays(TypeScriptUtil.TYPESCRIPT_EXTENSIONS,
                                                                           new String[]{
                                                                             ".coffee",
                                                                             ".jsx",
                                                                             ".es6",
                                                                             ".js.flow",
                                                                             ".js",
                                                                             ".json",
                                                                             ".node",
                                                                             ".vue",
                                                                             ".mjs",
                                                                             ".cjs"
                                                                           });
  public static final String TS_TEMPLATE = "TypeScript_module.ts";

  /**
   * Arrays use identity equality, so a cached sorted copy is found only when the very same array
   * instance is passed again.
   */
  private static final Map<String[], String[]> ourSortedExtensions = CollectionFactory.createConcurrentSoftMap();

  /**
   * Volatile so that a replacement made by `setInstance` is seen by other threads;
   * `getReferenceDependencies` and `calcImportExportFromClauseReferences` dispatch through it.
   */
  static volatile JSFileReferencesUtil INSTANCE = new JSFileReferencesUtil();

  @TestOnly
  public static void setInstance(@NotNull JSFileReferencesUtil util) {
    INSTANCE = util;
  }

  @NotNull
  public static Collection<PsiElement> resolveModuleReferences(@NotNull PsiElement referenceOwner) {
    return resolveModuleReferences(referenceOwner, false);
  }

  @NotNull
  public static Collection<PsiElement> resolveModuleReferences(@NotNull PsiElement referenceOwner, boolean includeUnindexedFiles) {
    // Results are computed and cached by the project-level `JSFileReferenceCache`.
    return JSFileReferenceCache.getInstance(referenceOwner.getProject()).resolveModuleReferences(referenceOwner, includeUnindexedFiles);
  }

  @NotNull
  public static Collection<PsiElement> resolveModuleReference(@Nullable PsiElement scope, @NotNull String refText) {
    // Without a scope there is no project to resolve in, so nothing is found.
    if (scope == null) return Collections.emptyList();
    return JSFileReferenceCache.getInstance(scope.getProject()).resolveModuleReference(scope, refText, false);
  }

  @Nullable
  public static String getReferenceModuleText(@NotNull final PsiElement element) {
    // A literal's text still has its quotes, which is why `getReferenceDependencies` unquotes the
    // returned text.
    if (element instanceof JSLiteralExpression) {
      return element.getText();
    }
    else if (element instanceof ES6FromClause) {
      return ((ES6FromClause)element).getReferenceText();
    }
    else if (element instanceof TypeScriptExternalModuleReference) {
      return ((TypeScriptExternalModuleReference)element).getReferenceText();
    }
    else if (element instanceof TypeScriptModule) {
      return ((TypeScriptModule)element).getExternalModuleText();
    }
    return null;
  }

  public static boolean isLibraryElement(@NotNull PsiElement context) {
    // The project file index cannot be queried while indexing runs, so elements count as
    // non-library until indexing ends.
    if (DumbService.isDumb(context.getProject())) {
      return false;
    }
    final ProjectFileIndex projectFileIndex = ProjectRootManager.getInstance(context.getProject()).getFileIndex();
    final VirtualFile vFile = PsiUtilCore.getVirtualFile(context);
    return vFile != null && projectFileIndex.isInLibrary(vFile);
  }

  @NotNull
  protected Collection<PsiElement> calculateMainModules(@NotNull final PsiElement context, @NotNull final String unquotedString) {
    // Overridable hook; the default uses the contributor-based resolution of
    // `getMostPriorityModules(PsiElement, String)`.
    return getMostPriorityModules(context, unquotedString);
  }

  @NotNull
  protected <T> Supplier<T> createSoftRef(@NotNull final T value) {
    return new SoftReference<>(value);
  }

  @NotNull
  public static Collection<?> getReferenceDependencies(@NotNull final PsiElement referenceOwner) {
    final String referenceText = getReferenceModuleText(referenceOwner);
    // Without module text or a module context, it falls back to the general type invalidation
    // dependency. Otherwise it adds the owner itself to the contributors' dependencies, so a
    // cached result also goes stale when the owner changes.
    if (referenceText == null) {
      return Collections.singleton(JSTypeUtils.getTypeInvalidationDependency());
    }
    final PsiElement context = JSFileReferenceCache.getModuleContext(referenceOwner);
    if (context == null) {
      return Collections.singleton(JSTypeUtils.getTypeInvalidationDependency());
    }
    final String unquotedRef = JSStringUtil.unquoteStringLiteralValue(referenceText);
    final HashSet<Object> result = new HashSet<>(INSTANCE.getAllDependencies(context, unquotedRef));
    result.add(referenceOwner);
    return result;
  }

  @NotNull
  protected Collection<?> getAllDependencies(@NotNull final PsiElement context, @NotNull final String unquotedString) {
    return JSModuleReferenceContributor.getAllDependencies(unquotedString, context);
  }

  @Deprecated
  @NotNull
  public static Collection<PsiElement> getMostPriorityModules(@NotNull PsiElement context, final PsiReference @NotNull [] references) {
    Set<PsiElement> results = new HashSet<>();

    // Weight comes from `JSModuleBaseReference`, or 0 for other references. Once a result exists,
    // lighter references are skipped. A valid module found at a higher weight clears everything
    // kept so far. Equal weights accumulate into the set. Example: references of weight 0 then 5,
    // both resolving: only the weight-5 module remains. Invalid modules are dropped entirely here.
    int maxWeight = Integer.MIN_VALUE;
    for (PsiReference reference : references) {
      final int weight = getReferenceWeight(reference);
      if (maxWeight > weight && results.size() > 0) continue;

      Collection<PsiElement> currentResults = JSModuleReferenceContributor.resolveModuleReference(reference);
      if (currentResults.size() == 0) continue;

      String[] extensions = getExtensions(context);
      for (PsiElement result : currentResults) {
        PsiElement current = getModuleForPsiElement(extensions, result);
        if (current == null || !isValidModule(context, current)) {
          continue;
        }

        // Clearing happens only when a module passes validation, so a heavier reference with no
        // valid result keeps the lighter results.
        if (weight > maxWeight) {
          results.clear();
          maxWeight = weight;
        }

        results.add(current);
      }
    }
    return results;
  }

  @NotNull
  public static Collection<PsiElement> getMostPriorityModules(@NotNull PsiElement context, @NotNull String path) {
    // Contributors are tried in their sorted order and only when applicable. Contributors lighter
    // than the best weight so far are skipped before resolving. A valid module found at a higher
    // weight replaces the earlier ones. Example: valid results from contributors of weight 10 and
    // 20 leave only the weight-20 modules.
    Collection<PsiElement> results = new ArrayList<>();
    String[] extensions = getExtensions(context);

    // Modules that fail `isValidModule` are collected from every contributor reached and returned
    // only when no valid module exists, so an inaccessible module still resolves rather than
    // nothing.
    Collection<PsiElement> invalidResults = new ArrayList<>();
    int maxWeight = Integer.MIN_VALUE;

    for (JSModuleReferenceContributor contributor : JSModuleReferenceContributor.getSortedExtensions()) {
      if (!contributor.isApplicable(context)) {
        continue;
      }

      final int weight = contributor.getDefaultWeight();
      // `maxWeight` rises only on a valid result, so a contributor that yields only invalid
      // modules does not shut out lighter ones.
      if (weight < maxWeight) continue;

      Collection<PsiElement> elements = contributor.resolveReferences(context, path);
      if (!elements.isEmpty()) {
        for (PsiElement result : elements) {
          PsiElement current = getModuleForPsiElement(extensions, result);
          if (current == null) continue;

          boolean isValid = isValidModule(context, current);
          if (isValid) {
            if (weight > maxWeight) {
              results.clear();
              maxWeight = weight;
            }
            results.add(current);
          }
          else {
            invalidResults.add(current);
          }
        }
      }
    }

    // Several contributors can return the same file, hence the de-duplication.
    return toUniqueImmutableList(results.isEmpty() ? invalidResults : results);
  }

  @NotNull
  private static Collection<PsiElement> toUniqueImmutableList(@NotNull Collection<PsiElement> elements) {
    if (elements.isEmpty()) return Collections.emptyList();
    // `List.of` rejects nulls; none reach here, because `getModuleForPsiElement` results of null
    // are skipped by both callers.
    if (elements.size() == 1) return List.of(ContainerUtil.getFirstItem(elements));

    // `distinct` keeps the first occurrence of each element in encounter order, and `toList`
    // returns an unmodifiable list.
    return elements.stream().distinct().toList();
  }

  private static String @NotNull [] getExtensions(@NotNull PsiElement context) {
    // In TypeScript files, only TypeScript index files are looked up for directories.
    return DialectDetector.isTypeScript(context) ? TypeScriptUtil.TYPESCRIPT_EXTENSIONS : IMPLICIT_EXTENSIONS;
  }

  @Nullable
  public static PsiElement getModuleForPsiElement(String @NotNull [] extensions, @NotNull PsiElement result) {
    // A directory becomes its index file, or null if it has none. Anything else goes through
    // `findModule`, which returns its input when no handler claims it. So null means only
    // "directory without an index file".
    PsiElement current = null;
    if (result instanceof PsiFileSystemItem && ((PsiFileSystemItem)result).isDirectory()) {
      final PsiFile file = findIndexFile(extensions, (PsiFileSystemItem) result);
      if (file != null) {
        current = file;
      }
    } else {
      current = findModule(result);
    }
    return current;
  }

  private static boolean isValidModule(@NotNull PsiElement context, @NotNull PsiElement module) {

    // Only a `TypeScriptModule` resolved from TypeScript code is checked against the tsconfig;
    // everything else is valid.
    if (!DialectDetector.isTypeScript(context) || !(module instanceof TypeScriptModule)) {
      return true;
    }

    return TypeScriptConfigService.Provider.isAccessible(context, module);
  }

  private static int getReferenceWeight(@NotNull PsiReference reference) {
    if (reference instanceof JSModuleBaseReference) return ((JSModuleBaseReference)reference).getWeight();
    return 0;
  }

  @NotNull
  public static PsiElement findModule(@NotNull final PsiElement result) {
    // The first framework handler that returns a module wins, so handler order decides between
    // competing handlers.
    for (FrameworkIndexingHandler indexingHandler : FrameworkIndexingHandler.getIndexingHandlers()) {
      final PsiElement moduleForFile = indexingHandler.findModule(result);
      if (moduleForFile != null) {
        return moduleForFile;
      }
    }

    return result;
  }

  @Nullable
  public static PsiFile findIndexFile(final String @NotNull [] extensions, @NotNull final PsiFileSystemItem result) {
    // The item may have no virtual file; `findIndexVirtualFile` returns null in that case.
    VirtualFile vFile = result.getVirtualFile();
    final VirtualFile indexFile = findIndexVirtualFile(extensions, vFile);
    return indexFile == null ? null : result.getManager().findFile(indexFile);
  }

  @Nullable
  public static VirtualFile findIndexVirtualFile(final String @NotNull [] extensions, @Nullable final VirtualFile directory) {
    if (directory != null) {
      // The first extension with an existing `index` file wins, so the array's order is the
      // priority.
      for (String extension : extensions) {
        final VirtualFile file = directory.findChild("index" + extension);
        if (file != null) {
          return file;
        }
      }
    }
    return null;
  }

  @NotNull
  public static Collection<PsiElement> mergeWithAugmentations(final PsiElement context, final Collection<PsiElement> modules) {
    // Augmentation lookup needs indices, so during indexing the modules are returned as they are.
    if (DumbService.isDumb(context.getProject())) {
      return modules;
    }
    final Collection<PsiElement> augmentations = TypeScriptAugmentationUtil.getAugmentations(context, modules);
    if (augmentations.isEmpty()) return modules;
    // The input collection itself is returned when nothing is added; otherwise a new list with the
    // modules first and the augmentations after them.
    final ArrayList<PsiElement> result = new ArrayList<>(modules);
    result.addAll(augmentations);
    return result;
  }

  public static PsiReference[] calcImportExportFromClauseReferences(@NotNull PsiElement element,
                                                                    @Nullable PsiReferenceProvider provider) {
    return INSTANCE.calcImportExportFromClauseReferencesImpl(element, provider);
  }

  protected PsiReference @NotNull [] calcImportExportFromClauseReferencesImpl(@NotNull PsiElement element,
                                                                              @Nullable PsiReferenceProvider provider) {
    final Pair<String, PsiElement> pair = JSPsiImplUtils.getChildStringLiteralWithText(element);
    if (pair == null) return PsiReference.EMPTY_ARRAY;
    PsiElement literalExpression = pair.second;
    String quotedText = pair.first;
    // The +1 skips the opening quote, so the reference ranges start at the first character of the
    // unquoted path, relative to `element`.
    return createImportExportFromClauseReferences(element, literalExpression.getStartOffsetInParent() + 1, quotedText, provider);
  }

  public static PsiReference[] createImportExportFromClauseReferences(@NotNull PsiElement host, int offset, @NotNull String quoted,
                                                                      @Nullable PsiReferenceProvider provider) {
    // `offset` is where the unquoted text begins inside `host`.
    return JSModuleReferenceContributor.getReferences(JSStringUtil.unquoteStringLiteralValue(quoted), host, offset, provider);
  }

  @Nullable
  public static String getShortestPathInContexts(@Nullable VirtualFile dstVFile, @NotNull Collection<? extends VirtualFile> contexts,
                                                 boolean skipParent) {
    // Among contexts that strictly contain the file, it picks the shortest relative path, keeping
    // the first on ties. With `skipParent`, the file's own directory is only a fallback. Example:
    // for `/a/b/c.js` with contexts `/a` and `/a/b`, `/a` gives `b/c.js` and `/a/b` gives `c.js`.
    // With `skipParent` the result is `b/c.js`; without it, `c.js`.
    if (dstVFile == null || contexts.size() == 0) return null;
    String path = null;
    String parentDirPath = null;

    for (VirtualFile contextFile : contexts) {
      if (VfsUtilCore.isAncestor(contextFile, dstVFile, true)) {
        final String candidate = VfsUtilCore.getRelativePath(dstVFile, contextFile, '/');
        if (StringUtil.isEmpty(candidate)) continue;

        if (skipParent && contextFile.equals(dstVFile.getParent())) {
          parentDirPath = candidate;
          continue;
        }
        if (path == null || path.length() > candidate.length()) {
          path = candidate;
        }
      }
    }
    return path == null ? parentDirPath : path;
  }

  public static boolean startWithLocalPrefix(@NotNull String text) {
    return text.startsWith("./") || text.startsWith("../");
  }

  @NotNull
  public static String getNodeModuleName(@NotNull String text) {
    // Keeps the package part of a bare specifier: `lodash/fp` gives `lodash`, `@scope/pkg/lib`
    // gives `@scope/pkg`. Relative paths come back whole.
    String path = JSStringUtil.unquoteStringLiteralValue(text.trim());
    if (startWithLocalPrefix(path)) return path;

    String[] strings = path.split("/");
    if (strings.length > 1) {
      return strings[0].startsWith("@") ? strings[0] + "/" + strings[1] : strings[0];
    }
    // `split` drops trailing empty strings, so an all-slash path such as `/` yields an empty array
    // and thus an empty name.
    return strings.length == 0 ? "" : strings[0];
  }

  @NotNull
  public static PsiReferenceProvider getSimpleReferencesPathProvider(final String @NotNull [] extensions) {
    return new PsiReferenceProvider() {
      @Override
      public PsiReference @NotNull [] getReferencesByElement(@NotNull PsiElement element, @NotNull ProcessingContext context) {
        // Only JSON string literals get references; every other element gets none.
        if (element instanceof JsonStringLiteral) {
          final boolean isCaseSensitive = isCaseSensitive(element);
          // Start offset 1 skips the opening quote, matching the unquoted value used as the path.
          FileReferenceSet referenceSet = new FileReferenceSet(((JsonStringLiteral)element).getValue(),
                                                               element,
                                                               1,
                                                               null,
                                                               isCaseSensitive) {
            @Override
            public FileReference createFileReference(final TextRange range, final int index, final String text) {
              // Folders are allowed and the given implicit extensions are applied, so `./lib/foo`
              // can resolve to a directory or to `foo` plus one of those extensions.
              return new JSFileReference(text, index, range, this) {
                @Override
                protected boolean isAllowFolders() {
                  return true;
                }

                @Override
                public String @NotNull [] getImplicitExtensions() {
                  return extensions;
                }
              };
            }

            @Override
            protected boolean isSoft() {
              // Soft references are not reported as errors when they fail to resolve.
              return true;
            }

            @Override
            public @NotNull Collection<PsiFileSystemItem> computeDefaultContexts() {
              // Relative paths are resolved from the containing file's directory instead of the
              // default contexts.
              return isAbsolutePathReference() ? super.computeDefaultContexts() : getParentDirectoryContext();
            }
          };

          return referenceSet.getAllReferences();
        }
        return PsiReference.EMPTY_ARRAY;
      }
    };
  }

  public static boolean isAcceptableNodeModulesPackageName(@NotNull String moduleName) {
    // Valid names are not relative and not blank, use only letters, digits, `_`, `-`, and `@` at
    // index 0, with `.` and `/` as separators, and contain at least one name character. Examples:
    // `@types/node` passes, `a@b` and `a b` fail, and `./` and `/.` fail.
    if (startWithLocalPrefix(moduleName)) {
      return false;
    }
    if (StringUtil.isEmptyOrSpaces(moduleName)) {
      return false;
    }
    boolean haveNamePartInWord = false;
    for (int i = 0; i < moduleName.length(); i++) {
      char ch = moduleName.charAt(i);
      if (ch == '@' && i > 0) {
        return false;
      }
      // '.' and '/' are allowed as separators
      boolean namePart = Character.isLetterOrDigit(ch) || ch == '_' || ch == '-' || ch == '@';
      haveNamePartInWord |= namePart;
      if (!namePart && ch != '.' && ch != '/') {
        return false;
      }
    }
    return haveNamePartInWord;
  }

  public static boolean isCaseSensitive(@NotNull PsiElement context) {
    final VirtualFile vFile = PsiUtilCore.getVirtualFile(context);
    // With no virtual file, it falls back to the case sensitivity of the host file system.
    return vFile == null ? SystemInfo.isFileSystemCaseSensitive : vFile.isCaseSensitive();
  }

  public static boolean isDynamicWholeModuleImport(@NotNull PsiReference reference) {
    // Tells whether a `require` or `import()` argument imports the whole module object, i.e. the
    // call result is not a bare statement, member access or destructuring target. Examples: `const
    // m = require("x")` is true, while `require("x").foo` and `require("x");` are false.
    final PsiElement element = reference.getElement();
    if (!(element instanceof JSLiteralExpression)) return false;

    // The call is found through the argument, or else as the nearest non-parenthesis parent.
    PsiElement parent = ObjectUtils.chooseNotNull(JSUtils.findCallExprByArg(element), JSUtils.getParentSkipParentheses(element));
    if (!(parent instanceof JSCallExpression && ((JSCallExpression)parent).isRequireCall())
        && !(parent instanceof ES6ImportCall)) return false;


    PsiElement importTarget = JSUtils.getParentSkipParentheses(parent);
    if (parent instanceof ES6ImportCall) {
      // An `import()` that is not awaited yields a promise of the whole module; when awaited, the
      // await's parent decides.
      if (!ES6PsiUtil.isAwaitExpression(importTarget)) return true;
      importTarget = JSUtils.getParentSkipParentheses(importTarget);
    }

    return !(importTarget instanceof JSExpressionStatement) &&
           !(importTarget instanceof JSReferenceExpression) &&
           !(importTarget instanceof JSDestructuringElement);
  }

  @Nullable
  public static String findFileUrlPrefix(@NotNull String s) {
    if (s.startsWith(FILE_SCHEME)) {
      int len = FILE_SCHEME.length();
      int extra = 0;

      if (SystemInfo.isWindows && s.startsWith("/", len)) {
        extra = 1;
      }
      return s.substring(0, len + extra);
    }

    return null;
  }

  public static boolean isFileModuleRequired(@Nullable String requiredModuleName) {
    if (requiredModuleName == null) return false;
    // Unlike `startWithLocalPrefix`, absolute paths starting with `/` also count.
    return requiredModuleName.startsWith("/") || requiredModuleName.startsWith("./") || requiredModuleName.startsWith("../");
  }

  public static boolean isRelative(@NotNull String pathString) {
    // Remote URLs are never relative. Otherwise the path must be `.` alone, or start with `./`,
    // `.\` or two dots, so `..foo` counts while `.x` does not.
    if (JSUrlImportsUtil.startsWithRemoteUrlPrefix(pathString)) {
      return false;
    }
    int len = pathString.length();
    if (len == 0) return false;

    char c0 = pathString.charAt(0);
    if (len == 1) {
      return c0 == '.';
    }

    if (c0 != '.') return false;

    char c1 = pathString.charAt(1);
    return (c1 == '/' || c1 == '\\' || c1 == '.');
  }

  private static boolean isReactPlatform(@Nullable String platform) {
    if (platform == null) {
      return false;
    }
    for (String extension : PLATFORMS) {
      if (extension.equalsIgnoreCase(platform)) {
        return true;
      }
    }
    return false;
  }

  private static String getExtension(String platform, String extension) {
    // Takes the extension without its dot: `("ios", "js")` gives `.ios.js`.
    return "." + platform + "." + extension;
  }

  private static String @NotNull [] getPlatforms(@NotNull String extension) {
    // One entry per platform, in `PLATFORMS` order.
    String[] result = new String[PLATFORMS.length];
    for (int i = 0; i < PLATFORMS.length; i++) {
        result[i] = getExtension(PLATFORMS[i], extension);
    }
    return result;
  }

  public static String @NotNull [] getExtensionsWithPlatforms(@Nullable PsiElement element, String @NotNull [] defaultExtensions) {
    // Empty defaults are returned unchanged, as are defaults for a file without an extension. If
    // the containing file already carries a platform, as in `Button.ios.tsx`, only `.ios.tsx` is
    // put in front. Otherwise all four platform variants of the file's extension (or of `js` with
    // no element) precede the defaults, e.g. `App.jsx` gives `.ios.jsx`, `.android.jsx`,
    // `.web.jsx`, `.native.jsx`, then the defaults.
    if (defaultExtensions.length == 0) {
      return defaultExtensions;
    }

    String extension;
    if (element != null) {
      String fileName = element.getContainingFile().getName();
      extension = FileUtilRt.getExtension(fileName);
      if (StringUtil.isEmpty(extension)) {
        return defaultExtensions;
      }
      // strip the extension together with its dot
      String nameWithoutExtension = fileName.substring(0, fileName.length() - extension.length() - 1);
      String platform = FileUtilRt.getExtension(nameWithoutExtension);
      if (isReactPlatform(platform)) {
        return ArrayUtil.prepend(getExtension(platform, extension), defaultExtensions);
      }
    }
    else {
      extension = "js";
    }
    return ArrayUtil.mergeArrays(getPlatforms(extension), defaultExtensions);
  }

  public static String @NotNull [] getSortedExtensions(@NotNull String @NotNull [] extensionsWithDot) {
    // Returns a longest-first copy so that suffix matching prefers the most specific extension,
    // e.g. `.ios.js` over `.js`. The caller's array is not reordered. The returned array is shared
    // through the cache, so callers must not modify it. Two threads may both build the copy; the
    // contents are the same either way.
    String[] sorted = ourSortedExtensions.get(extensionsWithDot);
    if (sorted == null) {
      String[] newArray = extensionsWithDot.clone();
      ContainerUtil.sort(newArray, Comparator.comparing(el -> -el.length()));
      ourSortedExtensions.put(extensionsWithDot, newArray);
      sorted = newArray;
    }
    return sorted;
  }

  public static boolean checkReferencedFileFromNodeModules(@NotNull PsiElement element) {
    VirtualFile file = PsiUtilCore.getVirtualFile(element);
    // True when a `node_modules` directory lies on the element's file path.
    return file != null && JSLibraryUtil.hasDirectoryInPath(file, "node_modules", null);
  }

  @Contract("null, _ -> null")
  public static String findExtension(@Nullable CharSequence fileName, @NotNull String @NotNull [] extensionsWithDot) {
    // Matching ignores case and tries longer extensions first: `Foo.IOS.JS` with `.js` and
    // `.ios.js` gives `.ios.js`.
    final String[] sorted = getSortedExtensions(extensionsWithDot);
    if (fileName == null) return null;

    for (String extension : sorted) {
      if (StringUtilRt.endsWithIgnoreCase(fileName, extension)) return extension;
    }

    return null;
  }

  @NotNull
  public static CharSequence trimExistingExtension(@NotNull CharSequence fileName, @NotNull String extensionWithDot) {
    // Precondition: `fileName` ends with `extensionWithDot`. Only the length is used, so any other
    // input cuts the wrong characters.
    return fileName.subSequence(0, fileName.length() - extensionWithDot.length());
  }

  @NotNull
  public static String trimExistingExtension(@NotNull String fileName, @NotNull String extensionWithDot) {
    // Same length-based trimming and precondition as the `CharSequence` overload.
    return fileName.substring(0, fileName.length() - extensionWithDot.length());
  }

  @Contract("!null,_ -> !null")
  public static String getFileNameWithoutExtension(@Nullable String fileName, String[] extensions) {
    if (fileName == null) return null;
    // A known extension is stripped whole, so `a.js.flow` with `IMPLICIT_EXTENSIONS` gives `a`.
    // Otherwise `FileUtilRt` strips the part after the last dot.
    final String extension = findExtension(fileName, extensions);
    return extension != null
           ? fileName.substring(0, fileName.length() - extension.length())
           : FileUtilRt.getNameWithoutExtension(fileName);
  }

  @Contract("null -> null")
  public static String findImplicitExtension(@Nullable String fileName) {
    // Null input returns null, since `findExtension` checks for null after sorting.
    return findExtension(fileName, IMPLICIT_EXTENSIONS);
  }

  @NotNull
  public static String decodePathChars(@NotNull String text) {
    // On macOS the text is first normalized to composed Unicode form (NFC).
    if (SystemInfo.isMac) {
      text = Normalizer.normalize(text, Normalizer.Form.NFC);
    }
    text = PathReference.trimPath(text);

    // If percent-decoding throws, the trimmed but undecoded text is returned instead.
    try {
      return URLUtil.decode(text);
    }
    catch (Exception ignore) {
    }
    return text;
  }
}
