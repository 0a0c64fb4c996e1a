/*
 * Converts an LCOV coverage report into IntelliJ coverage ProjectData and can guess which
 * directory a report's relative paths are relative to. readProjectData reads the report through a
 * path mapper that converts paths seen by a Node target into local paths. It then builds one
 * ClassData per covered file, keyed by its system-independent path and holding a line array
 * indexed by line number. When the base dir canonicalizes to a different path, files under that
 * canonical path are registered again under the given base dir, sharing the same lines.
 * guessBaseDir is independent of the rest and only inspects the report's path keys.
 */
package com.intellij.javascript.testing;

import com.intellij.javascript.nodejs.execution.NodeTargetRun;
import com.intellij.javascript.nodejs.interpreter.NodeJsInterpreter;
import com.intellij.javascript.nodejs.interpreter.wsl.WslNodeInterpreter;
import com.intellij.javascript.testFramework.coverage.CoverageSerializationUtils;
import com.intellij.javascript.testFramework.coverage.LcovCoverageReport;
import com.intellij.openapi.application.ReadAction;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectUtil;
import com.intellij.openapi.roots.ProjectRootManager;
import com.intellij.openapi.util.SystemInfo;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.io.OSAgnosticPathUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.rt.coverage.data.ClassData;
import com.intellij.rt.coverage.data.LineData;
import com.intellij.rt.coverage.data.ProjectData;
import com.intellij.util.containers.ContainerUtil;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class CoverageProjectDataLoader {
  private static final Logger LOG = Logger.getInstance(CoverageProjectDataLoader.class);

  public static @NotNull ProjectData readProjectData(@NotNull File lcovFile,
                                                     @NotNull File localBaseDir,
                                                     @Nullable NodeTargetRun targetRun) throws IOException {
    ProjectData v8ProjectData = new ProjectData();
    // The mapper is applied to each path in the report; if the target cannot convert a path, the
    // exception is logged and the unconverted path is kept.
    LcovCoverageReport lcovCoverage = CoverageSerializationUtils.readLCOV(lcovFile, localBaseDir, path -> {
      String actualPath = path;
      if (targetRun != null) {
        try {
          actualPath = targetRun.convertTargetPathToLocalPath(path);
        }
        catch (IllegalArgumentException e) {
          LOG.info(e);
        }
      }

      NodeJsInterpreter interpreter = targetRun != null ? targetRun.getInterpreter() : null;
      // For WSL interpreters on Windows, an absolute DOS path such as c:/proj/a.js becomes
      // C:/proj/a.js.
      if (interpreter instanceof WslNodeInterpreter) {
        actualPath = driveLetterToUpperCase(actualPath);
      }
      return actualPath;
    });
    String targetBaseDir = dereferenceBasePath(localBaseDir);
    for (Map.Entry<String, List<LcovCoverageReport.LineHits>> entry : lcovCoverage.getInfo().entrySet()) {
      String path = entry.getKey();
      ClassData classData = v8ProjectData.getOrCreateClassData(getQualifiedName(path));
      // The array size comes from the last entry, so the hits must be ordered by ascending line
      // number. For example, a last line of 42 gives 43 slots, with index 0 and any uncovered
      // lines left null. An empty list gives a single null slot.
      int max = 0;
      List<LcovCoverageReport.LineHits> linesList = entry.getValue();
      if (linesList.size() > 0) {
        LcovCoverageReport.LineHits lastLine = linesList.get(linesList.size() - 1);
        max = lastLine.getLineNumber();
      }
      LineData[] lines = new LineData[max + 1];
      for (LcovCoverageReport.LineHits line : linesList) {
        LineData lineData = new LineData(line.getLineNumber(), null);
        lineData.setHits(line.getHits());
        lines[line.getLineNumber()] = lineData;
      }
      classData.setLines(lines);
      // also register under the local base dir when the path lies inside the dereferenced base dir
      if (targetBaseDir != null && path.startsWith(targetBaseDir)) {
        File virtualFile = new File(localBaseDir, path.substring(targetBaseDir.length()));
        ClassData classData2 = v8ProjectData.getOrCreateClassData(virtualFile.getAbsolutePath());
        classData2.setLines(lines);
      }
    }

    return v8ProjectData;
  }

  /**
   * Returns the canonical path with exactly one trailing slash only when it differs from the
   * absolute path. Returns null when the paths match or when canonicalization throws, and that
   * null skips the second registration in readProjectData.
   */
  private static @Nullable String dereferenceBasePath(@NotNull File file) {
    String filePath = FileUtil.toSystemIndependentName(file.getAbsolutePath());
    try {
      File actualFile = file.getCanonicalFile();
      String actualPath = FileUtil.toSystemIndependentName(actualFile.getAbsolutePath());
      return actualPath.equals(filePath) ? null : StringUtil.trimEnd(actualPath, '/') + "/";
    }
    catch (IOException e) {
      LOG.warn("Failed to dereference " + filePath, e);
    }
    return null;
  }

  private static @NotNull String getQualifiedName(@NotNull String filePath) {
    return FileUtil.toSystemIndependentName(filePath);
  }

  private static @NotNull String driveLetterToUpperCase(@NotNull String path) {
    // Changes the path only on a Windows host; elsewhere it is returned unchanged.
    if (SystemInfo.isWindows && OSAgnosticPathUtil.isAbsoluteDosPath(path)) {
      return Character.toUpperCase(path.charAt(0)) + path.substring(1);
    }

    return path;
  }

  public static @Nullable Path guessBaseDir(@NotNull Path lcovFile, @Nullable Project project) {
    if (project == null) {
      LOG.warn("Cannot guess baseDir for null project=");
      return null;
    }

    final LcovCoverageReport lcovCoverage;
    try {
      // Read with no base dir and an identity mapper, so the keys stay exactly as written in the
      // report.
      lcovCoverage = CoverageSerializationUtils.readLCOV(lcovFile.toFile(), null, Function.identity());
    }
    catch (IOException e) {
      LOG.warn("Cannot guess baseDir", e);
      return null;
    }

    List<String> testedRelativeFiles = lcovCoverage.getInfo().keySet().stream().filter(it -> !FileUtil.isAbsolute(it)).toList();
    if (testedRelativeFiles.isEmpty()) {
      // If every path is absolute, the guessed project directory is used; project model access
      // happens inside a read action.
      VirtualFile projectRoot = ReadAction.compute(() -> ProjectUtil.guessProjectDir(project));
      return projectRoot != null ? projectRoot.toNioPath() : null;
    }

    List<VirtualFile> contentRoots = ReadAction.compute(() -> List.of(ProjectRootManager.getInstance(project).getContentRoots()));
    // Picks the first content root under which every relative path resolves to an existing file.
    // Returns null when no content root satisfies this.
    VirtualFile contentRoot = ContainerUtil.find(
      contentRoots,
      candidate -> ContainerUtil.and(testedRelativeFiles, f -> candidate.findFileByRelativePath(f) != null)
    );
    return contentRoot != null ? contentRoot.toNioPath() : null;
  }
}
