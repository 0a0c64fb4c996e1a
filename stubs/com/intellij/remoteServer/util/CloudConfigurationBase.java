// Stand-in for the remote-servers API's CloudConfigurationBase: the configuration of a cloud (here Docker) connection.
package com.intellij.remoteServer.util;

public abstract class CloudConfigurationBase<Self extends CloudConfigurationBase<Self>> extends ServerConfigurationBase<Self> {
}
