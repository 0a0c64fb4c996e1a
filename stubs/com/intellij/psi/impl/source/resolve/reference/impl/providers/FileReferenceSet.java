// Stand-in for the host platform's FileReferenceSet: a path in an element split into one file reference per segment.
package com.intellij.psi.impl.source.resolve.reference.impl.providers;

import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileSystemItem;
import com.intellij.psi.PsiReferenceProvider;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import com.intellij.util.Function;

/**
 * On the first getAllReferences call, the path is cut at each "/" into FileReference segments. The
 * directories that the first segment resolves in are computed once by computeDefaultContexts and
 * kept. Relative paths use the evaluator customization if one is set; otherwise they use the
 * file's directory plus the contexts of the helpers that accept the file.
 */
public class FileReferenceSet {
  /** Gives the folders a relative path starts from, in place of the file's folder. */
  public static final com.intellij.openapi.util.Key<Function<PsiFile, Collection<PsiFileSystemItem>>> DEFAULT_PATH_EVALUATOR_OPTION =
    com.intellij.openapi.util.Key.create("DEFAULT_PATH_EVALUATOR_OPTION");
  public static final com.intellij.openapi.util.Condition<PsiFileSystemItem> DIRECTORY_FILTER = item -> item.isDirectory();
  private final Map<com.intellij.openapi.util.Key<?>, Object> myCustomizations = new java.util.HashMap<>();
  private final String myPathString;
  private final PsiElement myElement;
  private final int myStartInElement;
  private final PsiReferenceProvider myProvider;
  private final boolean myCaseSensitive;
  private final boolean myEndingSlashNotAllowed;
  private final FileType[] mySuitableFileTypes;
  protected FileReference[] myReferences;
  private Collection<PsiFileSystemItem> myDefaultContexts;

  public FileReferenceSet(@NotNull String str, @NotNull PsiElement element, int startInElement, @Nullable PsiReferenceProvider provider,
                          boolean caseSensitive) {
    // The platform's constructors without the init flag parse the path at once; these leave
    // parsing until the first getAllReferences call.
    this(str, element, startInElement, provider, caseSensitive, true, FileType.EMPTY_ARRAY);
  }

  public FileReferenceSet(@NotNull String str, @NotNull PsiElement element, int startInElement, @Nullable PsiReferenceProvider provider,
                          boolean caseSensitive, boolean endingSlashNotAllowed, FileType @Nullable [] suitableFileTypes) {
    myPathString = str;
    myElement = element;
    myStartInElement = startInElement;
    myProvider = provider;
    myCaseSensitive = caseSensitive;
    myEndingSlashNotAllowed = endingSlashNotAllowed;
    mySuitableFileTypes = suitableFileTypes == null ? FileType.EMPTY_ARRAY : suitableFileTypes;
  }

  /** With init, the references are made at once; else on first request (subclasses whose fields createFileReference reads). */
  public FileReferenceSet(@NotNull String str, @NotNull PsiElement element, int startInElement, @Nullable PsiReferenceProvider provider,
                          boolean caseSensitive, boolean endingSlashNotAllowed, FileType @Nullable [] suitableFileTypes, boolean init) {
    this(str, element, startInElement, provider, caseSensitive, endingSlashNotAllowed, suitableFileTypes);
    if (init) reparse();
  }

  /** Whether the directory of the file holding the path is a context of relative paths. */
  protected boolean useIncludingFileAsContext() {
    return true;
  }

  public FileReference createFileReference(TextRange range, int index, String text) {
    return new FileReference(this, range, index, text);
  }

  public @NotNull PsiElement getElement() {
    return myElement;
  }

  public int getStartInElement() {
    return myStartInElement;
  }

  public @NotNull String getPathString() {
    return myPathString;
  }

  public @Nullable PsiReferenceProvider getProvider() {
    return myProvider;
  }

  public boolean isCaseSensitive() {
    return myCaseSensitive;
  }

  public boolean isEndingSlashNotAllowed() {
    return myEndingSlashNotAllowed;
  }

  public FileType @NotNull [] getSuitableFileTypes() {
    return mySuitableFileTypes;
  }

  public <T> void addCustomization(@NotNull com.intellij.openapi.util.Key<T> key, @NotNull T value) {
    myCustomizations.put(key, value);
  }

  protected boolean isUrlEncoded() {
    return false;
  }

  /** Whether a quick fix may turn the path from absolute to relative or back. */
  public boolean couldBeConvertedTo(boolean relative) {
    return true;
  }

  /** Which files and folders completion offers. */
  protected com.intellij.openapi.util.Condition<PsiFileSystemItem> getReferenceCompletionFilter() {
    return com.intellij.openapi.util.Conditions.alwaysTrue();
  }

  protected boolean isSoft() {
    return false;
  }

  public boolean isAbsolutePathReference() {
    return myPathString.startsWith("/");
  }

  public @Nullable PsiFile getContainingFile() {
    PsiFile file = myElement.getContainingFile();
    return file == null ? null : file.getOriginalFile();
  }

  protected int findSeparatorOffset(@NotNull CharSequence sequence, int startingFrom) {
    for (int i = startingFrom; i < sequence.length(); i++) {
      if (sequence.charAt(i) == '/') return i;
    }
    return -1;
  }

  protected int findSeparatorLength(@NotNull CharSequence sequence, int atOffset) {
    return sequence.charAt(atOffset) == '/' ? 1 : 0;
  }

  /** One reference a segment; a leading separator starts no segment, a trailing one adds an empty segment unless ending slashes are not allowed. */
  public FileReference @NotNull [] getAllReferences() {
    if (myReferences == null) {
      reparse();
    }
    return myReferences;
  }

  protected void reparse() {
    List<FileReference> references = new ArrayList<>();
    String path = myPathString;
    int start = 0;
    if (!path.isEmpty()) {
      int first = findSeparatorOffset(path, 0);
      if (first == 0) start = findSeparatorLength(path, 0);
    }
    while (true) {
      int separator = findSeparatorOffset(path, start);
      int end = separator < 0 ? path.length() : separator;
      boolean last = separator < 0;
      if (start < end || (last && start == path.length() && start > 0 && !myEndingSlashNotAllowed)) {
        TextRange range = new TextRange(myStartInElement + start, myStartInElement + end);
        references.add(createFileReference(range, references.size(), path.substring(start, end)));
      }
      if (last) break;
      start = separator + Math.max(1, findSeparatorLength(path, separator));
    }
    myReferences = references.toArray(new FileReference[0]);
  }

  public @Nullable FileReference getLastReference() {
    FileReference[] references = getAllReferences();
    return references.length == 0 ? null : references[references.length - 1];
  }

  public @NotNull Collection<PsiFileSystemItem> getDefaultContexts() {
    if (myDefaultContexts == null) {
      myDefaultContexts = computeDefaultContexts();
    }
    return myDefaultContexts;
  }

  /** Relative paths resolve against the containing file's directory, absolute ones against the file's top-level directories. */
  public @NotNull Collection<PsiFileSystemItem> computeDefaultContexts() {
    PsiFile file = getContainingFile();
    if (file == null) return Collections.emptyList();
    @SuppressWarnings("unchecked")
    Function<PsiFile, Collection<PsiFileSystemItem>> evaluator =
      (Function<PsiFile, Collection<PsiFileSystemItem>>)myCustomizations.get(DEFAULT_PATH_EVALUATOR_OPTION);
    if (evaluator != null && !isAbsolutePathReference()) {
      Collection<PsiFileSystemItem> contexts = evaluator.fun(file);
      if (contexts != null) return contexts;
    }
    if (isAbsolutePathReference()) {
      return getAbsoluteTopLevelDirLocations(file);
    }
    Collection<PsiFileSystemItem> contexts = new java.util.LinkedHashSet<>();
    if (useIncludingFileAsContext()) contexts.addAll(getParentDirectoryContext());
    addHelperContexts(file, contexts);
    return contexts;
  }

  /** The contexts the registered reference helpers that take the file add (module roots, mappings). */
  private void addHelperContexts(@NotNull PsiFile file, @NotNull Collection<PsiFileSystemItem> contexts) {
    VirtualFile hostFile = file.getViewProvider().getVirtualFile();
    if (hostFile == null) return;
    FileReferenceSetParameters parameters = new FileReferenceSetParameters(myElement, myPathString);
    for (FileReferenceHelper helper : FileReferenceHelper.EP_NAME.getExtensionList()) {
      if (helper.isMine(file.getProject(), hostFile)) helper.processContexts(parameters, hostFile, false, item -> {
        contexts.add(item);
        return true;
      });
    }
  }

  protected @NotNull Collection<PsiFileSystemItem> getParentDirectoryContext() {
    PsiFile file = getContainingFile();
    VirtualFile virtualFile = file == null ? null : file.getViewProvider().getVirtualFile();
    VirtualFile parent = virtualFile == null ? null : virtualFile.getParent();
    if (parent == null) return Collections.emptyList();
    PsiDirectory directory = file.getManager().findDirectory(parent);
    return directory == null ? Collections.emptyList() : Collections.singleton(directory);
  }

  public @NotNull Collection<PsiFileSystemItem> toFileSystemItems(VirtualFile @NotNull ... files) {
    List<PsiFileSystemItem> result = new ArrayList<>();
    for (VirtualFile file : files) {
      if (file == null) continue;
      PsiFileSystemItem item = FileReferenceHelper.getPsiFileSystemItem(myElement.getProject(), file);
      if (item != null) result.add(item);
    }
    return result;
  }

  public @NotNull Collection<PsiFileSystemItem> toFileSystemItems(@NotNull Collection<? extends VirtualFile> files) {
    return toFileSystemItems(files.toArray(VirtualFile.EMPTY_ARRAY));
  }

  /** The topmost directory above the file: the root an absolute path starts from. */
  public static @NotNull Collection<PsiFileSystemItem> getAbsoluteTopLevelDirLocations(@NotNull PsiFile file) {
    // Here absolute paths start at the file system root above the file; the platform takes them
    // from the roots that reference helpers give for the file's module.
    VirtualFile virtualFile = file.getViewProvider().getVirtualFile();
    VirtualFile root = virtualFile == null ? null : virtualFile.getParent();
    if (root == null) return Collections.emptyList();
    while (root.getParent() != null) root = root.getParent();
    PsiDirectory directory = file.getManager().findDirectory(root);
    return directory == null ? Collections.emptyList() : Collections.singleton(directory);
  }
}
