// Stand-in for the host platform's RemoteSdkAdditionalData: a remote SDK's data, holding the credentials of its connection.
package com.intellij.remote;

import com.intellij.openapi.projectRoots.SdkAdditionalData;
import com.intellij.remote.ext.CredentialsCase;
import org.jetbrains.annotations.NotNull;

public interface RemoteSdkAdditionalData<T> extends SdkAdditionalData {
  /** The credentials of the SDK's connection (an SSH host, a Docker Compose service, ...). */
  @NotNull Object getConnectionCredentials();

  /** Hands the connection's credentials to the cases that handle their kind. */
  @SuppressWarnings({"rawtypes", "unchecked"})
  default void switchOnConnectionType(CredentialsCase<?>... cases) {
    Object credentials = getConnectionCredentials();
    for (CredentialsCase credentialsCase : cases) {
      if (credentialsCase.getCredentialsClass().isInstance(credentials)) credentialsCase.process(credentials);
    }
  }
}
