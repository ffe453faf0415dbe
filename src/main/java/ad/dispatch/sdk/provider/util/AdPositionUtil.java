package ad.dispatch.sdk.provider.util;

/**
 * The network's placement id, configured as a string, as the number its SDK takes.
 */
public class AdPositionUtil {
    /**
     * An id that is not a number gives 0, which no network fills.
     */
    public static long parsePosId(String posId) {
        try {
            return Long.parseLong(posId);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
