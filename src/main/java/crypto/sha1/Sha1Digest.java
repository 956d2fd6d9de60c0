package crypto.sha1;

import crypto.base.BlockDigest;

/**
 * SHA-1 with 64-byte blocks and a 20-byte big-endian result.
 */
public class Sha1Digest extends BlockDigest
{
   /**
    * Only read: when a length is passed, compress reads just its first 56 bytes.
    */
   private static final byte[] zeroBlock=new byte[64];
   private int stateA,stateB,stateC,stateD,stateE;
   private final int[] schedule;

   /**
    * initState has already run inside super(), so the state fields must keep no initializers or
    * they would overwrite those values.
    */
   public Sha1Digest()
   {
      super(64);
      schedule=new int[80];
   }

   // Sets the internal state to the initial state of the algorithm
   @Override
   protected void initState()
   {
      stateA=0x67452301;
      stateB=0xefcdab89;
      stateC=0x98badcfe;
      stateD=0x10325476;
      stateE=0xc3d2e1f0;
   }

   // Processes a full block
   @Override
   protected void processBlock(byte[] block, int index)
   {
      // -1 tells compress to take all sixteen words from the block.
      compress(block,index,-1);
   }

   // Pads the final block, appends the total length and returns the final hash
   @Override
   protected byte[] padAndFinish(byte[] block, int index, long totalLength)
   {
      // bufferedBytes is always below 64, so there is room for the 0x80 marker.
      block[index++]=(byte)0x80;
      
      // The 8-byte length needs bytes 56 to 63, so 56 or more buffered bytes force a second block.
      // Example: 55 buffered bytes put the marker at 55, leaving index 56, which still fits.
      if (index>56)
      {
         // Pad the current block, compress it, and start a new block
         while (index<64)
            block[index++]=0;

         compress(block,0,-1);
         
         // Compress an empty block that contains only the total length
         compress(zeroBlock,0,totalLength);
      }
      else
      {
         // Pad the current block and compress it together with the total length
         while (index<56)
            block[index++]=0;
         
         compress(block,0,totalLength);
      }
      
      // Generate the final hash value and return it
      return new byte[]
      {
         (byte)(stateA>>>24),(byte)(stateA>>>16),(byte)(stateA>>>8),(byte)(stateA),
         (byte)(stateB>>>24),(byte)(stateB>>>16),(byte)(stateB>>>8),(byte)(stateB),
         (byte)(stateC>>>24),(byte)(stateC>>>16),(byte)(stateC>>>8),(byte)(stateC),
         (byte)(stateD>>>24),(byte)(stateD>>>16),(byte)(stateD>>>8),(byte)(stateD),
         (byte)(stateE>>>24),(byte)(stateE>>>16),(byte)(stateE>>>8),(byte)(stateE)
      };
   }
   
   // Compresses one 512-bit block; a negative totalLength means the last 64 bits come from the block
   private void compress(byte[] block, int index, long totalLength)
   {
      // a. extend the sixteen 32-bit words into eighty 32-bit words
      // b. initialize hash value for this chunk: a=h0,b=h1,c=h2,d=h3,e=h4
      // c. main loop (80 iterations)
      // d. add this chunk's hash to result so far
      
      // a
      // Load 32-bit groups from the block
      schedule[0]=(block[index++]&255)<<24 | (block[index++]&255)<<16 | (block[index++]&255)<<8 | (block[index++]&255);
      schedule[1]=(block[index++]&255)<<24 | (block[index++]&255)<<16 | (block[index++]&255)<<8 | (block[index++]&255);
      schedule[2]=(block[index++]&255)<<24 | (block[index++]&255)<<16 | (block[index++]&255)<<8 | (block[index++]&255);
      schedule[3]=(block[index++]&255)<<24 | (block[index++]&255)<<16 | (block[index++]&255)<<8 | (block[index++]&255);
      schedule[4]=(block[index++]&255)<<24 | (block[index++]&255)<<16 | (block[index++]&255)<<8 | (block[index++]&255);
      schedule[5]=(block[index++]&255)<<24 | (block[index++]&255)<<16 | (block[index++]&255)<<8 | (block[index++]&255);
      schedule[6]=(block[index++]&255)<<24 | (block[index++]&255)<<16 | (block[index++]&255)<<8 | (block[index++]&255);
      schedule[7]=(block[index++]&255)<<24 | (block[index++]&255)<<16 | (block[index++]&255)<<8 | (block[index++]&255);
      schedule[8]=(block[index++]&255)<<24 | (block[index++]&255)<<16 | (block[index++]&255)<<8 | (block[index++]&255);
      schedule[9]=(block[index++]&255)<<24 | (block[index++]&255)<<16 | (block[index++]&255)<<8 | (block[index++]&255);
      schedule[10]=(block[index++]&255)<<24 | (block[index++]&255)<<16 | (block[index++]&255)<<8 | (block[index++]&255);
      schedule[11]=(block[index++]&255)<<24 | (block[index++]&255)<<16 | (block[index++]&255)<<8 | (block[index++]&255);
      schedule[12]=(block[index++]&255)<<24 | (block[index++]&255)<<16 | (block[index++]&255)<<8 | (block[index++]&255);
      schedule[13]=(block[index++]&255)<<24 | (block[index++]&255)<<16 | (block[index++]&255)<<8 | (block[index++]&255);
      
      // A negative length means a data block; otherwise words 14 and 15 carry the message length
      // in bits.
      if (totalLength<0)
      {
         schedule[14]=(block[index++]&255)<<24 | (block[index++]&255)<<16 | (block[index++]&255)<<8 | (block[index++]&255);
         schedule[15]=(block[index++]&255)<<24 | (block[index++]&255)<<16 | (block[index++]&255)<<8 | (block[index++]&255);
      }
      else
      {
         // Encode the total length in bits on the last 64 bits
         schedule[14]=(int)(totalLength>>>29);
         // Word 14 is the high half of the bit count and this is the low half: 100 bytes is 800
         // bits, giving 0 and 800.
         schedule[15]=(int)(totalLength<<3);
      }
      
      // Extend the sixteen 32-bit groups into eighty 32-bit groups
      for (index=16; index<80; index++)
         schedule[index]=Integer.rotateLeft(schedule[index-3]^schedule[index-8]^schedule[index-14]^schedule[index-16],1);
      
      // b
      int a=stateA,b=stateB,c=stateC,d=stateD,e=stateE;
      
      // c
      for (index=0; index<80; index++)
      {
         int f,k;
         
         if (index<20)
         {
            f=(b&c)|((~b)&d);
            k=0x5a827999;
         }
         else if (index<40)
         {
            f=b^c^d;
            k=0x6ed9eba1;
         }
         else if (index<60)
         {
            f=(b&c)|(b&d)|(c&d);
            k=0x8f1bbcdc;
         }
         else
         {
            f=b^c^d;
            k=0xca62c1d6;
         }
         
         // Addition wraps modulo 2^32 through int overflow, as SHA-1 requires.
         int temp=Integer.rotateLeft(a,5)+f+e+k+schedule[index];
         e=d;
         d=c;
         c=Integer.rotateLeft(b,30);
         b=a;
         a=temp;
      }
      
      // d
      stateA+=a;
      stateB+=b;
      stateC+=c;
      stateD+=d;
      stateE+=e;
   }
}
