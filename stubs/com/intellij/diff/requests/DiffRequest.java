// Stand-in for the host platform's DiffRequest: what a diff window shows, with user data.
package com.intellij.diff.requests;

import com.intellij.openapi.util.UserDataHolderBase;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.ArrayList;
import java.util.List;

public abstract class DiffRequest extends UserDataHolderBase {
  public abstract String getTitle();

  /** Called when the request is shown in a diff window (true) or no longer shown (false). */
  public void onAssigned(boolean isAssigned) {
  }

  /** The files to refresh before the request is shown. */
  public List<VirtualFile> getFilesToRefresh() {
    return new ArrayList<>();
  }
}
