// Stand-in for the host platform's WebSocketHandshakeHandler: upgrades a request of the built-in server to WebSocket and hands the client's text messages to the message server.
package org.jetbrains.io.webSocket;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelPipeline;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.handler.codec.http.FullHttpRequest;
import io.netty.handler.codec.http.HttpHeaderNames;
import io.netty.handler.codec.http.HttpHeaderValues;
import io.netty.handler.codec.http.HttpMethod;
import io.netty.handler.codec.http.QueryStringDecoder;
import io.netty.handler.codec.http.websocketx.CloseWebSocketFrame;
import io.netty.handler.codec.http.websocketx.PingWebSocketFrame;
import io.netty.handler.codec.http.websocketx.PongWebSocketFrame;
import io.netty.handler.codec.http.websocketx.TextWebSocketFrame;
import io.netty.handler.codec.http.websocketx.WebSocketFrame;
import io.netty.handler.codec.http.websocketx.WebSocketServerHandshaker;
import io.netty.handler.codec.http.websocketx.WebSocketServerHandshakerFactory;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.ide.HttpRequestHandler;
import org.jetbrains.io.jsonRpc.Client;
import org.jetbrains.io.jsonRpc.MessageServer;

public abstract class WebSocketHandshakeHandler extends HttpRequestHandler {
  @Override
  public boolean isSupported(@NotNull FullHttpRequest request) {
    return request.method() == HttpMethod.GET
           && request.headers().containsValue(HttpHeaderNames.UPGRADE, HttpHeaderValues.WEBSOCKET, true);
  }

  @Override
  public boolean process(@NotNull QueryStringDecoder urlDecoder, @NotNull FullHttpRequest request, @NotNull ChannelHandlerContext context) {
    String location = "ws://" + request.headers().get(HttpHeaderNames.HOST) + urlDecoder.path();
    WebSocketServerHandshaker handshaker = new WebSocketServerHandshakerFactory(location, null, false).newHandshaker(request);
    if (handshaker == null) {
      WebSocketServerHandshakerFactory.sendUnsupportedVersionResponse(context.channel());
      return true;
    }
    WebSocketClient client = new WebSocketClient(context.channel());
    MessageServer messageServer = getMessageServer();
    ChannelPipeline pipeline = context.pipeline();
    pipeline.addLast(new SimpleChannelInboundHandler<WebSocketFrame>() {
      @Override
      protected void channelRead0(ChannelHandlerContext frameContext, WebSocketFrame frame) {
        if (frame instanceof TextWebSocketFrame text) {
          messageServer.messageReceived(client, text.text());
        }
        else if (frame instanceof PingWebSocketFrame) {
          frameContext.writeAndFlush(new PongWebSocketFrame(frame.content().retain()));
        }
        else if (frame instanceof CloseWebSocketFrame) {
          handshaker.close(frameContext.channel(), (CloseWebSocketFrame)frame.retain());
        }
      }

      @Override
      public void channelInactive(ChannelHandlerContext frameContext) {
        disconnected(client);
      }
    });
    handshaker.handshake(context.channel(), request);
    return true;
  }

  protected abstract @NotNull MessageServer getMessageServer();

  public abstract void disconnected(@NotNull Client client);
}
