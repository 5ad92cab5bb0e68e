/*
 * An activity that lets the user pick local files and hand them to a WGFileSenderCtrl, which sends
 * them as a job to the file-to-PC port of WGSktCollection. It opens in one of three ways. With
 * OpenFunc 8 it builds a list from MediaStore of camera-directory items added since the last NFC
 * transfer. When opened by a share it sends the single shared file. Otherwise it is a directory
 * browser rooted at the project or camera directory. Socket notifications pass through update into
 * the controller, whose OnUI callbacks drive a FileSenderDlg; warning dialogs 4104 and 4109 resume
 * in OnDialogNotify.
 */
package com.teltario.wifi.go.nfc;

import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teltario.sbinlibs.button.repeateTextButton;
import com.teltario.sbinlibs.common.CommonFunc;
import com.teltario.sbinlibs.dialog.CDialogFactory;
import com.teltario.sbinlibs.dialog.CDialogResultBase;
import com.teltario.sbinlibs.socket.NIOSocket.NIONotifyInfo;
import com.teltario.sbinlibs.uiMaker.UIMaker;
import com.teltario.wifi.go.main.WGCommonFunc;
import com.teltario.wifi.go.main.configBank.configBank;
import com.teltario.wifi.go.main.globalVariable.globalVariable;
import com.teltario.wifi.go.main.socket.WGSktCollection;
import com.teltario.wifi.go.wi_file.listItem.FileItem;
import com.teltario.wifi.go.wi_file.listItem.FileListView;
import com.teltario.wifi.go.wi_file.packet.FileSenderDlg;
import com.teltario.wifi.go.wi_file.packet.WGFileSenderCtrl;
import com.teltario.wifi.go.wi_file.packet.WGPktFileDataResp;
import com.teltario.wifi.go.wi_file.packet.WGPktFileInfo;
import com.teltario.wifi.go.wi_file.packet.WGPktFileJobInfo;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.Observable;
import java.util.Observer;
import java.util.Vector;

/**
 * The activity is its own listener for clicks, list taps, socket notifications, dialog results,
 * radio changes, sender callbacks and sender-dialog cancel and dismiss, so all flow meets in these
 * methods.
 */
public class FileActivity extends BaseActivity implements View.OnClickListener, FileListView.FileSelectedListener, Observer,
		CDialogFactory.DialogListener, RadioGroup.OnCheckedChangeListener, WGFileSenderCtrl.OnFileSenderCtrlListener,
		DialogInterface.OnCancelListener, DialogInterface.OnDismissListener{
	// For screen variable
	protected DisplayMetrics dm = new DisplayMetrics();

	// For UI object
	protected ImageButton btnBack = null;
	protected TextView tvCurPath = null;
	protected FileListView listFile = null;
	protected ImageButton btnHelp = null;
	protected ImageButton btnSetting = null;
	protected repeateTextButton	btnSend = null;
	protected repeateTextButton btnSelectAll = null;
	protected repeateTextButton btnClearAll = null;
	/**
	 * Created in onCreate and set to null in ForceFreeResource, so any use after onDestroy finds
	 * null.
	 */
	protected WGFileSenderCtrl m_FileSenderCtrl = null;
	/**
	 * Directory the user tried to enter while files were checked; a Cancel on dialog 4104
	 * navigates there.
	 */
	protected String strFilePath_WillGo = "";
	protected RadioGroup rdiogFile = null;
	protected RadioButton radioWiFiGO = null, radioCamera = null;
	protected RelativeLayout layoutMain = null;
	protected ImageView ivBg1 = null;
	protected Bitmap bmpBg1 = null;
	protected ImageView ivBg2 = null;
	protected Bitmap bmpBg2 = null;
	protected ImageView ivBg3 = null;
	protected Bitmap bmpBg3 = null;
	protected ImageView ivBg4 = null;
	protected Bitmap bmpBg4 = null;
	protected ImageView ivMark = null;
	protected Bitmap bmpMark = null;
	protected ImageView ivFolder = null;
	protected Bitmap bmpFolder = null;
	protected FileSenderDlg dlgFileSender = null;
	/**
	 * Copied from iFileToPCPort in onCreate; every job goes to this port, and onDestroy removes
	 * the observer from it.
	 */
	protected int iPort = 0;
	
	// For other variable
	private int iOpenFunc = 0;
	
	/**
	 * Built only in NFC mode and kept as a field so a later OK on dialog 4109 can still send it.
	 */
	private Vector<FileItem> vecFileBeSend;
	/**
	 * True for NFC jobs and false for jobs from CreateNewJob; OnUIUpdateProgress records the NFC
	 * transfer time only while it is true.
	 */
	private boolean bIsSendByNFC = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_file);
		// Filled before onResume, which reads densityDpi to scale the background bitmaps.
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		iPort = WGSktCollection.getInstance().iFileToPCPort;
		// Listeners must be attached before the radio button is checked, so that a change of check
		// state reaches onCheckedChanged and lists the project directory.
		AttachUI();
		radioWiFiGO.setChecked(true);
		// Notifications on the file port now arrive in update, which passes type 1 on to the
		// sender controller.
		WGSktCollection.getInstance().AddObserver(WGSktCollection.getInstance().iFileToPCPort, this);
		
		m_FileSenderCtrl = new WGFileSenderCtrl();
		// Lets the controller call back the OnUI methods below, which own the progress dialog.
		m_FileSenderCtrl.setFileSenderCtrlListener(this);
		
		// Get variable from other activity
		Intent intentThis = getIntent();
		// Missing extra gives 0, which selects neither the NFC branch nor, by itself, the share
		// branch.
		iOpenFunc = intentThis.getIntExtra("OpenFunc", 0);
		
		// Opened for NFC file transfer
		if( iOpenFunc == 8 ){
			vecFileBeSend = new Vector<FileItem>();
			String strCameraDir = globalVariable.getInstance().GetCameraDir();
			// Check the last transfer time
			String strLastTransferTimeMSec = configBank.getInstance().getLastNFCFileTransferTime();
			// An empty stored time becomes "0" so parseLong succeeds and every camera item counts
			// as newer than the last transfer.
			if( strLastTransferTimeMSec.compareTo("") == 0 )
				strLastTransferTimeMSec = "0";
			
			// Three passes over MediaStore: 0 reads audio, 1 video, 2 images, each on external
			// storage.
			for( int iType=0; iType<3; iType++ ){
				ContentResolver resolver = getContentResolver();
				Cursor c = null;
				
                if( iType == 0 )
                	c = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null, null, null);
                else if( iType == 1 )
                	c = resolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, null, null, null);
                else if( iType == 2 )
                	c = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null);
				
                // The loop runs getCount times, moving one row forward per pass; a count of 0
                // skips it.
                c.moveToFirst();
                int iTotalNum = c.getCount();
                
                for( int i=0; i<iTotalNum; i++ ){
                	int indexDATA = 0;
                	int indexDATE_ADDED = 0;
                	if( iType == 0 ){
                		indexDATA = c.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
                		indexDATE_ADDED = c.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.DATE_ADDED);
                	}
                	else if( iType == 1 ){
                		indexDATA = c.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
                		indexDATE_ADDED = c.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.DATE_ADDED);
                	}
                	else if( iType == 2 ){
                		indexDATA = c.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
                		indexDATE_ADDED = c.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATE_ADDED);
                	}
                	
                	// DATA holds the absolute file path; rows whose file no longer exists are
                	// skipped.
                	String strPath = c.getString(indexDATA);
                	FileItem m_FileAdd = new FileItem(strPath);
                	if( m_FileAdd.exists() ){
                		// Check the last transfer time
                		String strDateModify = c.getString(indexDATE_ADDED);
                		Date date = new Date();
                		// DATE_ADDED is in seconds, so it is scaled to milliseconds for Date; the
                		// formatted text only feeds the log.
                		date.setTime(Long.parseLong(strDateModify)*1000);
                		String strLastTime = DateFormat.format("yyyy-MM-dd hh:mm:ss", date).toString();
                		Log.e("Wi-Fi GO! Log", strPath+"("+strLastTime+")");
                		
                		date.setTime(Long.parseLong(strLastTransferTimeMSec));
                		strLastTime = DateFormat.format("yyyy-MM-dd hh:mm:ss", date).toString();
                		Log.e("Wi-Fi GO! Log", "Last ("+strLastTime+")");

                		// Check the file whether it is copyed earlier: the last transfer (ms) and
                		// DATE_ADDED (s) are compared as numbers, both in seconds
                		if( strPath.contains(strCameraDir) ){
                			// Only paths containing the camera directory text qualify. Example:
                			// stored 5000500 ms gives 5000 s; an item added at 5001 is sent, one
                			// added at 5000 is not.
                			if( Long.parseLong(strLastTransferTimeMSec)/1000 < Long.parseLong(strDateModify) )
                				vecFileBeSend.add(m_FileAdd);
                		}
                	}
                	c.moveToNext();
                }
                c.close();
			}
			
			if( vecFileBeSend.size() > 0 ){
				// On the first NFC transfer with files the flag is set before asking, and the job
				// waits for OK on dialog 4109; later openings send at once.
				if( configBank.getInstance().getIsAlreadyNFCFileTransfer() == false ){
					configBank.getInstance().setIsAlreadyNFCFileTransfer(true);
					CDialogFactory m_DlgFactory = new CDialogFactory(this);
					String strWarningOriginal = getString(R.string.nfc_File1);
					String strWarning = strWarningOriginal.replace("%DIR%", strCameraDir);
					m_DlgFactory.CreateMsgDialog(this, 4109, getString(R.string.main_warning), strWarning, 2).show();
				}
				else{
					bIsSendByNFC = true;
					// The camera directory is the root dir for the job.
					m_FileSenderCtrl.AddFileJob(vecFileBeSend, GetTransferDest(), iPort, strCameraDir);
				}
			}
			else{
				// There are no files which can be transfer to WI-FI GO
				CDialogFactory m_DlgFactory = new CDialogFactory(this);
				// With no earlier transfer the stored "0" is shown as the start of the epoch.
				Date date = new Date();
		       	date.setTime(Long.parseLong(strLastTransferTimeMSec));
		       	String strLastTime = DateFormat.format("yyyy-MM-dd hh:mm:ss", date).toString();
				String strWarning = getString(R.string.nfc_File2) + strLastTime;
				m_DlgFactory.CreateMsgDialog(this, 0, getString(R.string.main_warning), strWarning, 1).show();
			}
		}
		else if( globalVariable.getInstance().IsOpenByShare() ){
			// Only the DATA column of the first row of the shared URI, or a file link's own path, is
			// used as the file path.
			String strFilePath = this.getRealPathFromURI(globalVariable.getInstance().getShareFileURI());
			// The list holds only the shared file; CreateNewJob sends it without any selection
			// because IsOpenByShare is true.
			listFile.ClearAllItems();
			FileItem m_FileAdd = new FileItem(strFilePath);
			listFile.AddItem(m_FileAdd);
			CreateNewJob();
		}
		
	}
	public boolean IsFileExists(String strFile){
		File m_File = new File(strFile);
		return m_File.exists();
	}
	/**
	 * Runs only BaseActivity.onCreate, skipping this class's layout, listeners and NFC or share
	 * handling.
	 */
	public void onCreateFromChild(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Must run after setContentView; before it findViewById returns null and the listener calls
	 * would throw.
	 */
	public void AttachUI(){
		
		btnBack = (ImageButton)findViewById(R.id.file_btnBack);
		btnBack.setOnClickListener(this);
		btnClearAll = (repeateTextButton)findViewById(R.id.file_btnClearAll);
		btnClearAll.setOnClickListener(this);
		btnSelectAll = (repeateTextButton)findViewById(R.id.file_btnSelectAll);
		btnSelectAll.setOnClickListener(this);
		btnHelp = (ImageButton)findViewById(R.id.file_btnHelp);
		btnHelp.setOnClickListener(this);
		btnSetting = (ImageButton)findViewById(R.id.file_btnSetting);
		btnSetting.setOnClickListener(this);
		btnSend = (repeateTextButton)findViewById(R.id.file_btnSend);
		btnSend.setOnClickListener(this);
		tvCurPath = (TextView)findViewById(R.id.file_tvCurPath);
		listFile = (FileListView)findViewById(R.id.file_listFile);
		listFile.setFileSelectedListener(this);
		rdiogFile = (RadioGroup)findViewById(R.id.file_radiogDefPath);
		rdiogFile.setOnCheckedChangeListener(this);
		radioWiFiGO = (RadioButton)findViewById(R.id.file_radioWiFiGO);
		radioCamera = (RadioButton)findViewById(R.id.file_radioCamera);
		layoutMain = (RelativeLayout)findViewById(R.id.fileLayout);
		ivBg1 = (ImageView)findViewById(R.id.file_ivBg1);
		ivBg2 = (ImageView)findViewById(R.id.file_ivBg2);
		ivBg3 = (ImageView)findViewById(R.id.file_ivBg3);
		ivBg4 = (ImageView)findViewById(R.id.file_ivBg4);
		ivMark = (ImageView)findViewById(R.id.file_ivMark);
		ivFolder = (ImageView)findViewById(R.id.file_ivFolder);
		
	}
	/**
	 * A path that is not a directory leaves the list and path text as they were; an unreadable
	 * directory shows its path over an empty list.
	 */
	public void RefreshFileList(String strDirPath){
		File m_File = new File(strDirPath);
		if( m_File.isDirectory() ){
			listFile.ClearAllItems();
			tvCurPath.setText(m_File.getPath());
			File fileCur = new File(strDirPath);
			File[] fileFiles = fileCur.listFiles();
			// Directory could not be read
			if( fileFiles == null )
				return;
			
			Arrays.sort(fileFiles, fileSortLogic);
			
			for(int i = 0; i<fileFiles.length; i++){
				fileFiles[i].getPath();
				FileItem m_FileAdd = new FileItem(fileFiles[i].getPath());
				listFile.AddItem(m_FileAdd);
			}
		}
	}
	/**
	 * Directories sort before files, then names compare case-sensitively, so "B.txt" comes before
	 * "a.txt".
	 */
	Comparator<? super File> fileCompbyAlphabet = new Comparator<File>() {

		@Override
		public int compare(File lhs, File rhs) {
			
			if(lhs.isDirectory() && !rhs.isDirectory()) {
				return -1;
				
			} else if(!lhs.isDirectory() && rhs.isDirectory()) {
				return 1;
			}
			
			return String.valueOf(lhs.getName()).compareTo(rhs.getName());
		}
		
	};
	
	/**
	 * Orders by the type number from GetFileType, lower first, then by lower-cased name; names
	 * differing only in case compare as equal.
	 */
	Comparator<? super File> fileSortLogic = new Comparator<File>() {

		@Override
		public int compare(File lhs, File rhs) {
			int iType1 = WGCommonFunc.getInstance().GetFileType(lhs);
			int iType2 = WGCommonFunc.getInstance().GetFileType(rhs);
			if( iType1 == iType2 )
				return String.valueOf(lhs.getName().toLowerCase()).compareTo(rhs.getName().toLowerCase());
			
			return (iType1 > iType2 ? 1 : -1);
		}
		
	};	
	
	/**
	 * Destination code 128 is passed with every job here; a subclass can override it.
	 */
	protected int GetTransferDest(){
		return 128;
	}
	/**
	 * In share mode every existing regular file in the list is taken, selected or not; otherwise
	 * only items with iSelected 1. Directories never go. The local vector is separate from the NFC
	 * field.
	 */
	public void CreateNewJob(){
		Vector<FileItem> vecFileBeSend = new Vector<FileItem>();
		int iFileNum = listFile.GetItemNum();
		for( int i=0; i<iFileNum; i++ ){
			FileItem m_File = listFile.GetItem(i);
			if( m_File != null && m_File.exists() && m_File.isFile() && globalVariable.getInstance().IsOpenByShare() )
				vecFileBeSend.add(m_File);
			else if( m_File != null && m_File.exists() && m_File.isFile() && m_File.iSelected == 1 )
				vecFileBeSend.add(m_File);
		}
		
		// Nothing to send, e.g. a shared file that no longer exists
		if( vecFileBeSend.isEmpty() )
			return;
		// Get root dir
		FileItem m_File = vecFileBeSend.get(0);
		// The parent of the first file becomes the job's root dir.
		String strRootDir = m_File.getParent();
		bIsSendByNFC = false;
		m_FileSenderCtrl.AddFileJob(vecFileBeSend, GetTransferDest(), iPort, strRootDir);
	}
	
	/**
	 * Stops at the first checked existing regular file; checked directories or missing files do
	 * not count.
	 */
	public boolean HaveFileChecked(){
		boolean bIsHaveFileChecked = false;
		int iFileNum = listFile.GetItemNum();
		for( int i=0; i<iFileNum; i++ ){
			FileItem m_File = listFile.GetItem(i);
			if( m_File != null && m_File.exists() && m_File.isFile() && m_File.iSelected == 1 ){
				bIsHaveFileChecked = true;
				break;
			}
		}
		return bIsHaveFileChecked;
	}
	@Override
	public void OnFileSelected(AdapterView<?> parent, View view,
			int position, long id) {
		// Tapping a file does nothing here; only directories are entered, after a warning if files
		// are checked.
		FileItem m_File = listFile.GetItem(position);
		if( m_File != null && m_File.isDirectory() ){
			if( HaveFileChecked() ){
				m_File.getPath();
				strFilePath_WillGo = m_File.getPath();
				CDialogFactory m_DlgFactory = new CDialogFactory(this);
				m_DlgFactory.CreateMsgDialog(this, 4104, getString(R.string.main_warning), getString(R.string.file_dlg_msg_send_only_this_layer), 2).show();
			}
			else
				RefreshFileList( m_File.getPath() );
		}
	}
	
	@Override
	public void update(Observable observable, Object data) {
		// Every notification is cast to NIONotifyInfo; only type 1 reaches the controller, other
		// types are dropped.
		NIONotifyInfo m_Notify = (NIONotifyInfo)data;
		if( m_Notify.btNotifyType == 1 )
			m_FileSenderCtrl.update(observable, data);
	}
	@Override
	public void OnDialogNotify(CDialogResultBase m_dialogResult) {
		// Dialog 4104: OK sends the checked files of the current level and stays put; Cancel
		// enters the remembered directory, whose refresh clears the list and with it the
		// selection.
		if( m_dialogResult.iIdentify == 4104 ){
			if( m_dialogResult.btResult == CDialogResultBase.RESULT_OK )
				CreateNewJob();
			else if( m_dialogResult.btResult == CDialogResultBase.RESULT_CANCEL )
				RefreshFileList(strFilePath_WillGo);
		}
		else if( m_dialogResult.iIdentify == 4109 ){
			// Dialog 4109: OK sends the scanned NFC files. Cancel sends nothing, but the flag is
			// already set, so the next NFC opening sends without asking.
			if( m_dialogResult.btResult == CDialogResultBase.RESULT_OK ){
				String strRootDir = globalVariable.getInstance().GetCameraDir();
				bIsSendByNFC = true;
				m_FileSenderCtrl.AddFileJob(vecFileBeSend, GetTransferDest(), iPort, strRootDir);
			}
		}
	}
	@Override
	public void onClick(View view) {
		// Back moves one directory up, staying below the root of the checked radio button.
		// Example: root A and current A/b lists A; current A leaves the activity.
		if( view == btnBack ){
			String strCurPath = tvCurPath.getText().toString();
			String strRootDir = "";
			if( radioWiFiGO.isChecked() )
				strRootDir = globalVariable.getInstance().GetProjectDir();
			else if( radioCamera.isChecked() )
				strRootDir = globalVariable.getInstance().GetCameraDir();
			File m_FileCurPath = new File(strCurPath);
			File m_FileRootDir = new File(strRootDir);
			// Paths are compared through File.getPath. If the current path equals the root of the
			// checked radio button, Back leaves the activity instead of going up a level.
			// A root that does not exist leaves the path empty, without a parent to go up to.
			if( m_FileCurPath.getPath().compareTo(m_FileRootDir.getPath()) == 0 || m_FileCurPath.getParent() == null )
				onBackPressed();
			else if( HaveFileChecked() ){
				// The parent is remembered so a Cancel on dialog 4104 still goes up.
				strFilePath_WillGo = m_FileCurPath.getParent();
				CDialogFactory m_DlgFactory = new CDialogFactory(this);
				m_DlgFactory.CreateMsgDialog(this, 4104, getString(R.string.main_warning), getString(R.string.file_dlg_msg_send_only_this_layer), 2).show();
			}
			else
				RefreshFileList(m_FileCurPath.getParent());
		}
		else if( view == btnSend ){
			// Send with nothing checked only shows a one-button notice.
			if( HaveFileChecked() )		CreateNewJob();
			else{
				CDialogFactory m_DlgFactory = new CDialogFactory(this);
				m_DlgFactory.CreateMsgDialog(this, 0, getString(R.string.main_warning), getString(R.string.cloud_select_file), 1).show();

			}
		}
		else if( view == btnSelectAll ){
			if( listFile != null )
				listFile.SetAllSelected();
		}
		else if( view == btnClearAll ){
			if( listFile != null )
				listFile.ClearAllSelected();
		}
		else if( view == btnHelp ){
			// Help and Setting open TabWGActivity with OpenFunc 4 and the matching tab type.
			Intent intentTab = new Intent(this, TabWGActivity.class);
			Bundle bundle = new Bundle();
			
			bundle.putInt("OpenType", TabWGActivity.TABTYPE_HELP);
			bundle.putInt("OpenFunc", 4);
			intentTab.putExtras(bundle);
			startActivity(intentTab);
		}
		else if( view == btnSetting ){
			Intent intentTab = new Intent(this, TabWGActivity.class);
			Bundle bundle = new Bundle();
			
			bundle.putInt("OpenType", TabWGActivity.TABTYPE_SETTING);
			bundle.putInt("OpenFunc", 4);
			intentTab.putExtras(bundle);
			startActivity(intentTab);
		}
	}
	/**
	 * Treats a repeat event on a view as one more click on it.
	 */
	public void onRepeat(View view, int Type, int value){
		onClick(view);
	}
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Reads the button states rather than checkedId, then lists the root of the checked
		// button.
		if( radioWiFiGO.isChecked() ){
			String strRootDir = globalVariable.getInstance().GetProjectDir();
			RefreshFileList(strRootDir);
		}
		else if( radioCamera.isChecked() ){
			String strRootDir = globalVariable.getInstance().GetCameraDir();
			RefreshFileList(strRootDir);
		}
	}
	@Override
	public void onResume() {
		super.onResume();
		
		CommonFunc.setActivity(this, 80);
	
		BitmapFactory.Options options = new BitmapFactory.Options();
		// These options describe a scale of densityDpi over the default 160; at 480 dpi that is
		// three times.
		options.inDensity = DisplayMetrics.DENSITY_DEFAULT;
		options.inTargetDensity = dm.densityDpi;
		options.inScaled = true;
		
		// Bitmaps are made on every resume and destroyed on every pause, so the two methods must
		// stay paired.
		bmpBg1 = UIMaker.getInstance().CreateImage(this, R.drawable.file_transfer_bg_top01, options);
		ivBg1.setImageBitmap(bmpBg1);		
		bmpBg2 = UIMaker.getInstance().CreateImage(this, R.drawable.file_transfer_bg_middle01, options);
		ivBg2.setImageBitmap(bmpBg2);
		bmpBg3 = UIMaker.getInstance().CreateImage(this, R.drawable.file_transfer_bg_down, options);
		ivBg3.setImageBitmap(bmpBg3);
		bmpBg4 = UIMaker.getInstance().CreateImage(this, R.drawable.connect_bg01_middle, options);
		ivBg4.setImageBitmap(bmpBg4);		
		bmpMark = UIMaker.getInstance().CreateImage(this, R.drawable.file_small_icon, options);
		ivMark.setImageBitmap(bmpMark);
		bmpFolder = UIMaker.getInstance().CreateImage(this, R.drawable.folder, options);
		ivFolder.setImageBitmap(bmpFolder);
		
		// Shown here and hidden in onPause, while the bitmaps are absent.
		layoutMain.setVisibility(View.VISIBLE);
	}

	public void onResumeFromChild( ) {
		super.onResume();
	}
	@Override
	public void onPause() {
		super.onPause();
		
		layoutMain.setVisibility(View.INVISIBLE);
				
        if( bmpBg1 != null ){
            // Each view drops its bitmap before DestroyImage receives it, so no view keeps showing
            // an image being destroyed.
            ivBg1.setImageBitmap(null);
            UIMaker.getInstance().DestroyImage(bmpBg1);
        }
        if( bmpBg2 != null ) {
            ivBg2.setImageBitmap(null);
            UIMaker.getInstance().DestroyImage(bmpBg2);
        }
        if( bmpBg3 != null ){
            ivBg3.setImageBitmap(null);
            UIMaker.getInstance().DestroyImage(bmpBg3);
        }
        if( bmpBg4 != null ){
                ivBg4.setImageBitmap(null);
                UIMaker.getInstance().DestroyImage(bmpBg4);
        }
        if( bmpMark != null ){
        	ivMark.setImageBitmap(null);
            UIMaker.getInstance().DestroyImage(bmpMark);
        }
        if( bmpFolder != null ){
        	ivFolder.setImageBitmap(null);
            UIMaker.getInstance().DestroyImage(bmpFolder);
        }
        System.gc();
		
	}

	/**
	 * Drops view and controller references; onDestroy calls it only after the observer is removed
	 * from the port.
	 */
	protected void ForceFreeResource(){
		dm = null;
		btnBack = null;
		tvCurPath = null;
		listFile = null;
		btnSend = null;
		btnSelectAll = null;
		btnClearAll = null;
		m_FileSenderCtrl = null;
		System.gc();
	}
	@Override
	public void onDestroy() {
		// Also when no Back came first (a rotation): the port keeps no destroyed observer.
		WGSktCollection.getInstance().DeleteObserver(iPort, this);
		ForceFreeResource();
		super.onDestroy();
	}
	@Override
	public void onBackPressed(){
		// Back from this activity always ends the session: the port is disconnected, the
		// controller and list are destroyed, then the base class finishes.
		DoDisconnect();
		m_FileSenderCtrl.Destroy();
		if( listFile != null )
			listFile.Destroy();
		super.onBackPressed();
	}
	public void DoDisconnect(){
		// Uses iFileToPCPort directly; it is the same value onCreate copied into iPort.
		WGSktCollection.getInstance().DeleteObserver(WGSktCollection.getInstance().iFileToPCPort, this);
		WGSktCollection.getInstance().Disconnect(WGSktCollection.getInstance().iFileToPCPort);		
	}

	@Override
	public void OnUICreate(WGPktFileJobInfo m_FileJobInfo) {
		// A new dialog per job; the activity hears its cancel and dismiss so the job can be
		// stopped.
		dlgFileSender = new FileSenderDlg(this, m_FileJobInfo);
		dlgFileSender.setOnCancelListener(this);
		dlgFileSender.setOnDismissListener(this);
		dlgFileSender.show();
	}
	@Override
	public void OnUIChangeFile(WGPktFileInfo m_FileInfo) {
		if( dlgFileSender != null )
			dlgFileSender.ChangeFile(m_FileInfo);
	}
	@Override
	public void OnUIUpdateProgress(WGPktFileDataResp m_FileDataResp) {
		// Remember the time of a finished NFC transfer
		if( m_FileDataResp.lProgress == 10000 &&
				bIsSendByNFC ){
			long lCurTimeInMillis = System.currentTimeMillis();
			// Stored as milliseconds in text; onCreate divides it by 1000 to compare with
			// DATE_ADDED seconds.
			configBank.getInstance().setLastNFCFileTransferTime(String.valueOf(lCurTimeInMillis));
		}
		
		
		if( dlgFileSender != null )
			dlgFileSender.UpdateProgress(m_FileDataResp);
	}
	@Override
	public void OnUIUpdateMessage(int iMsgType) {
		if( dlgFileSender != null )
			dlgFileSender.UpdateMessage(iMsgType);
	}
	@Override
	public void OnUIClose() {
		// The dialog reference is cleared, so later OnUI calls for this job find null and do
		// nothing.
		if( dlgFileSender != null ){
			dlgFileSender.dismiss();
			dlgFileSender = null;
		}
		// A share-launched activity closes itself after the job, marking the share as completed.
		if( globalVariable.getInstance().IsOpenByShare() ){
			globalVariable.getInstance().SetOpenShare(false);
			globalVariable.getInstance().SetShareCompletion(true);
			onBackPressed();
		}
	}
	@Override
	public void OnUIUpdateJobInfo(WGPktFileJobInfo m_FileJobInfo) {
		if( dlgFileSender != null )
			dlgFileSender.UpdateJobInfo(m_FileJobInfo);
	}
	@Override
	public void OnUIClearFileSelected() {
		// Clears the selection through the same path as the Clear All button.
		onClick(btnClearAll);
	}
	@Override
	public void OnUIEndTransferAFile(WGPktFileInfo m_FileInfo) {
	
	}
	@Override
	public void onDismiss(DialogInterface dialog) {
		// The job id is the first iGUIDLen characters of wszGUID; the controller stops that job,
		// then the selection is cleared.
		if( dlgFileSender != null && m_FileSenderCtrl != null ){
			WGPktFileJobInfo m_FileJobInfo = dlgFileSender.GetFileJobInfo();
			String strUUID = String.valueOf( m_FileJobInfo.wszGUID, 0, m_FileJobInfo.iGUIDLen );
			m_FileSenderCtrl.ProcStopJob(strUUID);
			onClick(btnClearAll);
		}
		// In share mode closing the sender dialog also ends the share and leaves the activity.
		if( globalVariable.getInstance().IsOpenByShare() ){
			globalVariable.getInstance().SetOpenShare(false);
			globalVariable.getInstance().SetShareCompletion(true);
			onBackPressed();
		}
	}
	@Override
	public void onCancel(DialogInterface dialog) {
		// Cancel stops the job and clears selection exactly as dismiss does.
		if( dlgFileSender != null && m_FileSenderCtrl != null ){
			WGPktFileJobInfo m_FileJobInfo = dlgFileSender.GetFileJobInfo();
			String strUUID = String.valueOf( m_FileJobInfo.wszGUID, 0, m_FileJobInfo.iGUIDLen );
			m_FileSenderCtrl.ProcStopJob(strUUID);
			onClick(btnClearAll);
		}
		if( globalVariable.getInstance().IsOpenByShare() ){
			globalVariable.getInstance().SetOpenShare(false);
			globalVariable.getInstance().SetShareCompletion(true);
			onBackPressed();
		}
	}
	
	/**
	 * Takes the DATA column of the first row of the queried URI; the Images constant names the
	 * same column as MediaColumns.DATA, so non-image media work too.
	 */
	private String getRealPathFromURI(Uri contentURI) {
	    Cursor cursor = getContentResolver().query(contentURI, null, null, null, null);
	    // No content provider answers a file link: its path is the file's
	    if( cursor == null )
	    	return contentURI.getPath();
	    boolean bHasRow = cursor.moveToFirst();
	    int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
	    // Without a row or a path column the path is empty, which names no file
	    String name = ( bHasRow && idx >= 0 ) ? cursor.getString(idx) : "";
	    cursor.close();
	    return name;
	}
}
