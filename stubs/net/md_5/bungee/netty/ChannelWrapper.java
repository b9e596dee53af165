// Stand-in for the proxy host (not part of XCord): a client's netty channel and protocol state.
package net.md_5.bungee.netty;

import io.netty.channel.Channel;

import net.md_5.bungee.protocol.Protocol;

public class ChannelWrapper {

    private final Channel ch;
    private volatile Protocol protocol = Protocol.GAME;
    private volatile boolean closing;

    public ChannelWrapper(Channel ch) {
        this.ch = ch;
    }

    public Channel getHandle() {
        return ch;
    }

    public Channel getChannel() {
        return ch;
    }

    public void setProtocol(Protocol protocol) {
        this.protocol = protocol;
    }

    public boolean isClosing() {
        return closing;
    }

    public void close() {
        closing = true;
        ch.close();
    }
}
