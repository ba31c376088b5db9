/*
 * Turns a device id string into a hex hash. StringToAscii maps each char to an int code,
 * GenerateHash zero-pads that array to a multiple of eight and hashes it with
 * CSParveAlgorithm64.Helper.CSH64_ParveCombined using class-level constants, and gethashcode
 * renders the result in hex. All state is static and fixed once the class is loaded, and the
 * private constructor leaves the class usable only through its static methods.
 */
package cn.com.ixsavo.pair;

import java.math.BigInteger;

public class HashHelper {
    private HashHelper() {
    }

    /**
     * The three seeds are passed, in this order, as the constant arguments of every
     * CSH64_ParveCombined call made here.
     */
    private static long seed1 = 2653364277L;
    private static long seed2 = 3864058678L;
    private static long seed3 = 1823560493L;
    /**
     * Filled once by the static initializer below and shared by every GenerateHash call, where it
     * is the substitution-table argument.
     */
    private static int[] sBox = new int[256];

    /**
     * Passed as the key-word argument of every hash and never modified in this class.
     */
    private static int[] keyWords = new int[]{0, 0, 0, 0, 0, 0, 0, 0};

    static {
        // Runs once when the class loads, before any GenerateHash call can read the table.
        sBox[0] = 78;
        sBox[1] = 225;
        sBox[2] = 191;
        sBox[3] = 97;
        sBox[4] = 216;
        sBox[5] = 198;
        sBox[6] = 98;
        sBox[7] = 40;
        sBox[8] = 18;
        sBox[9] = 248;
        sBox[10] = 165;
        sBox[11] = 212;
        sBox[12] = 61;
        sBox[13] = 96;
        sBox[14] = 82;
        sBox[15] = 208;
        sBox[16] = 54;
        sBox[17] = 65;
        sBox[18] = 34;
        sBox[19] = 103;
        sBox[20] = 133;
        sBox[21] = 111;
        sBox[22] = 37;
        sBox[23] = 140;
        sBox[24] = 220;
        sBox[25] = 64;
        sBox[26] = 126;
        sBox[27] = 77;
        sBox[28] = 62;
        sBox[29] = 156;
        sBox[30] = 157;
        sBox[31] = 103;
        sBox[32] = 59;
        sBox[33] = 51;
        sBox[34] = 131;
        sBox[35] = 67;
        sBox[36] = 172;
        sBox[37] = 127;
        sBox[38] = 73;
        sBox[39] = 254;
        sBox[40] = 186;
        sBox[41] = 81;
        sBox[42] = 171;
        sBox[43] = 47;
        sBox[44] = 239;
        sBox[45] = 20;
        sBox[46] = 5;
        sBox[47] = 130;
        sBox[48] = 9;
        sBox[49] = 6;
        sBox[50] = 61;
        sBox[51] = 3;
        sBox[52] = 185;
        sBox[53] = 98;
        sBox[54] = 18;
        sBox[55] = 32;
        sBox[56] = 98;
        sBox[57] = 44;
        sBox[58] = 24;
        sBox[59] = 47;
        sBox[60] = 203;
        sBox[61] = 35;
        sBox[62] = 70;
        sBox[63] = 135;
        sBox[64] = 159;
        sBox[65] = 194;
        sBox[66] = 144;
        sBox[67] = 61;
        sBox[68] = 127;
        sBox[69] = 144;
        sBox[70] = 55;
        sBox[71] = 164;
        sBox[72] = 217;
        sBox[73] = 48;
        sBox[74] = 171;
        sBox[75] = 219;
        sBox[76] = 169;
        sBox[77] = 209;
        sBox[78] = 209;
        sBox[79] = 135;
        sBox[80] = 205;
        sBox[81] = 2;
        sBox[82] = 195;
        sBox[83] = 88;
        sBox[84] = 211;
        sBox[85] = 126;
        sBox[87] = 113;
        sBox[88] = 6;
        sBox[89] = 177;
        sBox[90] = 201;
        sBox[91] = 210;
        sBox[92] = 221;
        sBox[93] = 124;
        sBox[94] = 141;
        sBox[95] = 216;
        sBox[96] = 154;
        sBox[97] = 88;
        sBox[98] = 124;
        sBox[99] = 133;
        sBox[100] = 71;
        sBox[101] = 213;
        sBox[102] = 160;
        sBox[103] = 72;
        sBox[104] = 23;
        sBox[105] = 23;
        sBox[106] = 4;
        sBox[107] = 42;
        sBox[108] = 248;
        sBox[109] = 62;
        sBox[110] = 47;
        sBox[111] = 5;
        sBox[112] = 38;
        sBox[113] = 111;
        sBox[114] = 11;
        sBox[115] = 24;
        sBox[116] = 114;
        sBox[117] = 34;
        sBox[118] = 135;
        sBox[119] = 66;
        sBox[120] = 211;
        sBox[121] = 94;
        sBox[122] = 156;
        sBox[123] = 104;
        sBox[124] = 138;
        sBox[125] = 180;
        sBox[126] = 12;
        sBox[127] = 131;
        sBox[128] = 242;
        sBox[129] = 78;
        sBox[130] = 196;
        sBox[131] = 24;
        sBox[132] = 143;
        sBox[133] = 28;
        sBox[134] = 154;
        sBox[135] = 198;
        sBox[136] = 95;
        sBox[137] = 152;
        sBox[138] = 40;
        sBox[139] = 208;
        sBox[140] = 237;
        sBox[141] = 145;
        sBox[142] = 233;
        sBox[143] = 1;
        sBox[144] = 74;
        sBox[145] = 75;
        sBox[146] = 107;
        sBox[147] = 99;
        sBox[148] = 150;
        sBox[149] = 196;
        sBox[150] = 62;
        sBox[151] = 42;
        sBox[152] = 169;
        sBox[153] = 12;
        sBox[154] = 223;
        sBox[155] = 16;
        sBox[156] = 188;
        sBox[157] = 174;
        sBox[158] = 92;
        sBox[159] = 72;
        sBox[160] = 34;

        sBox[162] = 159;
        sBox[163] = 251;
        sBox[164] = 191;
        sBox[165] = 242;
        sBox[166] = 14;
        sBox[167] = 23;
        sBox[168] = 227;
        sBox[169] = 100;
        sBox[170] = 40;
        sBox[171] = 228;
        sBox[172] = 131;
        sBox[173] = 64;
        sBox[174] = 163;
        sBox[175] = 157;
        sBox[176] = 229;
        sBox[177] = 179;
        sBox[178] = 245;
        sBox[179] = 202;
        sBox[180] = 200;
        sBox[181] = 235;
        sBox[182] = 227;
        sBox[183] = 3;
        sBox[184] = 30;
        sBox[185] = 99;
        sBox[186] = 244;
        sBox[187] = 146;
        sBox[188] = 93;
        sBox[189] = 61;
        sBox[190] = 26;
        sBox[191] = 77;
        sBox[192] = 5;
        sBox[193] = 153;
        sBox[194] = 44;
        sBox[195] = 32;
        sBox[196] = 240;
        sBox[197] = 150;
        sBox[198] = 92;
        sBox[199] = 91;
        sBox[200] = 40;
        sBox[201] = 2;
        sBox[202] = 47;
        sBox[203] = 137;
        sBox[204] = 45;
        sBox[205] = 246;
        sBox[206] = 193;
        sBox[207] = 144;
        sBox[208] = 49;
        sBox[209] = 91;
        sBox[210] = 104;
        sBox[211] = 33;
        sBox[212] = 155;
        sBox[213] = 242;
        sBox[214] = 139;
        sBox[215] = 136;
        sBox[216] = 214;
        sBox[217] = 189;
        sBox[218] = 142;
        sBox[219] = 47;
        sBox[220] = 86;
        sBox[221] = 54;
        sBox[222] = 195;
        sBox[223] = 115;
        sBox[224] = 210;
        sBox[225] = 44;
        sBox[226] = 62;
        sBox[227] = 73;
        sBox[228] = 19;
        sBox[229] = 138;
        sBox[230] = 89;
        sBox[231] = 234;
        sBox[232] = 12;
        sBox[233] = 161;
        sBox[234] = 67;
        sBox[235] = 89;
        sBox[236] = 140;
        sBox[237] = 123;
        sBox[238] = 25;
        sBox[239] = 154;
        sBox[240] = 224;
        sBox[241] = 213;
        sBox[242] = 108;
        sBox[243] = 31;
        sBox[244] = 232;
        sBox[245] = 193;
        sBox[246] = 65;
        sBox[247] = 25;
        sBox[248] = 130;
        sBox[249] = 252;
        sBox[250] = 146;
        sBox[251] = 241;
        sBox[252] = 252;
        sBox[253] = 42;
        sBox[254] = 245;
        sBox[255] = 79;
    }

    /**
     * Returns null for a null or empty input instead of hashing it.
     */
    public static BigInteger GenerateHash(int[] input) {
        BigInteger hash = null;
        int padLength;
        // padLength counts the zero slots needed to reach the next multiple of eight: 5 ints give
        // 3 (total 8), 13 give 3 (total 16), and 16 give 8 - 0 == 8, which the check maps to 0.
        if (null != input && input.length != 0) {
            // 补齐到 8 的整数倍
            padLength = (8 - input.length % 8==8)?0:8 - input.length % 8;

            int[] padded = null;
            // Only input that is not already aligned gets copied; new int slots start at zero, so
            // everything after input.length is the padding.
            if (padLength != 0) {
                padded = new int[input.length + padLength];

                for (int i = 0; i < input.length; ++i) {
                    padded[i] = input[i];
                }
            }

            CSParveAlgorithm64 parve = new CSParveAlgorithm64();
            CSParveAlgorithm64.Helper helper=parve.new Helper();
            // The length argument padLength + input.length always equals the length of the array
            // chosen, which is a multiple of eight.
            hash = helper.CSH64_ParveCombined(keyWords, sBox, seed1, seed2, seed3, padLength == 0 ? input : padded, padLength + input.length);
        }

        return hash;
    }

    /**
     * Chars above 127 become 63, so "aé" gives [97, 63]; a null value throws NullPointerException
     * at value.length().
     */
    public static int[] StringToAscii(String value) {
        char[] chars = new char[value.length()];
        int[] buffer = new int[chars.length];

        for (int i = 0; i < value.length(); ++i) {
            char temp = value.charAt(i);
            if (temp <= 127) {
                buffer[i] = (char) temp;
            } else {
                buffer[i] = 63;
            }
        }

        return buffer;
    }

    /**
     * toString(16) adds no leading zeros, so the result's length varies with the hash; an empty
     * deviceid makes GenerateHash return null, and this call then throws NullPointerException.
     */
    public static String gethashcode(String deviceid) {
        return GenerateHash(StringToAscii(deviceid)).toString(16);
    }
}
