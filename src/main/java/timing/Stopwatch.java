/*
 * Nested start and stop timer: depth counts open starts, and each completed outer stop adds the
 * run length to offset. elapsedSeconds divides by 1000 the difference between offset and the last
 * start while running, or the clock while stopped.
 */
package timing;

public abstract class Stopwatch {
  private long startTime;
  private long offset;
  private int  depth;

  public Stopwatch
    ( long startTime
    , boolean running
    ) {
    this(startTime , 0, running ? 1 : 0);
  }

  public Stopwatch
    ( long startTime
    , int offset
    , int depth
    ) {
    this.startTime = startTime;
    this.offset = this.startTime - offset;
    this.depth = depth;
  }

  public final int elapsedSeconds
    () {
    long nextTime = this.depth > 0 ? this.startTime : this.readClock();
    return (int) ((nextTime - this.offset) / 1000l);
  }

  public final void start
    () {
    // Only the outermost start records the time; nested starts only count.
    if (++this.depth == 1) {
      this.startTime = this.readClock();
    }
  }

  public final void stop
    () {
    // A stop at depth zero is ignored, so depth never goes negative.
    if (this.depth != 0) {
      this.depth--;
      if (this.depth == 0) {
        this.offset += this.readClock() - this.startTime;
      }
    }
  }

  public final int getDepth
    () {
    return this.depth;
  }

  protected abstract long readClock();
};
