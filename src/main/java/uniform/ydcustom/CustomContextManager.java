/*
 * Holds a single mutable static int that any code can read or overwrite.
 */
package uniform.ydcustom;

public class CustomContextManager{
	
	public static int contextValue;
}
