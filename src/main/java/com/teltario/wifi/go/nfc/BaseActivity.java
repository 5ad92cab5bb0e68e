/*
 * Base activity that reports back presses and destruction to one static listener and tracks
 * whether the activity is leaving through back. onBackPressed clears bIsNeedBackToMain before the
 * activity goes away and onResume sets it again, so onPause can tell a back-press pause from other
 * pauses.
 */
package com.teltario.wifi.go.nfc;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.teltario.sbinlibs.common.CommonFunc;

public class BaseActivity extends Activity{
	public static final int ACTIVITY_BACK_PRESSED	= 1;
	public static final int ACTIVITY_DESTROY	= 2;

	public boolean bIsNeedBackToMain = true;
	private boolean bIsNeedJumpToMain = false; 
	
	public interface OnActivityEventListener {
		public void OnActivityEvent(int iEventType);
	}
	
	/**
	 * Static, so one listener is shared by every subclass instance and each call to the setter
	 * replaces the previous one.
	 */
	private static OnActivityEventListener m_ActivityEventListener = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
	}

	public static void setOnActivityEventListener(OnActivityEventListener l){
		m_ActivityEventListener = l;
	}
	
	@Override
	public void onBackPressed(){
		
		bIsNeedBackToMain = false;
		
		if(m_ActivityEventListener != null){
			m_ActivityEventListener.OnActivityEvent(ACTIVITY_BACK_PRESSED);
		}
		
		super.onBackPressed();
	}
	
	@Override
	public void onDestroy(){
		if(m_ActivityEventListener != null){
			m_ActivityEventListener.OnActivityEvent(ACTIVITY_DESTROY);
		}
		super.onDestroy();
	}
	
	@Override
	public void onPause(){
		super.onPause();
		
		if(bIsNeedBackToMain == true){
			Activity m_CurActivity = CommonFunc.getActivity();
			if(m_CurActivity != null){
				CommonFunc.getActivityID();
			}
		}	
	}
	
	@Override
	public void onStop(){
		super.onStop();
	}
	
	@Override
	public void onResume(){
			
		// The flag is cleared first so the jump happens once; SINGLE_TOP with CLEAR_TOP brings an
		// existing MainActivity forward and finishes the activities above it instead of stacking a
		// new one.
		if(bIsNeedJumpToMain == true){
			bIsNeedJumpToMain = false;
			Activity m_CurActivity = CommonFunc.getActivity();
			Intent mainActivity = new Intent(m_CurActivity, MainActivity.class);
			mainActivity.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			mainActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
			startActivity(mainActivity);
		}
		
		bIsNeedBackToMain = true;
		super.onResume();
	}
}
