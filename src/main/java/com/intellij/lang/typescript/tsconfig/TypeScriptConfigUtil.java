/*
 * Helpers that find the TypeScript config for a file, edit the "files" or "include" array of a
 * config, resolve output directories and turn include/exclude globs into java.nio PathMatchers.
 * Config lookups go through the project's TypeScriptConfigService. The PSI-file lookup returns
 * null in dumb mode, and the VirtualFile lookups assert read access. JSON edits must run under
 * write access: they rewrite the array as text, parse it inside a throwaway JSON file made by
 * PsiFileFactory, and swap the result in for the original node. Every include/exclude pattern is
 * expanded into several glob alternatives, and all of them are joined into one brace group.
 */
package com.intellij.lang.typescript.tsconfig;

import com.intellij.json.JsonLanguage;
import com.intellij.json.psi.JsonArray;
import com.intellij.json.psi.JsonObject;
import com.intellij.json.psi.JsonProperty;
import com.intellij.json.psi.JsonValue;
import com.intellij.lang.html.HtmlCompatibleFile;
import com.intellij.lang.javascript.DialectDetector;
import com.intellij.lang.javascript.config.JSConfigProvider;
import com.intellij.lang.javascript.dialects.JSDialectSpecificHandlersFactory;
import com.intellij.lang.javascript.frameworks.modules.JSPathMappingsUtil;
import com.intellij.lang.javascript.library.JSLibraryUtil;
import com.intellij.lang.javascript.psi.JSFile;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.progress.ProcessCanceledException;
import com.intellij.openapi.project.DumbService;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Condition;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VfsUtil;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileFactory;
import com.intellij.psi.PsiManager;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.ArrayUtilRt;
import com.intellij.util.ObjectUtils;

import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Path;
import java.nio.file.PathMatcher;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class TypeScriptConfigUtil {
  /**
   * Looks the config up through getConfigForFile, so read access is required. Returns null when no
   * config is found or when the config file is named tsconfig.json.
   */
  public static String getNonStandardProjectFileName(@NotNull Project project, @NotNull VirtualFile el) {

    TypeScriptConfig config = getConfigForFile(project, el);
    return getNonStandardProjectFileName(config);
  }

  @Nullable
  public static String getNonStandardProjectFileName(@Nullable TypeScriptConfig config) {
    // A null config makes isNonStandardName false, so getConfigProjectFileName is never reached
    // with null.
    return isNonStandardName(config) ? getConfigProjectFileName(config) : null;
  }

  @NotNull
  public static String getConfigProjectFileName(@NotNull TypeScriptConfig config) {
    // Converts separators to the host form, for example backslashes on Windows.
    return FileUtil.toSystemDependentName(config.getConfigFile().getPath());
  }

  @Nullable
  public static VirtualFile finDefaultTypesDirectory(@NotNull VirtualFile context) {
    // Null when no node_modules resolve root is found above context, or when that root has no
    // "@types" child.
    VirtualFile nodeModules = JSLibraryUtil.findUpClosestNodeModulesResolveRoot(context);
    return nodeModules != null ? nodeModules.findChild("@types") : null;
  }

  /**
   * Lowercases first, so "ES6" becomes "es2015" and "ES7" becomes "es2016". Any other name, such
   * as "DOM", comes back lowercased as "dom".
   */
  public static String toLibraryName(@NotNull String rawName) {
    rawName = StringUtil.toLowerCase(rawName);
    if (rawName.equals("es6")) {
      return "es2015";
    }
    else if (rawName.equals("es7")) {
      return "es2016";
    }
    return rawName;
  }

  public static boolean isNonStandardName(@Nullable TypeScriptConfig config) {
    if (config == null) {
      return false;
    }
    return isNonStandardName(config.getConfigFile());
  }

  public static boolean isNonStandardName(@NotNull VirtualFile configFile) {
    // The comparison ignores case, so "TSConfig.JSON" counts as standard while
    // "tsconfig.base.json" does not.
    return !configFile.getName().equalsIgnoreCase("tsconfig.json");
  }

  @Nullable
  private static JsonProperty getFilesProperty(Project project, TypeScriptConfig config) {
    // Null when the config file has no PSI; getProperty handles that case.
    PsiFile file = PsiManager.getInstance(project).findFile(config.getConfigFile());
    return getProperty(file, "files");
  }

  @Nullable
  private static JsonProperty getIncludeProperty(Project project, TypeScriptConfig config) {
    PsiFile file = PsiManager.getInstance(project).findFile(config.getConfigFile());
    return getProperty(file, "include");
  }

  @Nullable
  private static JsonProperty getProperty(@Nullable PsiFile file, @NotNull String propertyName) {
    if (file == null) return null;
    // Only the file's top-level object is searched, so properties nested deeper are never found.
    JsonObject jsonObject = PsiTreeUtil.getChildOfType(file, JsonObject.class);
    if (jsonObject == null) return null;
    return jsonObject.findProperty(propertyName);
  }

  /**
   * Appends the file's '/'-separated path, relative to the config file, to "files", or to
   * "include" only when "files" is absent. Returns false when neither property exists, its value
   * is missing, no relative path exists or the replacement fails. Asserts write access and a
   * config that is not directory-based.
   */
  public static boolean addVirtualFileToConfigFiles(Project project, VirtualFile file, TypeScriptConfig config) {
    ApplicationManager.getApplication().assertWriteAccessAllowed();

    assert !config.isDirectoryBased();

    JsonProperty property = getFilesProperty(project, config);
    if (property == null) {
      property = getIncludeProperty(project, config);
      if (property == null) return false;
    }
    // The cast requires the property value to be a JSON array.
    JsonArray value = (JsonArray)property.getValue();
    if (value == null) return false;

    String path = VfsUtilCore.findRelativePath(config.getConfigFile(), file, '/');
    if (path == null) return false;
    PsiElement result = addValueToJsonArray(project, value, path);
    if (result == null) return false;
    return true;
  }

  @Nullable
  public static PsiElement addValueToJsonArray(@NotNull Project project, @NotNull JsonArray value, @NotNull String toAdd) {
    List<JsonValue> list = value.getValueList();

    String text = value.getText();
    StringBuilder builder = new StringBuilder(text);
    int i = text.lastIndexOf("]");
    String str = (list.isEmpty() ? "" : ",") + "\"" + toAdd + "\"";
    builder.insert(i, str);
    // replace returns the element now in the tree, which addVirtualFileToConfigFiles treats as
    // success when it is non-null.
    return value.replace(createJSONAndGetPropertyValue(project, builder.toString()));
  }

  @NotNull
  private static JsonValue createJSONAndGetPropertyValue(@NotNull Project project, @NotNull String propertyValue) {
    // The name only wraps the value so it parses as a property; any name would work.
    String tempName = "tempName";
    JsonProperty property = createJsonProperty(project, tempName, propertyValue, false);
    return Objects.requireNonNull(property.getValue());
  }

  @NotNull
  public static JsonProperty createJsonProperty(@NotNull Project project,
                                                @NotNull String propertyName,
                                                @NotNull String propertyValue,
                                                boolean withComma) {
    // For name "files", value ["a.ts"] and no comma, this builds { "files":["a.ts"] }. With
    // withComma it builds { "files":["a.ts"], }.
    String json = String.format("{ \"" + propertyName + "\":%s" + (withComma ? "," : "") + " }", propertyValue);
    PsiFile psiFile = PsiFileFactory.getInstance(project).createFileFromText(JsonLanguage.INSTANCE, json);
    // Throws when the text does not parse into a top-level object holding that property.
    return Objects.requireNonNull(getProperty(psiFile, propertyName));
  }

  public static boolean strictNullChecks(@Nullable PsiElement context) {
    // Null or invalidated elements give false without asking the dialect handler.
    if (context == null || !context.isValid()) return false;
    return JSDialectSpecificHandlersFactory.forElement(context).strictNullChecks(context);
  }

  @Nullable
  public static String getOutDirectory(@NotNull VirtualFile baseFile, @Nullable String relativeOrAbsolutePath) {
    VirtualFile file = getOutDirectoryFile(baseFile, relativeOrAbsolutePath);
    // Null when the path is empty or the directory cannot be found; otherwise the canonical path
    // of the found file.
    return file == null ? null : file.getCanonicalPath();
  }

  @Nullable
  public static VirtualFile getOutDirectoryFile(@NotNull VirtualFile baseFile, @Nullable String relativeOrAbsolutePath) {
    // An absolute path is looked up in baseFile's own file system. A relative one is canonicalised
    // first, so "./out/../dist" becomes "dist", then split into segments and walked from baseFile.
    if (StringUtil.isEmpty(relativeOrAbsolutePath)) return null;
    if (FileUtil.isAbsolute(relativeOrAbsolutePath)) {
      return baseFile.getFileSystem().findFileByPath(relativeOrAbsolutePath);
    }
    return VfsUtil.findRelativeFile(baseFile, ArrayUtilRt.toStringArray(FileUtil.splitPath(FileUtil.toCanonicalPath(relativeOrAbsolutePath))));
  }

  @Nullable
  public static TypeScriptConfig getConfigForPsiFile(@Nullable final PsiFile file) {
    return getConfigForPsiFile(file, false);
  }

  @Nullable
  public static TypeScriptConfig getConfigForPsiFile(@Nullable PsiFile psiFile, boolean includeJSConfig) {
    if (psiFile != null) {
      psiFile = psiFile.getOriginalFile();
    }
    if (psiFile == null || DumbService.isDumb(psiFile.getProject())) return null;

    // A file that supplies its own config returns it only when it is a TypeScriptConfig. The
    // includeJSConfig filter below is not applied on this path.
    if (psiFile instanceof JSConfigProvider) {
      JSConfigProvider providerFile = (JSConfigProvider)psiFile;
      return ObjectUtils.tryCast(providerFile.getJSConfig(), TypeScriptConfig.class);
    }

    VirtualFile file = psiFile.getOriginalFile().getViewProvider().getVirtualFile();
    Project project = psiFile.getProject();
    TypeScriptConfigService service = TypeScriptConfigService.Provider.get(project);
    TypeScriptConfig config;
    // JS and HTML-compatible files that are not a TypeScript dialect ask for the preferable JS
    // config; all other files ask for the preferable config.
    if ((psiFile instanceof JSFile || psiFile instanceof HtmlCompatibleFile) && !DialectDetector.isTypeScript(psiFile)) {
      config = service.getPreferableJSConfig(file);
    }
    else {
      config = service.getPreferableConfig(file);
    }

    // Configs flagged as JS configs are dropped unless the caller passed includeJSConfig.
    if (!includeJSConfig && config != null && config.isJSConfig()) {
      return null;
    }
    return config;
  }

  @Nullable
  public static TypeScriptConfig getConfigForFile(@Nullable Project project, @NotNull VirtualFile file) {
    ApplicationManager.getApplication().assertReadAccessAllowed();
    if (project == null) return null;
    TypeScriptConfigService service = TypeScriptConfigService.Provider.get(project);
    return service.getPreferableConfig(file);
  }

  public static boolean configGraphIncludesFile(@NotNull Project project, @NotNull VirtualFile file, @NotNull VirtualFile tsConfigFile) {
    // False when the service cannot parse tsConfigFile; otherwise the service decides whether the
    // parsed config's graph includes file.
    ApplicationManager.getApplication().assertReadAccessAllowed();
    TypeScriptConfigService service = TypeScriptConfigService.Provider.get(project);
    TypeScriptConfig tsConfig = service.parseConfigFile(tsConfigFile);
    return tsConfig != null && service.configGraphIncludesFile(file, tsConfig);
  }

  @Nullable
  public static VirtualFile getParentConfigWithName(@Nullable VirtualFile file, @NotNull String name) {
    if (file == null) return null;
    for (VirtualFile toSearch = file.isDirectory() ? file : file.getParent(); toSearch != null && toSearch.isValid(); toSearch = toSearch.getParent()) {
      VirtualFile child = toSearch.findChild(name);
      if (child != null) return child;
    }
    return null;
  }

  @Nullable
  public static PathMatcher getExcludeMatchers(@NotNull final TypeScriptConfig config) {
    // The base directory comes from the effective config that owns the exclude list, while the
    // patterns are read from config itself. Trailing recursion is allowed for excludes only.
    TypeScriptConfig effectiveConfig = getEffectiveConfig(config, TypeScriptConfig::hasExcludeList);
    Collection<String> patterns = config.getExcludePatterns();
    return getMatcher(effectiveConfig, patterns, true);
  }

  @Nullable
  public static PathMatcher getIncludeMatchers(@NotNull final TypeScriptConfig config) {
    TypeScriptConfig effectiveConfig = getEffectiveConfig(config, TypeScriptConfig::hasIncludesList);
    Collection<String> patterns = config.getIncludePatterns();
    return getMatcher(effectiveConfig, patterns, false);
  }

  @NotNull
  private static TypeScriptConfig getEffectiveConfig(@NotNull TypeScriptConfig config, Condition<TypeScriptConfig> check) {
    // A config that is not extended is its own effective config.
    if (config instanceof TypeScriptExtendedConfig) {
      TypeScriptExtendedConfig extendedConfig = (TypeScriptExtendedConfig)config;
      return extendedConfig.getEffectiveConfig(check::value);
    }
    return config;
  }

  public static boolean areIncludePatternsInsideConfigDirectory(@NotNull TypeScriptConfig config) {
    // True only when the config that owns the include list sits in the same directory and no
    // pattern is absolute or starts with "..". An empty pattern list in the same directory gives
    // true.
    TypeScriptConfig effectiveConfig = getEffectiveConfig(config, TypeScriptConfig::hasIncludesList);
    VirtualFile effectiveDirectory = effectiveConfig.getConfigDirectory();
    if (!effectiveDirectory.equals(config.getConfigDirectory())) {
      return false;
    }
    Collection<String> patterns = config.getIncludePatterns();
    for (String pattern : patterns) {
      if (JSPathMappingsUtil.isAbsolutePath(pattern) || pattern.startsWith("..")) {
        return false;
      }
    }
    return true;
  }

  public static boolean areExcludePatternsContainNodeModules(@NotNull TypeScriptConfig config) {
    Collection<String> patterns = config.getExcludePatterns();
    for (String pattern : patterns) {
      if (pattern.equals("node_modules")) {
        return true;
      }
    }
    return false;
  }

  @Nullable
  private static PathMatcher getMatcher(@NotNull TypeScriptConfig config, @NotNull Collection<String> patterns, boolean allowTrailingRecursion) {
    return getMatcher(config.getConfigDirectory(), patterns, allowTrailingRecursion);
  }

  @Nullable
  public static PathMatcher getMatcher(@NotNull final VirtualFile baseDir, @NotNull Collection<String> patterns, boolean allowTrailingRecursion) {
    String tsConfigDirectoryPath = baseDir.getPath();
    List<String> patternList = new ArrayList<>();
    // patterns of these shapes make the whole matcher invalid
    String invalidTrailingRecursionPattern = "(^|/)\\*\\*/?$";
    String invalidDotDotAfterRecursiveWildcardPattern = "(^|/)\\*\\*/(.*/)?\\.\\.($|/\\*?)";
    for (String pattern : patterns) {
      if (!allowTrailingRecursion && pattern.matches(invalidTrailingRecursionPattern) ||
          pattern.matches(invalidDotDotAfterRecursiveWildcardPattern)) {
        return null;
      }
      // Escaping braces keeps them literal inside the surrounding glob brace group, so "{a}"
      // becomes "\{a\}".
      String stringPath = escapeGlobPattern(JSPathMappingsUtil.getStringPathRelativeBaseUrlOrSelfIfAbsolute(tsConfigDirectoryPath, pattern));
      preprocessPatterns(patternList, stringPath);
    }
    if (patternList.isEmpty()) return null;
    
    FileSystem fs = FileSystems.getDefault();
    String result = "glob:{" + String.join(",", patternList) + "}";
    try {
      return fs.getPathMatcher(result);
    } catch (ProcessCanceledException e) {
      throw e;
    } catch (Exception e) {
      Logger.getInstance(TypeScriptConfigUtil.class).error(e);
      Path path = Paths.get(tsConfigDirectoryPath);
      // If the glob is malformed, the fallback accepts every path under the base directory.
      return candidate -> candidate.startsWith(path);
    }
  }

  private static void preprocessPatterns(@NotNull List<@NotNull String> patternList, @NotNull String stringPath) {
    patternList.add(stringPath);
    if (!stringPath.endsWith("*")) {
      patternList.add(stringPath + "/**");
    }
    String replace = StringUtil.replace(stringPath, "/**", "");
    patternList.add(replace);
    if (!replace.endsWith("*")) {
      patternList.add(replace + "/**");
    }
  }

  @NotNull
  private static String escapeGlobPattern(@NotNull String pattern) {
    return pattern.replace("{", "\\{").replace("}", "\\}");
  }

  @Nullable
  public static PathMatcher getPathMatcher(@NotNull Collection<@NotNull String> rawPaths) {
    if (rawPaths.isEmpty()) return null;

    FileSystem fs = FileSystems.getDefault();
    List<String> objects = new ArrayList<>();
    rawPaths.forEach(el -> preprocessPatterns(objects, el));
    String result = "glob:{" + String.join(",", objects) + "}";
    try {
      return fs.getPathMatcher(result);
    } catch (ProcessCanceledException e) {
      throw e;
    } catch (Exception e) {
      Logger.getInstance(TypeScriptConfigUtil.class).warn(e);
      return candidate -> false;
    }
  }
  
  public static boolean allowJS(@Nullable PsiFile file) {
    // False whenever no TypeScript config is found, which includes dumb mode and files whose only
    // config is a JS config.
    TypeScriptConfig config = getConfigForPsiFile(file);
    if (config == null) return false;
    return config.allowJs();
  }
  
  @NotNull
  public static List<VirtualFile> getRootConfigFiles(@NotNull Project project) {
    // Delegates directly to the project's config service.
    TypeScriptConfigService service = TypeScriptConfigService.Provider.get(project);
    return service.getRootConfigFiles();
  }  
}
