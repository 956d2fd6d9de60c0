/*
 * Builds a purchase-request body. It is two bytes always, plus a 4-byte big-endian amount and the
 * currency's UTF-8 bytes when the price constructor was used. The currency is encoded once in the
 * constructor, so getSize and writeTo agree; the two-argument form leaves currency null, and that
 * null is what selects the short layout.
 */
package event;

import codec.Header;
import java.nio.charset.StandardCharsets;
import protocol.MessageType;

/**
 * A purchase was started. Body: level (1 byte), flag (1 byte), then, when the price is known,
 * the amount (4 bytes) and the currency in UTF-8.
 */
public class PurchaseRequest extends Header {
    private final int level;
    private final boolean flag;
    private final byte[] currency;
    private final int amount;

    public PurchaseRequest(final int level, final boolean flag, final String currency, final int amount) {
        super(MessageType.PURCHASE_REQUEST);
        this.level = level;
        this.flag = flag;
        this.currency = currency.getBytes(StandardCharsets.UTF_8);
        this.amount = amount;
    }

    public PurchaseRequest(final int level, final boolean flag) {
        super(MessageType.PURCHASE_REQUEST);
        this.level = level;
        this.flag = flag;
        this.currency = null;
        this.amount = 0;
    }

    @Override
    public int getSize() {
        // 6 is level + flag + 4 amount bytes; e.g. currency "USD" gives 9.
        return currency == null ? 2 : 6 + currency.length;
    }

    @Override
    public void writeTo(final byte[] buffer, final int pos) {
        buffer[pos] = (byte) level;
        buffer[pos + 1] = (byte) (flag ? 1 : 0);
        if (currency != null) {
            for (int i = 0; i < 4; i++) {
                // The shifts 24, 16, 8 and 0 put the most significant byte first; amount 1000 is
                // written as 00 00 03 E8.
                buffer[pos + 2 + i] = (byte) (amount >> (24 - 8 * i));
            }
            System.arraycopy(currency, 0, buffer, pos + 6, currency.length);
        }
    }
}
