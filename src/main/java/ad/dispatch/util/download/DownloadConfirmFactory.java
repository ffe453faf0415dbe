package ad.dispatch.util.download;

import android.app.AlertDialog;

import com.qq.e.comm.compliance.DownloadConfirmCallBack;
import com.qq.e.comm.compliance.DownloadConfirmListener;

/**
 * Makes the network's download-confirm listener: before an ad's download starts, a dialog asks the
 * person to confirm. Confirm lets the download go on and calls the app's onConfirm; cancel stops it
 * and calls onCancel.
 */
public class DownloadConfirmFactory {
    public static DownloadConfirmListener create(DownloadConfirmCallBack callBack) {
        return (activity, scenes, infoUrl, sdkCallBack) -> new AlertDialog.Builder(activity)
                .setMessage("确认下载该应用？")
                .setCancelable(false)
                .setPositiveButton("下载", (dialog, which) -> {
                    sdkCallBack.onConfirm();
                    callBack.onConfirm();
                })
                .setNegativeButton("取消", (dialog, which) -> {
                    sdkCallBack.onCancel();
                    callBack.onCancel();
                })
                .show();
    }
}
