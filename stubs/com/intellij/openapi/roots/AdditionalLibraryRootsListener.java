// Stand-in for the host platform's AdditionalLibraryRootsListener: told on the project's message bus when extra library roots change.
package com.intellij.openapi.roots;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.messages.Topic;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Collection;

/**
 * Listeners subscribe on a project's message bus under TOPIC; fireAdditionalLibraryChanged
 * publishes through a sync publisher, so every subscribed listener runs on the caller's thread
 * before the call returns.
 */
public interface AdditionalLibraryRootsListener {
  Topic<AdditionalLibraryRootsListener> TOPIC = new Topic<>(AdditionalLibraryRootsListener.class);

  void libraryRootsChanged(@Nullable String presentableLibraryName,
                           @NotNull Collection<? extends VirtualFile> oldRoots,
                           @NotNull Collection<? extends VirtualFile> newRoots,
                           @NotNull String libraryNameForDebug);

  static void fireAdditionalLibraryChanged(@NotNull Project project,
                                           @Nullable String presentableLibraryName,
                                           @NotNull Collection<? extends VirtualFile> oldRoots,
                                           @NotNull Collection<? extends VirtualFile> newRoots,
                                           @NotNull String libraryNameForDebug) {
    project.getMessageBus().syncPublisher(TOPIC).libraryRootsChanged(presentableLibraryName, oldRoots, newRoots, libraryNameForDebug);
  }
}
