// Stand-in for the host platform's TextEditorHighlightingPass: one pass of the highlighting daemon over a document; it
// collects its information, then applies it to the editor. No daemon runs here.
package com.intellij.codeHighlighting;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;

public abstract class TextEditorHighlightingPass {
  protected final Project myProject;
  protected final Document myDocument;

  protected TextEditorHighlightingPass(@NotNull Project project, @NotNull Document document) {
    myProject = project;
    myDocument = document;
  }

  protected TextEditorHighlightingPass(@NotNull Project project, @NotNull Document document, boolean runIntentionPassAfter) {
    this(project, document);
  }

  private int myId;

  /** The pass's id, which the registrar gave its factory. */
  public int getId() {
    return myId;
  }

  public void setId(int id) {
    myId = id;
  }

  public abstract void doCollectInformation(@NotNull ProgressIndicator progress);

  public abstract void doApplyInformationToEditor();
}
