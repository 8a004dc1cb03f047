/*
 * Shows a three-page intro pager and, from its last page, records that the guide has been seen and
 * opens MainActivity. The page count and the last-page test both come from PAGE_TEXTS, while each
 * page's background is taken from PAGE_COLORS at the same index. Clicking the start button writes
 * the pref "isFirstVisit" as false, starts MainActivity and finishes this activity.
 */
package com.dorlatix.renwoxue;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.dorlatix.renwoxue.frame.ui.viewpageanimator.CompressPageTransformer;
import com.dorlatix.renwoxue.utils.FileUtils;

/**
 * 首次访问的引导页，最后一页点击按钮后进入主界面
 */
public class GuideActivity extends Activity {
    /**
     * Indexed by pager position in instantiateItem, so it needs at least as many entries as
     * PAGE_TEXTS or the later pages throw ArrayIndexOutOfBoundsException.
     */
    private static final int[] PAGE_COLORS = {R.color.frame_guide_page_1, R.color.frame_guide_page_2,
            R.color.frame_guide_page_3};
    private static final int[] PAGE_TEXTS = {R.string.frame_guide_text_1, R.string.frame_guide_text_2,
            R.string.frame_guide_text_3};

    private Button mStartBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);

        ViewPager viewPager = (ViewPager) findViewById(R.id.vp_guide);
        mStartBtn = (Button) findViewById(R.id.btn_guide_start);

        // The true argument draws the pages from last to first, so while the transformer makes
        // pages overlap, later pages are drawn beneath earlier ones.
        viewPager.setPageTransformer(true, new CompressPageTransformer());
        viewPager.setAdapter(new GuidePagerAdapter());
        // onPageSelected is not fired for the page shown first, so the button's starting state
        // comes from the layout; with three texts, position 2 shows it and positions 0 or 1 hide
        // it with GONE.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // 只在最后一页显示进入按钮
                mStartBtn.setVisibility(position == PAGE_TEXTS.length - 1 ? View.VISIBLE : View.GONE);
            }
        });

        mStartBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FileUtils.saveBooleanPref("isFirstVisit", false);
                startActivity(new Intent(GuideActivity.this, MainActivity.class));
                // Finishing keeps Back in MainActivity from returning to the guide.
                finish();
            }
        });
    }

    /**
     * Builds each page in code as a full-size, centred TextView and uses that view as the page
     * key, which is why isViewFromObject compares by identity and destroyItem removes the same
     * object.
     */
    private class GuidePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return PAGE_TEXTS.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            TextView page = new TextView(GuideActivity.this);
            page.setGravity(Gravity.CENTER);
            page.setTextSize(22);
            page.setTextColor(getResources().getColor(R.color.frame_guide_text));
            page.setBackgroundColor(getResources().getColor(PAGE_COLORS[position]));
            page.setText(PAGE_TEXTS[position]);
            container.addView(page, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
