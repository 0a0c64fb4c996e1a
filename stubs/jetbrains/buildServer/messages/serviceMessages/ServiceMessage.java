// Stand-in for TeamCity's service-messages library (no registry serves it): one ##teamcity[name key='value' ...] message, its name and attributes.
package jetbrains.buildServer.messages.serviceMessages;

import org.jetbrains.annotations.NotNull;

import java.util.Map;

public class ServiceMessage {
  private final String myMessageName;
  private final Map<String, String> myAttributes;

  public ServiceMessage(@NotNull String messageName, @NotNull Map<String, String> attributes) {
    myMessageName = messageName;
    myAttributes = attributes;
  }

  public @NotNull String getMessageName() {
    return myMessageName;
  }

  public @NotNull Map<String, String> getAttributes() {
    return myAttributes;
  }
}
