package com.velrelin.android.develop.sns;

import android.content.Context;
import android.os.AsyncTask;

/**
 * Saves an image and checks the cache for it off the main thread, then stores whether that worked
 * in the static MFSnsShare.imageDownDone flag on the main thread.
 */
class DownloadTask extends AsyncTask<String, Integer, Boolean>{
	private Context context;
	
	public DownloadTask(Context context){
		this.context = context;
	}
	
	@Override
    protected Boolean doInBackground(String... params) {
        boolean ret = false;
        // Only the first parameter is used; a null or empty one returns false without calling
        // MFSnsUtil.
        if (params != null && params[0] != null && !params[0].isEmpty()) {
            MFSnsUtil.saveImage(context, params[0]);
            ret = MFSnsUtil.getCach(context, params[0]);
        }
        return ret;
    }
    @Override
    protected void onPostExecute(Boolean result) {
    	super.onPostExecute(result);
    	// onPostExecute runs on the main thread, so the flag changes only after the background
    	// work has finished.
    	MFSnsShare.imageDownDone = result;
    }
}
