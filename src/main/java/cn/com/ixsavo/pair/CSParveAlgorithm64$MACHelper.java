package cn.com.ixsavo.pair;

import java.math.BigInteger;

class CSParveAlgorithm64$MACHelper
{
	private CSParveAlgorithm64 owner;
	private int[]  state;
	private CSParveAlgorithm64$MACHelper(CSParveAlgorithm64 algorithm)
	{
		owner=algorithm;
		state=null;
	}

	CSParveAlgorithm64$MACHelper(CSParveAlgorithm64 algorithm, byte ignored)
	{
		this(algorithm);
	}
	
	private BigInteger reduceMod(BigInteger x)
	{
		 long s = x.shiftRight(32).longValue();
      
		 long v=s%0x80000000;
		  v = ((v << 1)); 
          if (v >= owner.MODULUS)
              v = v -owner.MODULUS;
          long t = x.remainder(new BigInteger(String.valueOf(0x100000000L))).longValue();
          if (t >= owner.MODULUS)
              t = t - owner.MODULUS;
          v = v + t;
          if (v >= owner.MODULUS)
              v = v - owner.MODULUS;

          return new BigInteger(v+"");
		
	}
	
	
public final BigInteger combinedMac(int[] x, int xLength, BigInteger m,long sbox1,long sbox2,long sbox3)
        
    {
         int veclen = xLength / CSParveAlgorithm64.WORD_COUNT;
         BigInteger v = new BigInteger(0+"");
         
         BigInteger l = this.reduceMod(new BigInteger(m.remainder(new BigInteger(String.valueOf(0x100000000L))).longValue()+""));
         BigInteger r = this.reduceMod(new BigInteger(m.shiftRight(32).longValue()+""));
         
         BigInteger b1 = new BigInteger(sbox1+"");
         BigInteger b2 = new BigInteger(sbox2 +"");
         BigInteger b3 = new BigInteger(sbox3+"");

       
         BigInteger w = reduceMod(
        		 l.multiply(
        		 reduceMod(b3.multiply(new BigInteger(owner.readWord(x, 0)+"")))).add(r)
        				 );//第一次混合

         v=v.add(w);
         w = this.reduceMod(b1.multiply(
        		 reduceMod(( w.add(new BigInteger(owner.readWord(x, 4)+""))))).add(b2));//第二次混合

         v=v.add(w );
         for (int i = 1,j=2; i < (veclen >> 1); i++)
         {
              w =reduceMod( l.multiply(reduceMod(
            		 (b3.multiply(new BigInteger(owner.readWord(x, j++ << 2)+""))).add(
            				 w)
            				 )).add(r));//第三次混合

              v=v.add(w);
              w = reduceMod(b1.multiply(reduceMod(
            		  w.add(new BigInteger(owner.readWord(x, j++ << 2)+"")))).add(b2)); //重复混合

              v = v.add(w);
         }

         BigInteger low = this.reduceMod(w.add(r));
         BigInteger high = this.reduceMod(v.add(b2));
        //获得32位的长整形数据
        BigInteger  rex=new  BigInteger((high.remainder(new BigInteger (0x100000000L+"")).longValue())+"");
        rex=rex.shiftLeft(32);
        rex = rex.or(new BigInteger((low.remainder(new BigInteger (0x100000000L+"")).longValue())+""));
        
           rex=rex.remainder(new BigInteger ("18446744073709551616"));//这些数据就是形成的哈希值
       return rex;
    }
	
	
public final BigInteger cbcMac(int[] key,int[] sbox,int[] data,int length)
{
	int  offset = 0;
	
	int blocks = length / CSParveAlgorithm64.BLK_SIZE;
	
	state = new int[CSParveAlgorithm64.BLK_SIZE];
	
	for (int i = 0; i < blocks; ++i, offset += CSParveAlgorithm64.BLK_SIZE)
	{
		for (int j = 0; j < CSParveAlgorithm64.BLK_SIZE; ++j)
		{
			state[j] ^= data[offset + j];
		}

		state = encryptBlock(key,sbox, state);
	}

	
	return CSParveAlgorithm64.bytesToBigInteger(state, 0);
}

public final int[] encryptBlock(int[] key,int[] sbox,int[] data)
{

	int d;
	int round ;

	for (round=CSParveAlgorithm64.NUM_ROUNDS;round > 0; --round)
	{
		for (int i = 0; i < CSParveAlgorithm64.BLK_SIZE - 1; ++i)
		{
			d = sbox[owner.intextensionbyte(key[i] + data[i] + round)];
		
			d = owner.intextensionbyte(data[i + 1] + d);
			data[i + 1] = owner.intextensionbyte(d << 1 | d >> 7);
			
		}

		d = owner.intextensionbyte(key[CSParveAlgorithm64.BLK_SIZE - 1] + data[CSParveAlgorithm64.BLK_SIZE - 1] + round);
	
		d = sbox[d];
		d = owner.intextensionbyte(data[0] + d);
		data[0] = owner.intextensionbyte(d << 1 | d >> 7);
		
	}
    return data;
}






public final void decryptBlock(int key[],int[] sbox,int[] data)
{
   System.out.println("sbox.Length >= SBOX_SIZE "+ (sbox.length>= CSParveAlgorithm64.SBOX_SIZE));
    int  i;
    for (int round = 1; round <=CSParveAlgorithm64.NUM_ROUNDS; round++)
    {
        i = CSParveAlgorithm64.BLK_SIZE - 1;
        data[0] = owner.intextensionbyte(data[0] << 7 | data[0] >>1);
        data[0] = owner.intextensionbyte(data[0] - sbox[(key[i]+data[i]+round)& 0xFF]);
        for (--i;i>=0;--i )
        {
           
            data[i + 1] = owner.intextensionbyte(data[i + 1] << 7 | data[i + 1] >>1);
            data[i + 1] = owner.intextensionbyte(data[i + 1] -sbox[(key[i] + data[i] + round) &0xFF]);       
        }
       
    }
}
}
