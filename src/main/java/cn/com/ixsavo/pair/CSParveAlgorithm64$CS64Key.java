package cn.com.ixsavo.pair;

import java.math.BigInteger;

class CSParveAlgorithm64$CS64Key
{
	private CSParveAlgorithm64 owner;
	
	private long  keyA;            //用于CS64的内部密钥，由选定的系数组成
	 private long  keyB;            //用于CS64的内部密钥，由选定的系数组成
	 private long  keyC;            //用于CS64的内部密钥，由选定的系数组成
	 private long keyD;            //用于CS64的内部密钥，由选定的系数组成
	 private long keyE;            //用于CS64的内部密钥，由选定的系数组成

	 private long invA;             //反向系数Ka
	 private long invC;             //反向系数Kc
	 private long invE;             //反向系数Ke
	 private BigInteger modulus;//4294967296
		
	
	public CSParveAlgorithm64$CS64Key(CSParveAlgorithm64 algorithm,BigInteger initialVector,long sbox1,long sbox2,long sbox3)
	{
		 owner = algorithm;
		 modulus=new BigInteger(String.valueOf(0x100000000L));
		long r = initialVector.shiftRight(32).longValue();
		long l = initialVector.remainder(new BigInteger(String.valueOf(0x100000000L))).longValue();
		          
		keyA = l | (long) 1;
        keyB = r | (long) 1;
        keyC = (l ^ sbox1) | (long) 1;
        keyD = (r ^ sbox2) | (long) 1;
        keyE = (l ^ sbox3) | (long) 1;
	}
	
	
	
	 //k不为1时结果恒为0
	 private long modInverse(long k)
     {
         if (1 == k)
         	return 1;
         return 0L - -1L / k * 0L;
     }

     private long mulMod(long r1, long r2)
     {	
         return new BigInteger(String.valueOf(r1)).multiply(new BigInteger(String.valueOf(r2))).
        		 remainder(modulus).longValue();
     }

     private long mulAddMod(long r1, long r2, long r3, long r4)
     {
         return (new BigInteger(String.valueOf(r1))).multiply
        		 (new BigInteger(String.valueOf(r2)).add(new BigInteger(String.valueOf(r3)))).remainder(modulus).add
        		 (new BigInteger((long)r4+"")).remainder(modulus).longValue();
         
     }
         public final BigInteger evaluate(int[] x, int xLength)
         {
             long a = mulMod(keyE, owner.readWord(x, 0));
             long y = new BigInteger(String.valueOf(keyA)).multiply(new BigInteger(String.valueOf(a))).remainder(modulus)
            		 .add(new BigInteger(String.valueOf(keyB))).remainder(modulus).longValue();
             long w = mulAddMod(keyC, y, owner.readWord(x, 4), keyD);
             BigInteger v = new BigInteger((y+w)%0x100000000L+"");
     
             for (int i = 1, j = 2; i < (xLength / 2); i++)
             {
            	
         		long b= mulMod(keyE, owner.readWord(x, j++ << 2));
                 y = mulAddMod(keyA, w, b, keyB);
                 v = v.add(new BigInteger(y+"")).remainder(new BigInteger(0x100000000L+""));
                 w = mulAddMod(keyC, y, owner.readWord(x, j++ << 2), keyD);
                 v = new BigInteger((v.add(new BigInteger(w+""))).remainder(new BigInteger(0x100000000L+"")).toString());
             }
           
             BigInteger v1 = new BigInteger(v.toString());
             BigInteger w1 = new BigInteger(w+"");
             
              BigInteger  v3 = new BigInteger((v1.add(w1.shiftLeft(32))).toString());
          
             return v3;
    
         }

    public final BigInteger recover(int[] x, int xLength, BigInteger m)
    {	
    	  long v = 0, w = 0;
          long v2;
          int veclen = xLength / 4;
          
    	  long l = m.remainder(new BigInteger(String.valueOf(0x100000000L))).longValue();
    	          
          long r = m.shiftRight(32).longValue();
          if (veclen > 2)
          {
              BigInteger v1  = evaluate(x, veclen - 2);
              v = v1.remainder(new BigInteger(String.valueOf(0x100000000L))).longValue();
              w = v1.shiftRight(32).longValue();
          }
          invA = modInverse(keyA);
          invC = modInverse(keyC);
          invE = modInverse(keyE);

          long diff = l - v - r;
          v2 = invC * (r - keyD) - diff;
          w = ((diff - keyB) * invA - w) * invE;
                    BigInteger x1 = new BigInteger(w+"");
                    x1=x1.shiftLeft(32);
                    x1=x1.or(new BigInteger((v2)+""));
                    x1 = x1.remainder(new BigInteger("18446744073709551616"));

        return x1;

    }
}
