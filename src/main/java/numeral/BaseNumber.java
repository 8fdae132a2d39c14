/*
 * Represents a whole number written with the characters of a base string, stored as digit values
 * least significant first. A base starting with '0' and longer than one character is positional;
 * any other base is bijective, with digit values starting at 1. addToLeastDigit changes raw digits
 * without carrying, and normalize, which compare and format call first, carries and borrows them
 * back into range. A negative value is kept as a negative most significant digit, which format
 * rejects.
 */
package numeral;

import com.garderio.printengine.udf.databinding.serializeddata.stringarithmetic.InvalidArgumentException;
import com.garderio.printengine.udf.databinding.serializeddata.stringarithmetic.InvalidBaseSequenceException;
import com.garderio.printengine.udf.databinding.serializeddata.stringarithmetic.NegativeResultException;
import com.garderio.printengine.udf.databinding.serializeddata.stringarithmetic.StringMath;

import java.util.ArrayList;

public final class BaseNumber {

    /**
     * Boxed Integer digit values; between addToLeastDigit and normalize they may lie outside the
     * base's range.
     */
    public final ArrayList digits;
    public final boolean zeroBased;
    public final String base;
    public boolean normalized;
    /**
     * Base length for a zero-based base, base length plus one for a bijective one, so "ABC" gives
     * 4 while its digits run from 1 to 3.
     */
    public final int radix;

    public final void normalize() {
        if (this.normalized) {
            return;
        }

        int bias = this.zeroBased ? 0 : 1;
        // Weight step between positions: 10 for "0123456789", 3 for "ABC".
        int radixMinusBias = this.radix - bias;

        if (digits.size() == 0) {
            if (zeroBased) {
                digits.add(0);
            }
            return;
        }

        while (digits.size() > 0 && ((int)digits.get(digits.size() - 1)) == 0) {
            digits.remove(digits.size() - 1);
        }

        for (int i = 0; i < digits.size(); i++) {
            while (!StringMath.isNormalized((int)digits.get(i), this.radix, this.zeroBased, i + 1 == digits.size())) {
                // Carry: with radix 10 a digit of 23 becomes 3 and adds 2 to the next digit,
                // appending a new top digit if needed.
                while (((int)digits.get(i)) >= this.radix) {
                    if (i + 1 == digits.size()) {
                        digits.add(0);
                    }

                    int carry = ((int)digits.get(i)) / radixMinusBias;
                    digits.set(i, ((int)digits.get(i)) - (carry * radixMinusBias));
                    digits.set(i + 1, ((int)digits.get(i + 1)) + carry);
                }

                // A negative top digit is left as the sign; a lower one borrows, so -3 in radix 10
                // becomes 7 and takes 1 from the next digit.
                if (((int)digits.get(i)) < 0) {
                    if (i + 1 == digits.size()) {
                        break;
                    }

                    int carry = -((int)digits.get(i)) / radixMinusBias;
                    if (((int)digits.get(i)) % radixMinusBias < 0) {
                        carry++;
                    }

                    digits.set(i, ((int)digits.get(i)) + (carry * radixMinusBias));
                    digits.set(i + 1, ((int)digits.get(i + 1)) - carry);
                }

                // Bijective bases have no zero digit: a top zero is dropped, a zero under a zero
                // top drops both, and any other zero borrows, so for "ABC" [0, 2] becomes [3, 1],
                // both worth 6.
                if (!this.zeroBased && ((int)digits.get(i)) == 0) {
                    if (i + 1 == digits.size()) {
                        digits.remove(i);
                        break;
                    }
                    if ((i + 2) == digits.size() && ((int)digits.get(i + 1)) == 0) {
                        digits.remove(i);
                        digits.remove(i);
                        break;
                    }

                    digits.set(i, ((int)digits.get(i)) + (radixMinusBias));
                    digits.set(i + 1, ((int)digits.get(i + 1)) - 1);
                }
            }
        }

        // With a one-character bijective base every position is worth 1, so a negative value
        // spread over several digits is summed into one digit and normalized again.
        if (radixMinusBias == 1 && digits.size() > 1 && (((int)(digits.get(digits.size() - 1))) < 0)) {
            int sum = 0;
            for (Object o : digits) {
                sum += (int)o;
            }
            digits.clear();
            digits.add(sum);
            normalize(); //re-normalize. May need to fix the most significant digit/value
        }

        while (digits.size() > 0 && ((int)(digits.get(digits.size() - 1))) == 0) {
            digits.remove(digits.size() - 1);
        }

        while (digits.size() > 0 && ((int)(digits.get(digits.size() - 1))) == 0) {
            digits.remove(digits.size() - 1);
        }

        if (zeroBased && digits.size() == 0) {
            digits.add(0);
        }

        this.normalized = true;
    }

    /**
     * Base and number are checked by StringMath before any field is set. For "0123456789", "42" is
     * stored as [2, 4]; for "ABC", "BA" is stored as [1, 2].
     */
    public BaseNumber(String number, String base) {
        if (!StringMath.isValidBase(base)) {
            throw new InvalidBaseSequenceException(base);
        }

        if (!StringMath.isValidValueAgainstBase(number, base)) {
            throw new InvalidArgumentException(number, base);
        }

        this.base = base;
        boolean hasZeroWithBase = base.charAt(0) == '0' && base.length() > 1;
        this.zeroBased = hasZeroWithBase;
        this.radix = base.length() + (hasZeroWithBase ? 0 : 1);
        this.digits = new ArrayList(number.length());

        for (int i = number.length() - 1; i >= 0; i--) {
            this.digits.add(base.indexOf(number.charAt(i)) + (zeroBased ? 0 : 1));
        }

        this.normalized = false;
    }

    /**
     * Normalizes both arguments and gives an empty one a 0 digit, so the arguments are changed;
     * x's bias and radix are used for both. With equal lengths the result is the difference of the
     * first unequal digits from the top, so 42 against 37 returns 1 and 42 against 47 returns -5.
     */
    public static int compare(BaseNumber x, BaseNumber y) {

        x.normalize();
        y.normalize();

        if (x.digits.size() == 0) {
            x.digits.add(0);
        }

        if (y.digits.size() == 0) {
            y.digits.add(0);
        }

        if (((int)(x.digits.get(x.digits.size() - 1))) < 0 && ((int)(y.digits.get(y.digits.size() - 1))) >= 0) {
            return -1;
        }

        if (((int)(x.digits.get(x.digits.size() - 1))) >= 0 && ((int)(y.digits.get(y.digits.size() - 1))) < 0) {
            return 1;
        }

        // A negative top digit has no lower bound, so length does not order two negatives: the
        // shorter one is widened (top t becomes t mod base with floor(t / base) above it).
        int bias = x.zeroBased ? 0 : 1;
        while (((int)(x.digits.get(x.digits.size() - 1))) < 0 && x.digits.size() != y.digits.size()) {
            ArrayList d = x.digits.size() < y.digits.size() ? x.digits : y.digits;
            int t = ((int)(d.get(d.size() - 1))) - bias;
            d.set(d.size() - 1, Math.floorMod(t, x.radix - bias) + bias);
            d.add(Math.floorDiv(t, x.radix - bias));
        }

        if (x.digits.size() < y.digits.size()) {
            return -1;
        }

        if (x.digits.size() > y.digits.size()) {
            return 1;
        }

        int h = x.digits.size();
        while (h-- > 0) {
            int diff = ((int)(x.digits.get(h))) - ((int)(y.digits.get(h)));
            if (diff != 0) {
                return diff;
            }
        }

        return 0;
    }

    public final String format() {
        this.normalize();

        // A bijective base cannot write zero, so an empty digit list is reported as
        // NegativeResultException, as is a negative top digit.
        if (!zeroBased && digits.size() == 0) {
            throw new NegativeResultException();
        }

        if (digits.size() > 0 && ((int)(digits.get(digits.size() - 1))) < 0) {
            throw new NegativeResultException();
        }

        StringBuilder result = new StringBuilder();
        int h = digits.size();
        while (h-- > 0) {
            // Maps each value back to its base index, top digit first: "ABC" digits [3, 1] print
            // as "AC".
            int index = ((int)digits.get(h)) - (zeroBased ? 0 : 1);
            result.append(base.charAt(index));
        }

        return result.toString();
    }

    /**
     * Adds val to the lowest digit only, possibly leaving it out of range or negative; clearing
     * normalized makes the next compare or format carry it through. An empty list takes val as its
     * sole digit.
     */
    public final void addToLeastDigit(int val) {
        if (digits.size() == 0) {
            digits.add(val);
        } else {
            digits.set(0, ((int)digits.get(0)) + val);
        }

        this.normalized = false;
    }
}
