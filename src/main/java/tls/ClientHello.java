/*
 * Builds, sizes, serializes and parses a client hello handshake message. The constructor
 * normalizes suites and compression methods into EnumSets and extensions into an ArrayList.
 * encodedLength predicts the byte count that encode writes, including the 4-byte handshake header,
 * so a buffer can be sized first. parse reads the body after that header, returns null on any
 * length mismatch and builds the object through the same constructor.
 */
package tls;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

class ClientHello 
{
    public final  ProtocolVersion    version;
    public final  byte[]             random;
    public final  byte[]             sessionId;
    /**
     * EnumSets iterate in enum declaration order, so encode emits suites and methods in that order
     * whatever order the caller gave, and duplicates collapse.
     */
    public final  Set                cipherSuites;
             // Set of CipherSuite
    public final  Set                compressionMethods;
             // Set of CompressionMethod
    public final  List               extensions;
             // List of HelloExtension

    public ClientHello(
            ProtocolVersion version,
            byte[] random,
            byte[] sessionId,
            Iterable cipherSuites,
            Iterable compressionMethods)
    {
        this(version, random, sessionId, cipherSuites, compressionMethods, null);
    }

    public ClientHello(
            ProtocolVersion version,
            byte[] random,
            byte[] sessionId,
            Iterable cipherSuites,
            Iterable compressionMethods,
            Iterable extensions)
    {
    	this.version           = version;
        this.random            = random;
    	this.sessionId         = sessionId;
        // EnumSet.copyOf throws IllegalArgumentException for an empty Collection that is not an
        // EnumSet. Other Iterables go through the loop and may be empty.
        if (cipherSuites instanceof Collection)
        {
            this.cipherSuites = EnumSet.copyOf((Collection) cipherSuites);
        }
        else
        {
            this.cipherSuites = EnumSet.noneOf(CipherSuite.class);
            for (Iterator i = cipherSuites.iterator(); i.hasNext();)
            {
                CipherSuite tmp = (CipherSuite) i.next();
                this.cipherSuites.add(tmp);
            }
        }
        if (compressionMethods instanceof Collection)
        {
            this.compressionMethods = EnumSet.copyOf((Collection) compressionMethods);
        }
        else
        {
            this.compressionMethods = EnumSet.noneOf(CompressionMethod.class);
            for (Iterator i = compressionMethods.iterator(); i.hasNext();)
            {
                CompressionMethod tmp = (CompressionMethod) i.next();
                this.compressionMethods.add(tmp);
            }
        }
        // A null extensions argument gives an empty list, which encodedLength and encode treat as
        // sending no extensions block.
        if (extensions instanceof Collection)
        {
            this.extensions = new ArrayList((Collection) extensions);
        }
        else
        {
        	this.extensions = new ArrayList();
        	if (extensions != null)
        	{
                for (Iterator i = extensions.iterator(); i.hasNext();)
                {
        			HelloExtension tmp = (HelloExtension) i.next();
        			this.extensions.add(tmp);
                }
        	}
        }
    }
	
    /**
     * extLen starts at 2 for the extensions length field. 39 covers the 4-byte header, 2 version
     * bytes, 32 random bytes and the session-id length byte. Example: a 32-byte id, 3 suites, 1
     * method and no extensions give 39+32+2+6+1+1 = 81.
     */
    public int encodedLength()
    {
        int extLen = 2;
        for (Iterator i = extensions.iterator(); i.hasNext();)
        {
            HelloExtension ext = (HelloExtension) i.next();
            extLen += ext.getLength();
        }
        if (extLen == 2)
            extLen = 0;         // No sense in sending no extensions
        return 39 + sessionId.length + 2 + cipherSuites.size() * 2 +
                    1 + compressionMethods.size() + extLen;
    }

    /**
     * Writes at offset and returns the bytes written, so the buffer needs encodedLength() bytes
     * there. The 3-byte length after the type byte is filled in last, once the body size is known.
     */
    public int encode(byte[] buffer, int offset)
    {
        int length, trailOffset;
        int extLen = 0;
        int extLenOffset;
        int startOffset = offset;

        buffer[offset] = HandshakeType.CLIENT_HELLO.code;
        offset += 4;        // Space for header
        buffer[offset++] = version.major;
        buffer[offset++] = version.minor;
        System.arraycopy(random, 0, buffer, offset, 32);
        offset += 32;
        buffer[offset++] = (byte) sessionId.length;
        System.arraycopy(sessionId, 0, buffer, offset, sessionId.length);
        offset += sessionId.length;
        // These two bytes hold size*2 big-endian: size>>7 equals (size*2)>>8, and the byte cast of
        // size<<1 keeps the low byte. Example: 130 suites give 260, written as 0x01 0x04.
        buffer[offset++] = (byte) (cipherSuites.size() >> 7);
        buffer[offset++] = (byte) (cipherSuites.size() << 1);
        for (Iterator i = cipherSuites.iterator(); i.hasNext();)
        {
            CipherSuite suite = (CipherSuite) i.next();
            buffer[offset++] = suite.idHigh;
            buffer[offset++] = suite.idLow;
        }
        buffer[offset++] = (byte) compressionMethods.size();
        for (Iterator i = compressionMethods.iterator(); i.hasNext();)
        {
            CompressionMethod meth = (CompressionMethod) i.next();
            buffer[offset++] = meth.code;
        }
        // Two bytes are reserved for the extensions total. They are filled after the loop, or
        // given back when nothing was written, so an empty list leaves no length field.
        offset += 2;
        extLenOffset = offset - 2;
        for (Iterator i = extensions.iterator(); i.hasNext();)
        {
            HelloExtension ext = (HelloExtension) i.next();
            byte[] extData = ext.getData();
            extLen += 4 + extData.length;
            buffer[offset++] = ext.typeHigh;
            buffer[offset++] = ext.typeLow;
            buffer[offset++] = (byte) (extData.length >> 8);
            buffer[offset++] = (byte) (extData.length);
            System.arraycopy(extData, 0, buffer, offset, extData.length);
            offset += extData.length;
        }
        if (extLen > 0)
        {
            buffer[extLenOffset] = (byte) (extLen >> 8);
            buffer[extLenOffset + 1] = (byte) (extLen);
        }
        else
            offset -= 2;
        trailOffset = offset;
        length = trailOffset - startOffset - 4;
        buffer[startOffset + 1] = (byte) (length >> 16);
        buffer[startOffset + 2] = (byte) (length >> 8);
        buffer[startOffset + 3] = (byte) (length);
        return trailOffset - startOffset;
    }
    
    public void setFlag(String key, boolean flag)
    {
    }
    
    /**
     * msg[offset] must be the version byte, i.e. the body after the handshake header. Each check
     * below compares the bytes left after a field with what the next fields need.
     */
    public static ClientHello parse(byte[] msg, int offset, int length)
    {
        ClientHello clientHello = null;
        // If the client hello is too short (even without extensions), return
        if (length >= 38)
        {
    		ProtocolVersion   version  = ProtocolVersion.fromBytes(msg, offset);
    		offset                    += 2;
    		byte[]            random   = new byte[32];
    		System.arraycopy(msg, offset, random, 0, 32);
    		offset                   += 32;
    		int               sessionIdLen = msg[offset] & 0xff;
    		offset                   += 1;
    		// length - 35 bytes follow the id length byte, and they must hold the id, the 2 cipher
    		// length bytes and the count byte.
    		if (length - 35 < sessionIdLen + 3)
    		    return clientHello;
    		byte[]            sessionId = new byte[sessionIdLen];
    		System.arraycopy(msg, offset, sessionId, 0, sessionIdLen);
    		offset                 += sessionIdLen;
    		int               cipherLength = ((msg[offset] & 0xff) << 8) +
    											(msg[offset + 1] & 0xff);
    		offset                += 2;
    		// The remainder after the id must hold the 2 length bytes, the suites and the
    		// compression count byte.
    		if (length - 35 - sessionIdLen < cipherLength + 3)
    		    return clientHello;
    		Set               cipherSuites;
    		cipherSuites = CipherSuite.listFromBytes(msg, offset, cipherLength);
    		offset               += cipherLength;
    		int               blobLen = msg[offset] & 0xff;
    		offset               += 1;
    		// length - 37 - sessionIdLen - cipherLength bytes follow the suites, and they must
    		// hold the count byte plus the methods.
    		if (length - 37 - sessionIdLen - cipherLength < blobLen + 1)
    		    return clientHello;
    		Set               compressionMethods;
    		compressionMethods = CompressionMethod.listFromBytes(msg, offset, blobLen);
    		offset              += blobLen;	 		  
            List extensions = null;
    
            // Whatever remains is the extensions block. Zero leaves extensions null, as when
            // length is 38 with empty lists.
            int extensionLength = length - 38 - sessionIdLen -
                                      cipherLength - blobLen;
            if (extensionLength > 0)
            {
                // A non-empty block needs the 2-byte total plus one 4-byte extension header, and
                // the total must equal the remainder exactly.
                if (extensionLength < 6)
                    return clientHello;
                extensions = new ArrayList();
                int extLength = ((msg[offset] & 0xff) << 8) +
                                (msg[offset + 1] & 0xff);
                offset += 2;
                if (extLength != extensionLength - 2)
                    return clientHello;
                extensionLength -= 2;
                while (extensionLength > 0)
                {
                    if (extensionLength < 4)
                        return clientHello;
                    HelloExtension e = HelloExtension.parseExtension(msg, offset, extensionLength);
                    if (e == null)
                        return clientHello;
                    extensions.add(e);
                    // The loop advances by each extension's own declared length. An overrun drives
                    // extensionLength negative, and the check after the loop then returns null.
                    extLength = ((msg[offset + 2] & 0xff) << 8) +
                                 (msg[offset + 3] & 0xff);
                    offset += 4 + extLength;
                    extensionLength -= 4 + extLength;
                }
                if (extensionLength != 0)
                    return clientHello;
            }
            clientHello = new ClientHello(version, random, sessionId, cipherSuites,
                                          compressionMethods, extensions);
            
        }
        return clientHello;
    }
}
