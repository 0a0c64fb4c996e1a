// Stand-in for the host platform's BaseProcessHandler: watches a started process, hands its output to listeners line by line and tells when it ended.
package com.intellij.execution.process;

import com.intellij.openapi.util.Key;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.nio.charset.Charset;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class BaseProcessHandler<T extends Process> extends ProcessHandler {
  protected final T myProcess;
  private final String myCommandLine;
  private final Charset myCharset;
  private final List<ProcessListener> myListeners = new CopyOnWriteArrayList<>();
  private final CountDownLatch myTerminated = new CountDownLatch(1);
  private volatile boolean myStarted;

  public BaseProcessHandler(@NotNull T process, @NotNull String commandLine, @Nullable Charset charset) {
    myProcess = process;
    myCommandLine = commandLine;
    myCharset = charset == null ? Charset.defaultCharset() : charset;
  }

  /** How the output is read: split into lines (the default) or passed on as it comes. */
  protected @NotNull com.intellij.util.io.BaseOutputReader.Options readerOptions() {
    return new com.intellij.util.io.BaseOutputReader.Options();
  }

  public @NotNull T getProcess() {
    return myProcess;
  }

  public @NotNull String getCommandLine() {
    return myCommandLine;
  }

  public @Nullable Charset getCharset() {
    return myCharset;
  }

  public @NotNull OutputStream getProcessInput() {
    return myProcess.getOutputStream();
  }

  public void addProcessListener(@NotNull ProcessListener listener) {
    myListeners.add(listener);
  }

  @Override
  public void removeProcessListener(@NotNull ProcessListener listener) {
    myListeners.remove(listener);
  }

  /**
   * Starts reading both outputs; listeners get each line (with its line break) and, once the process
   * has ended and its output is read, the exit code.
   */
  public void startNotify() {
    if (myStarted) return;
    myStarted = true;
    for (ProcessListener listener : myListeners) listener.startNotified(new ProcessEvent(this, (String)null));
    // This stub reads each stream on its own new daemon thread, while the platform reads output
    // through BaseOutputReader on pooled threads.
    Thread stdout = reader(myProcess.getInputStream(), ProcessOutputTypes.STDOUT);
    Thread stderr = reader(myProcess.getErrorStream(), ProcessOutputTypes.STDERR);
    Thread waiter = new Thread(() -> {
      try {
        int exitCode = myProcess.waitFor();
        stdout.join();
        stderr.join();
        for (ProcessListener listener : myListeners) listener.processTerminated(new ProcessEvent(this, exitCode));
      }
      catch (InterruptedException ignored) {
      }
      finally {
        myTerminated.countDown();
      }
    }, "process waiter: " + myCommandLine);
    waiter.setDaemon(true);
    waiter.start();
  }

  private Thread reader(InputStream stream, Key outputType) {
    Thread thread = new Thread(() -> {
      try (Reader reader = new InputStreamReader(stream, myCharset)) {
        StringBuilder line = new StringBuilder();
        if (!readerOptions().splitToLines()) {
          char[] buffer = new char[8192];
          int read;
          while ((read = reader.read(buffer)) != -1) {
            notifyTextAvailable(new String(buffer, 0, read), outputType);
          }
          return;
        }
        int ch;
        while ((ch = reader.read()) != -1) {
          line.append((char)ch);
          if (ch == '\n') {
            notifyTextAvailable(line.toString(), outputType);
            line.setLength(0);
          }
        }
        if (line.length() > 0) notifyTextAvailable(line.toString(), outputType);
      }
      catch (IOException ignored) {
      }
    }, "process reader: " + myCommandLine);
    thread.setDaemon(true);
    thread.start();
    return thread;
  }

  @Override
  public void notifyTextAvailable(@NotNull String text, @NotNull Key outputType) {
    fireText(text, outputType);
  }

  private void fireText(String text, Key outputType) {
    for (ProcessListener listener : myListeners) listener.onTextAvailable(new ProcessEvent(this, text), outputType);
  }

  @Override
  public @Nullable Integer getExitCode() {
    return isProcessTerminated() ? myProcess.exitValue() : null;
  }

  public boolean isProcessTerminated() {
    return myTerminated.getCount() == 0;
  }

  /**
   * This only destroys the process, without first sending listeners processWillTerminate as the
   * platform's ProcessHandler does before stopping a process.
   */
  public void destroyProcess() {
    myProcess.destroy();
  }

  /**
   * Waits until the process has ended and its output has been read; false on timeout.
   */
  public boolean waitFor(long timeoutInMilliseconds) {
    try {
      return myTerminated.await(timeoutInMilliseconds, TimeUnit.MILLISECONDS);
    }
    catch (InterruptedException e) {
      Thread.currentThread().interrupt();
      return false;
    }
  }
}
