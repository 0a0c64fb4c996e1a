// Stand-in for the host platform's FileReference: one path segment of a FileReferenceSet, resolved in the directories the segment before it names.
package com.intellij.psi.impl.source.resolve.reference.impl.providers;

import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.io.FileUtilRt;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementResolveResult;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileSystemItem;
import com.intellij.psi.PsiPolyVariantReference;
import com.intellij.psi.ResolveResult;
import com.intellij.psi.impl.source.resolve.reference.impl.CachingReference;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * A segment gets its directories through getContexts and resolves its text in each of them. If it
 * is the last segment of the set, files of unsuitable types are dropped. resolve takes a single
 * result only. Every call recomputes, with no resolve cache, whereas the platform resolves through
 * ResolveCache.
 */
public class FileReference implements PsiPolyVariantReference {
  private final FileReferenceSet myFileReferenceSet;
  private final TextRange myRange;
  private final int myIndex;
  private final String myText;

  public FileReference(@NotNull FileReferenceSet fileReferenceSet, TextRange range, int index, String text) {
    myFileReferenceSet = fileReferenceSet;
    myRange = range;
    myIndex = index;
    myText = text;
  }

  public @NotNull FileReferenceSet getFileReferenceSet() {
    return myFileReferenceSet;
  }

  public int getIndex() {
    return myIndex;
  }

  public @NotNull String getText() {
    return myText;
  }

  public boolean isLast() {
    FileReference[] references = myFileReferenceSet.getAllReferences();
    return references.length > 0 && references[references.length - 1] == this;
  }

  @Override
  public @NotNull PsiElement getElement() {
    return myFileReferenceSet.getElement();
  }

  @Override
  public @NotNull TextRange getRangeInElement() {
    return myRange;
  }

  @Override
  public @NotNull String getCanonicalText() {
    return myText;
  }

  @Override
  public boolean isSoft() {
    return myFileReferenceSet.isSoft();
  }

  /** The directories this segment is looked up in: the set's default contexts for the first, else what the segment before resolves to. */
  public @NotNull Collection<PsiFileSystemItem> getContexts() {
    if (myIndex == 0) return myFileReferenceSet.getDefaultContexts();
    FileReference previous = myFileReferenceSet.getAllReferences()[myIndex - 1];
    List<PsiFileSystemItem> result = new ArrayList<>();
    for (ResolveResult resolveResult : previous.multiResolve(false)) {
      if (resolveResult.getElement() instanceof PsiFileSystemItem item && item.isDirectory()) result.add(item);
    }
    return result;
  }

  @Override
  public ResolveResult @NotNull [] multiResolve(boolean incompleteCode) {
    Collection<ResolveResult> result = new LinkedHashSet<>();
    for (PsiFileSystemItem context : getContexts()) {
      innerResolveInContext(myText, context, result, myFileReferenceSet.isCaseSensitive());
    }
    if (isLast()) {
      FileType[] types = myFileReferenceSet.getSuitableFileTypes();
      if (types.length > 0) {
        result.removeIf(r -> r.getElement() instanceof PsiFile file && !isSuitable(file.getFileType(), types));
      }
    }
    return result.toArray(ResolveResult.EMPTY_ARRAY);
  }

  private static boolean isSuitable(@NotNull FileType type, FileType @NotNull [] types) {
    for (FileType suitable : types) {
      if (suitable.equals(type)) return true;
    }
    return false;
  }

  /** Adds the item named {@code text} in the directory {@code context}: "." is the directory, ".." its parent. */
  protected void innerResolveInContext(@NotNull String text, @NotNull PsiFileSystemItem context,
                                       @NotNull Collection<ResolveResult> result, boolean caseSensitive) {
    VirtualFile directory = context.getVirtualFile();
    if (directory == null || !directory.isDirectory()) return;
    VirtualFile found;
    if (text.equals(".")) {
      found = directory;
    }
    else if (text.equals("..")) {
      found = directory.getParent();
    }
    else {
      found = findChild(directory, text, caseSensitive);
    }
    if (found == null) return;
    PsiFileSystemItem item = FileReferenceHelper.getPsiFileSystemItem(getElement().getProject(), found);
    if (item != null) result.add(new PsiElementResolveResult(item));
  }

  protected static @Nullable VirtualFile findChild(@NotNull VirtualFile directory, @NotNull String name, boolean caseSensitive) {
    if (caseSensitive) return directory.findChild(name);
    for (VirtualFile child : directory.getChildren()) {
      if (child.getName().equalsIgnoreCase(name)) return child;
    }
    return null;
  }

  /** The files and directories in this segment's contexts that the set's completion filter takes. */
  @Override
  public Object @NotNull [] getVariants() {
    Collection<Object> result = new LinkedHashSet<>();
    for (PsiFileSystemItem context : getContexts()) {
      VirtualFile directory = context.getVirtualFile();
      if (directory == null || !directory.isDirectory()) continue;
      for (VirtualFile child : directory.getChildren()) {
        PsiFileSystemItem item = FileReferenceHelper.getPsiFileSystemItem(getElement().getProject(), child);
        if (item != null && getFileReferenceSet().getReferenceCompletionFilter().value(item)) result.add(item);
      }
    }
    return result.toArray();
  }

  @Override
  public @Nullable PsiFileSystemItem resolve() {
    ResolveResult[] results = multiResolve(false);
    return results.length == 1 && results[0].getElement() instanceof PsiFileSystemItem item ? item : null;
  }

  /**
   * Writes the new name in place of this segment; a segment that leaves out its file's extension (".js", ".d.ts") leaves out the
   * same extension of the new name, or the new name's last one; a segment with an extension of its own other than its file's
   * ("./shape.js" naming "shape.ts") keeps its own on the new name.
   */
  @Override
  public PsiElement handleElementRename(@NotNull String newElementName) {
    PsiFileSystemItem target = resolve();
    String name = target == null ? myText : target.getName();
    String stem = myText;
    while (!name.startsWith(stem + ".") && stem.contains(".")) stem = stem.substring(0, stem.lastIndexOf('.'));
    String leftOut = !name.equals(myText) && name.startsWith(stem + ".") ? name.substring(stem.length()) : null;
    String newText = leftOut == null ? newElementName
                     : (newElementName.endsWith(leftOut) ? newElementName.substring(0, newElementName.length() - leftOut.length())
                        : FileUtilRt.getNameWithoutExtension(newElementName)) + myText.substring(stem.length());
    return CachingReference.getManipulator(getElement()).handleContentChange(getElement(), myRange, newText);
  }

  @Override
  public PsiElement bindToElement(@NotNull PsiElement element) {
    throw new UnsupportedOperationException("bind of " + getCanonicalText());
  }

  @Override
  public boolean isReferenceTo(@NotNull PsiElement element) {
    for (ResolveResult result : multiResolve(false)) {
      if (element.equals(result.getElement())) return true;
    }
    return false;
  }
}
