/*
 * Builds a 32-hex-digit signature string from a sequence number, a length, four host-address
 * values and four cid values. It hashes them with the key, substitution table and three constants
 * inherited from TransactionCodec. GenerateSignature packs a 16-slot buffer, hashes a copy of the
 * key, reduces the result to 64 bits and joins three zero-padded hex fields.
 */
package cn.com.ixsavo.pair;

import java.math.BigInteger;

public class CompanionShared extends TransactionCodec {
    /**
     * Static, so one value is shared by every instance; nothing in this class increments it, and
     * GenerateSignature takes its sequence as an argument instead.
     */
    private static int Sequence = 0;

    public static int getSequence() {
        return Sequence;
    }

    public static void setSequence(int sequence) {
        Sequence = sequence;
    }

    public CompanionShared(int[] sharedKey, int[] sharedSalt) {
        super(sharedKey, sharedSalt);
    }

    public String GenerateSignature(int[] sharedKey, int[] cid, int[] hostAddress , int sequence, int length) {
        // Slots 0-3 hold the sequence, 4-7 the length, 8-11 hostAddress[0..3] and 12-15 cid[0..3],
        // so hostAddress and cid need at least four entries each.
        int[] keybuffer = new int[4 + 4 + 4 + 4];

        WriteUInt32(sequence, keybuffer, 0);
        WriteUInt32(length, keybuffer, 4);

        for(int i = 0; i<4 ;i++){
            keybuffer[i+8] = hostAddress[i];
        }
        for(int i = 0; i<4 ;i++){
            keybuffer[i+12] = cid[i];
        }

        // The hash receives a fresh copy of sharedKey, so the caller's array is not passed to it.
        int[] shared_key = new int[sharedKey.length];
        for (int i = 0; i < sharedKey.length; i++) {
            shared_key[i] = sharedKey[i];
        }


        CSParveAlgorithm64.Helper helper = new CSParveAlgorithm64().new Helper();
        // Uses the instance's inherited SBox and CSH64Key1-3, not the helper that the constructor
        // builds.
        BigInteger signature = helper.CSH64_ParveCombined(shared_key,SBox,CSH64Key1,CSH64Key2,CSH64Key3, keybuffer, keybuffer.length);

        // 限制为 64 位
        signature =  signature.remainder(new BigInteger("18446744073709551616"));

        // Both int fields are padded to 8 hex digits, whatever the method names say: sequence 1
        // and length 20 give "00000001" + "00000014", then the 16-digit signature.
        return Octtransform(sequence)+ Octtransform(length) + Hextransform(signature);
    }

    public String Hextransform(BigInteger keysequence){
        StringBuffer sb = new StringBuffer();
        String hex=String.valueOf(keysequence.toString(16));
        for (int i=0;i <16- hex.length();i++) {
            sb.append("0");
        }
        sb.append(hex);
        return sb.toString();
    }

    public String Octtransform(int keysequence){
        StringBuffer sb = new StringBuffer();
        String hex= String.valueOf(Integer.toHexString(keysequence));

        for (int i=0;i <8- hex.length();i++) {
            sb.append("0");
        }
        sb.append(hex);
        return sb.toString();
    }

    @Override
    public int[] WriteUInt32(int number, int[] data, int startindex)
    {
        // Unlike the base version, the shifted values are stored without reduction to one byte: a
        // sequence of 0x105 leaves 0x105 in slot 3 and 0x1 in slot 2, and those values are what
        // gets hashed.
        data[startindex + 3] = number;
        data[startindex + 2] = number >> 8;
        data[startindex + 1] = number >> 16;
        data[startindex] = number >> 24;
        return data;
    }

}
