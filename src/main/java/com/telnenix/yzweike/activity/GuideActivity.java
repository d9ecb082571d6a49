/*
 * Shows a swipeable set of introduction images with a row of dot indicators, and on first run
 * fetches system information into the local database in the background. onCreate builds one dot
 * per image, attaches ImageAdapter and GuidePageChangeListener to the ViewPager, and starts
 * SysInfoTask only when the database exists and holds no SysInfoModel rows. The listener keeps the
 * highlighted dot in step with the selected page. A tap on the last page's image opens
 * MainActivity and finishes this screen.
 */
package com.telnenix.yzweike.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.telnenix.yzweike.R;
import com.telnenix.yzweike.api.Api;
import com.telnenix.yzweike.api.Result;
import com.telnenix.yzweike.app.WeikeApplication;
import com.telnenix.yzweike.model.SysInfoModel;

import java.util.List;

public class GuideActivity extends BaseActivity {

    private ImageView[] imagePoint;
    private static final String TAG = GuideActivity.class.getSimpleName();
    /**
     * resIds sets the page count, the dot count and which page carries the exit click, so adding a
     * drawable here adds both a page and a dot.
     */
    int[] resIds = new int[]{R.drawable.guide_1,R.drawable.guide_2};// 要使用的图片
    LinearLayout pointLinear = null;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        // Sized from resIds so that dot i always belongs to page i, which onPageSelected relies on
        // when it indexes by position.
        imagePoint = new ImageView[resIds.length];
        LinearLayout pointLinear = (LinearLayout) findViewById(R.id.point_linear);
        for(int i=0;i<resIds.length;i++){
            imagePoint[i] = new ImageView(this);
            // The weight of 1.0f gives each dot an equal share of the row's width; the margins are
            // in pixels.
            LinearLayout.LayoutParams t = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT,1.0f);
            t.setMargins(10,20,30,40);
            imagePoint[i].setLayoutParams(t);
            // The pager opens on page 0, so the first dot starts highlighted and the rest plain.
            if(i == 0){
                imagePoint[i].setBackgroundResource(R.drawable.feature_point_cur2);
            }else{
                imagePoint[i].setBackgroundResource(R.drawable.feature_point2);
            }
            pointLinear.addView(imagePoint[i]);
        }
        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(new ImageAdapter());
        pager.setOnPageChangeListener(new GuidePageChangeListener());
        // The task is skipped when SysInfoModel rows are already stored, so the network call
        // happens only until one load succeeds.
        if(WeikeApplication.db != null && WeikeApplication.db.queryCount(SysInfoModel.class)<1){
            new SysInfoTask().execute();
        }
    }

    private class GuidePageChangeListener implements ViewPager.OnPageChangeListener{

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // Highlights the selected dot and resets every other one; with two pages and position
            // 1, dot 1 becomes current and dot 0 plain.
            for(int i=0;i<resIds.length;i++){
                imagePoint[position].setBackgroundResource(R.drawable.feature_point_cur2);
                if(position != i){
                    imagePoint[i].setBackgroundResource(R.drawable.feature_point2);
                }
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }
    /**
     * Each page is inflated fresh from item_guide_page, and that view is also the key object, so
     * isViewFromObject compares by equality and destroyItem removes the same view.
     */
    private class ImageAdapter extends PagerAdapter{
        private LayoutInflater inflater;
        ImageAdapter(){
            inflater = LayoutInflater.from(GuideActivity.this);
        }
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return resIds.length;
        }

        @Override
        public Object instantiateItem(ViewGroup view, int position) {
            View imageLayout = inflater.inflate(R.layout.item_guide_page, view, false);
            assert imageLayout != null;
            ImageView imageView = (ImageView) imageLayout.findViewById(R.id.image);
            imageView.setImageResource(resIds[position]);
            // Only the last page gets a click listener; with two images that is position 1.
            if(position==resIds.length-1){
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent mIntent = new Intent();
                        mIntent.setClass(GuideActivity.this, MainActivity.class);
                        startActivity(mIntent);
                        GuideActivity.this.finish();
                    }
                });
            }
            view.addView(imageLayout, 0);
            return imageLayout;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view.equals(object);
        }

        /**
         * No pager state is kept: restoreState ignores its input and saveState returns null.
         */
        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        @Override
        public Parcelable saveState() {
            return null;
        }
    }
    private class SysInfoTask extends AsyncTask<Void, Void, Result> {
        @Override
        protected Result doInBackground(Void... params) {
            // The count is checked again on the worker thread, so a fetch is skipped if rows exist
            // by then; null then means there is nothing to store.
            if(WeikeApplication.db.queryCount(SysInfoModel.class)<1) {
                return Api.getInstance(context).getSysInfo();
            }else{
                Log.d(TAG,"系统信息已存在");
                return null;
            }
        }
        @Override
        protected void onPostExecute(Result result) {
            if (result != null) {
                if (result.checkResult()) {
                    List<SysInfoModel> datas = SysInfoModel.getListSelf(result.data);
                    // Deleting before saving leaves the table with only the newest list instead of
                    // adding to older rows.
                    WeikeApplication.db.deleteAll(SysInfoModel.class);
                    WeikeApplication.db.save(datas);
                    Log.d(TAG,"系统基本信息加载完成");
                }
            }
        }
    }
}
