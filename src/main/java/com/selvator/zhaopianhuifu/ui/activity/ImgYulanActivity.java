/*
 * Pages through recovered images in a ViewPager, starting at the image passed in the intent. The
 * first item of EXTRA_IMAGEINFO becomes the current image. If that image isPrice, the full
 * EXTRA_IMAGEINFO_ARRAYS list is loaded into imageInfos and the pager jumps to the image's
 * position; otherwise the activity finishes. Each page change updates currentPosition,
 * currentImageInfo, the "n/total" title and the select UI. On first launch, a one-time hint
 * overlay is shown.
 */
package com.selvator.zhaopianhuifu.ui.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selvator.zhaopianhuifu.R;
import com.selvator.zhaopianhuifu.entity.ImageInfo;
import com.selvator.zhaopianhuifu.itf.Filter;
import com.selvator.zhaopianhuifu.ui.fragment.YulanFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

public class ImgYulanActivity extends BaseActivity implements YulanFragment.OnYulanFragmentListener {

    private View cell_recover_bottom;
    private View cell_recover_loading_bottom;
    private ViewPager viewPager;
    private LinearLayout ll_xuanzhe, ll_huifu, ll_bottom;
    private TextView tv_xuanzhe, tv_yixuanzhe;
    /**
     * Zero-based; the title shows it plus one.
     */
    private AtomicInteger currentPosition = new AtomicInteger(0);
    private AppCompatActivity context;
    private ImageView iv_xuanzhe;
    private YulanPagerAdapter adapter;

    public static final String EXTRA_IMAGEINFO = "EXTRA_IMAGEINFO";
    public static final String EXTRA_IMAGEINFO_ARRAYS = "EXTRA_IMAGEINFO_ARRAYS";
    private AtomicReference<ImageInfo> currentImageInfo = new AtomicReference<ImageInfo>();
    /**
     * The adapter's data source; showCurrentPager replaces its whole contents.
     */
    private List<ImageInfo> imageInfos = new CopyOnWriteArrayList<ImageInfo>();
    private RelativeLayout rl_root;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_img_yulan);
        context = this;
        getSupportActionBar().setTitle("照片预览");

        if (getIntent() != null) {
            ArrayList<ImageInfo> currentImageInfos = getIntent().getParcelableArrayListExtra(EXTRA_IMAGEINFO);
            // The EXTRA_IMAGEINFO list is expected to hold at least one item.
            currentImageInfo.set(currentImageInfos.get(0));
        }

        initView();
        showRecoveryView();

        if (getIntent() != null) {

            // An image that is not isPrice closes the preview right away.
            if (currentImageInfo.get()!=null&&currentImageInfo.get().isPrice()) {
                ll_bottom.setVisibility(View.GONE);
                ArrayList<ImageInfo> allImageInfos = getIntent().getParcelableArrayListExtra(EXTRA_IMAGEINFO_ARRAYS);
                showCurrentPager(allImageInfos);
            } else {
                ll_bottom.setVisibility(View.VISIBLE);
                finish();
            }
        } else {
            finish();
        }
    }

    public AppCompatActivity activity() {
        return this;
    }

    private void initView() {
        rl_root = findViewById(R.id.rl_root);
        ll_bottom = findViewById(R.id.ll_bottom);
        viewPager = findViewById(R.id.viewPager);
        adapter = new YulanPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                currentPosition.set(position);
                currentImageInfo.set(imageInfos.get(position));
                // For example, position 2 of 10 images gives the title "3/10(张)".
                getSupportActionBar().setTitle((currentPosition.get() + 1) + "/" + imageInfos.size() + "(张)");
                // uiSelect and uiUnselect change the views only when tv_xuanzhe has been set.
                if (currentImageInfo.get().isSelect()) {
                    uiSelect();
                } else {
                    uiUnselect();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        SharedPreferences img_recover_config = context.getSharedPreferences("img_recover_config", MODE_PRIVATE);
        boolean yulan_first = img_recover_config.getBoolean("yulan_first", true);
        if (yulan_first) {
            // The flag is saved before the hint is shown, so the hint appears only once, even if
            // the user leaves without tapping it.
            img_recover_config.edit().putBoolean("yulan_first", false).apply();
            final View tishi = LayoutInflater.from(context).inflate(R.layout.yulan_tishi, null);
            View zhidao = tishi.findViewById(R.id.btn_zhidao);
            zhidao.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    rl_root.removeView(tishi);
                }
            });
            // Returning true consumes every touch, so the pager underneath cannot be swiped until
            // the button removes the overlay.
            tishi.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            rl_root.addView(tishi, lp);
        }
    }

    private void showLoadingView() {
        // The loading row is inflated once and reused.
        if (cell_recover_loading_bottom == null)
            cell_recover_loading_bottom = LayoutInflater.from(context).inflate(R.layout.cell_recover_loading_bottom, null);
        // Removing the children first detaches the reused view, because adding a view that already
        // has a parent throws.
        ll_bottom.removeAllViews();
        ll_bottom.addView(cell_recover_loading_bottom, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    private void showRecoveryView() {

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void uiUnselect() {
        if (tv_xuanzhe != null) {
            tv_xuanzhe.setText("选择");
            iv_xuanzhe.setBackgroundDrawable(getResources().getDrawable(R.drawable.img_select_all));
        }
    }

    private void uiSelect() {
        if (tv_xuanzhe != null) {
            tv_xuanzhe.setText("不选");
            iv_xuanzhe.setBackgroundDrawable(getResources().getDrawable(R.drawable.img_unselect_all));
            // Refreshes the pager so that its pages reflect the new selection state.
            adapter.notifyDataSetChanged();
        }
    }

    private void selectImage() {
        // The button's current label decides the action: the label "选择" selects and any other
        // label unselects.
        if ("选择".equals(tv_xuanzhe.getText().toString())) {
            select();
        } else {
            unselect();
        }
    }

    private void select() {

    }

    private void unselect() {

    }

    @Override
    public void onYulanSelect(boolean b, int position) {
        if (b) select();
        else unselect();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    /**
     * Returns 0 for a null or empty list; otherwise filter must be non-null.
     */
    private int listCount(List<ImageInfo> imageInfos, Filter<ImageInfo> filter) {
        int count = 0;
        if (imageInfos != null && !imageInfos.isEmpty()) {
            for (ImageInfo imageInfo : imageInfos) {
                if (filter.accept(imageInfo)) {
                    count++;
                }
            }
        }
        return count;
    }


    public void showSelectPhotoCount() {
    }

    /**
     * Returns the index of the first element equal to currentImageInfo by equals(), or -1 for a
     * null, empty or non-matching list; for example, a match at the third element gives 2.
     */
    private int findPosition(List<ImageInfo> imageInfos, ImageInfo currentImageInfo) {
        int p = -1;
        if (imageInfos == null || imageInfos.size() == 0) return -1;
        for (int i = 0; i < imageInfos.size(); i++) {
            ImageInfo imageInfo = imageInfos.get(i);
            if (imageInfo.equals(currentImageInfo)) {
                p = i;
                break;
            }
        }

        return p;
    }

    private class YulanPagerAdapter extends FragmentStatePagerAdapter {

        /**
         * Live fragments keyed by position. getItem reuses an entry, and destroyItem drops it so
         * the fragment is rebuilt on return.
         */
        private Map<Integer, YulanFragment> fragments = new HashMap<Integer, YulanFragment>();

        public YulanPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            fragments.remove(position);
        }

        @Override
        public int getCount() {
            if (imageInfos == null || imageInfos.size() == 0) return 0;
            return imageInfos.size();
        }

        public void updateChecked(boolean checked, int currentPosition) {
            // Reaches only fragments that have not been destroyed; other positions are ignored.
            YulanFragment yulanFragment = fragments.get(currentPosition);
            if (yulanFragment != null) {
                yulanFragment.updateChecked(checked);
            }
        }

        @Override
        public Fragment getItem(int position) {
            if (fragments.get(position) != null) return fragments.get(position);
            YulanFragment yulanFragment = YulanFragment.newInstance(imageInfos.get(position), position);
            fragments.put(position, yulanFragment);
            return yulanFragment;
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }
    }

    private void showCurrentPager(@Nullable List<ImageInfo> imageInfos) {
        // A null or empty list leaves the current contents untouched and returns.
        if (imageInfos != null && imageInfos.size() != 0) {
            this.imageInfos.clear();
            this.imageInfos.addAll(imageInfos);
        } else {
            return;
        }

        // The adapter is notified before setCurrentItem so the pager knows the new count before it
        // moves.
        adapter.notifyDataSetChanged();

        int p = findPosition(this.imageInfos, currentImageInfo.get());
        // If the current image is not in the list, the pager stays at its current item and the
        // title is not updated.
        if (p < 0){
            return;
        }
        viewPager.setCurrentItem(p);
        currentPosition.set(p);
        getSupportActionBar().setTitle((currentPosition.get() + 1) + "/" + this.imageInfos.size() + "(张)");
    }
}
