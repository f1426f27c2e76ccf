/*
 * Packs an IPv4 address into an int and derives a CIDR prefix length from a netmask, rejecting
 * masks whose one-bits are not contiguous.
 */
package app.result;

import java.net.Inet4Address;

public abstract class Ipv4Utils {
   public static int addressToInt(Inet4Address address) {
      byte[] b = address.getAddress();
      return ((b[3] & 255) << 24) + ((b[2] & 255) << 16) + ((b[1] & 255) << 8) + (b[0] & 255);
   }

   public static int netmaskPrefixLength(Inet4Address netmask) {
      int addr = addressToInt(netmask);
      addr = Integer.reverseBytes(addr);
      int prefixLength = Integer.bitCount(addr);
      if (Integer.numberOfTrailingZeros(addr) != 32 - prefixLength) {
         throw new IllegalArgumentException("Non-contiguous netmask: " + Integer.toHexString(addr));
      } else {
         return prefixLength;
      }
   }
}
