package alipay;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.alipay.sdk.app.PayTask;

import java.util.Map;

/**
 * 支付宝 App 支付：在子线程用服务器签好的订单串调用支付宝，结果 Map（resultStatus、result、memo）
 * 以 what = SDK_PAY_FLAG 发给 handler，用 PayResult 读。
 */
public class AliPayTask {

    public static final int SDK_PAY_FLAG = 1;

    protected final Activity activity;
    protected final Handler handler;

    public AliPayTask(Activity activity, Handler handler) {
        this.activity = activity;
        this.handler = handler;
    }

    public void pay(final String orderInfo) {
        new Thread(() -> {
            Map<String, String> result = new PayTask(activity).payV2(orderInfo, true);
            handler.sendMessage(Message.obtain(handler, SDK_PAY_FLAG, result));
        }).start();
    }
}
