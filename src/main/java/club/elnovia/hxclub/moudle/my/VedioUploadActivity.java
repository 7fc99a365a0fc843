/*
 * Lets the user pick a video, uploads it through TXUGCPublish, and then saves it as a work with a
 * title and description. onCreate either finishes at once when the activity is brought to the
 * front, or builds the views and opens a video chooser. The chosen path is stored in mVideoPath,
 * and beginUpload first fetches a signature from the server and then calls publishVideo. The
 * activity is also the publish listener: progress updates the text, and a successful completion
 * stores mVideoId and mVideoURL and sets isComplete. Save is enabled only after a successful
 * upload with a non-empty title; its click posts the video fields to the work-add endpoint.
 */
package club.elnovia.hxclub.moudle.my;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import club.elnovia.hxclub.R;
import club.elnovia.hxclub.app.ImmesionWhiteActivity;
import club.elnovia.hxclub.bean.gson.ResultBean;
import club.elnovia.hxclub.bean.gson.UserBean;
import club.elnovia.hxclub.db.UserDAO;
import club.elnovia.hxclub.util.common.CommonUtils;
import club.elnovia.hxclub.util.common.Logger;
import club.elnovia.hxclub.util.okhttp.OkHttpUtils;
import club.elnovia.hxclub.videoupload.TXUGCPublish;
import club.elnovia.hxclub.videoupload.TXUGCPublishTypeDef;
import club.elnovia.hxclub.videoupload.demo.FileUtils;

import com.google.gson.Gson;

import java.util.HashMap;

import org.json.JSONObject;

public class VedioUploadActivity extends ImmesionWhiteActivity implements TXUGCPublishTypeDef.ITXVideoPublishListener{
    /**
     * Request code for the video chooser, checked in onActivityResult before the result is used.
     */
    public static final int REQUESTCODE = 1;
    private final static String                     TAG = VedioUploadActivity.class.getName();
    private TXUGCPublish                            mVideoPublish = null;//发布对象
    private String                                  mVideoPath;//视频路径
    private TextView                                mName;//视频名称
    private TextView                                mProgress;//上传进度
    private TextView                                mResultMsg;//上传结果
    private EditText mTitle;
    private EditText mDes;
    private TextView mSave;
    /**
     * Self-reference used as the Context inside anonymous listeners and network callbacks.
     */
    VedioUploadActivity mActivity;
    /**
     * Stays null until a successful onPublishComplete, and the save click posts nothing while it
     * is unavailable.
     */
    private String mVideoId;
    private String mVideoURL;
    public static void newInstance(Context context){
        Intent intent = new Intent(context,VedioUploadActivity.class);
        context.startActivity(intent);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity=this;
        int broughtToFrontFlag = getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT;
        // 被带到前台时直接关闭，否则初始化界面并选择视频
        if (broughtToFrontFlag != 0) {
            finish();
        } else {
            setContentView(R.layout.activity_uploadvedio);
            initView();
            // The chooser opens right away, and the upload only begins once a video comes back in
            // onActivityResult.
            chooseFile();
        }
    }
    private void initView(){
        mName = (TextView) findViewById(R.id.name);
        mProgress = (TextView) findViewById(R.id.progress);
        mResultMsg = (TextView) findViewById(R.id.result);
        mTitle= (EditText) findViewById(R.id.title);
        // Each edit of the title runs checkSave again, so the save button tracks both the title
        // and the upload state.
        mTitle.addTextChangedListener(mTextWatcher);
        mDes= (EditText) findViewById(R.id.des);
        mSave= (TextView) findViewById(R.id.save);
        mSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserBean user = UserDAO.getUser(mActivity);
                String title = mTitle.getText().toString();
                if(user!=null&&CommonUtils.isAvailable(user.getUserid())){
                    // If the title or the video id is missing, the click does nothing and shows no
                    // message.
                    if(CommonUtils.isAvailable(title)&&CommonUtils.isAvailable(mVideoId)){
                        String url="https://api.example/json/open/zuopinadd.php";
                        HashMap<String,String> map = new HashMap<>();
                        map.put("webid","12356");
                        map.put("port","android");
                        map.put("userid",user.getUserid());
                        map.put("authid",user.getAuthid());
                        map.put("videoid",mVideoId);
                        map.put("videourl",mVideoURL);
                        map.put("title",title);
                        // An empty description is replaced with a default text before it is sent.
                        map.put("desc",CommonUtils.isAvailable(mDes.getText().toString())?mDes.getText().toString():"暂无描述~");
                        Logger.d("misoshu:"+mDes.getText().toString());
                        connectNet(url, new OkHttpUtils.CallbackUI() {
                            @Override
                            public void onFailure(Exception e) {
                                if(e!=null&&CommonUtils.isAvailable(e.getMessage())){
                                    CommonUtils.toast(mActivity,"上传视频作品失败:"+e.getMessage());
                                }else{
                                    CommonUtils.toast(mActivity,"上传视频作品失败!");
                                }
                            }
                            @Override
                            public void onResponse(String result) throws Exception {
                                Logger.json(result);
                                ResultBean resultBean = new Gson().fromJson(result,ResultBean.class);
                                if(resultBean!=null&&CommonUtils.isAvailable(resultBean.getStatus())){
                                    // Status "0" broadcasts INFO_MODIFY and finishes the activity;
                                    // the server message is shown as a toast for any status that
                                    // is present, success or not.
                                    if(resultBean.getStatus().equals("0")){
                                        Intent intent = new Intent("INFO_MODIFY");
                                        sendBroadcast(intent);
                                        finish();
                                    }
                                    CommonUtils.toast(mActivity,resultBean.getMsg());
                                }
                            }
                        },map,0);
                    }
                }else{
                    // Without a valid stored user the screen shows a toast and closes instead of
                    // posting.
                    CommonUtils.toast(mActivity,"上传作品：登录状态失效");
                    finish();
                }
            }
        });
    }
    /**
     * 停止上传
     */
    private void pauseUpload() {
        //取消视频发布
        if (mVideoPublish != null) {
            // Cancels any publish still in progress; the null check covers the case where no
            // upload was ever started.
            mVideoPublish.canclePublish();
        }
    }
    /**
     * 开始上传
     */
    private void beginUpload() {
        mResultMsg.setText("上传结果:");
        mProgress.setText("准备中...");
        // The publisher is created once, reused by later uploads, and reports back to this
        // activity through the listener interface.
        if (mVideoPublish == null) {
            mVideoPublish = new TXUGCPublish(getApplicationContext(), "user_test");
            mVideoPublish.setListener(this);
        }

        UserBean user = UserDAO.getUser(mActivity);
        // The signature request needs a logged-in user; without one the activity finishes and
        // never uploads.
        if(user!=null&&CommonUtils.isAvailable(user.getUserid())){
            String url="https://api.example/json/open/cloud_signature.php";
            HashMap<String,String> map = new HashMap<>();
            map.put("webid","12356");
            map.put("port","android");
            map.put("userid",user.getUserid());
            map.put("authid",user.getAuthid());
            connectNet(url, new OkHttpUtils.CallbackUI() {
                @Override
                public void onFailure(Exception e) {
                    CommonUtils.toast(mActivity,"获取签名失败！");

                }
                @Override
                public void onResponse(String result) throws Exception {
                    // The publish signature is read from the "signature" field of the JSON
                    // response and passed to the publisher together with the chosen path.
                    String signature=new JSONObject(result).getString("signature");
                    TXUGCPublishTypeDef.TXPublishParam param = new TXUGCPublishTypeDef.TXPublishParam();
                    param.signature = signature;
                    param.videoPath = mVideoPath;
                    // A non-zero code means publishing did not start and is shown in the result
                    // text; otherwise progress and the result arrive through the listener
                    // callbacks.
                    int publishCode = mVideoPublish.publishVideo(param);
                    if (publishCode != 0) {
                        mResultMsg.setText("发布失败，错误码：" + publishCode);
                    }
                }
            },map,0);
        }else{
            finish();
        }
    }

    /**
     * 跳转到文件选择
     */
    private void chooseFile()
    {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("video/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        // Wrapping the request in a chooser with a null title lets the user pick which app
        // supplies the video.
        Intent wrapIntent = Intent.createChooser(intent, null);
        startActivityForResult(wrapIntent, REQUESTCODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //选择上传的视频文件并开始上传
        if (requestCode == REQUESTCODE && resultCode == Activity.RESULT_OK) {
            Uri uri = data.getData();
            String path = FileUtils.getRealPathFromUri(this, uri);
            mVideoPath = path;
            Logger.d("path:"+path);
            // The displayed name is the text after the last slash, for example
            // "/sdcard/DCIM/a.mp4" gives "a.mp4"; with no slash the label stays unchanged, but the
            // upload still begins.
            int index=path.lastIndexOf("/");
            if(index>-1){
                String name=path.substring(index+1);
                mName.setText("视频名称:"+name);
            }
            //开始上传视频
            beginUpload();
        }
    }

    @Override
    public void onPublishProgress(long uploadBytes, long totalBytes) {
        // The bytes are multiplied by 100 before dividing so the integer percent keeps its
        // precision: 512 of 2048 bytes gives 51200 / 2048 = 25%.
        mProgress.setText("上传进度:" +(100*uploadBytes)/totalBytes+"%");
    }
    /**
     * Reset to false by any failed completion, so a failed retry disables saving again.
     */
    boolean isComplete=false;
    @Override
    public void onPublishComplete(TXUGCPublishTypeDef.TXPublishResult result) {
        // A retCode of 0 shows a success text; any other code shows the publisher's descMsg.
        mResultMsg.setText("上传结果:"+(result.retCode == 0 ? "上传成功~" : result.descMsg));
        isComplete=result.retCode == 0;
        if(isComplete){
            mVideoId=result.videoId;
            mVideoURL=result.videoURL;
        }
        // The title may have been typed before the upload finished, so the save state is checked
        // again here.
        checkSave();
    }
    TextWatcher mTextWatcher=new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            checkSave();

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    private void checkSave() {
        String title = mTitle.getText().toString();
        // Both conditions must hold, for example a typed title with an unfinished upload leaves
        // the button disabled.
        mSave.setEnabled(isComplete&&CommonUtils.isAvailable(title));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Leaving the screen cancels an upload that is still running, so no listener callback
        // touches the destroyed views.
        pauseUpload();
    }
}
