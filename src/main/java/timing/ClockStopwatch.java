/*
 * Stopwatch that reads time from a Clock and is created stopped, starting from the clock's current
 * reading.
 */
package timing;

public class ClockStopwatch extends Stopwatch {
  private final Clock source;

  public ClockStopwatch
    ( Clock source
    ) {
    super(source.now() , false);
    this.source = source;
  }

  @Override
  protected long readClock
    () {
    return this.source.now();
  }
};
