// Stand-in for the host platform's PluginsTableRenderer: renders a plug-in of the table as its name.
package com.intellij.ide.plugins;

import com.intellij.ui.SimpleTextAttributes;
import org.jetbrains.annotations.NotNull;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;
import java.awt.BorderLayout;
import java.awt.Component;

public class PluginsTableRenderer implements TableCellRenderer {
  protected final NameComponent myName = new NameComponent();
  protected final IdeaPluginDescriptor myPluginDescriptor;
  private final JPanel myPanel = new JPanel(new BorderLayout());

  public PluginsTableRenderer(@NotNull IdeaPluginDescriptor pluginDescriptor, boolean availableRender) {
    myPluginDescriptor = pluginDescriptor;
    myPanel.add(myName, BorderLayout.CENTER);
  }

  @Override
  public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
    String name = myPluginDescriptor.getName();
    myName.setText(name == null ? "" : name);
    myPanel.setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());
    return myPanel;
  }

  /** The plug-in's name; more text fragments can be appended (their attributes are not drawn here). */
  public static class NameComponent extends JLabel {
    public @NotNull NameComponent append(@NotNull String fragment) {
      setText(getText() + fragment);
      return this;
    }

    public @NotNull NameComponent append(@NotNull String fragment, @NotNull SimpleTextAttributes attributes) {
      return append(fragment);
    }
  }
}
