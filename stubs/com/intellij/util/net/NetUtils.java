// Stand-in for the host platform's NetUtils: free local socket ports, asked of the system.
package com.intellij.util.net;

import java.io.IOException;
import java.net.ServerSocket;

public final class NetUtils {
  private NetUtils() {
  }

  public static int findAvailableSocketPort() throws IOException {
    return findAvailableSocketPorts(1)[0];
  }

  /** The sockets stay open until all ports are found, so the ports differ. */
  public static int[] findAvailableSocketPorts(int capacity) throws IOException {
    ServerSocket[] sockets = new ServerSocket[capacity];
    int[] ports = new int[capacity];
    try {
      for (int i = 0; i < capacity; i++) {
        sockets[i] = new ServerSocket(0);
        ports[i] = sockets[i].getLocalPort();
      }
    }
    finally {
      for (ServerSocket socket : sockets) {
        if (socket != null) socket.close();
      }
    }
    return ports;
  }
}
