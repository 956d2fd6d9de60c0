/*
 * Recycles byte arrays by exact length. take pops an array of that size if one was given back
 * earlier and allocates a new one otherwise, and give files an array under its length for a later
 * take.
 */
package app.buffer;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

public class BufferPool
{
public static byte[] take(int size, boolean clear) {
	
	byte[] ret;
	Stack list = (Stack) pool.get(size);
	if (list == null) ret = new byte[size];
    else if (list.empty()) ret = new byte[size];
    else
    {
    	ret = (byte[]) list.pop();
		// Only reused arrays can hold old data, because newly allocated ones start zeroed.
		if (clear) Arrays.fill(ret, (byte) 0);
    }
	
	return ret;
}
	
public static void give(byte[] buffer) {
		
	Stack list = (Stack) pool.get(buffer.length);
	if (list == null) 
    {
        pool.put(buffer.length, (list = new Stack()));
    }
	list.push(buffer);
}

private static final Map pool = new HashMap();
	
}
