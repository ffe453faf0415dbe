package ad.dispatch;

/**
 * Receives a provider's initialisation result.
 */
public interface ResultCallback {
    void onResult(Readiness readiness, String errorCode, String errorMsg);
}
