// Stand-in for the host platform's UnifiedDiffWriter: writes file patches as a unified diff (the hunks are computed by java-diff-utils).
package com.intellij.openapi.diff.impl.patch;

import com.github.difflib.DiffUtils;
import com.github.difflib.UnifiedDiffUtils;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.IOException;
import java.io.Writer;
import java.nio.file.Path;
import java.util.Collection;
import java.util.List;

public final class UnifiedDiffWriter {
  private UnifiedDiffWriter() {
  }

  /**
   * The project, basePath, commitContext and additionalSections are ignored, so no extra sections
   * are written; the platform writer writes the sections it is given.
   */
  public static void write(@Nullable Project project, @Nullable Path basePath, @NotNull Collection<? extends FilePatch> patches,
                           @NotNull Writer writer, @NotNull String lineSeparator, @Nullable Object commitContext,
                           @Nullable List<Object> additionalSections) throws IOException {
    for (FilePatch patch : patches) {
      String beforeName = patch.getBeforeName() == null ? "/dev/null" : "a/" + patch.getBeforeName();
      String afterName = patch.getAfterName() == null ? "/dev/null" : "b/" + patch.getAfterName();
      String name = patch.getAfterName() != null ? patch.getAfterName() : patch.getBeforeName();
      List<String> before = lines(patch.getBeforeText());
      List<String> after = lines(patch.getAfterText());
      writer.write("diff --git a/" + name + " b/" + name + lineSeparator);
      for (String line : UnifiedDiffUtils.generateUnifiedDiff(beforeName, afterName, before, DiffUtils.diff(before, after), 3)) {
        writer.write(line + lineSeparator);
      }
    }
  }

  private static @NotNull List<String> lines(@Nullable String text) {
    return text == null || text.isEmpty() ? List.of() : text.lines().toList();
  }
}
