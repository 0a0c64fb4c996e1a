// Stand-in for the remote-servers framework's RemoteServersDeploymentManager: here only the message panel shown for a server node.
package com.intellij.remoteServer.impl.runtime.ui;

import org.jetbrains.annotations.NotNull;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import java.awt.BorderLayout;

/**
 * Builds only message panels: one centered label in a BorderLayout panel, its text set by
 * setEmptyText.
 */
public final class RemoteServersDeploymentManager {
  private RemoteServersDeploymentManager() {
  }

  public static @NotNull MessagePanel createMessagePanel() {
    return new MessagePanel();
  }

  public static final class MessagePanel {
    private final JLabel myLabel = new JLabel("", SwingConstants.CENTER);
    private final JPanel myPanel = new JPanel(new BorderLayout());

    private MessagePanel() {
      myPanel.add(myLabel, BorderLayout.CENTER);
    }

    public void setEmptyText(@NotNull String text) {
      myLabel.setText(text);
    }

    public @NotNull JComponent getComponent() {
      return myPanel;
    }
  }
}
