/*
 * Keeps one lazily created service object, which in turn lazily creates the MFSnsShare and
 * MFSnsSSOLogin objects it hands out through static methods. getService and getMfSnsShare check
 * for null, lock on this class, and check again before creating, so racing first calls still
 * produce one object. setMfSnsShare replaces the shared share object outright.
 */
package com.velrelin.android.develop.sns;

public class MFSnsShareService {

	private static MFSnsShareService mfSnsShareService;
	private MFSnsShare mfSnsShare;
	private MFSnsSSOLogin mfSnsSSOLogin;

	private MFSnsShareService() {

	}

	public static MFSnsShareService getService() {
		if (null == mfSnsShareService) {
			synchronized (MFSnsShareService.class) {
				if (null == mfSnsShareService) {
					mfSnsShareService = new MFSnsShareService();
				}
			}
		}

		return mfSnsShareService;
	}

	public static MFSnsShare getMfSnsShare() {
		if (null == getService().mfSnsShare) {
			synchronized (MFSnsShareService.class) {
				if (null == getService().mfSnsShare) {
					getService().mfSnsShare = new MFSnsShare();
				}
			}
		}
		return getService().mfSnsShare;
	}

	/**
	 * Passing null makes the next getMfSnsShare call build a fresh MFSnsShare.
	 */
	public static void setMfSnsShare(MFSnsShare mfSnsShare1) {
		getService().mfSnsShare = mfSnsShare1;
	}

	public static MFSnsSSOLogin getSSOLogin() {
		if (null == getService().mfSnsSSOLogin) {
			synchronized (MFSnsService.class) {	
				if (null == getService().mfSnsSSOLogin) {
					getService().mfSnsSSOLogin = new MFSnsSSOLogin();
				}
			}
		}
		return getService().mfSnsSSOLogin;
	}

}
