/*
 * Asks the user for a replica count and scales the Compose service to it. The dialog starts at
 * "1", and its validator accepts only text that parses as an int greater than zero. This means the
 * later parseInt only ever sees a value the dialog has already checked.
 */
package com.intellij.docker.action.compose;

import com.intellij.docker.i18n.DockerBundle;
import com.intellij.docker.runtimes.ComposeServiceRuntime;
import com.intellij.openapi.ui.InputValidator;
import com.intellij.openapi.ui.Messages;
import com.intellij.remoteServer.util.ServerRuntimeException;

import org.jetbrains.annotations.NotNull;

class ComposeScaleAction extends ComposeServiceActionBase {
  ComposeScaleAction() {
    super(false);
  }

  @Override
  protected void doActionPerformed(@NotNull ComposeServiceRuntime serviceRuntime) throws ServerRuntimeException {
    String message = DockerBundle.message("ComposeScaleAction.Dialog.message");
    String title = DockerBundle.message("ComposeScaleAction.Dialog.title");
    String scaleNumber = Messages.showInputDialog(message, title, null, "1", new InputValidator() {
      @Override
      public boolean checkInput(String inputString) {
        try {
          int scaleValue = Integer.parseInt(inputString);
          if (scaleValue <= 0) return false;
        }
        catch (NumberFormatException e) {
          return false;
        }
        return true;
      }

      @Override
      public boolean canClose(String inputString) {
        // Closing runs the same check, so OK cannot dismiss the dialog while the text is empty,
        // non-numeric, zero or negative.
        return checkInput(inputString);
      }
    });
    // A null result means the dialog was cancelled, so nothing is scaled.
    if (scaleNumber == null) return;

    serviceRuntime.scaleService(Integer.parseInt(scaleNumber));
  }
}
