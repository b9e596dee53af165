/*
 * Verifies a joining player before connectToServer sends them on, by running a short packet
 * exchange on the BOT_CHECK protocol. handle(PacketWrapper) waits until isVerified() holds,
 * meaning markVerified ran and, unless the config skips them, client settings and a plugin message
 * arrived. Without VerifyV2 it then finishes directly or sends a keep-alive ping challenge. With
 * VerifyV2 it sends the brand packet and a teleport to a random Y, then watches the client fall: a
 * landing at 4.25 triggers a second teleport plus keep-alive, and its reply leads to the
 * challenge. recordPing compares each keep-alive round trip with the TCP RTT and calls finish;
 * failVerification counts violations per host and disconnects.
 */
package unnamed;

import gnu.trove.map.TIntObjectMap;
import gnu.trove.map.hash.TIntObjectHashMap;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.UnpooledByteBufAllocator;
import io.netty.channel.Channel;

import java.util.concurrent.ThreadLocalRandom;
import java.util.concurrent.TimeUnit;

import net.md_5.bungee.BungeeCord;
import net.md_5.bungee.UserConnection;
import net.md_5.bungee.api.event.PlayerDisconnectEvent;
import net.md_5.bungee.api.event.SettingsChangedEvent;
import net.md_5.bungee.connection.InitialHandler;
import net.md_5.bungee.netty.ChannelWrapper;
import net.md_5.bungee.netty.PacketHandler;
import net.md_5.bungee.netty.PipelineUtils;
import net.md_5.bungee.protocol.PacketWrapper;
import net.md_5.bungee.protocol.Protocol;
import net.md_5.bungee.protocol.ProtocolConstants;
import net.md_5.bungee.protocol.ProtocolConstants.Direction;
import net.md_5.bungee.protocol.packet.ClientSettings;
import net.md_5.bungee.protocol.packet.KeepAlive;
import net.md_5.bungee.protocol.packet.Login;
import net.md_5.bungee.protocol.packet.PlayerPosition;
import net.md_5.bungee.protocol.packet.PlayerPositionAndLook;
import net.md_5.bungee.protocol.packet.PluginMessage;
import net.md_5.bungee.protocol.packet.RawDataPacket;

public abstract class BotCheckHandler extends PacketHandler {

    /**
     * Filled by loginRewriter's preprocess with the dimension read from a Login packet, keyed by
     * protocol version; static, so every handler instance shares it.
     */
    protected static final TIntObjectMap<Object> dimensionByVersion = new TIntObjectHashMap<>();
    private static final PacketRegistry<RawDataPacket> clientBrandRewriter = new CompressingEncoder<>(RawDataPacket.class, Direction.TO_CLIENT, "CBP_1");
    /**
     * Decodes the Login packet for fromVersion, records its dimension, rewrites entity id and both
     * distances, then re-encodes it as packet id plus body.
     */
    protected static final PacketRegistry<RawDataPacket> loginRewriter = new CompressingEncoder<RawDataPacket>(RawDataPacket.class, Direction.TO_CLIENT, "DBP_1_0_1") {

        @Override
        public ByteBuf preprocess(ByteBuf in, Class packetClass, Direction direction, int fromVersion, int toVersion) {
            ByteBuf newBuf = UnpooledByteBufAllocator.DEFAULT.heapBuffer(in.readableBytes());
            Login login = new Login();
            login.read(in, direction, fromVersion);
            // The input buffer is released here, so callers must not touch it after preprocess
            // returns.
            in.release();
            // Stores the dimension for every supported version v with fromVersion <= v < toVersion.
            // The break relies on the versions being in ascending order.
            for (int version : ProtocolConstants.SUPPORTED_VERSION_IDS) {
                if (version < fromVersion) {
                    continue;
                }

                if (version >= toVersion) {
                    break;
                }

                dimensionByVersion.put(version, login.getDimension());
            }

            login.setEntityId(-100);
            login.setViewDistance(1);
            login.setSimulationDistance(1);
            // The VarInt packet id for fromVersion goes first, so the result is id followed by the
            // rewritten Login body.
            VarIntCodec.writeVarInt(newBuf, Protocol.GAME.TO_CLIENT.getId(Login.class, fromVersion));
            login.write(newBuf, direction, fromVersion);
            return newBuf;
        }
    };
    protected final int protocolVersion;
    protected final UserConnection userConnection;
    protected final InitialHandler initialHandler;
    /**
     * Run once by markVerified and then cleared; handle(PacketWrapper) only does its work while
     * this is non-null.
     */
    protected Runnable onVerified;
    protected volatile boolean verified = false;
    /**
     * Starts true when brand verification is off, so isVerified() does not wait for a plugin
     * message; settingsReceived below works the same way for client settings.
     */
    protected volatile boolean payloadReceived = !XCord.getConfig().isVerifyBrand();
    protected volatile boolean settingsReceived = !XCord.getConfig().isVerifyPackets();
    /**
     * Stays -1 until recordPing runs; finish compares this against max-ping.
     */
    private int ping = -1;
    protected int clientVersion;

    // Flags
    private boolean botCheckSent = false;
    /**
     * Counts second-stage teleports. The fall-delta tracking runs only while it is 0, and check 4
     * fails once it passes max-violations-for-blacklist.
     */
    private int wrongMoveCount = 0;
    // Y-Verify
    private int expectedY = 0;
    protected int keepAliveId = -1;
    protected boolean awaitingKeepAlive = false;
    protected boolean keepAliveAnswered = false;
    // Advanced
    private double lastY;
    /**
     * Holds the previous Y delta. Starting at 5000 lets the first downward step count. With deltas
     * -0.08, -0.16, -0.23, only the last two raise fastDropCount, because each is lower than the
     * one before and below -0.1.
     */
    private double previousYDelta = 5_000;
    private int fastDropCount = 0;
    private long keepAliveSentTime = 0;
    // Hop-Check
    private boolean hopCheckEnabled = true;
    /**
     * challengeSent stops the login-finishing branch from running again and lets recordPing call
     * finish; awaitingChallenge stays true until the matching keep-alive reply arrives.
     */
    private boolean challengeSent = false;
    private boolean awaitingChallenge = false;
    private long challengeSentTime = 0;
    // Hop-Control
    private int challengeId = 0, attempts = 0;
    private boolean hopPassed = false;
    /**
     * Counts keep-alive replies whose id matches neither pending check.
     */
    private int badIdCount = 0;

    public BotCheckHandler(InitialHandler initialHandler, UserConnection userConnection, int protocolVersion, int clientVersion, Runnable onVerified) {
        this.initialHandler = initialHandler;
        this.userConnection = userConnection;
        this.protocolVersion = protocolVersion;
        this.clientVersion = clientVersion;
        this.onVerified = onVerified;
    }

    /**
     * Without compression, or when clientVersion is 5 or less, the buffer goes through the whole
     * channel pipeline. Otherwise it is written from the "compress" context, so it passes only the
     * outbound handlers on the socket side of compress. In merged-pipeline mode a frame prepender
     * is inserted for this one write, so the bytes get a length prefix, and is removed right after
     * so later traffic is unaffected.
     */
    protected void writeCompressed(Channel channel, ByteBuf buf) {
        if (!(BungeeCord.getInstance().getConfig().getCompressionThreshold() > 0 && clientVersion > 5)) {
            channel.writeAndFlush(buf, userConnection.getCh().getChannel().voidPromise());
        } else {
            // Write through the compression handler
            if (XCord.getConfig().isMergedEncodingPipeline()) {
                channel.pipeline().addBefore("compress", "frame-prepender", PipelineUtils.framePrepender);
                channel.pipeline().context("compress").writeAndFlush(buf, userConnection.getCh().getChannel().voidPromise());
                channel.pipeline().remove("frame-prepender");
            } else {
                userConnection.getCh().getHandle().pipeline().context("compress").writeAndFlush(buf, userConnection.getCh().getChannel().voidPromise());
            }

        }
    }

    public void setHopCheckEnabled(boolean hopCheckEnabled) {
        this.hopCheckEnabled = hopCheckEnabled;
    }

    /**
     * Called with a keep-alive round trip in ms from both the drop test and the hop challenge. If
     * the ping exceeds ignore-below-this-ping and exceeds the TCP RTT by more than the leniency,
     * the client is kicked once attempts reaches max-attempts (proxy-check-2); otherwise another
     * challenge is scheduled. For example, ping 180 and rtt 40 give 140, which fails with leniency 100.
     */
    public void recordPing(int ping) {
        this.ping = ping;
        // Counted before any check, so the drop-test ping also counts toward max-attempts.
        attempts++;
        // The challenge is skipped, and hopPassed is set, when the hop check is off, has already
        // passed, the ping is at or below ignore-below-this-ping, or the channel is no longer
        // active.
        if (hopCheckEnabled && !hopPassed && ping > XCord.getConfig().getProxyCheck2IgnoreBelowPing() && userConnection.getCh().getHandle().isActive()) {
            // Require PING over threshold
            int rtt = PipelineUtils.CHANNEL_UTILITY.getRtt(userConnection.getCh().getHandle());
            if (ping - rtt > XCord.getConfig().getProxyCheck2Leniency()) {
                // Require MAX+ difference in PING vs TCP-RTT
                if (attempts >= XCord.getConfig().getProxyCheck2MaxAttempts()) {
                    // Switched back to GAME before disconnecting, as failVerification also does.
                    userConnection.getCh().setProtocol(Protocol.GAME);
                    System.out.println("Disconnected " + userConnection.getName() + ", failed verification (VerifyV2): 'block-potential-proxies-2' " +
                            "[Disable in XCord.yml if incorrect] --> " + (ping - rtt));
                    // Every failure raises the host's VERIFY count; the address is reported only
                    // past max-violations-for-blacklist.
                    if (XCord.getRuleChecker().getHostRecord(userConnection.getAddress().getHostString()).increment(DetectionReason.VERIFY, 1) > XCord.getConfig().getVerifyMaxViolations()) {
                        XCord.getFilterService().report(userConnection.getAddress(), DetectionReason.VERIFY_BLOCK_PROXY_2);
                    }

                    userConnection.disconnect(XCord.getDosMonitor().getVerifyKickMessage());
                } else { // The proxy might be hopping ... wait and send a challenge packet to check RTT
                    // Each retry runs on the channel's event loop after proxy-check-2 interval and
                    // re-checks isActive, because the connection may close while it waits.
                    userConnection.getCh().getHandle().eventLoop().schedule(() -> {
                        if (userConnection.getCh().getHandle().isActive()) {
                            sendChallenge();
                        }
                    }, XCord.getConfig().getProxyCheck2Interval(), TimeUnit.MILLISECONDS);
                }
            } else {
                hopPassed = true;
            }
        } else {
            hopPassed = true;
        }

        // The drop-test ping alone never finishes, because challengeSent is still false then;
        // finish runs only after a challenge reply, or after a later retry once hopPassed is set.
        if (hopPassed && challengeSent) {
            finish();
        }
    }

    @Override
    public void handle(PluginMessage message) throws Exception {
        payloadReceived = true;
        initialHandler.relayMessage(message);
    }

    @Override
    public void handle(KeepAlive alive) throws Exception {
        // A reply matching the pending drop-test id times from keepAliveSentTime; one matching the
        // pending challenge times from challengeSentTime. Math.max keeps the ping at least 1 ms.
        if (awaitingKeepAlive && keepAliveId == alive.getRandomId()) {
            keepAliveAnswered = true;
            recordPing((int) Math.max(1, System.currentTimeMillis() - keepAliveSentTime));
        } else if (!awaitingChallenge || challengeId != alive.getRandomId()) {
            // Ids 0 and 1 are ignored; any other unexpected id is counted, and the sixth one fails
            // check 5.
            if (alive.getRandomId() > 1 && ++badIdCount > 5) {
                failVerification(5);
            }
        } else {
            awaitingChallenge = false;
            recordPing((int) Math.max(1, System.currentTimeMillis() - challengeSentTime));
        }
    }

    /**
     * Nothing happens if the channel is already closing. A ping of -1, when none was recorded,
     * always passes the max-ping test.
     */
    protected void finish() {
        if (!userConnection.getCh().isClosing()) {
            if (XCord.getConfig().getMaxPing() < ping) {
                userConnection.disconnect(XCord.getDosMonitor().getMaxYKickMessage());
            } else {
                if (XCord.getConfig().isVerifyV2Enabled()) {
                    XCord.getRuleChecker().registerVerified(userConnection.getName(), userConnection.getAddress().getAddress().getHostAddress());
                    if (clientVersion < 759)
                    {
                        userConnection.unsafe().sendPacket(XCord.getConfig().getVerifiedPacket());
                    }
                }

                // GAME must be set before connectToServer so later packets are no longer handled
                // as BOT_CHECK.
                userConnection.getCh().setProtocol(Protocol.GAME); // Remove BotCheck Protocol
                connectToServer();
            }
        }
    }

    @Override
    public boolean shouldHandle(PacketWrapper wrapper) throws Exception {
        // Always true, so every packet reaches handle(PacketWrapper) during the check.
        return true;
    }

    @Override
    public void handle(ClientSettings settings) throws Exception {
        // Marks the settings part of isVerified() and stores the settings on the connection before
        // firing SettingsChangedEvent.
        settingsReceived = true;
        userConnection.setSettings(settings);
        SettingsChangedEvent event = new SettingsChangedEvent(userConnection);
        BungeeCord.getInstance().getPluginManager().callEvent(event);
    }

    /**
     * Clearing onVerified makes the callback run at most once for each value assigned to it.
     */
    protected void markVerified() {
        verified = true;
        if (onVerified != null) {
            onVerified.run();
            onVerified = null;
        }
    }

    /**
     * The id is drawn from 0 to 999. challengeSentTime is set in the write listener, so the ping
     * is measured from when the write completes.
     */
    private void sendChallenge() {
        challengeSent = true;
        awaitingChallenge = true;
        challengeId = ThreadLocalRandom.current().nextInt(1_000);
        userConnection.getCh().getHandle().writeAndFlush(new KeepAlive(challengeId)).addListener(future -> challengeSentTime = System.currentTimeMillis());
    }

    @Override
    public void handle(PacketWrapper wrapper) throws Exception {
        super.handle(wrapper);

        // Runs only after the client passed isVerified(), while onVerified is still set and before
        // any challenge was sent.
        if (isVerified() && onVerified != null && !challengeSent)  // Login finishing
        {
            if (!XCord.getConfig().isVerifyV2Enabled()) {
                // No BotCheck
                if (!hopCheckEnabled || hopPassed) {
                    finish();
                } else {
                    sendChallenge();
                }
            } else if (!botCheckSent) {
                Channel handle = userConnection.getCh().getHandle();
                userConnection.getCh().setProtocol(Protocol.BOT_CHECK);
                botCheckSent = true;
                writeCompressed(handle, clientBrandRewriter.getPacket(clientVersion).getRawData().copy());

                // expectedY is 8 plus 0 to 5, so 8 to 13; for example nextInt returning 3 gives Y
                // 11.
                handle.write(new PlayerPositionAndLook(8, expectedY = (8 + ThreadLocalRandom.current().nextInt(6)), 8, 0, 0, 5, false));
                lastY = expectedY;

                if (clientVersion < 759)
                {
                    handle.write(XCord.getConfig().getVerifyingPacket());
                }
                handle.flush();
            } else if (wrapper.packet instanceof PlayerPosition) {
                PlayerPosition packet = (PlayerPosition) wrapper.packet;
                // The echo of the second teleport ends the test once the keep-alive was answered:
                // fewer than 6 fast drops fails check 2, otherwise the run finishes or sends the
                // hop challenge. If the keep-alive is still unanswered, the packet falls through
                // to the checks below.
                if (wrapper.packet instanceof PlayerPositionAndLook && awaitingKeepAlive && packet.getY() == expectedY) {
                    awaitingKeepAlive = false;
                    if (keepAliveAnswered) {
                        if (fastDropCount < 6) { // Poor fall rate
                            failVerification(2);
                        } else {
                            if (!hopCheckEnabled) {
                                finish(); // NO PING
                            } else {
                                sendChallenge();
                            }
                        }
                        return;
                    }
                }

                // Landing exactly at Y 4.25 starts the second stage: a teleport 5 above lastY plus
                // a keep-alive for the ping. For example, lastY 4.3 gives (int) 9.3 = 9. Once
                // wrongMoveCount exceeds max-violations-for-blacklist, check 4 fails.
                if (!awaitingKeepAlive && packet.isOnGround() && packet.getY() == 4.25) {
                    // Simulate projected drop ..
                    if (wrongMoveCount > XCord.getConfig().getVerifyMaxViolations()) {
                        failVerification(4);
                        return;
                    }
                    keepAliveAnswered = false;
                    awaitingKeepAlive = true;
                    keepAliveId = ThreadLocalRandom.current().nextInt(1_000);
                    expectedY = (int) (lastY + 5);
                    wrongMoveCount++;
                    userConnection.getCh().getHandle().write(new PlayerPositionAndLook(8, expectedY, 8, 0, 0, 6 + wrongMoveCount, false));
                    userConnection.getCh().getHandle().write(new KeepAlive(keepAliveId));
                    userConnection.getCh().getHandle().flush();
                    keepAliveSentTime = System.currentTimeMillis();
                } else if (XCord.getConfig().isAdvancedLobbyCheckEnabled() && ((packet.isOnGround() && packet.getY() < 5.0 && packet.getY() != 4.25) || packet.getY() < 4.25)) {
                    // Fell through floor
                    failVerification(1);
                } else if (wrongMoveCount == 0 && packet.getY() > 5 && packet.getY() != expectedY) {
                    double delta = packet.getY() - lastY;
                    if (delta < previousYDelta && delta < -0.1) {
                        fastDropCount++;
                    }

                    if (delta <= -5.00) // Fall speed is too fast
                    {
                        failVerification(5);
                        return;
                    } else {
                        // previousYDelta changes only when the delta did not fail, so every
                        // comparison is against the last accepted step.
                        previousYDelta = delta;
                    }
                }

                // Update Packet Y
                lastY = packet.getY();
            }
        }
    }

    private void failVerification(int checkId) {
        // Counts a VERIFY violation for the host and reports it, tagged with the check id, only
        // once the count passes max-violations-for-blacklist; the player is always disconnected.
        userConnection.getCh().setProtocol(Protocol.GAME);
        System.out.println("Disconnected " + userConnection.getName() + ", failed advanced-verify bot-check ID:" + checkId);
        if (XCord.getRuleChecker().getHostRecord(userConnection.getAddress().getHostString()).increment(DetectionReason.VERIFY, 1) > XCord.getConfig().getVerifyMaxViolations()) {
            XCord.getFilterService().reportWithTag(userConnection.getAddress(), DetectionReason.VERIFY, "Verify-" + checkId);
        }
        userConnection.disconnect(XCord.getDosMonitor().getBotCheckKickMessage());
    }

    public Runnable getOnVerified() {
        return onVerified;
    }

    public abstract void connectToServer();

    public boolean isVerified() {
        // All three flags must hold; the last two start true when their config checks are off.
        return verified && settingsReceived && payloadReceived;
    }

    public int getPing() {
        return ping;
    }

    @Override
    public void disconnected(ChannelWrapper channel) throws Exception {
        // PlayerDisconnectEvent is fired only with always-fire-quit-event on, and not for a
        // passthrough-then-kick connection. Exceptions from listeners are printed only in debug
        // mode, and the channel is closed in every case.
        if (userConnection.getPendingConnection() == null ||
                !userConnection.getPendingConnection().isPassthroughThenKick()) {
            if (XCord.getConfig().isAlwaysFireQuitEvent()) {
                try {
                    PlayerDisconnectEvent event = new PlayerDisconnectEvent(userConnection);
                    BungeeCord.getInstance().getPluginManager().callEvent(event);
                } catch (Exception ex) {
                    if (XCord.getConfig().isDebugMode()) {
                        ex.printStackTrace();
                    }
                }
            }
        }
        userConnection.getCh().close();
    }

    /**
     * One-line status for diagnostics, built from the pending connection's version and the three
     * verification flags plus the ping.
     */
    public String describeState() {
        return "Protocol: " + userConnection.getPendingConnection().getVersion() + " > Sent-Initials: " + settingsReceived + " > Sent-Payload: " + payloadReceived + " > Verified: " + verified + " Ping: " + ping;
    }
}
