/*
 * Start-of-stream message tagged with STREAM_START and the target type, with all encoding left to
 * StreamMessageBase.
 */
package app.stream.messages;

import config.TargetType;
import packets.StreamMessageBase;
import protocol.MessageType;

public class StreamStartMessage extends StreamMessageBase {
  public StreamStartMessage(final TargetType target) {
    super(MessageType.STREAM_START, target);
  }
}
