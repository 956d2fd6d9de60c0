/*
 * Carries a screen change as a message whose payload is the ordinal of the Screen value, so the
 * sender and receiver must list Screen constants in the same order.
 */
package app.stream.messages;

import app.screen.Screen;
import encoding.ByteEncoder;
import packets.ScreenMessageBase;
import protocol.MessageType;

/**
 * Message announcing a screen change
 */
public class ScreenChangeMessage extends ScreenMessageBase {
  private final Screen type;

  /**
   * Creates a message carrying the screen type
   */
  public ScreenChangeMessage(final Screen type) {
    super(MessageType.SCREEN_CHANGE);
    this.type = type;
  }

  @Override
  public int getPacketId() {
    return MessageType.SCREEN_CHANGE.id;
  }

  @Override
  public void writeTo(final byte[] buffer, int pos) {
    // Reordering the Screen constants changes the value written here.
    ByteEncoder.writeValue(type.ordinal(), buffer, pos);
  }
}
