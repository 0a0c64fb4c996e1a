// Stand-in for the remote-servers API's RemoteServersManager: the application's servers, saved as XML
// (<remote-server name=".." type=".."><configuration>..</configuration></remote-server>) and loaded back.
package com.intellij.remoteServer.configuration;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.components.Service;
import com.intellij.remoteServer.ServerType;
import com.intellij.remoteServer.impl.configuration.RemoteServerImpl;
import com.intellij.util.xmlb.XmlSerializer;
import org.jdom.Element;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.List;

@Service
public final class RemoteServersManager implements PersistentStateComponent<Element> {
  private final List<RemoteServer<?>> myServers = new ArrayList<>();

  public static @NotNull RemoteServersManager getInstance() {
    return ApplicationManager.getApplication().getService(RemoteServersManager.class);
  }

  public @NotNull List<RemoteServer<?>> getServers() {
    return List.copyOf(myServers);
  }

  @SuppressWarnings("unchecked")
  public <C extends ServerConfiguration> @NotNull List<RemoteServer<C>> getServers(@NotNull ServerType<C> type) {
    List<RemoteServer<C>> result = new ArrayList<>();
    for (RemoteServer<?> server : myServers) {
      if (server instanceof RemoteServerImpl<?> impl && impl.getType() == type) result.add((RemoteServer<C>)server);
    }
    return result;
  }

  public <C extends ServerConfiguration> @Nullable RemoteServer<C> findByName(@NotNull String name, @NotNull ServerType<C> type) {
    for (RemoteServer<C> server : getServers(type)) {
      if (server.getName().equals(name)) return server;
    }
    return null;
  }

  public <C extends ServerConfiguration> @NotNull RemoteServer<C> createServer(@NotNull ServerType<C> type, @NotNull String name) {
    return new RemoteServerImpl<>(name, type, type.createDefaultConfiguration());
  }

  public <C extends ServerConfiguration> @NotNull RemoteServer<C> createServer(@NotNull ServerType<C> type) {
    return createServer(type, type.getPresentableName());
  }

  /**
   * Only adds the server to the list, without publishing serverAdded on RemoteServerListener.TOPIC
   * as the platform's manager does, so listeners on that topic hear nothing in this stub.
   */
  public void addServer(@NotNull RemoteServer<?> server) {
    myServers.add(server);
  }

  /**
   * Removes the server without publishing serverRemoved on RemoteServerListener.TOPIC, unlike the
   * platform's manager, which tells the topic's listeners.
   */
  public void removeServer(@NotNull RemoteServer<?> server) {
    myServers.remove(server);
  }

  @Override
  public @NotNull Element getState() {
    Element state = new Element("state");
    for (RemoteServer<?> server : myServers) {
      if (!(server instanceof RemoteServerImpl<?> impl)) continue;
      Object configurationState = ((ServerConfiguration)server.getConfiguration()).getSerializer().getState();
      Element configuration = new Element("configuration");
      if (configurationState != null) XmlSerializer.serializeObjectInto(configurationState, configuration);
      state.addContent(new Element("remote-server")
                         .setAttribute("name", server.getName())
                         .setAttribute("type", impl.getType().getId())
                         .addContent(configuration));
    }
    return state;
  }

  @SuppressWarnings({"unchecked", "rawtypes"})
  @Override
  public void loadState(@NotNull Element state) {
    myServers.clear();
    for (Element element : state.getChildren("remote-server")) {
      ServerType<?> type = ServerType.findServerType(element.getAttributeValue("type"));
      if (type == null) continue;
      RemoteServer<?> server = createServer(type, element.getAttributeValue("name"));
      PersistentStateComponent serializer = ((ServerConfiguration)server.getConfiguration()).getSerializer();
      Object loaded = serializer.getState();
      Element configuration = element.getChild("configuration");
      if (loaded != null && configuration != null) {
        XmlSerializer.deserializeInto(configuration, loaded);
        serializer.loadState(loaded);
      }
      myServers.add(server);
    }
  }
}
