// Stand-in for the host platform's PsiManager: the PsiFile of a VirtualFile (parsed again when the file changed) and PsiDirectories.
package com.intellij.psi;

import com.intellij.openapi.fileTypes.FileTypeManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.UserDataHolderBase;
import com.intellij.openapi.vfs.VirtualFile;
import host.PsiDirectoryImpl;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PsiManager extends UserDataHolderBase {
  private static final Key<PsiManager> KEY = Key.create("PsiManager");
  private final Project myProject;
  private final Map<VirtualFile, Object[]> myProviders = new ConcurrentHashMap<>();

  public PsiManager(@NotNull Project project) {
    myProject = project;
  }

  public static @NotNull PsiManager getInstance(@NotNull Project project) {
    PsiManager manager = project.getUserData(KEY);
    if (manager == null) {
      synchronized (PsiManager.class) {
        manager = project.getUserData(KEY);
        if (manager == null) project.putUserData(KEY, manager = new PsiManager(project));
      }
    }
    return manager;
  }

  public @NotNull Project getProject() {
    return myProject;
  }

  public @NotNull com.intellij.psi.util.PsiModificationTracker getModificationTracker() {
    return com.intellij.psi.util.PsiModificationTracker.getInstance(myProject);
  }

  public @Nullable FileViewProvider findViewProvider(@NotNull VirtualFile file) {
    if (file.isDirectory() || !file.isValid()) return null;
    long stamp = file.getModificationStamp();
    long length = file.getLength();
    Object[] cached = myProviders.get(file);
    // as in the host, a renamed file keeps its tree unless its new name gives it another file type
    if (cached != null && (Long)cached[1] == stamp && (Long)cached[2] == length &&
        (cached[3].equals(file.getName()) || FileTypeManager.getInstance().getFileTypeByFileName((String)cached[3]) == FileTypeManager.getInstance().getFileTypeByFileName(file.getName()))) {
      return (FileViewProvider)cached[0];
    }
    com.intellij.lang.Language language = com.intellij.lang.LanguageUtil.getLanguageForPsi(myProject, file);
    FileViewProvider provider = language == null ? new SingleRootFileViewProvider(this, file)
                                                 : new SingleRootFileViewProvider(this, file, true, language);
    myProviders.put(file, new Object[]{provider, stamp, length, file.getName()});
    return provider;
  }

  public @Nullable PsiFile findFile(@NotNull VirtualFile file) {
    FileViewProvider provider = findViewProvider(file);
    return provider == null ? null : provider.getPsi(provider.getBaseLanguage());
  }

  public @Nullable PsiDirectory findDirectory(@NotNull VirtualFile file) {
    // Builds a new PsiDirectory on each call, where the platform keeps one cached directory per
    // VirtualFile.
    return file.isDirectory() && file.isValid() ? new PsiDirectoryImpl(this, file) : null;
  }

  public boolean areElementsEquivalent(@Nullable PsiElement element1, @Nullable PsiElement element2) {
    if (element1 == element2) return true;
    return element1 != null && element2 != null && (element1.equals(element2) || element1.isEquivalentTo(element2));
  }

  public boolean isInProject(@NotNull PsiElement element) {
    // Always true in this stub, where the platform checks that the element's file lies in the
    // project's content.
    return true;
  }

  public void reloadFromDisk(@NotNull PsiFile file) {
    if (file.getVirtualFile() != null) myProviders.remove(file.getVirtualFile());
  }

  public void dropPsiCaches() {
    myProviders.clear();
  }

  public void dropResolveCaches() {
  }

  public boolean isDisposed() {
    return myProject.isDisposed();
  }
}
