// Stand-in for the remote-servers API's ServerType: a kind of server (extension point com.intellij.remoteServer.type).
package com.intellij.remoteServer;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.remoteServer.configuration.ServerConfiguration;
import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.Icon;

public abstract class ServerType<C extends ServerConfiguration> {
  public static final ExtensionPointName<ServerType<?>> EP_NAME = ExtensionPointName.create("com.intellij.remoteServer.type");

  private final String myId;

  protected ServerType(@NotNull String id) {
    myId = id;
  }

  public final @NotNull String getId() {
    return myId;
  }

  public abstract @Nls @NotNull String getPresentableName();


  public abstract @NotNull Icon getIcon();

  public abstract @NotNull C createDefaultConfiguration();

  /** The help topic of the type's settings; the stand-in has no help, so the type's id stands for it. */
  public @NotNull String getHelpTopic() {
    return getId();
  }

  public static @Nullable ServerType<?> findServerType(@NotNull String id) {
    return EP_NAME.findFirstSafe(type -> type.getId().equals(id));
  }
}
