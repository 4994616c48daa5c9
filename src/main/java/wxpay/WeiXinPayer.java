/*
 * Copies seven parameters from an order response into a WeChat pay request, registers the app ID
 * taken from that same response, and sends the request. A result is produced here only when
 * sending is refused.
 */
package wxpay;

import android.content.Context;

import com.melnelix.z92waiyu.base.event.PayEvent;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;

import api.ApiResponse;

/**
 * 微信 App 支付：用下单接口 data 里微信的支付参数（appid、partnerid、prepayid、package、noncestr、
 * timestamp、sign）调起微信，结果由微信回到 WXPayEntryActivity.onResp。
 * 调不起微信（没有安装等）时按支付失败（errCode -1）答复，走与微信回调相同的路：context 能处理
 * 微信回调就交给它的 onResp，否则发 PayEvent。
 */
public class WeiXinPayer {

    private final Context context;

    public WeiXinPayer(Context context) {
        this.context = context;
    }

    public void pay(ApiResponse order) {
        PayReq req = new PayReq();
        // Each parameter is read as text; a missing key becomes an empty string rather than null.
        req.appId = field(order, "appid");
        req.partnerId = field(order, "partnerid");
        req.prepayId = field(order, "prepayid");
        req.packageValue = field(order, "package");
        req.nonceStr = field(order, "noncestr");
        req.timeStamp = field(order, "timestamp");
        req.sign = field(order, "sign");
        // The API object is created and registered with the order's own app ID, so the ID comes
        // from the server's answer.
        IWXAPI api = WXAPIFactory.createWXAPI(context, req.appId);
        api.registerApp(req.appId);
        // A false return means the request never reached WeChat, so no callback will come and the
        // failure has to be reported from here.
        if (!api.sendReq(req)) {
            PayResp resp = new PayResp();
            resp.errCode = BaseResp.ErrCode.ERR_COMM;
            // A context that handles WeChat callbacks gets a PayResp, the same type it receives
            // after a real payment, so one code path handles both.
            if (context instanceof IWXAPIEventHandler) {
                ((IWXAPIEventHandler) context).onResp(resp);
            } else {
                EventBus.getDefault().post(new PayEvent(resp.errCode));
            }
        }
    }

    private static String field(ApiResponse order, String key) {
        // toString lets the timestamp and other values be sent as text whatever type the response
        // holds them as.
        Object value = order.get(key);
        return value == null ? "" : value.toString();
    }
}
