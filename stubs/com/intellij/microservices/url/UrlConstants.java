// Stand-in for the microservices plug-in's UrlConstants: the HTTP schemes and method names it knows.
package com.intellij.microservices.url;

import java.util.List;

public final class UrlConstants {
  public static final List<String> HTTP_SCHEMES = List.of("http://", "https://");
  public static final List<String> WS_SCHEMES = List.of("ws://", "wss://");
  public static final List<String> HTTP_METHODS = List.of("GET", "HEAD", "POST", "PUT", "DELETE", "CONNECT", "OPTIONS", "TRACE", "PATCH");

  private UrlConstants() {
  }
}
