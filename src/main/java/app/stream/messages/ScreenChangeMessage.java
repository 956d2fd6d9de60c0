package app.stream.messages;

import app.screen.Screen;
import encoding.ByteEncoder;
import packets.ScreenMessageBase;
import protocol.MessageType;

/**
 * 切换页面消息
 */
public class ScreenChangeMessage extends ScreenMessageBase {
  private final Screen type;

  /**
   * 创建一个带屏幕类型的消息
   */
  public ScreenChangeMessage(final Screen type) {
    super(MessageType.SCREEN_CHANGE);
    this.type = type;
  }

  @Override
  public int getPacketId() {
    return 2;
  }

  @Override
  public void writeTo(final byte[] buffer, int pos) {
    // Sends the Screen ordinal, so reordering the Screen constants changes the value on the wire.
    ByteEncoder.writeValue(type.ordinal(), buffer, pos);
  }
}
