// Stand-in for the host platform's DeferredRemoteProcess: a remote process that is still being started; each call waits for it.
package com.intellij.remote;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.concurrency.Promise;

import java.io.InputStream;
import java.io.OutputStream;

public class DeferredRemoteProcess extends RemoteProcess {
  private final Promise<? extends RemoteProcess> myPromise;

  public DeferredRemoteProcess(@NotNull Promise<? extends RemoteProcess> promise) {
    myPromise = promise;
  }

  private @NotNull RemoteProcess get() {
    try {
      return myPromise.blockingGet(Integer.MAX_VALUE);
    }
    catch (Exception e) {
      throw new RuntimeException(e);
    }
  }

  @Override
  public OutputStream getOutputStream() {
    return get().getOutputStream();
  }

  @Override
  public InputStream getInputStream() {
    return get().getInputStream();
  }

  @Override
  public InputStream getErrorStream() {
    return get().getErrorStream();
  }

  @Override
  public int waitFor() throws InterruptedException {
    return get().waitFor();
  }

  @Override
  public int exitValue() {
    return get().exitValue();
  }

  @Override
  public void destroy() {
    get().destroy();
  }
}
