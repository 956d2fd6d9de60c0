/*
 * Holds one DNS message as fixed header values plus four lists for questions, answers, name
 * servers and additional records. The parsing constructor reads the 12-byte header, then reads
 * names through DnsLabel.parse and fills the lists in section order until every count is used up,
 * choosing a record class by type. The second constructor builds an empty response for callers to
 * fill. encode writes the header from the fields and list sizes, then lets each question and
 * record write itself at a running index, with the packet start passed as the message origin so
 * name offsets stay relative to it.
 */
package dns;

import dnsrecord.AAAARecord;
import dnsrecord.ARecord;
import dnsrecord.PTRRecord;
import dnsrecord.SRVRecord;
import dnsrecord.TXTRecord;
import java.util.ArrayList;
import java.util.List;

/**
 * Represents a parsed or compiled (formatted) DNS packet. A DNS packet is sent in datagrams.
 */
public class DnsPacket {

  /* Header fields */

  public final int transactionId;  // Unsigned int16
  public final boolean response;
  public final DnsOpCode opCode;
  public final boolean authoritativeAnswer;
  public final boolean truncated;
  public final boolean recursionDesired;
  public final boolean recursionAvailable;
  public final boolean authenticData;
  public final boolean checkingDisabled;
  public final RCode responseCode;


  /* Body fields */

  public final List questions;  // List of Question
  public final List answers;  // List of ResourceRecord
  public final List nameServers;  // List of ResourceRecord
  public final List additionalRecords;  // List of ResourceRecord


  /**
   * Parses a DNS packet from the given region of the byte array.
   */
  public DnsPacket(byte[] buf, int offset, int length, boolean mdns) {
    // Sanitize arguments
    if (length < 12)
      throw new IllegalArgumentException();
    int end = offset + length;

    // Parse the header
    int i = offset;
    // Every 16-bit field is big-endian: the high byte comes first.
    int temp = ((buf[i++] & 0xFF) << 8) |
                (buf[i++] & 0xFF);
    transactionId = temp;
    // Third header byte: 0x80 is QR, bits 3 to 6 the opcode, then AA, TC and RD; e.g. 0x81 is a
    // QUERY response with RD set. The & 0xF drops any sign extension from the byte.
    response =               (buf[i] & 0x80) > 0;
    opCode = DnsOpCode.values()[(buf[i] >> 3) & 0xF];
    authoritativeAnswer =    (buf[i] & 0x04) > 0;
    truncated =              (buf[i] & 0x02) > 0;
    recursionDesired =       (buf[i++] & 0x01) > 0;
    // Fourth byte: RA, AD and CD flags, with the response code in the low four bits used as an
    // RCode ordinal.
    recursionAvailable =     (buf[i] & 0x80) > 0;
    authenticData =          (buf[i] & 0x20) > 0;
    checkingDisabled =       (buf[i] & 0x10) > 0;
    responseCode = RCode.values()[buf[i++] & 0xF];
    temp = ((buf[i++] & 0xFF) << 8) |
            (buf[i++] & 0xFF);
    int qdCount = temp;
    temp = ((buf[i++] & 0xFF) << 8) |
            (buf[i++] & 0xFF);
    int anCount = temp;
    temp = ((buf[i++] & 0xFF) << 8) |
            (buf[i++] & 0xFF);
    int nsCount = temp;
    temp = ((buf[i++] & 0xFF) << 8) |
            (buf[i++] & 0xFF);
    int arCount = temp;
    questions = new ArrayList(qdCount);
    answers = new ArrayList(anCount);
    nameServers = new ArrayList(nsCount);
    additionalRecords = new ArrayList(arCount);

    // Parse the body
    while (qdCount + anCount + nsCount + arCount > 0) {

      // Parse domain name (null stands for the root name, a single zero byte)
      DnsLabel label = DnsLabel.parse(buf, offset, i, length);
      // A null label means the root name's single zero byte, which is skipped; at end, the clamp
      // keeps i in range so the check below throws.
      if (label == null) {
        i++;
        i = Math.min(i, end);
      } else
        i = label.getOffset();

      // Parse common fields
      if (i + 4 > end)
        throw new ArrayIndexOutOfBoundsException();
      temp = ((buf[i++] & 0xFF) << 8) |
              (buf[i++] & 0xFF);
      int type = temp;
      temp = ((buf[i++] & 0xFF) << 8) |
              (buf[i++] & 0xFF);
      int clazz = temp;
      // Questions carry only name, type and class, no TTL or payload.
      if (qdCount > 0) {
        questions.add(new Question(label, type, clazz));
        qdCount--;
        continue;
      }

      // Parse TTL and payload length
      if (i + 6 > end)
        throw new ArrayIndexOutOfBoundsException();
      // The TTL is built into a signed int, so values with the top bit set come out negative.
      temp = ((buf[i++] & 0xFF) << 24) |
             ((buf[i++] & 0xFF) << 16) |
             ((buf[i++] & 0xFF) <<  8) |
              (buf[i++] & 0xFF);
      int ttl = temp;
      temp = ((buf[i++] & 0xFF) << 8) |
              (buf[i++] & 0xFF);
      int payloadLen = temp;
      if (i + payloadLen > end)
        throw new ArrayIndexOutOfBoundsException();

      // Parse payload
      ResourceRecord rec;
      switch (type) {
        case 0x00000001:  // A class
          // The last argument is measured from the message start, so the region ends at the
          // payload end; e.g. offset 0, i 40 and payloadLen 4 give 44.
          rec = new ARecord(label, clazz, ttl, buf, offset, i, i + payloadLen - offset);
          break;

        case 0x00000010:  // TXT class
          rec = new TXTRecord(label, clazz, ttl, buf, offset, i, i + payloadLen - offset);
          break;

        case 0x0000001C:  // AAAA class
          rec = new AAAARecord(label, clazz, ttl, buf, offset, i, i + payloadLen - offset);
          break;

        case 0x0000000C:  // PTR class
          rec = new PTRRecord(label, clazz, ttl, buf, offset, i, i + payloadLen - offset,
              mdns);
          break;

        case 0x00000021:  // SRV class
          rec = new SRVRecord(label, clazz, ttl, buf, offset, i, i + payloadLen - offset,
              mdns);
          break;

        default:
          // Unknown types keep a raw copy of the payload bytes.
          byte[] rawdata = new byte[payloadLen];
          System.arraycopy(buf, i, rawdata, 0, payloadLen);
          rec = new ResourceRecord(label, type, clazz, ttl, rawdata);
      }
      // The cursor always advances by the declared length, whatever the record class read.
      i += payloadLen;
      if (anCount > 0) {
        answers.add(rec);
        anCount--;
      } else if (nsCount > 0) {
        nameServers.add(rec);
        nsCount--;
      } else {
        additionalRecords.add(rec);
        arCount--;
      }
    }

    // Check final state
    if (i != end)
      throw new IllegalArgumentException();
  }


  /**
   * Constructs an empty DNS reply packet for populating.
   */
  public DnsPacket(int transactionId, DnsOpCode opCode, boolean authoritativeAnswer,
      boolean truncation, boolean recursionDesired, boolean recursionAvailable,
      boolean authenticData, boolean checkingDisabled, RCode responseCode) {
    // Sanitize arguments
    if ((transactionId & 0xFFFF0000) != 0)
      throw new IllegalArgumentException();
    if (responseCode == null)
      throw new NullPointerException();

    // Populate fields
    this.transactionId = transactionId;
    // Packets built here are always responses; the lists start empty and mutable.
    response = true;
    this.opCode = opCode;
    this.authoritativeAnswer = authoritativeAnswer;
    truncated = truncation;
    this.recursionDesired = recursionDesired;
    this.recursionAvailable = recursionAvailable;
    this.authenticData = authenticData;
    this.checkingDisabled = checkingDisabled;
    this.responseCode = responseCode;

    questions = new ArrayList();
    answers = new ArrayList();
    nameServers = new ArrayList();
    additionalRecords = new ArrayList();
  }


  /**
   * Formats this DNS packet into the specified byte array at the specified offset.
   * @param buf the byte buffer
   * @param offset the starting index
   * @param length the length of the region relative to the offset
   * @param mdns whether names are to be compressed
   * @return the number of bytes encoded in the buffer
   */
  public int encode(byte[] buf, int offset, int length, boolean mdns) {
    // Sanitize arguments
    if (length < 12)
      throw new IllegalArgumentException();

    // Note that temporary compression has to be reset between compiling of subsequent packets
    if (mdns) {
      // These calls happen only in mdns mode, before anything is written.
      for (Object question : questions)
        ((Question)question).release();
      for (Object answer : answers)
        ((ResourceRecord)answer).release();
      for (Object nameServer : nameServers)
        ((ResourceRecord)nameServer).release();
      for (Object additionalRecord : additionalRecords)
        ((ResourceRecord)additionalRecord).release();
    }

    // Encode header and compile body fields
    buf[offset] = (byte)(transactionId >> 8);
    buf[offset + 1] = (byte) transactionId;
    // Opcode ordinal goes into bits 3 to 6, and the flags are ORed onto it.
    buf[offset + 2] = (byte)(opCode.ordinal() << 3);
    if (response)             buf[offset + 2] |= 0x80;
    if (authoritativeAnswer)  buf[offset + 2] |= 0x04;
    if (truncated)            buf[offset + 2] |= 0x02;
    if (recursionDesired)     buf[offset + 2] |= 0x01;
    buf[offset + 3] = (byte)responseCode.ordinal();
    if (recursionAvailable)   buf[offset + 3] |= 0x80;
    if (authenticData)        buf[offset + 3] |= 0x20;
    if (checkingDisabled)     buf[offset + 3] |= 0x10;
    // Section counts are taken from list sizes, high byte first.
    buf[offset + 4] = (byte)(questions.size() >> 8);
    buf[offset + 5] = (byte) questions.size();
    buf[offset + 6] = (byte)(answers.size() >> 8);
    buf[offset + 7] = (byte) answers.size();
    buf[offset + 8] = (byte)(nameServers.size() >> 8);
    buf[offset + 9] = (byte) nameServers.size();
    buf[offset + 10] = (byte)(additionalRecords.size() >> 8);
    buf[offset + 11] = (byte) additionalRecords.size();
    // The body starts right after the 12-byte header; each write returns the index for the next
    // item.
    int i = offset + 12;

    // Encode questions
    for (Object question : questions)
      i = ((Question)question).write(buf, offset, i, length, mdns);
    // Encode answers
    for (Object answer : answers)
      i = ((ResourceRecord)answer).write(buf, offset, i, length, mdns);
    // Encode name servers
    for (Object nameServer : nameServers)
      i = ((ResourceRecord)nameServer).write(buf, offset, i, length, mdns);
    // Encode additional records
    for (Object additionalRecord : additionalRecords)
      i = ((ResourceRecord)additionalRecord).write(buf, offset, i, length, mdns);

    // Returns the bytes used, counted from offset.
    return i - offset;
  }


  public String toString() {
    StringBuilder result = new StringBuilder();
    result.append("DNSPacket [");
    result.append("transactionID=").append(transactionId);
    result.append(", isResponse=").append(response);
    result.append(", opCode=").append(opCode);
    result.append(", authoritativeAnswer=").append(authoritativeAnswer);
    result.append(", truncation=").append(truncated);
    result.append(", recursionDesired=").append(recursionDesired);
    result.append(", recursionAvailable=").append(recursionAvailable);
    result.append(", authenticData=").append(authenticData);
    result.append(", checkingDisabled=").append(checkingDisabled);
    result.append(", responseCode=").append(responseCode);
    result.append(", questions=").append(questions);
    result.append(", answers=").append(answers);
    result.append(", nameServers=").append(nameServers);
    result.append(", additionalRecords=").append(additionalRecords);
    result.append(']');
    return result.toString();
  }

}
