// Stand-in for the host platform's TextFieldWithBrowseButton: a text field with a button that picks a file into it.
package com.intellij.openapi.ui;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JTextField;
import java.awt.BorderLayout;

/**
 * Pairs a text field with a browse button. The button starts out with a plain Swing file dialog,
 * and each method that adds a listener replaces whatever the button ran before.
 */
public class TextFieldWithBrowseButton extends JPanel implements com.intellij.ui.TextAccessor {
  private final JTextField myTextField;
  private final JButton myButton = new JButton("...");

  public TextFieldWithBrowseButton() {
    this((String)null);
  }

  public TextFieldWithBrowseButton(@Nullable String browseDialogTitle) {
    this(new com.intellij.ui.components.fields.ExtendableTextField(), browseDialogTitle);
  }

  /** Uses the given field for the text. */
  public TextFieldWithBrowseButton(@NotNull JTextField field) {
    this(field, null);
  }

  private TextFieldWithBrowseButton(@NotNull JTextField field, @Nullable String browseDialogTitle) {
    super(new BorderLayout());
    myTextField = field;
    add(myTextField, BorderLayout.CENTER);
    add(myButton, BorderLayout.EAST);
    // The host platform's field, built without a listener, does nothing when its button is
    // clicked; this stub instead opens a JFileChooser at the field's text.
    myButton.addActionListener(e -> {
      JFileChooser chooser = new JFileChooser(myTextField.getText());
      if (browseDialogTitle != null) chooser.setDialogTitle(browseDialogTitle);
      if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
        myTextField.setText(chooser.getSelectedFile().getPath());
      }
    });
  }

  /** The browse button's icon (none: the stand-in's button shows "..."), and the one it shows while hovered. */
  protected @Nullable javax.swing.Icon getDefaultIcon() {
    return null;
  }

  protected @Nullable javax.swing.Icon getHoveredIcon() {
    return null;
  }

  /** Completes paths typed in the field (no completion popup runs here). */
  protected void installPathCompletion(@Nullable com.intellij.openapi.fileChooser.FileChooserDescriptor fileChooserDescriptor,
                                       @Nullable com.intellij.openapi.Disposable parent) {
  }

  @Override
  public void addNotify() {
    super.addNotify();
    if (getDefaultIcon() != null) {
      myButton.setText(null);
      myButton.setIcon(getDefaultIcon());
      myButton.setRolloverIcon(getHoveredIcon());
    }
  }

  public @NotNull JTextField getChildComponent() {
    return myTextField;
  }

  public @NotNull JTextField getTextField() {
    return myTextField;
  }

  public boolean isEditable() {
    return myTextField.isEditable();
  }

  public void setEditable(boolean editable) {
    myTextField.setEditable(editable);
    myButton.setEnabled(editable);
  }

  public @NotNull String getText() {
    return myTextField.getText();
  }

  public void setText(String text) {
    myTextField.setText(text);
  }

  /** The browse button runs the listener instead of the plain file dialog. */
  public void addActionListener(@NotNull java.awt.event.ActionListener listener) {
    // Dropping the earlier listeners differs from the host platform, which adds the listener
    // beside those already on the button.
    for (java.awt.event.ActionListener old : myButton.getActionListeners()) myButton.removeActionListener(old);
    myButton.addActionListener(listener);
  }

  /** The browse button runs the listener instead of the plain file dialog. */
  public void addBrowseFolderListener(@NotNull TextBrowseFolderListener listener) {
    for (java.awt.event.ActionListener old : myButton.getActionListeners()) myButton.removeActionListener(old);
    listener.setOwnerComponent(this);
    myButton.addActionListener(listener);
  }

  public void addBrowseFolderListener(@Nullable String title, @Nullable String description, @Nullable com.intellij.openapi.project.Project project,
                                      @NotNull com.intellij.openapi.fileChooser.FileChooserDescriptor descriptor) {
    descriptor.setTitle(title);
    descriptor.setDescription(description);
    addBrowseFolderListener(new TextBrowseFolderListener(descriptor, project));
  }

  /** Like the four-argument form, but the field's text is read and written through the accessor. */
  public void addBrowseFolderListener(@Nullable String title, @Nullable String description, @Nullable com.intellij.openapi.project.Project project,
                                      @NotNull com.intellij.openapi.fileChooser.FileChooserDescriptor descriptor,
                                      @NotNull TextComponentAccessor<? super JTextField> accessor) {
    descriptor.setTitle(title);
    descriptor.setDescription(description);
    for (java.awt.event.ActionListener old : myButton.getActionListeners()) myButton.removeActionListener(old);
    myButton.addActionListener(e -> {
      String text = accessor.getText(getTextField()).trim();
      com.intellij.openapi.vfs.VirtualFile initial = text.isEmpty() ? null : com.intellij.openapi.vfs.LocalFileSystem.getInstance().findFileByPath(text);
      com.intellij.openapi.fileChooser.FileChooser.chooseFile(descriptor, project, initial,
                                                              file -> accessor.setText(getTextField(), file.getPresentableUrl()));
    });
  }
}
