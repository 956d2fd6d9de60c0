package crypto.rsa;

import codec.Codec;
import codec.Encoder;
import asn1.writers.BytesEncoder;
import util.bits.BitList;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.NoSuchAlgorithmException;
import java.security.interfaces.RSAKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.RSAPrivateKeySpec;
import java.security.spec.RSAPublicKeySpec;

public class RsaKeys
{
   public static final Codec keyEncoder=new RsaKeyEncoder();
   public static final Encoder keyPairEncoder=new RsaKeyPairWriter(BytesEncoder.INSTANCE);

   // Encodes the modulus and exponent of an RSA key
   public static BitList encodeKey(RSAKey key)
   {
      byte[] keyBytes=new byte[keyEncoder.computeLength(key)];
      keyEncoder.encode(key,keyBytes,0);
      return new BitList(keyBytes);
   }

   // Decodes an RSA key pair from the public exponent and the encoded primes
   public static KeyPair decodeKeyPair(BigInteger pubExp, byte[] data, int index, int length)
   {
      // Header byte: 0x80 flags a leading zero for p, 0x40 one for q, and the low six bits give
      // q's extra length. Then come p and q. Example: length 130 with low bits 1 gives pBytes 64
      // and qBytes 65.
      int qExtra=(data[index]&63);  // Number of bytes q is longer than p
      int pBytes=(length-1-qExtra); // Length of both primes without q's extra bytes
      if ((pBytes&1)!=0)            // Make sure it's not odd
         return null;
      
      pBytes>>=1;                   // Length of p
      int qBytes=qExtra+pBytes;     // Length of q
      
      // Get p from encoding
      byte[] encP;
      if ((data[index]&0x80)!=0)    // Check if p needs a leading zero byte
      {
         // Prepend a zero byte to force a positive BigInteger
         encP=new byte[pBytes+1];
         // The new array starts zeroed, so copying from offset 1 leaves a zero sign byte.
         System.arraycopy(data,index+1,encP,1,pBytes);
      }
      else
      {
         encP=new byte[pBytes];
         System.arraycopy(data,index+1,encP,0,pBytes);
      }
      BigInteger p=new BigInteger(encP);
      
      // Get q from encoding
      byte[] encQ;
      if ((data[index]&0x40)!=0)    // Check if q needs a leading zero byte
      {
         // Prepend a zero byte to force a positive BigInteger
         encQ=new byte[qBytes+1];
         System.arraycopy(data,index+1+pBytes,encQ,1,qBytes);
      }
      else
      {
         encQ=new byte[qBytes];
         System.arraycopy(data,index+1+pBytes,encQ,0,qBytes);
      }
      BigInteger q=new BigInteger(encQ);
      
      // The product of the primes becomes the modulus
      BigInteger modulus=p.multiply(q);
      
      // Generate the private exponent as public exponent^-1 mod (p-1)(q-1)
      BigInteger privExp=pubExp.modInverse(p.subtract(BigInteger.ONE).multiply(q.subtract(BigInteger.ONE)));
      
      // Create a key pair using the Java RSA key pair class
      try
      {
         KeyFactory factory=KeyFactory.getInstance("RSA");
         return new KeyPair(factory.generatePublic(new RSAPublicKeySpec(modulus,pubExp)),factory.generatePrivate(new RSAPrivateKeySpec(modulus,privExp)));
      }
      catch (NoSuchAlgorithmException|InvalidKeySpecException ex)
      {
         // On failure, return null
         return null;
      }
   }
}
