/*
 * Lists price options, each row showing a price with a fixed suffix and a title. The row whose
 * price equals the adapter's current price string is highlighted. The caller passes that
 * selection, together with the list, to the constructor or to notifyDataSetChanged. A tap on a
 * row's price text reports the row's position through OnItemClick.
 */
package club.elnovia.hxclub.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import club.elnovia.hxclub.R;
import club.elnovia.hxclub.util.common.CommonUtils;

import java.util.ArrayList;

public class CoinAdapter extends BaseAdapter {


    Context context;
    ArrayList<CoinPriceBean> beans;
    OnItemClick mOnItemClick;
    /**
     * The currently selected price. Each row compares its own price to it by string equality, so a
     * null here leaves every row unselected.
     */
    String price;
    public CoinAdapter(Context context, ArrayList<CoinPriceBean> beans,String price,OnItemClick onItemClick){
        this.price = price;
        this.context=context;
        this.beans=beans;

        this.mOnItemClick=onItemClick;
    }
    public void notifyDataSetChanged(ArrayList<CoinPriceBean> beans,String price){
        this.price = price;
        this.beans=beans;
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return beans != null ? beans.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        return beans != null ? beans.get(i) : null;
    }

    @Override
    public long getItemId(int i) {
        return beans != null ? i : 0;
    }
    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        if(null == view){
            view = LayoutInflater.from(context).inflate(R.layout.item_coinprice,null);
            ViewHolder viewHolder=new ViewHolder();
            viewHolder.price=(TextView) view.findViewById(R.id.price);
            viewHolder.coin=(TextView) view.findViewById(R.id.coin);
            view.setTag(viewHolder);
        }
        ViewHolder  viewHolder=(ViewHolder)view.getTag();
        final CoinPriceBean bean=beans.get(i);
        // Rows with no price are not bound here: no text, colors or listener are set on them.
        if(null != bean && CommonUtils.isAvailable(bean.getPrice())){
            viewHolder.price.setText(bean.getPrice()+"元");
            viewHolder.coin.setText(bean.getTitle());
            changeShow(view,bean.getPrice(),viewHolder.coin,viewHolder.price);
            // Only the price text takes the click, not the whole row.
            viewHolder.price.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mOnItemClick.onItemClick(i);
                }
            });
        }
        return view;
    }

    private void changeShow(View view, String itemPrice, TextView tv_left, TextView tv_right){
        // Selected rows get the bg_c_r background with both texts white. Other rows get bg_g_str,
        // a 0xff888888 grey title and a 0xffff6666 red price. tv_left receives the coin view and
        // tv_right the price view.
        boolean isCheck = itemPrice.equals(price);
        view.setBackgroundResource(isCheck ? R.drawable.bg_c_r : R.drawable.bg_g_str);
        tv_left.setTextColor(isCheck ? 0xffffffff : 0xff888888);
        tv_right.setTextColor(!isCheck ? 0xffff6666 : 0xffffffff);
    }

    public class CoinPriceBean{
        private String title;
        private String price;

        public String getTitle() {
            return title;
        }

        public String getPrice() {
            return price;
        }
    }

    public interface OnItemClick{
        void onItemClick(int position);
    }

    public class ViewHolder{
        public TextView price;
        public TextView coin;
    }
}
