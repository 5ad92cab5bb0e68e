/*
 * Shows the picture files of the shot-send folder and lets the user climb back toward that folder.
 * RefreshFileList rebuilds ShotSendListView from one directory, keeping only entries FileItem does
 * not report as directories whose extension is jpg in any case, in fileCompbyAlphabet order.
 * tvCurPath records the listed directory and is what the Back button reads. Back moves to the
 * parent until the path equals the root from globalVariable, then leaves the screen. The
 * background and mark bitmaps exist only between onResume and onPause.
 */
package com.teltario.wifi.go.nfc;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teltario.sbinlibs.button.repeateTextButton;
import com.teltario.sbinlibs.common.CommonFunc;
import com.teltario.sbinlibs.fileHelp.FileHelp;
import com.teltario.sbinlibs.uiMaker.UIMaker;
import com.teltario.wifi.go.main.globalVariable.globalVariable;
import com.teltario.wifi.go.wi_file.listItem.FileItem;
import com.teltario.wifi.go.wi_shot_send.listItem.ShotSendListView;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;

public class ShotSendActivity extends BaseActivity 
                              implements View.OnClickListener
{
	private DisplayMetrics dm = new DisplayMetrics();
	
	private ImageButton btnHelp = null;
	private ImageButton btnSetting = null;
	
	private repeateTextButton btnBack = null;
	private TextView tvCurPath = null;
	
	private ShotSendListView listShotSend = null;
	
	private RelativeLayout layoutMain = null;	
	private ImageView ivBg1 = null;
	private Bitmap bmpBg1 = null;
	private ImageView ivBg2 = null;
	private Bitmap bmpBg2 = null;	
	private ImageView ivMark = null;
	private Bitmap bmpMark = null;	
	
	/**
	 * Puts directories ahead of files, then orders by lower-cased name, so a folder "B", "c.jpg"
	 * and "a.JPG" sort as B, a.JPG, c.jpg; two directories also compare by name.
	 */
	Comparator<? super File> fileCompbyAlphabet = new Comparator<File>() {
  												  	public int compare(File file1, File file2) {
  												  		
  												  		if (file1.isDirectory() && !file2.isDirectory() )                
  												  		{ 
  												  			return -1;
  												  		}

  												  		else if (!file1.isDirectory() && file2.isDirectory() ) 
  												  		{
  												  			return 1;     
  												  		}
    	  

  												  		return String.valueOf(file1.getName().toLowerCase()).
  												  		compareTo(file2.getName().toLowerCase());   
  												  	}
  												  };

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.getWindow().setFlags(LayoutParams.FLAG_KEEP_SCREEN_ON, LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_shotsend);
        getWindowManager().getDefaultDisplay().getMetrics(dm);
                
        AttachUI();
        
        // Refresh file list
        String strRootDir = globalVariable.getInstance().GetShotSendDir();
        // If the root is not a directory, RefreshFileList changes nothing, leaving the list and
        // path label as the layout created them.
        RefreshFileList(strRootDir);
  	}

	public void AttachUI()
	{  		
		btnHelp = (ImageButton) findViewById(R.id.shotsend_btnHelp);
		btnHelp.setOnClickListener(this);
		btnSetting = (ImageButton) findViewById(R.id.shotsend_btnSetting);
		btnSetting.setOnClickListener(this);
		
		btnBack = (repeateTextButton) findViewById(R.id.shotsend_btnBack);
		btnBack.setOnClickListener(this);
		tvCurPath = (TextView) findViewById(R.id.shotsend_tvCurPath);
		listShotSend = (ShotSendListView) findViewById(R.id.shotsend_listFile);
		layoutMain = (RelativeLayout) findViewById(R.id.shotsendLayout);
		ivBg1 = (ImageView) findViewById(R.id.shotsend_ivBg1);
		ivBg2 = (ImageView) findViewById(R.id.shotsend_ivBg2);		
		ivMark = (ImageView) findViewById(R.id.shotsend_ivMark);
	}
	
	/**
	 * Rebuilds the list for one directory; tvCurPath is updated here and is the only record of
	 * which directory is shown.
	 */
	public void RefreshFileList(String strDirPath)
	{
		File m_File = new File(strDirPath);
        // A path that is not a directory leaves the current list and label untouched.
        if ( m_File.isDirectory() )
        {
        	// The list is cleared and the label set before listFiles, so an unreadable directory
        	// shows an empty list under its own path.
        	listShotSend.ClearAllItems();
        	tvCurPath.setText(m_File.getPath());
                    	
        	File fileCur = new File(strDirPath);
        	File[] fileFiles = fileCur.listFiles();
        	// Unreadable directory
        	if ( fileFiles == null )
        		return;
        	// Sorting happens before filtering, so the kept jpg files stay in case-free name
        	// order.
        	Arrays.sort(fileFiles, fileCompbyAlphabet);
        	for (int i = 0; i < fileFiles.length; i++) 
        	{
        		FileItem m_FileAdd = new FileItem(fileFiles[i].getPath());
        		        		
        		if ( !m_FileAdd.isDirectory() )
        		{
        			String strExtensionName = FileHelp.getInstance().getExtensionName(m_FileAdd.getName());
        			// The extension is lower-cased before comparing, so "IMG_01.JPG" is kept while
        			// "x.jpeg" or a file with no extension is dropped.
        			if ( strExtensionName.toLowerCase().compareTo("jpg") == 0 )
        				listShotSend.AddItem(m_FileAdd);
        		}
    		}
        }
	}
	
	@Override
	public void onClick(View v) {		
		if ( v == btnBack )
		{
			// The current directory is read back from the label, since no other field stores it.
			String strCurPath = tvCurPath.getText().toString();
			String strRootDir = globalVariable.getInstance().GetShotSendDir();
			
			File m_FileCurPath = new File(strCurPath);
			File m_FileRootDir = new File(strRootDir);
			// Both paths pass through File, which drops a trailing separator. "/x/Shot/" therefore
			// still matches "/x/Shot". A folder that does not exist yet leaves the path empty, without
			// a parent to go up to.
			if ( m_FileCurPath.getPath().compareTo(m_FileRootDir.getPath()) == 0 || m_FileCurPath.getParent() == null )
			{
				// Leaving goes through the onBackPressed override so the list is destroyed first.
				onBackPressed();
			}
			else
			{				
				// Go up to parent directory
 		   		RefreshFileList(m_FileCurPath.getParent());
			}
		}
		else if ( v == btnHelp )
		{
			// Go to help tab
			Intent intentTab = new Intent(this, TabWGActivity.class);
		
    		Bundle bundle = new Bundle();
    	
    		// Help and Setting both open TabWGActivity with OpenFunc 64; only OpenType, which
    		// names the tab, differs.
    		bundle.putInt("OpenType", TabWGActivity.TABTYPE_HELP);
    		bundle.putInt("OpenFunc", 64);
    		intentTab.putExtras(bundle);
	    	this.startActivity(intentTab);
		}
		else if ( v == btnSetting )
		{
			// Go to setting tab
			Intent intentTab = new Intent(this, TabWGActivity.class);
		
    		Bundle bundle = new Bundle();
    	
    		bundle.putInt("OpenType", TabWGActivity.TABTYPE_SETTING);
    		bundle.putInt("OpenFunc", 64);
    		intentTab.putExtras(bundle);
	    	this.startActivity(intentTab);
		}
	}
	
	/**
	 * Sends onRepeat calls through onClick, so each acts like a click on the same view; a
	 * repeating Back climbs one level per call.
	 */
	public void onRepeat(View view, int Type, int value)
	{
		onClick(view);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		CommonFunc.setActivity(this, 128);
		
		// Images are scaled from the default density to the screen's densityDpi, read into dm in
		// onCreate.
		BitmapFactory.Options options = new BitmapFactory.Options(); 
		options.inDensity = DisplayMetrics.DENSITY_DEFAULT;
		options.inTargetDensity = dm.densityDpi;
		options.inScaled = true;	
		
		// The bitmaps are created fresh on each resume and handed to DestroyImage in onPause.
		bmpBg1 = UIMaker.getInstance().CreateImage(this, R.drawable.file_transfer_bg_top01, options);
		ivBg1.setImageBitmap(bmpBg1);		
		
		bmpBg2 = UIMaker.getInstance().CreateImage(this, R.drawable.file_transfer_bg_middle01, options);
		ivBg2.setImageBitmap(bmpBg2);		
		
		bmpMark = UIMaker.getInstance().CreateImage(this, R.drawable.capture_small_icon, options);
		ivMark.setImageBitmap(bmpMark);
		
		layoutMain.setVisibility(View.VISIBLE);
	}

	@Override
	public void onPause() {
		super.onPause();
		
		layoutMain.setVisibility(View.INVISIBLE);
			
		if ( bmpBg1 != null )
		{
			// The view drops its bitmap before DestroyImage receives it, so no view still refers
			// to it then.
			ivBg1.setImageBitmap(null);
			UIMaker.getInstance().DestroyImage(bmpBg1);
		}		
		
		if ( bmpBg2 != null )
		{
			ivBg2.setImageBitmap(null);
			UIMaker.getInstance().DestroyImage(bmpBg2);
		}
		
		if ( bmpMark != null )
		{
			ivMark.setImageBitmap(null);
			UIMaker.getInstance().DestroyImage(bmpMark);
		}
				
		System.gc();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onBackPressed() 
	{
		// Releases the list before the activity finishes; Back at the root also comes through
		// here.
		if ( listShotSend != null )
			listShotSend.Destroy();
		
		super.onBackPressed();
	}
}
