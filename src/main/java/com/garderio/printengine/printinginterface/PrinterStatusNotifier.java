/*
 * Keeps one printer's status, supply, battery and firmware values in public fields and tells
 * registered PrinterUpdateListener objects which PrinterProperties changed. It registers itself
 * with the PICL service and the BLE monitoring engine, which call back through
 * ServiceStatusChanged, BiDiPropertiesChanged, PrintQueueChanged and BleBiDiPropertiesChanged.
 * Non-BLE printers get their values from fetchBidiProperties, which parses property responses, and
 * their headline status from buildStatusProperties, which combines the session state, low-supply
 * thresholds and any displayed printer error. BLE printers get values and status from
 * buildBlePropertyChanges, while buildStatusProperties maps the monitoring engine state for them.
 * Each path compares new values with the stored fields, so the fields also serve as the previous
 * state for the next change check.
 */
package com.garderio.printengine.printinginterface;

import android.util.Log;
import android.util.Pair;

import com.garderio.api.printerconnection.PrinterProperties;
import com.garderio.api.printerconnection.PrinterUpdateListener;
import com.garderio.api.printerdiscovery.ConnectionType;
import com.garderio.api.printerdiscovery.DiscoveredPrinterInformation;
import com.garderio.printengine.Types.Color;
import com.garderio.printengine.ble.BleMonitoringEngine;
import com.garderio.printengine.ble.BlePiclState;
import com.garderio.printengine.ble.IdentifiedPartInfo;
import com.garderio.printengine.ble.MonitoringEngineState;
import com.garderio.printengine.common.MathUtil;
import com.garderio.printengine.common.PrinterData;
import com.garderio.printengine.labelpartsdb.LabelOutputOrientation;
import com.garderio.printengine.labelpartsdb.LabelPartInfo;
import com.garderio.printengine.labelpartsdb.LabelZoneInfo;
import com.garderio.printengine.labelpartsdb.ZoneShape;
import com.garderio.printengine.labelpartsdb.ZoneType;
import com.garderio.printengine.monitoringengine.PICLRequestResponseStructs.PropertyGetResponse;
import com.garderio.printengine.monitoringengine.PICLService;
import com.garderio.printengine.monitoringengine.PICLSessionState;
import com.garderio.printengine.monitoringengine.PrintJobStatus;
import com.garderio.printengine.monitoringengine.PrintQueueEntry;
import com.garderio.printengine.monitoringengine.PrinterConnectionHelper;
import com.garderio.printengine.monitoringengine.constants.PICLProperties;
import com.garderio.printengine.printerservices.BleGenericPrinterInformation;
import com.garderio.printengine.printerservices.BluetoothPrinterInformation;
import com.garderio.printengine.printerservices.PrinterInformation;
import com.garderio.printengine.printerservices.WifiPrinterInformation;

import printer.PrinterDiscoveryImpl;
import printer.PrinterImageEntry;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Enumeration;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;

/** Handles the printer status based on BiDi properties, errors, and other conditions. */
public final class PrinterStatusNotifier implements InternalPrinterConnectionListener {

  /**
   * Displayed-error texts reported by the printer. fetchBidiProperties overwrites each one as its
   * property arrives, and applyDisplayedError turns them into an Error or Warning status when any
   * of the five is non-empty. They start empty and change only when the printer reports a new
   * value, so an error stays applied until later reports replace it.
   */
  public String errorBody = "";
  public String errorRemedy = "";
  public String errorSeverity = "";
  public String errorShortTitle = "";
  public String errorTitle = "";
  // Last status applied from the BLE state.
  public PrinterStatusDetailsModel.PrinterStatus lastStatus = null;
  /**
   * Set from the AcConnected BiDi property or the BLE BatteryACConnected flag. While true,
   * buildStatusProperties skips the low-battery warning.
   */
  public boolean acConnected;
  /**
   * Null until the first report. Once it is set through setSupplyRemainingPercent it holds a
   * number, with 0 for a missing or non-positive report. Values below 15 trigger the supply-low
   * warning in buildStatusProperties.
   */
  public Integer supplyRemainingPercent;
  /**
   * When parsed from BiDi it is clamped to at least 2, so a reported 0 or 1 is stored as 2. BLE
   * updates pin it to 0. Values below 15 give the ribbon-low warning.
   */
  public Integer ribbonRemainingPercent;
  /**
   * Stored through setBatteryChargePercentage, which raises any value below 2 to 2 and maps null
   * to 0.
   */
  public Integer batteryChargePercentage;
  /**
   * Static, so every instance shares it. first is the name of the printer last checked and second
   * tells whether the low-battery notice has been raised. buildBlePropertyChanges resets second to
   * false once the battery is at 10 or more, and sets it to true the first time the battery drops
   * below 10.
   */
  public static Pair<String, Boolean> lowBatteryNotice = new Pair<>("", false);
  /**
   * Title from the last BLE status model. buildBlePropertyChanges compares it with each error
   * title so that a repeated error does not list the same four properties again.
   */
  public String lastMessageTitle;
  public String printerName;
  public String driverName;
  public String firmwareVersion;
  /**
   * Set by selectPrinter from the runtime type of the printer object. BLE here routes the initial
   * status through the monitoring engine instead of BiDi reads.
   */
  public ConnectionType connectionType;
  public boolean wifiDirect;
  public String ribbonPartNumber;
  public String supplyName;
  public String supplyYNumber;
  /**
   * Formatted as height x width from the rounded supply dimensions.
   */
  public String labelSize;
  /**
   * Null until the printer reports SubstrateIsContinuous (stored inverted) or the BLE state
   * reports SubstrateIsDieCut. fetchBidiProperties unboxes it when it builds the label part.
   */
  public Boolean supplyIsPreSized;
  /**
   * Supply geometry. The BiDi path stores width and height as the reported thousandths divided by
   * 1000. The BLE path copies them, and both offsets, from the identified part.
   */
  public double supplyLeftOffset;
  public double supplyHeight;
  public double supplyWidth;
  public double supplyVerticalOffset;
  /**
   * The constructor may replace this with null, so every dispatch loop checks for null first.
   */
  public List<PrinterUpdateListener> listeners = new ArrayList<>();
  /**
   * Obtained from PrinterConnectionHelper in the constructor. It supplies the session state, the
   * print queue and the latest BiDi responses.
   */
  public final PICLService piclService;
  public PrinterInformation printer;
  private final AtomicBoolean detectPrintersStarted = new AtomicBoolean(false);

  /**
   * The part currently installed. BLE updates take it from the BLE state, and fetchBidiProperties
   * ends by replacing it with a part built from the reported geometry.
   */
  public IdentifiedPartInfo identifiedPart;

  public final PrinterStatusDetailsModel getStatusDetails() {
    return this.statusDetails;
  }

  public final void setStatusDetails(PrinterStatusDetailsModel value) {
    this.statusDetails = value;
  }

  /**
   * Most updates replace this with a fresh model rather than editing it; only selectPrinter with a
   * null printer edits the current one in place. Change detection in buildStatusProperties reads
   * its previous status, title, message and remedy.
   */
  public PrinterStatusDetailsModel statusDetails = new PrinterStatusDetailsModel();

  /**
   * Number of entries in the latest print queue whose status is not PrintComplete.
   */
  public int jobsInQueue;
  /**
   * Changed only by the SubstrateIsTearoff BiDi property.
   */
  public boolean supplyIsTearoff;
  /**
   * Taken from the BLE ShutdownTimeoutInMins value and reported as AutoShutoffTime.
   */
  public int shutoffTimeoutMinutes;

  /**
   * Called by the BLE monitoring engine with a fresh state. It computes changes against the stored
   * printer rather than the information argument, then hands the list to each listener. Each
   * listener call is wrapped, so a failing listener is logged and the rest still run. Nothing is
   * sent when no property changed.
   */
  @Override
  public final void BleBiDiPropertiesChanged(
      BleGenericPrinterInformation information, BlePiclState state) {
    ArrayList<PrinterProperties> updatedProperties = buildBlePropertyChanges(printer, state);
    setStatusDetails(getStatusDetails());

    if (listeners != null && updatedProperties.size() > 0) {
      for (PrinterUpdateListener listener : listeners) {
        try {
          listener.PrinterUpdate(updatedProperties);
        } catch (Exception ex) {
          Log.e("Printer communication error", "Error updating the Bidi Properties", ex);
        }
      }
    }
  }

  /**
   * Recounts unfinished jobs from the PICL service and notifies listeners only when the count
   * moves. Example: five entries with two of them PrintComplete give 3, and if jobsInQueue was
   * already 3 no one is told. A null queue counts as 0.
   */
  public final void updateJobCount() {
    Collection<PrintQueueEntry> queueEntries = piclService.GetLatestPrintQueue();

    int previousCount = this.jobsInQueue;
    int newCount;

    if (queueEntries != null) {
      newCount = (int) queueEntries.stream()
              .filter(x -> x.getJobStatus() != PrintJobStatus.PrintComplete)
              .count();
      this.jobsInQueue = newCount;
    } else {
      newCount = 0;
      this.jobsInQueue = 0;
    }

    // Unlike the other dispatch loops, a listener exception is not caught here. It reaches the
    // caller and the remaining listeners are skipped.
    if (listeners != null && previousCount != newCount) {
      for (PrinterUpdateListener listener : listeners) {
        listener.PrinterUpdate(Arrays.asList(PrinterProperties.JobsInQueue));
      }
    }
  }

  // Recomputes the status details and collects the properties whose values changed.
  public final List buildStatusProperties(ArrayList<PrinterProperties> updatedProperties) {
    // The argument may already carry properties found by fetchBidiProperties. Status properties
    // are appended after a check against those already present, and the same list is returned.
    // Passing null starts an empty list.
    try {
      // These collections will be built with all the properties that need updating
      if (updatedProperties == null) {
        updatedProperties = new ArrayList<>();
      }

      // Remember the previous values to detect what changed.
      PrinterStatusDetailsModel.PrinterStatus previousStatus =
          getStatusDetails().getCurrentStatus();
      String previousMessageTitle = getStatusDetails().getMessageTitle();
      String previousMessage = getStatusDetails().getMessage();
      String previousRemedyMessage = getStatusDetails().getRemedyExplanationMessage();

      try {
        // Built from scratch so nothing from the previous status carries over into the new one.
        // The branches below fill it in order of precedence.
        PrinterStatusDetailsModel newStatusDetails = new PrinterStatusDetailsModel();
        PICLSessionState sessionState = piclService.getServiceState();

        // Having no printer selected overrides every session state.
        if (printer == null) {
          newStatusDetails.setCurrentStatus(PrinterStatusDetailsModel.PrinterStatus.NoPrinter);
          newStatusDetails.setMessageTitle("PrinterStatus_NoSelectedPrinter");
          newStatusDetails.setMessage("PrinterStatus_NoSelectedPrinter_Description");
          newStatusDetails.setRemedyExplanationMessage("PrinterStatus_NoSelectedPrinter_Remedy");
        }
        else {
          // BLE check
          if (printer instanceof BleGenericPrinterInformation) {
            applyMonitoringStatus(newStatusDetails);
          } else {
            // Connecting and Connected sessions both go to the Connecting status in the final
            // else. Every other state is tested below.
            if (sessionState != PICLSessionState.Connecting
                && sessionState != PICLSessionState.Connected) {
              // These four states mean Disconnected. Any remaining session state is treated as
              // connected and initialized, then refined by the supply, ribbon and battery checks.
              if (sessionState == PICLSessionState.Disconnecting
                  || sessionState == PICLSessionState.Disconnected
                  || sessionState == PICLSessionState.PrinterNotResponding
                  || sessionState == PICLSessionState.ReadyToConnect) {
                newStatusDetails.setCurrentStatus(PrinterStatusDetailsModel.PrinterStatus.Disconnected);
                newStatusDetails.setMessageTitle("PrinterStatus_Disconnected_Title");
                newStatusDetails.setMessage("PrinterStatus_Disconnected");
                newStatusDetails.setRemedyExplanationMessage("PrinterStatus_Disconnected_Remedy");
              } else {
                newStatusDetails.setCurrentStatus(PrinterStatusDetailsModel.PrinterStatus.Connected);
                newStatusDetails.setMessageTitle("PrinterStatus_Initialized_Title");
                newStatusDetails.setMessage("PrinterStatus_Initialized");
                newStatusDetails.setRemedyExplanationMessage("PrinterStatus_Initialized_Remedy");

                // Only the first matching warning is kept, in the order supply, ribbon, battery.
                // Example: supply 10 and ribbon 5 give the supply-low warning. Supply 40, ribbon
                // 40 and battery 15 on battery power give battery-low, while the same battery with
                // AC connected gives no warning. A null value skips its check.
                if (supplyRemainingPercent != null && supplyRemainingPercent < 15) {
                  newStatusDetails.setCurrentStatus(PrinterStatusDetailsModel.PrinterStatus.Warning);
                  newStatusDetails.setMessageTitle("PrinterStatus_SupplyLow_Title");
                  newStatusDetails.setMessage("PrinterStatus_SupplyLow");
                  newStatusDetails.setRemedyExplanationMessage("PrinterStatus_SupplyLow_Remedy");
                } else if (ribbonRemainingPercent != null && ribbonRemainingPercent < 15) {
                  newStatusDetails.setCurrentStatus(PrinterStatusDetailsModel.PrinterStatus.Warning);
                  newStatusDetails.setMessageTitle("PrinterStatus_RibbonLow_Title");
                  newStatusDetails.setMessage("PrinterStatus_RibbonLow");
                  newStatusDetails.setRemedyExplanationMessage("PrinterStatus_RibbonLow_Remedy");
                } else if (!acConnected
                    && batteryChargePercentage != null
                    && batteryChargePercentage < 20) {
                  newStatusDetails.setCurrentStatus(PrinterStatusDetailsModel.PrinterStatus.Warning);
                  newStatusDetails.setMessageTitle("PrinterStatus_BatteryLow_Title");
                  newStatusDetails.setMessage("PrinterStatus_BatteryLow");
                  newStatusDetails.setRemedyExplanationMessage("PrinterStatus_BatteryLow_Remedy");
                }

                // A displayed printer error is applied last, so it overrides any of the warnings
                // above.
                applyDisplayedError(newStatusDetails);
              }
            } else {
              newStatusDetails.setCurrentStatus(PrinterStatusDetailsModel.PrinterStatus.Connecting);
              newStatusDetails.setMessageTitle("PrinterStatus_Connecting_Title");
              newStatusDetails.setMessage("PrinterStatus_Connecting");
              newStatusDetails.setRemedyExplanationMessage("PrinterStatus_Connecting_Remedy");
            }
          }
        }

        // Each of the four status properties is listed when its value changed. A null previous
        // text counts as changed, so the first rebuild always reports title, message and remedy.
        if (previousStatus != newStatusDetails.getCurrentStatus()
            && !updatedProperties.contains(PrinterProperties.CurrentStatus)) {
          updatedProperties.add(PrinterProperties.CurrentStatus);
        }

        if (previousMessageTitle != null) {
          if (!previousMessageTitle.equals(newStatusDetails.getMessageTitle())
              && !updatedProperties.contains(PrinterProperties.MessageTitle)) {
            updatedProperties.add(PrinterProperties.MessageTitle);
          }
        } else {
          updatedProperties.add(PrinterProperties.MessageTitle);
        }

        if (previousMessage != null) {
          if (!previousMessage.equals(newStatusDetails.getMessage())
              && !updatedProperties.contains(PrinterProperties.Message)) {
            updatedProperties.add(PrinterProperties.Message);
          }
        } else {
          updatedProperties.add(PrinterProperties.Message);
        }

        if (previousRemedyMessage != null) {
          if (!previousRemedyMessage.equals(newStatusDetails.getRemedyExplanationMessage())
              && !updatedProperties.contains(PrinterProperties.RemedyExplanationMessage)) {
            updatedProperties.add(PrinterProperties.RemedyExplanationMessage);
          }
        } else {
          updatedProperties.add(PrinterProperties.RemedyExplanationMessage);
        }
        // This is a reference comparison. The model built above is always a new object, so it is
        // always stored.
        if (getStatusDetails() != newStatusDetails) {
          try {
            setStatusDetails(newStatusDetails);
          } catch (Throwable e) {
            e.printStackTrace();
          }
        }
      } catch (Exception e) {
        // If building fails, the status falls back to Disconnected with only status and title set,
        // so listeners still see a usable state. The property list keeps whatever was added before
        // the failure.
        Log.e(
            PrinterStatusNotifier.class.getName(),
            "Failed to update printer status details.",
            e);
        PrinterStatusDetailsModel newStatusDetails = new PrinterStatusDetailsModel();
        newStatusDetails.setCurrentStatus(PrinterStatusDetailsModel.PrinterStatus.Disconnected);
        newStatusDetails.setMessageTitle("PrinterStatus_Disconnected");

        if (getStatusDetails() != newStatusDetails) {
          try {
            setStatusDetails(newStatusDetails);
          } catch (Throwable exception) {
            exception.printStackTrace();
          }
        }
      }
    } catch (Exception exception) {
      exception.getMessage();
    }
    return updatedProperties;
  }

  /**
   * Maps the BLE monitoring engine state onto the model, using the same text keys as the PICL
   * session path. States not listed here leave the model as it was passed in.
   */
  public final void applyMonitoringStatus(PrinterStatusDetailsModel statusModel) {
    MonitoringEngineState state = BleMonitoringEngine.getMonitoringEngineState();
    switch (state) {
      case Connecting:
      case PreparedToConnectAgain:
        statusModel.setCurrentStatus(PrinterStatusDetailsModel.PrinterStatus.Connecting);
        statusModel.setMessageTitle("PrinterStatus_Connecting_Title");
        statusModel.setMessage("PrinterStatus_Connecting");
        statusModel.setRemedyExplanationMessage("PrinterStatus_Connecting_Remedy");
        break;
      case Connected:
        statusModel.setCurrentStatus(PrinterStatusDetailsModel.PrinterStatus.Connected);
        statusModel.setMessageTitle("PrinterStatus_Initialized_Title");
        statusModel.setMessage("PrinterStatus_Initialized");
        statusModel.setRemedyExplanationMessage("PrinterStatus_Initialized_Remedy");

        // Eligible printers
        if (printer.isPiclEnabled() || printer.isBmpProtocol()) {
          applyDisplayedError(statusModel);
        }
        break;
      case Disconnecting:
      case MonitoringStoppedOwnedBySomeoneElse:
      case MonitoringStoppedLostOwnership:
      case MonitoringStopped:
        statusModel.setCurrentStatus(PrinterStatusDetailsModel.PrinterStatus.Disconnected);
        statusModel.setMessageTitle("PrinterStatus_Disconnected_Title");
        statusModel.setMessage("PrinterStatus_Disconnected");
        statusModel.setRemedyExplanationMessage("PrinterStatus_Disconnected_Remedy");
        break;
    }
  }

  /**
   * Overrides the model with the stored displayed-error texts when at least one of the five is
   * non-empty. Severity must equal "Error" exactly, case included, to give an Error status.
   * Anything else gives Warning, including an empty severity with a non-empty title. The short
   * title only counts toward the trigger and is not shown.
   */
  public final void applyDisplayedError(PrinterStatusDetailsModel statusModel) {
    if (!errorBody.isEmpty()
        || !errorRemedy.isEmpty()
        || !errorSeverity.isEmpty()
        || !errorShortTitle.isEmpty()
        || !errorTitle.isEmpty()) {
      statusModel.setCurrentStatus(
          "Error".equals(errorSeverity)
              ? PrinterStatusDetailsModel.PrinterStatus.Error
              : PrinterStatusDetailsModel.PrinterStatus.Warning);
      statusModel.setMessageTitle(errorTitle);
      statusModel.setMessage(errorBody);
      statusModel.setRemedyExplanationMessage(errorRemedy);
    }
  }

  /**
   * Pulls the latest BiDi property responses, copies each known property into its field, and lists
   * the PrinterProperties whose value changed. It then rebuilds the label size, the label zones
   * and the identified part from the stored supply fields. When a displayed error or the Y number
   * changed, it also runs buildStatusProperties on the same list. Any exception, such as a
   * non-numeric value reaching Integer.parseInt, ends the pass and returns what was collected so
   * far, leaving later responses unprocessed.
   */
  public final List<PrinterProperties> fetchBidiProperties() {
    // These collections will be built with all the properties that need updating
    ArrayList<PrinterProperties> updatedProperties = new ArrayList<>();
    try {
      PropertyGetResponse[] propertyResponses = piclService.GetLatestBidiProperties();

      // Nothing to compare, so the fields, the label part and the status stay as they were.
      if (propertyResponses == null || propertyResponses.length == 0) {
        return updatedProperties;
      }

      // statusChanged asks for a status rebuild at the end, and sizesChanged asks for a new
      // labelSize string.
      boolean statusChanged = false;
      boolean sizesChanged = false;

      for (PropertyGetResponse propertyResponse : propertyResponses) {
        if (propertyResponse.EqualTo(PICLProperties.RibbonPartNumber)) {
          String newValue = propertyResponse.getValue();
          // A first report, made when no value is stored yet, is stored without being listed.
          // Later reports are listed only when they differ. The supply name and the remaining
          // percentages follow the same pattern.
          if (ribbonPartNumber != null && !ribbonPartNumber.equals(newValue)) {
            updatedProperties.add(PrinterProperties.RibbonPartNumber);
          }
          ribbonPartNumber = newValue;
        } else if (propertyResponse.EqualTo(PICLProperties.RibbonColor)) {
          if (Integer.parseInt(propertyResponse.getValue()) >= 0) {
            BigInteger ribbonColorBigInteger =
                BigInteger.valueOf(Integer.parseInt(propertyResponse.getValue()));
            byte[] rgbBytes = ribbonColorBigInteger.toByteArray();
            Color ribbonColor =
                Color.FromUInt32(Integer.parseInt(propertyResponse.getValue()));
          }
        } else if (propertyResponse.EqualTo(PICLProperties.RibbonRemainingPercent)) {
          // Negative reports are ignored. The stored value is clamped to at least 2, so a report
          // of 0 or 1 becomes 2 and 37 stays 37.
          if (Integer.parseInt(propertyResponse.getValue()) >= 0) {
            Integer newValue = Integer.parseInt(propertyResponse.getValue());
            if (ribbonRemainingPercent != null && !ribbonRemainingPercent.equals(newValue)) {
              updatedProperties.add(PrinterProperties.RibbonRemainingPercent);
            }
            Integer parsedValue = Integer.parseInt(propertyResponse.getValue());
            ribbonRemainingPercent =
                parsedValue == null ? Integer.valueOf(0) : Integer.valueOf(Math.max(2, parsedValue));
          }
        } else if (propertyResponse.EqualTo(PICLProperties.RibbonIsInvalid)) {
          Boolean newValue = Boolean.parseBoolean(propertyResponse.getValue());
        }
        else if (propertyResponse.EqualTo(PICLProperties.SubstratePartNumber)) {
          // With no printer selected, the name is stored as empty.
          String newValue =
              printer == null
                  ? ""
                  : propertyResponse.getValue();
          if (supplyName != null && !supplyName.equals(newValue)) {
            updatedProperties.add(PrinterProperties.SupplyName);
          }
          supplyName = newValue;
        } else if (propertyResponse.EqualTo(PICLProperties.SubstrateYNumber)) {
          // Only numeric, non-negative Y numbers are considered, and the part lookup runs only
          // when the Y number differs from the stored one.
          if (Integer.parseInt(propertyResponse.getValue()) >= 0) {
            if (!Objects.equals(supplyYNumber, propertyResponse.getValue())) {
              // Waits for the shared parts database for at most 20 tries of 500 ms, about 10
              // seconds, and blocks the calling thread meanwhile. If the database is still null,
              // the loop below throws and the whole pass ends in the catch.
              int attempts = 0;
              while (PrinterDiscoveryImpl.partsDatabase == null && attempts < 20) {
                // Wait for the partsDatabase to be initialized
                try {
                  Thread.sleep(500);
                } catch (InterruptedException e) {
                  // An interrupt is rethrown unchecked, and the method's own catch turns it into
                  // an early return.
                  throw new RuntimeException(e);
                }
                attempts++;
              }
              supplyYNumber = propertyResponse.getValue();

              // Searches the related-part keys of every part for the new Y number. The break
              // leaves only the key loop, so scanning continues through the remaining parts and
              // the last matching part is the one kept.
              for (LabelPartInfo labelPartInfo : PrinterDiscoveryImpl.partsDatabase.getParts()) {
                Enumeration<String> keys = labelPartInfo.getRelatedParts().keys();

                while (keys.hasMoreElements()) {
                  String key = keys.nextElement();

                  if (key != null && key.equals(supplyYNumber)) {
                    System.out.println("The installed part is: " + labelPartInfo.getRelatedParts().get(key));
                    identifiedPart = new IdentifiedPartInfo(key, labelPartInfo);
                    break;
                  }
                }
              }

              // A new Y number is always listed and requests a status rebuild.
              updatedProperties.add(PrinterProperties.SupplyYNumber);
              statusChanged = true;
            }
          }
        }
        else if (propertyResponse.EqualTo(PICLProperties.SubstrateLabelColor)) {
          if (Integer.parseInt(propertyResponse.getValue()) >= 0) {
            BigInteger bigInt =
                BigInteger.valueOf(Integer.parseInt(propertyResponse.getValue()));
            byte[] rgbBytes = bigInt.toByteArray();
            // Splits the packed value into bytes. Shifting right by 16 and 8 and casting to byte
            // keeps bits 16-23, 8-15 and 0-7. Example: 16711680 gives r = (byte) 255, g = 0, b =
            // 0.
            byte r = (byte) (bigInt.intValue() >> 16);
            byte g = (byte) (bigInt.intValue() >> 8);
            byte b = (byte) bigInt.intValue();
            Color color = Color.FromRgb(r, g, b);
          }
        } else if (propertyResponse.EqualTo(PICLProperties.SubstrateWidth)) {
          if (Integer.parseInt(propertyResponse.getValue()) >= 0) {
            // The stored value is scaled back to thousandths to compare with the report. Example:
            // a stored 2.0 and a report of 2000 match. A report of 4000 stores 4.0, marks the
            // sizes as changed and lists SupplyWidth. Height below follows the same steps.
            if (this.supplyWidth * 1000 != Integer.parseInt(propertyResponse.getValue())) {
              // The printer reports thousandths.
              this.supplyWidth =
                  Double.parseDouble(propertyResponse.getValue())
                      / 1000;
              sizesChanged = true;
              updatedProperties.add(PrinterProperties.SupplyWidth);
            }
          }
        } else if (propertyResponse.EqualTo(PICLProperties.SubstrateHeight)) {
          if (Integer.parseInt(propertyResponse.getValue()) >= 0) {
            if (supplyHeight * 1000 != Integer.parseInt(propertyResponse.getValue())) {
              supplyHeight =
                  Double.parseDouble(propertyResponse.getValue())
                      / 1000;
              sizesChanged = true;
              updatedProperties.add(PrinterProperties.SupplyHeight);
            }
          }
        } else if (propertyResponse.EqualTo(PICLProperties.SubstrateRemainingPercent)) {
          // A report of 0 or below stores 0. A positive report replaces the value and is listed
          // when it differs from a value stored earlier. A drop to 0 is stored without being
          // listed.
          Integer newValue = 0;
          if (Integer.parseInt(propertyResponse.getValue()) > 0) {
            Integer reportedValue = Integer.parseInt(propertyResponse.getValue());
            if (supplyRemainingPercent != null && !supplyRemainingPercent.equals(reportedValue)) {
              updatedProperties.add(PrinterProperties.SupplyRemainingPercent);
            }
            newValue = Integer.parseInt(propertyResponse.getValue());
          }
          setSupplyRemainingPercent(newValue);
        } else if (propertyResponse.EqualTo(PICLProperties.SubstrateIsInvalid)) {
          Boolean newValue = Boolean.parseBoolean(propertyResponse.getValue());
        } else if (propertyResponse.EqualTo(PICLProperties.SubstrateIsTearoff)) {
          Boolean newValue = Boolean.parseBoolean(propertyResponse.getValue());
          // Boolean.parseBoolean maps anything other than "true", in any case, to false.
          if (supplyIsTearoff != newValue) {
            supplyIsTearoff = newValue;
            updatedProperties.add(PrinterProperties.SupplyIsTearoff);
          }
        }
        // A continuous supply is stored as not pre-sized.
        else if (propertyResponse.EqualTo(PICLProperties.SubstrateIsContinuous)) {
          // The value is inverted: a continuous supply ("true") stores false, and any other value
          // stores true. A first report is always listed, because the stored value starts null.
          Boolean newValue =
              !Boolean.parseBoolean(propertyResponse.getValue().toLowerCase());
          if (supplyIsPreSized == null || !supplyIsPreSized.equals(newValue)) {
            supplyIsPreSized = newValue;
            updatedProperties.add(PrinterProperties.SupplyIsPreSized);
          }
        } else if (propertyResponse.EqualTo(PICLProperties.DisplayedErrorBody)) {
          // Each displayed-error part only stores its text and requests a status rebuild, so
          // applyDisplayedError sees all five values once the loop ends.
          errorBody = propertyResponse.getValue();
          statusChanged = true;

        } else if (propertyResponse.EqualTo(PICLProperties.DisplayedErrorRemedy)) {
          errorRemedy = propertyResponse.getValue();
          statusChanged = true;

        } else if (propertyResponse.EqualTo(PICLProperties.DisplayedErrorSeverity)) {
          errorSeverity = propertyResponse.getValue();
          statusChanged = true;

        } else if (propertyResponse.EqualTo(PICLProperties.DisplayedErrorShortTitle)) {
          errorShortTitle = propertyResponse.getValue();
          statusChanged = true;

        } else if (propertyResponse.EqualTo(PICLProperties.DisplayedErrorTitle)) {
          errorTitle = propertyResponse.getValue();
          statusChanged = true;

        } else if (propertyResponse.EqualTo(PICLProperties.BatteryChargePercentage)) {
          // Negative reports are ignored. The value is capped at 100 here and raised to at least 2
          // by the setter. Example: 120 gives 100, and 0 gives 2.
          if (Integer.parseInt(propertyResponse.getValue()) >= 0) {
            Integer newValue =
                Math.min(
                    Integer.parseInt(
                        propertyResponse.getValue()),
                    100); // Clamp value to 100.

            if (!Objects.equals(batteryChargePercentage, newValue)) {
              setBatteryChargePercentage(newValue);
              updatedProperties.add(PrinterProperties.BatteryChargePercentage);
            }
          }
        } else if (propertyResponse.EqualTo(PICLProperties.AcConnected)) {
          Boolean newValue = Boolean.parseBoolean(propertyResponse.getValue());

          // Listed only when the power state flips.
          if (acConnected != newValue) {
            acConnected = newValue;
            updatedProperties.add(PrinterProperties.AcConnected);
          }
        }
        else if (propertyResponse.EqualTo(PICLProperties.FirmwareVersion)) {
          // A reported version that differs from the stored one, including when none is stored
          // yet, replaces it.
          if (propertyResponse.getValue() != null) {
            if (!propertyResponse.getValue().equals(firmwareVersion)) {
              firmwareVersion = propertyResponse.getValue();
              updatedProperties.add(PrinterProperties.FirmwareVersion);
            }
          }
        }
      }

      // Height comes first in the text, then width, and each goes through MathUtil.round with the
      // same arguments.
      if (sizesChanged) {
        labelSize =
            String.format(
                "%s x %s",
                MathUtil.round(supplyHeight, 2, 4),
                MathUtil.round(supplyWidth, 2, 4));
      }

      // Build labelZone for supply
      ArrayList<LabelZoneInfo> zoneslist =
          buildLabelZones(propertyResponses);

      // The label part is rebuilt from the stored fields on every non-empty pass, not only when
      // something changed. Dimensions are scaled by 10000, so a width of 2.0 becomes 20000.
      LabelPartInfo lable = new LabelPartInfo();
      lable.setZones(zoneslist);
      lable.setName(this.supplyName);
      lable.setDefaultYNumber(supplyYNumber);
      lable.setWidth(this.supplyWidth * 10000);
      lable.setHeight(this.supplyHeight * 10000);
      lable.setMarginLeft(supplyLeftOffset * 10000);
      lable.setMarginTop(this.supplyVerticalOffset * 10000);
      // supplyIsPreSized must be set by now, from this pass or an earlier one. Unboxing a null
      // throws, and the catch then returns before the identified part and the status are updated.
      lable.setContinuous(!this.supplyIsPreSized);

      // Continuous supplies print in landscape and pre-sized ones in portrait.
      LabelOutputOrientation outputOrientation =
          lable.isContinuous()
              ? LabelOutputOrientation.Landscape
              : LabelOutputOrientation.Portrait;

      lable.setOutputOrientation(outputOrientation);

      // Replaces any part found in the parts database above with the label built here, keyed by
      // the stored Y number.
      identifiedPart = new IdentifiedPartInfo(supplyYNumber, lable);

      // The status rebuild appends its own changed properties to the same list.
      if (statusChanged) {
        return buildStatusProperties(updatedProperties);
      }

      return updatedProperties;

    } catch (Exception ex) {
      String message = ex.getMessage();
      return updatedProperties;
    }
  }

  /**
   * Matches a printer image entry by exact driver name. It needs a selected printer and a non-null
   * driver name on the entry.
   */
  private boolean matchesSelectedDriver(PrinterImageEntry pi) {
    return pi.getPrinterData().getDriverName().equals(this.printer.getDriverName());
  }

  // method to get Driver names that matches with the current printer
  private boolean matchesSelectedDriverName(PrinterImageEntry pi) {
    // Same test as matchesSelectedDriver.
    return pi.getPrinterData().getDriverName().equals(this.printer.getDriverName());
  }

  /**
   * Makes the given printer current and derives its name, driver and connection type. For printers
   * whose printer data reports isAepp, it also loads an initial status and supply values. A null
   * printer only sets the no-printer name and edits the current status model in place. The update
   * lists built here are not sent to listeners.
   */
  public final void selectPrinter(PrinterInformation printerInformation) {
    this.printer = printerInformation;
    if (this.printer == null) {
      // In this case the name field holds a text key rather than a printer name.
      printerName = "PrinterStatus_NoSelectedPrinter";
      getStatusDetails().setCurrentStatus(PrinterStatusDetailsModel.PrinterStatus.NoPrinter);
    } else {
      printerName = this.printer.getName();
      this.driverName = this.printer.getDriverName();
      // Other printer types keep the previous connection type and Wi-Fi Direct flag.
      if (this.printer instanceof WifiPrinterInformation) {
        connectionType = ConnectionType.Wifi;
        WifiPrinterInformation wifiPrinter = (WifiPrinterInformation) this.printer;
        wifiDirect = wifiPrinter.isWifiDirect();
      } else if (printerInformation instanceof BluetoothPrinterInformation) {
        connectionType = ConnectionType.Bluetooth;
      } else if (printerInformation instanceof BleGenericPrinterInformation) {
        connectionType = ConnectionType.BLE;
      }

      // Needs an entry in PrinterImageEntry.printers with the same driver name. Without one,
      // Optional.get throws NoSuchElementException and selection stops after the fields above are
      // set.
      PrinterImageEntry printerImageEntry =
              PrinterImageEntry.printers.stream()
                      .filter(this::matchesSelectedDriver).
                      findFirst().get();

      String printerImage = printerImageEntry.getImageName();
      PrinterData printerData = printerImageEntry.getPrinterData();

      boolean isSupportsCuttingTearOffSupplies = printerData.isSupportsCuttingTearOffSupplies();

      // Printers that do not report isAepp get no initial status, supply values or job count here.
      if (printerData.isAepp()) {
        // Ble
        if (this.connectionType == ConnectionType.BLE
            && !printer.isPiclEnabled()
            && !printer.isBmpProtocol()) {
          MonitoringEngineState state = BleMonitoringEngine.getMonitoringEngineState();
          PrinterStatusDetailsModel statusModel = new PrinterStatusDetailsModel();

          // Uses shorter text keys than applyMonitoringStatus and sets no remedy message. Engine
          // states not listed here leave the new model untouched.
          switch (state) {
            case Connecting:
            case PreparedToConnectAgain:
              statusModel.setCurrentStatus(PrinterStatusDetailsModel.PrinterStatus.Connecting);
              statusModel.setMessageTitle("PrinterStatus_Connecting");
              break;
            case Connected:
              statusModel.setCurrentStatus(PrinterStatusDetailsModel.PrinterStatus.Connected);
              statusModel.setMessageTitle("PrinterStatus_Initialized");
              statusModel.setMessage("PrinterStatus_Initialized_Description");

              // Eligible printers
              if (printer.isPiclEnabled() || printer.isBmpProtocol()) {
                applyDisplayedError(statusModel);
              }
              break;
            case Disconnecting:
            case MonitoringStoppedOwnedBySomeoneElse:
            case MonitoringStoppedLostOwnership:
            case MonitoringStopped:
              statusModel.setCurrentStatus(PrinterStatusDetailsModel.PrinterStatus.Disconnected);
              statusModel.setMessageTitle("PrinterStatus_Disconnected");
              break;
          }

          // This is a reference comparison against a model just built, so it is always stored.
          if (getStatusDetails() != statusModel) {
            try {
              setStatusDetails(statusModel);
            } catch (Throwable e) {
              e.printStackTrace();
            }
          }

          // Process the state if it's already available.
          BlePiclState state1 = BleMonitoringEngine.getBlePiclState();

          if (state1 != null) {
            // Applies a BLE snapshot the engine already holds, which replaces the status model
            // just stored.
            buildBlePropertyChanges(printerInformation, state1);
          }
        } else {
          // Non-BLE printers, and BLE printers with PICL or BMP support, read the latest BiDi
          // properties instead.
          fetchBidiProperties();
        }
        // Counts the queue after the status is in place. Listeners are told only if the count
        // differs from the stored jobsInQueue.
        updateJobCount();
      }
    }
  }

  /**
   * Connects the notifier to the PICL service and the BLE engine, then selects the given printer
   * or records a no-printer status. The argument must be a PrinterInformation at run time, or the
   * cast throws ClassCastException. Listeners may be null.
   */
  public PrinterStatusNotifier(
          DiscoveredPrinterInformation printerInformation, List<PrinterUpdateListener> listeners) {

    PrinterInformation prod = this.printer;
    if (prod != null && prod.isPiclEnabled()) {
      if (this.getStatusDetails().getCurrentStatus()
              != PrinterStatusDetailsModel.PrinterStatus.Connected) {
        if (this.getStatusDetails().getCurrentStatus()
                != PrinterStatusDetailsModel.PrinterStatus.Error) {
          this.getStatusDetails();
        }
      }
    }

    PrinterInformation printerInfoPara = (PrinterInformation) printerInformation;
    // Register this instance for connection and BLE updates.
    piclService = PrinterConnectionHelper.PICLServiceInstance();
    this.listeners = listeners;
    ArrayList<InternalPrinterConnectionListener> printerListeners = new ArrayList<>();
    printerListeners.add(this);
    piclService.addInternalPrinterConnectionListeners(printerListeners);
    BleMonitoringEngine.addInternalPrinterConnectionListeners(printerListeners);

    // Selection comes after registration and after piclService is set, because selectPrinter reads
    // BiDi properties and the print queue through it.
    if (printerInfoPara != null) {
      selectPrinter(printerInfoPara);
    } else {
      PrinterStatusDetailsModel detailsModel = new PrinterStatusDetailsModel();
      detailsModel.setCurrentStatus(PrinterStatusDetailsModel.PrinterStatus.NoPrinter);
      setStatusDetails(detailsModel);
    }
    // Repeats the driver-name lookup from selectPrinter. With a printer selected, it throws if no
    // image entry matches.
    PrinterImageEntry printerImage = null;
    if (printer != null) {
      printerImage =
              PrinterImageEntry.printers.stream()
                      .filter(this::matchesSelectedDriverName)
                      .findFirst()
                      .get();
    }
    if (printerImage != null) {
      printerImage.getPrinterData().isSupportsCuttingTearOffSupplies();
    }
  }

  // method to update properties using BLE
  public final ArrayList buildBlePropertyChanges(PrinterInformation printer, BlePiclState state) {

    // Turns one BLE state snapshot into the stored fields and a fresh status model, and lists what
    // changed. The status starts as Connected, and the first true error flag, in the order checked
    // below, replaces it. A later battery check can replace that with a low-battery warning. The
    // model is stored at the end even when nothing is listed.
    ArrayList<PrinterProperties> updatedProperties = new ArrayList<>();
    PrinterStatusDetailsModel statusModel = new PrinterStatusDetailsModel();
    // Taken on every call. Later steps read the name, Y number, geometry and pre-sized flag from
    // it, so the state must carry an identified part.
    identifiedPart = state.getIdentifiedPart();

    statusModel.setCurrentStatus(PrinterStatusDetailsModel.PrinterStatus.Connected);
    statusModel.setMessageTitle("PrinterStatus_Initialized_Title");
    statusModel.setMessage("PrinterStatus_Initialized");
    statusModel.setRemedyExplanationMessage("PrinterStatus_Initialized_Remedy");

    // Error properties are listed only when the title differs from the last one applied, so a
    // persisting error is reported once. Example: with CutError in two snapshots in a row, only
    // the first lists the four properties.
    if (state.isPropertyTrue(state, BlePiclState.PropertyKey.MediaIsInvalid)) {
      statusModel.setCurrentStatus(PrinterStatusDetailsModel.PrinterStatus.Error);
      statusModel.setMessageTitle("PrinterStatus_InvalidMedia_Title");
      statusModel.setMessage("PrinterStatus_InvalidMedia");
      statusModel.setRemedyExplanationMessage("PrinterStatus_InvalidMedia_Remedy");

      if (!Objects.equals(lastMessageTitle, "PrinterStatus_InvalidMedia_Title")) {
        updatedProperties.add(PrinterProperties.CurrentStatus);
        updatedProperties.add(PrinterProperties.Message);
        updatedProperties.add(PrinterProperties.MessageTitle);
        updatedProperties.add(PrinterProperties.RemedyExplanationMessage);
      }

    } else if (state.isPropertyTrue(state, BlePiclState.PropertyKey.CutError)) {
      statusModel.setCurrentStatus(PrinterStatusDetailsModel.PrinterStatus.Error);
      statusModel.setMessageTitle("PrinterStatus_CutError_Title");
      statusModel.setMessage("PrinterStatus_CutError");
      statusModel.setRemedyExplanationMessage("PrinterStatus_CutError_Remedy");

      if (!Objects.equals(lastMessageTitle, "PrinterStatus_CutError_Title")) {
        updatedProperties.add(PrinterProperties.CurrentStatus);
        updatedProperties.add(PrinterProperties.Message);
        updatedProperties.add(PrinterProperties.MessageTitle);
        updatedProperties.add(PrinterProperties.RemedyExplanationMessage);
      }
    } else if (state.isPropertyTrue(state, BlePiclState.PropertyKey.SubstrateRemainingOut)) {
      statusModel.setCurrentStatus(PrinterStatusDetailsModel.PrinterStatus.Error);
      statusModel.setMessageTitle("PrinterStatus_SubstrateRemainingOut_Title");
      statusModel.setMessage("PrinterStatus_SubstrateRemainingOut");
      statusModel.setRemedyExplanationMessage("PrinterStatus_SubstrateRemainingOut_Remedy");

      if (!Objects.equals(lastMessageTitle, "PrinterStatus_SubstrateRemainingOut_Title")) {
        updatedProperties.add(PrinterProperties.CurrentStatus);
        updatedProperties.add(PrinterProperties.Message);
        updatedProperties.add(PrinterProperties.MessageTitle);
        updatedProperties.add(PrinterProperties.RemedyExplanationMessage);
      }

    } else if (state.isPropertyTrue(state, BlePiclState.PropertyKey.LowPowerError)) {
      statusModel.setCurrentStatus(PrinterStatusDetailsModel.PrinterStatus.Error);
      statusModel.setMessageTitle("PrinterStatus_LowPower_Title");
      statusModel.setMessage("PrinterStatus_LowPower");
      statusModel.setRemedyExplanationMessage("PrinterStatus_LowPower_Remedy");

      if (!Objects.equals(lastMessageTitle, "PrinterStatus_LowPower_Title")) {
        updatedProperties.add(PrinterProperties.CurrentStatus);
        updatedProperties.add(PrinterProperties.Message);
        updatedProperties.add(PrinterProperties.MessageTitle);
        updatedProperties.add(PrinterProperties.RemedyExplanationMessage);
      }

    } else if (state.isPropertyTrue(state, BlePiclState.PropertyKey.SubstrateOutError)) {
      statusModel.setCurrentStatus(PrinterStatusDetailsModel.PrinterStatus.Error);
      statusModel.setMessageTitle("PrinterStatus_SubstrateOut_Title");
      statusModel.setMessage("PrinterStatus_SubstrateOut");
      statusModel.setRemedyExplanationMessage("PrinterStatus_SubstrateOut_Remedy");

      if (!Objects.equals(lastMessageTitle, "PrinterStatus_SubstrateOut_Title")) {
        updatedProperties.add(PrinterProperties.CurrentStatus);
        updatedProperties.add(PrinterProperties.Message);
        updatedProperties.add(PrinterProperties.MessageTitle);
        updatedProperties.add(PrinterProperties.RemedyExplanationMessage);
      }
    } else if (state.isPropertyTrue(state, BlePiclState.PropertyKey.HeadOpenErrorIdentifier)) {
      statusModel.setCurrentStatus(PrinterStatusDetailsModel.PrinterStatus.Error);
      statusModel.setMessageTitle("PrinterStatus_HeadOpen_Title");
      statusModel.setMessage("PrinterStatus_HeadOpen");
      statusModel.setRemedyExplanationMessage("PrinterStatus_HeadOpen_Remedy");

      if (!Objects.equals(lastMessageTitle, "PrinterStatus_HeadOpen_Title")) {
        updatedProperties.add(PrinterProperties.CurrentStatus);
        updatedProperties.add(PrinterProperties.Message);
        updatedProperties.add(PrinterProperties.MessageTitle);
        updatedProperties.add(PrinterProperties.RemedyExplanationMessage);
      }
    } else if (state.isPropertyTrue(state, BlePiclState.PropertyKey.LeadingEdgeErrorIdentifier)) {
      statusModel.setCurrentStatus(PrinterStatusDetailsModel.PrinterStatus.Error);
      statusModel.setMessageTitle("PrinterStatus_LeadingEdge_Title");
      statusModel.setMessage("PrinterStatus_LeadingEdge");
      statusModel.setRemedyExplanationMessage("PrinterStatus_LeadingEdge_Remedy");

      if (!Objects.equals(lastMessageTitle, "PrinterStatus_LeadingEdge_Title")) {
        updatedProperties.add(PrinterProperties.CurrentStatus);
        updatedProperties.add(PrinterProperties.Message);
        updatedProperties.add(PrinterProperties.MessageTitle);
        updatedProperties.add(PrinterProperties.RemedyExplanationMessage);
      }
    } else if (state.isPropertyTrue(state, BlePiclState.PropertyKey.SubstrateStallErrorIdentifier)) {
      statusModel.setCurrentStatus(PrinterStatusDetailsModel.PrinterStatus.Error);
      statusModel.setMessageTitle("PrinterStatus_SubstrateStall_Title");
      statusModel.setMessage("PrinterStatus_SubstrateStall");
      statusModel.setRemedyExplanationMessage("PrinterStatus_SubstrateStall_Remedy");

      if (!Objects.equals(lastMessageTitle, "PrinterStatus_SubstrateStall_Title")) {
        updatedProperties.add(PrinterProperties.CurrentStatus);
        updatedProperties.add(PrinterProperties.Message);
        updatedProperties.add(PrinterProperties.MessageTitle);
        updatedProperties.add(PrinterProperties.RemedyExplanationMessage);
      }
    }



    // Watch for firmware version changes
    if (state.tryGetValue(BlePiclState.PropertyKey.FirmwareVersion)) {
      BlePiclState.StringPiclValue firmware =
          (BlePiclState.StringPiclValue)
              state.getPiclResponses().get(BlePiclState.PropertyKey.FirmwareVersion.keyValue);
      // A missing value counts as null, so a stored version is cleared and listed when the state
      // holds no string for it.
      String firmwareValue = firmware != null ? firmware.value : null;

      if (!Objects.equals(firmwareValue, this.firmwareVersion)) {
        this.firmwareVersion = firmware != null ? firmware.value : null;
        updatedProperties.add(PrinterProperties.FirmwareVersion);
      }
    }

    if (state.tryGetValue(BlePiclState.PropertyKey.ShutdownTimeoutInMins)) {
      BlePiclState.IntegerPiclValue shutoff =
          (BlePiclState.IntegerPiclValue) state.getPiclValue(BlePiclState.PropertyKey.ShutdownTimeoutInMins);

      // Listed as AutoShutoffTime when the minutes change; the field starts at 0.
      int shutoffMins = shutoff.value;
      if (shutoffMins != shutoffTimeoutMinutes) {
        shutoffTimeoutMinutes = shutoffMins;
        updatedProperties.add(PrinterProperties.AutoShutoffTime);
      }
    }

    // Watch for AC connection state changes
    boolean acConnected = state.isPropertyTrue(state, BlePiclState.PropertyKey.BatteryACConnected);
    if (acConnected != this.acConnected) {
      this.acConnected = acConnected;
      updatedProperties.add(PrinterProperties.AcConnected);
    }

    // Battery percentage

    if (state.tryGetValue(BlePiclState.PropertyKey.BatteryChargeStatus)) {
      // Maps the reported level to a fixed percentage, ignoring case: high 100, mediumabove 75,
      // medium 50, low 11, and any other text 9. Low therefore stays above the threshold of 10
      // used below, and only unknown levels fall below it.
      BlePiclState.StringPiclValue batCharge =
          (BlePiclState.StringPiclValue)
              state
                  .getPiclResponses()
                  .get(BlePiclState.PropertyKey.BatteryChargeStatus.keyValue);
      if (batCharge != null) {
        switch (batCharge.value.toLowerCase()) {
          case "high":
            this.setBatteryChargePercentage(100);
            break;
          case "mediumabove":
            this.setBatteryChargePercentage(75);
            break;
          case "medium":
            this.setBatteryChargePercentage(50);
            break;
          case "low":
            this.setBatteryChargePercentage(11);
            break;
          default:
            this.setBatteryChargePercentage(9);
        }
      }
    }

    // Battery offline control
    if (batteryChargePercentage != null) {
        // A battery under 10 goes through steps. The first snapshot raises the notice flag and, if
        // the status is not already an error, shows no warning yet. A following snapshot, with the
        // flag set, replaces the status with the battery-low warning. At 10 or more the flag is
        // cleared. Example with the mapping above: low (11) clears it, an unknown level (9) raises
        // it, and the next unknown level shows the warning.
        if (this.batteryChargePercentage >= 10) {
          lowBatteryNotice = new Pair<>(printer.getName(), false);
        } else if (!lowBatteryNotice.second
            && statusModel.getCurrentStatus() != PrinterStatusDetailsModel.PrinterStatus.Error) {
          lowBatteryNotice = new Pair<>(printer.getName(), true);
        } else if (this.batteryChargePercentage < 10) {
          statusModel.setCurrentStatus(PrinterStatusDetailsModel.PrinterStatus.Warning);
          statusModel.setMessageTitle("PrinterStatus_BatteryLow_Title");
          statusModel.setMessage("PrinterStatus_BatteryLow");
          statusModel.setRemedyExplanationMessage("PrinterStatus_BatteryLow_Remedy");

          if (!Objects.equals(lastMessageTitle, "PrinterStatus_BatteryLow_Title")) {
            updatedProperties.add(PrinterProperties.CurrentStatus);
            updatedProperties.add(PrinterProperties.Message);
            updatedProperties.add(PrinterProperties.MessageTitle);
            updatedProperties.add(PrinterProperties.RemedyExplanationMessage);
            updatedProperties.add(PrinterProperties.BatteryChargePercentage);
          }
      }
    }

    // Watch for substrate remaining percentage changes
    if (state.tryGetValue(BlePiclState.PropertyKey.SubstrateRemainingPercent)) {
      BlePiclState.IntegerPiclValue supplyRemaining =
          (BlePiclState.IntegerPiclValue)
              state
                  .getPiclResponses()
                  .get(BlePiclState.PropertyKey.SubstrateRemainingPercent.keyValue);
      // A first value, with no percentage stored yet, is stored without being listed; after that,
      // only a different value is listed. The value is then stored again either way, with 0 when
      // the state holds none.
      if (supplyRemaining != null) {
        if (this.supplyRemainingPercent != null
            && supplyRemaining.value != this.supplyRemainingPercent) {
          setSupplyRemainingPercent(supplyRemaining.value);
          updatedProperties.add(PrinterProperties.SupplyRemainingPercent);
        }
      }
      setSupplyRemainingPercent((supplyRemaining != null) ? supplyRemaining.value : 0);
    }

    // With no identified part name, an M511 driver that has a media Y number clears the name and
    // uses that number as the Y number, and every other case clears both name and Y number. With a
    // name, both are copied from the identified part.
    if (identifiedPart.getPartName() == null) {
      if (Objects.equals(driverName, PrinterData.M511PrinterName)
          && state.tryGetValue(BlePiclState.PropertyKey.MediaYNumberIdentifier)) {
        if (!"".equals(supplyName)) {
          supplyName = "";
          updatedProperties.add(PrinterProperties.SupplyName);
        }
        BlePiclState.IntegerPiclValue mediaYNumber =
            (BlePiclState.IntegerPiclValue)
                state
                    .getPiclResponses()
                    .get(BlePiclState.PropertyKey.MediaYNumberIdentifier.keyValue);
        if (mediaYNumber != null) {
          // Y numbers are compared as text, so the integer is converted with String.valueOf first.
          if (!((String.valueOf(mediaYNumber.value)).equals(supplyYNumber))) {
            updatedProperties.add(PrinterProperties.SupplyYNumber);
            supplyYNumber = String.valueOf(mediaYNumber.value);
          }
        }
      } else {
        // Clear values after detecting default part
        if (!"".equals(supplyYNumber)) {
          supplyYNumber = "";
          updatedProperties.add(PrinterProperties.SupplyYNumber);
        }
        if (!"".equals(supplyName)) {
          supplyName = "";
          updatedProperties.add(PrinterProperties.SupplyName);
        }
      }
    } else {
      if (!Objects.equals(supplyName, identifiedPart.getPartName())) {
        updatedProperties.add(PrinterProperties.SupplyName);
        supplyName = identifiedPart.getPartName();
      }

      if (!Objects.equals(supplyYNumber, identifiedPart.getYNumber())) {
        updatedProperties.add(PrinterProperties.SupplyYNumber);
        supplyYNumber = identifiedPart.getYNumber();
      }
    }

    // Height and width are copied only when the state reports both printable dimensions, and
    // labelSize is then rebuilt even if neither changed.
    if (state.tryGetValue(BlePiclState.PropertyKey.SubstratePrintableHeight)
        && state.tryGetValue(BlePiclState.PropertyKey.SubstratePrintableWidth)) {
      if (state.getIdentifiedPart().getHeight() != this.supplyHeight) {
        this.supplyHeight = identifiedPart.getHeight();
        updatedProperties.add(PrinterProperties.SupplyHeight);
      }

      if (state.getIdentifiedPart().getWidth() != this.supplyWidth) {
        this.supplyWidth = identifiedPart.getWidth();
        updatedProperties.add(PrinterProperties.SupplyWidth);
      }

      this.labelSize =
          String.format(
              "%s x %s", MathUtil.round(supplyHeight, 2, 4),
              MathUtil.round(supplyWidth, 2, 4));
    }

    // Offsets are read from the identified part, but only when the state reports the matching
    // property.
    if (state.tryGetValue(BlePiclState.PropertyKey.SubstrateLabelLinerLeftOffset)) {
      if (state.getIdentifiedPart().getLeftOffset() != this.supplyLeftOffset) {
        this.supplyLeftOffset = state.getIdentifiedPart().getLeftOffset();
        updatedProperties.add(PrinterProperties.SupplyLeftOffset);
      }
    }

    if (state.tryGetValue(BlePiclState.PropertyKey.SubstrateVerticalOffset)) {
      if (state.getIdentifiedPart().getVerticalOffset() != this.supplyVerticalOffset) {
        this.supplyVerticalOffset = state.getIdentifiedPart().getVerticalOffset();
        updatedProperties.add(PrinterProperties.SupplyVerticalOffset);
      }
    }

    if (state.tryGetValue(BlePiclState.PropertyKey.SubstrateIsDieCut)) {
      // A null stored flag always counts as a change.
      if (this.supplyIsPreSized == null
          || state.getIdentifiedPart().mediaIsPreSized != this.supplyIsPreSized) {
        this.supplyIsPreSized = state.getIdentifiedPart().mediaIsPreSized;
        updatedProperties.add(PrinterProperties.SupplyIsPreSized);
      }
    }

    // Ribbon values are fixed for BLE printers and are not listed as changes.
    this.ribbonPartNumber = "N/A to BLE Devices";
    this.ribbonRemainingPercent = 0;

    // On a transition into Connected from any other status, including the first call when
    // lastStatus is null, the four status properties are listed even if no error title changed.
    if (lastStatus != PrinterStatusDetailsModel.PrinterStatus.Connected) {
      if (statusModel.getCurrentStatus().equals(PrinterStatusDetailsModel.PrinterStatus.Connected)) {
        statusModel.setCurrentStatus(PrinterStatusDetailsModel.PrinterStatus.Connected);
        statusModel.setMessageTitle("PrinterStatus_Initialized_Title");
        statusModel.setMessage("PrinterStatus_Initialized");
        statusModel.setRemedyExplanationMessage("PrinterStatus_Initialized_Remedy");
        updatedProperties.add(PrinterProperties.CurrentStatus);
        updatedProperties.add(PrinterProperties.Message);
        updatedProperties.add(PrinterProperties.MessageTitle);
        updatedProperties.add(PrinterProperties.RemedyExplanationMessage);
      }
    }

    // Status and title are kept for the next snapshot's change checks before the model is stored.
    lastStatus = statusModel.getCurrentStatus();
    if (statusModel.getMessageTitle() != null) {
      lastMessageTitle = statusModel.getMessageTitle();
    }
    setStatusDetails(statusModel);
    return updatedProperties;
  }

  /**
   * Raises values below 2 to 2 and maps null to 0. Example: 0 gives 2, 1 gives 2, and 50 stays 50.
   */
  public final void setBatteryChargePercentage(Integer newValue) {
    this.batteryChargePercentage = (newValue != null) ? Math.max(2, newValue) : 0;
  }

  /**
   * Maps null to 0, so the field is never null after a call.
   */
  public final void setSupplyRemainingPercent(Integer newValue) {
    this.supplyRemainingPercent = (newValue != null) ? newValue : 0;
  }

  /**
   * Called when the PICL session changes. It rebuilds the status alone and notifies listeners only
   * when at least one status property changed, logging each listener's failure separately.
   */
  @Override
  public final void ServiceStatusChanged() {
    List<PrinterProperties> updatedProperties = buildStatusProperties(null);

    if (listeners != null && updatedProperties.size() > 0) {
      for (PrinterUpdateListener listener : listeners) {
        try {
          listener.PrinterUpdate(updatedProperties);
        } catch (Exception ex) {
          Log.e("Printer communication error", "Error updating the Printer Service Status", ex);
        }
      }
    }
  }

  /**
   * Called when new BiDi responses are available. It sends listeners the properties
   * fetchBidiProperties found changed, including status properties when a rebuild ran.
   */
  @Override
  public final void BiDiPropertiesChanged() {
    List<PrinterProperties> updatedProperties = fetchBidiProperties();

    if (listeners != null && updatedProperties.size() > 0) {
      for (PrinterUpdateListener listener : listeners) {
        try {
          listener.PrinterUpdate(updatedProperties);
        } catch (Exception ex) {
          Log.e("Printer communication error", "Error updating the Bidi Properties", ex);
        }
      }
    }
  }

  /**
   * Queue changes only affect the job count.
   */
  @Override
  public final void PrintQueueChanged() {
    updateJobCount();
  }

  /**
   * Fills four zones from the Area0 to Area3 responses and returns them in that order. The list
   * always holds four zones, and an area that is not reported stays at its defaults. Responses
   * with the status "Property Not Found" are skipped. Sizes and offsets are multiplied by 10, so
   * "12.5" becomes 125.0, and rotation is parsed as an integer.
   */
  public static ArrayList
  buildLabelZones(PropertyGetResponse[] listTrackObjects) {
    LabelZoneInfo labelZoneInfo1 = new LabelZoneInfo();
    LabelZoneInfo labelZoneInfo2 = new LabelZoneInfo();
    LabelZoneInfo labelZoneInfo3 = new LabelZoneInfo();
    LabelZoneInfo labelZoneInfo4 = new LabelZoneInfo();

    for (PropertyGetResponse trackObject : listTrackObjects) {

      if (!trackObject.getStatus().equals("Property Not Found")) {

        if (trackObject.EqualTo(PICLProperties.SubstrateArea0IsPrintable)) {
          // "true" in any case gives Printable; anything else gives Nonprintable.
          labelZoneInfo1.setZoneType(
              Boolean.parseBoolean(trackObject.getValue())
                  ? ZoneType.Printable
                  : ZoneType.Nonprintable);

        } else if (trackObject.EqualTo(PICLProperties.SubstrateArea0Shape)) {

          // Oval maps to Circle. Any other shape text must match a ZoneShape constant exactly, or
          // valueOf throws IllegalArgumentException, which ends the calling fetchBidiProperties
          // pass.
          labelZoneInfo1.setZoneShape(
              trackObject.getValue().equals("Oval")
                  ? ZoneShape.Circle
                  : ZoneShape.valueOf(trackObject.getValue()));

        } else if (trackObject.EqualTo(PICLProperties.SubstrateArea0Width)) {
          labelZoneInfo1.setWidth(Double.parseDouble(trackObject.getValue()) * 10);

        } else if (trackObject.EqualTo(PICLProperties.SubstrateArea0Height)) {
          labelZoneInfo1.setHeight(Double.parseDouble(trackObject.getValue()) * 10);

        } else if (trackObject.EqualTo(PICLProperties.SubstrateArea0HorizontalOffset)) {
          labelZoneInfo1.setOffsetX(Double.parseDouble(trackObject.getValue()) * 10);

        } else if (trackObject.EqualTo(PICLProperties.SubstrateArea0VerticalOffset)) {
          labelZoneInfo1.setOffsetY(Double.parseDouble(trackObject.getValue()) * 10);

        } else if (trackObject.EqualTo(PICLProperties.SubstrateArea0Rotation)) {
          // Rotation text that is not an integer throws NumberFormatException and likewise ends
          // the calling pass.
          labelZoneInfo1.setRotation(Integer.parseInt(trackObject.getValue()));

        } else if (trackObject.EqualTo(PICLProperties.SubstrateArea1IsPrintable)) {

          labelZoneInfo2.setZoneType(
              Boolean.parseBoolean(trackObject.getValue())
                  ? ZoneType.Printable
                  : ZoneType.Nonprintable);
        } else if (trackObject.EqualTo(PICLProperties.SubstrateArea1Shape)) {

          labelZoneInfo2.setZoneShape(
              trackObject.getValue().equals("Oval")
                  ? ZoneShape.Circle
                  : ZoneShape.valueOf(trackObject.getValue()));

        } else if (trackObject.EqualTo(PICLProperties.SubstrateArea1Width)) {
          labelZoneInfo2.setWidth(Double.parseDouble(trackObject.getValue()) * 10);

        } else if (trackObject.EqualTo(PICLProperties.SubstrateArea1Height)) {
          labelZoneInfo2.setHeight(Double.parseDouble(trackObject.getValue()) * 10);

        } else if (trackObject.EqualTo(PICLProperties.SubstrateArea1HorizontalOffset)) {
          labelZoneInfo2.setOffsetX(Double.parseDouble(trackObject.getValue()) * 10);

        } else if (trackObject.EqualTo(PICLProperties.SubstrateArea1VerticalOffset)) {
          labelZoneInfo2.setOffsetY(Double.parseDouble(trackObject.getValue()) * 10);

        } else if (trackObject.EqualTo(PICLProperties.SubstrateArea1Rotation)) {
          labelZoneInfo2.setRotation(Integer.parseInt(trackObject.getValue()));

        } else if (trackObject.EqualTo(PICLProperties.SubstrateArea2IsPrintable)) {
          labelZoneInfo3.setZoneType(
              Boolean.parseBoolean(trackObject.getValue())
                  ? ZoneType.Printable
                  : ZoneType.Nonprintable);

        } else if (trackObject.EqualTo(PICLProperties.SubstrateArea2Shape)) {

          labelZoneInfo3.setZoneShape(
              trackObject.getValue().equals("Oval")
                  ? ZoneShape.Circle
                  : ZoneShape.valueOf(trackObject.getValue()));

        } else if (trackObject.EqualTo(PICLProperties.SubstrateArea2Width)) {
          labelZoneInfo3.setWidth(Double.parseDouble(trackObject.getValue()) * 10);
        } else if (trackObject.EqualTo(PICLProperties.SubstrateArea2Height)) {
          labelZoneInfo3.setHeight(Double.parseDouble(trackObject.getValue()) * 10);
        } else if (trackObject.EqualTo(PICLProperties.SubstrateArea2HorizontalOffset)) {
          labelZoneInfo3.setOffsetX(Double.parseDouble(trackObject.getValue()) * 10);
        } else if (trackObject.EqualTo(PICLProperties.SubstrateArea2VerticalOffset)) {
          labelZoneInfo3.setOffsetY(Double.parseDouble(trackObject.getValue()) * 10);
        } else if (trackObject.EqualTo(PICLProperties.SubstrateArea2Rotation)) {
          labelZoneInfo3.setRotation(Integer.parseInt(trackObject.getValue()));
        } else if (trackObject.EqualTo(PICLProperties.SubstrateArea3IsPrintable)) {
          labelZoneInfo4.setZoneType(
              Boolean.parseBoolean(trackObject.getValue())
                  ? ZoneType.Printable
                  : ZoneType.Nonprintable);
        } else if (trackObject.EqualTo(PICLProperties.SubstrateArea3Shape)) {

          labelZoneInfo4.setZoneShape(
              trackObject.getValue().equals("Oval")
                  ? ZoneShape.Circle
                  : ZoneShape.valueOf(trackObject.getValue()));

        } else if (trackObject.EqualTo(PICLProperties.SubstrateArea3Width)) {
          labelZoneInfo4.setWidth(Double.parseDouble(trackObject.getValue()) * 10);
        } else if (trackObject.EqualTo(PICLProperties.SubstrateArea3Height)) {
          labelZoneInfo4.setHeight(Double.parseDouble(trackObject.getValue()) * 10);
        } else if (trackObject.EqualTo(PICLProperties.SubstrateArea3HorizontalOffset)) {
          labelZoneInfo4.setOffsetX(Double.parseDouble(trackObject.getValue()) * 10);
        } else if (trackObject.EqualTo(PICLProperties.SubstrateArea3VerticalOffset)) {
          labelZoneInfo4.setOffsetY(Double.parseDouble(trackObject.getValue()) * 10);
        } else if (trackObject.EqualTo(PICLProperties.SubstrateArea3Rotation)) {
          labelZoneInfo4.setRotation(Integer.parseInt(trackObject.getValue()));
        }
      }
    }
    ArrayList zones = new ArrayList();
    zones.add(labelZoneInfo1);
    zones.add(labelZoneInfo2);
    zones.add(labelZoneInfo3);
    zones.add(labelZoneInfo4);
    return zones;
  }
}
