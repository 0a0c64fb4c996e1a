// Stand-in for the remote-servers API's ServerConfigurationBase: a configuration bean that is its own saved state.
package com.intellij.remoteServer.util;

import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.remoteServer.configuration.ServerConfiguration;
import com.intellij.util.xmlb.XmlSerializerUtil;
import org.jetbrains.annotations.NotNull;

/**
 * Is its own saved state: loading copies the saved bean's fields onto this object.
 */
public abstract class ServerConfigurationBase<Self extends ServerConfigurationBase<Self>> extends ServerConfiguration
  implements PersistentStateComponent<Self> {

  @Override
  public @NotNull PersistentStateComponent<?> getSerializer() {
    return this;
  }

  @SuppressWarnings("unchecked")
  @Override
  public Self getState() {
    return (Self)this;
  }

  @Override
  public void loadState(@NotNull Self state) {
    XmlSerializerUtil.copyBean(state, this);
  }
}
