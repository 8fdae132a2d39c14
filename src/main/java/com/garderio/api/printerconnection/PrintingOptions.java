package com.garderio.api.printerconnection;

/**
 * Options of one print request. By default the job is cut at its end, printed once and not
 * collated.
 */
public class PrintingOptions {
    public CutOption cutOption = CutOption.EndOfJob;
    public int numberOfCopies = 1;
    public boolean isCollated = false;

    public PrintingOptions() { }

    public CutOption getCutOption() { return cutOption; }
    public int getNumberOfCopies() { return numberOfCopies; }
    public boolean getIsCollated() { return isCollated; }

    public void setCutOption(CutOption cutOption) { this.cutOption = cutOption; }
    public void setNumberOfCopies(int numberOfCopies) { this.numberOfCopies = numberOfCopies; }
}
