/*
 * Supplies a ViewPager with one CarPhotoFragment per PhotoParams entry, numbering each fragment's
 * kind id from 1 and taking tab titles from the entry names. Each fragment it creates is recorded
 * in a map by page position, so callers can reach it later through getFragments, getFirstFragment
 * or getFragment; an entry exists only once the pager has asked for that page.
 */
package cn.com.drabevan.android.browser.module.carlib.carphotos;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.HashMap;

public class CarphotoTabAdapter extends FragmentStatePagerAdapter{

    private Context context = null;
    private ArrayList<CarPhotoActivity15.PhotoParams> title = null;
    /**
     * Keyed by page position; getItem overwrites an entry when a page is created again, and
     * entries are never removed.
     */
    private HashMap<Integer, CarPhotoFragment> fragments = new HashMap<Integer, CarPhotoFragment>();

    public CarphotoTabAdapter(FragmentManager fm , ArrayList<CarPhotoActivity15.PhotoParams> title) {
        super(fm);
        this.title = title ;
    }

    public HashMap<Integer, CarPhotoFragment> getFragments() {
        return fragments;
    }

    @Override
    public Fragment getItem(int position) {
        CarPhotoFragment kpif = new CarPhotoFragment();
        fragments.put(position, kpif);
        Bundle args = new Bundle();
        // kindId is position+1, so page 0 asks for kind 1.
        args.putInt("kindId", position+1);
        kpif.setArguments(args);
        return kpif ;
    }

    @Override
    public int getCount() {
        return title == null ? 0 : title.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // The title is the name of the PhotoParams entry at the same index; a position outside the
        // list throws from ArrayList.get.
        return  title == null ? "" : title.get(position).getName();
    }
    @Override
    public int getItemPosition(Object object) {
        return super.getItemPosition(object);
    }

    // Pages are kept alive; nothing is destroyed.
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
    }
    public CarPhotoFragment getFirstFragment() {
        if (fragments != null) {
            // Returns null until the pager has created page 0.
            return fragments.get(0);
        }
        return null;
    }
    public CarPhotoFragment getFragment(int val){
        return fragments.get(val);
    }




}
