package labelcontent;

/**
 * Text styles a run can carry; None means no styling.
 */
public enum FontStyle {
    /**
     * None
     */
    None,
    /**
     * Bold
     */
    Bold,
    /**
     * Italic
     */
    Italic,
    /**
     * All caps
     */
    AllCaps,
    /**
     * Strike out
     */
    StrikeOut,
    /**
     * Underline
     */
    Underline,
}
