/*
 * Builds and shares immutable chains of DNS name labels and converts them to and from the wire
 * format; each node points to the labels that follow it. The factories walk labels from last to
 * first and reuse a live node whose text matches and whose parent is the same object, so equal
 * names share nodes through the weak cache. parse decodes a name, following backward compression
 * pointers, then builds its chain through fromList. writeTo emits labels and records each node's
 * offset so a later compressed write can point back to it.
 */
package dns;

import app.utf8.Utf8Codec;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/** Represents an immutable linked list of DNS LABEL values, e.g. (www.) example.com. */
public class DnsLabel {

  /* Fields */

  // Table mapping each label string to the list of weak references to DnsLabel nodes with that
  // text, so that equal chains of labels are shared while they are in use
  private static final Map cache = new WeakHashMap();

  // The individual component of this linked list, saved as a Unicode string
  public final String text;

  // The labels that follow this label, or null if this label is the last
  public final DnsLabel parent;

  // The per-thread offset of this label in the message (-1 means not known)
  private final ThreadLocal offset;

  // The cached hash code for this label
  private Integer hash = null;


  /* Constructor and factories */

  // This is the only constructor. It is private. Use the corresponding static factory methods.
  private DnsLabel(String text, DnsLabel parent) {
    this.text = text;
    this.parent = parent;
    // Nodes are shared between callers through the cache, so each thread keeps its own recorded
    // offset for the same node.
    offset = new ThreadLocal() {
      protected Object initialValue() {
        return -1;  // Initial value of offset is not known yet, on every thread
      }
    };
  }


  /**
   * Returns null for null or no labels; otherwise returns the node for the first label. Example:
   * "www", "example", "com" is handled as com, example, www, and encLen grows 0, 4, 12, 16, since
   * each label counts its UTF-8 bytes plus one length byte.
   */
  public static DnsLabel fromLabels(String... labels) {
    // Sanitize arguments
    if (labels == null || labels.length == 0)
      return null;

    // Foreach label from last to first
    DnsLabel result = null;
    int encLen = 0;
    for (int i = labels.length - 1; i >= 0; i--) {

      // Verify length
      String label = labels[i];
      int labelEncLen = Utf8Codec.utf8Length(label);
      if (labelEncLen <= 0 || labelEncLen > 63 || encLen + labelEncLen > 253)
        throw new IllegalArgumentException();

      // Match existing DnsLabel or create a new one
      List matches;
      // Only the map lookup runs under the cache lock; scanning an existing list happens under
      // that list's own lock below.
      synchronized (cache) {
        matches = (List)cache.get(label);
        if (matches == null) {
          // Create one
          matches = new ArrayList();
          // result is still the node built for the following label, so it becomes the parent and
          // the chain grows toward the front of the name.
          result = new DnsLabel(label, result);
          matches.add(new WeakReference(result));
          cache.put(label, matches);
          encLen += labelEncLen + 1;
          continue;
        }
      }

      // Find a match or create a new one
      synchronized (matches) {
        boolean found = false;
        String sharedText = label;
        for (Iterator j = matches.iterator(); j.hasNext(); ) {
          DnsLabel obj = (DnsLabel)((WeakReference)j.next()).get();
          // Entries whose node has been collected are pruned while scanning.
          if (obj == null) {
            j.remove();
            continue;
          }
          sharedText = obj.text;
          // Reuse requires the same parent object, so a node is shared only when its whole suffix
          // chain is shared too.
          if (obj.parent == result) {
            result = obj;
            encLen += labelEncLen + 1;
            found = true;
            break;
          }
        }
        // No live node has this parent, so a new one takes the text of a live entry and is added
        // for later callers.
        if (!found) {
          result = new DnsLabel(sharedText, result);
          matches.add(new WeakReference(result));
          encLen += labelEncLen + 1;
        }
      }
    }
    return result;
  }


  /**
   * Same algorithm as fromLabels, for a List of String; parse uses it.
   */
  public static DnsLabel fromList(List labels) {
    // Sanitize arguments
    if (labels == null || labels.isEmpty())
      return null;

    // Foreach label from last to first
    DnsLabel result = null;
    int encLen = 0;
    for (int i = labels.size() - 1; i >= 0; i--) {

      // Verify length
      String label = (String)labels.get(i);
      int labelEncLen = Utf8Codec.utf8Length(label);
      if (labelEncLen == 0 || labelEncLen > 63 || encLen + labelEncLen > 253)
        throw new IllegalArgumentException();

      // Match existing DnsLabel or create a new one
      List matches;
      synchronized (cache) {
        matches = (List)cache.get(label);
        if (matches == null) {
          // Create one
          matches = new ArrayList();
          result = new DnsLabel(label, result);
          matches.add(new WeakReference(result));
          cache.put(label, matches);
          encLen += labelEncLen + 1;
          continue;
        }
      }

      // Find a match or create a new one
      synchronized (matches) {
        boolean found = false;
        String sharedText = label;
        for (Iterator j = matches.iterator(); j.hasNext(); ) {
          DnsLabel obj = (DnsLabel)((WeakReference)j.next()).get();
          if (obj == null) {
            j.remove();
            continue;
          }
          sharedText = obj.text;
          if (obj.parent == result) {
            result = obj;
            encLen += labelEncLen + 1;
            found = true;
            break;
          }
        }
        if (!found) {
          result = new DnsLabel(sharedText, result);
          matches.add(new WeakReference(result));
          encLen += labelEncLen + 1;
        }
      }
    }
    return result;
  }


  /**
   * Parses the given bytes into a linked list of label components, following compression
   * pointers.<br>
   * The returned label's offset is set to the index just after the parsed name. Returns null
   * for an empty (root) name or when the offset is at the end of the region.
   */
  public static DnsLabel parse(byte[] msg, int msgOff, int offset, int length) {
    int end = msgOff + length;
    // An offset exactly at end yields null; an offset past end is an error.
    if (offset >= end) {
      // Nothing left to parse
      if (offset != end)
        throw new ArrayIndexOutOfBoundsException();
      return null;
    }

    List labels = new ArrayList();
    int labelsEncLen = 1;  // This represents '\0'
    // Holds the position just after a pointer, because after a jump i follows the pointed-to bytes
    // and no longer marks where this name ends.
    int maxGoodOffset = offset;

    // Read successive offset pointers and labels
    int i = offset + 1;  // Index just after the current length or pointer byte
    int b = msg[offset] & 0xFF;
    while (b > 0) {
      // Handle pointer
      if ((b & 0xC0) > 0) {
        // Both top bits must be set for a pointer; the 0x40 and 0x80 patterns are rejected.
        if ((b & 0xC0) != 0xC0)
          throw new IllegalArgumentException();
        if (i >= end)
          throw new ArrayIndexOutOfBoundsException();
        maxGoodOffset = Math.max(maxGoodOffset, i + 1);
        // The 14-bit pointer is relative to the message start, e.g. bytes 0xC0 0x0C with msgOff 0
        // give index 12.
        int pointerOffset = ((b & 0x3F) << 8 | (msg[i] & 0xFF)) + msgOff;
        // Each pointer must point before its own byte, so jumps always move backward and the loop
        // cannot cycle.
        if (pointerOffset >= i - 1)
          throw new IllegalArgumentException();
        i = pointerOffset + 1;
        b = msg[pointerOffset] & 0xFF;
        continue;
      }

      // Handle label
      if (i + b >= end)
        throw new ArrayIndexOutOfBoundsException();
      // The whole name, counting length bytes and the final zero, must stay within 254 bytes.
      if (labelsEncLen + b + 1 > 254)
        throw new IllegalArgumentException();
      String label = Utf8Codec.decode(msg, i, b);
      if (label == null)
        throw new IllegalArgumentException();
      labels.add(label);
      labelsEncLen += b + 1;
      i += b;
      b = msg[i] & 0xFF;
      i++;  // For the next iteration of loop
    }

    // Example: at index 20 the bytes 3 'w' 'w' 'w' 0xC0 0x0C give maxGoodOffset 26, while i ends
    // inside the earlier pointed-to name, so 26 is returned.
    int returnOffset = Math.max(maxGoodOffset, i);
    DnsLabel result = fromList(labels);
    // Only the head node's offset is set, and only on this thread; DnsPacket reads it to continue
    // parsing.
    if (result != null)
      result.offset.set(returnOffset);
    return result;
  }


  /* Methods */

  /**
   * Returns the offset recorded for this label by the last parse or write on this thread, or -1
   * if not known.
   */
  public int getOffset() {
    return (Integer)offset.get();
  }


  /** Sets this label's offset to -1, recursively */
  public void resetOffset() {
    // Only the current thread's values are cleared.
    offset.set(-1);
    if (parent != null)
      parent.resetOffset();
  }


  /**
   * Writes this label to the given message byte array.
   * @param msg the message byte array
   * @param msgOff the index in the array where the message starts
   * @param offset the offset index where the first part of this label is to be written at
   * @param maxLength the length of the message region, which is added to msgOff to get the end
   * @param compress whether to use the shorter representation, reusing part of previous labels
   * @return the new offset, which is where the next DNSLabel would go, which is just after the end
   *         of the written data
   */
  public int writeTo(byte[] msg, int msgOff, int offset, int maxLength, boolean compress) {
    int end = maxLength + msgOff;
    int result;
    // A two-byte pointer replaces this label and all its parents; e.g. recorded offset 300 gives
    // bytes 0xC1 0x2C.
    if (compress && ((Integer)this.offset.get()).intValue() >= 0) {
      if (offset + 1 >= end)
        throw new ArrayIndexOutOfBoundsException();
      msg[offset] = (byte)(0xC0 | ((((Integer)(this.offset.get())).intValue() >> 8) & 0x3F));
      msg[offset + 1] = (byte)((Integer)(this.offset.get())).intValue();
      result = offset + 2;
    } else {
      int textLen = Utf8Codec.encodeInto(this.text, msg, offset + 1, end - offset - 1);
      if (textLen < 0)
        throw new ArrayIndexOutOfBoundsException();
      // Recorded relative to msgOff even when compress is false, so later compressed writes on
      // this thread can point here.
      this.offset.set(offset - msgOff);
      msg[offset] = (byte)textLen;
      offset += 1 + textLen;
      // The last node writes the terminating zero; other nodes recurse so a parent can itself
      // become a pointer.
      if (parent == null) {
        if (offset >= end)
          throw new ArrayIndexOutOfBoundsException();
        msg[offset++] = (byte)0;
        result = offset;
      } else
        result = parent.writeTo(msg, msgOff, offset, maxLength, compress);
    }
    return result;
  }


  /**
   * Returns a string representation of this DNS label linked list.
   * @return a string representation of this object
   */
  public String toString() {
    StringBuilder result = new StringBuilder();
    result.append("DNSLabel [name=\"");
    boolean firstYet = true;
    for (DnsLabel temp = this; temp != null; temp = temp.parent) {
      if (firstYet)
        firstYet = false;
      else
        result.append('.');
      result.append(temp.text);
    }
    result.append("\"]");
    return result.toString();
  }


  /**
   * Starts from the parent's hash and mixes each char with 31 after lowering ASCII A to Z,
   * matching equals; e.g. a lone "A" hashes to 97, the same as "a".
   */
  public int hashCode() {
    if (hash == null) {
      // Compute hash parts
      hash = parent != null ? parent.hashCode() : 0;
      char[] a = text.toCharArray();
      for (int j = 0, n = a.length; j < n; j++) {
        int c = a[j];
        hash = hash * 31 + (c >= 'A' && c <= 'Z' ? c + 0x20 : c);
      }
    }
    return hash.intValue();
  }


  public boolean equals(Object o) {
    // Check for equality or length mismatch
    if (this == o)
      return true;
    else if (!(o instanceof DnsLabel))
      return false;
    DnsLabel other = (DnsLabel)o;
    if (text.length() != other.text.length() ||
        (parent == null && other.parent != null) ||
        (parent != null && other.parent == null))
      return false;

    // Compare after case conversion
    for (int i = 0; i < text.length(); i++) {
      char j = text.charAt(i);
      char k = other.text.charAt(i);
      // Chars match when equal or when one is an ASCII capital of the other; other letters must
      // match exactly.
      if (j != k && !(j >= 'A' && j <= 'Z' && j + 0x20 == k) &&
                    !(k >= 'A' && k <= 'Z' && k + 0x20 == j))
        return false;
    }
    // Both parents null, or the same node, ends the check; otherwise it recurses along both
    // chains.
    return parent == other.parent || parent.equals(other.parent);
  }

}
