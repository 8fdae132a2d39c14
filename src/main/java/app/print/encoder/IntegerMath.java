/*
 * Adds an int to a boxed Integer; unboxing makes null throw.
 */
package app.print.encoder;

public final class IntegerMath {

    public static Integer add(Integer op1, int op2) {
        return op1 + op2;
    }
}
