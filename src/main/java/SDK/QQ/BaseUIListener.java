package SDK.QQ;

import Common.Tools_2;

import android.content.Context;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

/**
 * Listener of a QQ or QZone share: tells the user how the share ended.
 */
public class BaseUIListener implements IUiListener {
    /**
     * Kept from the constructor for the toasts; each of the three outcomes shows its own short
     * message.
     */
    private Context context;

    public BaseUIListener(Context context) {
        this.context = context;
    }

    @Override
    public void onComplete(Object response) {
        Tools_2.Toast_S(context, "分享成功");
    }

    @Override
    public void onError(UiError e) {
        Tools_2.Toast_S(context, "分享失败");
    }

    @Override
    public void onCancel() {
        Tools_2.Toast_S(context, "分享取消");
    }
}
