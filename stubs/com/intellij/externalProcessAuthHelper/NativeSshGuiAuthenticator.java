// Stand-in for the host platform's NativeSshGuiAuthenticator: the askpass handler that would ask the user in a dialog; the dialog is not rebuilt, so it is only made and registered here.
package com.intellij.externalProcessAuthHelper;

import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;

public final class NativeSshGuiAuthenticator {
  public NativeSshGuiAuthenticator(@NotNull Project project,
                                   @NotNull PassthroughAuthenticationGate authenticationGate,
                                   @NotNull AuthenticationMode authenticationMode,
                                   boolean doNotRememberPasswords) {
  }
}
