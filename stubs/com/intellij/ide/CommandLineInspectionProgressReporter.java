// Stand-in for the host platform's CommandLineInspectionProgressReporter: the log of a command-line inspection run.
package com.intellij.ide;

public interface CommandLineInspectionProgressReporter {
  void reportMessage(int minVerboseLevel, String message);
}
