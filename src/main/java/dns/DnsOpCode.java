/*
 * Lists the sixteen DNS operation codes in wire order, so each ordinal is the four-bit header
 * value.
 */
package dns;

/**
 * Represents an operation code in the DNS network protocol.
 */
public enum DnsOpCode {

  /* The constants */

  QUERY,
  IQUERY,
  STATUS,
  UNASSIGNED_3,
  NOTIFY,
  UPDATE,
  UNASSIGNED_6,
  UNASSIGNED_7,
  UNASSIGNED_8,
  UNASSIGNED_9,
  UNASSIGNED_10,
  UNASSIGNED_11,
  UNASSIGNED_12,
  UNASSIGNED_13,
  UNASSIGNED_14,
  UNASSIGNED_15,

}
