package com.intellij.lang.typescript.tsconfig;

import com.intellij.lang.javascript.config.JSConfig;
import com.intellij.lang.javascript.config.JSFileExportsImpl;
import com.intellij.lang.javascript.config.JSFileImports;
import com.intellij.lang.javascript.config.JSFileImportsImpl;
import com.intellij.lang.javascript.config.JSSimpleFileInclude;
import com.intellij.lang.javascript.ecmascript6.TypeScriptUtil;
import com.intellij.lang.javascript.frameworks.modules.resolver.JSDefaultFileReferenceContext;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiManager;

import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Builds the import structures TypeScript walks: the files reached from a main file, and the
 * re-exports followed from a module file.
 */
public final class TypeScriptFileImportsFactory {
  private TypeScriptFileImportsFactory() {
  }

  /**
   * The main file and every file its imports reach, resolved through the main file's config, or
   * the default resolution where it has none. Needs a read action.
   */
  public static @NotNull JSFileImports createFileImports(@NotNull Project project, @NotNull VirtualFile mainFile) {
    return new JSFileImportsImpl(project, createSimpleInclude(project, TypeScriptConfigUtil.getConfigForFile(project, mainFile), mainFile));
  }

  /**
   * The file and the files its re-exports (export ... from) reach, resolved through the config, or
   * the default resolution when there is none.
   */
  public static @NotNull JSFileImports createFileExports(@NotNull Project project,
                                                         @Nullable JSConfig config,
                                                         @NotNull VirtualFile file) {
    if (config != null) {
      return new JSFileExportsImpl(project, config, file);
    }
    return new JSFileExportsImpl(project, createSimpleInclude(project, null, file), file);
  }

  private static @NotNull JSSimpleFileInclude createSimpleInclude(@NotNull Project project,
                                                                  @Nullable JSConfig config,
                                                                  @NotNull VirtualFile rootFile) {
    if (config != null) {
      return new JSSimpleFileInclude(config.getResolveContext(), config.getImportResolver(), Set.of(rootFile));
    }
    // the root file is the host: without a config, names resolve from its folder
    JSDefaultFileReferenceContext context =
      new JSDefaultFileReferenceContext(null, PsiManager.getInstance(project).findFile(rootFile), null);
    TypeScriptFileImportsResolverImpl resolver =
      new TypeScriptFileImportsResolverImpl(project, context, TypeScriptImportsResolverProvider.getAllFileExtensionsWithDot(),
                                            TypeScriptUtil.TYPESCRIPT_FILE_TYPES);
    return new JSSimpleFileInclude(context, resolver, Set.of(rootFile));
  }
}
