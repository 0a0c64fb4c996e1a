/*
 * Builds the module descriptors used for import statements, deciding whether a module path keeps,
 * loses or changes its file extension. The main path runs from createModuleDescriptor through
 * getModuleName. getModuleName finds a strippable extension and asks getPathSettings which
 * ExtensionSettings apply. It then trims or rewrites the extension before wrapping the result in a
 * JSModuleNameInfoImpl. getPathSettings and isDirectoryImportAvailable both combine the JS code
 * style flag with every JSImportModulePathStrategy extension that reports itself available for the
 * place.
 */
package com.intellij.lang.javascript.modules;

import com.intellij.lang.javascript.ecmascript6.TypeScriptUtil;
import com.intellij.lang.javascript.formatter.JSCodeStyleSettings;
import com.intellij.lang.javascript.formatter.JSCodeStyleSettings.UseExplicitExtension;
import com.intellij.lang.javascript.modules.JSModuleNameInfo.ExtensionSettings;
import com.intellij.lang.javascript.modules.imports.JSModuleDescriptor;
import com.intellij.lang.javascript.modules.imports.JSModuleDescriptor.SimpleModuleDescriptor;
import com.intellij.lang.javascript.modules.imports.path.JSImportModulePathStrategy;
import com.intellij.lang.typescript.tsconfig.TypeScriptConfigUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.util.containers.ContainerUtil;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import static com.intellij.lang.ecmascript6.resolve.JSFileReferencesUtil.IMPLICIT_EXTENSIONS;
import static com.intellij.lang.ecmascript6.resolve.JSFileReferencesUtil.findExtension;

public final class JSModuleDescriptorFactory {

  @NotNull
  public static JSModuleDescriptor createModuleDescriptor(@Nullable String unquotedModuleName,
                                                          @NotNull VirtualFile module,
                                                          @NotNull PsiElement place) {
    // The module file serves as both the module and the resolved file, and extension handling uses
    // IMPLICIT_EXTENSIONS with ExtensionSettings.DEFAULT.
    return createModuleDescriptor(unquotedModuleName, module, module, place, IMPLICIT_EXTENSIONS, ExtensionSettings.DEFAULT);
  }

  /**
   * @param unquotedModuleName    module path to be used in import statement; its extension is adjusted according to {@code pathSettings}
   * @param moduleFileOrDirectory module file or directory, if known
   * @param resolvedFile          underlying file
   * @param extensions            extensions that may be stripped from the module path
   * @param pathSettings          whether to suggest explicit extension in import statement
   */
  @NotNull
  public static JSModuleDescriptor createModuleDescriptor(@Nullable String unquotedModuleName,
                                                          @Nullable VirtualFile moduleFileOrDirectory,
                                                          @NotNull VirtualFile resolvedFile,
                                                          @NotNull PsiElement place,
                                                          String @NotNull[] extensions,
                                                          @NotNull ExtensionSettings pathSettings) {
    // The name is adjusted before construction, so the descriptor stores the final import text
    // rather than the raw path.
    String moduleName = getModuleName(unquotedModuleName, moduleFileOrDirectory, place, extensions, pathSettings);
    return new JSModuleNameInfoImpl(moduleName, moduleFileOrDirectory, resolvedFile, place);
  }

  @NotNull
  public static JSModuleDescriptor createExactModuleDescriptor(@Nullable String unquotedModuleName,
                                                               @Nullable VirtualFile moduleFileOrDirectory,
                                                               @NotNull VirtualFile resolvedFile,
                                                               @NotNull PsiElement place) {
    // The name is stored exactly as given, with no extension lookup; a null name becomes "" in the
    // constructor, which makes the descriptor invalid.
    return new JSModuleNameInfoImpl(unquotedModuleName, moduleFileOrDirectory, resolvedFile, place);
  }

  @SuppressWarnings("SameParameterValue")
  @NotNull
  public static String getModuleName(@Nullable String pathWithFileExtension,
                                     @Nullable VirtualFile moduleFileOrDirectory,
                                     @NotNull PsiElement place,
                                     String @NotNull [] extensions,
                                     @NotNull ExtensionSettings pathSettings) {
    // A null or empty path yields "", which JSModuleNameInfoImpl.isValid reports as invalid.
    if (StringUtil.isEmpty(pathWithFileExtension)) return "";
    // By operator precedence this reads "module is null, or (module is not a directory and the
    // path ends with its name)"; a directory, or a file whose name does not end the path, skips
    // the lookup and leaves the extension null.
    final String extensionWithDot = moduleFileOrDirectory == null || !moduleFileOrDirectory.isDirectory() &&
                                    (moduleFileOrDirectory == null || pathWithFileExtension.endsWith(moduleFileOrDirectory.getName())) ?
                                    findExtension(pathWithFileExtension, extensions) : null;

    // Without a recognised extension, such as for a directory import, the path is returned
    // untouched.
    if (extensionWithDot == null) {
      return pathWithFileExtension;
    }

    final ExtensionSettings newPathSettings = getPathSettings(place, pathSettings, extensionWithDot);
    // Example: for "./foo.ts", NO_EXTENSION gives "./foo", FORCE_JS_EXTENSION gives "./foo.js" and
    // FORCE_EXTENSION keeps "./foo.ts"; DEFAULT is treated like NO_EXTENSION.
    return switch (newPathSettings) {
      case DEFAULT, NO_EXTENSION -> getWithoutExtension(place, pathWithFileExtension, extensionWithDot);
      case FORCE_JS_EXTENSION ->
        getWithoutExtension(place, pathWithFileExtension, extensionWithDot) + getJSExtension(extensionWithDot);
      case EXACT, FORCE_EXTENSION -> pathWithFileExtension;
    };
  }

  @NotNull
  private static String getWithoutExtension(@NotNull PsiElement place,
                                            @NotNull String pathWithFileExtension,
                                            @NotNull String extensionWithDot) {
    // When the file has a TypeScript config, its import resolver's extension list takes precedence
    // over the extension found by the caller, if it also matches the path.
    var config = TypeScriptConfigUtil.getConfigForPsiFile(place.getContainingFile());
    if (config != null) {
      var importResolver = config.getImportResolver();
      String extension = findExtension(pathWithFileExtension, importResolver.getExtensionsWithDot());
      if (extension != null) {
        extensionWithDot = extension;
      }
    }
    // trimEnd removes the suffix only if the path ends with it, so a mismatch leaves the path
    // whole.
    return StringUtil.trimEnd(pathWithFileExtension, extensionWithDot);
  }

  @NotNull
  private static String getJSExtension(@NotNull String extensionWithDot) {
    // Maps a source extension to the runtime extension written in imports; anything other than
    // ".mts" or ".cts" becomes ".js".
    return switch (extensionWithDot) {
      case ".mts" -> ".mjs";
      case ".cts" -> ".cjs";
      default -> ".js";
    };
  }

  @NotNull
  public static JSModuleDescriptor copyWithModuleName(@NotNull PsiElement place,
                                                      @NotNull JSModuleDescriptor descriptor,
                                                      @NotNull String unquotedModuleName) {
    // Name-info descriptors keep their module and resolved files, and only the name and place
    // change.
    if (descriptor instanceof JSModuleNameInfo) {
      return new JSModuleNameInfoImpl(unquotedModuleName,
                                      ((JSModuleNameInfo)descriptor).getModuleFileOrDirectory(),
                                      ((JSModuleNameInfo)descriptor).getResolvedFile(),
                                      place);
    }
    else {
      // Other descriptors keep only their module element, paired with the new name.
      return new SimpleModuleDescriptor(descriptor.getModule(), unquotedModuleName);
    }
  }

  @NotNull
  public static String getModuleName(@Nullable String path,
                                     @Nullable VirtualFile moduleFileOrDirectory,
                                     @NotNull PsiElement place) {
    return getModuleName(path, moduleFileOrDirectory, place, IMPLICIT_EXTENSIONS, ExtensionSettings.DEFAULT);
  }

  @NotNull
  static ExtensionSettings getPathSettings(@NotNull PsiElement place,
                                           @NotNull ExtensionSettings pathSettings,
                                           @NotNull String extensionWithDot) {
    // An explicit caller setting always wins; code style and strategies are consulted only for
    // DEFAULT.
    if (pathSettings != ExtensionSettings.DEFAULT) return pathSettings;

    final JSCodeStyleSettings jsCodeStyleSettings = JSCodeStyleSettings.getSettings(place);
    final UseExplicitExtension explicitExtensionsInJSFlags = jsCodeStyleSettings.getUseExplicitJSExtension();
    // Strategies receive true only when the code style flag is AUTO, so they can supply their own
    // choice in that case.
    boolean defaultValue = explicitExtensionsInJSFlags == UseExplicitExtension.AUTO;
    // The first available strategy returning a non-null, non-DEFAULT setting decides, in
    // extension-list order.
    for (JSImportModulePathStrategy p : getProviders(place)) {
      final ExtensionSettings strategyPathSetting = p.getPathSettings(place, extensionWithDot, defaultValue);
      if (strategyPathSetting != null && strategyPathSetting != ExtensionSettings.DEFAULT) return strategyPathSetting;
    }

    // Falls back to the code style: TRUE forces an explicit extension, while AUTO and FALSE both
    // strip it.
    return explicitExtensionsInJSFlags != UseExplicitExtension.TRUE
           ? ExtensionSettings.NO_EXTENSION
           : toExplicitJSExtensionSetting(extensionWithDot);
  }

  public static boolean isDirectoryImportAvailable(@NotNull PsiElement place, @NotNull String extensionWithDot) {
    final JSCodeStyleSettings jsCodeStyleSettings = JSCodeStyleSettings.getSettings(place);
    final UseExplicitExtension explicitExtensionsInJSFlags = jsCodeStyleSettings.getUseExplicitJSExtension();
    final boolean defaultValue = UseExplicitExtension.AUTO == explicitExtensionsInJSFlags;
    for (JSImportModulePathStrategy p : getProviders(place)) {
      // Any single available strategy can veto directory imports.
      if (!p.isDirectoryImportAvailable(place, extensionWithDot, defaultValue)) return false;
    }

    // Without a veto, directory imports need the code style not to force explicit extensions and
    // to use Node resolution.
    return explicitExtensionsInJSFlags != UseExplicitExtension.TRUE && jsCodeStyleSettings.isUseNodeResolution();
  }

  @NotNull
  private static List<JSImportModulePathStrategy> getProviders(@NotNull PsiElement place) {
    // Only strategies whose isAvailable accepts the place are kept, in the extension point's
    // order.
    return ContainerUtil.filter(
      JSImportModulePathStrategy.EP_NAME.getExtensionList(), p -> p.isAvailable(place));
  }

  @NotNull
  public static ExtensionSettings toExplicitJSExtensionSetting(@NotNull String extensionWithDot) {
    // TypeScript sources are imported with a JS extension, for example ".ts" becomes
    // FORCE_JS_EXTENSION, while other extensions are kept as written.
    return TypeScriptUtil.isTypeScriptFile(extensionWithDot) ?
           ExtensionSettings.FORCE_JS_EXTENSION :
           ExtensionSettings.FORCE_EXTENSION;
  }
}
