/*
 * Tab fragment that only shows the fragment_ty layout.
 */
package club.elnovia.hxclub.moudle.index;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import club.elnovia.hxclub.R;
import club.elnovia.hxclub.app.BaseIndexFragment;

/**
 * 调音标签页
 */
public class TyFragment extends BaseIndexFragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent, so the layout_ attributes on the layout's root are not
        // applied.
        return inflater.inflate(R.layout.fragment_ty, null);
    }
}
