/*
 * Holds one span of label numbers with two copy multipliers, which the setters clamp to at least 1
 * and getSubtotal turns into a printed label count that PrintOptions.getRangeTotals sums across
 * all ranges.
 */
package com.garderio.printengine.printing;

public class PrintRange implements Cloneable {
    public int startLabel = 1;
    public int endLabel = 1;
    public int copies = 1;
    public int labelCopies = 1;

    public PrintRange Clone() {
        PrintRange pr = new PrintRange();
        pr.startLabel = this.startLabel;
        pr.endLabel = this.endLabel;
        pr.copies = this.copies;
        pr.labelCopies = this.labelCopies;
        return pr;
    }

    public int getCopies() {
        return this.copies;
    }

    public int getEndLabel() {
        return this.endLabel;
    }

    public int getLabelCopies() {
        return this.labelCopies;
    }

    public int getStartLabel() {
        return this.startLabel;
    }

    /**
     * The span counts both ends and uses the absolute difference, so start 3, end 7 with copies 2
     * and labelCopies 3 gives (4 + 1) * 2 * 3 = 30, and a reversed 7 to 3 gives the same.
     */
    public int getSubtotal() {
        return ((Math.abs(this.endLabel - this.startLabel) + 1) * this.copies * this.labelCopies);
    }

    public void setCopies(int copies) {
        // Zero or negative input becomes 1, though direct writes to the public fields skip this
        // clamp.
        if (copies < 1) {
            this.copies = 1;
        }
        else {
            this.copies = copies;
        }
    }

    public void setEndLabel(int endLabel) {
        if (endLabel < 1) {
            this.endLabel = 1;
        }
        else {
            this.endLabel = endLabel;
        }
    }

    public void setLabelCopies(int labelCopies) {
        if (labelCopies < 1) {
            this.labelCopies = 1;
        }
        else {
            this.labelCopies = labelCopies;
        }
    }

    public void setStartLabel(int startLabel) {
        if (startLabel < 1) {
            this.startLabel = 1;
        }
        else {
            this.startLabel = startLabel;
        }
    }
}
