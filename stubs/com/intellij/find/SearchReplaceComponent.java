// Stand-in for the host platform's SearchReplaceComponent: a find bar (a search field, action buttons and a status text) as a plain Swing panel.
package com.intellij.find;

import com.intellij.openapi.actionSystem.ActionPlaces;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.DataProvider;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * In this stub the find bar is a plain panel with one search field and a button per action, unlike
 * the platform's component, which also shows a replace field in replace mode. Here update ignores
 * the replace text and the replace mode, and replaceFieldDocumentChanged is never fired. buildFor
 * ignores both the project and the target component, and extra search actions become buttons just
 * like primary ones.
 */
public class SearchReplaceComponent extends JPanel {
  /** Told when the search text, the replace text or the multiline state changes. */
  public interface Listener {
    void searchFieldDocumentChanged();

    void replaceFieldDocumentChanged();

    void multilineStateChanged();
  }

  private final JTextField mySearchField = new JTextField(20);
  private final JLabel myStatusLabel = new JLabel();
  private final List<Listener> myListeners = new CopyOnWriteArrayList<>();
  private final @Nullable DataProvider myDataProvider;
  private final @Nullable Runnable myCloseAction;
  private boolean myMultiline;

  private SearchReplaceComponent(@NotNull List<AnAction> actions, @Nullable Runnable closeAction, @Nullable DataProvider dataProvider) {
    super(new BorderLayout());
    myCloseAction = closeAction;
    myDataProvider = dataProvider;
    add(mySearchField, BorderLayout.CENTER);
    JPanel buttons = new JPanel(new FlowLayout(FlowLayout.LEFT, 2, 0));
    for (AnAction action : actions) {
      JButton button = new JButton(action.getTemplatePresentation().getText());
      button.addActionListener(e -> action.actionPerformed(AnActionEvent.createFromDataContext(ActionPlaces.UNKNOWN, null, getDataContext())));
      buttons.add(button);
    }
    buttons.add(myStatusLabel);
    add(buttons, BorderLayout.EAST);
    mySearchField.getDocument().addDocumentListener(new DocumentListener() {
      @Override
      public void insertUpdate(DocumentEvent e) {
        searchChanged();
      }

      @Override
      public void removeUpdate(DocumentEvent e) {
        searchChanged();
      }

      @Override
      public void changedUpdate(DocumentEvent e) {
        searchChanged();
      }
    });
  }

  public static @NotNull Builder buildFor(@Nullable Project project, @NotNull JComponent targetComponent) {
    return new Builder();
  }

  private void searchChanged() {
    for (Listener listener : myListeners) listener.searchFieldDocumentChanged();
  }

  /** The data the find bar's actions see: what the data provider gives. */
  public @NotNull DataContext getDataContext() {
    return dataId -> myDataProvider == null ? null : myDataProvider.getData(dataId);
  }

  public void addListener(@NotNull Listener listener) {
    myListeners.add(listener);
  }

  public @NotNull JTextComponent getSearchTextComponent() {
    return mySearchField;
  }

  public void setStatusText(@NotNull String status) {
    myStatusLabel.setText(status);
  }

  public @NotNull String getStatusText() {
    return myStatusLabel.getText();
  }

  public void setNotFoundBackground() {
    mySearchField.setBackground(new Color(255, 204, 204));
  }

  public void setRegularBackground() {
    mySearchField.setBackground(UIManager.getColor("TextField.background"));
  }

  /** Shows the texts in the fields (the stand-in has no replace field) and tells the listeners when the multiline state changes. */
  public void update(@NotNull String findText, @NotNull String replaceText, boolean replaceMode, boolean multiline) {
    if (!mySearchField.getText().equals(findText)) mySearchField.setText(findText);
    if (multiline != myMultiline) {
      myMultiline = multiline;
      for (Listener listener : myListeners) listener.multilineStateChanged();
    }
  }

  /** Runs the close action given to the builder. */
  public void close() {
    if (myCloseAction != null) myCloseAction.run();
  }

  public static final class Builder {
    private final List<AnAction> myActions = new ArrayList<>();
    private Runnable myCloseAction;
    private DataProvider myDataProvider;

    private Builder() {
    }

    public @NotNull Builder addPrimarySearchActions(AnAction @NotNull ... actions) {
      myActions.addAll(Arrays.asList(actions));
      return this;
    }

    public @NotNull Builder addExtraSearchActions(AnAction @NotNull ... actions) {
      myActions.addAll(Arrays.asList(actions));
      return this;
    }

    public @NotNull Builder withCloseAction(@NotNull Runnable closeAction) {
      myCloseAction = closeAction;
      return this;
    }

    public @NotNull Builder withDataProvider(@NotNull DataProvider dataProvider) {
      myDataProvider = dataProvider;
      return this;
    }

    public @NotNull SearchReplaceComponent build() {
      return new SearchReplaceComponent(myActions, myCloseAction, myDataProvider);
    }
  }
}
