/*
 * Joins stream coding, waiting, checking and serialization into one member-less type.
 */
package app.wire.types;

import app.wire.codec.StreamCodec;
import callbacks.Waitable;
import java.io.Serializable;
import providers.Checkable;

public interface Codable extends StreamCodec, Waitable, Checkable, Serializable
{
  
}
