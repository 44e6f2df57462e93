/*
 * Supplies a view pager with one ImageViewFragment per path in imageList, building each page's
 * fragment only when the pager asks for that position. The path list and the media flag are kept
 * by reference and handed to every page unchanged. The state-saving base class destroys pages that
 * scroll out of range and calls getItem again to recreate them.
 */
package com.prirolix.whatsdelete.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.prirolix.whatsdelete.fragments.ImageViewFragment;

import java.util.ArrayList;

public class FragmentImageAdapter extends FragmentStatePagerAdapter {

    private ArrayList<String> imageList;
    int position = 0;
    Boolean mediaFlag;

    /**
     * The list is not copied, so the caller's later edits show up here after the pager is told the
     * data changed.
     */
    public FragmentImageAdapter(FragmentManager fm, ArrayList<String> imageList, Boolean mediaFlag) {
        super(fm);
        this.imageList = imageList;
        this.mediaFlag=mediaFlag;

    }

    @Override
    public int getCount() {

        try {
            return imageList.size();
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
            notifyDataSetChanged();
            return imageList.size();
        }

    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);

    }

    /**
     * Returns a new fragment on every call. The position indexes imageList directly, so it must be
     * below getCount().
     */
    @Override
    public Fragment getItem(int position) {

        ImageViewFragment imageViewFragment = ImageViewFragment.newInstance();
        if(mediaFlag==null){
            imageViewFragment.setImageList( imageList.get(position),null);
        }
        else
            imageViewFragment.setImageList(imageList.get(position),mediaFlag);


        return imageViewFragment;
    }



    public void setPosition(int position) {
        this.position = position;
    }
}
