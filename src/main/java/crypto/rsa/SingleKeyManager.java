/*
 * Serves one private key and certificate chain under a single alias to the JSSE server side.
 * Server alias queries answer only when keyType equals the key's algorithm name, e.g. "RSA" for an
 * RSA key, and alias lookups need an exact match; every other case returns null. Client-side alias
 * selection throws UnsupportedOperationException.
 */
package crypto.rsa;

import java.net.Socket;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLEngine;
import javax.net.ssl.X509ExtendedKeyManager;

public class SingleKeyManager extends X509ExtendedKeyManager
{
   private final String alias;
   private final PrivateKey privateKey;
   private final X509Certificate[] certChain;
   
   public SingleKeyManager(String aliasIn, PrivateKey privateKeyIn, X509Certificate... certChainIn)
   {
      // The alias and key are null-checked because every lookup calls equals on them; certChain is
      // stored as passed, so a null or empty chain is accepted.
      if (privateKeyIn==null || aliasIn==null)
         throw new NullPointerException();
      
      alias=aliasIn;
      privateKey=privateKeyIn;
      certChain=certChainIn;
   }

   @Override
   public String[] getServerAliases(String keyType, Principal[] issuers)
   {
      // Issuers are ignored; the result is a one-element array or null.
      return privateKey.getAlgorithm().equals(keyType)?new String[]{ alias }:null;
   }

   @Override
   public String chooseServerAlias(String keyType, Principal[] issuers, Socket socket)
   {
      return privateKey.getAlgorithm().equals(keyType)?alias:null;
   }

   @Override
   public String chooseEngineServerAlias(String keyType, Principal[] issuers, SSLEngine engine)
   {
      return privateKey.getAlgorithm().equals(keyType)?alias:null;
   }

   @Override
   public PrivateKey getPrivateKey(String keyAlias)
   {
      return alias.equals(keyAlias)?privateKey:null;
   }

   @Override
   public X509Certificate[] getCertificateChain(String keyAlias)
   {
      // Returns the stored array itself, so callers share it with this manager.
      return alias.equals(keyAlias)?certChain:null;
   }

   @Override
   public String[] getClientAliases(String keyType, Principal[] issuers)
   {
      throw new UnsupportedOperationException();
   }

   @Override
   public String chooseClientAlias(String[] keyType, Principal[] issuers, Socket socket)
   {
      throw new UnsupportedOperationException();
   }

   @Override
   public String chooseEngineClientAlias(String[] keyType, Principal[] issuers, SSLEngine engine)
   {
      throw new UnsupportedOperationException();
   }
}
