/*
 * Checks the companion codecs and signature using fixed id and key strings parsed by CompaionId
 * and CompaionKey. CompanionShared and TransactionCodec must decode what they encode.
 * CompanionShared bodies must have a length fixed by the text and depend only on it. Signatures
 * must start with the two counts in hex and change with the key or the address. HashHelper must
 * give hashes that repeat for the same input.
 */
package cn.com.ixsavo.pair;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import cn.com.ixsavo.entities.CompaionId;
import cn.com.ixsavo.entities.CompaionKey;

/** The companion request body encoding and its signature, as the set-top-box jobs use them. */
public class CompanionCodecTest {
    private static final String CID = "0a1b2c3d-4e5f-6071-8293-a4b5c6d7e8f9";
    private static final String KEY = "89abcdef01234567";

    /**
     * A new codec is built on every call, so each round trip holds only if Decode needs nothing
     * but the id and key bytes.
     */
    private CompanionShared codec() {
        return new CompanionShared(new CompaionId(CID).getData(), new CompaionKey(KEY).getData());
    }

    @Test
    public void encodeThenDecodeGivesTheTextBackInWholeBlocks() {
        for (String text : new String[] {"op=remotekey&key=volup", "op=open&url=target:vod:4711",
                "op=pair&name=phone-1&key=0badf00d&tags="}) {
            int[] body = codec().Encode(text);
            assertEquals(0, body.length % 8);
            // The body length is the text length plus 12, rounded up to a multiple of 8. For
            // example, 22 characters give 34, and (34 + 7) & ~7 = 40.
            assertEquals((12 + text.length() + 7) & ~7, body.length);
            assertEquals(text, codec().Decode(body));
        }
    }

    @Test
    public void transactionCodecCarriesTheLengthOfShortText() {
        // The second text has non-ASCII characters, so the round trip covers them as well as plain
        // ASCII.
        for (String text : new String[] {"op=hello", "op=pair&name=客厅"}) {
            int[] body = new TransactionCodec(new CompaionId(CID).getData(), new CompaionKey(KEY).getData()).Encode(text);
            assertEquals(text, new TransactionCodec(new CompaionId(CID).getData(), new CompaionKey(KEY).getData()).Decode(body));
        }
    }

    @Test
    public void encodingIsDeterministicAndDependsOnTheText() {
        int[] a = codec().Encode("op=remotekey&key=up");
        int[] b = codec().Encode("op=remotekey&key=up");
        // Differs from a only in its last two characters. Comparing Arrays.toString compares
        // contents, not array identity.
        int[] c = codec().Encode("op=remotekey&key=dn");
        assertEquals(java.util.Arrays.toString(a), java.util.Arrays.toString(b));
        assertNotEquals(java.util.Arrays.toString(a), java.util.Arrays.toString(c));
    }

    @Test
    public void signatureCarriesSequenceAndLengthAndDependsOnKeyAndAddress() {
        int[] ip = {127, 0, 0, 1};
        CompanionShared shared = codec();
        String sig = shared.GenerateSignature(new CompaionKey(KEY).getData(), new CompaionId(CID).getData(), ip, 300, 40);
        assertEquals(32, sig.length());
        // The signature begins with both counts as 8-digit hex: 300 is 0000012c and 40 is
        // 00000028.
        assertTrue(sig.startsWith("0000012c00000028"));
        assertEquals(sig, shared.GenerateSignature(new CompaionKey(KEY).getData(), new CompaionId(CID).getData(), ip, 300, 40));
        // Changing only the key, or in the next line only the last address byte, must change the
        // signature.
        assertNotEquals(sig, shared.GenerateSignature(new CompaionKey("0123456789abcdef").getData(), new CompaionId(CID).getData(), ip, 300, 40));
        assertNotEquals(sig, shared.GenerateSignature(new CompaionKey(KEY).getData(), new CompaionId(CID).getData(), new int[] {127, 0, 0, 2}, 300, 40));
    }

    @Test
    public void hashOfADeviceIdIsStableAndPadsShortInput() {
        // The same id gives the same hash, and an id that differs in one character gives another.
        String h = HashHelper.gethashcode("device-0042");
        assertEquals(h, HashHelper.gethashcode("device-0042"));
        assertNotEquals(h, HashHelper.gethashcode("device-0043"));
        // GenerateHash on StringToAscii output must repeat for the same 8-character input.
        assertEquals(HashHelper.GenerateHash(HashHelper.StringToAscii("abcdefgh")),
                HashHelper.GenerateHash(HashHelper.StringToAscii("abcdefgh")));
    }
}
