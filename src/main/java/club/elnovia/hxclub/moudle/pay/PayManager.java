/*
 * Starts WeChat Pay and Alipay payments, both for ordered items and for coin top-ups, and reports
 * results as app-wide broadcasts. Each entry point first checks the stored user and the price, and
 * broadcasts PAY_FAILED with a message if either is missing. It then asks the server for a signed
 * order through the activity's connectNet, passing order fields in the query string or top-up
 * fields in a map. When the server returns status "0", the WeChat path builds a PayReq and hands
 * it to the WeChat app. The Alipay path runs PayTask.payV2 on a new thread and posts the result to
 * a main-looper Handler from createHandler, which maps the result code to paySuccess or payFailed.
 */
package club.elnovia.hxclub.moudle.pay;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import club.elnovia.hxclub.app.BaseActivity;
import club.elnovia.hxclub.bean.gson.UserBean;
import club.elnovia.hxclub.db.UserDAO;
import club.elnovia.hxclub.util.common.CommonUtils;
import club.elnovia.hxclub.util.common.Logger;
import club.elnovia.hxclub.util.okhttp.OkHttpUtils;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.json.JSONTokener;

public class PayManager {

    /**
     * Broadcast actions that screens listen for: PAY_SUCCESS carries no extras, while PAY_FAILED
     * carries the user-facing text under the "msg" extra.
     */
    public static final String PAY_SUCCESS = "PAY_SUCCESS";
    public static final String PAY_FAILED = "PAY_FAILED";

    public static void wxpay(BaseActivity activity, String catid, String type, String spaceid, String typeid, String price, String keshinum,
                             String level, String show_id) {

        UserBean user = UserDAO.getUser(activity);

        // A missing user or user id stops here with a broadcast, before any SDK setup or network
        // request.
        if (user == null || !CommonUtils.isAvailable(user.getUserid())) {
            payFailed(activity, "登录状态失效，请重新登录！");
            return;
        }

        if (!CommonUtils.isAvailable(price)) {
            payFailed(activity, "待支付的数据异常！");
            return;
        }

        // The API object must be registered with the app id before the install and version checks
        // below, and before sendReq.
        IWXAPI api = WXAPIFactory.createWXAPI(activity, "YOUR_WX_APP_ID");
        api.registerApp("YOUR_WX_APP_ID");

        if (!api.isWXAppInstalled()) {
            payFailed(activity, ("您还未安装微信客户端,无法进行微信支付"));
            return;
        }
        // A WeChat client that reports a support level below this minimum cannot take a payment
        // request, so the user is told to upgrade instead.
        if (api.getWXAppSupportAPI() < 570425345) {
            payFailed(activity, ("本地微信版本太低，尚不支持微信支付，请升级微信版本"));
            return;
        }

        String userid = user.getUserid();
        String authid = user.getAuthid();
        // Values are appended as given, without URL encoding, so callers must pass text that is
        // already URL-safe; a null argument becomes the literal text "null".
        String url = "https://pay.example/json/open/wxpay/pay/apptrade.php"
                + "?webid=12356&port=android&userid=" + userid + "&authid=" + authid + "&catid=" + catid + "&type=" + type + "&spaceid=" + spaceid
                + "&typeid=" + typeid + "&price=" + price + "&keshinum=" + keshinum + "&level=" + level + "&show_id=" + show_id;

        activity.showLoadding("正在生成微信预付单...");
        // A null parameter map means the request carries only the query string built above.
        activity.connectNet(url, new OkHttpUtils.CallbackUI() {
            @Override
            public void onFailure(Exception e) {
            }

            @Override
            public void onResponse(String result) throws Exception {
                Logger.json(result);
                // A reply that is not a JSON object fails this cast, and a reply without "status"
                // or "msg" makes getString throw; onResponse declares throws Exception, so either
                // error leaves this method.
                JSONObject res = (JSONObject) new JSONTokener(result).nextValue();
                String status = res.getString("status");
                String msg = res.getString("msg");

                // A status other than "0" only shows the server's message as a toast and sends no
                // PAY_FAILED broadcast.
                if (status != null && status.equals("0")) {

                    // In the WeChat flow, orderString is a nested object holding the signed fields
                    // the WeChat app expects; the Alipay flow reads the same key as a plain
                    // string.
                    JSONObject json = res.getJSONObject("orderString");
                    PayReq req = new PayReq();
                    req.appId = json.getString("appid");
                    req.partnerId = json.getString("partnerid");
                    req.prepayId = json.getString("prepayid");
                    req.nonceStr = json.getString("noncestr");
                    req.timeStamp = json.getString("timestamp");
                    req.packageValue = json.getString("package");
                    req.sign = json.getString("sign");

                    activity.showLoadding("正在调起微信支付...");
                    // This hands the payment to the WeChat app; this class neither waits for nor
                    // broadcasts the WeChat result.
                    api.sendReq(req);
                } else {
                    if (CommonUtils.isAvailable(msg)) {
                        CommonUtils.toast(activity, msg);
                    }
                }
            }
        }, null, 0);
    }

    /**
     * 充值虚拟币
     * @param activity
     * @param price
     */
    public static void wxpay(BaseActivity activity, String price) {

        // Coin top-up works the same way as the order version above, except that it sends only the
        // user fields and the price, as a parameter map, to the coin endpoint.
        UserBean user = UserDAO.getUser(activity);

        if (user == null || !CommonUtils.isAvailable(user.getUserid())) {
            payFailed(activity, "登录状态失效，请重新登录！");
            return;
        }

        if (!CommonUtils.isAvailable(price)) {
            payFailed(activity, "待支付的数据异常！");
            return;
        }

        IWXAPI api = WXAPIFactory.createWXAPI(activity, "YOUR_WX_APP_ID");
        api.registerApp("YOUR_WX_APP_ID");

        if (!api.isWXAppInstalled()) {
            payFailed(activity, ("您还未安装微信客户端,无法进行微信支付"));
            return;
        }
        if (api.getWXAppSupportAPI() < 570425345) {
            payFailed(activity, ("本地微信版本太低，尚不支持微信支付，请升级微信版本"));
            return;
        }

        String userid = user.getUserid();
        String authid = user.getAuthid();

        // Unlike the order flow, these fields travel as connectNet's parameter map instead of
        // being built into the URL; the webid and port values match the query-string flow.
        HashMap<String, String> map = new HashMap<>();
        map.put("webid", "12356");
        map.put("port", "android");
        map.put("userid", userid);
        map.put("authid", authid);
        map.put("price", price);

        String url = "https://pay.example/json/open/wxpay/pay/coin.php";
        activity.showLoadding("正在生成微信预付单...");
        activity.connectNet(url, new OkHttpUtils.CallbackUI() {
            @Override
            public void onFailure(Exception e) {
            }

            @Override
            public void onResponse(String result) throws Exception {
                Logger.json(result);
                JSONObject res = (JSONObject) new JSONTokener(result).nextValue();
                String status = res.getString("status");
                String msg = res.getString("msg");

                if (status != null && status.equals("0")) {

                    JSONObject json = res.getJSONObject("orderString");
                    PayReq req = new PayReq();
                    req.appId = json.getString("appid");
                    req.partnerId = json.getString("partnerid");
                    req.prepayId = json.getString("prepayid");
                    req.nonceStr = json.getString("noncestr");
                    req.timeStamp = json.getString("timestamp");
                    req.packageValue = json.getString("package");
                    req.sign = json.getString("sign");

                    activity.showLoadding("正在调起微信支付...");
                    api.sendReq(req);
                } else {
                    if (CommonUtils.isAvailable(msg)) {
                        CommonUtils.toast(activity, msg);
                    }
                }
            }
        }, map, 0);
    }

    public static void alipay(BaseActivity context, String catid, String type, String spaceid, String typeid, String price, String keshinum,
                              String level, String show_id) {

        // The Alipay order flow matches wxpay up to the server call; it differs in that it needs
        // no client-side install check and launches the payment on a worker thread.
        UserBean user = UserDAO.getUser(context);

        if (user == null || !CommonUtils.isAvailable(user.getUserid())) {
            payFailed(context, "登录状态失效，请重新登录！");
            return;
        }

        if (!CommonUtils.isAvailable(price)) {
            payFailed(context, "待支付的数据异常！");
            return;
        }

        String userid = user.getUserid();
        String authid = user.getAuthid();
        String url = "https://pay.example/json/open/alipay/apptrade.php"
                + "?webid=12356&port=android&userid=" + userid + "&authid=" + authid + "&catid=" + catid + "&type=" + type + "&spaceid=" + spaceid
                + "&typeid=" + typeid + "&price=" + price + "&keshinum=" + keshinum + "&level=" + level + "&show_id=" + show_id;

        // query string carries the login key, so only the endpoint is logged
        Logger.d("url:"+url.split("\\?")[0]);

        context.showLoadding("正在生成支付宝预付单...");
        context.connectNet(url, new OkHttpUtils.CallbackUI() {
            @Override
            public void onFailure(Exception e) {
            }

            @Override
            public void onResponse(String result) throws Exception {
                Logger.json(result);
                JSONObject res = (JSONObject) new JSONTokener(result).nextValue();
                String status = res.getString("status");
                String msg = res.getString("msg");

                if (status != null && status.equals("0")) {

                    // The signed order string goes to payV2 unchanged; it is declared final so the
                    // Runnable below can capture it.
                    final String response = res.getString("orderString");
                    //唤起支付宝支付
                    Runnable payRunnable = new Runnable() {
                        @Override
                        public void run() {
                            // payV2 blocks until the user leaves the Alipay screen, so it runs on
                            // its own thread rather than the network callback's thread; true asks
                            // the SDK to show its own loading indicator.
                            PayTask alipay = new PayTask(context);
                            Map<String, String> pay = alipay.payV2(response, true);
                            Message msg = new Message();
                            // The value 1 equals SDK_PAY_FLAG, the only message code the handler
                            // acts on; any other code is ignored.
                            msg.what = 1;
                            msg.obj = pay;
                            // A fresh handler tied to the main looper makes the toast and
                            // broadcasts run on the UI thread, even though the result comes from
                            // the worker thread.
                            Handler handler = createHandler(context);
                            handler.sendMessage(msg);
                        }
                    };

                    if (CommonUtils.isAvailable(result)) {
                        context.showLoadding("正在调起支付宝支付...");
                        Thread payThread = new Thread(payRunnable);
                        payThread.start();
                    }
                } else {
                    if (CommonUtils.isAvailable(msg)) {
                        CommonUtils.toast(context, msg);
                    }
                }
            }
        }, null, 0);
    }

    /**
     * Must stay equal to the literal 1 set as msg.what in both Alipay runnables, or results are
     * silently dropped.
     */
    private static final int SDK_PAY_FLAG = 1;

    /**
     * 充值虚拟币
     * @param context
     * @param price
     */
    public static void alipay(BaseActivity context, String price) {

        // The Alipay top-up mirrors the Alipay order flow, but sends userid, authid and price as a
        // parameter map to the coin endpoint.
        UserBean user = UserDAO.getUser(context);

        if (user == null || !CommonUtils.isAvailable(user.getUserid())) {
            payFailed(context, "登录状态失效，请重新登录！");
            return;
        }

        if (!CommonUtils.isAvailable(price)) {
            payFailed(context, "待支付的数据异常！");
            return;
        }

        String userid = user.getUserid();
        String authid = user.getAuthid();

        // Only the user, the fixed site fields and the price are sent; no item, type or level data
        // goes with a top-up.
        HashMap<String, String> map = new HashMap<>();
        map.put("webid", "12356");
        map.put("port", "android");
        map.put("userid", userid);
        map.put("authid", authid);
        map.put("price", price);

        String url = "https://pay.example/json/open/alipay/coin.php";
        context.showLoadding("正在生成支付宝预付单...");
        context.connectNet(url, new OkHttpUtils.CallbackUI() {
            @Override
            public void onFailure(Exception e) {
            }

            @Override
            public void onResponse(String result) throws Exception {
                Logger.json(result);
                JSONObject res = (JSONObject) new JSONTokener(result).nextValue();
                String status = res.getString("status");
                String msg = res.getString("msg");

                if (status != null && status.equals("0")) {

                    final String response = res.getString("orderString");
                    //唤起支付宝支付
                    Runnable payRunnable = new Runnable() {
                        @Override
                        public void run() {
                            PayTask alipay = new PayTask(context);
                            Map<String, String> pay = alipay.payV2(response, true);
                            Message msg = new Message();
                            msg.what = 1;
                            msg.obj = pay;
                            Handler handler = createHandler(context);
                            handler.sendMessage(msg);
                        }
                    };

                    if (CommonUtils.isAvailable(result)) {
                        context.showLoadding("正在调起支付宝支付...");
                        Thread payThread = new Thread(payRunnable);
                        payThread.start();
                    }
                } else {
                    if (CommonUtils.isAvailable(msg)) {
                        CommonUtils.toast(context, msg);
                    }
                }
            }
        }, map, 0);
    }

    /**
     * Creates a handler that turns the map returned by payV2 into a result broadcast on the main
     * thread; each Alipay run builds its own handler.
     */
    public static Handler createHandler(BaseActivity context) {
        return new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case SDK_PAY_FLAG: {
                        @SuppressWarnings("unchecked")
                        PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                        // The status is matched as a string below; a null status would make the
                        // string switch throw.
                        String resultStatus = payResult.getResultStatus();

                        String result = "";
                        // 判断resultStatus 为9000则代表支付成功
                        switch (resultStatus) {
                            case "9000":
                                result = "支付成功！";
                                CommonUtils.toast(context, result);
                                paySuccess(context);
                                break;
                            case "8000":
                                result = "正在处理中，支付结果未知";
                                payFailed(context, result);
                                break;
                            case "4000":
                                result = "订单支付失败";
                                payFailed(context, result);
                                break;
                            case "5000":
                                result = "重复请求";
                                payFailed(context, result);
                                break;
                            case "6001":
                                result = "用户中途取消";
                                payFailed(context, result);

                                break;
                            case "6002":
                                result = "网络连接出错";
                                payFailed(context, result);
                                break;
                            case "6004":
                                result = "支付结果未知";
                                payFailed(context, result);
                                break;
                            default:
                                result = "其它支付错误";
                                payFailed(context, result);
                                break;
                        }
                        break;
                    }
                    default:
                        break;
                }
            }
        };
    }

    /**
     * Sends an implicit broadcast with only the action string, so any receiver registered for
     * PAY_SUCCESS is notified.
     */
    public static void paySuccess(Activity activity) {
        Intent intent = new Intent(PAY_SUCCESS);
        activity.sendBroadcast(intent);
    }

    /**
     * Failure texts come from the checks in this class or from the Alipay code mapping, and
     * receivers read them from the "msg" extra.
     */
    public static void payFailed(Activity activity, String msg) {
        Intent intent = new Intent(PAY_FAILED);
        intent.putExtra("msg", msg);
        activity.sendBroadcast(intent);
    }

    public static final String TYPE_INDENT = "indent";
    public static final String TYPE_VIP = "vip";
    public static final String TYPE_BAOMING = "baoming";
    public static final String TYPE_ZANSHANG = "zanshang";
}
