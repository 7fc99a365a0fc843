/*
 * Shows the signed-in user's photos in a two-column staggered grid loaded from a photo endpoint,
 * and uploads new pictures taken with the camera or picked from the gallery. initData posts the
 * user's id and auth id through connectNet and hands the parsed list to PicManagerAdapter.
 * onActivityResult turns a returned picture into a Bitmap and passes it to updatePic, which
 * uploads it with ImageUploader. Both the adapter's callback and updatePic's success callback
 * broadcast PHOTO_MODIFY and call initData again, so the grid reloads after each change. A granted
 * REQUEST_CODE_ASK_CAMERA permission result opens a CameraDialog.
 */
package club.elnovia.hxclub.moudle.my;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;

import club.elnovia.hxclub.R;
import club.elnovia.hxclub.adapter.PicManagerAdapter;
import club.elnovia.hxclub.app.ImmesionWhiteActivity;
import club.elnovia.hxclub.bean.gson.PicManagerBean;
import club.elnovia.hxclub.bean.gson.UserBean;
import club.elnovia.hxclub.db.UserDAO;
import club.elnovia.hxclub.moudle.upload.ImageUploader;
import club.elnovia.hxclub.ui.dialog.CameraDialog;
import club.elnovia.hxclub.util.common.BitmapUtil;
import club.elnovia.hxclub.util.common.CommonUtils;
import club.elnovia.hxclub.util.okhttp.OkHttpUtils;

import com.google.gson.Gson;

import java.io.File;
import java.util.HashMap;

public class PhotoManagerActivity extends ImmesionWhiteActivity {
     RecyclerView recyclerView;
     StaggeredGridLayoutManager layoutManager;
     /**
      * Self-reference used as the Context inside anonymous callbacks and when building the
      * CameraDialog.
      */
     PhotoManagerActivity activity;
     PicManagerAdapter adapter;
    /**
     * Action string broadcast after each successful upload from this screen, whether it starts in
     * the adapter or in updatePic.
     */
    public final static String PHOTO_MODIFY="PHOTO_MODIFY";
    /**
     * Matched in onRequestPermissionsResult; any other request code goes to the superclass.
     */
    public static final int REQUEST_CODE_ASK_CAMERA = 902;

     public static void newInstance(Context context){
        Intent intent = new Intent(context,PhotoManagerActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photomanager);
        activity=this;
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        layoutManager = new StaggeredGridLayoutManager(2,StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        // The adapter starts with null data and is filled by initData; its success callback
        // refreshes the grid the same way updatePic does.
        adapter=new PicManagerAdapter(this,null, new ImageUploader.Callback() {
            @Override
            public void onSuccess() {
                sendBroadcast(new Intent(PHOTO_MODIFY));
                initData();
            }

            @Override
            public void onFailure() {
            }
        });
        recyclerView.setAdapter(adapter);
        // The p5 dimension is converted to pixels and truncated to int before it becomes the
        // spacing on every side.
        PhotoManagerActivity.SpacesItemDecoration decoration=new PhotoManagerActivity.SpacesItemDecoration((int)getResources().getDimension(R.dimen.p5));
        recyclerView.addItemDecoration(decoration);
        initData();
    }

    private void initData() {
        UserBean user = UserDAO.getUser(this);
        // Without a stored user that has a usable user id, nothing is requested and the grid keeps
        // its current contents.
        if(user!=null&&CommonUtils.isAvailable(user.getUserid())){
            String url="https://api.example/json/open/photo.php";
            HashMap<String,String> map = new HashMap<>();
            map.put("webid","12356");
            map.put("port","android");
            map.put("userid",user.getUserid());
            map.put("authid",user.getAuthid());
            connectNet(url, new OkHttpUtils.CallbackUI() {
                @Override
                public void onFailure(Exception e) {
                    CommonUtils.toast(PhotoManagerActivity.this,"获取照片信息失败~");
                }

                @Override
                public void onResponse(String result) throws Exception {
                    PicManagerBean bean = new Gson().fromJson(result,PicManagerBean.class);
                    // The list reaches the adapter only when the parsed bean, its list and its num
                    // field are all present; otherwise the grid is left unchanged.
                    if(bean!=null&&bean.getList()!=null&&CommonUtils.isAvailable(bean.getNum())){
                        adapter.notifyDataSetChanged(bean.getList());
                    }
                }
            },map,0);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK results are handled, but super.onActivityResult still runs for every
        // result.
        if (resultCode == Activity.RESULT_OK)
        switch (requestCode) {
            case 1010:
                // The camera branch always reads the fixed file camera.jpg at the external storage
                // root, so the capture must have been written to exactly that file.
                Uri uri = CommonUtils.getUri(this, new File(Environment.getExternalStorageDirectory(), "camera.jpg"));
                Bitmap bitmap = BitmapUtil.decodeUriAsBitmap(this, uri);
                updatePic(bitmap);
                break;
            case 1011:
                try {
                    // Any exception while resolving the path or decoding the picture, including a
                    // failed query, is caught below and reported with a toast.
                    Uri selectedImage = data.getData();
                    String[] filePathColumn = { MediaStore.Images.Media.DATA };
                    Cursor cursor = this.getContentResolver().query(selectedImage, filePathColumn, null, null, null);
                    String picturePath;
                    try {
                        // The path comes from the MediaStore DATA column of the first row; the
                        // finally block closes the cursor even if reading the column throws.
                        cursor.moveToFirst();
                        int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                        picturePath = cursor.getString(columnIndex);
                    } finally {
                        cursor.close();
                    }
                    Bitmap bitmap1 = BitmapFactory.decodeFile(picturePath);
                    updatePic(bitmap1);
                }catch (Exception e){
                    CommonUtils.toast(this,"图片选择异常！！");
                }
                break;
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void updatePic(final Bitmap bitmap){
        ImageUploader.Callback callback = new ImageUploader.Callback() {
            @Override
            public void onSuccess() {
                hideLoadding();
                // The bitmap is recycled only after a successful upload, and the isRecycled check
                // keeps it from being recycled twice; on failure it is kept.
                if(bitmap!=null&&!bitmap.isRecycled()){
                    bitmap.recycle();
                }
                System.gc();
                sendBroadcast(new Intent(PHOTO_MODIFY));
                initData();
            }

            @Override
            public void onFailure() {
                // On failure only the loading indicator is hidden, and the grid is not reloaded.
                CommonUtils.toast(activity,"上传照片失败");
                hideLoadding();
            }
        };
        ImageUploader.upload(activity,"photo",bitmap,callback);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode , @NonNull String[] permissions , @NonNull int[] grantResults){
        switch (requestCode){
            case REQUEST_CODE_ASK_CAMERA:
                // An empty grantResults array means the request was interrupted, so it counts as a
                // refusal, the same as a denial.
                if(grantResults.length>0&&grantResults[0]== PackageManager.PERMISSION_GRANTED){
                    CameraDialog cameraDialog=new CameraDialog(activity, CameraDialog.TYPE_PHOTO, 0, 0, 0, 0);
                    cameraDialog.show();
                }else{
                    CommonUtils.toast(this,getString(R.string.permission_refused));
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;

        }
    }

    /**
     * Adds the same spacing on the left, right and bottom of every item, and on top for adapter
     * position 0 only.
     */
    public class SpacesItemDecoration extends RecyclerView.ItemDecoration {

        private int space;

        public SpacesItemDecoration(int space) {
            this.space = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view,
                                   RecyclerView parent, RecyclerView.State state) {
            outRect.left = space;
            outRect.right = space;
            outRect.bottom = space;

            // Add top margin only for the first item to avoid double space between items
            if (parent.getChildAdapterPosition(view) == 0) {
                outRect.top = space;
            }
        }
    }
}
