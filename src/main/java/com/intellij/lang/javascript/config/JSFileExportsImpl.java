/*
 * Builds an import graph that starts from a single file and follows only ES6 export declarations
 * that have a from clause. getOutFiles reads a file's export declarations, normalizes each module
 * path and resolves it through the base class resolver. It keeps only targets that sit on the same
 * side of a node_modules boundary as the start file. The two constructors differ only in whether
 * the resolve context and resolver come from a config or from a simple include.
 */
package com.intellij.lang.javascript.config;

import com.intellij.lang.ecmascript6.ES6StubElementTypes;
import com.intellij.lang.ecmascript6.index.ES6FileIncludeProvider;
import com.intellij.lang.ecmascript6.psi.ES6ExportDeclaration;
import com.intellij.lang.ecmascript6.psi.ES6FromClause;
import com.intellij.lang.javascript.modules.NodeModuleUtil;
import com.intellij.lang.javascript.psi.JSFile;
import com.intellij.lang.javascript.psi.util.JSStubBasedPsiTreeUtil;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.tree.TokenSet;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class JSFileExportsImpl extends JSFileImportsBase {
  @NotNull
  private final VirtualFile myFile;

  /**
   * Computed once for the start file. isAcceptable compares every resolved target against it, so a
   * graph started inside node_modules stays inside, and one started outside never enters.
   */
  private final boolean myHasNodeModulesDirInPath;

  @NotNull
  private final PsiManager myPsiManager;

  /**
   * Limits the children lookup to export declaration elements, which is what makes the cast in
   * getOutFiles hold.
   */
  private final static TokenSet EXPORTS_TOKEN_SET = TokenSet.create(ES6StubElementTypes.EXPORT_DECLARATION);

  public JSFileExportsImpl(@NotNull Project project, @NotNull JSConfig config, @NotNull VirtualFile startFile) {
    super(project, config);
    myFile = startFile;
    myHasNodeModulesDirInPath = NodeModuleUtil.hasNodeModulesDirInPath(startFile, null);
    myPsiManager = PsiManager.getInstance(myProject);
  }

  public JSFileExportsImpl(@NotNull Project project, @NotNull JSSimpleFileInclude include, @NotNull VirtualFile startFile) {
    super(project, include.getResolveContext(), include.getImportResolver());
    myFile = startFile;
    myHasNodeModulesDirInPath = NodeModuleUtil.hasNodeModulesDirInPath(startFile, null);
    myPsiManager = PsiManager.getInstance(myProject);
  }

  @Override
  public @NotNull Set<VirtualFile> getRootFiles() {
    // The start file is the only root; every other file is reached through getOutFiles.
    return Collections.singleton(myFile);
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    // Besides the resolve context compared by the base class, both instances must start from the
    // same file.
    return super.equals(o) && myFile.equals(((JSFileExportsImpl)o).myFile);
  }

  @Override
  public int hashCode() {
    return 31 * super.hashCode() + myFile.hashCode();
  }

  @Override
  public @NotNull Set<VirtualFile> getOutFiles(@NotNull VirtualFile file) {
    // A missing or non-JavaScript file has no outgoing edges.
    final PsiFile psiFile = myPsiManager.findFile(file);
    if (!(psiFile instanceof JSFile)) {
      return Collections.emptySet();
    }

    // An empty result returns early, so no set is allocated.
    final PsiElement[] exports = JSStubBasedPsiTreeUtil.getChildrenByType((JSFile)psiFile, EXPORTS_TOKEN_SET);
    if (exports.length == 0) {
      return Collections.emptySet();
    }
    final Set<VirtualFile> result = new HashSet<>(exports.length);

    for (PsiElement exportElement : exports) {
      final ES6ExportDeclaration export = (ES6ExportDeclaration)exportElement;
      final ES6FromClause fromClause = export.getFromClause();
      // Exports without a from clause, such as a local declaration export, name no other file and
      // add no edge.
      if (fromClause == null) {
        continue;
      }
      final String value = fromClause.getReferenceText();
      if (value == null) {
        continue;
      }
      // The path is normalized with the same preprocessing that JSFileImportsImpl applies to paths
      // taken from the PSI.
      String path = ES6FileIncludeProvider.preProcessPath(value);
      final VirtualFile includeFile = resolveFile(path, file);
      // Unresolved paths (null) are rejected by isAcceptable, and repeated targets merge in the
      // set.
      if (isAcceptable(includeFile)) {
        result.add(includeFile);
      }
    }

    return result;
  }

  /**
   * Example: start file /p/node_modules/lib/index.js gives true, so a target /p/src/a.ts (false)
   * is rejected, while /p/node_modules/other/x.js is kept.
   */
  @Contract("null->false")
  protected boolean isAcceptable(@Nullable VirtualFile file) {
    return file != null && myHasNodeModulesDirInPath == NodeModuleUtil.hasNodeModulesDirInPath(file, null);
  }
}
