/*
 * Unit checks for helper classes: expression screening in Log4jSanitizer, VarInt encoding, the
 * shared failure exception of Preconditions, NetUtil address parsing and process running,
 * TimedPairStore persistence and the compressing packet encoder. Most tests call static methods
 * directly. The proxy is started only so that settings and the attack state can be switched
 * through TestProxy.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.io.File;
import java.nio.file.Files;
import java.util.zip.Inflater;

import net.md_5.bungee.protocol.BadPacketException;
import net.md_5.bungee.protocol.DefinedPacket;
import net.md_5.bungee.protocol.MutedCorruptedFrameException;
import net.md_5.bungee.protocol.ProtocolConstants;
import net.md_5.bungee.protocol.packet.RawDataPacket;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class RulesTest {

    @BeforeAll
    static void start() throws Exception {
        TestProxy.start();
    }

    @Test
    void log4jExpressionsAreRefusedFromClientsOnly() {
        // Only a complete ${...} expression is refused. An unclosed "${jndi" and a "}" before "${"
        // pass through unchanged.
        assertEquals("${jndi", Log4jSanitizer.checkLog4j("${jndi"));
        assertEquals("a } ${", Log4jSanitizer.checkLog4j("a } ${"));
        assertThrows(BadPacketException.class, () -> Log4jSanitizer.checkLog4j("x${jndi:ldap://a}"));
        // With a direction given, expressions are refused only in packets going to the server.
        // Those going to the client are returned as given.
        assertThrows(BadPacketException.class, () -> Log4jSanitizer.checkLog4j(ProtocolConstants.Direction.TO_SERVER, "${a}"));
        assertEquals("${a}", Log4jSanitizer.checkLog4j(ProtocolConstants.Direction.TO_CLIENT, "${a}"));
    }

    @Test
    void varIntsRoundTripAtEachSize() {
        int[] values = {0, 127, 128, 16383, 16384, 2097151, 2097152, 268435455, 268435456, Integer.MAX_VALUE, -1};
        // Each byte carries 7 bits, so sizes step up at 2^7, 2^14, 2^21 and 2^28. -1 has all 32
        // bits set and takes the full 5 bytes.
        int[] sizes = {1, 1, 2, 2, 3, 3, 4, 4, 5, 5, 5};
        for (int i = 0; i < values.length; i++) {
            ByteBuf buf = Unpooled.buffer();
            VarIntCodec.writeVarInt(buf, values[i]);
            assertEquals(sizes[i], buf.readableBytes(), "size of " + values[i]);
            assertEquals(sizes[i], VarIntCodec.varIntSize(values[i]), "varIntSize of " + values[i]);
            assertEquals(values[i], VarIntCodec.readVarInt(buf));
        }
        ByteBuf medium = Unpooled.buffer();
        // The medium form takes 3 bytes even for 300, which would fit in 2, and still reads back
        // as an ordinary VarInt.
        VarIntCodec.writeVarMedium(medium, 300);
        assertEquals(3, medium.readableBytes());
        assertEquals(300, VarIntCodec.readVarInt(medium));

        // Two bytes that both have the continuation bit set end before the number does, and six
        // bytes exceed the 5-byte limit. Both fail with the muted exception.
        assertThrows(MutedCorruptedFrameException.class, () -> VarIntCodec.readVarInt(Unpooled.wrappedBuffer(new byte[]{(byte) 0x80, (byte) 0x80})));
        assertThrows(MutedCorruptedFrameException.class, () -> VarIntCodec.readVarInt(Unpooled.wrappedBuffer(new byte[]{-1, -1, -1, -1, -1, 1})));
    }

    @Test
    void failedConditionsShareOneQuietExceptionOnlyUnderAttackWithoutDebug() throws Exception {
        // Outside an attack each failure gets its own exception with the given message.
        Preconditions.FailedConditionException calm = assertThrows(Preconditions.FailedConditionException.class, () -> Preconditions.checkState(false, "state"));
        assertEquals("state", calm.getMessage());
        Preconditions.checkArgument(true, "fine");
        TestProxy.underAttack(() -> {
            Throwable first = assertThrows(Preconditions.FailedConditionException.class, () -> Preconditions.checkState(false, "a"));
            // Under attack, one exception instance with the generic message "Failed Condition" is
            // thrown for every check. Debug mode brings back per-call messages.
            assertSame(first, assertThrows(Preconditions.FailedConditionException.class, () -> Preconditions.checkArgument(false, "b")));
            assertEquals("Failed Condition", first.getMessage());
            TestProxy.set("debug.debug-mode", true);
            try {
                assertEquals("c", assertThrows(Preconditions.FailedConditionException.class, () -> Preconditions.checkArgument(false, "c")).getMessage());
            } finally {
                TestProxy.set("debug.debug-mode", false);
            }
        });
    }

    @Test
    void netUtilParsesAddressesAndRunsProcesses() {
        assertEquals(0xC0000201, NetUtil.ipToInt("192.0.2.1"));
        assertEquals(0x7F000001, NetUtil.ipToInt("127.0.0.1"));
        assertTrue(NetUtil.isValidIpv4("255.255.255.255"));
        // Rejects null, empty input, fewer or more than four parts, a trailing or doubled dot,
        // values above 255, negatives and non-digits.
        for (String bad : new String[]{null, "", "1.2.3", "1.2.3.4.", "1.2.3.4.5", "256.1.1.1", "-1.1.1.1", "a.b.c.d", "1..2.3"}) {
            assertFalse(NetUtil.isValidIpv4(bad), String.valueOf(bad));
        }
        // Output lines are rejoined with the platform line separator, and each line ends with one.
        assertEquals("one" + System.lineSeparator() + "two" + System.lineSeparator(), NetUtil.runProcess(new ProcessBuilder("printf", "one\\ntwo"), 0));
        long start = System.currentTimeMillis();
        // A 300 ms limit cuts off the 10-second sleep, which returns empty output well within 5
        // seconds.
        assertEquals("", NetUtil.runProcess(new ProcessBuilder("sleep", "10"), 300));
        assertTrue(System.currentTimeMillis() - start < 5000);
        // A program that cannot start yields text naming it instead of an exception.
        assertTrue(NetUtil.runProcess(new ProcessBuilder("/no/such/program"), 0).contains("/no/such/program"));
    }

    @Test
    void timedPairStoreKeepsNewestTimesAndSurvivesASave() throws Exception {
        // The temp file is deleted so the store starts from a missing file.
        File file = Files.createTempFile("pairs", ".dat").toFile();
        file.delete();
        TimedPairStore store = new TimedPairStore(file);
        assertTrue(store.addPair("Steve", "203.0.113.7", 100));
        assertFalse(store.addPair("Steve", "203.0.113.7", 300));
        assertTrue(store.addPair("Alex", "203.0.113.7", 200));
        assertTrue(store.addPair("Steve", "203.0.113.8", 250));
        assertFalse(store.hasPair("Steve", "203.0.113.9"));
        assertEquals(1, store.removeOlderThan(250));
        assertFalse(store.hasPair("Alex", "203.0.113.7"));
        store.save();

        TimedPairStore loaded = new TimedPairStore(file);
        assertEquals(2, loaded.size());
        assertTrue(loaded.hasPair("Steve", "203.0.113.7"));
        assertTrue(loaded.hasPair("Steve", "203.0.113.8"));
        // After reloading, nothing is older than 250, so the times were saved along with the
        // pairs.
        assertEquals(0, loaded.removeOlderThan(250));
    }

    @Test
    void compressingEncoderFramesBodiesByTheThreshold() throws Exception {
        byte[] large = new byte[300];
        large[299] = 9;
        CompressingEncoder<RawDataPacket> encoder = new CompressingEncoder<RawDataPacket>(RawDataPacket.class, ProtocolConstants.Direction.TO_CLIENT, "CBP_1") {
            @Override
            public ByteBuf preprocess(ByteBuf packet, Class<RawDataPacket> type, ProtocolConstants.Direction dir, int version, int id) {
                // Versions below 393 keep the default body. Later versions get the 300-byte array,
                // which the asserts below show is compressed.
                return version < 393 ? packet : Unpooled.wrappedBuffer(large);
            }
        };
        ByteBuf small = encoder.getPacket(47).getRawData().duplicate();
        // A leading data length of 0 marks an uncompressed body, here 3 followed by the string
        // "MC|Brand".
        assertEquals(0, DefinedPacket.readVarInt(small));
        assertEquals(3, DefinedPacket.readVarInt(small));
        assertEquals("MC|Brand", DefinedPacket.readString(small));

        ByteBuf compressed = encoder.getPacket(767).getRawData().duplicate();
        // The compressed frame starts with the uncompressed length 300 and a deflated body shorter
        // than that, which inflates back to the original bytes.
        assertEquals(300, DefinedPacket.readVarInt(compressed));
        assertTrue(compressed.readableBytes() < 300);
        Inflater inflater = new Inflater();
        inflater.setInput(io.netty.buffer.ByteBufUtil.getBytes(compressed));
        byte[] inflated = new byte[300];
        assertEquals(300, inflater.inflate(inflated));
        assertArrayEquals(large, inflated);
        // Different versions get separate packet instances.
        assertNotSame(encoder.getPacket(759), encoder.getPacket(767));
    }
}
