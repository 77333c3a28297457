/*
 * Turns page switches and host pause/resume events into paired Mofang.onPause and Mofang.onResume
 * calls, so each name in the bean's list is reported as its own page. All state lives in a
 * FragmentEventServiceBean the caller owns: nameList (and countList when counting) maps positions
 * to names, lastName marks the page whose pause is still due, and isCallOnPause blocks page
 * selections while the host is paused. onGetItem reports the default page once, onPageSelected
 * pauses the old page and resumes the new one, and onPause/onPauseInSubscribe with onResume save
 * and restore the position around a host pause.
 */
package com.velrelin.android.basic;

import android.app.Activity;
import android.util.Log;

import java.util.ArrayList;

public class FragmentEventUtil {
	/**
	 * 根据当前选中的页面，模拟调用onPause和onResume
	 */
	public static void onPageSelected(Activity activity,FragmentEventServiceBean eventServiceBean,int state){
		if(activity == null || eventServiceBean == null || state < 0 || eventServiceBean.getNameList() == null || eventServiceBean.getNameList().isEmpty()){
            return;
        }
		
		int size = eventServiceBean.getNameList().size();
		
		// A stale lastPosition, e.g. left at 3 after the list shrank to 2 names, also makes the
		// call a no-op.
		if(state >= size || eventServiceBean.getLastPosition() >= size ){
            return;
        }
		
		// Moving from page 0 to page 2 gives currentName = nameList[2] and lastName = nameList[0],
		// so the pause below reports the page that was showing.
		eventServiceBean.setCurrentName(eventServiceBean.getNameList().get(state)).setLastName(eventServiceBean.getNameList().get(eventServiceBean.getLastPosition()));
		if(eventServiceBean.needCount){
            // countList is read at the same positions, so it needs an entry for each name whenever
            // needCount is set.
            eventServiceBean.setCurrentCount(eventServiceBean.getCountList().get(state)).setLastCount(eventServiceBean.getCountList().get(eventServiceBean.getLastPosition()));
        }
			
		setOnPageSelected(activity, state, eventServiceBean);
	}

	/**
	 * 默认页面首次加载时，模拟onResume
	 */
	public static void onGetItem(Activity activity, FragmentEventServiceBean eventServiceBean, int position) {
		if(activity == null || eventServiceBean ==null){
            return;
        }
		// Fires only for the default position and only the first time, since stateItemFirst is
		// cleared below, so repeated calls for that position don't report it again.
		if(position == eventServiceBean.getViewPagerDefaultPosition() && eventServiceBean.getNameList()!= null && !eventServiceBean.getNameList().isEmpty()&& eventServiceBean.getLastPosition() < eventServiceBean.getNameList().size() && position >= 0 && position < eventServiceBean.getNameList().size() && eventServiceBean.isStateItemFirst()){
			eventServiceBean.setStateItemFirst(false);
			eventServiceBean.setCurrentName(eventServiceBean.getNameList().get(position)).setLastName(eventServiceBean.getNameList().get(eventServiceBean.getLastPosition()));
			if(eventServiceBean.needCount){
                eventServiceBean.setCurrentCount(eventServiceBean.getCountList().get(position)).setLastCount(eventServiceBean.getCountList().get(eventServiceBean.getLastPosition()));
            }
			// Only a resume is sent, as no page was reported before this one.
			imitateOnResume(activity, eventServiceBean);
		}
	}
	
	/**
	 * 记录当前页面位置，并模拟onPause
	 */
	public static void onPause(Activity activity,FragmentEventServiceBean eventServiceBean,int state){
		if(activity == null || eventServiceBean == null || state < 0){
            return;
        }
		// Saves the index for onResume, sets isCallOnPause so onPageSelected ignores selections
		// until onResume, and copies the current name into lastName so imitateOnPause has a page
		// to report.
		eventServiceBean.setBeforChangedViewpagerPosition(state).setIsCallOnPause(true).setLastName(eventServiceBean.getCurrentName()).setLastCount(eventServiceBean.getCurrentCount());
		imitateOnPause(activity, eventServiceBean);
	}
	
	/**
	 * 恢复之前记录的页面，并模拟onResume
	 */
	public static void onResume(Activity activity,FragmentEventServiceBean eventServiceBean){
		if(activity ==null || eventServiceBean==null){
              return;  
        }
		if(eventServiceBean.getNameList() != null && !eventServiceBean.getNameList().isEmpty()){
			int state = eventServiceBean.getBeforChangedViewpagerPosition();
			// The initial -1, meaning onPause never ran, or an index past the list skips the
			// resume but still clears the pause flag.
			if(state>=0 && state < eventServiceBean.getNameList().size()){
					eventServiceBean.setCurrentName(eventServiceBean.getNameList().get(eventServiceBean.getBeforChangedViewpagerPosition()));
					if(eventServiceBean.needCount){
                        eventServiceBean.setCurrentCount(eventServiceBean.getCountList().get(eventServiceBean.getBeforChangedViewpagerPosition()));
                    }
					imitateOnResume(activity, eventServiceBean);
			}	
			eventServiceBean.setIsCallOnPause(false);
		}
	}
	
    private static void setOnPageSelected(Activity activity,int state,FragmentEventServiceBean eventServiceBean){
    	// While the host is paused nothing is reported and lastPosition stays put; lastName is
    	// null only before any page was resumed, so there is nothing to pause yet.
    	if(!eventServiceBean.getIsCallOnPause()){
    		if(eventServiceBean.getLastName() != null){
                imitateOnPause(activity, eventServiceBean);
            }
    		imitateOnResume(activity, eventServiceBean);
    		// Advanced only after the resume, so the next selection reads the page just shown as
    		// the old one.
    		eventServiceBean.setLastPosition(state);
    	}
    }
    
    private static void imitateOnResume(Activity activity,FragmentEventServiceBean eventServiceBean){
		// After reporting, the current name and count become the last ones, so the next pause
		// knows which page it closes; a null currentName skips all of this.
		if(eventServiceBean.getCurrentName() != null){
			Mofang.onResume(activity, eventServiceBean.getCurrentName());
			if(eventServiceBean.needCount){
                eventServiceBean.setLastCount(eventServiceBean.getCurrentCount());
            }
			eventServiceBean.setLastName(eventServiceBean.getCurrentName());
		}
	}

   private static void imitateOnPause(Activity activity,FragmentEventServiceBean eventServiceBean){
	   if(eventServiceBean.getLastName() != null){
		   // Mofang.onPause takes only the activity; the page name goes to the log alone.
		   Mofang.onPause(activity);
		   Log.i("Mofang", "模拟onPause －－－ 当前是：" + eventServiceBean.getLastName());
	   }
   }
   
   /**
    * 记录当前页面位置，并模拟onPause
    * @return （当前页面名称有定义返回true,无定义返回false）
    */
   public static boolean onPauseInSubscribe(Activity activity,FragmentEventServiceBean eventServiceBean,int state){
	   if(activity == null || eventServiceBean == null || state < 0){
           return false;
       }
	   // Unlike onPause, lastCount is left unchanged, and the result tells whether a pause was
	   // actually reported, i.e. whether currentName was set.
	   eventServiceBean.setBeforChangedViewpagerPosition(state).setIsCallOnPause(true).setLastName(eventServiceBean.getCurrentName());
	   return imitateOnPauseInSubscribe(activity, eventServiceBean);
   }
	   
   private static boolean imitateOnPauseInSubscribe(Activity activity,FragmentEventServiceBean eventServiceBean){
	   boolean result = false;
	   if(eventServiceBean.getLastName() != null){
		   result = true;
		   Mofang.onPause(activity);
		   Log.i("Mofang", "模拟onPause －－－ 当前是：" + eventServiceBean.getLastName());
	   }
	   return result;
   }
   
   /**
    * Mutable per-pager state shared by all calls above; setters return this so they can be
    * chained.
    */
   public static class FragmentEventServiceBean{
	   private boolean isCallOnPause;
	   private boolean needCount = false;
	   /**
	    * True until onGetItem has reported the default page.
	    */
	   private boolean stateItemFirst = true;
	   private int lastPosition = 0;
	   /**
	    * -1 means no position has been saved by onPause yet.
	    */
	   private int beforChangedViewpagerPosition = -1;
	   private int viewPagerDefaultPosition = 0;
	   private int currentCount;
	   private int lastCount;
	   private String lastName;
	   private String currentName;
	   private ArrayList<String> nameList = new ArrayList<String>();
	   /**
	    * Stays null unless the bean was built with hasCount set to true.
	    */
	   private ArrayList<Integer> countList;
	   
	   public FragmentEventServiceBean(){
		   this(false);
	   }
	   
	   public FragmentEventServiceBean(boolean hasCount){
		   needCount = hasCount;
		   if(hasCount){
               countList = new ArrayList<Integer>();
           }	
	   }
	
	public FragmentEventServiceBean setLastCount(int lastCount) {
		this.lastCount = lastCount;
		return this;
	}

	public int getLastCount() {
		return lastCount;
	}
	
	public int getCurrentCount() {
		return currentCount;
	}


	public FragmentEventServiceBean setCurrentCount(int currentCount) {
		this.currentCount = currentCount;
		return this;
	}


	public ArrayList<Integer> getCountList() {
		return countList;
	}


	public int getLastPosition() {
		return lastPosition;
	}


	public FragmentEventServiceBean setLastPosition(int lastPosition) {
		this.lastPosition = lastPosition;
		return this;
	}


	public int getBeforChangedViewpagerPosition() {
		return beforChangedViewpagerPosition;
	}


	public FragmentEventServiceBean setBeforChangedViewpagerPosition(int beforChangedViewpagerPosition) {
		this.beforChangedViewpagerPosition = beforChangedViewpagerPosition;
		return this;
	}


	public boolean getIsCallOnPause() {
		return isCallOnPause;
	}


	public FragmentEventServiceBean setIsCallOnPause(boolean isCallOnPause) {
		this.isCallOnPause = isCallOnPause;
		return this;
	}


	public String getCurrentName() {
		return currentName;
	}


	public FragmentEventServiceBean setCurrentName(String currentName) {
		this.currentName = currentName;
		return this;
	}


	public String getLastName() {
		return lastName;
	}


	public FragmentEventServiceBean setLastName(String lastName) {
		this.lastName = lastName;
		return this;
	}


	public ArrayList<String> getNameList() {
		return nameList;
	}


	/**
	 * A null list turns onPageSelected, onGetItem and onResume into no-ops.
	 */
	public FragmentEventServiceBean setNameList(ArrayList<String> nameList) {
		this.nameList = nameList;
		return this;
	}


	public int getViewPagerDefaultPosition() {
		return viewPagerDefaultPosition;
	}

	/**
	 * Must equal the position onGetItem receives for the first page, or the initial resume is
	 * never reported.
	 */
	public FragmentEventServiceBean setViewPagerDefaultPosition(int viewPagerDefaultPosition) {
		this.viewPagerDefaultPosition = viewPagerDefaultPosition;
		return this;
	}

	public boolean isStateItemFirst() {
		return stateItemFirst;
	}

	public FragmentEventServiceBean setStateItemFirst(boolean stateItemFirst) {
		this.stateItemFirst = stateItemFirst;
		return this;
	}

   }
   
}
