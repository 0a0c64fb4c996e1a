package com.intellij.javascript.testFramework.coverage;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

/**
 * Reads and writes line coverage in the LCOV trace format: "SF:&lt;source file&gt;", then "DA:&lt;line&gt;,&lt;hits&gt;[,&lt;checksum&gt;]"
 * lines, closed by "end_of_record". Other records (functions, branches, totals) are not needed for line coverage
 * and are skipped.
 */
public final class CoverageSerializationUtils {
  private static final String SOURCE_FILE = "SF:";
  private static final String LINE_DATA = "DA:";
  private static final String END_OF_RECORD = "end_of_record";

  private CoverageSerializationUtils() {
  }

  public static @NotNull LcovCoverageReport readLCOV(@Nullable File basePath, @NotNull File lcovFile) throws IOException {
    return readLCOV(lcovFile, basePath, Function.identity());
  }

  /**
   * @param pathConverter turns each source path as written in the file into a local one, before a relative path is
   *                      resolved against localBaseDir (kept relative when localBaseDir is null)
   */
  public static @NotNull LcovCoverageReport readLCOV(@NotNull File lcovFile,
                                                     @Nullable File localBaseDir,
                                                     @NotNull Function<String, String> pathConverter) throws IOException {
    LcovCoverageReport report = new LcovCoverageReport();
    String basePath = localBaseDir != null ? localBaseDir.getAbsolutePath() : null;
    String sourceFile = null;
    List<LcovCoverageReport.LineHits> lines = new ArrayList<>();
    for (String line : Files.readAllLines(lcovFile.toPath(), StandardCharsets.UTF_8)) {
      line = line.trim();
      if (line.startsWith(SOURCE_FILE)) {
        sourceFile = pathConverter.apply(line.substring(SOURCE_FILE.length()));
        lines = new ArrayList<>();
      }
      else if (line.startsWith(LINE_DATA) && sourceFile != null) {
        String[] values = line.substring(LINE_DATA.length()).split(",");
        if (values.length >= 2) {
          try {
            lines.add(new LcovCoverageReport.LineHits(Integer.parseInt(values[0].trim()), parseHits(values[1].trim())));
          }
          catch (NumberFormatException ignored) {
            // a malformed line record says nothing about coverage
          }
        }
      }
      else if (line.equals(END_OF_RECORD) && sourceFile != null) {
        report.mergeFileReport(basePath, sourceFile, lines);
        sourceFile = null;
      }
    }
    return report;
  }

  /**
   * Hit counts may be written as doubles or exceed an int; they are capped rather than lost.
   */
  private static int parseHits(@NotNull String hits) {
    double value = Double.parseDouble(hits);
    return value >= Integer.MAX_VALUE ? Integer.MAX_VALUE : (int)value;
  }

  public static void writeLCOV(@NotNull LcovCoverageReport report, @NotNull File outputFile) throws IOException {
    try (BufferedWriter writer = Files.newBufferedWriter(outputFile.toPath(), StandardCharsets.UTF_8)) {
      for (Map.Entry<String, List<LcovCoverageReport.LineHits>> entry : report.getInfo().entrySet()) {
        writer.write(SOURCE_FILE + entry.getKey() + "\n");
        for (LcovCoverageReport.LineHits line : entry.getValue()) {
          writer.write(LINE_DATA + line.getLineNumber() + "," + line.getHits() + "\n");
        }
        writer.write(END_OF_RECORD + "\n");
      }
    }
  }
}
