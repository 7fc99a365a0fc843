/*
 * Binds VedioBean entries into video cards sized three across, each showing a title and a rounded
 * thumbnail loaded through BitmapUtil. Tapping a card opens VideoShowActivity for the stored space
 * id and the video's id. The context must be a BaseActivity because the constructor casts it.
 */
package club.elnovia.hxclub.adapter.homepage;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import club.elnovia.hxclub.R;
import club.elnovia.hxclub.app.BaseActivity;
import club.elnovia.hxclub.bean.gson.homepage.VedioBean;
import club.elnovia.hxclub.moudle.person.vedio.VideoShowActivity;
import club.elnovia.hxclub.util.common.BitmapUtil;
import club.elnovia.hxclub.util.common.CommonUtils;
import club.elnovia.hxclub.util.common.ParamsUtil;

import com.bumptech.glide.Glide;
import com.joooonho.SelectableRoundedImageView;

import java.util.ArrayList;

/**
 * 主页模块 -- 视频模块
 */

public class VideoAdapter extends BaseAdapter {
    // 空间id
    String spaceid;
    // 上下文对象
    BaseActivity context;
    // 视频
    ArrayList<VedioBean> beans;

    public VideoAdapter(Context context, String spaceid, ArrayList<VedioBean> beans) {
        this.spaceid = spaceid;
        // Throws ClassCastException for any other context type.
        this.context = (BaseActivity) context;
        this.beans = beans;
    }

    public void notifyDataSetChanged(ArrayList<VedioBean> beans) {
        this.beans = beans;
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return beans != null ? beans.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return beans != null ? beans.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // Positions serve as ids.
        return beans != null ? position : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_vedio, null);
            ViewHolder holder = new ViewHolder();
            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.thumb = (SelectableRoundedImageView) convertView.findViewById(R.id.thumb);

            // 设置图片比例
            int screenWidth = ParamsUtil.getWidth(context);
            // 间距
            float margin = context.getResources().getDimension(R.dimen.p10) * 4;

            // Three thumbnails share the screen width minus four margins; with a 1080 px screen
            // and p10 at 30 px, (1080 - 120) / 3 = 320 px wide and 320 * 3 / 4 = 240 px high.
            int width = (int) ((screenWidth - margin) / 3);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, width * 3 / 4);
            holder.thumb.setLayoutParams(params);
            convertView.setTag(holder);
        }
        ViewHolder holder = (ViewHolder) convertView.getTag();
        // Reached only for positions below getCount, so beans is non-null.
        final VedioBean bean = beans.get(position);
        // A card is only bound when the video has a usable id, which the tap passes on to the
        // player screen.
        if (bean != null && CommonUtils.isAvailable(bean.getId())) {
            holder.title.setText(bean.getTitle());

            BitmapUtil.roundRecImageView(context, holder.thumb, bean.getVideothumb());
            // The whole card is the tap target.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 完整播放界面
                    VideoShowActivity.newInstance(context, spaceid, bean.getId());
                }
            });
        } else {
            // Resetting the title, the pending image load and the listener keeps a recycled card
            // from showing or opening a previous video.
            holder.title.setText(null);
            Glide.clear(holder.thumb);
            convertView.setOnClickListener(null);
        }
        return convertView;
    }

    /**
     * 缓存对象
     */
    public class ViewHolder {
        public SelectableRoundedImageView thumb;
        public TextView title;
    }
}
