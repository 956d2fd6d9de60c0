package protobuf;

/**
 * One parsed field value of a protobuf message.
 */
public interface ProtoField
{
}
