// Stand-in for the host platform's PsiDocumentManager: ties a PsiFile to its file's Document; committing a changed
// document parses the file again from the document's text, keeping the nodes that stay.
package com.intellij.psi;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.impl.source.PsiFileImpl;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PsiDocumentManager {
  private static final Key<PsiDocumentManager> KEY = Key.create("PsiDocumentManager");
  private final Project myProject;

  public PsiDocumentManager(@NotNull Project project) {
    myProject = project;
  }

  public static @NotNull PsiDocumentManager getInstance(@NotNull Project project) {
    PsiDocumentManager manager = project.getUserData(KEY);
    if (manager == null) {
      synchronized (PsiDocumentManager.class) {
        manager = project.getUserData(KEY);
        if (manager == null) project.putUserData(KEY, manager = new PsiDocumentManager(project));
      }
    }
    return manager;
  }

  public @Nullable PsiFile getPsiFile(@NotNull Document document) {
    VirtualFile file = FileDocumentManager.getInstance().getFile(document);
    return file == null || !file.isValid() ? null : PsiManager.getInstance(myProject).findFile(file);
  }

  public @Nullable PsiFile getCachedPsiFile(@NotNull Document document) {
    return getPsiFile(document);
  }

  public @Nullable Document getDocument(@NotNull PsiFile file) {
    VirtualFile virtualFile = file.getViewProvider().getVirtualFile();
    return FileDocumentManager.getInstance().getDocument(virtualFile);
  }

  public @Nullable Document getCachedDocument(@NotNull PsiFile file) {
    return FileDocumentManager.getInstance().getCachedDocument(file.getViewProvider().getVirtualFile());
  }

  /**
   * Brings the file and the document together: where the document still holds the text the tree was built from, the tree was
   * edited and its text goes into the document (only the part that differs); else the document was edited and the tree is built again.
   */
  public void commitDocument(@NotNull Document document) {
    PsiFile file = getPsiFile(document);
    if (!(file instanceof PsiFileImpl)) return;
    boolean unparsed = ((PsiFileImpl)file).getParsedText() == null;
    if (document.getText().equals(file.getText())) {
      // as in the host, whose tree holds the saved text until the commit, a tree first built from the edited document is a change
      if (unparsed && FileDocumentManager.getInstance().isDocumentUnsaved(document)) {
        com.intellij.psi.util.PsiModificationTracker.getInstance(myProject).incModificationCount(file.getLanguage());
      }
      return;
    }
    String documentText = document.getText();
    if (documentText.equals(((PsiFileImpl)file).getParsedText()) && document.isWritable()) {
      String psiText = file.getText();
      int prefix = 0;
      while (prefix < documentText.length() && prefix < psiText.length() && documentText.charAt(prefix) == psiText.charAt(prefix)) prefix++;
      int suffix = 0;
      while (suffix < documentText.length() - prefix && suffix < psiText.length() - prefix &&
             documentText.charAt(documentText.length() - 1 - suffix) == psiText.charAt(psiText.length() - 1 - suffix)) {
        suffix++;
      }
      document.replaceString(prefix, documentText.length() - suffix, psiText.substring(prefix, psiText.length() - suffix));
      ((PsiFileImpl)file).setParsedText(psiText);
    }
    else {
      ((PsiFileImpl)file).reparse();
    }
  }

  public void commitAllDocuments() {
    for (Document document : FileDocumentManager.getInstance().getUnsavedDocuments()) commitDocument(document);
  }

  public boolean isCommitted(@NotNull Document document) {
    PsiFile file = getPsiFile(document);
    return file == null || document.getText().equals(file.getText());
  }

  public boolean isUncommited(@NotNull Document document) {
    return !isCommitted(document);
  }

  public boolean hasUncommitedDocuments() {
    for (Document document : FileDocumentManager.getInstance().getUnsavedDocuments()) {
      if (isUncommited(document)) return true;
    }
    return false;
  }

  /** The edits made to the tree reach the document (an edited document is left for its commit). */
  public void doPostponedOperationsAndUnblockDocument(@NotNull Document document) {
    PsiFile file = getPsiFile(document);
    if (file instanceof PsiFileImpl && document.getText().equals(((PsiFileImpl)file).getParsedText())) commitDocument(document);
  }

  /**
   * Brings an edit of the file's tree into the file's document at once, as the host's PSI-to-document sync does; an edit of a
   * physical file counts as a PSI change.
   */
  public static void treeEdited(@Nullable PsiFile file) {
    if (file == null || file.getViewProvider().getVirtualFile() == null) return;
    if (file.isPhysical()) com.intellij.psi.util.PsiModificationTracker.getInstance(file.getProject()).incModificationCount(file.getLanguage());
    PsiDocumentManager manager = getInstance(file.getProject());
    Document document = manager.getDocument(file);
    if (document != null) manager.doPostponedOperationsAndUnblockDocument(document);
  }

  public boolean performForCommittedDocument(@NotNull Document document, @NotNull Runnable action) {
    commitDocument(document);
    action.run();
    return true;
  }

  public void performWhenAllCommitted(@NotNull Runnable action) {
    commitAllDocuments();
    action.run();
  }

  public void performLaterWhenAllCommitted(@NotNull Runnable runnable) {
    com.intellij.openapi.application.ApplicationManager.getApplication().invokeLater(() -> performWhenAllCommitted(runnable));
  }
}
