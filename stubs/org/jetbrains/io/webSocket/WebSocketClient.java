// Stand-in for the host platform's WebSocketClient: a client connected to the built-in server over WebSocket; messages go out as text frames.
package org.jetbrains.io.webSocket;

import io.netty.buffer.ByteBuf;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.handler.codec.http.websocketx.TextWebSocketFrame;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.io.jsonRpc.Client;

public class WebSocketClient extends Client {
  public WebSocketClient(@NotNull Channel channel) {
    super(channel);
  }

  @Override
  public @NotNull ChannelFuture send(@NotNull ByteBuf message) {
    return channel.writeAndFlush(new TextWebSocketFrame(message));
  }
}
