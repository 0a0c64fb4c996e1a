// Stand-in for the host platform's IdeaPluginDescriptorImpl: a plug-in descriptor as read, with its extension elements by extension point.
package com.intellij.ide.plugins;

import com.intellij.openapi.extensions.PluginId;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class IdeaPluginDescriptorImpl implements IdeaPluginDescriptor {
  private final PluginId myId;
  private final Map<String, List<Object>> myEpNameToExtensionElements = new LinkedHashMap<>();
  private final ContainerDescriptor myAppContainerDescriptor = new ContainerDescriptor();

  public IdeaPluginDescriptorImpl(@NotNull PluginId id) {
    myId = id;
  }

  @Override
  public @NotNull PluginId getPluginId() {
    return myId;
  }

  @Override
  public @Nullable String getName() {
    return myId.getIdString();
  }

  @Override
  public @Nullable String getVersion() {
    return null;
  }

  /** The extension elements of the descriptor, by qualified extension point name. */
  public @NotNull Map<String, List<Object>> getUnsortedEpNameToExtensionElements() {
    return myEpNameToExtensionElements;
  }

  public @NotNull ContainerDescriptor getAppContainerDescriptor() {
    return myAppContainerDescriptor;
  }

  /** The application-level part of a descriptor. */
  public static final class ContainerDescriptor {
    private Map<String, List<Object>> myExtensions;

    public @Nullable Map<String, List<Object>> getExtensions() {
      return myExtensions;
    }
  }
}
