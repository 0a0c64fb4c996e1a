// Stand-in for the host platform's BuiltInServerManager: the IDE's built-in HTTP server, a plain Netty server started by waitForStart(), serving the registered request handlers.
package org.jetbrains.ide;

import org.jetbrains.annotations.NotNull;

public class BuiltInServerManager {
  private static final BuiltInServerManager INSTANCE = new BuiltInServerManager();

  public static @NotNull BuiltInServerManager getInstance() {
    return INSTANCE;
  }

  private volatile io.netty.channel.Channel myServerChannel;

  /** The port of the started server; before it starts, the port setting rpc.port (the host's default 63342). */
  public int getPort() {
    io.netty.channel.Channel channel = myServerChannel;
    return channel != null ? ((java.net.InetSocketAddress)channel.localAddress()).getPort() : Integer.getInteger("rpc.port", 63342);
  }

  /**
   * Starts the built-in server once, a plain Netty HTTP server on the loopback address at the port setting rpc.port (0: any
   * free port); each request goes to the first registered com.intellij.httpRequestHandler that supports it and may serve it,
   * and is answered 404 when none does.
   */
  public synchronized @NotNull BuiltInServerManager waitForStart() {
    if (myServerChannel != null) return this;
    io.netty.channel.EventLoopGroup group = new io.netty.channel.MultiThreadIoEventLoopGroup(io.netty.channel.nio.NioIoHandler.newFactory());
    myServerChannel = new io.netty.bootstrap.ServerBootstrap()
      .group(group)
      .channel(io.netty.channel.socket.nio.NioServerSocketChannel.class)
      .childHandler(new io.netty.channel.ChannelInitializer<io.netty.channel.socket.SocketChannel>() {
        @Override
        protected void initChannel(io.netty.channel.socket.SocketChannel channel) {
          channel.pipeline().addLast(new io.netty.handler.codec.http.HttpServerCodec(),
                                     new io.netty.handler.codec.http.HttpObjectAggregator(1024 * 1024),
                                     new io.netty.handler.stream.ChunkedWriteHandler(),
                                     new io.netty.channel.SimpleChannelInboundHandler<io.netty.handler.codec.http.FullHttpRequest>() {
                                       @Override
                                       protected void channelRead0(io.netty.channel.ChannelHandlerContext context,
                                                                   io.netty.handler.codec.http.FullHttpRequest request) throws Exception {
                                         io.netty.handler.codec.http.QueryStringDecoder decoder = new io.netty.handler.codec.http.QueryStringDecoder(request.uri());
                                         for (HttpRequestHandler handler : HttpRequestHandler.EP_NAME.getExtensionList()) {
                                           if (handler.isSupported(request) && handler.isAccessible(request) && handler.process(decoder, request, context)) return;
                                         }
                                         org.jetbrains.io.Responses.send(io.netty.handler.codec.http.HttpResponseStatus.NOT_FOUND, context.channel(), request);
                                       }
                                     });
        }
      })
      .bind(java.net.InetAddress.getLoopbackAddress(), Integer.getInteger("rpc.port", 63342))
      .syncUninterruptibly()
      .channel();
    return this;
  }

  /** Whether the url points at the built-in server: a local host at its port. */
  public boolean isOnBuiltInWebServer(@org.jetbrains.annotations.Nullable com.intellij.util.Url url) {
    return url != null && url.getAuthority() != null && isOnBuiltInWebServerByAuthority(url.getAuthority());
  }

  public static boolean isOnBuiltInWebServerByAuthority(@NotNull String authority) {
    int colon = authority.lastIndexOf(':');
    if (colon < 0) return false;
    String host = authority.substring(0, colon);
    return authority.substring(colon + 1).equals(String.valueOf(INSTANCE.getPort()))
           && (host.equals("localhost") || host.equals("127.0.0.1") || host.equals("[::1]"));
  }
}
