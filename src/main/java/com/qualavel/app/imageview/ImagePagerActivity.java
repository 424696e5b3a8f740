/*
 * Full-screen pager that shows one ImageDetailFragment per URL from the intent, starting at a
 * given index. A text indicator shows the current page and the total. The pager position is saved
 * across recreation and takes priority over the intent index.
 */
package com.qualavel.app.imageview;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.qualavel.app.R;

import java.util.ArrayList;

public class ImagePagerActivity extends FragmentActivity {
    private ViewPager viewPager;
    private TextView indicator;
    private int index;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both window settings come before setContentView, because requestWindowFeature throws
        // once content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.image_detail_pager);

        index = getIntent().getIntExtra("image_index", 0);
        viewPager = findViewById(R.id.pager);
        indicator = findViewById(R.id.indicator);
        // Each element is converted with String.valueOf, so a null element becomes the text null.
        // A missing or empty list leaves the array null.
        ArrayList<?> urls = (ArrayList<?>)getIntent().getSerializableExtra("image_urls");
        String[] array = null;
        if( urls!=null && urls.size() > 0 ) {
            array = new String[urls.size()];
            for(int i=0, len=urls.size(); i<len; i++) {
                array[i] = String.valueOf(urls.get(i));
            }
        }
        // 没有图片时也设置（空的）adapter，指示文字与翻页都要读它
        UrlPagerAdapter adapter = new UrlPagerAdapter(getSupportFragmentManager(), array);
        viewPager.setAdapter(adapter);
        // The label is first built for page 1 of the count, and later labels come from
        // onPageSelected.
        String text = getString(R.string.viewpager_indicator,1, viewPager.getAdapter().getCount());
        indicator.setText(text);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }
            @Override
            public void onPageSelected(int position) {
                // Positions are zero-based, so position 2 of 5 formats 3 and 5 into the indicator.
                String text = getString(R.string.viewpager_indicator,position+1, viewPager.getAdapter().getCount());
                indicator.setText(text);
            }
        });
        // After recreation the saved position takes priority over the image_index extra.
        if (savedInstanceState != null) {
            index = savedInstanceState.getInt("STATE_POSITION");
        }
        viewPager.setCurrentItem(index);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("STATE_POSITION", viewPager.getCurrentItem());
    }

    private class UrlPagerAdapter extends FragmentStatePagerAdapter {
        public String[] urls;

        public UrlPagerAdapter(FragmentManager fm, String[] urls) {
            super(fm);
            this.urls = urls;
        }

        @Override
        public int getCount() {
            // A null array counts as zero pages, so the pager has no position to request from
            // getItem.
            return urls == null ? 0 : urls.length;
        }

        @Override
        public Fragment getItem(int position) {
            String url = urls[position];
            return ImageDetailFragment.newInstance(url);
        }
    }
}
