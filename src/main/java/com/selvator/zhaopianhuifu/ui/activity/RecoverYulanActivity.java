/*
 * Shows the scanned images held in ImageScanViewModel as swipeable preview pages, and lets the
 * user select or unselect the current image and start recovery through PayViewModel. onCreate
 * builds both view models and registers their observers before building the views, then picks the
 * bottom bar (loading or recovery) and jumps the pager to the index passed in the intent. The
 * image-list and scan-state observers keep the page count, the title, the bottom bar and the
 * selection text in step with the scan. State shared across these paths is the current page index,
 * the image shown on it, and the page count that the adapter reports.
 */
package com.selvator.zhaopianhuifu.ui.activity;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProvider;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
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
import com.selvator.zhaopianhuifu.entity.ImageScan;
import com.selvator.zhaopianhuifu.itf.Filter;
import com.selvator.zhaopianhuifu.ui.ImageRecoverApplication;
import com.selvator.zhaopianhuifu.ui.fragment.YulanFragment;
import com.selvator.zhaopianhuifu.viewmodel.ImageScanViewModel;
import com.selvator.zhaopianhuifu.viewmodel.PayViewModel;
import com.obleren.unqlite.UnqliteArray;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

/**
 * @ClassName: RecoverYulanActivity
 * @Description: 恢复预览界面
 */
public class RecoverYulanActivity extends BaseActivity implements
        YulanFragment.OnYulanFragmentListener {

    /**
     * ImageInfo在list中的位置索引
     */
    public static final String EXTRA_IMAGEINFO_POINT = "EXTRA_IMAGEINFO_POINT";
    private AppCompatActivity context;
    private ViewModelProvider provider;
    private ImageScanViewModel imageScanViewModel;
    private RelativeLayout rl_root;
    private LinearLayout ll_bottom;
    private LinearLayout ll_huifu;
    private LinearLayout ll_xuanzhe;
    private TextView tv_xuanzhe;
    private TextView tv_yixuanzhe;
    private ImageView iv_xuanzhe;
    private View cell_recover_bottom;
    private View cell_recover_loading_bottom;
    private ViewPager viewPager;
    private YulanPagerAdapter adapter;
    /**
     * Index of the page being shown; set from the intent extra in onCreate and from
     * onPageSelected, and used by select and unselect to address the view model and the cached
     * fragment.
     */
    private AtomicInteger currentPosition = new AtomicInteger(0);
    private PayViewModel payViewModel;
    private ViewModelProvider payProvider;

    /**
     * Image on the current page; stays null until showCurrentPager or onPageSelected sets it, and
     * showSelectPhotoCount shows nothing while it is null.
     */
    private AtomicReference<ImageInfo> currentImageInfo = new AtomicReference<>();
    /**
     * Page count that the adapter's getCount returns; it is refreshed from the view model's list
     * size before each notifyDataSetChanged so the pager sees new pages.
     */
    private AtomicInteger count = new AtomicInteger(0);

    /**
     * 寻找ImageInfos list中指定的Image实体所对应的索引
     *
     * @param infos
     * @param info
     * @return
     */
    private int findPosition(List<ImageInfo> infos, ImageInfo info) {
        int position = -1;
        if (infos == null || infos.size() == 0) {
            return position;
        }
        for (int i = 0; i < infos.size(); i++) {
            if (infos.get(i).equals(info)) {
                position = i;
                break;
            }
        }
        return position;
    }

    private void initView() {
        rl_root = findViewById(R.id.rl_root);
        ll_bottom = findViewById(R.id.ll_bottom);
        viewPager = findViewById(R.id.viewPager);
        adapter = new YulanPagerAdapter(this.getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The title reads "index+1/size(张)", so page 2 of a 10-image list shows "3/10(张)";
                // the select button then mirrors the image's isSelect flag.
                currentPosition.set(position);
                currentImageInfo.set((ImageInfo) imageScanViewModel.getImageInfoData().getValue().get(position));
                getSupportActionBar().setTitle((currentPosition.get() + 1) + "/" + imageScanViewModel.getImageInfoData().getValue().size() + "(张)");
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
        // The first-run flag is cleared before the hint is shown, so the hint overlay appears only
        // on the first preview opened with this preferences file.
        SharedPreferences defaultSharedPreferences = context.getSharedPreferences("img_recover_config", MODE_PRIVATE);
        boolean first = defaultSharedPreferences.getBoolean("yulan_first", true);
        if (first){
            defaultSharedPreferences.edit().putBoolean("yulan_first", false).apply();
            final  View tishi = LayoutInflater.from(context).inflate(R.layout.yulan_tishi, null);
            tishi.findViewById(R.id.btn_zhidao).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    rl_root.removeView(tishi);
                }
            });
            // 拦截触摸，避免提示层下方的页面响应
            tishi.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
            // The hint covers the whole root layout and swallows touches until its button removes
            // it.
            rl_root.addView(tishi, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    private void initViewModel() {
        // Both view models are scoped to this activity and built by factories that take the
        // application instance; subViewModel must run after both exist.
        provider = ViewModelProviders.of(this, new ImageScanViewModel.ImageInfoFactory(ImageRecoverApplication.getInstance()));
        imageScanViewModel = provider.get(ImageScanViewModel.class);
        payProvider = ViewModelProviders.of(this, new PayViewModel.PayViewModelFactory(ImageRecoverApplication.getInstance()));
        payViewModel = payProvider.get(PayViewModel.class);
        subViewModel();
    }

    /**
     * Counts the items the filter accepts and returns 0 for a null or empty list without calling
     * the filter.
     */
    private int listCount(List<ImageInfo> infos, Filter<ImageInfo> filter) {
        int c = 0;
        if (infos == null || infos.isEmpty()) {
            return c;
        }
        for (ImageInfo info : infos) {
            if (filter.accept(info)) {
                c++;
            }
        }
        return c;
    }

    /**
     * The button changes first, then the view model's selection and the fragment's check mark, and
     * the count text comes last so it reads the updated selection count.
     */
    private void select() {
        uiSelect();
        imageScanViewModel.selectImageInfo(true, currentPosition.get());
        adapter.updateChecked(true, currentPosition.get());
        showSelectPhotoCount();
    }

    /**
     * Chooses the action by the button label: "选择" means the current image is unselected, so it is
     * selected; any other label unselects it.
     */
    private void selectImage() {
        String s = tv_xuanzhe.getText().toString();
        if ("选择".equals(s)) {
            select();
        } else {
            unselect();
        }
    }

    /**
     * A null list is ignored. setCurrentItem runs before the size check, and the image is read
     * only when the position is inside the list.
     */
    private void showCurrentPager(UnqliteArray infos) {
        if (infos != null) {
            viewPager.setCurrentItem(currentPosition.get());
            // setCurrentItem reports no page change for the page already shown, such as the first
            // one when the preview opens there, so the shown image and its button are read here.
            if (currentPosition.get() < infos.size()) {
                currentImageInfo.set((ImageInfo) infos.get(currentPosition.get()));
                if (currentImageInfo.get().isSelect()) {
                    uiSelect();
                } else {
                    uiUnselect();
                }
            }
            getSupportActionBar().setTitle((currentPosition.get() + 1) + "/" + infos.size() + "(张)");
            showSelectPhotoCount();
        }
    }


    /**
     * The loading bar is inflated once and reused; clearing ll_bottom first keeps exactly one bar
     * in it.
     */
    private void showLoadingView() {
        if (cell_recover_loading_bottom == null) {
            cell_recover_loading_bottom = LayoutInflater.from(context).inflate(R.layout.cell_recover_loading_bottom, null);
        }
        ll_bottom.removeAllViews();
        ll_bottom.addView(cell_recover_loading_bottom, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    }

    /**
     * The recovery bar is inflated and wired only on its first call, so tv_xuanzhe, iv_xuanzhe and
     * tv_yixuanzhe are null until then, which is why the UI helpers check for null.
     */
    private void showRecoveryView() {
        if (cell_recover_bottom == null) {
            cell_recover_bottom = LayoutInflater.from(context).inflate(R.layout.cell_recover_bottom, null);
            ll_xuanzhe = cell_recover_bottom.findViewById(R.id.ll_xuanzhe);
            ll_huifu = cell_recover_bottom.findViewById(R.id.ll_huifu);
            tv_xuanzhe = cell_recover_bottom.findViewById(R.id.tv_xuanzhe);
            tv_xuanzhe.setText("选择");
            tv_yixuanzhe = cell_recover_bottom.findViewById(R.id.tv_yixuanzhe);
            iv_xuanzhe = cell_recover_bottom.findViewById(R.id.iv_xuanzhe);
            ll_xuanzhe.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectImage();
                }
            });
            ll_huifu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the whole image list and the selected indexes from the view model to
                    // recoverPay.
                    UnqliteArray infos = imageScanViewModel.getImageInfoData().getValue();
                    List<Integer> selectedPositions = imageScanViewModel.selectIndexArray();
                    payViewModel.recoverPay(context, infos, selectedPositions);
                }
            });
        }
        ll_bottom.removeAllViews();
        ll_bottom.addView(cell_recover_bottom, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        showSelectPhotoCount();
    }

    private void subViewModel() {
        imageScanViewModel.getImageInfoData().observe(this, new Observer<UnqliteArray>() {
            @Override
            public void onChanged(@Nullable UnqliteArray infos) {
                showCurrentPager(infos);
                // count is set after showCurrentPager but before notifyDataSetChanged, so the
                // adapter reports the new size when the pager refreshes.
                count.set(imageScanViewModel.getImageInfoData().getValue().size());
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        });
        imageScanViewModel.getImageScanData().observe(this, new Observer<ImageScan>() {
            @Override
            public void onChanged(@Nullable ImageScan imageScan) {
                count.set(imageScanViewModel.getImageInfoData().getValue().size());
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                // START_SCAN swaps in the loading bar, CHANGE re-shows the current page with the
                // grown list, END_SCAN swaps in the recovery bar, and CHECK only refreshes the
                // selected count.
                if (imageScan.getImageScanState() == ImageScan.ImageScanState.START_SCAN) {
                    //开始扫描
                    showLoadingView();
                } else if (imageScan.getImageScanState() == ImageScan.ImageScanState.CHANGE) {
                    //扫描过程中数据更新
                    showCurrentPager(imageScanViewModel.getImageInfoData().getValue());
                } else if (imageScan.getImageScanState() == ImageScan.ImageScanState.END_SCAN) {
                    //结束扫描
                    showRecoveryView();
                } else if (imageScan.getImageScanState() == ImageScan.ImageScanState.CHECK) {
                    showSelectPhotoCount();
                }
            }
        });
    }

    /**
     * Does nothing before the recovery bar exists; otherwise it shows "不选" with the unselect icon
     * and refreshes the pager.
     */
    private void uiSelect() {
        if (tv_xuanzhe != null) {
            tv_xuanzhe.setText("不选");
            iv_xuanzhe.setBackgroundDrawable(getResources().getDrawable(R.drawable.img_unselect_all));
            adapter.notifyDataSetChanged();
        }
    }

    private void uiUnselect() {
        if (tv_xuanzhe != null) {
            tv_xuanzhe.setText("选择");
            iv_xuanzhe.setBackgroundDrawable(getResources().getDrawable(R.drawable.img_select_all));
        }
    }

    /**
     * Removes only the image-list observers; the scan-state observer is left to the lifecycle
     * owner.
     */
    private void uninitViewModel() {
        if (imageScanViewModel != null) {
            imageScanViewModel.getImageInfoData().removeObservers(this);
        }
    }

    private void unselect() {
        uiUnselect();
        imageScanViewModel.selectImageInfo(false, currentPosition.get());
        adapter.updateChecked(false, currentPosition.get());
        showSelectPhotoCount();
    }

    public AppCompatActivity activity() {
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_img_yulan);
        context = this;
        getSupportActionBar().setTitle("照片预览");
        initViewModel();
        initView();

        // A scan still loading gets the loading bar; otherwise, and also if the view model is
        // missing, the recovery bar is shown.
        if (imageScanViewModel == null || !imageScanViewModel.isLoading()) {
            showRecoveryView();
        } else {
            showLoadingView();
        }

        Intent intent = getIntent();
        if (intent != null) {
            // The start index defaults to 0. count is set before showCurrentPager so the adapter
            // already has pages when setCurrentItem runs.
            int position = intent.getIntExtra(EXTRA_IMAGEINFO_POINT, 0);
            count.set(imageScanViewModel.getImageInfoData().getValue().size());
            currentPosition.set(position);
            showCurrentPager(imageScanViewModel.getImageInfoData().getValue());
            ll_bottom.setVisibility(View.VISIBLE);
        } else {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Fragment toggles go through the same select and unselect paths as the bottom button, so view
     * model, button and count stay in agreement.
     */
    @Override
    public void onYulanSelect(boolean isSelect, int position) {
        if (isSelect) {
            select();
        } else {
            unselect();
        }
    }

    /**
     * Shows nothing until the recovery bar exists and currentImageInfo is set, by showCurrentPager
     * or onPageSelected. It is also skipped when the current image isPrice.
     */
    public void showSelectPhotoCount() {
        if (tv_yixuanzhe == null) {
            return;
        }
        if (currentImageInfo.get() != null) {
            if (!currentImageInfo.get().isPrice()) {
                tv_yixuanzhe.setText("已选" + imageScanViewModel.getSelectCount() + "张");
            }
        }

    }

    /**
     * Caches the fragment for each position; destroyItem drops the entry, so the map holds only
     * pages the pager still keeps.
     */
    private class YulanPagerAdapter extends FragmentStatePagerAdapter {
        private Map<Integer, YulanFragment> fragments = new HashMap();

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
            return count.get();
        }

        @Override
        public Fragment getItem(int position) {
            if (fragments.get(position) != null) {
                return fragments.get(position);
            }
            // A new page is built from the image at that position in the view model's current
            // list, together with its index.
            YulanFragment yulanFragment = YulanFragment.newInstance((ImageInfo) imageScanViewModel.getImageInfoData().getValue().get(position),
                    position);
            fragments.put(position, yulanFragment);
            return yulanFragment;
        }

        /**
         * Does nothing when no fragment is cached for that position.
         */
        public void updateChecked(boolean isChecked, int position) {
            YulanFragment yulanFragment = fragments.get(position);
            if (yulanFragment != null) {
                yulanFragment.updateChecked(isChecked);
            }
        }
    }
}
