package rtmp;

/**
 * Plain mutable holder; every field starts at zero, false or null.
 */
class Packet {
    int type = 0;
    int length = 0;
    boolean keyFrame = false;
    int dts = 0;
    int pts = 0;
    int streamId = 0;
    int flags = 0;
    byte[] data = null;
}
