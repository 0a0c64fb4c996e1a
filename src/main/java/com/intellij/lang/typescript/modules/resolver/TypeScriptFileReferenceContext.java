package com.intellij.lang.typescript.modules.resolver;

import com.intellij.lang.javascript.ecmascript6.TypeScriptUtil;
import com.intellij.lang.javascript.frameworks.modules.resolver.JSDefaultFileReferenceContext;
import com.intellij.lang.typescript.modules.TypeScriptFileReferenceCompletionFilter;
import com.intellij.lang.typescript.tsconfig.TypeScriptConfig;
import com.intellij.openapi.util.Condition;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFileSystemItem;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Module references of TypeScript files.
 */
public class TypeScriptFileReferenceContext extends JSDefaultFileReferenceContext {
  private final @Nullable PsiElement myHost;
  private final @Nullable TypeScriptConfig myConfig;

  public TypeScriptFileReferenceContext(@Nullable String text, @Nullable PsiElement host, @Nullable TypeScriptConfig config) {
    super(text, host, config, getTypeScriptExtensionsWithDot(config));
    myHost = host;
    myConfig = config;
  }

  /**
   * Completion of a module name offers the files that a TypeScript import can name.
   */
  @Override
  public @NotNull Condition<PsiFileSystemItem> getReferenceCompletionFilter() {
    return TypeScriptFileReferenceCompletionFilter.createFileFilter(myHost, myConfig);
  }

  /**
   * The extensions a module name of a TypeScript file may leave out: the TypeScript ones, and the JavaScript ones
   * too when the config allows JavaScript.
   */
  public static String @NotNull [] getTypeScriptExtensionsWithDot(@Nullable TypeScriptConfig config) {
    return config != null && config.allowJs() ? TypeScriptUtil.TYPESCRIPT_AND_JS_EXTENSIONS : TypeScriptUtil.TYPESCRIPT_EXTENSIONS;
  }

  /**
   * The root of TypeScript's classic resolution of a non-relative name: the nearest directory, from the importing file's
   * directory upwards, that holds the name with one of the extensions.
   */
  public static @Nullable VirtualFile getClassicResolveRoot(@NotNull VirtualFile containingDirectory,
                                                            @NotNull String moduleName,
                                                            String @NotNull [] extensions) {
    for (VirtualFile dir = containingDirectory; dir != null; dir = dir.getParent()) {
      for (String extension : extensions) {
        VirtualFile file = dir.findFileByRelativePath(moduleName + extension);
        if (file != null && !file.isDirectory()) return dir;
      }
    }
    return null;
  }
}
