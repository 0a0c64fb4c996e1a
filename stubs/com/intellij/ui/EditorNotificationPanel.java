// Stand-in for the host platform's EditorNotificationPanel: the banner above a file editor, a text and action links
// (plain Swing: a label and buttons); its data context holds its text editor's project, editor and PSI file.
package com.intellij.ui;

import com.intellij.openapi.fileEditor.FileEditor;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.JLabel;
import javax.swing.JPanel;
import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.util.ArrayList;
import java.util.List;

public class EditorNotificationPanel extends JPanel {
  public enum Status { Info, Success, Warning, Error, Promo }

  private final @Nullable FileEditor myFileEditor;
  private final @NotNull Status myStatus;
  protected final JLabel myLabel = new JLabel();
  private final List<HyperlinkLabel> myActionLinks = new ArrayList<>();

  /** The panel holding the action links, on the right of the text. */
  protected final JPanel myLinksPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));

  public EditorNotificationPanel(@NotNull Status status) {
    this((FileEditor)null, status);
  }

  public EditorNotificationPanel(@Nullable FileEditor fileEditor, @NotNull Status status) {
    super(new BorderLayout());
    myFileEditor = fileEditor;
    myStatus = status;
    add(myLabel, BorderLayout.CENTER);
    add(myLinksPanel, BorderLayout.EAST);
    // Shown above its editor in the host, the panel's data context holds the editor's project, editor and PSI file.
    if (fileEditor instanceof com.intellij.openapi.fileEditor.TextEditor textEditor) {
      com.intellij.ide.DataManager.registerDataProvider(this, dataId -> {
        com.intellij.openapi.editor.Editor editor = textEditor.getEditor();
        com.intellij.openapi.project.Project project = editor.getProject();
        if (com.intellij.openapi.actionSystem.CommonDataKeys.EDITOR.is(dataId)) return editor;
        if (com.intellij.openapi.actionSystem.CommonDataKeys.PROJECT.is(dataId)) return project;
        if (com.intellij.openapi.actionSystem.CommonDataKeys.PSI_FILE.is(dataId) && project != null && textEditor.getFile() != null) {
          return com.intellij.psi.PsiManager.getInstance(project).findFile(textEditor.getFile());
        }
        return null;
      });
    }
  }

  /** A panel on the colour of the key (here the key's default colour). */
  public EditorNotificationPanel(@NotNull com.intellij.openapi.editor.colors.ColorKey backgroundColorKey, @NotNull Status status) {
    this(null, backgroundColorKey.getDefaultColor(), backgroundColorKey, status);
  }

  public EditorNotificationPanel(@Nullable FileEditor fileEditor,
                                 @Nullable java.awt.Color backgroundColor,
                                 @Nullable com.intellij.openapi.editor.colors.ColorKey backgroundColorKey,
                                 @NotNull Status status) {
    this(fileEditor, status);
    if (backgroundColor != null) setBackground(backgroundColor);
  }

  /** The background of editor toolbars. */
  public static @NotNull java.awt.Color getToolbarBackground() {
    java.awt.Color color = javax.swing.UIManager.getColor("Panel.background");
    return color != null ? color : java.awt.Color.LIGHT_GRAY;
  }

  /** The place reported to actions run from this panel. */
  protected @NotNull String getActionPlace() {
    return "EditorNotificationPanel";
  }

  /** The intention offered for the panel in the editor; none by default. */
  public @Nullable com.intellij.codeInsight.intention.IntentionActionWithOptions getIntentionAction() {
    return null;
  }

  /**
   * A link that runs the action of that id from this panel.
   */
  public @NotNull HyperlinkLabel createActionLabel(@NotNull String text, @NotNull @org.jetbrains.annotations.NonNls String actionId) {
    HyperlinkLabel label = new HyperlinkLabel(text, getBackground());
    label.addHyperlinkListener(new HyperlinkAdapter() {
      @Override
      protected void hyperlinkActivated(@NotNull javax.swing.event.HyperlinkEvent e) {
        executeAction(actionId);
      }
    });
    myLinksPanel.add(label);
    return label;
  }

  /**
   * Runs the action of that id with this panel's data context.
   */
  protected void executeAction(@NotNull @org.jetbrains.annotations.NonNls String actionId) {
    com.intellij.openapi.actionSystem.AnAction action = com.intellij.openapi.actionSystem.ActionManager.getInstance().getAction(actionId);
    if (action == null) return;
    com.intellij.openapi.actionSystem.DataContext dataContext = com.intellij.ide.DataManager.getInstance().getDataContext(this);
    action.actionPerformed(com.intellij.openapi.actionSystem.AnActionEvent.createFromDataContext(getActionPlace(), null, dataContext));
  }

  public @Nullable FileEditor getFileEditor() {
    return myFileEditor;
  }

  public @NotNull Status getStatus() {
    return myStatus;
  }

  public void setText(@NotNull String text) {
    myLabel.setText(text);
  }

  public @NotNull String getText() {
    return myLabel.getText();
  }

  /** Sets the text, for chained calls. */
  public @NotNull EditorNotificationPanel text(@NotNull String text) {
    setText(text);
    return this;
  }

  /** Sets the icon shown before the text, for chained calls. */
  public @NotNull EditorNotificationPanel icon(@Nullable javax.swing.Icon icon) {
    myLabel.setIcon(icon);
    return this;
  }

  public @NotNull HyperlinkLabel createActionLabel(@NotNull String text, @NotNull Runnable action) {
    HyperlinkLabel link = new HyperlinkLabel(text);
    link.addHyperlinkListener(e -> action.run());
    myActionLinks.add(link);
    myLinksPanel.add(link);
    return link;
  }

  public @NotNull List<HyperlinkLabel> getActionLinks() {
    return myActionLinks;
  }
}
