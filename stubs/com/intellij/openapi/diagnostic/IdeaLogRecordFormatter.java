// Stand-in for the host platform's IdeaLogRecordFormatter: one line per record with time, level, logger name and message, then any exception's trace.
package com.intellij.openapi.diagnostic;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.time.Instant;
import java.util.logging.Formatter;
import java.util.logging.LogRecord;

public class IdeaLogRecordFormatter extends Formatter {
  @Override
  public String format(LogRecord record) {
    StringBuilder sb = new StringBuilder();
    sb.append(Instant.ofEpochMilli(record.getMillis())).append(' ')
      .append(record.getLevel()).append(" - ")
      .append(record.getLoggerName()).append(" - ")
      .append(formatMessage(record)).append(System.lineSeparator());
    if (record.getThrown() != null) {
      StringWriter trace = new StringWriter();
      record.getThrown().printStackTrace(new PrintWriter(trace));
      sb.append(trace);
    }
    return sb.toString();
  }
}
