// Stand-in for the Ruby plug-in's RubyVersionManagerHandlerBase: a Ruby version manager, known by its id.
package org.jetbrains.plugins.ruby.version.management;

import org.jetbrains.annotations.NotNull;

public class RubyVersionManagerHandlerBase {
  private final String myId;

  public RubyVersionManagerHandlerBase(@NotNull String id) {
    myId = id;
  }

  public @NotNull String getId() {
    return myId;
  }
}
