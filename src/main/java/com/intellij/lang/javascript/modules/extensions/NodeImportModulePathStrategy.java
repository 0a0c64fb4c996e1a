/*
 * Decides whether an import path must carry an explicit extension under Node-style module rules.
 * getPathSettings answers only for automatic requests and only when isExplicitExtensionContext
 * holds. That check looks at the target extension, then the importing file's own extension, and
 * lastly the nearest package.json's module type, with TypeScript places also needing a tsconfig
 * whose effective resolution is NODENEXT.
 */
package com.intellij.lang.javascript.modules.extensions;

import com.intellij.javascript.nodejs.PackageJsonData;
import com.intellij.lang.ecmascript6.resolve.JSFileReferencesUtil;
import com.intellij.lang.javascript.DialectDetector;
import com.intellij.lang.javascript.buildTools.npm.PackageJsonUtil;
import com.intellij.lang.javascript.config.JSModuleResolution;
import com.intellij.lang.javascript.ecmascript6.TypeScriptUtil;
import com.intellij.lang.javascript.modules.JSModuleDescriptorFactory;
import com.intellij.lang.javascript.modules.JSModuleNameInfo;
import com.intellij.lang.javascript.modules.imports.path.JSImportModulePathStrategy;
import com.intellij.lang.typescript.tsconfig.TypeScriptConfig;
import com.intellij.lang.typescript.tsconfig.TypeScriptConfigUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiUtilCore;
import com.intellij.util.ArrayUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class NodeImportModulePathStrategy implements JSImportModulePathStrategy {

  @Override
  public JSModuleNameInfo.@Nullable ExtensionSettings getPathSettings(@NotNull PsiElement place,
                                                                      @NotNull String extensionWithDot,
                                                                      boolean auto) {
    // When auto is false or the context check fails, the result is null whatever the extension.
    return auto && isExplicitExtensionContext(place, extensionWithDot)
           ? JSModuleDescriptorFactory.toExplicitJSExtensionSetting(extensionWithDot)
           : null;
  }

  /**
   * Returns false for a null extension or an element outside a file, before any lookup.
   */
  public static boolean isExplicitExtensionContext(@NotNull PsiElement place, @Nullable String extensionWithDot) {
    if (extensionWithDot == null) return false;
    PsiFile placeFile = place.getContainingFile();
    if (placeFile == null) return false;
    String placeExtension = JSFileReferencesUtil.findImplicitExtension(placeFile.getName());
    // An .mjs target always counts; an .mjs importing file counts for any target not among the
    // TypeScript extensions, e.g. importing a .js file from an .mjs file returns true.
    if (".mjs".equals(extensionWithDot) ||
        (".mjs".equals(placeExtension) && !ArrayUtil.contains(extensionWithDot, TypeScriptUtil.TYPESCRIPT_EXTENSIONS))) {
      return true;
    }
    if (".mts".equals(extensionWithDot)) {
      return true;
    }
    if (".cts".equals(extensionWithDot)) {
      return true;
    }
    // Only reached for other extensions; a place whose dialect is not TypeScript counts whenever
    // its package is a module type.
    boolean type = isModuleType(place);
    if (type) {
      if (DialectDetector.isTypeScript(place)) {
        TypeScriptConfig config = TypeScriptConfigUtil.getConfigForPsiFile(placeFile);
        // A TypeScript place with no config found, or with any other resolution, returns false.
        return config != null && config.getEffectiveResolution() == JSModuleResolution.NODENEXT;
      } else {
        return true;
      }
    }
    return false;
  }

  private static boolean isModuleType(@NotNull PsiElement place) {
    VirtualFile virtualFile = PsiUtilCore.getVirtualFile(place);
    if (virtualFile == null) return false;
    // Looks upward from the element's file for the nearest package.json; no virtual file or no
    // package.json means not a module type.
    VirtualFile packageJson = PackageJsonUtil.findUpPackageJson(virtualFile);
    if (packageJson == null) return false;
    PackageJsonData data = PackageJsonData.getOrCreate(packageJson);
    return data.isModuleType();
  }
}
