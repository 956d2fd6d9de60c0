/*
 * Sixteen response-code constants in declaration order, so ordinal() runs from 0 to 15, and
 * reordering them changes every ordinal.
 */
package dns;

public enum RCode {
    NO_ERROR,
    FORMAT_ERROR,
    SERVER_FAILURE,
    NX_DOMAIN,
    NOT_IMPLEMENTED,
    REFUSED,
    YX_DOMAIN,
    YX_RRSET,
    NX_RRSET,
    NOT_AUTHORITATIVE,
    NOT_IN_ZONE,
    UNASSIGNED_11,
    UNASSIGNED_12,
    UNASSIGNED_13,
    UNASSIGNED_14,
    UNASSIGNED_15;
}
