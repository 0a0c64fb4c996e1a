/*
 * Builds the file references for a JS module path string found in a PSI element, taking its
 * resolution rules from a JSFileReferenceContext. Default contexts are the roots that context
 * reports for the containing file's project, the path string and the file's virtual file; the
 * including file itself is not a context. Each path segment becomes a JSFileModuleReference that
 * shares the context and the one resolver made in the constructor. Softness, URL encoding and the
 * completion filter are all read from the context.
 */
package com.intellij.lang.javascript.frameworks.modules;

import com.intellij.lang.javascript.frameworks.modules.resolver.JSDefaultFileReferenceAltResolver;
import com.intellij.lang.javascript.frameworks.modules.resolver.JSFileReferenceAltResolver;
import com.intellij.lang.javascript.frameworks.modules.resolver.JSFileReferenceContext;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.util.Condition;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileSystemItem;
import com.intellij.psi.impl.source.resolve.reference.impl.providers.FileReference;
import com.intellij.psi.impl.source.resolve.reference.impl.providers.FileReferenceSet;

import java.util.Collection;
import java.util.Collections;

import org.jetbrains.annotations.ApiStatus;
import org.jetbrains.annotations.NotNull;

/**
 * A variant of {@link FileReferenceSet} that creates references to JS modules.
 * The default contexts come from the {@link JSFileReferenceContext}, which may supply several roots,
 * and the including file is never used as a context.
 */
@ApiStatus.NonExtendable
public class JSModuleFileReferenceSet extends FileReferenceSet{
  @NotNull protected final JSFileReferenceContext myContext;
  @NotNull private final JSFileReferenceAltResolver myResolver;

  public JSModuleFileReferenceSet(@NotNull String str, @NotNull JSFileReferenceContext context, @NotNull PsiElement element, int startInElement){
    // Case sensitivity follows the virtual file that holds the element.
    super(str, element, startInElement, null, isCaseSensitiveFS(element), false, FileType.EMPTY_ARRAY, false);
    myContext = context;
    // One resolver is built per set from the raw path string and passed to every reference that
    // createFileReference makes.
    myResolver = new JSDefaultFileReferenceAltResolver(element, myContext, str);
  }

  private static boolean isCaseSensitiveFS(@NotNull final PsiElement element){

    final PsiFile file = element.getContainingFile();
    // An element outside any file gets case-insensitive matching.
    if (file == null) {
      return false;
    }
    return file.getViewProvider().getVirtualFile().isCaseSensitive();
  }


  @NotNull
  @Override
  public final Collection<PsiFileSystemItem> computeDefaultContexts(){
    final PsiFile containingFile = getContainingFile();
    final Collection<PsiFileSystemItem> contexts;
    if (containingFile != null) {
      // The roots depend on the whole path string, so different paths in one file can get
      // different starting directories.
      contexts = toFileSystemItems(myContext.getDefaultRoots(containingFile.getProject(),
                                                             getPathString(),
                                                             containingFile.getVirtualFile()));
    }
    else {
      // With no containing file there is no project to ask for roots, so references get no
      // contexts.
      contexts = Collections.emptySet();
    }
    return contexts;
  }

  @NotNull
  @Override
  public final Collection<PsiFileSystemItem> getDefaultContexts() {
    return super.getDefaultContexts();
  }

  @Override
  public FileReference createFileReference(final TextRange range, final int index, final String text){
    // Each segment keeps its own range, index and text, while the context and resolver are shared.
    return new JSFileModuleReference(text, index, range, this, myContext, myResolver);
  }

  @Override
  protected final boolean useIncludingFileAsContext(){
    return false;
  }

  @Override
  protected final Condition<PsiFileSystemItem> getReferenceCompletionFilter(){
    return myContext.getReferenceCompletionFilter();
  }

  @Override
  public final FileReference @NotNull [] getAllReferences() {
    // References are parsed on first access when none have been built yet.
    if (myReferences == null) {
      reparse();
    }
    return super.getAllReferences();
  }

  @Override
  protected boolean isSoft(){
    return myContext.isSoft();
  }

  @Override
  protected final boolean isUrlEncoded(){
    return myContext.isUrlEncoded();
  }
}
