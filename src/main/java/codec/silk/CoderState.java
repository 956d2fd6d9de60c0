/*
 * Holds mutable coder fields that start at zero, with a 16-entry probs array and no low or high
 * coder arrays.
 */
package codec.silk;

class CoderState {
  int state;
  short prevByte;

  int rep0;
  int rep1;

  short[] probs;
  short[] lowCoder;
  short[] highCoder;

  CoderState
    () {
    this.state = 0;
    this.prevByte = 0;
    this.rep0 = this.rep1 = 0;
    this.probs = new short[16];
    this.lowCoder = null;
    this.highCoder = null;
  }
};
