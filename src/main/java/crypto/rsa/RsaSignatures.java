package crypto.rsa;

import asn1.encoders.TbsCertificateCodec;
import session.Session;
import signature.SignatureAlgorithm;
import util.bits.BitList;

import java.security.PrivateKey;
import java.security.Signature;

public class RsaSignatures
{
   // Signs the session with its current signature algorithm
   public static boolean sign(Session session, PrivateKey privateKey)
   {
      // The algorithm used is whatever session.signatureAlgorithm currently holds.
      return signWithAlgorithm(session,session.signatureAlgorithm,privateKey);
   }
   
   public static boolean signWithAlgorithm(Session session, SignatureAlgorithm algorithm, PrivateKey key)
   {
      try
      {
         // Create a signer instance for that algorithm
         Signature sig=Signature.getInstance(algorithm.jcaName);
         sig.initSign(key);
         
         // Feed the encoded session into the signer
         byte[] input=new byte[TbsCertificateCodec.INSTANCE.computeLength(session)];
         // The buffer is sized exactly by sizeOf, so the encoding fills it from offset 0.
         TbsCertificateCodec.INSTANCE.encode(session,input,0);
         sig.update(input);
         
         // Sign and store the algorithm and signature in the session
         byte[] signature=sig.sign();
         
         // Session fields change only after signing succeeds; an earlier exception leaves them
         // untouched and returns false.
         session.signatureAlgorithm=algorithm;
         session.signature=new BitList(signature);
      }
      catch (Exception ex)
      {
         // On error, return false
         return false;
      }
      
      // Signature succeeded
      return true;
   }
}
