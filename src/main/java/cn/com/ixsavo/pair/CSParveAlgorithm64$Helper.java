package cn.com.ixsavo.pair;

import java.math.BigInteger;

public class CSParveAlgorithm64$Helper {
	  private CSParveAlgorithm64$CS64Key csKey;
	  private CSParveAlgorithm64 owner;
	  private BigInteger hash;
	  private int[] inputA;
	  private int[] inputB;
	  public CSParveAlgorithm64$Helper(CSParveAlgorithm64 algorithm)
	  {
		  owner=algorithm;
		 
	  }
	  public CSParveAlgorithm64$Helper(CSParveAlgorithm64 algorithm,int[] a,int[] b,long sbox1,long sbox2,long sbox3,int[] data)
	  {
		  owner=algorithm;
		  inputA=a;
		  inputB=b;
		  hash=this.CS64Hash(inputA, inputB, sbox1 | 1, sbox2 | 1, sbox3 | 1, data,data.length);//处理的是消息
	  }
	 public BigInteger CS64Hash(int[] key, int[] sbox, long sbox1, long sbox2, long sbox3, int[] data, int length)
     {
         System.out.println((owner.BLK_SIZE-1&length)==0);
         System.out.println(sbox.length>=CSParveAlgorithm64.SBOX_SIZE);
         BigInteger mac  = owner.ParveCBCMAC (key,sbox,data, length);
         csKey = new CSParveAlgorithm64$CS64Key(owner, mac, sbox1,sbox2,sbox3);
         int[] b = data;//明文的字节

         mac = csKey.evaluate(b, length / CSParveAlgorithm64.WORD_COUNT).xor(mac);
         return mac;
     }
	 public BigInteger CSH64_ParveCombined(int[] key,int[] sbox,long sbox1,long sbox2,long sbox3,int[] data,int length){
		 BigInteger mac1= (new CSParveAlgorithm64$MACHelper(owner, (byte) 0)).cbcMac(key,sbox,data,length);
		 BigInteger mac2= mac1.xor((new CSParveAlgorithm64$MACHelper(owner, (byte) 0)).combinedMac(data, length, mac1,  sbox1|1, sbox2|1, sbox3|1));
		 BigInteger mac3=mac2.xor((new CSParveAlgorithm64$WordSwapHelper(owner, (byte) 0)).hashForward(data, length, mac2));
		 BigInteger mac4=mac3.xor((new CSParveAlgorithm64$WordSwapHelper(owner, (byte) 0)).hashBackward(data, length, mac3));//一次CSH64哈希处理
		return mac4;
		 
	 }
	 public int[] Decrypt(int[] data,int length){
		   
	        owner.tag = new int[CSParveAlgorithm64.WORD_COUNT * 2];
	        for(int i=0;i<CSParveAlgorithm64.WORD_COUNT*2;i++)
			{
	        	owner.tag[i]= data[length-CSParveAlgorithm64.WORD_COUNT*2+i];
			}
	        owner.rc4Key= new CSParveAlgorithm64$BV4Key(owner, owner.tag);
		    int[] sbox = owner.rc4Key.sbox;
		    int iIndex = owner.rc4Key.iIndex;
		    int jIndex = owner.rc4Key.jIndex;

		    int tmp;
		    long[] Z = owner.rc4Key.subkeys;
		    long state = owner.rc4Key.state;

		    int c=(length-CSParveAlgorithm64.WORD_COUNT*2)>>2;
		    for (int i = 0; i < c; i++)
		    {
		        iIndex=owner.intextensionbyte(++iIndex & 0xff);
		        jIndex=owner.intextensionbyte( jIndex+sbox[iIndex] & 0xff);
		        tmp=sbox[iIndex];
		        sbox[iIndex]=sbox[jIndex];
		        sbox[jIndex]=tmp;
		       
		        owner.rc4Key.outIndex = owner.intextensionbyte( sbox[iIndex]+sbox[jIndex] );
		       
		        long rc4[] = new long[4];
		       
		        rc4[0]=(((long)data[i << 2] << 24)%0x100000000L | ((long)data[(i << 2) + 1] << 16)%0x100000000L | ((long)data[(i << 2) + 2] << 8)%0x100000000L | data[(i << 2) + 3])%0x100000000L;
		    	long tmp2[] = new long[4];
		    	tmp2[0]=sbox[owner.rc4Key.outIndex & 0xff];
		    	
		    	BigInteger x = new BigInteger("4294967296");
		    	if((state*tmp2[0])>0x100000000L || (state*tmp2[0])<0)
					
		    	{
			        BigInteger y= new BigInteger(String.valueOf(state));
		    	 
		    	    tmp2[0]=y.multiply(new BigInteger(String.valueOf(tmp2[0]))).remainder(x).longValue();
		    	  
		    	}
		    	else{
		    		tmp2[0]=state*tmp2[0];
		    	}
		    	
		    	tmp2[0]=rc4[0]^tmp2[0];
		    	
		        data[i << 2]=owner.intextensionbyte(tmp2[0]>> 24);
		        data[(i << 2) + 1]=owner.intextensionbyte(tmp2[0] >> 16);
		        data[(i << 2) + 2]=owner.intextensionbyte(tmp2[0]>> 8);
		        data[(i << 2) + 3]=owner.intextensionbyte(tmp2[0]);
		      
		        
                state = (Z[owner.rc4Key.outIndex & 0x1F]%0x100000000L+ state)%0x100000000L;
		        
		        sbox[owner.rc4Key.outIndex] += (int) ( Z[owner.rc4Key.outIndex & 0x1F]%0x100);
		        if (sbox[owner.rc4Key.outIndex] >= 256)
		        {
		            sbox[owner.rc4Key.outIndex] -= 256;
		        }
		    }
		  
		   
		    owner.rc4Key.iIndex=owner.intextensionbyte( iIndex);
		    owner.rc4Key.jIndex=owner.intextensionbyte(jIndex);
		   
		    owner.rc4Key.state = state;

		    
		    
		      CSParveAlgorithm64$MACHelper macHelper=new CSParveAlgorithm64$MACHelper(owner, (byte) 0);
		
			macHelper.decryptBlock( inputA, inputB, owner.tag);

		    BigInteger mac = csKey.recover(data, length,CSParveAlgorithm64.bytesToBigInteger(owner.tag, 0));//接收到的消息恢复为明文
		    CSParveAlgorithm64.bigIntegerToBytes(mac, data, length-CSParveAlgorithm64.WORD_COUNT*2);//所有的分组被解密后保存在临时数据中
		    
		    return data;
		    
	    }
	 public int[] Encrypt(int[] data,int length){
		    BigInteger mac = csKey.evaluate(data, length/CSParveAlgorithm64.WORD_COUNT);
		    owner.tag = new int[CSParveAlgorithm64.WORD_COUNT * 2];
		    CSParveAlgorithm64.bigIntegerToBytes(mac, owner.tag, 0);
		    CSParveAlgorithm64$MACHelper macHelper1 = new CSParveAlgorithm64$MACHelper(owner, (byte) 0);
		    owner.tag =macHelper1.encryptBlock(inputA,inputB, owner.tag);
		    for(int i=0;i<CSParveAlgorithm64.WORD_COUNT*2;i++)
		    {
		    	data[length - CSParveAlgorithm64.WORD_COUNT * 2+i]=owner.tag[i];
		    }
	        CSParveAlgorithm64$BV4Key rc4Key= new CSParveAlgorithm64$BV4Key(owner, owner.tag);
	        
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
		    
		    rc4Key.iIndex=owner.intextensionbyte(iIndex);
		    rc4Key.jIndex=owner.intextensionbyte(jIndex);
		    rc4Key.state = state;
		    
		    return data;
	 }
	 public BigInteger getHash(){
		   return hash;
	  }
	  
	  public long[] transfromarrinttolong(int[] a)
	  {
		  long[] b=new long[a.length];
		  for(int i=0;i<b.length;i++)
		  {
			  b[i]=(long)a[i];
		  }
		  return b;
	  }
}
