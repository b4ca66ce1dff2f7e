/*
 * Declares an empty class with no fields or methods.
 */
package reader.txt.model.style;

public class BDBookStylePainter {

}
