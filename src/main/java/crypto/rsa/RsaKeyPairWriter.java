/*
 * Serializes an RSA KeyPair, sending both writeValue overrides (byte sink and output stream) to
 * matching writeKeyPair methods that emit the same field sequence. A boolean comes first and says
 * whether the private key carries CRT parameters. If true, eight byte arrays follow: modulus,
 * public and private exponents, both primes, both prime exponents and the CRT coefficient. If
 * false, three follow: modulus, public exponent and private exponent. The two writeKeyPair bodies
 * are kept identical, so either target gets the same layout.
 */
package crypto.rsa;

import sink.ByteSink;
import codec.Encoder;
import primitives.BooleanEncoder;
import asn1.writers.BytesEncoder;
import asn1.writers.ObjectWriter;

import java.io.IOException;
import java.io.OutputStream;
import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.interfaces.RSAKey;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;

class RsaKeyPairWriter extends ObjectWriter
{

   // Writes the Object to a byte sink
   @Override
   protected void writeValue(Object keyPairIn, ByteSink sink)
   {
      writeKeyPair((KeyPair)keyPairIn,sink);
   }
   
   // Writes the Object to an output stream
   @Override
   protected void writeValue(Object keyPairIn, OutputStream dest) throws IOException
   {
      writeKeyPair((KeyPair)keyPairIn,dest);
   }

   /**
    * The encoder is passed to ObjectWriter's constructor, but the write methods below call
    * BytesEncoder.INSTANCE and BooleanEncoder.INSTANCE directly.
    */
   RsaKeyPairWriter(Encoder integerEncoderIn)
   {
      super(integerEncoderIn);
   }
   
   // Writes the keypair to an output stream
   protected void writeKeyPair(KeyPair keyPair, OutputStream dest) throws IOException
   {
      PrivateKey priv=keyPair.getPrivate();
      PublicKey pub=keyPair.getPublic();
      // A non-RSA or null half fails instanceof and throws IllegalArgumentException before any
      // byte is written; a null keyPair fails earlier with a NullPointerException from getPrivate.
      if (!(priv instanceof RSAPrivateKey) || !(pub instanceof RSAPublicKey))
         throw new IllegalArgumentException();
      
      // The layout is chosen from the private key's type alone; an RSA private key without CRT
      // parts takes the three-field branch.
      if (priv instanceof RSAPrivateCrtKey)
      {
         RSAPrivateCrtKey crt=(RSAPrivateCrtKey)priv;
         BooleanEncoder.INSTANCE.write(true,dest);
         // toByteArray gives minimal big-endian two's complement, so a value with its top bit set
         // gains a leading zero byte, e.g. a 2048-bit modulus yields 257 bytes.
         BytesEncoder.INSTANCE.write(crt.getModulus().toByteArray(),dest);
         BytesEncoder.INSTANCE.write(crt.getPublicExponent().toByteArray(),dest);
         BytesEncoder.INSTANCE.write(crt.getPrivateExponent().toByteArray(),dest);
         BytesEncoder.INSTANCE.write(crt.getPrimeP().toByteArray(),dest);
         BytesEncoder.INSTANCE.write(crt.getPrimeQ().toByteArray(),dest);
         BytesEncoder.INSTANCE.write(crt.getPrimeExponentP().toByteArray(),dest);
         BytesEncoder.INSTANCE.write(crt.getPrimeExponentQ().toByteArray(),dest);
         BytesEncoder.INSTANCE.write(crt.getCrtCoefficient().toByteArray(),dest);
      }
      else
      {
         BooleanEncoder.INSTANCE.write(false,dest);
         // In the short form the modulus comes from the private key and the exponent from the
         // public key; the two moduli are never compared.
         BytesEncoder.INSTANCE.write(((RSAKey)priv).getModulus().toByteArray(),dest);
         BytesEncoder.INSTANCE.write(((RSAPublicKey)pub).getPublicExponent().toByteArray(),dest);
         BytesEncoder.INSTANCE.write(((RSAPrivateKey)priv).getPrivateExponent().toByteArray(),dest);
      }
   }
   
   // Writes the keypair to a byte sink
   protected void writeKeyPair(KeyPair keyPair, ByteSink sink)
   {
      PrivateKey priv=keyPair.getPrivate();
      PublicKey pub=keyPair.getPublic();
      // Same checks and field order as the stream version; this variant declares no IOException.
      if (!(priv instanceof RSAPrivateKey) || !(pub instanceof RSAPublicKey))
         throw new IllegalArgumentException();
      
      if (priv instanceof RSAPrivateCrtKey)
      {
         RSAPrivateCrtKey crt=(RSAPrivateCrtKey)priv;
         BooleanEncoder.INSTANCE.write(true,sink);
         BytesEncoder.INSTANCE.write(crt.getModulus().toByteArray(),sink);
         BytesEncoder.INSTANCE.write(crt.getPublicExponent().toByteArray(),sink);
         BytesEncoder.INSTANCE.write(crt.getPrivateExponent().toByteArray(),sink);
         BytesEncoder.INSTANCE.write(crt.getPrimeP().toByteArray(),sink);
         BytesEncoder.INSTANCE.write(crt.getPrimeQ().toByteArray(),sink);
         BytesEncoder.INSTANCE.write(crt.getPrimeExponentP().toByteArray(),sink);
         BytesEncoder.INSTANCE.write(crt.getPrimeExponentQ().toByteArray(),sink);
         BytesEncoder.INSTANCE.write(crt.getCrtCoefficient().toByteArray(),sink);
      }
      else
      {
         BooleanEncoder.INSTANCE.write(false,sink);
         BytesEncoder.INSTANCE.write(((RSAKey)priv).getModulus().toByteArray(),sink);
         BytesEncoder.INSTANCE.write(((RSAPublicKey)pub).getPublicExponent().toByteArray(),sink);
         BytesEncoder.INSTANCE.write(((RSAPrivateKey)priv).getPrivateExponent().toByteArray(),sink);
      }
   }
}
