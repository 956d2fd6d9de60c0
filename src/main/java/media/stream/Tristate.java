/*
 * Parity condition; TBD and EITHER carry false, and value is read only for TRUE and FALSE.
 */
package media.stream;

public enum Tristate
{
	TBD, EITHER, TRUE(true), FALSE(false);
	
	public final boolean value;
	 
	Tristate(boolean value)
	{
		this.value = value;
	}

	Tristate()
	{
		this.value = false;
	}
}
