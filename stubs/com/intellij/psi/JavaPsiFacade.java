// Stand-in for the Java plug-in's JavaPsiFacade: its entry to Java PSI, taken from the project's services (the Java plug-in registers it; the stand-in host has none, and a facade over no Java classes answers).
package com.intellij.psi;

import com.intellij.openapi.project.Project;
import com.intellij.psi.search.GlobalSearchScope;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class JavaPsiFacade {
  /** The stand-in host parses no Java: where no facade is registered, one that finds no Java classes or packages. */
  private static final JavaPsiFacade WITHOUT_JAVA = new JavaPsiFacade() {
    @Override
    public @NotNull PsiElementFactory getElementFactory() {
      throw new UnsupportedOperationException("no Java plug-in in the stand-in host");
    }

    @Override
    public @Nullable PsiClass findClass(@NotNull String qualifiedName, @NotNull GlobalSearchScope scope) {
      return null;
    }

    @Override
    public @Nullable PsiPackage findPackage(@NotNull String qualifiedName) {
      return null;
    }
  };

  public static JavaPsiFacade getInstance(@NotNull Project project) {
    JavaPsiFacade facade = project.getService(JavaPsiFacade.class);
    return facade != null ? facade : WITHOUT_JAVA;
  }

  public static @NotNull PsiElementFactory getElementFactory(@NotNull Project project) {
    return getInstance(project).getElementFactory();
  }

  public abstract @NotNull PsiElementFactory getElementFactory();

  public abstract @Nullable PsiClass findClass(@NotNull String qualifiedName, @NotNull GlobalSearchScope scope);

  public abstract @Nullable PsiPackage findPackage(@NotNull String qualifiedName);
}
