/*
 * Provides fixed address byte arrays and helpers that find local addresses and format addresses as
 * text.
 */
package net;

import java.net.DatagramSocket;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.SocketAddress;
import java.net.SocketException;
import java.util.Enumeration;

/**
 * Network-related utilities. The fields and methods of this class are all public static.
 */
public class NetAddresses {

  public static final byte[] PUBLIC_DNS_V4 = new byte[] {8,8,8,8};

  public static final byte[] PUBLIC_DNS_V6 = new byte[] {
    0x20,0x01,0x48,0x60, 0x48,0x60,0x00,0x00,
    0x00,0x00,0x00,0x00, 0x00,0x00,(byte)0x88,(byte)0x88};

  public static final byte[] PUBLIC_DNS_V4_ALT = new byte[] {8,8,4,4};

  public static final byte[] PUBLIC_DNS_V6_ALT = new byte[] {
    0x20,0x01,0x48,0x60, 0x48,0x60,0x00,0x00,
    0x00,0x00,0x00,0x00, 0x00,0x00,(byte)0x88,0x44};

  public static final byte[] LOOPBACK_V4 = new byte[] {127,0,0,1};

  public static final byte[] LOOPBACK_V6 = new byte[] {
    0,0,0,0, 0,0,0,0, 0,0,0,0, 0,0,0,1};


  /**
   * Returns the first non-loopback IPv4 address in interface order, or null when none exists or
   * enumeration fails.
   */
  public static Inet4Address findLocalIpv4() {
    try {
      Enumeration<NetworkInterface> ifaces = NetworkInterface.getNetworkInterfaces();
      while (ifaces.hasMoreElements()) {  // Network interfaces
        for (Enumeration<InetAddress> addrs = ifaces.nextElement().getInetAddresses();
            addrs.hasMoreElements(); ) {  // Addresses of an interface
          InetAddress addr = addrs.nextElement();
          if (!addr.isLoopbackAddress() && addr instanceof Inet4Address)
            return (Inet4Address)addr;
        }
      }
    } catch (SocketException e) {}
    return null;
  }


  public static InetAddress routeSourceAddress(InetAddress remoteAddr) {
    InetAddress result = null;
    DatagramSocket socket = null;
    try {
      // Connecting a UDP socket sends nothing but makes the system pick the local address for that
      // route, so the port hardly matters; failures return null.
      socket = new DatagramSocket();
      int arbitraryPort = 53;
      socket.connect(remoteAddr, arbitraryPort);
      result = socket.getLocalAddress();
    } catch (SocketException e) {
    } finally {
      try {
        if (socket != null)
          socket.close();
      } catch (Throwable e) {}
    }
    return result;
  }


  public static String formatSocketAddress(SocketAddress addr) {
    if (addr instanceof InetSocketAddress) {
      InetSocketAddress isa = (InetSocketAddress)addr;
      // Unresolved addresses print their host string; resolved ones print numeric text, then the
      // port.
      return (isa.isUnresolved() ? isa.getHostString() : formatIpAddress(isa.getAddress().getAddress())) + ":" + isa.getPort();
    } else
      return addr == null ? "null" : addr.toString();
  }


  public static String formatIpAddress(byte[] address) {
    String result;
    if (address.length == 4)
      result = (address[0] & 0xFF) + "." + (address[1] & 0xFF) + "." + (address[2] & 0xFF) + "."
          + (address[3] & 0xFF);
    else if (address.length == 16) {
      // Find the longest run of zeros, requiring a run length of at least 2
      int runStart = -1;
      // runLength starts at 1 so only runs of two or more zero hextets count; the strict
      // comparison keeps the earliest of equal runs.
      int runLength = 1;
      int tempRunStart = 0;   // This is a cursor variable
      int tempRunLength = 0;  // This is a cursor variable
      for (int i = 0; i < 16; i += 2) {
        if (address[i] == 0 && address[i + 1] == 0) {
          if (tempRunLength == 0)
            tempRunStart = i;
          tempRunLength++;
        } else {
          if (tempRunLength > runLength) {
            runStart = tempRunStart;
            runLength = tempRunLength;
          }
          tempRunLength = 0;
        }
      }
      // A run that reaches the last hextet is closed here.
      if (tempRunLength > runLength) {
        runStart = tempRunStart;
        runLength = tempRunLength;
      }

      // Convert address to text format
      StringBuilder sb = new StringBuilder();
      if (runStart == -1) {
        // No run of zeros - simply output the hexadecimal hextets
        for (int i = 0; i < 16; i += 2) {
          if (i != 0)
            sb.append(':');
          sb.append(Integer.toHexString(((address[i] & 0xFF) << 8) + (address[i + 1] & 0xFF)));
        }
        result = sb.toString();
      } else {
        // A run of exactly five zero hextets followed by 0xFFFF is the IPv4-mapped form, printed
        // with a dotted tail.
        if (runStart == 0 && runLength == 5 && address[10] == -1 && address[11] == -1) {
          // IPv4-in-IPv6, e.g. ::ffff:203.0.113.3
          result = "::ffff:" + (address[12] & 0xFF) + "."
              + (address[13] & 0xFF) + "." + (address[14] & 0xFF) + "." + (address[15] & 0xFF);
        } else {
          // Regular IPv6
          for (int i = 0; i < runStart; i += 2) {
            if (i != 0)
              sb.append(':');
            sb.append(Integer.toHexString(((address[i] & 0xFF) << 8) + (address[i + 1] & 0xFF)));
          }
          sb.append("::");
          boolean firstHextetYet = true;
          // Output resumes after the skipped hextets; e.g. LOOPBACK_V6 has a run of seven from 0
          // and prints "::1".
          for (int i = runStart + runLength * 2; i < 16; i += 2) {
            if (firstHextetYet)
              firstHextetYet = false;
            else
              sb.append(':');
            sb.append(Integer.toHexString(((address[i] & 0xFF) << 8) + (address[i + 1] & 0xFF)));
          }
          result = sb.toString();
        }
      }
    } else
      result = "invalid";
    return result;
  }

}
