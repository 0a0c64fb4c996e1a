/*
 * Builds an immutable snapshot of a tsconfig-style JSON file so that editor features can query
 * compiler options, file lists, path mappings and module settings without re-reading the PSI.
 * getSimpleConfigImpl is the entry point. It needs read access, and it picks the defaults-only
 * constructor or the parsing constructor depending on whether the file has a top-level JSON
 * object. The parsing constructor reads strings and booleans into fields straight away. Lookups
 * against the file system (files, references, root dirs, type roots, base URL, rootDir) are held
 * in lazy values and resolved relative to the config directory on first use. The raw option map
 * backs the generic getters and decides which defaults that depend on strict still apply.
 */
package com.intellij.lang.typescript.tsconfig;

import com.intellij.json.psi.JsonArray;
import com.intellij.json.psi.JsonBooleanLiteral;
import com.intellij.json.psi.JsonElement;
import com.intellij.json.psi.JsonFile;
import com.intellij.json.psi.JsonNumberLiteral;
import com.intellij.json.psi.JsonObject;
import com.intellij.json.psi.JsonProperty;
import com.intellij.json.psi.JsonStringLiteral;
import com.intellij.json.psi.JsonValue;
import com.intellij.lang.javascript.config.JSImportsValues;
import com.intellij.lang.javascript.config.JSModuleResolution;
import com.intellij.lang.javascript.config.JSModuleTarget;
import com.intellij.lang.javascript.ecmascript6.TypeScriptUtil;
import com.intellij.lang.javascript.frameworks.modules.JSModulePathSubstitution;
import com.intellij.lang.javascript.frameworks.modules.JSPathMappingsUtil;
import com.intellij.lang.typescript.tsconfig.checkers.TypeScriptConfigIncludeBase;
import com.intellij.lang.typescript.tsconfig.checkers.TypeScriptConfigPatternInclude;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.NotNullLazyValue;
import com.intellij.openapi.util.NullableLazyValue;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileSystemItem;
import com.intellij.psi.PsiManager;
import com.intellij.psi.SmartPointerManager;
import com.intellij.psi.SmartPsiElementPointer;
import com.intellij.psi.impl.source.resolve.reference.impl.providers.FileReference;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.psi.util.PsiUtilCore;
import com.intellij.util.AstLoadingFilter;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Each instance is fixed after construction. The only later work is the one-time computation of
 * its lazy values. getters that take their answer from the raw map (esModuleInterop,
 * isolatedModules and similar) read the same map that hasCompilerOption checks.
 */
final class TypeScriptConfigImpl extends TypeScriptConfigBase {
  @NotNull
  private final VirtualFile myConfigFile;
  /**
   * Compiler options keyed by unquoted name. Values are String, Boolean, Integer, List or Map, as
   * produced by extractValue. The fallback constructor leaves this map empty.
   */
  @NotNull
  private final Map<String, Object> myOptions;
  /**
   * Resolves the raw rootDir option against the config directory on first request. It is null when
   * the option is absent or the path does not resolve. Because the option is read through
   * getRawCompilerOption, a non-string value is resolved from its toString text.
   */
  private final NullableLazyValue<VirtualFile> myRootDirValue = NullableLazyValue.lazyNullable(() -> {
    String dir = getRootDir();
    return dir == null ? null : JSPathMappingsUtil.getRelativeOrAbsoluteFilePath(dir, getConfigDirectory());
  });
  @NotNull
  private final VirtualFile myConfigDirectory;
  /**
   * Resolved on first getFileList call from the captured files property, not at construction.
   */
  @NotNull
  private final NotNullLazyValue<Collection<VirtualFile>> myFilesList;
  private final NotNullLazyValue<Collection<VirtualFile>> myReferencesList;
  /**
   * Holds the explicit exclude array when one is present; otherwise it holds the defaults plus any
   * outDir (see unionDefaultExcludeWithOutDir).
   */
  @NotNull
  private final Collection<String> myExcludePatterns;
  @NotNull
  private final Collection<String> myIncludedPatterns;
  @NotNull
  private final Collection<String> myModuleSuffixes;
  private final boolean myAllowJs;
  private final boolean myCheckJs;
  private final boolean mySuppressExcessPropertyChecks;
  @NotNull
  private final LanguageTarget myLanguageTarget;
  /**
   * These four flags record only whether the property exists, not its contents. A file with
   * "files": [] still reports hasFilesList true.
   */
  private final boolean myHasFilesList;
  private final boolean myHasIncludeList;
  private final boolean myHasExcludeList;
  private final boolean myHasReferences;

  /**
   * Returns null for anything that is not a JsonFile, and for a file with no virtual file or no
   * parent directory. forceAllowTreeLoading lets the top-level object be read even where AST
   * loading is otherwise restricted. A file whose root is not an object, such as an empty file or
   * a bare array, gets the all-defaults constructor. hasErrors is taken from PSI error elements in
   * both cases.
   */
  @Nullable
  public static TypeScriptConfigImpl getSimpleConfigImpl(@NotNull PsiFile rawFile) {
    ApplicationManager.getApplication().assertReadAccessAllowed();
    if (rawFile instanceof JsonFile file) {
      Project project = rawFile.getProject();
      VirtualFile configVirtualFile = rawFile.getVirtualFile();
      VirtualFile configFile = file.getVirtualFile();
      if (configFile == null) return null;
      VirtualFile configDirectory = configFile.getParent();
      if (configDirectory == null) return null;
      JsonObject jsonObject = AstLoadingFilter.forceAllowTreeLoading(file,
                                                             () -> PsiTreeUtil.getChildOfType(file, JsonObject.class));
      boolean hasErrors = PsiTreeUtil.hasErrorElements(file);
      return jsonObject == null
             ? new TypeScriptConfigImpl(project, configVirtualFile, configDirectory, hasErrors)
             : new TypeScriptConfigImpl(project, configVirtualFile, configDirectory, jsonObject, hasErrors);
    }
    return null;
  }

  /**
   * Config files named by extends, in the order the references are listed. Entries that do not
   * resolve to a JSON file are dropped.
   */
  @NotNull
  private final List<VirtualFile> myExtendsPaths;

  @NotNull
  List<VirtualFile> getExtendsParents() {
    return myExtendsPaths;
  }

  /**
   * Reads each element of the references array as an object and resolves its "path" string to a
   * JSON file. Non-object elements, missing or non-string paths, and paths that do not resolve are
   * skipped. A missing property or a value that is not an array gives an empty list. The HashSet
   * removes duplicate targets but does not keep the array order.
   */
  @NotNull
  private static Collection<VirtualFile> getReferences(@Nullable JsonProperty references) {
    if (references == null) return ContainerUtil.emptyList();
    JsonValue value = references.getValue();
    if (value instanceof JsonArray arrayWithFiles) {
      HashSet<VirtualFile> files = new HashSet<>();
      for (JsonValue jsonValue : arrayWithFiles.getValueList()) {
        if (!(jsonValue instanceof JsonObject)) continue;
        JsonProperty property = ((JsonObject)jsonValue).findProperty("path");
        if (property == null) continue;

        JsonValue pathValue = property.getValue();
        if (pathValue instanceof JsonStringLiteral) {
          VirtualFile file = resolveConfigFile(((JsonStringLiteral)pathValue));
          if (file != null) files.add(file);
        }
      }
      return files;
    }
    return ContainerUtil.emptyList();
  }

  /**
   * Resolves each non-blank string in the files array against the directory of the JSON file that
   * holds the property. Strings starting with "/" are passed with a null base directory, so the
   * config directory is not used for them. Non-string and blank entries and unresolved paths are
   * skipped. checkCanceled runs per entry so that a long list can be interrupted. The result is a
   * HashSet, so duplicates collapse and order is lost.
   */
  @NotNull
  private static Collection<VirtualFile> getFiles(@Nullable JsonProperty filesProperty) {
    if (filesProperty == null) return ContainerUtil.emptyList();
    JsonValue value = filesProperty.getValue();
    if (value instanceof JsonArray arrayWithFiles) {
      HashSet<VirtualFile> files = new HashSet<>();
      VirtualFile file = PsiUtilCore.getVirtualFile(filesProperty);
      if (file == null) return Collections.emptyList();
      VirtualFile parentDirectory = file.getParent();
      if (parentDirectory == null) return Collections.emptyList();
      for (JsonValue jsonValue : arrayWithFiles.getValueList()) {
        if (!(jsonValue instanceof JsonStringLiteral)) continue;
        ProgressManager.checkCanceled();
        String stringValue = ((JsonStringLiteral)jsonValue).getValue();
        if (StringUtil.isEmptyOrSpaces(stringValue)) continue;
        VirtualFile path = TypeScriptUtil.getFileByRelativePath(
          stringValue,
          stringValue.startsWith("/") ? null : parentDirectory, parentDirectory.getFileSystem());
        if (path != null) {
          files.add(path);
        }
      }
      return files;
    }
    return ContainerUtil.emptyList();
  }

  /**
   * Accepts a null or non-object value and returns an empty map for it. An option whose value is
   * missing, or whose value extractValue cannot represent (for example a null literal), is left
   * out entirely, so hasCompilerOption reports false for it. If a name repeats, the later property
   * wins because the map is filled with put.
   */
  @NotNull
  private static Map<String, Object> getCompilerOptions(@Nullable JsonValue value) {
    HashMap<String, Object> result = new HashMap<>();
    if (value instanceof JsonObject jsonObject) {
      for (JsonProperty property : jsonObject.getPropertyList()) {
        String optionName = property.getName();
        JsonValue optionValue = property.getValue();
        if (optionValue == null) continue;
        Object optionText = extractValue(optionValue);
        if (optionText == null) continue;
        result.put(StringUtil.unquoteString(optionName), optionText);
      }
    }
    return result;
  }

  /**
   * Converts a JSON value recursively. The int cast drops any fractional part, so 2.9 is stored as
   * 2. Array elements that convert to null are removed by mapNotNull, so [1, null, "a"] becomes
   * [1, "a"]. Nested object properties, by contrast, keep their null values as entries. Any other
   * kind of value, such as a null literal, returns null.
   */
  @Nullable
  private static Object extractValue(@NotNull JsonValue optionValue) {
    if (optionValue instanceof JsonStringLiteral) {
      return ((JsonStringLiteral)optionValue).getValue();
    }
    if (optionValue instanceof JsonBooleanLiteral) {
      return ((JsonBooleanLiteral)optionValue).getValue();
    }
    if (optionValue instanceof JsonNumberLiteral) {
      // numeric options are stored as integers
      return (int)((JsonNumberLiteral)optionValue).getValue();
    }
    if (optionValue instanceof JsonArray) {
      return ContainerUtil.mapNotNull(((JsonArray)optionValue).getValueList(), TypeScriptConfigImpl::extractValue);
    }
    if (optionValue instanceof JsonObject) {
      HashMap<String, Object> map = new HashMap<>();
      for (JsonProperty property : ((JsonObject)optionValue).getPropertyList()) {
        JsonValue value = property.getValue();
        String name = property.getName();
        Object extractedValue = value == null ? null : extractValue(value);
        map.put(name, extractedValue);
      }
      return map;
    }
    return null;
  }

  /**
   * Maps each rootDirs string to a PSI directory resolved against the config directory. Strings
   * that do not resolve, or that resolve to something other than a directory, are dropped. The
   * supplier reads myRootDirs and myProject, which are assigned in the constructor body after this
   * initializer runs. That works only because the value is computed on first getValue and never
   * during construction.
   */
  private final NotNullLazyValue<Collection<PsiFileSystemItem>> myRootDirPsiElements = NotNullLazyValue.lazy(new Supplier<Collection<PsiFileSystemItem>>() {
    @Override
    public Collection<PsiFileSystemItem> get() {
      if (myRootDirs.isEmpty()) {
        return ContainerUtil.emptyList();
      }
      return ContainerUtil.mapNotNull(myRootDirs, rootDir -> {
        VirtualFile path = JSPathMappingsUtil.getRelativeOrAbsoluteFilePath(rootDir, getConfigDirectory());
        if (path != null) {
          return PsiManager.getInstance(myProject).findDirectory(path);
        }
        return null;
      });
    }
  });
  /**
   * Virtual files of the directories in myRootDirPsiElements, in the same order. Every directory
   * is computed once and shared between the two getters.
   */
  private final NotNullLazyValue<Collection<VirtualFile>> myRootDirFiles = NotNullLazyValue.lazy(() -> {
    Collection<PsiFileSystemItem> dirs = myRootDirPsiElements.getValue();
    return ContainerUtil.map(dirs, PsiFileSystemItem::getVirtualFile);
  });
  private final boolean myInlineSourceMap;
  private final boolean mySourceMap;
  @NotNull
  private final Collection<String> myTypeRoots;
  @NotNull
  private final Collection<String> myTypes;
  private final Collection<String> myLibs;
  @Nullable
  private final String myBaseUrl;
  @Nullable
  private final String myModuleResolution;
  @Nullable
  private final String myModule;
  @NotNull
  private final Project myProject;
  private final boolean myHasErrors;
  private final boolean myDirectoryBased;
  /**
   * Filled once in the parsing constructor; getPlugins returns this same list instance.
   */
  @NotNull
  private final List<String> myPlugins = new ArrayList<>();
  private final boolean myHasExplicitCompileOnSave;
  private final boolean myCompileOnSave;

  private final boolean myNoImplicitAny;
  private final boolean myNoImplicitThis;
  private final boolean myStrictNullChecks;
  private final boolean myStrictBindCallApply;
  private final boolean myStrict;
  private final boolean myNoLib;
  private final boolean myPreserveSymlinks;
  private final boolean myKeyofStringsOnly;
  private final boolean myVerbatimModuleSyntax;
  private final boolean myExperimentalDecorators;
  private final boolean myComposite;
  private final boolean myAllowImportingTsExtensions;
  @Nullable
  private final String myJsx;

  /**
   * Used when the JSON has no top-level object. Every option takes its default: the config is
   * directory-based, the exclude patterns are the defaults, the base URL is null and there is no
   * custom data. Type roots still fall back to a default types directory found from the config
   * file.
   */
  private TypeScriptConfigImpl(@NotNull Project project,
                               @NotNull VirtualFile configFile,
                               @NotNull VirtualFile configDirectory,
                               boolean hasErrors) {
    myConfigFile = configFile;
    myConfigDirectory = configDirectory;
    myOptions = new HashMap<>();
    // The files list and the references list share one constant empty value, because there is no
    // PSI here to resolve against.
    myFilesList = myReferencesList = NotNullLazyValue.createConstantValue(ContainerUtil.emptyList());
    myIncludedPatterns = ContainerUtil.emptyList();
    myExcludePatterns = DEFAULT_EXCLUDE_VALUES;
    myModuleSuffixes = ContainerUtil.emptyList();
    myAllowJs = false;
    myCheckJs = false;
    mySuppressExcessPropertyChecks = false;
    myLanguageTarget = DEFAULT_LANGUAGE_TARGET;
    myRootDirs =  ContainerUtil.emptyList();
    myPaths =  ContainerUtil.emptyList();
    myBaseUrl = null;
    myLibs =  ContainerUtil.emptyList();
    myProject = project;
    myHasErrors = hasErrors;
    myDirectoryBased = true;
    myInlineSourceMap = false;
    mySourceMap = false;
    myModuleResolution = null;
    myModule = null;
    myVerbatimModuleSyntax = false;
    myAllowImportingTsExtensions = false;
    myTypeRoots =  ContainerUtil.emptyList();
    myTypes =  ContainerUtil.emptyList();
    myHasFilesList = myHasIncludeList = myHasExcludeList = myHasReferences = false;
    myCompileOnSave = myHasExplicitCompileOnSave = false;

    myNoImplicitAny = myStrictNullChecks = myStrictBindCallApply = myStrict = false;
    myNoImplicitThis = myNoLib = myPreserveSymlinks = myExperimentalDecorators = myComposite = false;
    myKeyofStringsOnly = false;
    myJsx = null;
    myExtendsPaths =  ContainerUtil.emptyList();

    // With no typeRoots, yields the default types directory as a one-element list, or an empty
    // list when none is found. Otherwise each non-empty root is resolved against the config
    // directory and unresolved ones are skipped. For example, ["./types", ""] considers only
    // "./types".
    myTypeRootFiles = NotNullLazyValue.lazy(() -> {
      if (myTypeRoots.isEmpty()) {
        VirtualFile defaultTypesDirectory = TypeScriptConfigUtil.finDefaultTypesDirectory(getConfigFile());
        return ContainerUtil.createMaybeSingletonList(defaultTypesDirectory);
      }
      ArrayList<VirtualFile> results = new ArrayList<>();
      for (final String root : myTypeRoots) {
        if (StringUtil.isEmpty(root)) {
          continue;
        }
        final VirtualFile path = JSPathMappingsUtil.getRelativeOrAbsoluteFilePath(root, getConfigDirectory());
        if (path != null) {
          results.add(path);
        }
      }
      return results;
    });

    myBaseUrlFile = NullableLazyValue.lazyNullable(() -> null);

    myCustomData = Map.of();
  }

  @Override
  public boolean hasExcludeList() {
    return myHasExcludeList;
  }

  private final NotNullLazyValue<Collection<VirtualFile>> myTypeRootFiles;
  private final NullableLazyValue<VirtualFile> myBaseUrlFile;

  /**
   * Parses a config whose root is a JSON object. compilerOptionsValue may be null, and every local
   * helper in this file treats a null or non-object options value as "not set". Order matters in
   * one place: myOptions must be assigned before the inlineSourceMap, sourceMap and target steps
   * further down, which read from it.
   */
  private TypeScriptConfigImpl(@NotNull Project project,
                               @NotNull VirtualFile configFile,
                               @NotNull VirtualFile configDirectory,
                               @NotNull JsonObject jsonObject, boolean hasErrors) {
    JsonObject compilerOptionsValue = TypeScriptConfigParsingUtil.getObjectOfProperty(jsonObject, "compilerOptions");
    Map<String, Object> options = getCompilerOptions(compilerOptionsValue);

    JsonProperty filesProperty = jsonObject.findProperty("files");
    JsonProperty includeProperty = jsonObject.findProperty("include");
    JsonProperty excludeProperty = jsonObject.findProperty("exclude");
    JsonProperty referencesProperty = jsonObject.findProperty("references");
    myHasExcludeList = excludeProperty != null;
    myHasIncludeList = includeProperty != null;
    myHasFilesList = filesProperty != null;
    myHasReferences = referencesProperty != null;

    myConfigFile = configFile;
    myConfigDirectory = configDirectory;
    myProject = project;
    myOptions = options;
    // These lambdas capture the PSI properties, so files and references are resolved against the
    // PSI only when first requested.
    myFilesList = NotNullLazyValue.createValue(() -> getFiles(filesProperty));
    myReferencesList = NotNullLazyValue.createValue(() -> getReferences(referencesProperty));

    // The config counts as directory-based only when neither files nor include is present. An
    // empty include array still switches this off.
    myDirectoryBased = filesProperty == null && includeProperty == null;
    String outDir = getStringOption(compilerOptionsValue, "outDir");
    // An explicit exclude replaces the defaults completely, so "exclude": [] excludes nothing by
    // pattern. Without exclude and with outDir "dist", the result is the defaults plus "dist".
    myExcludePatterns = excludeProperty != null ? readValues(excludeProperty.getValue()) : unionDefaultExcludeWithOutDir(outDir);
    myIncludedPatterns = includeProperty != null ? readValues(includeProperty.getValue()) : ContainerUtil.emptyList();

    myModuleSuffixes = getPropertyList(compilerOptionsValue, "moduleSuffixes");

    myRootDirs = getRootDirs(compilerOptionsValue);
    myPaths = getPaths(compilerOptionsValue);
    myBaseUrl = getBaseUrl(compilerOptionsValue);
    // Passed as the fallback for allowJs, so a file named jsconfig.json (matched without regard to
    // case) is treated as allowing JS when the option is not given.
    boolean allowJsDefault = myConfigFile.getName().equalsIgnoreCase("jsconfig.json");
    myAllowJs = TypeScriptConfigParsingUtil.getBooleanValue(compilerOptionsValue, "allowJs", allowJsDefault);
    myCheckJs = TypeScriptConfigParsingUtil.getBooleanValue(compilerOptionsValue, "checkJs", false);

    myStrictNullChecks = TypeScriptConfigParsingUtil.getBooleanValue(compilerOptionsValue, "strictNullChecks", false);
    myStrictBindCallApply = TypeScriptConfigParsingUtil.getBooleanValue(compilerOptionsValue, "strictBindCallApply", false);
    myStrict = TypeScriptConfigParsingUtil.getBooleanValue(compilerOptionsValue, "strict", false);
    mySuppressExcessPropertyChecks = TypeScriptConfigParsingUtil.getBooleanValue(compilerOptionsValue, "suppressExcessPropertyErrors", false);
    myNoImplicitAny = TypeScriptConfigParsingUtil.getBooleanValue(compilerOptionsValue, "noImplicitAny", false);
    myNoImplicitThis = TypeScriptConfigParsingUtil.getBooleanValue(compilerOptionsValue, "noImplicitThis", false);
    myNoLib = TypeScriptConfigParsingUtil.getBooleanValue(compilerOptionsValue, "noLib", false);
    myPreserveSymlinks = TypeScriptConfigParsingUtil.getBooleanValue(compilerOptionsValue, "preserveSymlinks", false);
    myKeyofStringsOnly = TypeScriptConfigParsingUtil.getBooleanValue(compilerOptionsValue, "keyofStringsOnly", false);
    myVerbatimModuleSyntax = TypeScriptConfigParsingUtil.getBooleanValue(compilerOptionsValue, "verbatimModuleSyntax", false);
    myAllowImportingTsExtensions = TypeScriptConfigParsingUtil.getBooleanValue(compilerOptionsValue, "allowImportingTsExtensions", false);
    myExperimentalDecorators =
      TypeScriptConfigParsingUtil.getBooleanValue(compilerOptionsValue, "experimentalDecorators", false);
    myJsx = getStringOption(compilerOptionsValue, "jsx");
    myComposite = TypeScriptConfigParsingUtil.getBooleanValue(compilerOptionsValue, "composite", false);

    myTypeRoots = getTypeRoots(compilerOptionsValue);
    myTypes = getTypes(compilerOptionsValue);

    // Each lib entry is mapped through toLibraryName before it is stored, so getLibNames returns
    // the mapped names and not the raw strings.
    myLibs = ContainerUtil.map(getLibs(compilerOptionsValue), name -> TypeScriptConfigUtil.toLibraryName(name));

    myModuleResolution = getModuleResolution(compilerOptionsValue);
    myModule = getModule(compilerOptionsValue);

    myHasErrors = hasErrors;

    // Presence and value are tracked separately, so callers can tell an explicit false from an
    // absent compileOnSave.
    myHasExplicitCompileOnSave = jsonObject.findProperty("compileOnSave") != null;
    myCompileOnSave = TypeScriptConfigParsingUtil.getBooleanValue(jsonObject, "compileOnSave", false);
    JsonProperty extendsProperty = jsonObject.findProperty("extends");
    myExtendsPaths = resolveConfigFiles(extendsProperty == null ? null : extendsProperty.getValue());

    // Only a stored Boolean true counts here. A string such as "true" is stored as a String, and
    // Boolean.TRUE.equals rejects it.
    myInlineSourceMap = Boolean.TRUE.equals(myOptions.get("inlineSourceMap"));
    mySourceMap = Boolean.TRUE.equals(myOptions.get("sourceMap"));
    // The target is used only when it is stored as a non-empty string. A missing target, a
    // non-string target or "" falls back to the default target.
    String optionValue = ObjectUtils.tryCast(myOptions.get("target"), String.class);
    myLanguageTarget = StringUtil.isEmpty(optionValue) ? DEFAULT_LANGUAGE_TARGET : parseTarget(optionValue);
    myPlugins.addAll(getPluginNames(compilerOptionsValue));

    myTypeRootFiles = NotNullLazyValue.lazy(() -> {
      if (myTypeRoots.isEmpty()) {
        VirtualFile defaultTypesDirectory = TypeScriptConfigUtil.finDefaultTypesDirectory(getConfigFile());
        return ContainerUtil.createMaybeSingletonList(defaultTypesDirectory);
      }
      ArrayList<VirtualFile> results = new ArrayList<>();
      for (final String root : myTypeRoots) {
        if (StringUtil.isEmpty(root)) {
          continue;
        }
        final VirtualFile path = JSPathMappingsUtil.getRelativeOrAbsoluteFilePath(root, getConfigDirectory());
        if (path != null) {
          results.add(path);
        }
      }
      return results;
    });

    // The base URL is resolved once on first request; it is null when baseUrl is absent or does
    // not resolve.
    myBaseUrlFile = NullableLazyValue.lazyNullable(() -> myBaseUrl == null ?
                                                         null :
                                                         JSPathMappingsUtil.getRelativeOrAbsoluteFilePath(myBaseUrl, getConfigDirectory()));

    myCustomData = TypeScriptConfigCustomizer.getCustomData(jsonObject);
  }

  /**
   * Collects the "name" string of each element of compilerOptions.plugins. Elements that are not
   * objects, or that have no string name, are dropped. For example, [{"name":"a"}, 5, {}] gives
   * ["a"]. A missing or non-array plugins value gives an empty list.
   */
  @NotNull
  private static List<String> getPluginNames(@Nullable JsonValue compilerOptions) {
    if (compilerOptions instanceof JsonObject) {
      JsonProperty pluginsProp = ((JsonObject)compilerOptions).findProperty("plugins");
      if (pluginsProp != null) {
        JsonArray pluginsArray = ObjectUtils.tryCast(pluginsProp.getValue(), JsonArray.class);
        if (pluginsArray != null) {
          return ContainerUtil.mapNotNull(pluginsArray.getValueList(), plugin -> getStringOption(plugin, "name"));
        }
      }
    }
    return ContainerUtil.emptyList();
  }

  /**
   * Keeps only the references that resolve to JSON files, in the order the reference set supplies
   * them.
   */
  private static List<VirtualFile> resolveConfigFiles(@Nullable JsonValue jsonValue) {
    return TypeScriptConfigFileReferenceSet.getFileReferences(jsonValue)
      .stream()
      .map(TypeScriptConfigImpl::resolveRefToConfigFile)
      .filter(Objects::nonNull)
      .collect(Collectors.toList());
  }

  @Nullable
  private static VirtualFile resolveConfigFile(@NotNull JsonStringLiteral jsonStringLiteral) {
    FileReference fileReferenceFromString = TypeScriptConfigFileReferenceSet.getFileReferenceFromString(jsonStringLiteral);
    return resolveRefToConfigFile(fileReferenceFromString);
  }

  /**
   * Returns a result only when the reference resolves to a JsonFile. Directories, other file types
   * and unresolved references give null.
   */
  @Nullable
  private static VirtualFile resolveRefToConfigFile(@Nullable FileReference fileReference) {
    if (fileReference == null) return null;
    PsiFileSystemItem resolve = fileReference.resolve();
    if (resolve instanceof JsonFile) {
      return resolve.getVirtualFile();
    }
    return null;
  }

  /**
   * Copies the defaults before adding outDir, so the shared default collection is never changed.
   * Without outDir, the shared collection itself is returned.
   */
  @NotNull
  private static Collection<String> unionDefaultExcludeWithOutDir(@Nullable String outDir) {
    if (outDir != null) {
      List<String> result = new ArrayList<>(DEFAULT_EXCLUDE_VALUES);
      result.add(outDir);
      return result;
    }
    return DEFAULT_EXCLUDE_VALUES;
  }

  @Override
  @NotNull
  public Collection<VirtualFile> getRootDirsFiles() {
    return myRootDirFiles.getValue();
  }

  @Override
  @NotNull
  public Collection<String> getExcludePatterns() {
    return myExcludePatterns;
  }

  @Override
  @NotNull
  public Collection<String> getModuleSuffixes() {
    return myModuleSuffixes;
  }

  @Override
  @NotNull
  public Collection<String> getIncludePatterns() {
    return myIncludedPatterns;
  }

  @Override
  @NotNull
  public Collection<VirtualFile> getFileList() {
    return myFilesList.getValue();
  }

  @Override
  public boolean hasFilesList() {
    return myHasFilesList;
  }

  @Override
  public boolean hasIncludesList() {
    return myHasIncludeList;
  }

  /**
   * Delegates to the include checker supplied by getInclude.
   */
  @Override
  public boolean isFromFileList(@NotNull VirtualFile file) {
    TypeScriptConfigIncludeBase checker = getInclude();
    return checker.isFromFilesList(file);
  }

  @Override
  @Nullable
  public String getRawCompilerOption(@NotNull String name) {
    Object value = myOptions.get(name);
    return value != null ? value.toString() : null;
  }

  @Override
  @NotNull
  public Map<String, Object> getRawCompilerOptions() {
    // Returns the internal map itself and not a copy.
    return myOptions;
  }

  @Override
  public boolean hasExplicitCompileOnSave() {
    return myHasExplicitCompileOnSave;
  }

  @Override
  public boolean compileOnSave() {
    return myCompileOnSave;
  }

  /**
   * Lists only this config file. Configs reached through extends or references are not part of
   * this result.
   */
  @NotNull
  @Override
  public Collection<VirtualFile> getDependencies() {
    return ContainerUtil.createMaybeSingletonList(myConfigFile);
  }

  @Override
  public boolean allowJs() {
    return myAllowJs;
  }

  @Override
  public boolean suppressExcessPropertyChecks() {
    return mySuppressExcessPropertyChecks;
  }

  @Override
  public boolean checkJs() {
    return myCheckJs;
  }

  @Override
  public boolean noImplicitAny() {
    return myNoImplicitAny;
  }

  /**
   * strict turns this on only when noImplicitThis is absent from the raw options. With strict true
   * and an explicit "noImplicitThis": false, the key is present, so the result is false. With
   * strict true and no key, the result is true.
   */
  @Override
  public boolean noImplicitThis() {
    return myNoImplicitThis || myStrict && !hasCompilerOption("noImplicitThis");
  }

  @Override
  public boolean allowImportingTsExtensions() {
    return myAllowImportingTsExtensions;
  }

  /**
   * Follows the same rule as noImplicitThis: strict supplies the value unless strictNullChecks
   * appears in the raw options.
   */
  @Override
  public boolean strictNullChecks() {
    return myStrictNullChecks || myStrict && !hasCompilerOption("strictNullChecks");
  }

  /**
   * strict enables strictBindCallApply only when the option is not stored in the raw options.
   */
  @Override
  public boolean strictBindCallApply() {
    return myStrictBindCallApply || myStrict && !hasCompilerOption("strictBindCallApply");
  }

  @Override
  public boolean noLib() {
    return myNoLib;
  }

  @Override
  public boolean preserveSymlinks() {
    return myPreserveSymlinks;
  }

  /**
   * Returns the option's raw text, so a non-string value comes back in its toString form.
   */
  @Nullable
  @Override
  public String jsxFactory() {
    return hasCompilerOption("jsxFactory") ? getRawCompilerOption("jsxFactory") : null;
  }

  @Nullable
  @Override
  public String jsxFragmentFactory() {
    return hasCompilerOption("jsxFragmentFactory") ? getRawCompilerOption("jsxFragmentFactory") : null;
  }

  @Nullable
  @Override
  public String jsxImportSource() {
    return hasCompilerOption("jsxImportSource") ? getRawCompilerOption("jsxImportSource") : null;
  }

  @NotNull
  @Override
  public List<String> getPlugins() {
    return myPlugins;
  }

  /**
   * Only a pattern-based include checker can answer this question; any other checker kind gives
   * false whatever the file.
   */
  @Override
  public boolean isIncludedFile(@NotNull VirtualFile file, boolean checkExclude) {
    TypeScriptConfigIncludeBase checker = getInclude();
    if (checker instanceof TypeScriptConfigPatternInclude) {
      return ((TypeScriptConfigPatternInclude)checker).isIncludedFile(file, checkExclude);
    }
    return false;
  }

  @NotNull
  private final Collection<JSModulePathSubstitution> myPaths;

  @Nullable
  private static String getBaseUrl(@Nullable JsonValue compilerOptions) {
    return getStringOption(compilerOptions, "baseUrl");
  }

  private static String getModuleResolution(@Nullable JsonValue compilerOptions) {
    return getStringOption(compilerOptions, "moduleResolution");
  }

  private static String getModule(@Nullable JsonValue compilerOptions) {
    return getStringOption(compilerOptions, "module");
  }

  /**
   * Returns null when options is not an object, when the property is missing, or when its value is
   * not a string literal.
   */
  @Nullable
  private static String getStringOption(@Nullable JsonElement options, String name) {
    JsonStringLiteral value = getStringOptionLiteral(options, name);
    return value != null ? value.getValue() : null;
  }

  @Nullable
  private static JsonStringLiteral getStringOptionLiteral(@Nullable JsonElement options, String name) {
    if (options instanceof JsonObject) {
      JsonProperty property = ((JsonObject)options).findProperty(name);
      if (property == null) return null;
      return ObjectUtils.tryCast(property.getValue(), JsonStringLiteral.class);
    }
    return null;
  }

  @NotNull
  private final Collection<String> myRootDirs;

  @NotNull
  private static Collection<String> getRootDirs(@Nullable JsonValue compilerOptions) {
    return getPropertyList(compilerOptions, "rootDirs");
  }

  @NotNull
  private static Collection<String> getTypes(@Nullable JsonValue compilerOptions) {
    return getPropertyList(compilerOptions, "types");
  }

  @NotNull
  private static Collection<String> getLibs(@Nullable JsonValue compilerOptions) {
    return getPropertyList(compilerOptions, "lib");
  }

  @NotNull
  private static Collection<String> getTypeRoots(@Nullable JsonValue compilerOptions) {
    return getPropertyList(compilerOptions, "typeRoots");
  }

  /**
   * Looks up one property of compilerOptions and reads it as a string array. A missing property or
   * a non-object options value gives an empty list.
   */
  @NotNull
  private static Collection<String> getPropertyList(@Nullable JsonValue compilerOptions, String name) {
    if (compilerOptions instanceof JsonObject) {
      JsonProperty property = ((JsonObject)compilerOptions).findProperty(name);
      if (property == null) return ContainerUtil.emptyList();
      JsonValue value = property.getValue();
      return readValues(value);
    }
    return ContainerUtil.emptyList();
  }

  /**
   * Only arrays are read, and only their string elements are kept. For example, ["a", 1, "b"]
   * gives ["a", "b"], and a bare string such as "lib": "es2015" gives an empty list.
   */
  @NotNull
  private static Collection<String> readValues(JsonValue value) {
    if (value instanceof JsonArray) {
      Collection<String> resultList = new ArrayList<>();
      for (JsonValue jsonValue : ((JsonArray)value).getValueList()) {
        if (jsonValue instanceof JsonStringLiteral) resultList.add(((JsonStringLiteral)jsonValue).getValue());
      }
      return resultList;
    }
    return ContainerUtil.emptyList();
  }

  private static Collection<JSModulePathSubstitution> getPaths(@Nullable JsonValue compilerOptions) {
    if (compilerOptions instanceof JsonObject) {
      JsonProperty property = ((JsonObject)compilerOptions).findProperty("paths");
      if (property == null) return ContainerUtil.emptyList();
      JsonValue propertyValue = property.getValue();
      if (propertyValue instanceof JsonObject paths) {
        Collection<JSModulePathSubstitution> result = new ArrayList<>();
        for (JsonProperty jsonProperty : paths.getPropertyList()) {
          String name = jsonProperty.getName();
          JsonValue value = jsonProperty.getValue();

          Collection<String> substitutions = new ArrayList<>();
          if (value instanceof JsonStringLiteral) {
            substitutions.add(((JsonStringLiteral)value).getValue());
          }
          else if (value instanceof JsonArray) {
            for (JsonValue jsonValue : ((JsonArray)value).getValueList()) {
              if (jsonValue instanceof JsonStringLiteral) substitutions.add(((JsonStringLiteral)jsonValue).getValue());
            }
          }

          // A smart pointer keeps a link back to the property that can still be followed after
          // later edits to the PSI.
          SmartPointerManager manager = SmartPointerManager.getInstance(compilerOptions.getProject());
          final SmartPsiElementPointer<?> pointer = manager.createSmartPsiElementPointer(jsonProperty);
          result.add(new TypeScriptConfigPathSubstitution(substitutions, name, pointer));
        }
        return result;
      }
      else return ContainerUtil.emptyList();
    }
    return ContainerUtil.emptyList();
  }

  @Override
  public boolean isDirectoryBased() {
    return myDirectoryBased;
  }

  @Override
  @NotNull
  public VirtualFile getConfigFile() {
    return myConfigFile;
  }

  @Override
  @NotNull
  public VirtualFile getConfigDirectory() {
    return myConfigDirectory;
  }

  @Override
  public boolean hasErrors() {
    return myHasErrors;
  }

  @Override
  @NotNull
  public Collection<JSModulePathSubstitution> getPaths() {
    return myPaths;
  }

  /**
   * Uses the resolved baseUrl directory when there is one; otherwise it uses the config directory.
   * Calling getBaseUrl twice is cheap because the value is lazy.
   */
  @Override
  @NotNull
  public VirtualFile getMappingRoot() {
    return getBaseUrl() != null ? getBaseUrl() : getConfigDirectory();
  }

  @Override
  @NotNull
  public Collection<PsiFileSystemItem> getRootDirs() {
    return myRootDirPsiElements.getValue();
  }

  @Override
  @NotNull
  public LanguageTarget getLanguageTarget() {
    return myLanguageTarget;
  }

  /**
   * One paths entry. equals and hashCode compare only the pattern and its mappings, so two entries
   * from different properties with the same content are equal.
   */
  private static class TypeScriptConfigPathSubstitution implements JSModulePathSubstitution {
    @NotNull
    private final Collection<String> mySubstitutions;
    private final String myName;
    private final SmartPsiElementPointer<?> myPointer;

    TypeScriptConfigPathSubstitution(@NotNull Collection<String> substitutions, @NotNull String name, @NotNull SmartPsiElementPointer<?> pointer) {
      mySubstitutions = substitutions;
      myName = name;
      myPointer = pointer;
    }

    @Override
    @NotNull
    public Collection<String> getMappings() {
      return mySubstitutions;
    }

    @Override
    @NotNull
    public String getPattern() {
      return myName;
    }

    @Override
    public boolean canStartWith() {
      return false;
    }

    /**
     * Returns null once the pointed-to property no longer exists.
     */
    @Override
    public PsiElement getElement() {
      return myPointer.getElement();
    }

    @Override
    public boolean equals(Object o) {
      if (this == o) return true;
      if (o == null || getClass() != o.getClass()) return false;

      TypeScriptConfigPathSubstitution that = (TypeScriptConfigPathSubstitution)o;

      if (!mySubstitutions.equals(that.mySubstitutions)) return false;
      if (!myName.equals(that.myName)) return false;

      return true;
    }

    @Override
    public int hashCode() {
      int result = mySubstitutions.hashCode();
      result = 31 * result + myName.hashCode();
      return result;
    }
  }

  @Override
  public String toString() {
    return "TypeScriptConfigImpl{" +
           "myConfigFile=" + myConfigFile +
           ", myOptions=" + myOptions +
           ", myConfigDirectory=" + myConfigDirectory +
           ", myFilesList=" + myFilesList +
           '}';
  }

  @Override
  @NotNull
  public Collection<String> getLibNames() {
    return myLibs;
  }

  @Nullable
  @Override
  public VirtualFile getBaseUrl() {
    return myBaseUrlFile.getValue();
  }

  /**
   * Passes the raw outDir text, or null when it is absent, to the shared helper together with the
   * config directory.
   */
  @Override
  @Nullable
  public String getOutDirectory() {
    VirtualFile baseDirectory = getConfigDirectory();
    String directoryPath = getRawCompilerOption("outDir");
    return TypeScriptConfigUtil.getOutDirectory(baseDirectory, directoryPath);
  }

  /**
   * Falls back to the config directory whenever the helper cannot produce an out-directory file.
   */
  @NotNull
  @Override
  public VirtualFile getEffectiveOutDirectory() {
    String directoryPath = getRawCompilerOption("outDir");
    VirtualFile baseDirectory = getConfigDirectory();
    return ObjectUtils.coalesce(TypeScriptConfigUtil.getOutDirectoryFile(baseDirectory, directoryPath), getConfigDirectory());
  }

  /**
   * Holds customizer-supplied data keyed by Key. It is an empty immutable map for the fallback
   * constructor.
   */
  @NotNull
  private final Map<Key<?>, Object> myCustomData;

  /**
   * Trims and lowercases the value before matching. "es6" and "es2015" both map to ES6. Any other
   * value starting with "es" becomes a non-standard target: " ES2020" gives a target named
   * "es2020.full"/"es2020". Values such as "latest" give the default target. Passing null throws,
   * because trim is called on it.
   */
  public static LanguageTarget parseTarget(String s) {
    String value = StringUtil.toLowerCase(s.trim());
    return switch (value) {
      case "es3" -> LanguageTarget.ES3;
      case "es5" -> LanguageTarget.ES5;
      case "es6", "es2015" -> LanguageTarget.ES6;
      case "esnext" -> LanguageTarget.NEXT;
      default -> value.startsWith("es")
                 ? new LanguageTarget(value + ".full", value, LanguageTarget.NON_STANDARD_PRIORITY)
                 : DEFAULT_LANGUAGE_TARGET;
    };
  }

  @Override
  public boolean isInlineSourceMap() {
    return myInlineSourceMap;
  }

  @Override
  public boolean verbatimModuleSyntax() {
    return myVerbatimModuleSyntax;
  }

  @Override
  public boolean isSourceMap() {
    return mySourceMap;
  }

  @Override
  @NotNull
  public Collection<VirtualFile> getTypeRoots() {
    return myTypeRootFiles.getValue();
  }

  /**
   * The exact "node" check must come before the "node" prefix check. Otherwise "node" would map to
   * NODENEXT, while "node16" and "nodenext" should and do map there. Matching ignores case, and
   * null, empty or unrecognised values give UNKNOWN.
   */
  @Override
  @NotNull
  public JSModuleResolution getResolution() {
    if (StringUtil.isEmpty(myModuleResolution)) {
      return JSModuleResolution.UNKNOWN;
    }
    if ("node".equalsIgnoreCase(myModuleResolution)) {
      return JSModuleResolution.NODE;
    }
    if (StringUtil.startsWithIgnoreCase(myModuleResolution, "node")) {
      return JSModuleResolution.NODENEXT;
    }
    if ("bundler".equalsIgnoreCase(myModuleResolution)) {
      return JSModuleResolution.BUNDLER;
    }
    if ("classic".equalsIgnoreCase(myModuleResolution)) {
      return JSModuleResolution.CLASSIC;
    }
    return JSModuleResolution.UNKNOWN;
  }

  /**
   * An absent module or "commonjs" in any case gives COMMON_JS. Values starting with "node" give
   * NODENEXT. Everything else, "esnext" included, gives OTHER.
   */
  @Override
  @NotNull
  public JSModuleTarget getModule() {
    if (myModule == null) return JSModuleTarget.COMMON_JS;
    if (StringUtil.equalsIgnoreCase("commonjs", myModule)) {
      return JSModuleTarget.COMMON_JS;
    }
    if (StringUtil.startsWithIgnoreCase(myModule, "node")) {
      return JSModuleTarget.NODENEXT;
    }
    return JSModuleTarget.OTHER;
  }

  @Override
  @NotNull
  public Collection<String> getTypes() {
    return myTypes;
  }

  /**
   * Checks only whether the key is present in the raw map. Options whose values were dropped
   * during extraction, such as null literals, report false.
   */
  @Override
  public boolean hasCompilerOption(@NotNull String name) {
    return myOptions.containsKey(name);
  }

  @Override
  @Nullable
  public VirtualFile getRootDirFile() {
    return myRootDirValue.getValue();
  }

  @Nullable
  private String getRootDir() {
    return getRawCompilerOption("rootDir");
  }

  @Override
  public boolean keyofStringsOnly() {
    return myKeyofStringsOnly;
  }

  @Override
  public boolean experimentalDecorators() {
    return myExperimentalDecorators;
  }

  @Nullable
  @Override
  public String jsx() {
    return myJsx;
  }

  /**
   * parseBoolean accepts only "true", ignoring case. So a boolean literal true or the string
   * "TRUE" gives true, while an absent option or any other text gives false.
   */
  @Override
  protected boolean declaredAllowSyntheticDefaultImports() {
    return Boolean.parseBoolean(getRawCompilerOption("allowSyntheticDefaultImports"));
  }

  @Override
  public boolean esModuleInterop() {
    return Boolean.parseBoolean(getRawCompilerOption("esModuleInterop"));
  }

  @Override
  public boolean resolveJsonModule() {
    return Boolean.parseBoolean(getRawCompilerOption("resolveJsonModule"));
  }

  /**
   * Matching is case-sensitive. Absent, "remove" and any unrecognised value all give REMOVE.
   */
  @Override
  @NotNull
  public JSImportsValues importsNotUsedAsValues() {
    String value = getRawCompilerOption("importsNotUsedAsValues");
    if (value == null || value.equals("remove")) return JSImportsValues.REMOVE;
    if (value.equals("error")) return JSImportsValues.ERROR;
    if (value.equals("preserve")) return JSImportsValues.PRESERVE;
    return JSImportsValues.REMOVE;
  }

  @NotNull
  @Override
  protected Project getProject() {
    return myProject;
  }

  @Override
  @NotNull
  public Collection<VirtualFile> getReferences() {
    return myReferencesList.getValue();
  }

  @Override
  public boolean isolatedModules() {
    return Boolean.parseBoolean(getRawCompilerOption("isolatedModules"));
  }

  @Override
  public boolean hasReferences() {
    return myHasReferences;
  }

  @Override
  public boolean isComposite() {
    return myComposite;
  }

  @Override
  public boolean noImplicitOverride() {
    return Boolean.parseBoolean(getRawCompilerOption("noImplicitOverride"));
  }

  @Override
  public boolean hasCustomOption(@NotNull Key<?> key) {
    return myCustomData.containsKey(key);
  }

  /**
   * The cast is unchecked, so it is correct only when the stored value matches the key's type. An
   * absent key gives null.
   */
  @Override
  public <T> T getCustomOption(@NotNull Key<T> key) {
    return (T)myCustomData.get(key);
  }
}
