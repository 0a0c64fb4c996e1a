// Stand-in for the git plug-in's Git service: runs the git executable of this machine, feeding each output line to the handler's listeners.
package git4idea.commands;

import com.intellij.execution.process.ProcessOutputTypes;
import com.intellij.openapi.util.Key;
import org.jetbrains.annotations.NotNull;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Git {
  private static final Git INSTANCE = new Git();

  public static @NotNull Git getInstance() {
    return INSTANCE;
  }

  public @NotNull GitCommandResult runCommandWithoutCollectingOutput(@NotNull GitLineHandler handler) {
    List<String> commandLine = new ArrayList<>();
    // This runs whatever git is found on PATH, while the plug-in runs the executable set in its
    // settings.
    commandLine.add("git");
    commandLine.add(handler.getCommand().getName());
    commandLine.addAll(handler.getParameters());
    List<String> errors = Collections.synchronizedList(new ArrayList<>());
    try {
      ProcessBuilder builder = new ProcessBuilder(commandLine).directory(handler.getWorkingDirectory());
      // Git may never ask for credentials here, while the plug-in answers such prompts through its
      // own authentication helpers.
      builder.environment().put("GIT_TERMINAL_PROMPT", "0");
      Process process = builder.start();
      try {
        process.getOutputStream().close();
        Thread stderr = new Thread(() -> readLines(process.getErrorStream(), handler, ProcessOutputTypes.STDERR, errors));
        stderr.start();
        readLines(process.getInputStream(), handler, ProcessOutputTypes.STDOUT, null);
        int exitCode = process.waitFor();
        stderr.join();
        return new GitCommandResult(exitCode, errors);
      }
      finally {
        process.destroy();
      }
    }
    catch (IOException e) {
      return new GitCommandResult(-1, Collections.singletonList(String.valueOf(e.getMessage())));
    }
    catch (InterruptedException e) {
      Thread.currentThread().interrupt();
      return new GitCommandResult(-1, Collections.singletonList("interrupted"));
    }
  }

  private static void readLines(InputStream stream, GitLineHandler handler, Key<?> outputType, List<String> collected) {
    try (BufferedReader reader = new BufferedReader(new InputStreamReader(stream, StandardCharsets.UTF_8))) {
      String line;
      while ((line = reader.readLine()) != null) {
        if (collected != null) collected.add(line);
        for (GitLineHandlerListener listener : handler.getListeners()) {
          listener.onLineAvailable(line, outputType);
        }
      }
    }
    catch (IOException ignored) {
    }
  }
}
