// Stand-in for the microservices plug-in's EndpointsViewListener: told when the endpoints a project offers change.
package com.intellij.microservices.endpoints;

import com.intellij.openapi.project.Project;
import com.intellij.util.messages.Topic;
import org.jetbrains.annotations.NotNull;

public interface EndpointsViewListener {
  Topic<EndpointsViewListener> TOPIC = new Topic<>("Endpoints view changes", EndpointsViewListener.class);

  void endpointsChanged(@NotNull ChangeEvent event);

  enum ChangeType {
    ITEMS,
    FILTERS
  }

  final class ChangeEvent {
    private final Project myProject;
    private final ChangeType myType;

    public ChangeEvent(@NotNull Project project, @NotNull ChangeType type) {
      myProject = project;
      myType = type;
    }

    public @NotNull Project getProject() {
      return myProject;
    }

    public @NotNull ChangeType getType() {
      return myType;
    }
  }
}
