/*
 * Shows one course: it reads the column and course ids from the launching intent, requests the
 * course JSON, and fills a list header with the title, author, an optional video and a web page
 * for the course. When the response status is not "0", it shows the server message and may send
 * the user to login, to the purchase screen, or back. The video player's full-screen callback
 * hides the rest of the header, and the web view offers the page a JavaScript bridge that opens
 * the tipping, enrollment and teacher screens. Resume, pause and back are passed to the player,
 * and onDestroy tears down the web view and the player.
 */
package club.elnovia.hxclub.moudle.classes;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import club.elnovia.hxclub.R;
import club.elnovia.hxclub.adapter.ClassAdapter;
import club.elnovia.hxclub.app.ActivityManager;
import club.elnovia.hxclub.app.NormalActivity;
import club.elnovia.hxclub.bean.gson.UserBean;
import club.elnovia.hxclub.bean.gson.classinfo.ColumnBean;
import club.elnovia.hxclub.bean.gson.classinfo.ContentBean;
import club.elnovia.hxclub.bean.gson.classinfo.ContentInfoBean;
import club.elnovia.hxclub.db.UserDAO;
import club.elnovia.hxclub.moudle.login.LoginActivity;
import club.elnovia.hxclub.moudle.person.MainPageActivity;
import club.elnovia.hxclub.moudle.person.lesson.EnterLessonActivity;
import club.elnovia.hxclub.moudle.share.ShareManager;
import club.elnovia.hxclub.ui.VedioPlayer;
import club.elnovia.hxclub.ui.topbar.BhsmTopbar;
import club.elnovia.hxclub.util.common.CommonUtils;
import club.elnovia.hxclub.util.common.Logger;
import club.elnovia.hxclub.util.imageloader.ImageLoaderHelper;
import club.elnovia.hxclub.util.okhttp.OkHttpUtils;

import com.google.gson.Gson;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * 描述：课程内容页面
 */
public class ContentActivity extends NormalActivity {

    /**
     * Set to this in onCreate so the anonymous callbacks and the JavaScript bridge can pass the
     * activity as a Context.
     */
    ContentActivity mActivity;

    BhsmTopbar mTopBar;
    VedioPlayer mVedioPlayer;

    ListView mLieView;
    ClassAdapter mAdapter;

    TextView mTitleView;
    View mUserlayout;
    TextView mNameView;
    CircleImageView mThumbView;
    WebView mWebView;

    /**
     * Read from the intent in initData; a missing extra stays null and is joined into the request
     * URL as the text "null".
     */
    String catid, id;//栏目id与课程id


    /**
     * The extra keys "catid" and "id" must match the ones initData reads back.
     */
    public static void newInstance(Context context, String catid, String id){
        Intent intent = new Intent(context,ContentActivity.class);
        intent.putExtra("catid",catid);
        intent.putExtra("id",id);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this;
        setContentView(R.layout.activity_content);

        // Runs first because obtainData builds its URL from catid and id.
        initData();//初始化数据
        // Runs before obtainData so the views the response callback writes into already exist.
        initView();//初始化视图
        obtainData();//获取数据
    }

    private void initData(){
        catid = getIntent().getStringExtra("catid");
        id = getIntent().getStringExtra("id");
    }

    private void obtainData(){
        String url = "https://api.dev.example/json/open/show.php?webid=12356&port=android&catid="+catid+"&id="+id;
        //日志中不输出登录凭据
        String logUrl = url;

        UserBean user = UserDAO.getUser(mActivity);
        // Credentials are added only for a stored user with a usable user id; otherwise the
        // request goes without them, and any "login" or "buy" action in the reply is handled in
        // updateView.
        if(user!=null&& CommonUtils.isAvailable(user.getUserid())){
            url+="&userid="+user.getUserid()+"&authid="+user.getAuthid()+"&ssoid="+user.getSsoid();
        }

        // logUrl still points to the string from before the +=, because += builds a new String, so
        // the credentials never reach the log.
        Logger.d("url:"+logUrl);
        connectNet(url, new OkHttpUtils.CallbackUI() {
            @Override
            public void onFailure(Exception e) {
                CommonUtils.toast(mActivity,"获取文章失败！");
            }
            @Override
            public void onResponse(String result) throws Exception {
                Logger.json(result);
                //解析
                ContentInfoBean bean = new Gson().fromJson(result, ContentInfoBean.class);
                // A Gson parse error is thrown out of onResponse, which declares throws Exception,
                // and updateView is then not reached.
                updateView(bean);
            }
        });
    }

    /**
     * Does nothing for a null bean or an empty status. Status "0" fills the page and loads the
     * course web URL. Any other status shows msg and dispatches action.
     */
    private void updateView(ContentInfoBean bean){
        if(bean!=null&& CommonUtils.isAvailable(bean.getStatus())){
            if(bean.getStatus().equals("0")){
                ColumnBean column = bean.getColumn();
                if(column!=null){
                    mTopBar.setText(column.getCatname());
                }
                ContentBean content = bean.getList();
                if(content!=null){
                    // The share data comes from the same content item that supplies the web URL
                    // loaded below.
                    mTopBar.setToShareBean(new ShareManager.ToShareBean(content.getWeburl(),content.getShare_img(),content.getShare_title(),content.getShare_desc()));
                    //设置标题
                    mTitleView.setText(content.getTitle());
                    //作者信息
                    mNameView.setText(content.getZuozhe_xingming());
                    ImageLoaderHelper.showImage(mActivity,content.getZuozhe_thumb(),mThumbView);
                    //视频
                    if(CommonUtils.isAvailable(content.getVideo())){
                        mVedioPlayer.playVedio(content.getVideo(),content.getTitle(),false);
                        mVedioPlayer.setVisibility(View.VISIBLE);
                    }
                    //课程
                    mWebView.loadUrl(content.getWeburl());
                }
            }else{//返回错误点击动作
                if(CommonUtils.isAvailable(bean.getMsg())){
                    CommonUtils.toast(mActivity,bean.getMsg());
                }
                if(CommonUtils.isAvailable(bean.getAction())){
                    String action = bean.getAction();
                    // An action other than these three leaves the page open after the toast.
                    switch (action){
                        case "login"://重新登录
                            // The stored user is cleared before login opens, so later requests do
                            // not resend the old credentials.
                            UserDAO.exitUser(mActivity);
                            // 启动登录界面
                            LoginActivity.newInstance(mActivity);
                            finish();
                            break;
                        case "buy"://购买课程
                            BuyClassActivity.newInstance(mActivity,catid);
                            finish();
                            break;
                        case "back"://返回
                            finish();
                            break;
                    }
                }
            }
        }
    }

    private void initView(){
        mTopBar = (BhsmTopbar) findViewById(R.id.topbar);
        mLieView = (ListView) findViewById(R.id.lieview);

        // It is inflated without a parent because the ListView owns it as a header; the title,
        // author row, player and web view all live inside it.
        View headView = LayoutInflater.from(mActivity).inflate(R.layout.layout_head_content,null);
        initHeadView(headView);

        // The header is added before setAdapter, the order that older ListView versions require.
        mLieView.addHeaderView(headView);//添加头部
        mLieView.setAdapter(mAdapter);//设置适配器
    }

    private void initHeadView(View headView){
        mTitleView = (TextView) headView.findViewById(R.id.title);
        mUserlayout = headView.findViewById(R.id.userlayout);
        mNameView = (TextView) headView.findViewById(R.id.name);
        mThumbView = (CircleImageView) headView.findViewById(R.id.thumb);

        mVedioPlayer = (VedioPlayer) headView.findViewById(R.id.videoPlayer);
        // Player buffering drives the same loading indicator that the web view progress drives.
        mVedioPlayer.init(mActivity, new VedioPlayer.LoadListener() {
            @Override
            public void onStart() {
                showLoadding();
            }

            @Override
            public void onStop() {
                hideLoadding();
            }
        }, new VedioPlayer.OptionListener() {
            @Override
            public void onHome() {
                ActivityManager.openIndex(mActivity,0);
            }

            @Override
            public void onMore() {

            }

            // Example: isMax true gives a margin of 0 and hides the top bar, title, author row and
            // web view; false restores them with the p10 margin on the left, right and bottom.
            @Override
            public void onIsMax(boolean isMax) {
                //是否全屏播放
                mTopBar.setVisibility(isMax?View.GONE:View.VISIBLE);
                mTitleView.setVisibility(isMax?View.GONE:View.VISIBLE);
                mUserlayout.setVisibility(isMax?View.GONE:View.VISIBLE);

                int margin = isMax?0:(int)getResources().getDimension(R.dimen.p10);
                // These new params replace the player's layout params from the XML, with width and
                // height both WRAP_CONTENT.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.setMargins(margin,0,margin,margin);
                mVedioPlayer.setLayoutParams(layoutParams);

                //webView的展示和隐藏
                mWebView.setVisibility(isMax?View.GONE:View.VISIBLE);
            }
        });

        mWebView = (WebView) headView.findViewById(R.id.webview);
        initWebView(mWebView);
    }


    /**
     * Turns on JavaScript and single-column layout, blocks mixed content on API 21 and up, keeps
     * link clicks inside the view, cancels loading on SSL errors, shows load progress, and
     * registers the bridge under the name "vip".
     */
    @SuppressLint("JavascriptInterface")
    private void initWebView(WebView webView){
        // js交互
        webView.getSettings().setJavaScriptEnabled(true);
        // 提高渲染的优先级
        webView.getSettings().setRenderPriority(android.webkit.WebSettings.RenderPriority.HIGH);

        //不允许混合内容
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
        	webView.getSettings().setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }

        //图片适应屏幕
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets this web view load the clicked link itself instead of
                // handing it to another app.
                return false;
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {//处理Https请求
                // Cancelling stops the load, so a page with a failed certificate check stays
                // blank.
                handler.cancel();    //证书无效时不继续加载
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // Example: 45 shows "45%" in the loading indicator; 100 hides it.
                if(newProgress>=100){
                    hideLoadding();
                }else{
                    showLoadding(newProgress+"%");
                }
            }
        });
		//与js交互
        webView.addJavascriptInterface(new ContentNativeClass(), "vip");
    }

    public class ContentNativeClass {
        @JavascriptInterface
        public void zanshang(String catid,String id,String title){
            PayShangActivity.newInstance(mActivity,catid,id,title);
        }

        @JavascriptInterface
        public void baoming(String spaceid ,String id){
            EnterLessonActivity.newInstance(mActivity,spaceid,id);
        }

        @JavascriptInterface
        public void space(String spaceid){//查看名师
            MainPageActivity.newInstance(mActivity,spaceid);
        }
    }

    @Override
    protected void onDestroy() {
        // Clears the indicator in case the page or the video was still loading.
        hideLoadding();

        destoryWebView(mWebView);

        mVedioPlayer.destory();//播放器所有控制信息停止

        super.onDestroy();
    }

    /**
     * Detaches the view from its parent before destroying it, then nulls mWebView so a second call
     * does nothing.
     */
    private void destoryWebView(WebView webView){
        if(webView!=null){
            ViewGroup parent = (ViewGroup) webView.getParent();
            if(parent!=null){
                parent.removeView(webView);
            }

            webView.removeAllViews();
            webView.destroy();

            mWebView = null;
        }
    }

    @Override
    public void onBackPressed() {
        // Back is fully delegated to the player; super.onBackPressed is not called here, so
        // whether the activity closes depends on backPress.
        mVedioPlayer.backPress();
    }

    @Override
    public void onResume() {
        mVedioPlayer.resume();
        super.onResume();
    }

    @Override
    public void onPause() {
        // Stops playback while the activity is not in the foreground.
        mVedioPlayer.pause();
        super.onPause();
    }
}
