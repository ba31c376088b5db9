package cn.com.ixsavo.pair;

class CSParveAlgorithm64$BV4Key
{
	
	int[] sbox; //变形后的RC4算法的S盒
	int iIndex,jIndex;/*分别是RC4算法中的索引变量i,j*/
	long state; //状态值
	long[] subkeys;   //Z状态的子密钥
	int outIndex; //由S盒产生的输出索引
	CSParveAlgorithm64 owner;
	private int[] keystream;
	public CSParveAlgorithm64$BV4Key(CSParveAlgorithm64 algorithm,int[] key)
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
	 
		generateKeystream();
		
		for( i=0;i<(int)subkeys.length;i++)
		{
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

		
	
         state = (((long)keystream[0] << 24)%0x100000000L | 
				 ((long)keystream[1] << 16)%0x100000000L |
        		 ((long)keystream[2] << 8)%0x100000000L | 
        		 ((long)keystream[3])%0x100000000L)%0x100000000L;	
			
	}
	
	
}
