package session;

/***
 * Different versions of the structure.
 */
public enum Version
{
    /**
     * Declaration order fixes ordinal() and compareTo(), so adding or reordering constants changes
     * both.
     */
    V1,
    V2,
    V3
}
