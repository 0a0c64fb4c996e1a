// Stand-in for the host platform's DiffManagerEx: shows diffs; the stand-in has no diff window and keeps the requests shown.
package com.intellij.diff;

import com.intellij.diff.requests.DiffRequest;
import com.intellij.openapi.project.Project;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class DiffManagerEx {
  private static final DiffManagerEx INSTANCE = new DiffManagerEx();
  private final List<DiffRequest> myShownRequests = new CopyOnWriteArrayList<>();

  public static DiffManagerEx getInstance() {
    return INSTANCE;
  }

  public void showDiffBuiltin(Project project, DiffRequest request) {
    myShownRequests.add(request);
  }

}
