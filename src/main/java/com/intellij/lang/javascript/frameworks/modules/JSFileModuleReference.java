package com.intellij.lang.javascript.frameworks.modules;

import com.intellij.javascript.JSFileReference;
import com.intellij.lang.ecmascript6.resolve.JSFileReferencesUtil;
import com.intellij.lang.javascript.frameworks.modules.resolver.JSFileReferenceAltResolver;
import com.intellij.lang.javascript.frameworks.modules.resolver.JSFileReferenceContext;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementResolveResult;
import com.intellij.psi.PsiFileSystemItem;
import com.intellij.psi.ResolveResult;
import com.intellij.psi.impl.source.resolve.reference.impl.providers.FileReferenceHelper;
import com.intellij.psi.impl.source.resolve.reference.impl.providers.FileReferenceSet;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A segment of a module path. It takes its target from the chain the whole path resolves to (roots,
 * mappings, node_modules main files, implicit extensions); a segment past the resolved part of the
 * chain falls back to plain lookup in the contexts.
 */
public class JSFileModuleReference extends JSFileReference {
  private final @NotNull JSFileReferenceContext myContext;
  private final @NotNull JSFileReferenceAltResolver myResolver;

  public JSFileModuleReference(@NotNull String text,
                               int index,
                               @NotNull TextRange range,
                               @NotNull FileReferenceSet fileReferenceSet,
                               @NotNull JSFileReferenceContext context,
                               @NotNull JSFileReferenceAltResolver resolver) {
    super(text, index, range, fileReferenceSet);
    myContext = context;
    myResolver = resolver;
  }

  @Override
  public String @NotNull [] getImplicitExtensions() {
    return myContext.getImplicitExtensions();
  }

  /**
   * The implicit extensions, longest first, so that ".d.ts" is matched before ".ts".
   */
  public String @NotNull [] getSortedByLengthImplicitExtensions() {
    String[] extensions = getImplicitExtensions().clone();
    Arrays.sort(extensions, Comparator.comparingInt(String::length).reversed());
    return extensions;
  }

  /**
   * Whether the whole path is written relative to its file ("./a", "../a").
   */
  public boolean isRelativeCommonPath() {
    return JSFileReferencesUtil.isRelative(getFileReferenceSet().getPathString());
  }

  @Override
  protected boolean isAllowFolders() {
    return myContext.isAllowFolders();
  }

  @Override
  public boolean isSoft() {
    return myContext.isSoft();
  }

  @Override
  public ResolveResult @NotNull [] multiResolve(boolean incompleteCode) {
    List<VirtualFile> chain = myResolver.altResolve().getChain();
    int index = getIndex();
    if (index < chain.size()) {
      PsiFileSystemItem item = FileReferenceHelper.getPsiFileSystemItem(getElement().getProject(), chain.get(index));
      if (item != null) return new ResolveResult[]{new PsiElementResolveResult(item)};
    }
    return super.multiResolve(incompleteCode);
  }

  /**
   * Rewrites the path text for the moved or renamed target; null where the text is kept.
   */
  @Override
  public PsiElement bindToElement(@NotNull PsiElement element) {
    return new JSReferencePathUpdater(this, myContext, element, getFileReferenceSet().isAbsolutePathReference()).bind();
  }

  /**
   * The file with symlinks resolved, so a package linked into node_modules is its real file.
   */
  public static @Nullable VirtualFile getCanonicalPreferredFile(@NotNull Project project, @NotNull VirtualFile file) {
    VirtualFile canonicalFile = file.getCanonicalFile();
    return canonicalFile != null ? canonicalFile : file;
  }
}
