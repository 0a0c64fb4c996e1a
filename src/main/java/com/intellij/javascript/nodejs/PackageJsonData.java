package com.intellij.javascript.nodejs;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.intellij.lang.javascript.frameworks.modules.JSModulePathSubstitution;
import com.intellij.lang.javascript.frameworks.modules.JSModulePathSubstitutionImpl;
import com.google.gson.JsonParser;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.text.SemVer;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What a package.json says: name, version, dependencies of each kind, entry points, typings, binaries and the other
 * top-level properties. Read once per version of the file and cached; a file that can't be read or parsed gives empty
 * data.
 */
public final class PackageJsonData {
  private static final Logger LOG = Logger.getInstance(PackageJsonData.class);
  private static final Map<VirtualFile, PackageJsonData> CACHE = new ConcurrentHashMap<>();

  /**
   * The dependency sections of package.json, in the order they are read.
   */
  public enum PackageJsonDependency {
    dependencies, devDependencies, peerDependencies, optionalDependencies, bundledDependencies
  }

  /**
   * One declared dependency: its name, the version range asked for and the section it is declared in.
   */
  public static final class PackageJsonDependencyEntry {
    private final String myName;
    private final String myVersionRange;
    private final PackageJsonDependency myDependencyType;

    public PackageJsonDependencyEntry(@NotNull String name, @NotNull String versionRange, @NotNull PackageJsonDependency dependencyType) {
      myName = name;
      myVersionRange = versionRange;
      myDependencyType = dependencyType;
    }

    public @NotNull String getName() {
      return myName;
    }

    public @NotNull String getVersionRange() {
      return myVersionRange;
    }

    public @NotNull PackageJsonDependency getDependencyType() {
      return myDependencyType;
    }

    /**
     * The version the range starts from ("^5.3.2" gives 5.3.2); null for tags, URLs and ranges of another form.
     */
    public @Nullable SemVer parseVersion() {
      return SemVer.parseFromText(myVersionRange.replaceFirst("^[\\^~>=v\\s]+", ""));
    }

    @Override
    public String toString() {
      return myName + "@" + myVersionRange + " (" + myDependencyType + ")";
    }
  }

  private final VirtualFile myPackageJsonFile;
  private final long myModificationStamp;
  private final Set<String> myTopLevelProperties;
  private final String myName;
  private final SemVer myVersion;
  private final Map<String, PackageJsonDependencyEntry> myDependencyEntries;
  private final String myMain;
  private final String myJsNextMain;
  private final String myTypings;
  private final boolean myHasTypesVersions;
  private final Map<String, List<JSModulePathSubstitution>> myTypingsVersionMappings;
  private final boolean myModuleType;
  private final JsonElement myBin;
  private final List<String> myWebTypes;
  private final String myCustomElements;
  private final List<String> myWorkspaces;
  private final List<JSModulePathSubstitution> myExports;
  private final List<JSModulePathSubstitution> myImports;

  private PackageJsonData(@NotNull VirtualFile packageJsonFile, long modificationStamp, @NotNull JsonObject json) {
    myPackageJsonFile = packageJsonFile;
    myModificationStamp = modificationStamp;
    myTopLevelProperties = Collections.unmodifiableSet(new LinkedHashSet<>(json.keySet()));
    myName = getString(json, "name");
    myVersion = SemVer.parseFromText(getString(json, "version"));
    Map<String, PackageJsonDependencyEntry> entries = new LinkedHashMap<>();
    for (PackageJsonDependency type : PackageJsonDependency.values()) {
      JsonElement section = json.get(type.name());
      if (section != null && section.isJsonObject()) {
        for (Map.Entry<String, JsonElement> dependency : section.getAsJsonObject().entrySet()) {
          String range = dependency.getValue().isJsonPrimitive() ? dependency.getValue().getAsString() : "";
          // a dependency declared in several sections keeps the first one (dependencies before devDependencies, ...)
          entries.putIfAbsent(dependency.getKey(), new PackageJsonDependencyEntry(dependency.getKey(), range, type));
        }
      }
      else if (section != null && section.isJsonArray()) {
        // bundledDependencies may be a list of names
        for (JsonElement name : section.getAsJsonArray()) {
          if (name.isJsonPrimitive()) entries.putIfAbsent(name.getAsString(), new PackageJsonDependencyEntry(name.getAsString(), "", type));
        }
      }
    }
    myDependencyEntries = Collections.unmodifiableMap(entries);
    myMain = getString(json, "main");
    myJsNextMain = getString(json, "jsnext:main");
    String types = getString(json, "types");
    myTypings = types != null ? types : getString(json, "typings");
    myHasTypesVersions = json.has("typesVersions");
    Map<String, List<JSModulePathSubstitution>> typingsVersionMappings = new LinkedHashMap<>();
    JsonElement typesVersions = json.get("typesVersions");
    if (typesVersions != null && typesVersions.isJsonObject()) {
      for (Map.Entry<String, JsonElement> range : typesVersions.getAsJsonObject().entrySet()) {
        if (!range.getValue().isJsonObject()) continue;
        List<JSModulePathSubstitution> substitutions = new ArrayList<>();
        for (Map.Entry<String, JsonElement> mapping : range.getValue().getAsJsonObject().entrySet()) {
          List<String> paths = new ArrayList<>();
          if (mapping.getValue().isJsonArray()) {
            for (JsonElement path : mapping.getValue().getAsJsonArray()) {
              if (path.isJsonPrimitive()) paths.add(path.getAsString());
            }
          }
          substitutions.add(new JSModulePathSubstitutionImpl(mapping.getKey(), paths));
        }
        typingsVersionMappings.put(range.getKey(), substitutions);
      }
    }
    myTypingsVersionMappings = Collections.unmodifiableMap(typingsVersionMappings);
    myModuleType = "module".equals(getString(json, "type"));
    myBin = json.get("bin");
    List<String> webTypes = new ArrayList<>();
    JsonElement webTypesElement = json.get("web-types");
    if (webTypesElement != null && webTypesElement.isJsonPrimitive()) {
      webTypes.add(webTypesElement.getAsString());
    }
    else if (webTypesElement != null && webTypesElement.isJsonArray()) {
      for (JsonElement element : webTypesElement.getAsJsonArray()) {
        if (element.isJsonPrimitive()) webTypes.add(element.getAsString());
      }
    }
    myWebTypes = Collections.unmodifiableList(webTypes);
    myCustomElements = getString(json, "customElements");
    // "workspaces": ["packages/*"] or, in Yarn's form, {"packages": ["packages/*"]}
    JsonElement workspacesElement = json.get("workspaces");
    if (workspacesElement != null && workspacesElement.isJsonObject()) {
      workspacesElement = workspacesElement.getAsJsonObject().get("packages");
    }
    List<String> workspaces = new ArrayList<>();
    if (workspacesElement != null && workspacesElement.isJsonArray()) {
      for (JsonElement element : workspacesElement.getAsJsonArray()) {
        if (element.isJsonPrimitive()) workspaces.add(element.getAsString());
      }
    }
    myWorkspaces = Collections.unmodifiableList(workspaces);
    myExports = readMappings(json.get("exports"), myName);
    myImports = readMappings(json.get("imports"), null);
  }

  /**
   * "exports" (packageName given: "./sub" keys become "name/sub", "." the name itself; a plain target or a conditions
   * object stands for ".") or "imports" ("#..." keys): each key with its targets, conditions flattened in their order.
   */
  private static @NotNull List<JSModulePathSubstitution> readMappings(@Nullable JsonElement element, @Nullable String packageName) {
    if (element == null || element.isJsonNull()) return Collections.emptyList();
    boolean subpaths = element.isJsonObject() && element.getAsJsonObject().keySet().stream().anyMatch(key -> key.startsWith(".") || key.startsWith("#"));
    Map<String, JsonElement> entries = new LinkedHashMap<>();
    if (subpaths) {
      for (Map.Entry<String, JsonElement> entry : element.getAsJsonObject().entrySet()) entries.put(entry.getKey(), entry.getValue());
    }
    else {
      entries.put(".", element);
    }
    List<JSModulePathSubstitution> result = new ArrayList<>();
    for (Map.Entry<String, JsonElement> entry : entries.entrySet()) {
      String key = entry.getKey();
      String pattern;
      if (packageName == null) {
        pattern = key;
      }
      else if (key.equals(".")) {
        pattern = packageName;
      }
      else if (key.startsWith("./")) {
        pattern = packageName + key.substring(1);
      }
      else {
        continue;
      }
      List<String> targets = new ArrayList<>();
      collectTargets(entry.getValue(), targets);
      if (!targets.isEmpty()) result.add(new JSModulePathSubstitutionImpl(pattern, targets));
    }
    return Collections.unmodifiableList(result);
  }

  private static void collectTargets(@NotNull JsonElement target, @NotNull List<String> result) {
    if (target.isJsonPrimitive()) {
      if (!result.contains(target.getAsString())) result.add(target.getAsString());
    }
    else if (target.isJsonArray()) {
      for (JsonElement element : target.getAsJsonArray()) collectTargets(element, result);
    }
    else if (target.isJsonObject()) {
      for (Map.Entry<String, JsonElement> condition : target.getAsJsonObject().entrySet()) collectTargets(condition.getValue(), result);
    }
  }

  public static @NotNull PackageJsonData getOrCreate(@NotNull VirtualFile packageJson) {
    long stamp = packageJson.getModificationStamp();
    PackageJsonData cached = CACHE.get(packageJson);
    if (cached != null && cached.myModificationStamp == stamp) {
      return cached;
    }
    PackageJsonData data = new PackageJsonData(packageJson, stamp, read(packageJson));
    CACHE.put(packageJson, data);
    return data;
  }

  /**
   * The same data; the project only tells which project's caches the host would use.
   */
  public static @NotNull PackageJsonData getOrCreateWithPreferredProject(@Nullable Project project, @NotNull VirtualFile packageJson) {
    return getOrCreate(packageJson);
  }

  private static @NotNull JsonObject read(@NotNull VirtualFile packageJson) {
    try {
      JsonElement element = JsonParser.parseString(new String(packageJson.contentsToByteArray(), StandardCharsets.UTF_8));
      if (element.isJsonObject()) {
        return element.getAsJsonObject();
      }
    }
    catch (IOException | RuntimeException e) {
      LOG.debug("Cannot read " + packageJson.getPath(), e);
    }
    return new JsonObject();
  }

  private static @Nullable String getString(@NotNull JsonObject json, @NotNull String property) {
    JsonElement element = json.get(property);
    return element != null && element.isJsonPrimitive() ? element.getAsString() : null;
  }

  public @NotNull VirtualFile getPackageJsonFile() {
    return myPackageJsonFile;
  }

  public @NotNull Set<String> getTopLevelProperties() {
    return myTopLevelProperties;
  }

  public @Nullable String getName() {
    return myName;
  }

  public @Nullable SemVer getVersion() {
    return myVersion;
  }

  /**
   * The names of the dependencies of every kind.
   */
  public @NotNull Set<String> getAllDependencies() {
    return myDependencyEntries.keySet();
  }

  public @NotNull Map<String, PackageJsonDependencyEntry> getAllDependencyEntries() {
    return myDependencyEntries;
  }

  public boolean isDependencyOfAnyType(@NotNull String name) {
    return myDependencyEntries.containsKey(name);
  }

  public boolean containsOneOfDependencyOfAnyType(String @NotNull ... names) {
    for (String name : names) {
      if (isDependencyOfAnyType(name)) return true;
    }
    return false;
  }

  public @Nullable String getMain() {
    return myMain;
  }

  public @Nullable String getJsNextMain() {
    return myJsNextMain;
  }

  /**
   * The entry point Node.js loads: "main", or index.js when it is not set.
   */
  public @NotNull String getDefaultMain() {
    return myMain != null && !myMain.isEmpty() ? myMain : "index.js";
  }

  /**
   * The "typesVersions" mappings: a TypeScript version range to the path substitutions of the package's declarations.
   */
  public @NotNull Map<String, List<JSModulePathSubstitution>> getTypingsVersionMappings() {
    return myTypingsVersionMappings;
  }

  /**
   * Whether "types" or "typings" is set.
   */
  public boolean hasTypingsProperty() {
    return myTypings != null;
  }

  /**
   * Whether the package declares its own type definitions ("types", "typings" or "typesVersions").
   */
  public boolean hasTypings() {
    return myTypings != null || myHasTypesVersions;
  }

  public @Nullable String getTypings() {
    return myTypings;
  }

  /**
   * Whether "type" is "module", so .js files of the package are ES modules.
   */
  public boolean isModuleType() {
    return myModuleType;
  }

  /**
   * The path of an executable the package declares in "bin": a single path serves the command named like the package
   * (without its scope), a map names each command.
   */
  public @Nullable String getBinPath(@NotNull String executableName) {
    if (myBin == null) return null;
    if (myBin.isJsonPrimitive()) {
      String name = myName == null ? null : myName.substring(myName.indexOf('/') + 1);
      return executableName.equals(name) ? myBin.getAsString() : null;
    }
    if (myBin.isJsonObject()) {
      JsonElement path = myBin.getAsJsonObject().get(executableName);
      return path != null && path.isJsonPrimitive() ? path.getAsString() : null;
    }
    return null;
  }

  /**
   * The one command the package declares in a "bin" map, or null when it declares none or several.
   */
  public @Nullable String getSingleBinName() {
    return myBin != null && myBin.isJsonObject() && myBin.getAsJsonObject().size() == 1 ? myBin.getAsJsonObject().keySet().iterator().next() : null;
  }

  /**
   * The web-types files the package declares, relative to its folder.
   */
  public @NotNull List<String> getWebTypes() {
    return myWebTypes;
  }

  /**
   * The custom elements manifest the package declares, relative to its folder.
   */
  public @NotNull List<String> getWorkspaces() {
    return myWorkspaces;
  }

  /**
   * The "exports" subpaths as substitutions from the specifier ("name", "name/sub/*") to the package's files.
   */
  public @NotNull List<JSModulePathSubstitution> getExports() {
    return myExports;
  }

  /**
   * The "imports" entries ("#internal", "#lib/*") with their targets: files of the package or other packages.
   */
  public @NotNull List<JSModulePathSubstitution> getImports() {
    return myImports;
  }

  public @Nullable String getCustomElements() {
    return myCustomElements;
  }
}
