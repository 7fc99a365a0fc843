/*
 * Drives a looping image carousel in a ViewPager, with a row of dot indicators. The input list is
 * padded with a copy of its last item in front and a copy of its first item at the end. The page
 * listener set up by the constructor jumps without animation from either copy to the matching real
 * page and keeps one dot activated. instantiateItem builds each banner page sized from the screen
 * width, and a tap routes by the item's type.
 */
package club.elnovia.hxclub.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import club.elnovia.hxclub.R;
import club.elnovia.hxclub.bean.gson.index.LunbotuBean;
import club.elnovia.hxclub.moudle.classes.ClassActivity;
import club.elnovia.hxclub.moudle.classes.ContentActivity;
import club.elnovia.hxclub.moudle.web.WebViewActivity;
import club.elnovia.hxclub.ui.materia.MaterialImageView;
import club.elnovia.hxclub.util.common.CommonUtils;
import club.elnovia.hxclub.util.common.ParamsUtil;
import club.elnovia.hxclub.util.imageloader.ImageLoaderHelper;

import java.util.ArrayList;

public class FirstPicPagerAdapter extends PagerAdapter {


    ArrayList<LunbotuBean> lunbotuBeans = new ArrayList<>();
    Context context;
    ViewPager pager;
    ViewGroup indicators;
    public FirstPicPagerAdapter(Context mContext, ArrayList<LunbotuBean> lunbotuBeans, ViewPager pager, ViewGroup indicators){
        this.context = mContext;
        // An empty or null list becomes one blank bean so the pager still has a page. With n > 1
        // items the list becomes [last, item0 … item(n-1), first], of size n + 2; for a, b, c that
        // is [c, a, b, c, a]. A single item is stored alone, without padding.
        if(null == lunbotuBeans || lunbotuBeans.size() == 0){
            this.lunbotuBeans.add(new LunbotuBean());
        }else{
            this.lunbotuBeans.clear();
            if(lunbotuBeans.size() > 1) {
                this.lunbotuBeans.add(lunbotuBeans.get(lunbotuBeans.size() - 1));
                this.lunbotuBeans.addAll(lunbotuBeans);
            }
            this.lunbotuBeans.add(lunbotuBeans.get(0));
        }
        this.indicators = indicators;
        this.pager = pager;
        initIndicators();
        initPageListener();
    }

    public void notifyDataSetChanged(ArrayList<LunbotuBean> lunbotuBeans){
        // Unlike the constructor, an empty or null update leaves the current pages as they are.
        if(null == lunbotuBeans || lunbotuBeans.size() == 0){
            return;
        }else{
            this.lunbotuBeans.clear();
            if(lunbotuBeans.size() > 1) {
                this.lunbotuBeans.add(lunbotuBeans.get(lunbotuBeans.size() - 1));
                this.lunbotuBeans.addAll(lunbotuBeans);
            }
            this.lunbotuBeans.add(lunbotuBeans.get(0));
        }
        initIndicators();
        super.notifyDataSetChanged();
    }

    private void initIndicators() {
        // Dots are rebuilt only when the padded list has more than three entries, meaning at least
        // two real items, and the dot count differs from the real item count, size - 2. One dot is
        // added per real item, the first is activated and the tracked index is reset to 0.
        if(indicators.getChildCount() != lunbotuBeans.size() - 2 && lunbotuBeans.size() > 3){
            indicators.removeAllViews();
            Resources res = indicators.getResources();
            int size = res.getDimensionPixelOffset(R.dimen.p8);
            int margin = res.getDimensionPixelOffset(R.dimen.p10);
            for (int i = 0; i < getCount() - 2; i++) {
                ImageView indicator = new ImageView(indicators.getContext());
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
                lp.setMargins(margin, 0, 0, 0);
                lp.gravity = Gravity.CENTER;
                indicator.setLayoutParams(lp);
                Drawable drawable = res.getDrawable(R.drawable.selector_indicator2);
                indicator.setImageDrawable(drawable);
                indicators.addView(indicator);
            }
            indicators.getChildAt(0).setActivated(true);
            mLastPosition = 0;
        }
    }
    /**
     * Index of the activated dot, counted over real items from 0 to n - 1.
     */
    private int mLastPosition;
    private void initPageListener() {
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int position) {
                // setActivated exists only from API 11, so below Honeycomb the dots are left
                // unchanged.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    // Skips the update when the tracked index has no matching dot, as for a list
                    // of fewer than two items, where initIndicators adds none.
                    if (mLastPosition < indicators.getChildCount()) {
                        indicators.getChildAt(mLastPosition).setActivated(false);
                        // Position 0 is the copy of the last item, so the pager jumps to the real
                        // last page at size - 2 and activates dot size - 3. The final position is
                        // the copy of the first item, so the pager jumps to page 1 and activates
                        // dot 0. For [c, a, b, c, a], selecting 0 jumps to page 3 with dot 2,
                        // selecting 4 jumps to page 1 with dot 0, and selecting 2 activates dot 1.
                        if (position == 0) {
                            pager.setCurrentItem(lunbotuBeans.size() - 2, false);
                            mLastPosition = lunbotuBeans.size() - 3;
                        } else if (position == lunbotuBeans.size() - 1) {
                            pager.setCurrentItem(1, false);
                            mLastPosition = 0;
                        } else {
                            mLastPosition = position - 1;
                        }
                        indicators.getChildAt(mLastPosition).setActivated(true);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }


    @Override
    public int getCount() {
        return null == lunbotuBeans ? -1 : lunbotuBeans.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

    @Override
    public View instantiateItem(ViewGroup container, int position) {
        View pageView = LayoutInflater.from(container.getContext()).inflate(R.layout.item_promotion , null);
        final TextView title = (TextView) pageView.findViewById(R.id.text);
        final MaterialImageView thumb = (MaterialImageView) pageView.findViewById(R.id.thumb);
        View shadow = pageView.findViewById(R.id.shadow);
        int screen = ParamsUtil.getScreenSize((Activity)context)[0];
        // This cast needs the context to be an Activity. The page is 32/75 of the screen width
        // tall and its bottom shadow 9/75: on a 1080-pixel-wide screen that is 1080 × 32 / 75 =
        // 460 and 1080 × 9 / 75 = 129 after integer division.
        int height = screen * 32 / 75;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, height);
        pageView.setLayoutParams(params);
        int shadowheight = screen * 9 / 75;
        RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, shadowheight);
        params2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        shadow.setLayoutParams(params2);
        final LunbotuBean icon = lunbotuBeans.get(position);
        // Only an item with a title gets its image, caption and click handler; other items show
        // the layout as inflated.
        if(CommonUtils.isAvailable(icon.getTitle())){
            title.setText(icon.getTitle());
            ImageLoaderHelper.showImage(context, icon.getImage(), thumb,R.drawable.bd_promotion,null);
            thumb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String type = icon.getType();
                    // "webview" and any unknown type open the url. "list" opens the category for
                    // catid, and "show" needs both catid and id to open the content screen. Each
                    // branch does nothing when its fields are missing, and a missing type falls
                    // back to the url.
                    if(CommonUtils.isAvailable(type)){
                        switch (type){
                            case "webview":
                                if (CommonUtils.isAvailable(icon.getUrl())) {
                                    WebViewActivity.newInstance(context, icon.getUrl(), icon.getTitle());
                                }
                                break;
                            case "list":
                                if(CommonUtils.isAvailable(icon.getCatid())){
                                    ClassActivity.newInstance(context,icon.getCatid());
                                }
                                break;
                            case "show":
                                if(CommonUtils.isAvailable(icon.getCatid()) && CommonUtils.isAvailable(icon.getId())){
                                    ContentActivity.newInstance(context,icon.getCatid(),icon.getId());
                                }
                                break;
                            default:
                                if(CommonUtils.isAvailable(icon.getUrl())){
                                    WebViewActivity.newInstance(context, icon.getUrl(), icon.getTitle());
                                }
                                break;
                        }
                    }else{
                        if (CommonUtils.isAvailable(icon.getUrl())) {
                            WebViewActivity.newInstance(context, icon.getUrl(), icon.getTitle());
                        }
                    }

                }
            });
        }
        container.addView(pageView);
        return pageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
