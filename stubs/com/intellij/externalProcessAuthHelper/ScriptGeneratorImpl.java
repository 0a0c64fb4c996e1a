// Stand-in for the host platform's ScriptGeneratorImpl: the askpass script, which sends the prompt to the IDE's port named by the environment and prints the answer.
package com.intellij.externalProcessAuthHelper;

import org.jetbrains.annotations.NotNull;

public final class ScriptGeneratorImpl {
  public @NotNull String commandLine(boolean useBatchFile) {
    String url = useBatchFile
                 ? "http://127.0.0.1:%INTELLIJ_SSH_ASKPASS_PORT%/api/askpass/%INTELLIJ_SSH_ASKPASS_HANDLER%"
                 : "http://127.0.0.1:$INTELLIJ_SSH_ASKPASS_PORT/api/askpass/$INTELLIJ_SSH_ASKPASS_HANDLER";
    return useBatchFile
           ? "@echo off\r\ncurl -sf --data-binary \"%~1\" \"" + url + "\"\r\n"
           : "#!/bin/sh\nexec curl -sf --data-binary \"$1\" \"" + url + "\"\n";
  }
}
