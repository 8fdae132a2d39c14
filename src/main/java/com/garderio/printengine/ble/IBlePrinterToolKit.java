/*
 * Declares the commands a BLE printer toolkit exposes, and each call hands back a typed operation
 * object instead of a direct result. Print variants take the label image as a
 * ByteArrayOutputStream, and two of them also take PrintOptions. The other methods clear
 * dismissable errors, set the shutdown timeout in minutes, and feed or cut a label.
 */
package com.garderio.printengine.ble;

import com.garderio.printengine.ble.Operations.ClearDismissableErrorsOperation;
import com.garderio.printengine.ble.Operations.CutLabelOperation;
import com.garderio.printengine.ble.Operations.FeedLabelOperation;
import com.garderio.printengine.ble.Operations.PrintJobOperation;
import com.garderio.printengine.ble.Operations.SetPrinterShutdownTimeoutOperation;
import com.garderio.printengine.printing.PrintOptions;

import java.io.ByteArrayOutputStream;

public interface IBlePrinterToolKit {
    PrintJobOperation print(ByteArrayOutputStream labelImage);
    PrintJobOperation printFullPicl(ByteArrayOutputStream labelImage, PrintOptions printOptions);
    PrintJobOperation printMultiple(ByteArrayOutputStream labelImage, PrintOptions printOptions);
    ClearDismissableErrorsOperation getClearDismissableError();
    SetPrinterShutdownTimeoutOperation setPrinterShutdownTimeout(int minutesBeforeShutdown);
    FeedLabelOperation feedLabel();
    CutLabelOperation cutLabel();
}
