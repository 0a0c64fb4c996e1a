/*
 * Decides, under TypeScript-style resolution, whether an import path must keep its extension and
 * whether a directory import is allowed. Both answers consult the registered resolver providers. A
 * provider applies when the place is TypeScript or the provider treats its file as implicitly
 * TypeScript, and any applying provider that wants an explicit extension forces one and rules out
 * directory imports. getPathSettings also forces the extension for TypeScript places importing a
 * non-declaration TypeScript extension when the tsconfig allows importing such extensions.
 */
package com.intellij.lang.javascript.modules.extensions;

import com.intellij.lang.javascript.DialectDetector;
import com.intellij.lang.javascript.ecmascript6.TypeScriptUtil;
import com.intellij.lang.javascript.modules.JSModuleNameInfo;
import com.intellij.lang.javascript.modules.imports.path.JSImportModulePathStrategy;
import com.intellij.lang.typescript.tsconfig.TypeScriptConfig;
import com.intellij.lang.typescript.tsconfig.TypeScriptConfigUtil;
import com.intellij.lang.typescript.tsconfig.TypeScriptImportsResolverProvider;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiUtilCore;
import com.intellij.util.ArrayUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TypeScriptResolverImportModulePathStrategy implements JSImportModulePathStrategy {
  @Override
  public JSModuleNameInfo.@Nullable ExtensionSettings getPathSettings(@NotNull PsiElement place,
                                                                      @NotNull String extensionWithDot,
                                                                      boolean auto) {
    boolean isTypeScript = DialectDetector.isTypeScript(place);
    // Provider checks come first, so a forcing provider wins regardless of the tsconfig.
    if (isForcedFromProvider(place, extensionWithDot, isTypeScript)) {
      return JSModuleNameInfo.ExtensionSettings.FORCE_EXTENSION;
    }
    if (isTypeScript && ArrayUtil.contains(extensionWithDot, TypeScriptUtil.TYPESCRIPT_EXTENSIONS_WITHOUT_DECLARATIONS)) {
      TypeScriptConfig config = TypeScriptConfigUtil.getConfigForPsiFile(place.getContainingFile(), true);
      if (config != null && config.allowImportingTsExtensions()) {
        return JSModuleNameInfo.ExtensionSettings.FORCE_EXTENSION;
      }
    }
    // Reached for non-TypeScript places, other extensions, or when no config is found or the
    // option is off.
    return null;
  }

  private static boolean isForcedFromProvider(@NotNull PsiElement place, @NotNull String extensionWithDot, boolean isTypeScript) {
    // Stops at the first applying provider that asks for an explicit extension; with no providers
    // registered the result is false.
    for (TypeScriptImportsResolverProvider provider : TypeScriptImportsResolverProvider.EP.getExtensionList()) {
      if ((isTypeScript || isTypeScriptLike(place, provider)) && provider.useExplicitExtension(extensionWithDot)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Unlike getPathSettings, the tsconfig setting plays no part here, so an extension forced only
   * by allowImportingTsExtensions still permits directory imports.
   */
  @Override
  public boolean isDirectoryImportAvailable(@NotNull PsiElement place,
                                            @NotNull String extensionWithDot,
                                            boolean auto) {
    // The dialect of the place decides whether every provider applies.
    return !isForcedFromProvider(place, extensionWithDot, DialectDetector.isTypeScript(place));
  }

  private static boolean isTypeScriptLike(@NotNull PsiElement place, @NotNull TypeScriptImportsResolverProvider provider) {
    VirtualFile file = PsiUtilCore.getVirtualFile(place);
    // An element with no backing virtual file is never treated as TypeScript-like.
    return file != null && provider.isImplicitTypeScriptFile(place.getProject(), file);
  }
}
