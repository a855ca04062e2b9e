package pt.talvenor.bravon.kit;

/**
 * Maps data binding alias names to IDs.
 */
public class BR {
    /**
     * Id 0, which the mapper's reverse lookup turns back into "_all".
     */
    public static final int _all = 0;
}
