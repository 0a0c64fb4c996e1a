// Stand-in for the host platform's LanguageConsoleImpl: a console whose printed text is its history and which takes input in an editor of a language.
package com.intellij.execution.console;

import com.intellij.execution.filters.HyperlinkInfo;
import com.intellij.execution.impl.ConsoleViewImpl;
import com.intellij.execution.ui.ConsoleViewContentType;
import com.intellij.lang.Language;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.ex.EditorEx;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.testFramework.LightVirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.awt.BorderLayout;

/**
 * Puts an input editor built over the helper's file below the printed history; title, file,
 * language and input calls go to the helper or that editor, and dispose releases the editor before
 * the console. Printed text is never held back, and clear goes through doClear so subclasses can
 * override it.
 */
public class LanguageConsoleImpl extends ConsoleViewImpl implements LanguageConsoleView {
  private final Helper myHelper;
  private final ConsoleExecutionEditor myExecutionEditor;
  private boolean myConsoleEditorEnabled = true;

  public LanguageConsoleImpl(@NotNull Helper helper) {
    super(helper.project, true);
    myHelper = helper;
    myExecutionEditor = new ConsoleExecutionEditor(helper);
    myExecutionEditor.initComponent();
    add(myExecutionEditor.getComponent(), BorderLayout.SOUTH);
  }

  /**
   * The link info is dropped, so printHyperlink prints plain text, unlike the platform console,
   * where the text becomes a clickable link.
   */
  public void print(@NotNull String text, @NotNull ConsoleViewContentType contentType, @Nullable HyperlinkInfo info) {
    super.print(text, contentType);
  }

  @Override
  public void print(@NotNull String text, @NotNull ConsoleViewContentType contentType) {
    print(text, contentType, null);
  }

  @Override
  public void printHyperlink(@NotNull String hyperlinkText, @Nullable HyperlinkInfo info) {
    print(hyperlinkText, ConsoleViewContentType.NORMAL_OUTPUT, info);
  }

  /** Printed text is shown at once; nothing is kept back. */
  public void flushDeferredText() {
  }

  @Override
  public void clear() {
    doClear();
  }

  protected void doClear() {
    super.clear();
  }

  @Override
  public @NotNull String getTitle() {
    return myHelper.getTitle();
  }

  @Override
  public void setTitle(@NotNull String title) {
    myHelper.setTitle(title);
  }

  @Override
  public @NotNull PsiFile getFile() {
    return myHelper.getFile();
  }

  @Override
  public @NotNull VirtualFile getVirtualFile() {
    return myHelper.virtualFile;
  }

  @Override
  public @NotNull EditorEx getCurrentEditor() {
    return myExecutionEditor.getCurrentEditor();
  }

  @Override
  public @NotNull EditorEx getConsoleEditor() {
    return myExecutionEditor.getEditor();
  }

  @Override
  public @NotNull Document getEditorDocument() {
    return myExecutionEditor.getDocument();
  }

  @Override
  public @NotNull EditorEx getHistoryViewer() {
    return (EditorEx)getEditor();
  }

  @Override
  public @NotNull Language getLanguage() {
    return getFile().getLanguage();
  }

  @Override
  public void setLanguage(@NotNull Language language) {
    myHelper.setLanguage(language);
  }

  @Override
  public @Nullable String getPrompt() {
    return myExecutionEditor.getPrompt();
  }

  @Override
  public void setPrompt(@Nullable String prompt) {
    myExecutionEditor.setPrompt(prompt);
  }

  @Override
  public @NotNull ConsoleViewContentType getPromptAttributes() {
    return myExecutionEditor.getPromptAttributes();
  }

  @Override
  public void setPromptAttributes(@NotNull ConsoleViewContentType textAttributes) {
    myExecutionEditor.setPromptAttributes(textAttributes);
  }

  @Override
  public void setInputText(@NotNull String inputText) {
    getEditorDocument().setText(inputText);
  }

  @Override
  public boolean isEditable() {
    return myExecutionEditor.isEditable();
  }

  @Override
  public void setEditable(boolean editable) {
    myExecutionEditor.setEditable(editable);
  }

  @Override
  public boolean isConsoleEditorEnabled() {
    return myConsoleEditorEnabled;
  }

  @Override
  public void setConsoleEditorEnabled(boolean enabled) {
    myConsoleEditorEnabled = enabled;
    myExecutionEditor.getComponent().setVisible(enabled);
  }

  @Override
  public void dispose() {
    myExecutionEditor.dispose();
    super.dispose();
  }

  /** The console's project and input file, and how its input editor is set up. */
  public static class Helper {
    public final Project project;
    public final VirtualFile virtualFile;
    private String myTitle;

    public Helper(@NotNull Project project, @NotNull VirtualFile virtualFile) {
      this.project = project;
      this.virtualFile = virtualFile;
      myTitle = virtualFile.getName();
    }

    public @NotNull Project getProject() {
      return project;
    }

    public @NotNull VirtualFile getVirtualFile() {
      return virtualFile;
    }

    public @NotNull String getTitle() {
      return myTitle;
    }

    public void setTitle(@NotNull String title) {
      myTitle = title;
    }

    public void setLanguage(@NotNull Language language) {
      if (virtualFile instanceof LightVirtualFile light) light.setLanguage(language);
    }

    public @NotNull PsiFile getFile() {
      PsiFile file = PsiManager.getInstance(project).findFile(virtualFile);
      if (file == null) throw new IllegalStateException("no syntax tree for " + virtualFile);
      return file;
    }

    public void setupEditor(@NotNull Editor editor) {
    }
  }
}
