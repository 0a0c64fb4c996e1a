// Stand-in for the host platform's ComponentWithBrowseButton: a component with a "..." button beside it.
package com.intellij.openapi.ui;

import org.jetbrains.annotations.NotNull;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import java.awt.BorderLayout;
import java.awt.event.ActionListener;

public class ComponentWithBrowseButton<Comp extends JComponent> extends JPanel {
  private final Comp myComponent;
  private final JButton myBrowseButton = new JButton("...");

  public ComponentWithBrowseButton(@NotNull Comp component, @org.jetbrains.annotations.Nullable ActionListener browseActionListener) {
    super(new BorderLayout());
    myComponent = component;
    add(component, BorderLayout.CENTER);
    add(myBrowseButton, BorderLayout.EAST);
    if (browseActionListener != null) myBrowseButton.addActionListener(browseActionListener);
  }

  public final @NotNull Comp getChildComponent() {
    return myComponent;
  }

  public @NotNull JButton getButton() {
    return myBrowseButton;
  }

  public void addActionListener(@NotNull ActionListener listener) {
    myBrowseButton.addActionListener(listener);
  }

  /** The browse button opens a file chooser whose choice the accessor writes into the component. */
  public void addBrowseFolderListener(@org.jetbrains.annotations.Nullable String title, @org.jetbrains.annotations.Nullable String description,
                                      @org.jetbrains.annotations.Nullable com.intellij.openapi.project.Project project,
                                      @NotNull com.intellij.openapi.fileChooser.FileChooserDescriptor fileChooserDescriptor,
                                      @NotNull TextComponentAccessor<? super Comp> accessor) {
    addActionListener(new BrowseFolderActionListener<>(title, description, this, project, fileChooserDescriptor, accessor));
  }

  /** Opens a file chooser and puts the chosen path into the component's text. */
  public static class BrowseFolderActionListener<T extends JComponent> implements ActionListener {
    private final @org.jetbrains.annotations.Nullable String myTitle;
    private final @NotNull ComponentWithBrowseButton<T> myTextComponent;
    private final @org.jetbrains.annotations.Nullable com.intellij.openapi.project.Project myProject;
    private final @NotNull com.intellij.openapi.fileChooser.FileChooserDescriptor myFileChooserDescriptor;
    private final @NotNull TextComponentAccessor<? super T> myAccessor;

    public BrowseFolderActionListener(@org.jetbrains.annotations.Nullable String title, @org.jetbrains.annotations.Nullable String description,
                                      @NotNull ComponentWithBrowseButton<T> textField,
                                      @org.jetbrains.annotations.Nullable com.intellij.openapi.project.Project project,
                                      @NotNull com.intellij.openapi.fileChooser.FileChooserDescriptor fileChooserDescriptor,
                                      @NotNull TextComponentAccessor<? super T> accessor) {
      myTitle = title;
      myTextComponent = textField;
      myProject = project;
      myFileChooserDescriptor = fileChooserDescriptor;
      myAccessor = accessor;
      if (title != null) fileChooserDescriptor.setTitle(title);
      if (description != null) fileChooserDescriptor.setDescription(description);
    }

    @Override
    public void actionPerformed(java.awt.event.ActionEvent e) {
      T component = myTextComponent.getChildComponent();
      String current = myAccessor.getText(component);
      com.intellij.openapi.vfs.VirtualFile toSelect =
        current.isBlank() ? null : com.intellij.openapi.vfs.LocalFileSystem.getInstance().findFileByPath(current);
      // Writes file.getPath(), which always uses forward slashes, where the platform's listener
      // writes the file's presentable, system-dependent path.
      com.intellij.openapi.fileChooser.FileChooser.chooseFile(myFileChooserDescriptor, myProject, toSelect,
                                                              file -> myAccessor.setText(component, file.getPath()));
    }
  }
}
