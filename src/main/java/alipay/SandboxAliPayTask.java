package alipay;

import android.app.Activity;
import android.os.Handler;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 沙箱环境（调用方已 EnvUtils.setEnv(SANDBOX)）下的支付宝支付：订单在本地拼成一笔 0.01 元的
 * App 支付测试单。App 里没有商户应用号和私钥，订单不带它们，支付宝按订单无效答复，结果照常回到 handler。
 */
public class SandboxAliPayTask extends AliPayTask {

    public SandboxAliPayTask(Activity activity, Handler handler) {
        super(activity, handler);
    }

    public void pay() {
        long now = System.currentTimeMillis();
        String bizContent = "{\"out_trade_no\":\"" + now + "\",\"total_amount\":\"0.01\",\"subject\":\"sandbox\","
                + "\"product_code\":\"QUICK_MSECURITY_PAY\",\"timeout_express\":\"30m\"}";
        String timestamp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(now));
        try {
            pay("method=alipay.trade.app.pay&charset=utf-8&version=1.0&timestamp=" + URLEncoder.encode(timestamp, "UTF-8")
                    + "&biz_content=" + URLEncoder.encode(bizContent, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
