// Stand-in for the remote-servers framework's CloudTerminalProvider: opens a terminal over streams; the stand-in shows the output in a text area.
package com.intellij.remoteServer.impl.runtime.log;

import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public class CloudTerminalProvider {
  private static final CloudTerminalProvider ourInstance = new CloudTerminalProvider();

  public static @NotNull CloudTerminalProvider getInstance() {
    return ourInstance;
  }

  /**
   * Nothing ever reaches terminalInput here: the stub only appends the output to a read-only text
   * area, whereas the platform opens an interactive terminal that sends typed input to that
   * stream.
   */
  public @NotNull TerminalHandlerBase createTerminal(@NotNull String presentableName, @NotNull Project project,
                                                     @NotNull InputStream terminalOutput, @NotNull OutputStream terminalInput) {
    JTextArea textArea = new JTextArea();
    textArea.setEditable(false);
    JScrollPane scrollPane = new JScrollPane(textArea);
    TerminalHandlerBase handler = new TerminalHandlerBase(presentableName) {
      @Override
      public @NotNull JComponent getComponent() {
        return scrollPane;
      }
    };
    Thread reader = new Thread(() -> {
      byte[] buffer = new byte[4096];
      try {
        int read;
        while (!handler.isClosed() && (read = terminalOutput.read(buffer)) >= 0) {
          String text = new String(buffer, 0, read, StandardCharsets.UTF_8);
          SwingUtilities.invokeLater(() -> textArea.append(text));
        }
      }
      catch (IOException ignored) {
      }
    }, "Terminal output of " + presentableName);
    reader.setDaemon(true);
    reader.start();
    return handler;
  }
}
