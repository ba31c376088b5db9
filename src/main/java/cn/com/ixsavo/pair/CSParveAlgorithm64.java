/*
 * Builds keyed 64-bit hashes and a tag-based cipher over arrays of byte values (0..255 held in
 * ints). ParveCBCMAC or MACHelper.cbcMac chains 8-byte blocks through an 8-round S-box block
 * cipher, and the resulting 64-bit value seeds the later stages: CS64Key's modular chain,
 * MACHelper.combinedMac, or WordSwapHelper's two word-mixing passes. Helper ties these together.
 * Its constructor hashes the message and keeps the block-cipher key and S-box. Encrypt appends an
 * encrypted 8-byte tag and XORs the payload with an RC4-style keystream keyed by that tag, and
 * Decrypt reverses this. The outer instance's tag and rc4Key fields are shared state that Helper
 * writes.
 */
package cn.com.ixsavo.pair;

import java.math.BigInteger;

public class CSParveAlgorithm64 {
	 /**
	  * Used only in printed diagnostics that compare an S-box length against it; nothing enforces
	  * it.
	  */
	 static int SBOX_SIZE   =  256;      //The size of the S-Box

     /**
      * Block width in bytes. The block functions read key[0..BLK_SIZE-1] and sbox at indexes
      * 0..255, so a key needs at least this many entries.
      */
     public static int BLK_SIZE    = 8;       
   
     public static int KEY_SIZE  = 8;       // Default Cipher KeySize in Byte
     /**
      * Encryption counts rounds down from this value and decryptBlock counts up to it, so both
      * directions pick up a change.
      */
     public static int NUM_ROUNDS  =8;      // the number of rounds of this algorithm
     
      /**
       * Bytes per 32-bit word. The tag is WORD_COUNT * 2 = 8 bytes, which must match the 8 bytes
       * that bigIntegerToBytes writes and bytesToBigInteger reads.
       */
      static int WORD_COUNT = 4;
	/**
	 * CBC chaining value, replaced with a zeroed array on every ParveCBCMAC call.
	 */
	private int[] chain;
	/**
	 * Eight tag bytes written by Helper.Encrypt and Helper.Decrypt. Concurrent helpers on one
	 * outer instance overwrite each other's tag.
	 */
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
	/**
	 * Assigned only by Helper.Decrypt. Encrypt builds its own local key instead.
	 */
	BV4Key rc4Key;
    /**
     * reduceMod's modulus, 2^31 - 1.
     */
    public long MODULUS = 2147483647;
    public final long Hash = 0;
	public CSParveAlgorithm64(){};
	
	/**
	 * Writes x as 8 big-endian bytes at buffer[position..position+7] by dividing by descending
	 * powers of 256 and keeping each quotient mod 256. Only values in [0, 2^64) round-trip through
	 * bytesToBigInteger. The same buffer is returned.
	 */
	static int[] bigIntegerToBytes(BigInteger x, int[] buffer, int position)
    {
        BigInteger d = new BigInteger("256");
       int offset = position;
    
        // Example: x = 258 gives the bytes 0,0,0,0,0,0,1,2.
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

	 /**
	  * Inverse of bigIntegerToBytes. It ORs 8 big-endian bytes from position into one value below
	  * 2^64, and each entry must already be a byte value for the OR to be exact.
	  */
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
		// Big-endian 32-bit read. For example, the bytes 1,2,3,4 give 0x01020304. The % 2^32 terms
		// change nothing for byte inputs.
		return ((long)buffer[position] << 24) % 0x100000000L
				| ((long)buffer[position + 1] << 16) % 0x100000000L
				| ((long)buffer[position + 2] << 8) % 0x100000000L
				| buffer[position + 3] % 0x100000000L;
	}

	//生成CBC最后一个分组的消息验证码
	public BigInteger ParveCBCMAC(int key[],int sbox[], int data[],int length)
	{
	    // CBC-MAC: starting from a zero chain, each full 8-byte block is XORed in and then
	    // enciphered. Trailing bytes beyond a multiple of 8 are ignored, and length below 8
	    // returns 0.
	    int  offset = 0;
		
		int blocks = length / BLK_SIZE;
		
		chain = new int[BLK_SIZE];
		
		for (int i = 0; i < blocks; ++i, offset += BLK_SIZE)
		{
			for (int j = 0; j < BLK_SIZE; ++j)
			{
				chain[j] ^= data[offset + j];
			}

			// ParveEncryptBlock works in place and returns the same array, so chain keeps its
			// identity across blocks.
			chain = ParveEncryptBlock(key,sbox, chain);
		}

		
		// The last chain value, read as a 64-bit unsigned number, is the MAC.
		return bytesToBigInteger(chain, 0);
	}
	/**
	 * Mutates data in place. In each round every byte i+1 absorbs sbox[key[i] + data[i] + round]
	 * and is rotated left one bit, and byte 0 then absorbs a term from byte 7. Each step depends
	 * on the byte just updated, so MACHelper.decryptBlock must undo the steps in exact reverse
	 * order.
	 */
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
				// The sum is already reduced to 0..255, so (d << 1 | d >> 7) mod 256 is an 8-bit
				// left rotation. For example, d = 200 gives 401, which reduces to 145.
				data[i + 1] = intextensionbyte(d << 1 | d >> 7);
				
			}

			d = sbox[intextensionbyte(key[BLK_SIZE - 1] + data[BLK_SIZE - 1] + round)];
			
			d = intextensionbyte(data[0] + d);
			data[0] = intextensionbyte(d << 1 | d >> 7);
			
		}
        return data;
	}
	
	
	/**
	 * Reduces to 0..255. The % and the & 0xff both give the value mod 256 for ints, for example -3
	 * becomes 253 and 300 becomes 44.
	 */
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
	
	/**
	 * Unlike the int version, a negative long gives a result in -255..-1, because Java's % keeps
	 * the dividend's sign. Callers here pass non-negative values.
	 */
	public int intextensionbyte(long data)
	{
		data %= 256;
		return (int)data;
		
	}
		
/**
 * Inner class bound to the enclosing instance, whose tag and rc4Key it writes. csKey exists only
 * after CS64Hash has run, so Encrypt and Decrypt need this Helper to have hashed first.
 */
public class Helper {
	  private CS64Key csKey;
	  private CSParveAlgorithm64 owner;
	  private BigInteger hash;
	  private int[] inputA;
	  private int[] inputB;
	  public Helper()
	  {
		  // Leaves inputA, inputB and csKey null, so a Helper built this way cannot run Encrypt or
		  // Decrypt until CS64Hash sets csKey and inputs exist.
		  owner=CSParveAlgorithm64.this;
		 
	  }
	  public Helper(int[] a,int[] b,long sbox1,long sbox2,long sbox3,int[] data)
	  {
		  owner=CSParveAlgorithm64.this;
		  inputA=a;
		  inputB=b;
		  // ORing in 1 makes the three seeds odd before they become CS64Key coefficients, which OR
		  // in 1 again.
		  hash=this.CS64Hash(inputA, inputB, sbox1 | 1, sbox2 | 1, sbox3 | 1, data,data.length);//处理的是消息
	  }
	 /**
	  * Hashes in two layers: the CBC-MAC over key and sbox, then CS64Key.evaluate over the message
	  * words, keyed by that MAC and the seeds. The two are XORed. The new csKey replaces any
	  * earlier one, so later Encrypt and Decrypt calls use the key from the last hash.
	  */
	 public BigInteger CS64Hash(int[] key, int[] sbox, long sbox1, long sbox2, long sbox3, int[] data, int length)
     {
         // Prints whether length is a multiple of 8 (7 & length == 0) and whether sbox has 256
         // entries. Execution continues either way.
         System.out.println((owner.BLK_SIZE-1&length)==0);
         System.out.println(sbox.length>=CSParveAlgorithm64.SBOX_SIZE);
         BigInteger mac  = owner.ParveCBCMAC (key,sbox,data, length);
         csKey = new CS64Key(owner, mac, sbox1,sbox2,sbox3);
         int[] b = data;//明文的字节

         // evaluate takes a word count, so 16 bytes become 4 words here.
         mac = csKey.evaluate(b, length / CSParveAlgorithm64.WORD_COUNT).xor(mac);
         return mac;
     }
	 /**
	  * Four chained stages, each XORed onto the previous result, which also keys the next stage:
	  * CBC-MAC, then combinedMac, then hashForward, then hashBackward. Fresh helpers give
	  * WordSwapHelper zeroed state for each pass. Helper fields are not used.
	  */
	 public BigInteger CSH64_ParveCombined(int[] key,int[] sbox,long sbox1,long sbox2,long sbox3,int[] data,int length){
		 BigInteger mac1= (new MACHelper(owner, (byte) 0)).cbcMac(key,sbox,data,length);
		 BigInteger mac2= mac1.xor((new MACHelper(owner, (byte) 0)).combinedMac(data, length, mac1,  sbox1|1, sbox2|1, sbox3|1));
		 BigInteger mac3=mac2.xor((new WordSwapHelper(owner, (byte) 0)).hashForward(data, length, mac2));
		 BigInteger mac4=mac3.xor((new WordSwapHelper(owner, (byte) 0)).hashBackward(data, length, mac3));//一次CSH64哈希处理
		return mac4;
		 
	 }
	 /**
	  * Expects data in Encrypt's layout: the payload followed by 8 encrypted tag bytes. The
	  * payload is restored in place first, then the tail is overwritten with recover's output.
	  */
	 public int[] Decrypt(int[] data,int length){
		   
	        // The tag is copied from data before anything changes, because the keystream must be
	        // keyed by the same encrypted tag bytes that Encrypt used.
	        owner.tag = new int[CSParveAlgorithm64.WORD_COUNT * 2];
	        for(int i=0;i<CSParveAlgorithm64.WORD_COUNT*2;i++)
			{
	        	owner.tag[i]= data[length-CSParveAlgorithm64.WORD_COUNT*2+i];
			}
	        owner.rc4Key= new BV4Key(owner, owner.tag);
		    int[] sbox = owner.rc4Key.sbox;
		    int iIndex = owner.rc4Key.iIndex;
		    int jIndex = owner.rc4Key.jIndex;

		    int tmp;
		    long[] Z = owner.rc4Key.subkeys;
		    long state = owner.rc4Key.state;

		    // Number of whole payload words. For example, length 24 gives (24 - 8) >> 2 = 4, and
		    // leftover payload bytes are not transformed.
		    int c=(length-CSParveAlgorithm64.WORD_COUNT*2)>>2;
		    for (int i = 0; i < c; i++)
		    {
		        // One RC4-style step: advance i, add S[i] into j, swap S[i] and S[j], then output
		        // index (S[i] + S[j]) mod 256.
		        iIndex=owner.intextensionbyte(++iIndex & 0xff);
		        jIndex=owner.intextensionbyte( jIndex+sbox[iIndex] & 0xff);
		        tmp=sbox[iIndex];
		        sbox[iIndex]=sbox[jIndex];
		        sbox[jIndex]=tmp;
		       
		        owner.rc4Key.outIndex = owner.intextensionbyte( sbox[iIndex]+sbox[jIndex] );
		       
		        long rc4[] = new long[4];
		       
		        // Big-endian payload word i, the same as readWord at offset 4 * i.
		        rc4[0]=(((long)data[i << 2] << 24)%0x100000000L | ((long)data[(i << 2) + 1] << 16)%0x100000000L | ((long)data[(i << 2) + 2] << 8)%0x100000000L | data[(i << 2) + 3])%0x100000000L;
		    	long tmp2[] = new long[4];
		    	tmp2[0]=sbox[owner.rc4Key.outIndex & 0xff];
		    	
		    	BigInteger x = new BigInteger("4294967296");
		    	// Uses plain multiplication when the product fits in [0, 2^32], and otherwise
		    	// BigInteger to take the product mod 2^32.
		    	if((state*tmp2[0])>0x100000000L || (state*tmp2[0])<0)
					
		    	{
			        BigInteger y= new BigInteger(String.valueOf(state));
		    	 
		    	    tmp2[0]=y.multiply(new BigInteger(String.valueOf(tmp2[0]))).remainder(x).longValue();
		    	  
		    	}
		    	else{
		    		tmp2[0]=state*tmp2[0];
		    	}
		    	
		    	// The keystream word is state * S[outIndex] mod 2^32. XOR is its own inverse, so
		    	// this is the step Encrypt performs.
		    	tmp2[0]=rc4[0]^tmp2[0];
		    	
		        data[i << 2]=owner.intextensionbyte(tmp2[0]>> 24);
		        data[(i << 2) + 1]=owner.intextensionbyte(tmp2[0] >> 16);
		        data[(i << 2) + 2]=owner.intextensionbyte(tmp2[0]>> 8);
		        data[(i << 2) + 3]=owner.intextensionbyte(tmp2[0]);
		      
		        
                // state and S[outIndex] both absorb subkey Z[outIndex mod 32] after every word.
                // Encrypt applies identical updates, so the two keystreams stay in step.
                state = (Z[owner.rc4Key.outIndex & 0x1F]%0x100000000L+ state)%0x100000000L;
		        
		        sbox[owner.rc4Key.outIndex] += (int) ( Z[owner.rc4Key.outIndex & 0x1F]%0x100);
		        if (sbox[owner.rc4Key.outIndex] >= 256)
		        {
		            sbox[owner.rc4Key.outIndex] -= 256;
		        }
		    }
		  
		   
		    // The advanced indexes and state are stored back into owner.rc4Key.
		    owner.rc4Key.iIndex=owner.intextensionbyte( iIndex);
		    owner.rc4Key.jIndex=owner.intextensionbyte(jIndex);
		   
		    owner.rc4Key.state = state;

		    
		    
		      MACHelper macHelper=new MACHelper(owner, (byte) 0);
		
			// Reverses Encrypt's encryptBlock on the tag and needs the same inputA and inputB.
			// Afterwards owner.tag again holds the MAC bytes that Encrypt packed.
			macHelper.decryptBlock( inputA, inputB, owner.tag);

		    // recover re-evaluates the restored payload and combines it with the decrypted tag
		    // value, and the 8 result bytes replace the tag at the end of data.
		    BigInteger mac = csKey.recover(data, length,CSParveAlgorithm64.bytesToBigInteger(owner.tag, 0));//接收到的消息恢复为明文
		    CSParveAlgorithm64.bigIntegerToBytes(mac, data, length-CSParveAlgorithm64.WORD_COUNT*2);//所有的分组被解密后保存在临时数据中
		    
		    return data;
		    
	    }
	 /**
	  * Needs data to have length >= 8 and csKey set by CS64Hash. The last 8 entries are
	  * overwritten with the encrypted tag, and the earlier whole words are encrypted in place.
	  */
	 public int[] Encrypt(int[] data,int length){
		    // The MAC reads every word up to length/4, including the last 8 bytes as they are
		    // before the tag replaces them.
		    BigInteger mac = csKey.evaluate(data, length/CSParveAlgorithm64.WORD_COUNT);
		    owner.tag = new int[CSParveAlgorithm64.WORD_COUNT * 2];
		    CSParveAlgorithm64.bigIntegerToBytes(mac, owner.tag, 0);
		    MACHelper macHelper = new MACHelper(owner, (byte) 0);
		    // Enciphers the 8 MAC bytes with inputA as key and inputB as S-box.
		    owner.tag =macHelper.encryptBlock(inputA,inputB, owner.tag);
		    // The encrypted tag goes into data before the stream key is built from it, which lets
		    // Decrypt rebuild the same key from the received bytes.
		    for(int i=0;i<CSParveAlgorithm64.WORD_COUNT*2;i++)
		    {
		    	data[length - CSParveAlgorithm64.WORD_COUNT * 2+i]=owner.tag[i];
		    }
	        BV4Key rc4Key= new BV4Key(owner, owner.tag);
	        
		    int[] sbox = rc4Key.sbox;
		    int  iIndex= rc4Key.iIndex;
		    int  jIndex=rc4Key.jIndex;
		    int r;
		    int c=(length-CSParveAlgorithm64.WORD_COUNT*2)>>2;
		    long[] Z=rc4Key.subkeys;
		    long state=rc4Key.state;
		    for (int i = 0; i < c; i++)
		    {
		       iIndex=owner.intextensionbyte((++iIndex & 0xff));
		       jIndex=owner.intextensionbyte( jIndex+sbox[iIndex]&0xff);
		       r=sbox[iIndex];
		       sbox[iIndex]=sbox[jIndex];
		       sbox[jIndex]=r;
		       
		       rc4Key.outIndex = owner.intextensionbyte(sbox[iIndex]+sbox[jIndex] ) ;
		       
		       long rc4[] = new long[4];
		        // Same word packing, keystream product and XOR as Decrypt, so running Decrypt on
		        // the output cancels each step.
		        rc4[0]=(((long)data[i << 2] << 24)%0x100000000L | ((long)data[(i << 2) + 1] << 16)%0x100000000L | ((long)data[(i << 2) + 2] << 8)%0x100000000L | data[(i << 2) + 3])%0x100000000L;
		    	long tmp[] = new long[4];
		    	tmp[0]=sbox[rc4Key.outIndex & 0xff];
		    	BigInteger x = new BigInteger("4294967296");
		    	if((state*tmp[0])>0x100000000L || (state*tmp[0])<0)
					
		    	{
		    	 BigInteger y= new BigInteger(String.valueOf(state));
		    		tmp[0] = y.multiply(new BigInteger(String.valueOf(tmp[0]))).remainder(x).longValue();
		    	  
		    	}
		    	else{
		    		tmp[0]=state*tmp[0];
		    	}
		        tmp[0] = rc4[0]^tmp[0];
		        data[i << 2]=owner.intextensionbyte( tmp[0]>>24 );
		        data[(i << 2) + 1]=owner.intextensionbyte(tmp[0] >>16);
		        data[(i << 2) + 2]=owner.intextensionbyte(tmp[0] >> 8);
		        data[(i << 2) + 3]=owner.intextensionbyte( tmp[0]);
		        state = (Z[rc4Key.outIndex & 0x1F]%0x100000000L + state)%0x100000000L;
		        sbox[rc4Key.outIndex] +=(int) (Z[rc4Key.outIndex & 0x1F]%0x100);
		        if (sbox[rc4Key.outIndex] >= 256)
		        {
		            sbox[rc4Key.outIndex] -= 256;
		        }

		    }
		    
		    // This key is local, so its updated indexes and state are dropped when the method
		    // returns.
		    rc4Key.iIndex=owner.intextensionbyte(iIndex);
		    rc4Key.jIndex=owner.intextensionbyte(jIndex);
		    rc4Key.state = state;
		    
		    return data;
	 }
	 public BigInteger getHash(){
		   return hash;
	  }
	  
	  /**
	   * Widening copy, one long per int, in the same order.
	   */
	  public long[] transfromarrinttolong(int[] a)
	  {
		  long[] b=new long[a.length];
		  for(int i=0;i<b.length;i++)
		  {
			  b[i]=a[i];
		  }
		  return b;
	  }
}
/**
 * RC4-style generator keyed by the 8 tag bytes. Its S-box, indexes i and j, 32-bit state and 32
 * subkeys drive Helper's Encrypt and Decrypt.
 */
static class BV4Key
{
	
	int[] sbox; //变形后的RC4算法的S盒
	int iIndex,jIndex;/*分别是RC4算法中的索引变量i,j*/
	long state; //状态值
	long[] subkeys;   //Z状态的子密钥
	int outIndex; //由S盒产生的输出索引
	CSParveAlgorithm64 owner;
	private int[] keystream;
	public BV4Key(CSParveAlgorithm64 algorithm,int[] key)
	{
		owner=algorithm;
		
		sbox= new int[256];
		subkeys=new long[32] ;	
		  
		int i,j = 0;
		int idx=0;
		
		iIndex=0;
		jIndex=0;
		//初始化生成S盒
		for( i=0;i<256;i++)
		{
			sbox[i]=owner.intextensionbyte(i);
		}
		  i=0;j=0;
			
		for( idx=0;idx<256;idx++)
		{
			// RC4 key scheduling: j accumulates S[idx] and the cycling key byte mod 256, then
			// S[idx] and S[j] swap. An empty key fails at key[0].
			j=owner.intextensionbyte(j + sbox[idx] + key[i]);
			
			int tmp= sbox[idx];
			sbox[idx]=sbox[j];
			sbox[j]=tmp;
		
			i++;
			if(i==key.length)
			{
				i=0;
			}
		}
	 
		// Draws 132 bytes, which moves S, iIndex and jIndex, so the payload keystream starts after
		// these bytes.
		generateKeystream();
		
		for( i=0;i<subkeys.length;i++)
		{
			// Subkey i is the big-endian word at keystream[4(i+1)..4(i+1)+3]. Subkey 0 uses bytes
			// 4..7 and subkey 31 uses bytes 128..131, so bytes 0..3 are left for state.
			subkeys[i] = (((long)keystream[(i + 1) << 2] << 24)%0x100000000L | 
					    ((long)keystream[((i + 1) << 2) + 1] << 16)%0x100000000L | 
					    ((long)keystream[((i + 1) << 2) + 2] << 8)%0x100000000L | 
					    (long)keystream[((i + 1) << 2) + 3])%0x100000000L;
		}
		
	}
	private void generateKeystream()
	{
		
		
		int x, y;
		int tmp;

		x= owner.intextensionbyte(iIndex);
		y= owner.intextensionbyte(jIndex);
		
		// This is an alias, not a copy, so the swaps below permute the key's own sbox.
		int[] sbox1=sbox;
		//4字节初始状态加32个4字节子密钥
		keystream=new int[132];
		for (int i = 0; i < keystream.length; ++i)
		{
		    x = owner.intextensionbyte(++x & 0xff);
			y = owner.intextensionbyte(y+sbox1[x]);
			tmp = sbox1[x];
			sbox1[x] = sbox1[y];
			sbox1[y] = tmp;
		    keystream[i] = sbox1[owner.intextensionbyte((sbox1[x] + sbox1[y]) & 0xff)];				
		}
			
	
		iIndex = owner.intextensionbyte(x);
		jIndex = owner.intextensionbyte(y);

		
	
         // The first 4 keystream bytes, big-endian, become the initial 32-bit state.
         state = (((long)keystream[0] << 24)%0x100000000L | 
				 ((long)keystream[1] << 16)%0x100000000L |
        		 ((long)keystream[2] << 8)%0x100000000L | 
        		 ((long)keystream[3])%0x100000000L)%0x100000000L;	
			
	}
	
	
}
/**
 * Five odd 32-bit coefficients derived from a 64-bit seed, used to chain the message words through
 * products and sums mod 2^32.
 */
static class CS64Key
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
		
	
	public CS64Key(CSParveAlgorithm64 algorithm,BigInteger initialVector,long sbox1,long sbox2,long sbox3)
	{
		 owner = algorithm;
		 modulus=new BigInteger(String.valueOf(0x100000000L));
		// r is the high 32 bits and l the low 32 bits. For example, a seed of 5 * 2^32 + 6 gives l
		// = 6, r = 5, keyA = 7 and keyB = 5.
		long r = initialVector.shiftRight(32).longValue();
		long l = initialVector.remainder(new BigInteger(String.valueOf(0x100000000L))).longValue();
		          
		// ORing in 1 forces every coefficient to be odd.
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

     /**
      * Product mod 2^32 through BigInteger, so no long overflow occurs. Negative inputs give a
      * negative remainder.
      */
     private long mulMod(long r1, long r2)
     {	
         return new BigInteger(String.valueOf(r1)).multiply(new BigInteger(String.valueOf(r2))).
        		 remainder(modulus).longValue();
     }

     /**
      * Computes (r1 * (r2 + r3) mod 2^32 + r4) mod 2^32. For example, 3, 4, 5, 1 gives 28.
      */
     private long mulAddMod(long r1, long r2, long r3, long r4)
     {
         return (new BigInteger(String.valueOf(r1))).multiply
        		 (new BigInteger(String.valueOf(r2)).add(new BigInteger(String.valueOf(r3)))).remainder(modulus).add
        		 (new BigInteger(r4+"")).remainder(modulus).longValue();
         
     }
         /**
          * Chains words in pairs. y = keyA * (w + keyE * x[2k]) + keyB, then w = keyC * (y +
          * x[2k+1]) + keyD, all mod 2^32. The first pair has no prior w. v sums every y and w mod
          * 2^32, and the result packs the final w above v. Only 2 * (xLength / 2) words are read,
          * so an odd last word is skipped. xLength 2 or 3 runs no loop, and xLength 4 adds one
          * iteration.
          */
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
             
              // v is below 2^32, so the add is the same as placing w in the high 32 bits and v in
              // the low 32 bits.
              BigInteger  v3 = new BigInteger((v1.add(w1.shiftLeft(32))).toString());
          
             return v3;
    
         }

    /**
     * xLength is in bytes here. When there are more than two words, it evaluates all words except
     * the last two, which hold the tag, and combines the halves of m with that result and the
     * inverse coefficients.
     */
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

          // These products and differences use plain long arithmetic with no reduction, so
          // intermediate values may be negative.
          long diff = l - v - r;
          v2 = invC * (r - keyD) - diff;
          w = ((diff - keyB) * invA - w) * invE;
                    // Packs w into the high half and v2 into the low half, then takes the
                    // remainder by 2^64.
                    BigInteger x1 = new BigInteger(w+"");
                    x1=x1.shiftLeft(32);
                    x1=x1.or(new BigInteger((v2)+""));
                    x1 = x1.remainder(new BigInteger("18446744073709551616"));

        return x1;

    }
}
/**
 * Block cipher, CBC-MAC and combinedMac that take the outer instance only for intextensionbyte,
 * readWord and MODULUS. state is the CBC chain and stays null until cbcMac runs.
 */
static class MACHelper
{
	private CSParveAlgorithm64 owner;
	private int[]  state;
	private MACHelper(CSParveAlgorithm64 algorithm)
	{
		owner=algorithm;
		state=null;
	}

	MACHelper(CSParveAlgorithm64 algorithm, byte ignored)
	{
		this(algorithm);
	}
	
	/**
	 * Partial reduction modulo 2^31 - 1, where 2^32 is congruent to 2. The high word, kept mod
	 * 2^31, is doubled and the low word is added. MODULUS is subtracted at most once after each
	 * step.
	 */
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
	
	
/**
 * Alternates two mixes over pairs of words. The first is w = l * (b3 * word) + r, with the
 * previous w added before the multiply by l from the second pair on. The second is w = b1 * (w +
 * word) + b2. Every w is accumulated into v. The result packs reduceMod(v + b2) above reduceMod(w
 * + r).
 */
public final BigInteger combinedMac(int[] x, int xLength, BigInteger m,long sbox1,long sbox2,long sbox3)
        
    {
         int veclen = xLength / CSParveAlgorithm64.WORD_COUNT;
         BigInteger v = new BigInteger(0+"");
         
         // l and r are the reduced low and high halves of the 64-bit seed m.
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
         // A veclen of 4 or 5 words runs one iteration, and fewer than 4 run none.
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
	
	
/**
 * Same CBC-MAC as ParveCBCMAC, but the chain is kept in this helper's state field.
 */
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

/**
 * Same rounds as ParveEncryptBlock, in place. This is the enciphering step that decryptBlock
 * inverts for Helper's tag.
 */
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

		// The wrap step on byte 0 uses the freshly updated byte 7, so it must be undone first.
		d = owner.intextensionbyte(key[CSParveAlgorithm64.BLK_SIZE - 1] + data[CSParveAlgorithm64.BLK_SIZE - 1] + round);
	
		d = sbox[d];
		d = owner.intextensionbyte(data[0] + d);
		data[0] = owner.intextensionbyte(d << 1 | d >> 7);
		
	}
    return data;
}






/**
 * Inverts encryptBlock in place. Rounds run 1 up to NUM_ROUNDS, and within a round byte 0 is
 * undone before bytes 7 down to 1, the reverse of encryption. Each byte is rotated right one bit,
 * and then the same S-box term is subtracted mod 256.
 */
public final void decryptBlock(int key[],int[] sbox,int[] data)
{
   System.out.println("sbox.Length >= SBOX_SIZE "+ (sbox.length>= CSParveAlgorithm64.SBOX_SIZE));
    int  i;
    for (int round = 1; round <=CSParveAlgorithm64.NUM_ROUNDS; round++)
    {
        i = CSParveAlgorithm64.BLK_SIZE - 1;
        // (x << 7 | x >> 1) mod 256 rotates right by one bit, undoing the left rotation.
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
/**
 * 正向与反向的字交换流散列
 *
 */
static class WordSwapHelper
{
	 /**
	  * Running mix state. t2 carries between halfRound calls, u is the swapped value inside
	  * mixRound, index is the next word to read and sum is the total.
	  */
	 private long t; 
     private long u;
     private int    index; 
     private long t2;
     private long sum ;
     private CSParveAlgorithm64 owner;
	 private WordSwapHelper(CSParveAlgorithm64 algorithm)
	 {
		 owner=algorithm;
		 t=0;
		 t2=0;
		 sum=0;
		 u=0;
		 index=0;
	 }

	 WordSwapHelper(CSParveAlgorithm64 algorithm, byte ignored)
	 {
		 this(algorithm);
	 }
	 /**
	  * 这个计算在长整形范围内是不成问题的！关键的问题是长整形相乘的时候超出了范围
	  */
	 private static long mulMod32(long a, long b)
	    {
	        BigInteger x = new BigInteger("4294967296");
	    	
	      // Multiplies directly when the product lies in [0, 2^32], and otherwise takes it mod
	      // 2^32 through BigInteger.
	      return  (a*b)<=0x100000000l && (a*b)>=0 ?  (a*b):new BigInteger(String.valueOf(a)).multiply(new BigInteger(String.valueOf(b))).remainder(x).longValue();
	       
	    }
     /**
      * Adds the next word into t, then alternates 16-bit half swaps with multiplications by g, h,
      * k, a and b, and accumulates t into sum. sum is not reduced here.
      */
     private void mixRound(long g, long h, long k, long a, long b, long c, int[] data)
     {
         t += owner.readWord(data, index++ << 2);
         t %=0x100000000l;
         
         t = mulMod32(t ,g);
     
         
        
         // The halves are swapped without masking, so the value can exceed 32 bits until a product
         // is reduced.
         u=t >> 16 | t << 16;
     
         t = mulMod32(u , h);
         t =mulMod32((t >> 16 | t << 16) , k);
         t =mulMod32((t >> 16 | t << 16) , a);
         t =mulMod32((t >> 16 | t << 16) , b);
         // Every call site passes c = 0, so this term adds nothing.
         t += mulMod32( u,c);
     
         
         sum += t;
         
     }
     
     /**
      * Starts from the previous t2 plus the next word, mixes it with g and h, derives the new t2
      * with k, a and b, and adds t2 to sum, all mod 2^32.
      */
     private void halfRound(long g, long h, long k, long a, long b, int[] data)
     {
         t = t2;
         t += owner.readWord(data, index++ << 2);
         t%=0x100000000l;
        t=( mulMod32(t ,g)+ mulMod32((t >> 16 | t << 16) ,h))% 0x100000000l;
       t2=(mulMod32(t >> 16 | t << 16 ,k)+ mulMod32(t ,a))% 0x100000000l;
        t2+=  mulMod32((t >> 16 | t << 16) ,b)%0x100000000l;
        t2%=0x100000000l;
         sum += t2;
         sum%=0x100000000l;

     }
     

     /**
      * Reads words from index 0 in pairs, seeding the *1 constants with the low half of
      * initialState and the *2 constants with the high half. Both seeds are made odd. The result
      * packs sum above the final t2.
      */
     public final BigInteger  hashForward(int[] data, int length,BigInteger initialState)
     {
      int  words = length / CSParveAlgorithm64.WORD_COUNT;
       long sbox1 = initialState.remainder(new BigInteger(String.valueOf(0x100000000L))).longValue() | 1;
       long sbox2 = initialState.shiftRight(32).longValue()| 1;
     
         // The fields are reset so that earlier calls on this helper do not affect the result.
         sum = 0;
         t = 0;
         t2 = 0;

         index = 0;
         while (words>1)
         {
             halfRound(sbox1, owner.WS_B1,    owner.WS_C1,    owner.WS_D1,    owner.WS_E1, data);
             halfRound(sbox2, owner.WS_B2,    owner.WS_C2,    owner.WS_D2,    owner.WS_E2, data);
             words=words-2;
         }
         // For an odd word count, the last word gets a *1 half round, then a *2 round that reads
         // no new word and mixes only t2.
         if (words == 1)
         {
        	 halfRound(sbox1, owner.WS_B1,    owner.WS_C1,    owner.WS_D1,    owner.WS_E1, data);
        	 t =t2;
             t = (mulMod32(t ,sbox2) + mulMod32((t >> 16 | t << 16) ,owner.WS_B2))% 0x100000000l;
             t2 =( mulMod32((t >> 16 | t << 16) ,owner.WS_C2) + mulMod32(t ,owner.WS_D2))% 0x100000000l;
             t2 +=  mulMod32((t >> 16 | t << 16) ,owner.WS_E2) ;
             t2%=0x100000000l;
             sum+=t2;
             sum%=0x100000000l;
            
         }
         
        // sum is already below 2^32, so this places it in the high half and t2 in the low half.
        BigInteger result = new BigInteger(String.valueOf(sum));
        result=result.shiftLeft(32);
        result=result.or(new BigInteger(String.valueOf(t2))); 
        result=result.remainder(new BigInteger("18446744073709551616"));
       return result;
        
     }
     
     /**
      * Reads the words from index 0 in the same order as hashForward, using mixRound and the REV
      * constants. The result is sum above the final t, taken mod 2^64.
      */
     public final BigInteger   hashBackward(int[] data, int length,BigInteger initialState)
     {
          int words = length / CSParveAlgorithm64.WORD_COUNT;
          long sbox1 = initialState.remainder(new BigInteger(String.valueOf(0x100000000L))).longValue() | 1;
          long sbox2 = initialState.shiftRight(32).longValue() | 1;


         
         // Only index is reset. t and sum carry over from earlier calls on this helper, so
         // CSH64_ParveCombined uses a new helper each time.
         index = 0;
         while (words>1)
         {
             mixRound(sbox1, owner.REV_B1,     owner.REV_C1,     owner.REV_D1,     owner.REV_E1, 0, data);
             mixRound(sbox2, owner.REV_B2,     owner.REV_C2,     owner.REV_D2,     owner.REV_E2, 0, data);
             words=words-2;
         }
         if (words == 1)
         {
        	 mixRound(sbox1, owner.REV_B1,     owner.REV_C1,     owner.REV_D1,     owner.REV_E1, 0, data);
        	 // For an odd word count, t is mixed once more with the high seed and the *2 constants
        	 // without reading a word.
        	 t =mulMod32(t ,sbox2);
             u =(t >> 16 | t << 16);
             t =mulMod32(u ,owner.REV_B2);
             t =mulMod32((t >> 16 | t << 16) ,owner.REV_C2);
             t=mulMod32((t >> 16 | t << 16) ,owner.REV_D2);
             t=mulMod32((t >> 16 | t << 16) ,owner.REV_E2);
             t +=mulMod32(u,0);
             
             t%=0x100000000L;
             sum+=t;
             sum%=0x100000000L;
            
         }
    BigInteger result = new BigInteger(String.valueOf(sum));
    result=result.shiftLeft(32);
    result=result.or(new BigInteger(String.valueOf(t)));
    result=result.remainder(new BigInteger("18446744073709551616"));
        return result;
   
    }

    /**
     * The getters expose the mix state left by the most recent hash on this helper.
     */
    public int getIndex() {
        return index;
    }

    public long getSum() {
        return sum;
    }


    public long getT() {
        return t;
    }


    public long  getT2(){
    	return t2;
    }
    public long getU() {
        return u;
    }
}
}
