package com.intellij.javascript.testFramework.coverage;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Line coverage in LCOV terms: for each source file, the hit count of each executable line, sorted by line
 * number. Merging adds the hits of the same line.
 */
public class LcovCoverageReport {
  private final Map<String, List<LineHits>> myInfo = new LinkedHashMap<>();

  public @NotNull Map<String, List<LineHits>> getInfo() {
    return Collections.unmodifiableMap(myInfo);
  }

  /**
   * Adds the lines of one source file. A relative path is resolved against basePath when one is given.
   */
  public void mergeFileReport(@Nullable String basePath, @NotNull String filePath, @NotNull List<LineHits> lines) {
    String path = filePath;
    if (basePath != null && !new File(filePath).isAbsolute()) {
      path = new File(basePath, filePath).getAbsolutePath();
    }
    path = path.replace('\\', '/');
    TreeMap<Integer, Integer> hitsByLine = new TreeMap<>();
    for (LineHits line : myInfo.getOrDefault(path, Collections.emptyList())) {
      hitsByLine.merge(line.getLineNumber(), line.getHits(), Integer::sum);
    }
    for (LineHits line : lines) {
      hitsByLine.merge(line.getLineNumber(), line.getHits(), Integer::sum);
    }
    List<LineHits> merged = new ArrayList<>(hitsByLine.size());
    hitsByLine.forEach((lineNumber, hits) -> merged.add(new LineHits(lineNumber, hits)));
    myInfo.put(path, merged);
  }

  public void mergeReport(@NotNull LcovCoverageReport report) {
    for (Map.Entry<String, List<LineHits>> entry : report.myInfo.entrySet()) {
      mergeFileReport(null, entry.getKey(), entry.getValue());
    }
  }

  public static final class LineHits {
    private final int myLineNumber;
    private final int myHits;

    public LineHits(int lineNumber, int hits) {
      myLineNumber = lineNumber;
      myHits = hits;
    }

    /**
     * One-based, as in LCOV.
     */
    public int getLineNumber() {
      return myLineNumber;
    }

    public int getHits() {
      return myHits;
    }

    @Override
    public String toString() {
      return myLineNumber + ":" + myHits;
    }
  }
}
