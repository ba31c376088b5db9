package cn.com.ixsavo.pair;

import java.math.BigInteger;

/**
 * 正向与反向的字交换流散列
 *
 */
class CSParveAlgorithm64$WordSwapHelper
{
	 private long t; 
     private long u;
     private int    index; 
     private long t2;
     private long sum ;
     private CSParveAlgorithm64 owner;
	 private CSParveAlgorithm64$WordSwapHelper(CSParveAlgorithm64 algorithm)
	 {
		 owner=algorithm;
		 t=0;
		 t2=0;
		 sum=0;
		 u=0;
		 index=0;
	 }

	 CSParveAlgorithm64$WordSwapHelper(CSParveAlgorithm64 algorithm, byte ignored)
	 {
		 this(algorithm);
	 }
	 /**
	  * 这个计算在长整形范围内是不成问题的！关键的问题是长整形相乘的时候超出了范围
	  */
	 private static long mulMod32(long a, long b)
	    {
	        BigInteger x = new BigInteger("4294967296");
	    	
	      return  (a*b)<=0x100000000l && (a*b)>=0 ?  (a*b):new BigInteger(String.valueOf(a)).multiply(new BigInteger(String.valueOf(b))).remainder(x).longValue();
	       
	    }
     private void mixRound(long g, long h, long k, long a, long b, long c, int[] data)
     {
    	 int i2=index++;
         t += owner.readWord(data, i2 << 2);
         t %=0x100000000l;
         
         t = mulMod32(t ,g);
     
         
        
         u=t >> 16 | t << 16;
     
         t = mulMod32(u , h);
         t =mulMod32((t >> 16 | t << 16) , k);
         t =mulMod32((t >> 16 | t << 16) , a);
         t =mulMod32((t >> 16 | t << 16) , b);
         t += mulMod32( u,c);
     
         
         sum += t;
         
     }
     
     private void halfRound(long g, long h, long k, long a, long b, int[] data)
     {
         t = t2;
       int  i2=index++;
         t += owner.readWord(data, i2 << 2);
         t%=0x100000000l;
        t=( mulMod32(t ,g)+ mulMod32((t >> 16 | t << 16) ,h))% 0x100000000l;
       t2=(mulMod32(t >> 16 | t << 16 ,k)+ mulMod32(t ,a))% 0x100000000l;
        t2+=  mulMod32((t >> 16 | t << 16) ,b)%0x100000000l;
        t2%=0x100000000l;
         sum += t2;
         sum%=0x100000000l;

     }
     

     public final BigInteger  hashForward(int[] data, int length,BigInteger initialState)
     {
      int  t1 = length / CSParveAlgorithm64.WORD_COUNT;
       long sbox1 = initialState.remainder(new BigInteger(String.valueOf(0x100000000L))).longValue() | 1;
       long sbox2 = initialState.shiftRight(32).longValue()| 1;
     
         sum = 0;
         t = 0;
         t2 = 0;

         index = 0;
         while (t1>1)
         {
             halfRound(sbox1, owner.WS_B1,    owner.WS_C1,    owner.WS_D1,    owner.WS_E1, data);
             halfRound(sbox2, owner.WS_B2,    owner.WS_C2,    owner.WS_D2,    owner.WS_E2, data);
             t1=t1-2;
         }
         if (t1 == 1)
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
         
        BigInteger result = new BigInteger(String.valueOf(sum));
        result=result.shiftLeft(32);
        result=result.or(new BigInteger(String.valueOf(t2))); 
        result=result.remainder(new BigInteger("18446744073709551616"));
       return result;
        
     }
     
     public final BigInteger   hashBackward(int[] data, int length,BigInteger initialState)
     {
          int t1 = length / CSParveAlgorithm64.WORD_COUNT;
          long sbox1 = (long)initialState.remainder(new BigInteger(String.valueOf(0x100000000L))).longValue() | 1;
          long sbox2 = (long)initialState.shiftRight(32).longValue() | 1;


         
         index = 0;
         while (t1>1)
         {
             mixRound(sbox1, owner.REV_B1,     owner.REV_C1,     owner.REV_D1,     owner.REV_E1, 0, data);
             mixRound(sbox2, owner.REV_B2,     owner.REV_C2,     owner.REV_D2,     owner.REV_E2, 0, data);
             t1=t1-2;
         }
         if (t1 == 1)
         {
        	 mixRound(sbox1, owner.REV_B1,     owner.REV_C1,     owner.REV_D1,     owner.REV_E1, 0, data);
        	 t =mulMod32(t ,sbox2);
             u =(long) (t >> 16 | t << 16);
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
