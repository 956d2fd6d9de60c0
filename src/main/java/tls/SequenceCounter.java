/*
 * Mutable record counter, shared by reference so two decryptors count one sequence.
 */
package tls;

class SequenceCounter
{
    public long value = 0;
}
