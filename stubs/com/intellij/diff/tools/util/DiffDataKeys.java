// Stand-in for the host platform's DiffDataKeys: data context keys of a shown diff.
package com.intellij.diff.tools.util;

import com.intellij.diff.FrameDiffTool;
import com.intellij.diff.requests.DiffRequest;
import com.intellij.openapi.actionSystem.DataKey;

public interface DiffDataKeys {
  DataKey<DiffRequest> DIFF_REQUEST = DataKey.create("diff_request");
  DataKey<FrameDiffTool.DiffViewer> DIFF_VIEWER = DataKey.create("diff_frame_viewer");
}
