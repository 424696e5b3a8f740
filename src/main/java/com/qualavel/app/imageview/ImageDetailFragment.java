/*
 * Shows one image from a URL, with tap to close and long press to save. The URL travels in the
 * fragment arguments, and onCreateView builds the views and wraps the ImageView in a PhotoView.
 * onActivityCreated starts the load and uses those views, so it must run after onCreateView. The
 * loaded bitmap is kept in a field that the save dialog reads.
 */
package com.qualavel.app.imageview;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.qualavel.app.R;
import com.qualavel.app.c.StorageHelper;

public class ImageDetailFragment extends Fragment {
    private String url;
    private ImageView imageView;
    private PhotoView photoView;
    private ProgressBar progressBar;
    /**
     * Set only when loading completes. Until then the save option just closes the dialog.
     */
    private Bitmap bitmap;

    /**
     * The framework keeps arguments when it recreates a fragment, which is why the URL goes in the
     * Bundle rather than a constructor.
     */
    public static ImageDetailFragment newInstance(String imageUrl) {
        final ImageDetailFragment f = new ImageDetailFragment();

        final Bundle args = new Bundle();
        args.putString("url", imageUrl);
        f.setArguments(args);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fragment created without newInstance gets a null URL.
        url = getArguments() != null ? getArguments().getString("url") : null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.image_detail_fragment, container, false);
        imageView = v.findViewById(R.id.image);
        photoView = new PhotoView(imageView);
        photoView.setOnViewTapListener(new PhotoView.OnViewTapListener() {

            @Override
            public void onViewTap(View view, float x, float y) {
                // A tap closes the whole pager activity, not just this page.
                getActivity().finish();
            }
        });
        photoView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                showSaveDialog();
                return true;
            }
        });
        progressBar = v.findViewById(R.id.loading);
        return v;
    }

    private void showSaveDialog() {
        final AlertDialog dlg = new AlertDialog.Builder(getActivity()).create();
        // Shown before its window content is replaced, because AlertDialog installs its own layout
        // when shown and would override an earlier setContentView.
        dlg.show();
        Window window = dlg.getWindow();
        window.setContentView(R.layout.view_dialog);
        WindowManager manager = getActivity().getWindowManager();
        Display display = manager.getDefaultDisplay();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = display.getWidth();
        // Three quarters of the screen width: 1080 pixels give 1080 - 270 = 810.
        params.width = params.width - params.width /4;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.CENTER;
        window.setAttributes(params);
        window.findViewById(R.id.tv_item1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if( bitmap!=null ) {
                    StorageHelper.saveBitmap(getActivity(), bitmap, null);
                }
                dlg.cancel();
            }
        });
        window.findViewById(R.id.tv_item2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.cancel();
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The progress bar is shown when loading starts and hidden on failure or completion. Each
        // page's fragment starts its own load.
        ImageLoader.getInstance().displayImage(url, imageView, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                String message = null;
                // Decoding, network-denied and out-of-memory failures each get a user message.
                // IO_ERROR and UNKNOWN produce a toast with empty text.
                switch (failReason.getType()) {
                    case DECODING_ERROR:
                        message = "图片无法显示";
                        break;
                    case IO_ERROR:
                        message = "";
                        break;
                    case NETWORK_DENIED:
                        message = "网络有问题，无法下载";
                        break;
                    case OUT_OF_MEMORY:
                        message = "图片太大无法显示";
                        break;
                    case UNKNOWN:
                        message = "";
                        break;
                }
                Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();

                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                progressBar.setVisibility(View.GONE);
                photoView.update();
                // The parameter shadows the field, hence the qualified name. The bitmap is stored
                // for the save dialog.
                ImageDetailFragment.this.bitmap = bitmap;
            }
        });
    }
}
