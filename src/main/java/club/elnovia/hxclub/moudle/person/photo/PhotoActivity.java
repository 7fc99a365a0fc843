/*
 * Shows the photos passed in the launching intent in a swipeable pager, starting at a given index,
 * with an "n/total" page label and a save button. onCreate reads the intent extras, builds the
 * views around an empty adapter and switches to the black full-screen style. Only then does it
 * hand the photo list to the adapter and jump to the start index. The field current holds the
 * selected page and is shared by the page listener, the label and the save button. A touch the
 * pager reports as intercepted, or the back key, closes the screen.
 */
package club.elnovia.hxclub.moudle.person.photo;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import club.elnovia.hxclub.R;
import club.elnovia.hxclub.adapter.SamplePagerAdapter;
import club.elnovia.hxclub.app.ImmesionWhiteActivity;
import club.elnovia.hxclub.bean.gson.homepage.PhotoBean;
import club.elnovia.hxclub.ui.photoview.HackyViewPager;
import club.elnovia.hxclub.ui.photoview.PhotoView;

import java.util.ArrayList;

public class PhotoActivity extends ImmesionWhiteActivity {


    PhotoActivity mActivity;
    //============================《常规对象》===============================
    //控件对象
    View contentView;
    HackyViewPager mViewPager;
    View pageView;
    TextView pageIndicator;
    TextView saveBar;
    //数据对象
    ArrayList<PhotoBean> photoes;
    /**
     * Starts at -1; initData replaces it with the "index" extra, or 0 when that extra is absent.
     */
    int current = -1;

    SamplePagerAdapter mAdapter;

    //============================《自定义函数》===============================
    public static void newInstance(Context context, ArrayList<PhotoBean> photoes,int index) {
        Intent intent = new Intent(context, PhotoActivity.class);
        intent.putExtra("photoes",photoes);
        intent.putExtra("index",index);
        context.startActivity(intent);
    }

    //============================《系统函数》===============================
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this;
        setContentView(R.layout.activity_score);
        // initView must run before updateView, because updateView uses the adapter, pager and
        // label that initView creates.
        initData();
        initView();
        updateView();
    }

    private void initData() {
        // Stays null when the extra is missing; updateView then returns at once and the adapter
        // stays empty.
        photoes = (ArrayList<PhotoBean>) getIntent().getSerializableExtra("photoes");
        current = getIntent().getIntExtra("index",0);
    }

    private void initView() {
        contentView = findViewById(R.id.contentview);
        mViewPager = (HackyViewPager) findViewById(R.id.viewpager);
        // The adapter starts with an empty list; updateView supplies the real photos after big()
        // has been applied to it.
        mAdapter = new SamplePagerAdapter(mActivity, new ArrayList<PhotoBean>());
        mViewPager.setAdapter(mAdapter);
        mViewPager.setOnInterceptListener(new HackyViewPager.OnInterceptListener() {
            @Override
            public void onInterceptTouch() {
                // Closes the screen whenever the pager reports an intercepted touch.
                finish();
            }
        });
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                current = position;
                // The label is 1-based: selecting position 2 of 5 photos shows 3/5.
                pageIndicator.setText(current != -1 ? (current + 1 + "/" + photoes.size()) : "0/0");
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        pageView = findViewById(R.id.pageview);
        pageIndicator = (TextView) findViewById(R.id.page);
        saveBar = (TextView) findViewById(R.id.save);
        saveBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The bounds check keeps a stale index from reaching the save; the image itself is
                // taken from the adapter's current page view, not looked up by index.
                if (current != -1 && current < photoes.size()) {
                    PhotoView photo = (PhotoView) mAdapter.getCurrentView().findViewById(R.id.pic);
                    SaveManager.save(mActivity,photo);
                }
            }
        });

        big();
    }

    private void updateView() {
        if (photoes == null) {
            return;
        }
        // The adapter gets the list before setCurrentItem so that the target page exists; an empty
        // list returns before the label and the position are set.
        mAdapter.notifyDataSetChanged(photoes);
        if (photoes == null || photoes.size() == 0) {
            return;
        }
        pageIndicator.setText(current != -1 ? (current + 1 + "/" + photoes.size()) : "0/0");
        mViewPager.setCurrentItem(current);
    }

    /**
     * Applies the full-screen look: the adapter is switched with true, the pager turns black and
     * the page bar takes its enlarged style.
     */
    private void big() {
        mAdapter.notifyDataSetChanged(true);
        mViewPager.setBackgroundResource(R.color.black);
        updatePageView(true);
    }

    /**
     * With true the bar gets p10 padding at top and bottom, a visible save button, a dimmed
     * background and a plain label. With false the save button is hidden, the bar is cleared, the
     * label gets its own background and the padding is zero.
     */
    private void updatePageView(boolean isBig) {
        int padding = 0;
        if (isBig) {
            padding = (int) getResources().getDimension(R.dimen.p10);
            saveBar.setVisibility(View.VISIBLE);
            pageView.setBackgroundResource(R.color.black_unt_60);
            pageIndicator.setBackgroundResource(R.color.translate);
        } else {
            saveBar.setVisibility(View.GONE);
            pageView.setBackgroundResource(R.color.translate);
            pageIndicator.setBackgroundResource(R.drawable.bg_page);
        }
        pageView.setPadding(0, padding, 0, padding);
    }

    /**
     * Back closes the screen directly.
     */
    @Override
    public void onBackPressed() {
        finish();
    }
}
