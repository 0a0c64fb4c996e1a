/*
 * Describes a parsed tsconfig.json or jsconfig.json: string keys for the file's top-level
 * properties and compilerOptions, plus accessors that implementations fill from the parsed file.
 * Many accessors are default methods that return neutral values such as false, null, empty
 * collections or REMOVE, so an implementation overrides only what it reads. A few defaults derive
 * their answer from other accessors: the effective output directory, node-style resolution and
 * jsconfig detection. The nested LanguageTarget pairs a lib name and a target name with an integer
 * priority that ranks targets.
 */
package com.intellij.lang.typescript.tsconfig;

import com.intellij.lang.javascript.config.JSConfig;
import com.intellij.lang.javascript.config.JSImportsValues;
import com.intellij.lang.javascript.config.JSModuleResolution;
import com.intellij.lang.javascript.config.JSModuleTarget;
import com.intellij.lang.javascript.dialects.JSLanguageLevel;
import com.intellij.lang.javascript.frameworks.modules.JSModulePathSubstitution;
import com.intellij.lang.javascript.library.JSLibraryUtil;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFileSystemItem;
import com.intellij.util.ObjectUtils;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface TypeScriptConfig extends JSConfig {

  String TS_CONFIG_JSON = "tsconfig.json";
  String JS_CONFIG_JSON = "jsconfig.json";

  // properties on tsconfig
  String OUT_PROPERTY = "out";
  String FILES_PROPERTY = "files";
  String DECLARATION_DIR_PROPERTY = "declarationDir";
  String EXCLUDES_PROPERTY = "exclude";
  String INCLUDES_PROPERTY = "include";
  String COMPILER_OPTIONS_PROPERTY = "compilerOptions";
  String REFERENCES_PROPERTY = "references";
  String REFERENCES_PATH = "path";

  //properties on root
  String COMPILE_ON_SAVE = "compileOnSave";

  // compilerOptions property keys
  String INLINE_SOURCE_MAP = "inlineSourceMap";
  String SOURCE_MAP = "sourceMap";
  String ALLOW_SYNTHETIC_DEFAULT_IMPORTS = "allowSyntheticDefaultImports";
  String ES_MODULE_INTEROP = "esModuleInterop";
  String ISOLATE_MODULES = "isolatedModules";
  String IMPORTS_NOT_USED_AS_VALUES = "importsNotUsedAsValues";
  String NO_IMPLICIT_OVERRIDE = "noImplicitOverride";
  String REACT_NAMESPACE = "reactNamespace";
  String EXTENDS = "extends";
  String TARGET_OPTION = "target";
  String JSX_FACTORY = "jsxFactory";
  String JSX_FRAGMENT_FACTORY = "jsxFragmentFactory";
  String JSX_IMPORT_SOURCE = "jsxImportSource";
  String JSX = "jsx";
  String OUT_DIR = "outDir";
  String OUT_FILE = "outFile";
  String PATHS = "paths";
  String ROOT_DIRS = "rootDirs";
  String ROOT_DIR = "rootDir";
  String ALLOW_JS = "allowJs";
  String CHECK_JS = "checkJs";
  String STRICT_NULL_CHECKS = "strictNullChecks";
  String STRICT = "strict";
  String STRICT_BIND_CALL_APPLY = "strictBindCallApply";
  String NO_IMPLICIT_ANY = "noImplicitAny";
  String NO_IMPLICIT_THIS = "noImplicitThis";
  String KEYOF_STRINGS_ONLY = "keyofStringsOnly";
  String EXPERIMENTAL_DECORATORS = "experimentalDecorators";
  String COMPOSITE = "composite";
  String BASE_URL = "baseUrl";
  String MODULE_RESOLUTION = "moduleResolution";
  String MODULE = "module";
  String TYPES = "types";
  String LIB = "lib";
  String NO_LIB = "noLib";
  String PRESERVE_SYMLINKS = "preserveSymlinks";
  String TYPE_ROOTS = "typeRoots";
  String SUPPRESS_EXCESS_PROPERTY_ERRORS = "suppressExcessPropertyErrors";
  String RESOLVE_JSON_MODULE = "resolveJsonModule";
  String MODULE_SUFFIXES = "moduleSuffixes";
  String VERBATIM_MODULE_SYNTAX = "verbatimModuleSyntax";
  String ALLOW_IMPORTING_TS_EXTENSIONS = "allowImportingTsExtensions";

  // other values
  String TYPES_MODULE = "@types";
  String TYPES_MODULE_WITH_SEPARATOR = "@types/";
  String DEFAULT_TYPES_DIRECTORY = "node_modules/@types";
  String MODULE_RESOLUTION_NODE = "node";
  String MODULE_RESOLUTION_BUNDLER = "bundler";
  String MODULE_RESOLUTION_CLASSIC = "classic";
  String MODULE_COMMON_JS = "commonjs";

  String PLUGINS = "plugins";

  /**
   * Refers to the same set object as JSLibraryUtil's library root directory names and is used as
   * the exclusions assumed when the config gives none.
   */
  Collection<String> DEFAULT_EXCLUDE_VALUES = JSLibraryUtil.LIBRARY_ROOT_DIR_NAME_SET;



  // Default TypeScript lang level
  LanguageTarget DEFAULT_LANGUAGE_TARGET = LanguageTarget.ES5;

  boolean isDirectoryBased();

  @NotNull
  VirtualFile getConfigFile();

  @NotNull
  @Override
  Collection<JSModulePathSubstitution> getPaths();

  @NotNull
  @Override
  Collection<PsiFileSystemItem> getRootDirs();

  @NotNull
  LanguageTarget getLanguageTarget();

  @Nullable
  @Override
  VirtualFile getBaseUrl();

  @Nullable
  String getOutDirectory();

  /**
   * Looks up the outDir string as a local file-system path. When outDir is unset or no file exists
   * at that path, coalesce returns getConfigDirectory() instead; for example, an outDir of /p/dist
   * with no dist directory on disk gives the config directory.
   */
  default @NotNull VirtualFile getEffectiveOutDirectory() {
    String outDirPath = getOutDirectory();
    VirtualFile result = ObjectUtils.coalesce(
      outDirPath == null ? null : LocalFileSystem.getInstance().findFileByPath(outDirPath),
      getConfigDirectory());
    return result;
  }

  boolean hasErrors();

  boolean isInlineSourceMap();

  boolean isSourceMap();

  @NotNull
  Collection<String> getLibNames();

  @NotNull
  Collection<VirtualFile> getTypeRoots();

  @NotNull
  JSModuleResolution getResolution();

  @NotNull
  JSModuleResolution getEffectiveResolution();

  @NotNull
  Collection<String> getTypes();

  @NotNull
  JSModuleTarget getModule();

  boolean isIncludedFile(@NotNull final VirtualFile file, boolean isOpenedDocument);

  boolean isFromFileList(@NotNull final VirtualFile file);

  @Nullable
  String getRawCompilerOption(@NotNull final String name);

  /**
   * Defaults to an empty immutable map, so callers see no raw options unless an implementation
   * overrides this together with getRawCompilerOption.
   */
  default @NotNull Map<String, Object> getRawCompilerOptions() {
    return Collections.emptyMap();
  }

  boolean hasExplicitCompileOnSave();

  default boolean compileOnSave() {
    return false;
  }

  @NotNull
  @Override
  Collection<VirtualFile> getRootDirsFiles();

  default @NotNull Collection<String> getModuleSuffixes() {
    return Collections.emptyList();
  }

  @NotNull
  Collection<String> getIncludePatterns();

  @NotNull
  Collection<String> getExcludePatterns();

  @NotNull
  Collection<VirtualFile> getFileList();

  boolean hasFilesList();

  boolean hasIncludesList();

  /**
   * True only when getExcludePatterns returns at least one pattern; an empty collection counts as
   * having no exclude list.
   */
  default boolean hasExcludeList() {
    return !getExcludePatterns().isEmpty();
  }

  /**
   * Stays false unless overridden, which matches the empty default of getReferences; an
   * implementation that overrides one should keep the two consistent.
   */
  default boolean hasReferences() {
    return false;
  }

  @NotNull
  Collection<VirtualFile> getDependencies();

  boolean allowJs();

  boolean suppressExcessPropertyChecks();

  boolean checkJs();

  boolean noImplicitAny();

  boolean noImplicitThis();

  boolean strictNullChecks();

  boolean hasCompilerOption(@NotNull String name);

  boolean strictBindCallApply();

  boolean allowSyntheticDefaultImports();

  default boolean esModuleInterop() {
    return false;
  }

  boolean noLib();

  @Nullable
  VirtualFile getRootDirFile();

  @Nullable
  String jsxFactory();

  default @Nullable String jsxFragmentFactory() {
    return null;
  }

  default @Nullable String jsx() { return null; }

  default @Nullable String jsxImportSource() { return null; }

  @NotNull List<String> getPlugins();

  boolean keyofStringsOnly();

  default boolean experimentalDecorators() {
    return false;
  }

  /**
   * Gives JSImportsValues.REMOVE unless an implementation supplies the option.
   */
  default @NotNull JSImportsValues importsNotUsedAsValues() {
    return JSImportsValues.REMOVE;
  }

  default boolean verbatimModuleSyntax() {
    return false;
  }

  default boolean allowImportingTsExtensions() {
    return false;
  }

  default boolean isComposite() {
    return false;
  }

  default @NotNull Collection<VirtualFile> getReferences() {
    return Collections.emptyList();
  }

  default boolean resolveJsonModule() {
    return false;
  }

  default boolean isolatedModules() {
    return false;
  }

  default boolean noImplicitOverride() {
    return false;
  }

  @Override
  default boolean isNodeResolution() {
    // Any effective resolution other than CLASSIC counts as node-style, so every non-classic
    // strategy returns true. It reads getEffectiveResolution, not the raw getResolution.
    return getEffectiveResolution() != JSModuleResolution.CLASSIC;
  }

  default boolean isJSConfig() {
    // Compares only the config file's exact name with jsconfig.json, case-sensitively; a file
    // named tsconfig.json or JSConfig.json returns false.
    return JS_CONFIG_JSON.equals(getConfigFile().getName());
  }

  /**
   * Both custom-option hooks default to absent: hasCustomOption gives false and getCustomOption
   * gives null for any key.
   */
  default boolean hasCustomOption(@NotNull Key<?> key) {
    return false;
  }

  default @Nullable <T> T getCustomOption(@NotNull Key<T> key) {
    return null;
  }

  /**
   * Immutable pairing of a lib name, a target name and an integer priority. Priority rises from
   * ES3 (0) through ES5 (1) and ES6 (2) to NEXT (Integer.MAX_VALUE).
   */
  final class LanguageTarget {
    public static final int MAX_PRIORITY = Integer.MAX_VALUE;
    /**
     * Sits between ES6 (2) and NEXT (MAX_PRIORITY) in the priority order.
     */
    public static final int NON_STANDARD_PRIORITY = 3;

    public static final LanguageTarget ES3 = new LanguageTarget("lib.d.ts", "es3", 0);
    public static final LanguageTarget ES5 = new LanguageTarget("lib.d.ts", "es5", 1);
    public static final LanguageTarget ES6 = new LanguageTarget("es6", "es6", 2);
    /**
     * NEXT's priority equals MAX_PRIORITY, so no target can outrank it.
     */
    public static final LanguageTarget NEXT = new LanguageTarget("esnext.full", "esnext", Integer.MAX_VALUE);

    public final @NotNull String libName;
    public final @NotNull String targetName;
    public final int priority;

    /**
     * Package-private, so code outside this package cannot create new targets and must use the
     * shared constants.
     */
    LanguageTarget(@NotNull String libName, @NotNull String targetName, int priority) {
      this.libName = libName;
      this.targetName = targetName;
      this.priority = priority;
    }

    public static @NotNull LanguageTarget fromLanguageLevel(@NotNull JSLanguageLevel languageLevel) {
      // Maps only to ES6 or ES5: every ES6-compatible level gives ES6 and every other level gives
      // ES5, so ES3 and NEXT are never returned here.
      return languageLevel.isES6Compatible() ? ES6 : ES5;
    }
  }

  String INDEX_D_TS = "index.d.ts";

}
