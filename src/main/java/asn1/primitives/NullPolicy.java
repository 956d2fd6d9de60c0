/*
 * Choices for how SequenceOfCodec treats null elements: skip them, write a NullCodec value, or
 * reject them while sizing.
 */
package asn1.primitives;

public enum NullPolicy
{
  DROP, AS_NULL, ERROR;
}
