// Stand-in for the host platform's SwingHelper: a browse button (the stand-in offers no path completion) for a path field.
package com.intellij.util.ui;

import com.intellij.openapi.fileChooser.FileChooserDescriptor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.TextFieldWithBrowseButton;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class SwingHelper {
  private SwingHelper() {
  }

  public static void installFileCompletionAndBrowseDialog(@Nullable Project project,
                                                          @NotNull TextFieldWithBrowseButton textFieldWithBrowseButton,
                                                          @Nullable String browseDialogTitle,
                                                          @NotNull FileChooserDescriptor fileChooserDescriptor) {
    textFieldWithBrowseButton.addBrowseFolderListener(browseDialogTitle, null, project, fileChooserDescriptor);
  }

  public static void installFileCompletionAndBrowseDialog(@Nullable Project project,
                                                          @NotNull com.intellij.ui.TextFieldWithHistoryWithBrowseButton textFieldWithHistoryWithBrowseButton,
                                                          @Nullable String browseDialogTitle,
                                                          @NotNull FileChooserDescriptor fileChooserDescriptor) {
    // The project and fileChooserDescriptor are ignored. A plain JFileChooser opens at the field's
    // text and offers files only, the Swing default, where the platform's helper opens its own
    // chooser filtered by the descriptor.
    textFieldWithHistoryWithBrowseButton.addActionListener(e -> {
      javax.swing.JFileChooser chooser = new javax.swing.JFileChooser(textFieldWithHistoryWithBrowseButton.getText());
      chooser.setDialogTitle(browseDialogTitle);
      if (chooser.showOpenDialog(textFieldWithHistoryWithBrowseButton) == javax.swing.JFileChooser.APPROVE_OPTION) {
        textFieldWithHistoryWithBrowseButton.setTextAndAddToHistory(chooser.getSelectedFile().getPath());
      }
    });
  }

  /** Widens the field's text field so that its whole text shows. */
  public static void setPreferredWidthToFitText(@NotNull com.intellij.openapi.ui.TextFieldWithBrowseButton field) {
    javax.swing.JTextField textField = field.getTextField();
    java.awt.Insets insets = textField.getInsets();
    int width = textField.getFontMetrics(textField.getFont()).stringWidth(textField.getText()) + insets.left + insets.right + 2;
    textField.setPreferredSize(new java.awt.Dimension(Math.max(width, textField.getPreferredSize().width), textField.getPreferredSize().height));
  }

  /** Fills the history from the supplier each time the drop-down opens. */
  public static void addHistoryOnExpansion(@NotNull com.intellij.ui.TextFieldWithHistory textFieldWithHistory,
                                           @NotNull kotlin.jvm.functions.Function0<? extends java.util.List<String>> historyProvider) {
    textFieldWithHistory.addPopupMenuListener(new com.intellij.ui.PopupMenuListenerAdapter() {
      @Override
      public void popupMenuWillBecomeVisible(javax.swing.event.PopupMenuEvent e) {
        textFieldWithHistory.setHistory(historyProvider.invoke());
      }
    });
  }

  /** Grows the dialog's window to its preferred size where that is larger. */
  public static void adjustDialogSizeToFitPreferredSize(@NotNull com.intellij.openapi.ui.DialogWrapper dialogWrapper) {
    java.awt.Window window = dialogWrapper.getWindow();
    if (window == null) return;
    java.awt.Dimension preferred = window.getPreferredSize();
    java.awt.Dimension size = window.getSize();
    if (preferred.width > size.width || preferred.height > size.height) {
      window.setSize(Math.max(preferred.width, size.width), Math.max(preferred.height, size.height));
    }
  }
}
