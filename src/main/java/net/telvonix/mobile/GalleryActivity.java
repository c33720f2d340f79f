/*
 * Pages over the shared photo list Bimp.tempSelectBitmap. The adapter reads that list live, so
 * deleting means removing from it and calling notifyDataSetChanged. Because getItemPosition
 * returns POSITION_NONE, every page is then rebuilt. location follows the visible page, and the
 * title shows it as location + 1 over the list size.
 */
package net.telvonix.mobile;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import net.telvonix.mobile.activity.BaseActivity;
import net.telvonix.mobile.photo.util.Bimp;
import net.telvonix.mobile.widget.TitleView;

/**
 * 测项、缺陷界面已拍照片的浏览：左右滑动翻看 Bimp.tempSelectBitmap，标题右侧可删除当前照片。
 * 启动时的 extra："ID" 为先显示的照片序号；"position" 为来源（各界面均传 "1"），本界面不需要。
 * 返回后原界面在 onRestart 中刷新照片表格。
 */
public class GalleryActivity extends BaseActivity {

    private ViewPager pager;
    private PhotoPagerAdapter adapter;
    // 当前显示的照片序号
    private int location = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 左右滑动用来翻照片，不关闭界面
        isTouch = false;
        setContentView(R.layout.plugin_camera_gallery);
        // Defaults to 0 when the extra is missing.
        location = getIntent().getIntExtra("ID", 0);

        initTitleView("");
        mTitleView.setRefreshButtonText("删除");
        mTitleView.setRefreshButtonClickListener(new DeleteButtonClickListener());

        pager = (ViewPager) findViewById(R.id.gallery01);
        adapter = new PhotoPagerAdapter();
        pager.setAdapter(adapter);
        // Set before the page listener is attached, so it does not fire; the updateTitle call
        // below sets the first title.
        pager.setCurrentItem(location);
        pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                location = position;
                updateTitle();
            }
        });
        updateTitle();
    }

    private void updateTitle() {
        // For example, the second of five photos shows "2/5".
        mTitleView.setTitle((location + 1) + "/" + Bimp.tempSelectBitmap.size());
    }

    /**
     * 从已选照片中去掉当前一张（文件保留）。Bimp.max 随之减一，
     * 原界面刷新表格时只数到照片数。删完最后一张即返回。
     */
    private final class DeleteButtonClickListener implements TitleView.OnRefreshButtonClickListener {
        @Override
        public void onClick(View v) {
            // Removes by index, so location must match the visible page, which onPageSelected
            // keeps true.
            Bimp.tempSelectBitmap.remove(location);
            Bimp.max--;
            if (Bimp.tempSelectBitmap.size() == 0) {
                finish();
                return;
            }
            // ViewPager keeps its index within the new count (deleting page 3 of 3 shows page 2),
            // so location is read back from the pager, not assumed.
            adapter.notifyDataSetChanged();
            location = pager.getCurrentItem();
            updateTitle();
        }
    }

    private class PhotoPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return Bimp.tempSelectBitmap.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the ImageView itself as the page key.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView = new ImageView(GalleryActivity.this);
            imageView.setBackgroundColor(Color.BLACK);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            imageView.setImageBitmap(Bimp.tempSelectBitmap.get(position).getBitmap());
            container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Pages removed by rebuilds or scrolling are dropped from the container here.
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            // 删除照片后重建全部页面
            return POSITION_NONE;
        }
    }
}
