/*
 * Signs a user in with a mobile number and an SMS code. The obtain button posts a hashed code
 * request and starts a TimerCountUtil countdown on that button; the login button posts number and
 * code and, on status "0", passes the user to UserDAO.setUser. The activity does not finish in the
 * login response itself but only when a LOGIN_SUCCESS broadcast arrives, through a receiver
 * registered in onCreate and unregistered in onDestroy. The login button is enabled only while
 * both fields pass CommonUtils.isAvailable and the terms box is ticked.
 */
package club.elnovia.hxclub.moudle.login;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import club.elnovia.hxclub.R;
import club.elnovia.hxclub.app.ImmesionWhiteActivity;
import club.elnovia.hxclub.bean.gson.ResultBean;
import club.elnovia.hxclub.bean.gson.UserBean;
import club.elnovia.hxclub.db.UserDAO;
import club.elnovia.hxclub.moudle.web.WebViewActivity;
import club.elnovia.hxclub.util.common.CommonUtils;
import club.elnovia.hxclub.util.common.Logger;
import club.elnovia.hxclub.util.common.TimerCountUtil;
import club.elnovia.hxclub.util.okhttp.CacheType;
import club.elnovia.hxclub.util.okhttp.OkHttpUtils;

import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

public class LoginActivity extends ImmesionWhiteActivity
{
    private LoginActivity mActivity;
    private EditText      mInputView, mCodeView;
    private TextView      mObtainView, mZcxzView, mLoginView;
    private ImageView     mReadView;

    /**
     * Created on the first obtain tap, reused on later taps and cancelled in onDestroy.
     */
    private TimerCountUtil mTimerCount;

    public static void newInstance(Context context)
    {
        context.startActivity(new Intent(context, LoginActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        mActivity = this;

        initView();

        registeLoginResultReceiver();
    }

    private void initView()
    {
        mInputView = (EditText) findViewById(R.id.input);
        // Caps the number field at 11 characters, the length of a mainland mobile number.
        CommonUtils.limitNums(mInputView, 11);
        // The same watcher serves both fields, so editing either one recomputes whether login is
        // enabled.
        mInputView.addTextChangedListener(mWatcher);
        
        mObtainView = (TextView) findViewById(R.id.obtain);
        mObtainView.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                obtain();
            }
        });

        mCodeView = (EditText) findViewById(R.id.code);
        mCodeView.addTextChangedListener(mWatcher);
        mReadView = (ImageView) findViewById(R.id.read);
        mReadView.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // Toggling the box fires no text event, so the login condition is recomputed here
                // with the same rule the watcher uses.
                isRead = !isRead;
                mReadView.setImageResource(isRead ? R.drawable.pay_focus : R.drawable.pay_unfocus);
                mLoginView.setEnabled(isRead && CommonUtils.isAvailable(mInputView.getText().toString()) && CommonUtils.isAvailable(mCodeView.getText().toString()));
            }
        });
        mZcxzView = (TextView) findViewById(R.id.zhucexuzhi);
        mZcxzView.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                WebViewActivity.newInstance(mActivity, "http://api.service.example/json/open/html/protected.html?webid=12356&port=android", "《示例乐坊服务条款》");
            }
        });
        mLoginView = (TextView) findViewById(R.id.login);
        mLoginView.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View view)
            {
                login();
            }
        });
    }
    
    /**
     * Starts ticked, so at first only the two fields decide whether login is enabled.
     */
    boolean isRead = true;
    TextWatcher mWatcher = new TextWatcher()
    {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {
            mLoginView.setEnabled(CommonUtils.isAvailable(mInputView.getText().toString()) && CommonUtils.isAvailable(mCodeView.getText().toString()) && isRead);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {
        }

        @Override
        public void afterTextChanged(Editable s)
        {
        }
    };

    private void login()
    {
        String mobile = mInputView.getText().toString();
        String code = mCodeView.getText().toString();
        // Checked again even though the button is disabled otherwise, and a toast asks for new
        // input if either field fails.
        if(CommonUtils.isAvailable(mobile) && CommonUtils.isAvailable(code))
        {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("webid", "12356");
            map.put("port", "android");
            map.put("smscode", code);
            map.put("mobile", mobile);
            // ONLY_NETWORK keeps a cached login reply from ever being used.
            connectNet("https://api.service.example/json/open/userlogin.php", new OkHttpUtils.CallbackUI()
            {
                @Override
                public void onFailure(Exception e)
                {
                    UserDAO.loginFailed(mActivity, "登录异常！");
                }

                @Override
                public void onResponse(String result) throws Exception
                {
                    Logger.json(result);
                    UserBean user = new Gson().fromJson(result, UserBean.class);
                    // A reply without a status is ignored without any message; "0" stores the user
                    // and any other status shows the server's message.
                    if(user != null && CommonUtils.isAvailable(user.getStatus()))
                    {
                        if(user.getStatus().equals("0"))
                        {
                            UserDAO.setUser(user, mActivity, true);
                        }else
                        {
                            CommonUtils.toast(mActivity, user.getMsg());
                        }
                    }
                }
            }, map, CacheType.ONLY_NETWORK);
        }else
        {
            CommonUtils.toast(mActivity, "输入信息失效，请重新输入~");
        }
    }

    /**
     * The countdown starts as soon as the request is queued, whether it later succeeds or fails.
     */
    private void obtain()
    {
        String input = mInputView.getText().toString();
        if(CommonUtils.isAvailable(input))
        {
            obtainCode(input);

            if(mTimerCount == null)
                mTimerCount = new TimerCountUtil(mActivity, mObtainView);
            mTimerCount.start();
        }else
        {
            CommonUtils.toast(mActivity, mActivity.getString(R.string.no_phone));
        }
    }

    /**
     * syscode is built in three MD5 rounds: the number joined to the local date as yyyyMMdd, then
     * that hash joined to encrypt, then the fixed prefix joined to the second hash. encrypt is the
     * time in whole seconds, e.g. 123456789 ms gives "123456".
     */
    private void obtainCode(String mobile)
    {
        HashMap<String, String> map = new HashMap<String, String>();
        String encrypt = String.valueOf(System.currentTimeMillis() / 1000);
        Date date = new Date();
        SimpleDateFormat dateFm = new SimpleDateFormat("yyyyMMdd");
        String ymd = dateFm.format(date);
        String mobileAndDate = mobile + ymd;
        String firstHash = CommonUtils.getMD5(mobileAndDate);
        String secondHash = CommonUtils.getMD5(firstHash + encrypt);
        String syscode = CommonUtils.getMD5("YOUR_SYSCODE_SALT" + secondHash);
        map.put("webid", "12356");
        map.put("port", "android");
        map.put("encrypt", encrypt);
        map.put("mobile", mobile);
        map.put("syscode", syscode);
        connectNet("https://api.service.example/json/open/appsms.php", new OkHttpUtils.CallbackUI()
        {
            @Override
            public void onFailure(Exception e)
            {
                CommonUtils.toast(mActivity, "验证码发送失败！");
            }

            @Override
            public void onResponse(String result) throws Exception
            {
                Logger.json(result);
                ResultBean r = new Gson().fromJson(result, ResultBean.class);
                // A null reply shows nothing; status "0" confirms sending and any other status
                // shows the server's message.
                if(r != null && r.getStatus().equals("0"))
                {
                    CommonUtils.toast(mActivity, "发送成功！");
                }else if(r != null)
                {
                    CommonUtils.toast(mActivity, r.getMsg());
                }
            }
        }, map, CacheType.ONLY_NETWORK);
    }

    /**
     * Only LOGIN_SUCCESS is handled: it shows a toast and finishes the screen.
     */
    public BroadcastReceiver loginResultReceiver = new BroadcastReceiver()
                                                 {

                                                     @Override
                                                     public void onReceive(Context context, Intent intent)
                                                     {
                                                         switch(intent.getAction())
                                                         {
                                                             case "LOGIN_SUCCESS":
                                                                 CommonUtils.toast(mActivity, "登录成功！");
                                                                 finish();
                                                                 break;
                                                         }
                                                     }

                                                 };

    public void registeLoginResultReceiver()
    {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("LOGIN_SUCCESS");
        registerReceiver(loginResultReceiver, intentFilter);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // The countdown is cancelled and dropped so it cannot run on after the activity is
        // destroyed.
        if(mTimerCount != null)
        {
            mTimerCount.cancel();
            mTimerCount = null;
        }
        unregisterReceiver(loginResultReceiver);
    }

}
