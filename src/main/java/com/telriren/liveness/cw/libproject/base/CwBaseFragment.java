/*
 * A base fragment whose back press finishes the host activity, skipped when the fragment is
 * detached or the activity is already finishing; onActivityRestart is an empty hook.
 */
package com.telriren.liveness.cw.libproject.base;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

public abstract class CwBaseFragment extends Fragment {

	protected final void finishActivity() {
		FragmentActivity activity = getActivity();
		if (activity != null && !activity.isFinishing()) {
			activity.finish();
		}
	}

	public  void onBackPressed() {
		finishActivity();
	}

	public void onActivityRestart(){
	}
}
