/*
 * Extends reference searches on files and directories with word searches for the folder names
 * through which a require can refer to them without naming the file. For a file with an implicit
 * extension, it searches for the enclosing package folder's name when the file is that folder's
 * main module file. It also searches for the parent folder's name when the file's name starts with
 * "index" and it lies outside the package folder. For a directory, it loads the directory's main
 * module file and searches the directory's name with that file as the target. Matches are
 * registered through the search optimizer, not passed to the consumer directly.
 */
package com.intellij.javascript.nodejs.reference;

import com.intellij.javascript.nodejs.ModuleType;
import com.intellij.javascript.nodejs.NodeModuleDirectorySearchProcessor;
import com.intellij.javascript.nodejs.ResolvedModuleInfo;
import com.intellij.lang.ecmascript6.resolve.JSFileReferencesUtil;
import com.intellij.lang.javascript.buildTools.npm.PackageJsonUtil;
import com.intellij.openapi.application.QueryExecutorBase;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.PsiReference;
import com.intellij.psi.search.searches.ReferencesSearch;
import com.intellij.util.Processor;

import org.jetbrains.annotations.NotNull;

public class RequiredFileSearcher extends QueryExecutorBase<PsiReference, ReferencesSearch.SearchParameters> {
  public RequiredFileSearcher() {
    // Passing true asks the base class to run processQuery inside a read action, which the virtual
    // file and PSI access below needs.
    super(true);
  }

  @Override
  public void processQuery(final @NotNull ReferencesSearch.SearchParameters queryParameters, final @NotNull Processor<? super PsiReference> consumer) {
    final PsiElement element = queryParameters.getElementToSearch();
    if (element instanceof PsiFile) {
      final VirtualFile file = ((PsiFile)element).getVirtualFile();
      // Without a valid virtual file, there is no folder to derive a search word from.
      if (file == null || !file.isValid()) {
        return;
      }
      final String fileName = file.getName();
      final VirtualFile fileDir = file.getParent();
      if (fileDir != null) {
        // Only files whose extension can be left implicit get the extra folder-name searches;
        // other files get none.
        final String extension = JSFileReferencesUtil.findImplicitExtension(fileName);
        if (extension != null) {
          // The package folder is the parent of the package.json found upward from the file's
          // folder, or null if there is none.
          final VirtualFile packageJson = PackageJsonUtil.findUpPackageJson(fileDir);
          final VirtualFile packageJsonDir = packageJson != null ? packageJson.getParent() : null;
          if (packageJsonDir != null) {
            final ResolvedModuleInfo info = NodeModuleDirectorySearchProcessor.PROCESSOR.loadDirectory(null, packageJsonDir, ModuleType.EXACT_PATH, true);
            // Only if the package folder's resolved main file is this very file can the folder
            // name refer to it.
            if (info != null && info.getModuleMainFile().equals(file)) {
              // The word is the package folder name, so a main file in a folder "utils" makes
              // "utils" a candidate; the element stays the file, so hits are checked against it.
              queryParameters.getOptimizer().searchWord(packageJsonDir.getName(), queryParameters.getEffectiveSearchScope(), true, element);
            }
          }
          // Index files directly in the package folder are skipped here; for lib/index.js below
          // the package root, the word searched is "lib".
          if (!fileDir.equals(packageJsonDir) && fileName.startsWith("index")) {
            queryParameters.getOptimizer().searchWord(fileDir.getName(), queryParameters.getEffectiveSearchScope(), true, element);
          }
        }
      }
    }
    else if (element instanceof PsiDirectory) {
      final VirtualFile dir = ((PsiDirectory)element).getVirtualFile();
      // Only a valid directory is loaded as a module.
      if (dir.isDirectory() && dir.isValid()) {
        final ResolvedModuleInfo info = NodeModuleDirectorySearchProcessor.PROCESSOR.loadDirectory(null, dir, ModuleType.EXACT_PATH, true);
        if (info != null) {
          final VirtualFile file = info.getModuleMainFile();
          // The main file must have a PSI file to serve as the search target; otherwise nothing is
          // searched.
          final PsiFile psiFile = PsiManager.getInstance(queryParameters.getProject()).findFile(file);
          if (psiFile != null) {
            // Hits of the directory name are checked against the main file's PSI, not against the
            // directory element itself.
            queryParameters.getOptimizer().searchWord(dir.getName(), queryParameters.getEffectiveSearchScope(), true, psiFile);
          }
        }
      }
    }
  }
}
