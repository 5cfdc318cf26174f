/*
 * Previews one ImageInfo at full size with pinch zoom, along with its pixel size, suffix, file
 * size and a selection checkbox. newInstance puts the item and its position into the arguments,
 * and onCreate reads them back. onCreateView inflates the view once, then decodes the bitmap on
 * the diskIO executor and hands it to the main thread, where it is shown and PhotoViewAttacher is
 * attached. Checkbox taps report the new state and position to the host activity, and
 * updateChecked lets the host push the state back. onDestroy recycles the bitmap on the main
 * thread.
 */
package com.selvator.zhaopianhuifu.ui.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selvator.zhaopianhuifu.R;
import com.selvator.zhaopianhuifu.entity.ImageInfo;
import com.selvator.zhaopianhuifu.ui.ImageRecoverApplication;
import com.selvator.zhaopianhuifu.util.ImageCache;
import com.selvator.zhaopianhuifu.util.ImageType;
import com.facebook.drawee.view.SimpleDraweeView;
import com.liji.imagezoom.widget.PhotoViewAttacher;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link YulanFragment.OnYulanFragmentListener} interface
 * to handle interaction events.
 * Use the {@link YulanFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class YulanFragment extends Fragment {
    /**
     * Bundle keys for the arguments written by newInstance and read in onCreate.
     */
    private static final String ARG_IMAGE_INFO = "param1";
    private static final String ARG_POSITION = "param2";

    private ImageInfo imageInfo;
    private int position;
    private SimpleDraweeView my_image_view;
    private CheckBox cb_select;
    private RelativeLayout rl_root;
    private LinearLayout ll_shuiyin_root;
    private TextView imgChicunTextView;
    private TextView imgDaxiaoTextView;
    /**
     * The fragment's own selection state. imageInfo.isSelect() only seeds it, and later checkbox
     * clicks and updateChecked change this flag, not the item.
     */
    private AtomicBoolean isSelect = new AtomicBoolean(false);
    /**
     * Volatile because it is written on the diskIO thread and read and recycled on the main
     * thread.
     */
    private volatile Bitmap showBitmap;

    private OnYulanFragmentListener mListener;
    private PhotoViewAttacher photoViewAttacher;
    private View rootView;

    public YulanFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param imageInfo    the image to preview.
     * @param position the position of the image.
     * @return A new instance of fragment YulanFragment.
     */
    public static YulanFragment newInstance(ImageInfo imageInfo, int position) {
        // Arguments are stored in the Bundle so they survive when the framework re-creates the
        // fragment through the empty constructor.
        YulanFragment fragment = new YulanFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_IMAGE_INFO, imageInfo);
        args.putInt(ARG_POSITION, position);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            this.imageInfo = getArguments().getParcelable(ARG_IMAGE_INFO);
            position = getArguments().getInt(ARG_POSITION);
            // Assumes the arguments always hold a non-null ImageInfo.
            this.isSelect.set(this.imageInfo.isSelect());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        if (rootView == null) {
            // The view is built and the decode started only on the first call. Later calls, for
            // example when a pager re-creates the view, return the cached view without decoding
            // again.
            rootView = inflater.inflate(R.layout.fragment_yulan, container, false);
            initView(rootView);
            showImage();
        }
        return rootView;
    }

    private void initView(View view) {
        this.rl_root = view.findViewById(R.id.rl_root);
        this.my_image_view = view.findViewById(R.id.iv_img);
        this.cb_select = view.findViewById(R.id.cb_select);
        this.ll_shuiyin_root = view.findViewById(R.id.ll_shuiyin_root);
        imgChicunTextView = view.findViewById(R.id.imgChicunTextView);
        imgDaxiaoTextView = view.findViewById(R.id.imgDaxiaoTextView);
        // When isPrice() is true, both the ll_shuiyin_root block and the checkbox are hidden.
        if (imageInfo.isPrice()) {
            ll_shuiyin_root.setVisibility(View.GONE);
            cb_select.setVisibility(View.GONE);
        } else {
            cb_select.setVisibility(View.VISIBLE);
            ll_shuiyin_root.setVisibility(View.VISIBLE);
        }

        imgChicunTextView.setText(imageInfo.getImgWidth() + "x" + imageInfo.getImgHeight());
        imgDaxiaoTextView.setText(imageInfo.getImageSuffix().getSuffix() + ", " + imageInfo.getImgSizeStr());
        // A click listener, not a checked-change listener, so the programmatic setChecked below
        // and in updateChecked never reports back to the host. The new state comes from flipping
        // isSelect rather than from reading the checkbox.
        cb_select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isSelect.set(!isSelect.get());
                onYulanClick(isSelect.get(), position);
            }
        });
        cb_select.setChecked(imageInfo.isSelect());
    }

    public void onButtonPressed(Uri uri) {
    }

    /**
     * After onDetach the listener is null and the selection change is dropped.
     */
    private void onYulanClick(boolean selected, int position) {
        if (mListener != null) {
            mListener.onYulanSelect(selected, position);
        }
    }

    private void showImage() {
        ImageRecoverApplication.getInstance().appExecutors().diskIO().execute(new Runnable() {
            @Override
            public void run() {
                // Checked on the worker thread, so no decode is started once the fragment is
                // detached or being removed.
                if (isDetached() || isRemoving()){
                    return;
                }

                if (imageInfo.getImageType() == ImageType.IMAGE) {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // Full-resolution ARGB_8888 decode with no sampling. A 4000x3000 photo takes
                    // 4000*3000*4 = 48,000,000 bytes.
                    options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                    showBitmap = BitmapFactory.decodeFile(imageInfo.getImgPath(), options);
                } else if (imageInfo.getImageType() == ImageType.IMAGECACHE) {
                    // IMAGECACHE items are decoded through ImageCache from the path plus the
                    // item's head and tail indices.
                    showBitmap = ImageCache.getBitmapByImageCache(
                            imageInfo.getImgPath(), imageInfo.getHeadIndex(), imageInfo.getTailIndex(),
                            Bitmap.Config.ARGB_8888, 1);
                }

                // The view may only be touched on the main thread, so the result is posted there.
                ImageRecoverApplication.getInstance().appExecutors().mainThread().execute(
                        new Runnable() {
                    @Override
                    public void run() {
                        // A null bitmap covers a failed decode and an image type that matches
                        // neither branch.
                        if (showBitmap == null || YulanFragment.this.my_image_view == null) {
                            return;
                        }

                        YulanFragment.this.my_image_view.setImageBitmap(showBitmap);
                        // Attached only after the bitmap is set, giving the view zoom and pan over
                        // that image.
                        photoViewAttacher = new PhotoViewAttacher(my_image_view);
                    }
                });

            }
        });

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement the listener, or attaching fails with a
        // RuntimeException.
        if (context instanceof OnYulanFragmentListener) {
            mListener = (OnYulanFragmentListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnYulanFragmentListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cleanup passes through the diskIO executor and then runs on the main thread, where the
        // bitmap is recycled, the field nulled and the view cleared.
        ImageRecoverApplication.getInstance().appExecutors().diskIO().execute(new Runnable() {
            @Override
            public void run() {
                ImageRecoverApplication.getInstance().appExecutors().mainThread()
                        .execute(new Runnable() {
                            @Override
                            public void run() {
                                if (showBitmap != null) {
                                    showBitmap.recycle();
                                    showBitmap = null;
                                }
                                if (my_image_view != null) {
                                    my_image_view.setImageBitmap(null);
                                }
                            }
                        });
            }
        });
    }

    /**
     * Needs the view to exist, since cb_select is set only in initView. setChecked does not fire
     * the click listener, so the new state is not echoed back to the host.
     */
    public void updateChecked(boolean checked){
        isSelect.set(checked);
        cb_select.setChecked(checked);
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to be notified when the image's selection changes.
     */
    public interface OnYulanFragmentListener {
        /**
         * `selected` is the new state after the tap, and `position` is the value passed to
         * newInstance.
         */
        void onYulanSelect(boolean selected, int position);
    }
}
