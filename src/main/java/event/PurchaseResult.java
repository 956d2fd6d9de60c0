/*
 * Sends a purchase outcome as one byte, the response code's ordinal; the no-argument constructor
 * reports OK.
 */
package event;

import codec.Header;
import protocol.MessageType;
import response.BillingResponseCode;

/**
 * The outcome of a purchase; its body is the response code's ordinal (OK on success).
 */
public class PurchaseResult extends Header {
    private final BillingResponseCode code;

    public PurchaseResult() {
        this(BillingResponseCode.OK);
    }

    public PurchaseResult(final BillingResponseCode code) {
        super(MessageType.PURCHASE_RESULT);
        this.code = code;
    }

    @Override
    public int getSize() {
        return 1;
    }

    @Override
    public void writeTo(final byte[] buffer, final int pos) {
        // The ordinal ties the wire value to the enum's declaration order, so reordering the
        // constants changes it.
        buffer[pos] = (byte) code.ordinal();
    }
}
