/*
 * Builds, sizes, serializes and parses a server hello handshake message with one cipher suite and
 * one compression method. The constructor copies extensions into an ArrayList, with null giving an
 * empty one. encodedLength predicts what encode writes, including the 4-byte handshake header.
 * parse reads the body after that header, returns null on any length mismatch and builds the
 * object through the same constructor.
 */
package tls;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

class ServerHello 
{
    public final  ProtocolVersion           version;
    public final  byte[]                    random;
    public final  byte[]                    sessionId;
    public final  CipherSuite               cipherSuite;
    public final  CompressionMethod         compressionMethod;
    public final  List                      extensions;
             // List of HelloExtensions

    public ServerHello(
            ProtocolVersion      version,
            byte[]               random,
            byte[]               sessionId,
            CipherSuite          cipherSuite,
            CompressionMethod    compressionMethod)
    {
        this(version, random, sessionId, cipherSuite, compressionMethod, null);
    }

    public ServerHello(
            ProtocolVersion version,
            byte[] random,
            byte[] sessionId,
            CipherSuite cipherSuite,
            CompressionMethod compressionMethod,
            Iterable extensions)
    {
        this.version = version;
        this.random = random;
        this.sessionId = sessionId;
        this.cipherSuite = cipherSuite;
        this.compressionMethod = compressionMethod;
        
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
     * 39 covers the header, 2 version bytes, 32 random bytes and the id length byte. The 2 and 1
     * are the suite and method, and extLen is dropped when empty. Example: a 32-byte id and no
     * extensions give 74.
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
        return 39 + sessionId.length + 2 + 1 + extLen;
    }

    /**
     * Writes at offset and returns the bytes written, so the buffer needs encodedLength() bytes
     * there. The 24-bit length after the type byte excludes the 4 header bytes and is filled in
     * last.
     */
    public int encode(byte[] buffer, int offset)
    {
        int length, trailOffset;
        int extLen = 0;
        int extLenOffset;
        int startOffset = offset;

        buffer[offset] = HandshakeType.SERVER_HELLO.code;
        offset += 4;        // Space for header
        buffer[offset++] = version.major;
        buffer[offset++] = version.minor;
        System.arraycopy(random, 0, buffer, offset, 32);
        offset += 32;
        buffer[offset++] = (byte) sessionId.length;
        System.arraycopy(sessionId, 0, buffer, offset, sessionId.length);
        offset += sessionId.length;
        buffer[offset++] = cipherSuite.idHigh;
        buffer[offset++] = cipherSuite.idLow;
        buffer[offset++] = compressionMethod.code;
        // Two bytes are reserved for the extensions total and are given back when none were
        // written, so an empty list leaves no length field.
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
     * msg[offset] must be the version byte. Every failed check returns null rather than throwing.
     */
    public static ServerHello parse(byte[] msg, int offset, int length)
    {
        ServerHello serverHello = null;
        // A server hello is at least 38 bytes long (two version bytes, 
        // 32 bytes random, one session id length byte, two cipher suite bytes
        // and one compression method byte)
        if (length >= 38)
        {
    		ProtocolVersion   version  = ProtocolVersion.fromBytes(msg, offset);
    		offset                    += 2;
    		byte[]            random   = new byte[32];
    		System.arraycopy(msg, offset, random, 0, 32);
    		offset                   += 32;
    		int               sessionIdLen = msg[offset] & 0xff;
    		offset                   += 1;
    		// length - 35 bytes follow the id length byte, and they must hold the id plus 2 suite
    		// bytes and 1 method byte.
    		if (length - 35 < sessionIdLen + 3)
    		    return serverHello;
    		byte[]            sessionId = new byte[sessionIdLen];
    		System.arraycopy(msg, offset, sessionId, 0, sessionIdLen);
    		offset                 += sessionIdLen;
    		CipherSuite       cipherSuite = CipherSuite.fromBytes(msg, offset);
    		offset                 += 2;
    		CompressionMethod compressionMethod = CompressionMethod.fromCode(msg[offset++]);
            List extensions = null;
    
            // The remainder after the method byte is the extensions block. Zero leaves extensions
            // null, which becomes an empty list.
            int extensionLength = length - 35 - sessionIdLen - 3;
            if (extensionLength > 0)
            {
                // A non-empty block needs the 2-byte total plus one 4-byte extension header, and
                // the total must equal the remainder exactly.
                if (extensionLength < 6)
                    return serverHello;
                extensions = new ArrayList();
                int extLength = ((msg[offset] & 0xff) << 8) +
                                (msg[offset + 1] & 0xff);
                offset += 2;
                if (extLength != extensionLength - 2)
                    return serverHello;
                extensionLength -= 2;
                while (extensionLength > 0)
                {
                    if (extensionLength < 4)
                        return serverHello;
                    HelloExtension e = HelloExtension.parseExtension(msg, offset, extensionLength);
                    if (e == null)
                        return serverHello;
                    extensions.add(e);
                    // The loop advances by each extension's declared length. An overrun makes
                    // extensionLength negative, and the check after the loop then returns null.
                    extLength = ((msg[offset + 2] & 0xff) << 8) +
                                 (msg[offset + 3] & 0xff);
                    offset += 4 + extLength;
                    extensionLength -= 4 + extLength;
                }
                if (extensionLength != 0)
                    return serverHello;
            }
            serverHello = new ServerHello(version, random, sessionId,
                                          cipherSuite, compressionMethod,
                                          extensions);
            
        }
        return serverHello;
    }
}
