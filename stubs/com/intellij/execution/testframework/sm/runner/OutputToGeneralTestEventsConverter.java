// Stand-in for the host platform's OutputToGeneralTestEventsConverter: reads a test runner's output line by line and hands its ##teamcity[...] service messages to the events processor.
package com.intellij.execution.testframework.sm.runner;

import com.intellij.openapi.util.Key;
import jetbrains.buildServer.messages.serviceMessages.ServiceMessage;
import jetbrains.buildServer.messages.serviceMessages.ServiceMessageVisitor;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.text.ParseException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Buffers output until a newline and passes each whole line on. A line holding a ##teamcity[
 * message is split into a name and attributes and dispatched to the processor, and any other text
 * is passed on as uncaptured output.
 */
public class OutputToGeneralTestEventsConverter {
  private static final String PREFIX = "##teamcity[";

  private final String myTestFrameworkName;
  private final StringBuilder myBuffer = new StringBuilder();
  private GeneralTestEventsProcessor myProcessor;

  /**
   * The three flags are ignored in this stub, while the platform converter keeps them and they
   * shape how it parses.
   */
  public OutputToGeneralTestEventsConverter(@NotNull String testFrameworkName, boolean stdinEnabled,
                                            boolean validateServiceMessagesAttributes, boolean idBasedTestTree) {
    myTestFrameworkName = testFrameworkName;
  }

  public void setProcessor(@Nullable GeneralTestEventsProcessor processor) {
    myProcessor = processor;
  }

  public @Nullable GeneralTestEventsProcessor getProcessor() {
    return myProcessor;
  }

  /** Takes output text; each whole line is handled, the rest waits for its line's end. */
  public synchronized void process(@NotNull String text, @NotNull Key outputType) {
    myBuffer.append(text);
    int end;
    while ((end = myBuffer.indexOf("\n")) >= 0) {
      String line = myBuffer.substring(0, end + 1);
      myBuffer.delete(0, end + 1);
      processLine(line, outputType);
    }
  }

  public synchronized void flushBufferOnProcessTermination(int exitCode) {
    if (myBuffer.length() > 0) {
      String line = myBuffer.toString();
      myBuffer.setLength(0);
      processLine(line, com.intellij.execution.process.ProcessOutputTypes.STDOUT);
    }
  }

  private void processLine(@NotNull String line, @NotNull Key outputType) {
    if (myProcessor == null) return;
    processConsistentText(line, outputType);
  }

  /** One whole line of output: a service message is read and handled, other text passes on as output. */
  protected void processConsistentText(@NotNull String text, @NotNull Key outputType) {
    if (myProcessor == null) return;
    String trimmed = text.trim();
    int start = trimmed.indexOf(PREFIX);
    if (start < 0 || !trimmed.endsWith("]")) {
      myProcessor.onUncapturedOutput(text, outputType);
      return;
    }
    String body = trimmed.substring(start + PREFIX.length(), trimmed.length() - 1).trim();
    int space = body.indexOf(' ');
    String messageName = space < 0 ? body : body.substring(0, space);
    Map<String, String> attributes = parseAttributes(space < 0 ? "" : body.substring(space + 1));
    try {
      processServiceMessage(new ServiceMessage(messageName, attributes), new ServiceMessageVisitor() {
      });
    }
    catch (ParseException e) {
      myProcessor.onUncapturedOutput(text, outputType);
    }
  }

  /** Hands a test message to the events processor; other messages are dropped. */
  protected void processServiceMessage(@NotNull ServiceMessage message, @NotNull ServiceMessageVisitor visitor) throws ParseException {
    Map<String, String> attributes = message.getAttributes();
    String name = attributes.getOrDefault("name", "");
    // The platform converter also turns messages such as testStdOut, testStdErr and testCount into
    // events, which this stub drops.
    switch (message.getMessageName()) {
      case "testSuiteStarted" -> myProcessor.onSuiteStarted(name, attributes.get("locationHint"));
      case "testSuiteFinished" -> myProcessor.onSuiteFinished(name);
      case "testStarted" -> myProcessor.onTestStarted(name, attributes.get("locationHint"));
      case "testFailed" -> myProcessor.onTestFailed(name, attributes.getOrDefault("message", ""), attributes.get("details"));
      case "testIgnored" -> myProcessor.onTestIgnored(name);
      case "testFinished" -> myProcessor.onTestFinished(name);
      case "testingStarted", "enteredTheMatrix" -> myProcessor.onStartTesting();
      case "testingFinished" -> myProcessor.onFinishTesting();
      default -> {
      }
    }
  }

  /** Reads name='value' pairs; in values, |' |n |r |[ |] || and |0xXXXX stand for the escaped characters. */
  private static @NotNull Map<String, String> parseAttributes(@NotNull String text) {
    Map<String, String> attributes = new LinkedHashMap<>();
    int i = 0;
    while (i < text.length()) {
      int eq = text.indexOf("='", i);
      if (eq < 0) break;
      String key = text.substring(i, eq).trim();
      StringBuilder value = new StringBuilder();
      int j = eq + 2;
      while (j < text.length() && text.charAt(j) != '\'') {
        char c = text.charAt(j);
        if (c == '|' && j + 1 < text.length()) {
          char next = text.charAt(++j);
          switch (next) {
            case 'n' -> value.append('\n');
            case 'r' -> value.append('\r');
            case 'x' -> value.append('\u0085');
            case 'l' -> value.append('\u2028');
            case 'p' -> value.append('\u2029');
            case '0' -> {
              if (j + 5 < text.length() && text.charAt(j + 1) == 'x') {
                value.append((char)Integer.parseInt(text.substring(j + 2, j + 6), 16));
                j += 5;
              }
              else {
                value.append(next);
              }
            }
            default -> value.append(next);
          }
        }
        else {
          value.append(c);
        }
        j++;
      }
      attributes.put(key, value.toString());
      i = j + 1;
    }
    return attributes;
  }
}
