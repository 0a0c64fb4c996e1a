// Stand-in for the host platform's GlobalSearchScope: a set of files to search in.
package com.intellij.psi.search;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class GlobalSearchScope extends SearchScope {
  public static final GlobalSearchScope EMPTY_SCOPE = new GlobalSearchScope() {
    @Override
    public boolean contains(@NotNull VirtualFile file) {
      return false;
    }
  };

  public abstract boolean contains(@NotNull VirtualFile file);

  public boolean accept(@NotNull VirtualFile file) {
    return contains(file);
  }

  /** Whether the module's own files are searched; here every module's are. */
  public boolean isSearchInModuleContent(@NotNull com.intellij.openapi.module.Module aModule) {
    return true;
  }

  /** Whether library files are searched; here they are. */
  public boolean isSearchInLibraries() {
    return true;
  }

  /** The project the scope belongs to, or null for a scope not tied to one. */
  public @Nullable Project getProject() {
    return null;
  }

  /** Files in both this scope and the other. */
  public @NotNull GlobalSearchScope intersectWith(@NotNull GlobalSearchScope scope) {
    GlobalSearchScope self = this;
    return new GlobalSearchScope() {
      @Override
      public boolean contains(@NotNull VirtualFile file) {
        return self.contains(file) && scope.contains(file);
      }

      @Override
      public boolean isSearchInModuleContent(@NotNull com.intellij.openapi.module.Module aModule) {
        return self.isSearchInModuleContent(aModule) && scope.isSearchInModuleContent(aModule);
      }

      @Override
      public boolean isSearchInLibraries() {
        return self.isSearchInLibraries() && scope.isSearchInLibraries();
      }

      @Override
      public @Nullable Project getProject() {
        return self.getProject() != null ? self.getProject() : scope.getProject();
      }
    };
  }

  /** Files in this scope or in the other. */
  public @NotNull GlobalSearchScope uniteWith(@NotNull GlobalSearchScope scope) {
    GlobalSearchScope self = this;
    return new GlobalSearchScope() {
      @Override
      public boolean contains(@NotNull VirtualFile file) {
        return self.contains(file) || scope.contains(file);
      }

      @Override
      public @Nullable Project getProject() {
        return self.getProject() != null ? self.getProject() : scope.getProject();
      }
    };
  }

  /** A module sees the whole project here, as no module has roots or dependencies of its own. */
  public static @NotNull GlobalSearchScope moduleWithDependenciesAndLibrariesScope(@NotNull com.intellij.openapi.module.Module module) {
    return allScope(module.getProject());
  }

  @Override
  public boolean contains(@NotNull PsiElement element) {
    PsiFile file = element.getContainingFile();
    VirtualFile virtualFile = file == null ? null : file.getVirtualFile();
    return virtualFile != null && contains(virtualFile);
  }

  /** Every file under the project's folder. */
  public static @NotNull GlobalSearchScope allScope(@NotNull Project project) {
    VirtualFile baseDir = project.getBaseDir();
    return new GlobalSearchScope() {
      @Override
      public boolean contains(@NotNull VirtualFile file) {
        return baseDir != null && VfsUtilCore.isAncestor(baseDir, file, false);
      }

      @Override
      public @Nullable Project getProject() {
        return project;
      }
    };
  }

  /** The project's own files: here every file under the project's folder, as no libraries are attached. */
  public static @NotNull GlobalSearchScope projectScope(@NotNull Project project) {
    return allScope(project);
  }

  public static @NotNull GlobalSearchScope fileScope(@NotNull PsiFile psiFile) {
    VirtualFile only = psiFile.getVirtualFile();
    return new GlobalSearchScope() {
      @Override
      public boolean contains(@NotNull VirtualFile file) {
        return file.equals(only);
      }
    };
  }

  public static @NotNull GlobalSearchScope filesScope(@NotNull Project project, @NotNull java.util.Collection<? extends VirtualFile> files) {
    java.util.Set<VirtualFile> scopeFiles = new java.util.HashSet<>(files);
    return new GlobalSearchScope() {
      @Override
      public boolean contains(@NotNull VirtualFile file) {
        return scopeFiles.contains(file);
      }

      @Override
      public @Nullable Project getProject() {
        return project;
      }
    };
  }

  public static @NotNull GlobalSearchScope fileScope(@NotNull Project project, @Nullable VirtualFile virtualFile) {
    return filesScope(project, virtualFile == null ? java.util.List.of() : java.util.List.of(virtualFile));
  }

  /** The files the scope does not contain, in the same project. */
  /** The files of the scope whose type is one of the given types. */
  public static @NotNull GlobalSearchScope getScopeRestrictedByFileTypes(@NotNull GlobalSearchScope scope, com.intellij.openapi.fileTypes.FileType @NotNull ... fileTypes) {
    java.util.List<com.intellij.openapi.fileTypes.FileType> types = java.util.Arrays.asList(fileTypes);
    return new DelegatingGlobalSearchScope(scope) {
      @Override
      public boolean contains(@NotNull VirtualFile file) {
        return types.contains(file.getFileType()) && super.contains(file);
      }
    };
  }

  public static @NotNull GlobalSearchScope notScope(@NotNull GlobalSearchScope scope) {
    return new GlobalSearchScope() {
      @Override
      public boolean contains(@NotNull VirtualFile file) {
        return !scope.contains(file);
      }

      @Override
      public @Nullable Project getProject() {
        return scope.getProject();
      }
    };
  }
}
