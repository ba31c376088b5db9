package cn.com.ixsavo.pair;

import java.math.BigInteger;

public class CSParveAlgorithm64 {
	 static int SBOX_SIZE   =  256;      //The size of the S-Box

     public static int BLK_SIZE    = 8;       
   
     public static int KEY_SIZE  = 8;       // Default Cipher KeySize in Byte
     public static int NUM_ROUNDS  =8;      // the number of rounds of this algorithm
     
      static int WORD_COUNT = 4;
	private int[] chain;
	int[] tag;
	//正向流散列使用的常数
	public final long WS_B1 = 2364347339L;
    public final long WS_C1 = 1730013995L;
    public final long WS_D1 = 1398289837L;
    public final long WS_E1 = 2404218527L;
    
    public final long WS_B2 = 2722626795L; 
    public final long WS_C2 = 2449472493L;
    public final long WS_D2 = 2889977305L;
    public final long WS_E2 = 269843917L; 

    //反向流散列使用的常数
    public final long REV_B1 = 442606545L;
    public final long REV_C1 = 1935273837L;
    public final long REV_D1 = 1351453235L;
    public final long REV_E1 = 2596218085L;
    


    public final long REV_B2 = 3677763565L;
    public final long REV_C2 = 2384860685L;
    public final long REV_D2 = 2462473673L;
    public final long REV_E2 = 203638189L;
	CSParveAlgorithm64$BV4Key rc4Key;
    public long MODULUS = 2147483647;
    public final long Hash = 0;
	public CSParveAlgorithm64(){};
	
	static int[] bigIntegerToBytes(BigInteger x, int[] buffer, int position)
    {
        BigInteger d = new BigInteger("256");
       int offset = position;
    
        buffer[offset++] =x.divide(new BigInteger("72057594037927936")).remainder(d).intValue();
        buffer[offset++] = x.divide(new BigInteger("281474976710656")).remainder(d).intValue();
        buffer[offset++] = x.divide(new BigInteger("1099511627776")).remainder(d).intValue();
        buffer[offset++] = x.divide(new BigInteger("4294967296")).remainder(d).intValue();
        buffer[offset++] = x.divide(new BigInteger("16777216")).remainder(d).intValue();
        buffer[offset++] = x.divide(new BigInteger("65536")).remainder(d).intValue();
        buffer[offset++] = x.divide(new BigInteger("256")).remainder(d).intValue();
        buffer[offset++] = x.remainder(d).intValue();
       

        return buffer;
    }

	 static BigInteger bytesToBigInteger(int[] buffer, int position)
     {
         BigInteger m = new BigInteger("18446744073709551616");          

         int pos = position;
        BigInteger r = new BigInteger(String.valueOf(buffer[pos++])).shiftLeft(56).remainder(m);
         r = (r.or(new BigInteger(String.valueOf(buffer[pos++])).shiftLeft(48).remainder(m)));
         r = (r.or(new BigInteger(String.valueOf(buffer[pos++])).shiftLeft(40).remainder(m)));
         r = (r.or(new BigInteger(String.valueOf(buffer[pos++])).shiftLeft(32).remainder(m)));
         r = (r.or(new BigInteger(String.valueOf(buffer[pos++])).shiftLeft(24).remainder(m)));
         r = (r.or(new BigInteger(String.valueOf(buffer[pos++])).shiftLeft(16).remainder(m)));
         r = (r.or(new BigInteger(String.valueOf(buffer[pos++])).shiftLeft(8).remainder(m)));
         r = (r.or(new BigInteger(String.valueOf(buffer[pos++]))));

         return r;
     }

	//读取大端序的32位字
	long readWord(int[] buffer, int position)
	{
		return ((long)buffer[position] << 24) % 0x100000000L
				| ((long)buffer[position + 1] << 16) % 0x100000000L
				| ((long)buffer[position + 2] << 8) % 0x100000000L
				| buffer[position + 3] % 0x100000000L;
	}

	//生成CBC最后一个分组的消息验证码
	public BigInteger ParveCBCMAC(int key[],int sbox[], int data[],int length)
	{
	    int  offset = 0;
		
		int blocks = length / BLK_SIZE;
		
		chain = new int[BLK_SIZE];
		
		for (int i = 0; i < blocks; ++i, offset += BLK_SIZE)
		{
			for (int j = 0; j < BLK_SIZE; ++j)
			{
				chain[j] ^= data[offset + j];
			}

			chain = ParveEncryptBlock(key,sbox, chain);
		}

		
		return bytesToBigInteger(chain, 0);
	}
	public int[] ParveEncryptBlock(int[] key,int[] sbox,int[] data)
	{

		int d;
		int round ;

		for (round=NUM_ROUNDS;round > 0; --round)
		{
			for (int i = 0; i < BLK_SIZE - 1; ++i)
			{
				d = sbox[intextensionbyte(key[i] + data[i] + round)];
			
				d = intextensionbyte(data[i + 1] + d);
				data[i + 1] = intextensionbyte(d << 1 | d >> 7);
				
			}

			d = sbox[intextensionbyte(key[BLK_SIZE - 1] + data[BLK_SIZE - 1] + round)];
			
			d = intextensionbyte(data[0] + d);
			data[0] = intextensionbyte(d << 1 | d >> 7);
			
		}
        return data;
	}
	
	
	public int intextensionbyte(int data)
	{
		if(data >=256)
		{
		    data%= 256;
		}else if(data<0)
		{
			data &= 0xff;
		    
		}
		return data;
	}
	
	public int intextensionbyte(long data)
	{
		data %= 256;
		return (int)data;
		
	}
		
}
