/*
 * Feeds a grid of icon cells, each showing a rounded thumbnail and a caption from an IconBean,
 * sized so that five cells and six gaps fill the screen width. The constructor and
 * notifyDataSetChanged set the list. getView inflates a cell or reuses one through its ViewHolder.
 * The click handler bound in getView opens either a category screen or a web page, depending on
 * the bean's type.
 */
package club.elnovia.hxclub.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import club.elnovia.hxclub.R;
import club.elnovia.hxclub.bean.gson.index.IconBean;
import club.elnovia.hxclub.moudle.classes.ClassActivity;
import club.elnovia.hxclub.moudle.web.WebViewActivity;
import club.elnovia.hxclub.util.common.BitmapUtil;
import club.elnovia.hxclub.util.common.CommonUtils;
import club.elnovia.hxclub.util.common.ParamsUtil;

import com.joooonho.SelectableRoundedImageView;

import java.util.ArrayList;

public class ClassAdapter extends BaseAdapter {

    ArrayList<IconBean> icons = new ArrayList<>();
    Context context;

    public ClassAdapter(Context mContext,ArrayList<IconBean> icons){
        this.context = mContext;
        // A null or empty input is replaced by five blank IconBeans, so the view still has five
        // placeholder cells; getView binds a bean only when it carries a title or catname.
        if(null != icons && icons.size() != 0){
            this.icons = icons;
        }else{
            ArrayList<IconBean> defaults = new ArrayList<>();
            for (int i = 0; i < 5; i++) {
                defaults.add(new IconBean());
            }
            this.icons = defaults;
        }
    }

    public void notifyDataSetChanged(ArrayList<IconBean> icons){
        this.icons = icons;
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return null == icons ? -1 : icons.size();
    }

    @Override
    public Object getItem(int i) {
        return (null == icons || icons.size() == 0) ? null :icons.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        int padding = (int)context.getResources().getDimension(R.dimen.p10);
        ViewHolder viewHolder;
        if(view == null){
            viewHolder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.item_icon,null);
            viewHolder.thumb = (SelectableRoundedImageView)view.findViewById(R.id.thumb);
            viewHolder.text = (TextView)view.findViewById(R.id.text);
            // This cast needs the context to be an Activity. Each cell is (screen width - 6 ×
            // padding) / 5 wide: with a 1080-pixel screen and a 30-pixel padding, (1080 - 180) / 5
            // = 180 pixels square for the thumbnail, and the caption gets the same width.
            int screenSize = ParamsUtil.getWidth((Activity)context);
            int thumbSize = (screenSize - padding * 6) / 5;
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    thumbSize, thumbSize);
            viewHolder.thumb.setLayoutParams(params);
            LinearLayout.LayoutParams paramstext = new LinearLayout.LayoutParams(
                    thumbSize, LinearLayout.LayoutParams.WRAP_CONTENT);
            viewHolder.text.setLayoutParams(paramstext);
            view.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder)view.getTag();
        }
        final IconBean bean = icons.get(i);
        // A cell is bound only when the bean has a title or a catname, and the caption prefers the
        // title.
        if(null != bean && (CommonUtils.isAvailable(bean.getTitle()) || CommonUtils.isAvailable(bean.getCatname()))){
            viewHolder.text.setText(CommonUtils.isAvailable(bean.getTitle()) ? bean.getTitle() : bean.getCatname());
            BitmapUtil.roundRecImageView(context, viewHolder.thumb, bean.getImage());
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Type "list" opens the category screen for the bean's catid. Any other or
                    // missing type opens the bean's url in the web view, titled with the bean's
                    // title, and does nothing when there is no url.
                    String type = bean.getType();
                    if(CommonUtils.isAvailable(type) && type.equals("list")){
                        ClassActivity.newInstance(context,bean.getCatid());
                    }else {
                        if (CommonUtils.isAvailable(bean.getUrl())) {
                            WebViewActivity.newInstance(context, bean.getUrl(), bean.getTitle());
                        }
                    }
                }
            });

            // Once bound, the caption drops the fixed thumbnail width set at inflation, wraps its
            // text instead and takes its background from the translate color.
            LinearLayout.LayoutParams paramstext = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            viewHolder.text.setLayoutParams(paramstext);
            viewHolder.text.setBackgroundResource(R.color.translate);
        }
        return view;
    }



    public class ViewHolder{
        public SelectableRoundedImageView thumb;
        public TextView text;
    }
}
