// Stand-in for the host platform's RefreshQueue: re-reads files from disk (the stand-in's files read the disk directly, so refreshing just runs the callback).
package com.intellij.openapi.vfs.newvfs;

import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Collection;

public class RefreshQueue {
  private static final RefreshQueue INSTANCE = new RefreshQueue();

  public static @NotNull RefreshQueue getInstance() {
    return INSTANCE;
  }

  /**
   * The modality state is ignored here.
   */
  public void refresh(boolean async, boolean recursive, @Nullable Runnable finishRunnable, @NotNull com.intellij.openapi.application.ModalityState state, VirtualFile @NotNull ... files) {
    refresh(async, recursive, finishRunnable, java.util.Arrays.asList(files));
  }

  public void refresh(boolean async, boolean recursive, @Nullable Runnable finishRunnable, @NotNull com.intellij.openapi.application.ModalityState state, @NotNull Collection<? extends VirtualFile> files) {
    refresh(async, recursive, finishRunnable, files);
  }

  /**
   * Unlike the platform, nothing is rescanned; finishRunnable runs at once on the calling thread,
   * even when async is true.
   */
  public void refresh(boolean async, boolean recursive, @Nullable Runnable finishRunnable, @NotNull Collection<? extends VirtualFile> files) {
    if (finishRunnable != null) finishRunnable.run();
  }
}
