/*
 * Adapts ResultCallback to the static DtEngine.handleResult, passing along the engine, a shared
 * flags array with this callback's index into it, the provider and the extra parameters with each
 * readiness result.
 */
package ad.dispatch;

import java.util.Map;

public final class ResultCallbackWrapper implements ResultCallback {
    public final boolean[] flags;
    public final int index;
    public final BaseSdkProvider channel;
    public final Map extraParams;
    public final DtEngine config;

    public ResultCallbackWrapper(DtEngine config, boolean[] flags, int index, BaseSdkProvider channel, Map extraParams) {
        this.config = config;
        this.flags = flags;
        this.index = index;
        this.channel = channel;
        this.extraParams = extraParams;
    }

    @Override
    public final void onResult(Readiness readiness, String errorCode, String errorMsg) {
        DtEngine.handleResult(this.config, flags, index, channel, extraParams, readiness, errorCode, errorMsg);
    }
}
