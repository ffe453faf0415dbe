package ad.dispatch;

/**
 * A provider's answer to its initialisation: READY providers take part in ad requests.
 */
public enum Readiness {
    READY, NOT_READY
}
