// Stand-in for the host platform's AccessToken: a section closed with try-with-resources.
package com.intellij.openapi.application;

public abstract class AccessToken implements AutoCloseable {
  public static final AccessToken EMPTY_ACCESS_TOKEN = new AccessToken() {
    @Override
    public void finish() {
    }
  };

  @Override
  public final void close() {
    finish();
  }

  public abstract void finish();
}
