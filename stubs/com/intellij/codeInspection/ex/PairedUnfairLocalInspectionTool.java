// Stand-in for the host platform's PairedUnfairLocalInspectionTool: a local inspection whose batch run is reported under another short name.
package com.intellij.codeInspection.ex;

import org.jetbrains.annotations.NotNull;

public interface PairedUnfairLocalInspectionTool {
  @NotNull String getInspectionForBatchShortName();
}
