package com.intellij.javascript.testing;

import com.intellij.execution.filters.Filter;
import com.intellij.execution.filters.HyperlinkInfo;
import com.intellij.execution.filters.OpenFileHyperlinkInfo;
import com.intellij.execution.testframework.sm.runner.GeneralTestEventsProcessor;
import com.intellij.execution.testframework.sm.runner.SMTRunnerEventsAdapter;
import com.intellij.execution.testframework.sm.runner.SMTestProxy;
import com.intellij.javascript.nodejs.execution.NodeTargetRun;
import com.intellij.javascript.testFramework.JsTestElementPath;
import com.intellij.javascript.testing.runConfiguration.JSTestLocation;
import com.intellij.openapi.components.Service;
import com.intellij.openapi.fileEditor.OpenFileDescriptor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Keeps the source lines where the failed tests of JS test runs failed: each failed test's stack
 * trace is passed through the run's stack-trace filter, and the file links it finds are kept.
 */
@Service(Service.Level.PROJECT)
public final class JSTestFailedLineManager {
  private final Project myProject;
  private final List<ResolveResult> myFailedLines = new CopyOnWriteArrayList<>();

  public JSTestFailedLineManager(@NotNull Project project) {
    myProject = project;
  }

  public static @NotNull JSTestFailedLineManager getInstance(@NotNull Project project) {
    return project.getService(JSTestFailedLineManager.class);
  }

  /**
   * The location URL a test runner gives the element's test or suite, as the test state storage keys it: with the
   * test file's path first, or with the names only.
   */
  public static @NotNull String locationUrl(@NotNull JsTestElementPath elementPath, boolean withoutFilePath) {
    JSTestLocation location = JSTestLocation.fromTestElementPath(elementPath);
    return withoutFilePath ? location.toLocationUrlWithoutFilePath() : location.toLocationUrl();
  }

  /**
   * Starts listening to a test run's failed tests. The filter already maps target paths to local
   * files, so the target run is not read here.
   */
  public void onTestConfigurationStarted(@NotNull GeneralTestEventsProcessor processor,
                                         @NotNull Filter stackTraceFilter,
                                         @Nullable NodeTargetRun targetRun) {
    // The lines of an earlier run are dropped when a new run starts.
    myFailedLines.clear();
    processor.addEventsListener(new SMTRunnerEventsAdapter() {
      @Override
      public void onTestFailed(@NotNull SMTestProxy test) {
        String stacktrace = test.getStacktrace();
        if (stacktrace != null) {
          collectFailedLines(stacktrace, stackTraceFilter);
        }
      }
    });
  }

  private void collectFailedLines(@NotNull String stacktrace, @NotNull Filter stackTraceFilter) {
    for (String line : stacktrace.split("\n")) {
      Filter.Result result = stackTraceFilter.applyFilter(line, line.length());
      if (result == null) {
        continue;
      }
      for (Filter.ResultItem item : result.getResultItems()) {
        HyperlinkInfo info = item.getHyperlinkInfo();
        OpenFileDescriptor descriptor = info instanceof OpenFileHyperlinkInfo fileInfo ? fileInfo.getDescriptor() : null;
        if (descriptor != null) {
          myFailedLines.add(new ResolveResult(descriptor));
        }
      }
    }
  }

  /**
   * The first failed line (the innermost stack frame) of the latest run that lies inside the given
   * test element; null when no failed test stopped inside it.
   */
  public @Nullable ResolveResult findFailedLineForTest(@Nullable PsiElement testElement) {
    PsiFile file = testElement != null ? testElement.getContainingFile() : null;
    if (file == null || file.getVirtualFile() == null) {
      return null;
    }
    TextRange range = testElement.getTextRange();
    for (ResolveResult failedLine : myFailedLines) {
      OpenFileDescriptor descriptor = failedLine.getDescriptor();
      if (descriptor.getFile().equals(file.getVirtualFile()) && range.containsOffset(descriptor.getOffset())) {
        return failedLine;
      }
    }
    return null;
  }

  public static final class ResolveResult {
    private final OpenFileDescriptor myDescriptor;

    private ResolveResult(@NotNull OpenFileDescriptor descriptor) {
      myDescriptor = descriptor;
    }

    public @NotNull OpenFileDescriptor getDescriptor() {
      return myDescriptor;
    }
  }
}
