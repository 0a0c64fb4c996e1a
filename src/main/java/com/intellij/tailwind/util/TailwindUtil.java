/*
 * Helpers for detecting Tailwind CSS in a Node.js project and for recognising CSS tokens that can
 * form part of a Tailwind class name. Detection walks up from a file or directory to the nearest
 * package.json, then asks NodeInstalledPackageFinder for the installed "tailwindcss" package.
 * isTailwindProject is only a non-null check on that package directory.
 */
package com.intellij.tailwind.util;

import com.intellij.javascript.nodejs.packageJson.NodeInstalledPackageFinder;
import com.intellij.lang.javascript.buildTools.npm.PackageJsonUtil;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.css.impl.CssElementTypes;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class TailwindUtil {
  private static final @NlsSafe String TAILWIND_CSS_PACKAGE_NAME = "tailwindcss";

  private TailwindUtil() {}

  public static boolean isTailwindProject(@NotNull Project project,
                                          @NotNull VirtualFile contextFileOrDir) {
    // A project counts as Tailwind only when the package directory is found, so any null step
    // below yields false.
    return getTailwindCssPackageDir(project, contextFileOrDir) != null;
  }

  public static @Nullable VirtualFile getTailwindCssPackageDir(@NotNull Project project,
                                                               @NotNull VirtualFile contextFileOrDir) {
    // Searches from the given file or directory upward; null means no package.json above it, so
    // there is no Tailwind package to find.
    var packageJsonFile = PackageJsonUtil.findUpPackageJson(contextFileOrDir);
    if (packageJsonFile == null) {
      return null;
    }
    var tailwindCssPackage = new NodeInstalledPackageFinder(project, packageJsonFile)
      .findInstalledPackage(TAILWIND_CSS_PACKAGE_NAME);
    if (tailwindCssPackage == null) {
      return null;
    }
    return tailwindCssPackage.getPackageDir();
  }

  public static boolean canBeTailwindCssClassNamePart(@NotNull PsiElement element) {
    // Elements without an AST node get a null type, which matches none of the constants, so the
    // result is false.
    var elementType = element.getNode() == null ? null : element.getNode().getElementType();
    // These tokens cover names such as "md:hover:bg-red-500/50" or "w-[10px]": identifiers, colons
    // before variants, numbers, minus, a slash for opacity, and brackets around arbitrary values.
    return elementType == CssElementTypes.CSS_IDENT ||
           elementType == CssElementTypes.CSS_COLON ||
           elementType == CssElementTypes.CSS_NUMBER ||
           elementType == CssElementTypes.CSS_MINUS ||
           elementType == CssElementTypes.CSS_SLASH ||
           elementType == CssElementTypes.CSS_LBRACKET ||
           elementType == CssElementTypes.CSS_RBRACKET;
  }
}
