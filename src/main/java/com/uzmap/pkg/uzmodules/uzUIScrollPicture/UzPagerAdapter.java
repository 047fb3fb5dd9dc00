/*
 * Backs a ViewPager with a fixed list of image views, reducing each page position modulo the list
 * size to pick a view. Creating a page loads the bitmap for the path at the same index through
 * BitmapUtils with the shared callback, then attaches the view to the container. Destroying a page
 * detaches that same view, so views and paths are paired by index.
 */
package com.uzmap.pkg.uzmodules.uzUIScrollPicture;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;

import java.util.List;

public class UzPagerAdapter extends PagerAdapter {

	private BitmapUtils mBitmapUtils;
	private List<ImageView> mImageViewList;
	private BitmapLoadCallBack<View> mBitmapLoadCallBack;
	private List<String> mImagePaths;

	/**
	 * The lists are stored as given, so later changes to them affect paging.
	 */
	public UzPagerAdapter(BitmapUtils bitmapUtils, List<ImageView> viewList,
			BitmapLoadCallBack<View> callBack, List<String>  imagePaths) {
		mBitmapUtils = bitmapUtils;
		mImageViewList = viewList;
		mBitmapLoadCallBack = callBack;
		mImagePaths = imagePaths;
	}

	@Override
	public int getCount() {
		if (mImageViewList == null) {
			return 0;
		}

		return mImageViewList.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the ImageView itself as the page key, so an identity check is
		// enough.
		if (view == object) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		if (mImageViewList == null) {
			return;
		}
		int len = mImageViewList.size();
		if (len <= 0) {
			return;
		}
		// For example, position 7 with 3 views maps to index 1.
		position %= len;
		if (position < len) {
			container.removeView(mImageViewList.get(position));
		}
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		if (mImageViewList == null) {
			return null;
		}
		int len = mImageViewList.size();
		if (len <= 0) {
			return null;
		}
		position %= len;
		if (position < len) {
			ImageView imageView = mImageViewList.get(position);
			// With no path list, or one shorter than the view list, the view is attached without a
			// new image load.
			if (null != mImagePaths && position<mImagePaths.size()) {
				mBitmapUtils.display(imageView, mImagePaths.get(position),
						mBitmapLoadCallBack);
			}
			// 已有父容器时不再重复添加
			if (imageView.getParent() != null) {
				return imageView;
			}
			container.addView(imageView);
			return imageView;
		}
		return null;
	}
}
