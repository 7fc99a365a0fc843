/*
 * Checks the server for a newer app version, then downloads the APK, compares its signing with the
 * installed app, and opens the system installer. checkVersion decides from the entry flags, the
 * stored auto setting and whether the network is Wi-Fi whether to fetch version data. getData
 * compares the server version with the installed versionName. For a different version, it shows
 * MustInstallDialog or posts UPDATA_CLIENT to the handler, which shows the update dialog or, in
 * home mode, downloads without a dialog. Errors travel as message codes to the same handler, and
 * the static isDownload flag lets the back key or finish() stop a running download.
 */
package club.elnovia.hxclub.moudle.version;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import club.elnovia.hxclub.R;
import club.elnovia.hxclub.app.BaseActivity;
import club.elnovia.hxclub.bean.gson.UpdateInfoBean;
import club.elnovia.hxclub.sp.SettingSP;
import club.elnovia.hxclub.ui.dialog.MustInstallDialog;
import club.elnovia.hxclub.util.common.CommonUtils;
import club.elnovia.hxclub.util.okhttp.CacheType;
import club.elnovia.hxclub.util.okhttp.OkHttpUtils;

import com.google.gson.Gson;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.HashSet;

/**
 * The class serves as the key listener of its own download progress dialog, so the back key can
 * clear isDownload.
 */
public class VersionUpdate implements  DialogInterface.OnKeyListener {
    public static String tag="VersionUpdate";
    BaseActivity context;
    SettingSP mSettingSp;
    ProgressDialog pd;
    boolean isAuto;

    private UpdateInfoBean info;
    /**
     * These three codes are sent to handler from network callbacks and from the download thread;
     * handleMessage turns each into a UI action.
     */
    public static final int UPDATA_CLIENT = 10; // 更新类型(有新版本)
    public static final int GET_UNDATAINFO_ERROR = 20; // 更新类型(获取版本信息失败)
    public static final int DOWN_ERROR = 30; // 更新类型(下载失败)
    private String versionname;
    private boolean showIsNewest=false;
    private boolean isHome=false;

    /**
     * Static, so every instance and the static finish() share it. The download loop reads it on
     * each chunk and stops once it is false.
     */
    public static boolean isDownload=false;

    /**
     * The no-argument Handler binds to the Looper of the thread that builds this object. Messages
     * posted from the download thread and from network callbacks are handled there.
     */
    Handler handler = new Handler() {
        @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case UPDATA_CLIENT:
                    // Home mode skips the dialog. The activity is finished first, then the APK is
                    // fetched with no progress dialog.
                    if(isHome){
                        context.finish();
                        downLoadApk(false);
                        return;
                    }
                    try {// 对话框通知用户去更新
                        // The dialog is shown only on an activity that is neither finishing nor
                        // destroyed.
                        if(context!=null&&!context.isFinishing()){
                            if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN_MR1) { //API 17 起可判断activity是否已销毁
                                if(!context.isDestroyed()){
                                    showUpdataDialog();
                                }
                            } else {
                                showUpdataDialog();
                            }
                        }
                    } catch (Exception e) {
                        Toast.makeText(context.getApplicationContext(), "App获取更新信息失败",
                                Toast.LENGTH_SHORT).show();
                    }
                    break;
                // Both error codes end the check by calling the listener, so a caller waiting on
                // afterCheck still continues after a failure.
                case GET_UNDATAINFO_ERROR:
                    Toast.makeText(context.getApplicationContext(), "获取服务器更新信息失败",
                            Toast.LENGTH_SHORT).show();
                    if(acListerner!=null){
                        acListerner.afterCheck();
                    }
                    break;

                case DOWN_ERROR:
                    // 下载apk失败
                    Toast.makeText(context.getApplicationContext(), "下载新版本失败",
                            Toast.LENGTH_SHORT).show();
                    if(acListerner!=null){
                        acListerner.afterCheck();
                    }
                    break;
            }
        }
    };
    /**
     * isNetworkConnected rewrites this on every call, and checkVersion reads it right after that
     * call.
     */
    boolean isWifi=false;
    /**
     * Holds the argument of the latest downLoadApk call. download() reads it to decide whether to
     * touch the progress dialog.
     */
    boolean isShow=false;

    public VersionUpdate(BaseActivity context) {
        super();
        initData(context);
    }

    public void checkVersionIndex() {
        checkVersion();
    }

    public void checkVersionDo() {
        showIsNewest=true;
        checkVersion();
    }

    public void checkVersionHome(){
        isHome=true;
        checkVersion();
    }

    public void initData(BaseActivity newContext){
        context=newContext;
        mSettingSp=new SettingSP(context);
        // The auto setting is read once here. showUpdataDialog later updates both the stored
        // setting and this field.
        isAuto=mSettingSp.isAuto();
        try {
            // If this fails, versionname stays null, so a non-null server version never equals it
            // and an update is offered.
            versionname = getVersionName();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void checkVersion(){
        if (!isNetworkConnected()) {
            if(acListerner!=null){
                acListerner.afterCheck();
            }
            return;
        }
        // A manual check (showIsNewest) always fetches. A non-home check fetches with auto off,
        // and a home check fetches only with auto on and Wi-Fi. For example, a home check on
        // mobile data, or a non-home check with auto on, only calls the listener.
        if(showIsNewest||(!isHome&&!isAuto)||(isHome&&isAuto&&isWifi)){
            getData();
        }else {
            if(acListerner!=null){
                acListerner.afterCheck();
            }
        }

    }


    //dialog按键事件
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // 按下后退键时停止下载
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            // This only clears the flag. The download thread sees it at its next read, deletes the
            // partial file and skips installing. Returning false leaves the key's default handling
            // in place.
            isDownload=false;
        }
        return false;
    }

    public void getData() {
        context.showLoadding("版本检测中...");
        OkHttpUtils.requestGet(context, "http://api.example/json/open/android/version.php?webid=12356", new OkHttpUtils.CallbackUI() {
            @Override
            public void onFailure(Exception e) {
                context.hideLoadding();
                Message msg = new Message();
                msg.what = VersionUpdate.GET_UNDATAINFO_ERROR;
                handler.sendMessage(msg);
                e.printStackTrace();
            }

            @Override
            public void onResponse(String result) throws IOException {
                context.hideLoadding();
                // 连接服务器成功
                info = result == null ? null : VersionUpdate.getUpdataInfo(result);
                if (info != null) {
                    // 比较版本号
                    if (info.getVersion().equals(versionname)) {
                        // 版本号相同
                        if(showIsNewest){
                            Toast.makeText(context.getApplicationContext(), "目前已是最新版本",
                                    Toast.LENGTH_SHORT).show();
                        }

                        if(acListerner!=null){
                            acListerner.afterCheck();
                        }

                    } else {
                        // 版本号不同,提示用户升级
                        String mustInstall=info.getMustInstall();
                        // Only the exact string "1" forces MustInstallDialog; any other or missing
                        // value takes the normal update path. In this branch, afterCheck is not
                        // called from here.
                        if(mustInstall!=null&&mustInstall.equals("1")){
                            new MustInstallDialog(context).show();
                        }else {
                            Message msg = new Message();
                            msg.what = VersionUpdate.UPDATA_CLIENT;
                            handler.sendMessage(msg);
                        }
                    }
                } else
                    handler.sendEmptyMessage(VersionUpdate.GET_UNDATAINFO_ERROR);
            }
        },CacheType.ONLY_NETWORK,tag);
    }

    /*
             * 解析json数据,
             */
    public static UpdateInfoBean getUpdataInfo(String json) {
        // Gson maps the body onto UpdateInfoBean. Parse errors are not caught here and go back to
        // the caller.
        Gson gson=new Gson();
        return gson.fromJson(json,UpdateInfoBean.class);
    }

    protected void showUpdataDialog() {
        AlertDialog.Builder builer = new AlertDialog.Builder(context);
        final AlertDialog dialog = builer.create();
        // setContentView is called after show because AlertDialog installs its own content when
        // first shown, which would replace a layout set earlier.
        dialog.show();
        dialog.setCanceledOnTouchOutside(false);

        Window window = dialog.getWindow();
        window.setContentView(R.layout.dialog_update);

        TextView title=(TextView)window.findViewById(R.id.title);
        title.setText(info.getTitle()+"("+info.getVersion()+")");
        TextView description=(TextView)window.findViewById(R.id.description);
        description.setText(info.getDescription());

        final CheckBox isAutoBox=(CheckBox)window.findViewById(R.id.isAuto);
        isAutoBox.setChecked(isAuto);

        TextView update = (TextView) window.findViewById(R.id.update);
        update.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The checkbox choice is saved only when the user taps update; cancelling keeps
                // the old setting.
                mSettingSp.updateAutoDown(isAutoBox.isChecked());
                isAuto=isAutoBox.isChecked();
                // Passing true means a progress dialog is shown for this download.
                downLoadApk(true);
                dialog.dismiss();
            }
        });
        TextView cancle = (TextView) window.findViewById(R.id.cancle);
        cancle.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }


    //得到系统连接管理器，判断网络是否可用，并记录是否为wifi
    public boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        isWifi=false;
        if (network != null) {
            // The type name is matched case-insensitively; any other network type leaves isWifi
            // false.
            if(network.getTypeName().equalsIgnoreCase("WIFI")){
                isWifi=true;
            }
            return network.isAvailable();
        } else {
            return false;
        }
    }


    /*
         * 从服务器中下载APK
         */
    protected void downLoadApk(final boolean isShow) {
        this.isShow=isShow;
        // Losing the network here is reported as GET_UNDATAINFO_ERROR, not DOWN_ERROR.
        if (!isNetworkConnected()) {
            Message msg = new Message();
            msg.what = VersionUpdate.GET_UNDATAINFO_ERROR;
            handler.sendMessage(msg);
            return;
        }
        // The flag is set before the file check, so an APK already on disk is installed at once
        // and the download loop starts with the flag true.
        isDownload=true;
        if (isShow){
            pd = new ProgressDialog(context);
            pd.setOnKeyListener(this);
            pd.setCanceledOnTouchOutside(false);
            pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            pd.setMessage("正在下载更新");
            pd.show();
        }

        // The cached file is looked up by info.getFilename(), while download() names the finished
        // file after the last segment of the URL. A reused APK is found only when the two names
        // match.
        File file = new File(Environment.getExternalStorageDirectory()+"/HXClub/apk/", info.getFilename());
        if(file.exists()){
            if(isDownload){
                installApk(file);
            }
            if(isShow){
                pd.dismiss();
            }
        }else{
            final File dir = new File(Environment.getExternalStorageDirectory()+"/HXClub/apk/");
            if (!dir.exists()) {
                dir.mkdirs();
            }
            apkurl=info.getUrl();
            new Thread() {
                @Override
                public void run() {
                    try {
                        File file =download(dir,apkurl);
                        // file is null when the download was stopped or failed. In the failure
                        // case download() has already posted DOWN_ERROR, so this catch handles
                        // errors from the sleep or the install.
                        if (isDownload&&file!=null) {
                            Thread.sleep(1000);
                            installApk(file);
                        }
                        if(isShow){
                            pd.dismiss();
                        }
                    } catch (Exception e) {
                        Message msg = new Message();
                        msg.what = DOWN_ERROR;
                        handler.sendMessage(msg);
                        e.printStackTrace();
                    }
                }


            }.start();
        }

    }

    String apkurl=null;

    /**
     * Writes to a temporary file named after the current milliseconds, then renames it after the
     * URL's last path segment. It returns null when stopped, and on any exception after posting
     * DOWN_ERROR.
     */
    public File download(File dir, String path){
        try{
            String tempName = String.valueOf(System.currentTimeMillis());
            File tf = new File(dir,tempName);

            FileOutputStream fos = new FileOutputStream(tf);
            URL url = new URL(path);
            HttpURLConnection conn = (HttpURLConnection)url.openConnection();
            conn.setConnectTimeout(5000);
            conn.setRequestMethod("GET");
            // Identity encoding keeps getContentLength equal to the bytes read, which the progress
            // bar uses as its maximum. It is -1 when the server sends no length.
            conn.setRequestProperty("Accept-Encoding", "identity");
            if(isShow){
                pd.setMax(conn.getContentLength());
            }

            InputStream is = conn.getInputStream();
            BufferedInputStream bis = new BufferedInputStream(is);

            byte[] buffer = new byte[1024];
            int len;
            int total = 0;
            // The read happens before the flag check, so a chunk read just after a stop is
            // dropped. With a 1024-byte buffer, progress advances by at most 1024 per loop.
            while((len=bis.read(buffer))!=-1&&isDownload){
                fos.write(buffer, 0, len);
                total += len;
                if(isShow){
                    pd.setProgress(total);
                }
            }
            fos.close();
            bis.close();
            is.close();
            // If the flag was cleared, the partial file is deleted and null is returned, so the
            // caller skips installing.
            if(isDownload){
                // substring keeps the leading slash. For example, path ".../files/app.apk" and dir
                // "/sdcard/HXClub/apk" give "/sdcard/HXClub/apk/app.apk".
                tf.renameTo(new File(dir.getAbsolutePath()+path.substring(path.lastIndexOf("/"))));
                return new File(dir.getAbsolutePath()+path.substring(path.lastIndexOf("/")));
            }else{
                CommonUtils.deleteFile(tf.getAbsolutePath());
                return null;
            }

        }catch (Exception e){
            Message msg = new Message();
            msg.what = DOWN_ERROR;
            handler.sendMessage(msg);
            return null;
        }
    }



    /**
     * 安装apk
     */
    protected void installApk(File file) {
        // An APK with a different package name or a different signature set is deleted and
        // reported as a download failure.
        if (!isSignedLikeInstalled(file)) {
            CommonUtils.deleteFile(file.getAbsolutePath());
            Message msg = new Message();
            msg.what = DOWN_ERROR;
            handler.sendMessage(msg);
            return;
        }
        Intent intent = new Intent();

        // 执行动作
        intent.setAction(Intent.ACTION_VIEW);
        // 在新任务中启动
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        Uri uri= CommonUtils.getUri(context,file);


        // On API 24 and later, the intent grants the installer read access to the URI from
        // CommonUtils.getUri.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
        {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }

        intent.setDataAndType(uri, "application/vnd.android.package-archive");

        // The installer starts in a new task, and the process is killed right after.
        context.startActivity(intent);
        android.os.Process.killProcess(android.os.Process.myPid()); //杀死软件
        if(acListerner!=null){
            acListerner.afterCheck();
        }
    }

    // 校验apk包名与签名是否与当前安装的应用一致
    private boolean isSignedLikeInstalled(File file) {
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
            // The archive is rejected if it cannot be parsed, carries no signatures, or names a
            // package other than this app's.
            if (archive == null || archive.signatures == null || archive.signatures.length == 0
                    || !context.getPackageName().equals(archive.packageName)) {
                return false;
            }
            PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            if (installed.signatures == null) {
                return false;
            }
            // Comparing as sets ignores order, so both sides must hold exactly the same
            // signatures. Any exception counts as a mismatch.
            return new HashSet<Signature>(Arrays.asList(archive.signatures))
                    .equals(new HashSet<Signature>(Arrays.asList(installed.signatures)));
        } catch (Exception e) {
            return false;
        }
    }

    // 获取软件版本名称
    private String getVersionName() throws Exception {
        // 获取packagemanager的实例
        PackageManager packageManager = context.getPackageManager();
        // getPackageName()是应用的包名，0表示不附加标志
        PackageInfo packInfo = packageManager.getPackageInfo(
                context.getPackageName(), 0);
        // getData compares this string with the server's version by exact string equality, so
        // "1.0" and "1.0.0" count as different.
        return packInfo.versionName;
    }


    public interface AfterCheckListener {
        public void afterCheck();
    }

    /**
     * setAcListerner sets this and returns this, so it can be chained before a check method.
     */
    AfterCheckListener acListerner=null;

    public VersionUpdate setAcListerner(AfterCheckListener newAcListerner) {
        acListerner=newAcListerner;
        return this;
    }


    /**
     * Static: it cancels every OkHttp request under tag on a new thread and clears the shared
     * isDownload flag. This stops a running download of any instance at its next chunk.
     */
    public static void finish() {
        new Thread(){
            public void run() {
                super.run();
                OkHttpUtils.cancleAll(tag);
            }
        }.start();

        isDownload=false;
    }
}
