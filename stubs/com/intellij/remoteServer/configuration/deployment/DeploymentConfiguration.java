// Stand-in for the remote-servers API's DeploymentConfiguration: the settings of one deployment run configuration.
package com.intellij.remoteServer.configuration.deployment;

public abstract class DeploymentConfiguration {
}
