// Stand-in for the proxy host (not part of XCord): passes each decoded packet to the handler, the
// packet's own handle first, then handle(PacketWrapper), and tells it when the channel closes.
package net.md_5.bungee.netty;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;

import net.md_5.bungee.protocol.PacketWrapper;

public class HandlerBoss extends ChannelInboundHandlerAdapter {

    private final ChannelWrapper channel;
    private final PacketHandler handler;

    public HandlerBoss(ChannelWrapper channel, PacketHandler handler) {
        this.channel = channel;
        this.handler = handler;
    }

    @Override
    public void channelRead(ChannelHandlerContext ctx, Object msg) throws Exception {
        PacketWrapper packet = (PacketWrapper) msg;
        if (handler.shouldHandle(packet)) {
            packet.packet.handle(handler);
            handler.handle(packet);
        }
    }

    @Override
    public void channelInactive(ChannelHandlerContext ctx) throws Exception {
        handler.disconnected(channel);
    }
}
