/*
 * Mutable integer x/y pair; both fields default to zero.
 */
package labelcontent;

public final class Point2 {
    public int x;
    public int y;
}
