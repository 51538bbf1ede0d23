/*
 * Feeds a ViewPager with one PhotoDisplayFragment per photo taken from the serialized Photos
 * object in the constructor's Bundle. Page count and fragment creation both go through
 * getPhotoCount, so a missing Photos object or photo list gives an empty pager, and
 * getItemPosition maps an existing fragment back to its photo's object id.
 */
package com.jalbeto.android.howtosrilanka.controls.photoTabFragmentPager;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.PagerAdapter;

import com.jalbeto.android.howtosrilanka.domainEntity.Photos;

import layout.PhotoDisplayFragment;

public class PhotoTabFragmentPagerAdapter extends FragmentStatePagerAdapter {
    private Context context;
    private Photos selectedPhotos;

    public PhotoTabFragmentPagerAdapter(FragmentManager fragmentManager, Context context, Bundle args) {
        super(fragmentManager);
        this.context = context;
        // Read from the "Photos" key; a missing key leaves this null, which getPhotoCount turns
        // into zero pages.
        this.selectedPhotos = (Photos) args.getSerializable("Photos");
    }

    @Override
    public int getCount() {
        return getPhotoCount();
    }

    @Override
    public Fragment getItem(int position) {
        int photosCount = getPhotoCount();

        // Each fragment also receives the total count, e.g. position 2 of 5 photos gets that photo
        // plus 5.
        return photosCount >= 0 ? PhotoDisplayFragment.newInstance(selectedPhotos.photos.get(position), photosCount) : null;
    }

    @Override
    public int getItemPosition(Object object) {
        if (object != null) {
            PhotoDisplayFragment photoDisplayFragment = (PhotoDisplayFragment) object;
            if (photoDisplayFragment.selectedPhoto != null) {
                int position = photoDisplayFragment.selectedPhoto.getObjectId();
                // A fragment keeps its page while its photo's object id is non-negative;
                // POSITION_NONE makes the pager drop and rebuild it on notifyDataSetChanged.
                return position >= 0 ? position : PagerAdapter.POSITION_NONE;
            }
        }
        return PagerAdapter.POSITION_NONE;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return "";
    }

    private int getPhotoCount() {
        if (selectedPhotos != null && selectedPhotos.photos != null) {
            return selectedPhotos.photos.size();
        }
        return 0;
    }
}
