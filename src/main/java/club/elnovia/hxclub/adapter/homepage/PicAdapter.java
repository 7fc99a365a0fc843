/*
 * Shows up to eight photo thumbnails in a four-column grid and, for the owner of the page, an
 * extra add tile that starts taking a photo. getCount, getItemViewType and getViewTypeCount each
 * depend on isSelf, so notifyDataSetChanged updates it together with the list. Photo tiles open
 * PhotoActivity at their index. The add tile goes through pickIMG, which asks for camera
 * permission on Android 6.0 and later before opening CameraDialog. The context is cast to Activity
 * in several places, so it must be one.
 */
package club.elnovia.hxclub.adapter.homepage;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import club.elnovia.hxclub.R;
import club.elnovia.hxclub.bean.gson.homepage.PhotoBean;
import club.elnovia.hxclub.moudle.person.HomepageFragment;
import club.elnovia.hxclub.moudle.person.photo.PhotoActivity;
import club.elnovia.hxclub.ui.dialog.CameraDialog;
import club.elnovia.hxclub.util.common.CommonUtils;
import club.elnovia.hxclub.util.common.ParamsUtil;
import club.elnovia.hxclub.util.imageloader.ImageLoaderHelper;

import java.util.ArrayList;

public class PicAdapter extends BaseAdapter {
    public Context context;
    // 照片
    public ArrayList<PhotoBean> beans;
    // 是模块主人
    boolean isSelf = false;

    public class ViewHolder {
        public ImageView pic;
    }

    public PicAdapter(Context context, ArrayList<PhotoBean> beans, boolean isSelf) {
        this.context = context;
        this.beans = beans;
        this.isSelf = isSelf;
    }

    /**
     * Sets isSelf before the list so the redraw that follows counts and types cells using both new
     * values.
     */
    public void notifyDataSetChanged(ArrayList<PhotoBean> beans, boolean isSelf) {
        this.isSelf = isSelf;
        this.beans = beans;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // 主人可以加图
        if (isSelf) {
            // Owner count is the photos plus the add tile while there are fewer than eight, capped
            // at eight: 3 photos give 4 cells with the add tile at position 3, and 8 or more
            // photos give 8 cells with no add tile.
            if (beans == null) {
                return 1;
            } else if (beans.size() < 8) {
                return beans.size() + 1;
            } else {
                return 8;
            }
        } else {
            // Visitors see only photos, also capped at eight.
            if (beans == null) {
                return 0;
            } else if (beans.size() < 8) {
                return beans.size();
            } else {
                return 8;
            }
        }
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself rather than a PhotoBean.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // 最大可绘制宽度
            int width = ParamsUtil.getWidth((Activity) context);
            // 横竖间距
            int gap = (int) context.getResources().getDimension(R.dimen.p05);
            int padding = (int) context.getResources().getDimension(R.dimen.p8);
            // Four equal columns: width minus the outer padding on both sides and three gaps. With
            // 1080 px, padding 24 and gap 3: (1080 - 48 - 9) / 4 = 255 after integer division.
            width = (width - padding * 2 - gap * 3) / 4;

            convertView = LayoutInflater.from(context).inflate(R.layout.item_pic, null);
            ViewHolder holder = new ViewHolder();
            holder.pic = (ImageView) convertView.findViewById(R.id.pic);
            // Square tiles: the computed column width is used for both sides.
            holder.pic.setLayoutParams(new LinearLayout.LayoutParams(width, width));

            convertView.setTag(holder);
        }
        ViewHolder holder = (ViewHolder) convertView.getTag();
        // 拍照
        if (getItemViewType(position) == 1) {
            // Type 1 is the add tile, which only the owner gets, at the position after the last
            // photo.
            holder.pic.setImageResource(R.drawable.add);
            holder.pic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pickIMG();
                }
            });
        } else {
            if (beans == null || position >= beans.size()) {
                // Not reached for counts built by getCount, because every type 0 position stays
                // below beans.size().
                CommonUtils.toast(context, "照片信息异常~");
            } else {
                PhotoBean bean = beans.get(position);
                ImageLoaderHelper.showImage(context, bean.getImgurl(), holder.pic);
                // PhotoActivity receives the full list and the tapped index, not just one photo.
                holder.pic.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 跳转浏览
                        PhotoActivity.newInstance(context, beans, position);
                    }
                });
            }
        }
        return convertView;
    }

    /**
     * 拍照
     */
    private void pickIMG() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int checkCAMERAPermission = ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA);
            if (checkCAMERAPermission != PackageManager.PERMISSION_GRANTED) {
                // Without the permission this tap only sends the request and does not open the
                // dialog; HomepageFragment.REQUEST_CODE_ASK_CAMERA identifies the result in the
                // activity's permission callback.
                ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.CAMERA}, HomepageFragment.REQUEST_CODE_ASK_CAMERA);
            } else {
                CameraDialog dialog = new CameraDialog((Activity) context, CameraDialog.TYPE_PHOTO, 0, 0, 0, 0);
                dialog.show();
            }
        } else {
            // Below Android 6.0 the permission is granted at install time, so the dialog opens
            // directly.
            CameraDialog dialog = new CameraDialog((Activity) context, CameraDialog.TYPE_PHOTO, 0, 0, 0, 0);
            dialog.show();
        }
    }

    @Override
    public int getViewTypeCount() {
        // There are two types only for the owner, matching the add tile returned by
        // getItemViewType.
        return isSelf ? 2 : 1;
    }

    @Override
    public int getItemViewType(int position) {
        int type = 0;
        if (isSelf) {
            if (beans == null || position >= beans.size()) {
                type = 1;
            } else {
                type = 0;
            }
        }
        return type;
    }


}
