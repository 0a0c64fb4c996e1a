// Stand-in for the host platform's WorkspaceModelTopics: the message bus topics of the workspace model.
package com.intellij.platform.backend.workspace;

import com.intellij.util.messages.Topic;

public final class WorkspaceModelTopics {
  public static final Topic<WorkspaceModelChangeListener> CHANGED = new Topic<>("workspace model changes", WorkspaceModelChangeListener.class);

  private WorkspaceModelTopics() {
  }
}
