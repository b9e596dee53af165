/*
 * Drives the bot check end to end with scripted clients against a proxy started once for the whole
 * class. Each Client wraps an EmbeddedChannel with a fixed remote address in a UserConnection and
 * starts the check; send writes packets inbound, and next reads the check's replies outbound in
 * order. join, fallAndLand and answerChallenge follow the steps a passing client takes, and tests
 * cut short or vary them to make the check fail. Settings changed with TestProxy.set are restored
 * in finally blocks because the proxy stays shared between tests.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.netty.buffer.ByteBuf;
import io.netty.channel.embedded.EmbeddedChannel;

import java.net.InetSocketAddress;
import java.net.SocketAddress;

import net.md_5.bungee.UserConnection;
import net.md_5.bungee.connection.InitialHandler;
import net.md_5.bungee.netty.ChannelWrapper;
import net.md_5.bungee.protocol.DefinedPacket;
import net.md_5.bungee.protocol.PacketWrapper;
import net.md_5.bungee.protocol.packet.ClientSettings;
import net.md_5.bungee.protocol.packet.KeepAlive;
import net.md_5.bungee.protocol.packet.PlayerPosition;
import net.md_5.bungee.protocol.packet.PlayerPositionAndLook;
import net.md_5.bungee.protocol.packet.PluginMessage;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class BotCheckTest {

    /**
     * Each step falls 0.1 further than the last, 2.7 blocks in all; the Slow client's even -0.3
     * steps cover 1.8 and fail.
     */
    private static final double[] FAST_FALL = {-0.2, -0.3, -0.4, -0.5, -0.6, -0.7};

    @BeforeAll
    static void start() throws Exception {
        TestProxy.start();
    }

    /**
     * A scripted client, handed over by the host's login as the proxy does.
     */
    private static final class Client {
        final String name;
        final EmbeddedChannel channel;
        final int version;
        /**
         * Starts from the spawn position the check sends and follows every step fallAndLand sends.
         */
        double y;

        Client(String name, String ip, int version) {
            InetSocketAddress address = new InetSocketAddress(ip, 40000);
            this.name = name;
            this.version = version;
            channel = new EmbeddedChannel() {
                @Override
                protected SocketAddress remoteAddress0() {
                    return address;
                }
            };
            UserConnection user = new UserConnection(new ChannelWrapper(channel), name, new InitialHandler(version));
            user.getPendingConnection().startBotCheck(user);
        }

        void send(DefinedPacket packet) {
            channel.writeInbound(new PacketWrapper(packet));
        }

        <T> T next(Class<T> type) {
            // Fails when the next outbound message is missing or of another type, so each call
            // also checks the order of the check's replies.
            return type.cast(assertInstanceOf(type, channel.readOutbound()));
        }

        /**
         * Framed, with the uncompressed marker and this packet id, as the check writes raw bytes.
         */
        ByteBuf nextRaw(int id) {
            ByteBuf buf = next(ByteBuf.class);
            // The length prefix is taken as one byte, which holds for frames under 128 bytes: a
            // 20-byte body leaves 21 readable, and 21 - 1 = 20.
            assertEquals(buf.readableBytes() - 1, DefinedPacket.readVarInt(buf));
            // 0 is the data-length marker of an uncompressed packet.
            assertEquals(0, DefinedPacket.readVarInt(buf));
            assertEquals(id, DefinedPacket.readVarInt(buf));
            return buf;
        }

        /**
         * The Login first; on brand and settings the brand packet, the spawn and its chat.
         */
        Client join() {
            ByteBuf login = nextRaw(1);
            assertEquals(-100, login.readInt());
            login.release();
            // The first byte is the length prefix of the five characters after it.
            send(new PluginMessage("MC|Brand", new byte[]{5, 'v', 'a', 'n', 'i', 'l'}));
            send(new ClientSettings());
            ByteBuf brand = nextRaw(3);
            // Versions below 393 use the older channel name.
            assertEquals(version < 393 ? "MC|Brand" : "minecraft:brand", DefinedPacket.readString(brand));
            brand.release();
            y = next(PlayerPositionAndLook.class).getY();
            // Only versions below 759 get the verifying packet after the spawn.
            if (version < 759) {
                assertSame(XCord.getConfig().getVerifyingPacket(), channel.readOutbound());
            }
            return this;
        }

        /**
         * Falls by the steps, lands on 4.25 and answers the keep-alive after the delay.
         */
        Client fallAndLand(long answerDelay, double... steps) throws InterruptedException {
            for (double step : steps) {
                // Positions are cumulative, so FAST_FALL from y sends y - 0.2, y - 0.5, y - 0.9
                // and so on, all in the air.
                send(new PlayerPosition(8, y += step, 8, false));
            }
            send(new PlayerPosition(8, 4.25, 8, true));
            y = next(PlayerPositionAndLook.class).getY();
            KeepAlive keepAlive = next(KeepAlive.class);
            Thread.sleep(answerDelay);
            send(new KeepAlive(keepAlive.getRandomId()));
            send(new PlayerPositionAndLook(8, y, 8, 0, 0, 7, false));
            return this;
        }

        void answerChallenge(long answerDelay) throws InterruptedException {
            KeepAlive challenge = next(KeepAlive.class);
            Thread.sleep(answerDelay);
            send(new KeepAlive(challenge.getRandomId()));
        }

        void assertKicked(String message) {
            assertFalse(channel.isOpen());
            assertTrue(TestProxy.logged("Disconnected " + name + ": " + message), name);
        }
    }

    @Test
    void passingClientsReachTheServer() throws Exception {
        // Runs the full pass once on each side of the 759 split.
        for (int version : new int[]{340, 759}) {
            Client client = new Client("Alex" + version, "198.51.100.60", version).join().fallAndLand(0, FAST_FALL);
            client.answerChallenge(0);
            if (version < 759) {
                assertSame(XCord.getConfig().getVerifiedPacket(), client.channel.readOutbound());
            }
            assertNull(client.channel.readOutbound());
            assertTrue(TestProxy.logged("Alex" + version + " passed the bot check and goes on to the server"));
            assertTrue(XCord.getRuleChecker().getVerifiedPlayers().hasPair("Alex" + version, "198.51.100.60"));
        }

        TestProxy.command("xcord whitelist Known 198.51.100.60");
        // A whitelisted pair gets no bot-check traffic at all.
        assertNull(new Client("Known", "198.51.100.60", 340).channel.readOutbound());
        assertTrue(TestProxy.logged("Known is verified and goes on to the server"));

        // With proxy-check-2 off, answering keep-alives 40 ms late still passes; Hopping below
        // shows the same delay failing with it on.
        TestProxy.set("anti-bot.verifyV2.block-potential-proxies.proxy-check-2.enabled", false);
        try {
            new Client("SlowPing", "198.51.100.60", 340).join().fallAndLand(40, FAST_FALL);
            assertTrue(TestProxy.logged("SlowPing passed the bot check and goes on to the server"));
        } finally {
            TestProxy.set("anti-bot.verifyV2.block-potential-proxies.proxy-check-2.enabled", true);
        }
    }

    @Test
    void mergedPipelineGetsAFramePrependerForTheBrand() throws Exception {
        TestProxy.set("performance-optimizations.use-merged-encoding-pipeline", true);
        try {
            Client client = new Client("Merged", "198.51.100.62", 767).join();
            // Join still reads a correctly framed brand, yet no handler named frame-prepender may
            // remain afterwards.
            assertFalse(client.channel.pipeline().names().contains("frame-prepender"));
        } finally {
            TestProxy.set("performance-optimizations.use-merged-encoding-pipeline", false);
        }
    }

    @Test
    void failingClientsAreKickedCountedAndReportedPastTheLimit() throws Exception {
        String ip = "198.51.100.61";
        String botCheck = "You failed the bot check. Please re-connect.";

        Client throughFloor = new Client("Floor", ip, 340).join();
        // 3.0 is below the 4.25 landing height, so the client falls through the floor and is
        // kicked.
        throughFloor.send(new PlayerPosition(8, 3.0, 8, false));
        throughFloor.assertKicked(botCheck);

        new Client("Slow", ip, 340).join().fallAndLand(0, -0.3, -0.3, -0.3, -0.3, -0.3, -0.3).assertKicked(botCheck);

        Client badIds = new Client("BadIds", ip, 340).join();
        // Five keep-alives with ids 2 to 6 leave the channel open; the sixth, id 7, gets it
        // kicked.
        for (int id = 2; id <= 6; id++) {
            badIds.send(new KeepAlive(id));
        }
        assertTrue(badIds.channel.isOpen());
        badIds.send(new KeepAlive(7));
        badIds.assertKicked(botCheck);
        // These bot-check kicks alone do not blacklist the ip.
        assertFalse(XCord.getFilterService().isBlacklisted(ip));

        // With max-attempts at 2, the two late answers of Hopping end in the proxy kick; finally
        // restores 40 for the other tests.
        TestProxy.set("anti-bot.verifyV2.block-potential-proxies.proxy-check-2.max-attempts", 2);
        try {
            Client hopping = new Client("Hopping", ip, 340).join().fallAndLand(40, FAST_FALL);
            assertTrue(hopping.channel.isOpen());
            hopping.answerChallenge(40);
            hopping.assertKicked("Your connection looks like a proxy. Please connect without it.");
        } finally {
            TestProxy.set("anti-bot.verifyV2.block-potential-proxies.proxy-check-2.max-attempts", 40);
        }
        assertTrue(XCord.getFilterService().isBlacklisted(ip));
        // Polled, since the blacklist log line may be written some time after the kick.
        TestProxy.waitFor("the blacklist log", () -> TestProxy.logged("Blacklisted for VERIFY_BLOCK_PROXY_2[x1] (" + ip + " )"));
    }
}
