// Stand-in for the host platform's NamedConfigurable: a settings page of one named object, with a name field above its options when the name is editable.
package com.intellij.openapi.ui;

import com.intellij.openapi.options.Configurable;
import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import java.awt.BorderLayout;

/**
 * A settings page for one named object: when the name is editable, typing in the name field goes
 * straight to setDisplayName and then to the tree-update callback. createComponent builds the name
 * row and the options panel once, then fills the field through updateName.
 */
public abstract class NamedConfigurable<T> implements Configurable {
  private final boolean myNameEditable;
  private final @Nullable Runnable myUpdateTree;
  private final JTextField myNameField = new JTextField();
  private JPanel myPanel;

  protected NamedConfigurable() {
    this(false, null);
  }

  protected NamedConfigurable(boolean isNameEditable, @Nullable Runnable updateTree) {
    myNameEditable = isNameEditable;
    myUpdateTree = updateTree;
    myNameField.setEditable(isNameEditable);
    myNameField.getDocument().addDocumentListener(new DocumentListener() {
      @Override
      public void insertUpdate(DocumentEvent e) {
        nameChanged();
      }

      @Override
      public void removeUpdate(DocumentEvent e) {
        nameChanged();
      }

      @Override
      public void changedUpdate(DocumentEvent e) {
        nameChanged();
      }
    });
  }

  private void nameChanged() {
    if (!myNameEditable) return;
    setDisplayName(myNameField.getText());
    if (myUpdateTree != null) myUpdateTree.run();
  }

  public abstract void setDisplayName(@Nls String name);

  public abstract T getEditableObject();

  public abstract @Nls String getBannerSlogan();

  public abstract @NotNull JComponent createOptionsPanel();

  public @Nullable javax.swing.Icon getIcon(boolean expanded) {
    return null;
  }

  /** Shows the current display name in the name field. */
  public void updateName() {
    String name = getDisplayName();
    if (!myNameField.getText().equals(name)) myNameField.setText(name == null ? "" : name);
  }

  @Override
  public @Nullable JComponent createComponent() {
    if (myPanel == null) {
      myPanel = new JPanel(new BorderLayout());
      JPanel namePanel = new JPanel(new BorderLayout());
      namePanel.add(new JLabel("Name: "), BorderLayout.WEST);
      namePanel.add(myNameField, BorderLayout.CENTER);
      if (myNameEditable) myPanel.add(namePanel, BorderLayout.NORTH);
      myPanel.add(createOptionsPanel(), BorderLayout.CENTER);
      updateName();
    }
    return myPanel;
  }
}
