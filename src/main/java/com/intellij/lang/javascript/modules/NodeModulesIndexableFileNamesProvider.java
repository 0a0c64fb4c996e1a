/*
 * Lets extensions declare which file extensions and exact file names inside node_modules should be
 * indexed, separately for each dependency kind, and answers whether a given name qualifies. The
 * union over all providers is built lazily into arrays and thrown away when the extension point
 * changes, so added or removed providers take effect on the next query. Subclasses override the
 * two protected getters, whose defaults contribute nothing.
 */
package com.intellij.lang.javascript.modules;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.extensions.ExtensionPointUtil;
import com.intellij.openapi.util.ClearableLazyValue;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.util.ArrayUtilRt;

import java.util.Collections;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public abstract class NodeModulesIndexableFileNamesProvider {
  private static final ExtensionPointName<NodeModulesIndexableFileNamesProvider> EP_NAME = ExtensionPointName.create(
    "JavaScript.nodeModulesIndexableFileNamesProvider");

  /**
   * Holds, for every DependencyKind, a pair of (extensions, exact names). Each kind gets an entry
   * even when no provider contributes, so lookups by kind never find a missing key.
   */
  private static final ClearableLazyValue<Map<DependencyKind, Pair<String[], String[]>>>
    INFOS = ExtensionPointUtil.dropLazyValueOnChange(
      ClearableLazyValue.createAtomic(() -> {
        List<NodeModulesIndexableFileNamesProvider> providers = EP_NAME.getExtensionList();
        Map<DependencyKind, Pair<String[], String[]>> extensionsMap = new EnumMap<>(DependencyKind.class);
        for (DependencyKind value : DependencyKind.values()) {
          Set<String> extensions = new HashSet<>();
          Set<String> fileNames = new HashSet<>();
          for (NodeModulesIndexableFileNamesProvider provider : providers) {
            extensions.addAll(provider.getIndexableExtensions(value));
            fileNames.addAll(provider.getIndexableFileNames(value));
          }

          extensionsMap.put(value, new Pair<>(ArrayUtilRt.toStringArray(extensions), ArrayUtilRt.toStringArray(fileNames)));
        }
        return extensionsMap;
      }), EP_NAME, null);

  /**
   * Extensions are matched as plain, case-sensitive suffixes: ".d.ts" matches "index.d.ts", but an
   * entry such as "js" would also match "foojs". File names must match exactly, and the first hit
   * returns true.
   */
  public static boolean isIndexableFileName(@NotNull CharSequence name, @NotNull DependencyKind kind) {
    Map<DependencyKind, Pair<String[], String[]>> value = INFOS.getValue();
    Pair<String[], String[]> extensionsAndFileNames = value.get(kind);
    String[] extensions = extensionsAndFileNames.first;
    for (int i = 0; i < extensions.length; i++) {
      String extension = extensions[i];
      if (StringUtil.endsWith(name, extension)) return true;
    }

    String[] fileNames = extensionsAndFileNames.second;
    for (int i = 0; i < fileNames.length; i++) {
      String fileName = fileNames[i];
      if (StringUtil.equals(fileName, name)) return true;
    }

    return false;
  }

  protected @NotNull List<String> getIndexableExtensions(@NotNull DependencyKind kind) {
    return Collections.emptyList();
  }

  protected @NotNull List<String> getIndexableFileNames(@NotNull DependencyKind kind) {
    return Collections.emptyList();
  }

  public enum DependencyKind {
    DIRECT, INDIRECT, DIRECT_TYPINGS, INDIRECT_TYPINGS
  }
}
