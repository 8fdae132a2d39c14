package app.printer.discovery;

/**
 * Describes state of printer or print job
 */
public enum PrinterStatus {
    /**
     * No status
     */
    None,
    /**
     * Printer is paused
     */
    Paused,
    /**
     * Printer has error
     */
    Error,
    /**
     * Waiting for print job to be deleted
     */
    PendingDeletion,
    /**
     * Printer has paper jam
     */
    PaperJam,
    /**
     * Paper has been depleted
     */
    PaperOut,
    /**
     * Manual feed needed
     */
    ManualFeed,
    /**
     * Paper problem
     */
    PaperProblem,
    /**
     * Printer is offline
     */
    Offline,
    /**
     * Printer IO is active
     */
    IOActive,
    /**
     * Printer is busy
     */
    Busy,
    /**
     * Printer is printing
     */
    Printing,
    /**
     * Printer output bin is full
     */
    OutputBinFull,
    /**
     * Printer is not available
     */
    NotAvailable,
    /**
     * Printer is waiting
     */
    Waiting,
    /**
     * Printer is processing print job
     */
    Processing,
    /**
     * Printer is initializing
     */
    Initializing,
    /**
     * Printer is warming up
     */
    WarmingUp,
    /**
     * Toner level is low
     */
    TonerLow,
    /**
     * No toner
     */
    NoToner,
    /**
     * Page punt
     */
    PagePunt,
    /**
     * User intervention needed
     */
    UserIntervention,
    /**
     * Printer is out of memory
     */
    OutOfMemory,
    /**
     * Door is open
     */
    DoorOpen,
    /**
     * Server is unknown
     */
    ServerUnknown,
    /**
     * Printer is in power save mode
     */
    PowerSave,
    /**
     * Printer is ready
     */
    Ready
}
