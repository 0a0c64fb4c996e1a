// Stand-in for the host platform's ConsoleExecutionEditor: the input editor of a language console, over the console's file.
package com.intellij.execution.console;

import com.intellij.execution.ui.ConsoleViewContentType;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.EditorFactory;
import com.intellij.openapi.editor.ex.EditorEx;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.JComponent;
import javax.swing.JPanel;
import java.awt.BorderLayout;

/**
 * An input editor over the console file's document, or a new empty one; initComponent puts it in
 * the panel and dispose releases it.
 */
public class ConsoleExecutionEditor implements Disposable {
  private final LanguageConsoleImpl.Helper myHelper;
  private final Document myDocument;
  private final EditorEx myEditor;
  private final JPanel myPanel = new JPanel(new BorderLayout());
  private String myPrompt = "> ";
  private ConsoleViewContentType myPromptAttributes = ConsoleViewContentType.USER_INPUT;
  private boolean myEditable = true;

  public ConsoleExecutionEditor(@NotNull LanguageConsoleImpl.Helper helper) {
    myHelper = helper;
    Document document = FileDocumentManager.getInstance().getDocument(helper.virtualFile);
    myDocument = document != null ? document : EditorFactory.getInstance().createDocument("");
    myEditor = (EditorEx)EditorFactory.getInstance().createEditor(myDocument, helper.project, helper.virtualFile, false);
  }

  public void initComponent() {
    myPanel.add(myEditor.getComponent(), BorderLayout.CENTER);
  }

  public @NotNull JComponent getComponent() {
    return myPanel;
  }

  public @NotNull EditorEx getEditor() {
    return myEditor;
  }

  public @NotNull EditorEx getCurrentEditor() {
    return myEditor;
  }

  public @NotNull Document getDocument() {
    return myDocument;
  }

  public @NotNull VirtualFile getVirtualFile() {
    return myHelper.virtualFile;
  }

  public @Nullable String getPrompt() {
    return myPrompt;
  }

  public void setPrompt(@Nullable String prompt) {
    myPrompt = prompt;
  }

  public @NotNull ConsoleViewContentType getPromptAttributes() {
    return myPromptAttributes;
  }

  public void setPromptAttributes(@NotNull ConsoleViewContentType promptAttributes) {
    myPromptAttributes = promptAttributes;
  }

  public boolean isEditable() {
    return myEditable;
  }

  /**
   * This only stores the flag and the editor stays editable, unlike the platform class, which
   * switches the editor between editing and view-only.
   */
  public void setEditable(boolean editable) {
    myEditable = editable;
  }

  @Override
  public void dispose() {
    EditorFactory.getInstance().releaseEditor(myEditor);
  }
}
