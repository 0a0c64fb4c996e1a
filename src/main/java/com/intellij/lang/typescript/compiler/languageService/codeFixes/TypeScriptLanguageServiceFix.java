/*
 * Turns one code fix answered by the TypeScript service into an editor intention. The fix's
 * description is the text and its fix name is the family. Invoking it runs the edits for every
 * file inside one write command, so a single undo reverts them all. For each file, getOffset turns
 * the one-based line and offset locations of the edits into document offsets before they are
 * sorted and applied.
 */
package com.intellij.lang.typescript.compiler.languageService.codeFixes;

import com.intellij.codeInsight.intention.IntentionAction;
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.response.TypeScriptCodeFixesResponse;
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.response.TypeScriptResponseCommon;
import com.intellij.openapi.command.WriteCommandAction;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;

import java.util.Arrays;
import java.util.Comparator;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A code fix of the TypeScript service: its description as the text; invoked, it makes the fix's
 * text edits in the documents of their files.
 */
public class TypeScriptLanguageServiceFix implements IntentionAction, TypeScriptServiceRelatedAction {
  private final @NotNull Project myProject;
  private final @NotNull TypeScriptCodeFixesResponse.CodeFixAction myAction;

  public TypeScriptLanguageServiceFix(@NotNull Project project, @NotNull TypeScriptCodeFixesResponse.CodeFixAction action) {
    myProject = project;
    myAction = action;
  }

  @Override
  public @NotNull String getText() {
    return StringUtil.notNullize(myAction.description);
  }

  @Override
  public @NotNull String getFamilyName() {
    // When the service gives no fix name, the description is used instead, so the family name is
    // never null.
    return StringUtil.notNullize(myAction.fixName, getText());
  }

  @Override
  public boolean isAvailable(@NotNull Project project, @Nullable Editor editor, @Nullable PsiFile file) {
    // Only actions that carry edits are offered; an action whose changes are null would have
    // nothing to apply.
    return myAction.changes != null;
  }

  @Override
  public void invoke(@NotNull Project project, @Nullable Editor editor, @Nullable PsiFile file) {
    if (myAction.changes == null) return;
    // This uses the project given to the constructor, not the one passed in, and names the
    // undoable command after getText.
    WriteCommandAction.writeCommandAction(myProject).withName(getText()).run(() -> {
      for (TypeScriptCodeFixesResponse.FileCodeEdits edits : myAction.changes) {
        applyEdits(edits);
      }
    });
  }

  /**
   * The edits of one file are made from the last to the first, so the positions of the earlier ones stay right.
   */
  private static void applyEdits(@NotNull TypeScriptCodeFixesResponse.FileCodeEdits edits) {
    // A file that is not found on the local file system, or that has no document, is skipped
    // without error; the other files are still edited.
    VirtualFile file = edits.fileName == null ? null : LocalFileSystem.getInstance().findFileByPath(edits.fileName.getPath());
    Document document = file == null ? null : FileDocumentManager.getInstance().getDocument(file);
    if (document == null || edits.textChanges == null) return;
    // Sorting a copy leaves the order of the array in the response untouched.
    TypeScriptCodeFixesResponse.CodeEdit[] changes = edits.textChanges.clone();
    // The sort key is the document offset, not the raw line and offset pair; edits with equal
    // starts keep the service's order, because Arrays.sort on objects is stable.
    Arrays.sort(changes, Comparator.comparingInt((TypeScriptCodeFixesResponse.CodeEdit edit) -> getOffset(document, edit.start)));
    for (int i = changes.length - 1; i >= 0; i--) {
      TypeScriptCodeFixesResponse.CodeEdit change = changes[i];
      // A null newText becomes empty, so such an edit just deletes its range.
      document.replaceString(getOffset(document, change.start), getOffset(document, change.end), StringUtil.notNullize(change.newText));
    }
  }

  private static int getOffset(@NotNull Document document, @Nullable TypeScriptResponseCommon.Location location) {
    if (location == null) return 0;
    if (location.line > document.getLineCount()) return document.getTextLength();
    return document.getLineStartOffset(location.line - 1) + location.offset - 1;
  }
}
