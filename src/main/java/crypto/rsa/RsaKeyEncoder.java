package crypto.rsa;

import asn1.primitives.IntegerCodec;
import asn1.primitives.PrimitiveCodecBase;

import java.security.interfaces.RSAKey;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;

/**
 * Encodes the modulus followed by the public or private exponent, each as a raw integer.
 */
class RsaKeyEncoder extends PrimitiveCodecBase
{
   // Calculates the encoded length
   @Override
   protected int sizeOf(Object key)
   {
      return encodedLength((RSAKey)key);
   }
   
   // Writes the Object to a byte array
   @Override
   protected int encode(Object key, byte[] dest, int index)
   {
      return encodeInto((RSAKey)key,dest,index);
   }
   
   // Calculates the length of the encoded public or private key data
   protected int encodedLength(RSAKey key)
   {
      // The public check comes first; a key of neither type sizes as 0.
      if (key instanceof RSAPublicKey)
         return IntegerCodec.RAW_INSTANCE.computeLength(key.getModulus())+IntegerCodec.RAW_INSTANCE.computeLength(((RSAPublicKey)key).getPublicExponent());
      
      if (key instanceof RSAPrivateKey)
         return IntegerCodec.RAW_INSTANCE.computeLength(key.getModulus())+IntegerCodec.RAW_INSTANCE.computeLength(((RSAPrivateKey)key).getPrivateExponent());
      
      return 0;
   }
   
   // Encodes the modulus and exponent of an RSA public or private key
   protected int encodeInto(RSAKey key, byte[] dest, int index)
   {
      // The order here must match encodedLength so the size computed beforehand fits exactly.
      int modLen=IntegerCodec.RAW_INSTANCE.encode(key.getModulus(),dest,index);
      
      if (key instanceof RSAPublicKey)
         return modLen+IntegerCodec.RAW_INSTANCE.encode(((RSAPublicKey)key).getPublicExponent(),dest,index+modLen);
      
      if (key instanceof RSAPrivateKey)
         return modLen+IntegerCodec.RAW_INSTANCE.encode(((RSAPrivateKey)key).getPrivateExponent(),dest,index+modLen);
      
      return 0;
   }
}
