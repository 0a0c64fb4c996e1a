// Stand-in for the version control log's VcsLogObjectsFactory: makes the log's value objects (users) for a project.
package com.intellij.vcs.log;

import com.intellij.openapi.components.Service;
import org.jetbrains.annotations.NotNull;

@Service(Service.Level.PROJECT)
public final class VcsLogObjectsFactory {
  public @NotNull VcsUser createUser(@NotNull String name, @NotNull String email) {
    return new User(name, email);
  }

  private record User(@NotNull String getName, @NotNull String getEmail) implements VcsUser {
  }
}
