// Stand-in for the host platform's NativeSshAuthService: keeps the ssh askpass handlers by id, writes the askpass callback script and gives the built-in server's port that the script calls back to (the host's answering endpoint is not rebuilt).
package com.intellij.externalProcessAuthHelper;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.util.io.FileUtil;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.ide.BuiltInServerManager;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class NativeSshAuthService {
  private static final NativeSshAuthService INSTANCE = new NativeSshAuthService();

  private final Map<UUID, NativeSshGuiAuthenticator> myHandlers = new ConcurrentHashMap<>();

  public static @NotNull NativeSshAuthService getInstance() {
    return INSTANCE;
  }

  /** Keeps the handler under a new id until the parent is disposed. */
  public @NotNull UUID registerHandler(@NotNull NativeSshGuiAuthenticator handler, @NotNull Disposable parentDisposable) {
    UUID key = UUID.randomUUID();
    myHandlers.put(key, handler);
    Disposer.register(parentDisposable, () -> myHandlers.remove(key));
    return key;
  }

  /** The port of the built-in server (the host starts it with the IDE; here whoever serves it starts it). */
  public int getIdePort() {
    return BuiltInServerManager.getInstance().getPort();
  }

  /** Writes the generator's script into the temporary folder named by the script id and makes it executable. */
  public @NotNull File getCallbackScriptPath(@NotNull String scriptId, @NotNull ScriptGeneratorImpl generator, boolean useBatchFile)
    throws IOException {
    File script = new File(new File(System.getProperty("java.io.tmpdir"), scriptId), useBatchFile ? "askpass.bat" : "askpass.sh");
    FileUtil.createParentDirs(script);
    FileUtil.writeToFile(script, generator.commandLine(useBatchFile));
    if (!script.setExecutable(true)) throw new IOException("Cannot make " + script + " executable");
    return script;
  }
}
