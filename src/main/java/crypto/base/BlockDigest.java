package crypto.base;

/**
 * Buffers input into fixed-size blocks; once digest is called the result is cached and update
 * throws until reset.
 */
public abstract class BlockDigest extends DigestBase
{
   private final byte[] buffer;
   private final int blockSize;
   private byte[] cachedDigest;
   private int bufferedBytes; // 0 <= bufferedBytes < blockSize
   private long totalLength;
   
   protected BlockDigest(int blockSizeIn)
   {
      buffer=new byte[blockSizeIn];
      blockSize=blockSizeIn;
      cachedDigest=null;
      bufferedBytes=0;
      totalLength=0;
      // This runs inside the constructor before any subclass field is assigned, so subclass
      // initState must not depend on them.
      initState();
   }
   
   // Resets the digest to its starting state
   @Override
   public final void reset()
   {
      cachedDigest=null;
      bufferedBytes=0;
      totalLength=0;
      initState();
   }
   
   // Sets the internal state to the initial state of the algorithm
   protected abstract void initState();
   
   @Override
   public void update(byte[] input, int index, int length)
   {
      if (cachedDigest!=null)
         throw new IllegalStateException();
      
      // Counts bytes, not bits; subclasses convert when padding.
      totalLength+=length;
      
      // Fill up the existing block
      if (bufferedBytes>0)
      {
         int rem=blockSize-bufferedBytes;
         
         // When length equals rem the block is filled and processed and nothing stays buffered.
         if (length<rem)
         {
            // Can't fill up the existing block and process, so just append
            System.arraycopy(input,index,buffer,bufferedBytes,length);
            bufferedBytes+=length;
            return;
         }
         
         // Fill the existing block with data and process
         System.arraycopy(input,index,buffer,bufferedBytes,rem);
         processBlock(buffer,0);
         index+=rem;
         length-=rem;
      }
      
      // Process any full blocks
      while (length>=blockSize)
      {
         // Full blocks are hashed straight from the caller's array without copying.
         processBlock(input,index);
         index+=blockSize;
         length-=blockSize;
      }
      
      // Buffer any bytes remaining
      bufferedBytes=length;
      if (length!=0)
         System.arraycopy(input,index,buffer,0,length);
   }

   // Processes a full block starting at the given index
   protected abstract void processBlock(byte[] block, int index);

   // Computes the digest and returns it
   @Override
   public byte[] digest()
   {
      // Repeated calls return the same array instance.
      if (cachedDigest!=null)
         return cachedDigest;
      
      byte[] digest=padAndFinish(buffer,bufferedBytes,totalLength);
      cachedDigest=digest;
      return digest;
   }

   // Pads and processes the final partial block and returns the digest
   protected abstract byte[] padAndFinish(byte[] block, int index, long totalLength);
}
