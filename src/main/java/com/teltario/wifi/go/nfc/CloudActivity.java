/*
 * Lets the user browse and manage files held in cloud accounts through a socket on the cloud port,
 * with one tab per cloud device. The activity has three layers and shows one at a time: the cloud
 * explorer, the local file explorer inherited from FileActivity (used for uploading), and a folder
 * selector (used as the target of a move). Each browse stack holds the folders walked into, and
 * its top is the folder being listed. Multi-item actions are queued and sent one at a time: each
 * success reply that arrives in update sends the next one. The single wait dialog in m_DlgProgress
 * shows progress and is closed when the queue runs out, when a listing ends, or when an action
 * fails.
 */
package com.teltario.wifi.go.nfc;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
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
import com.teltario.sbinlibs.compound_control.TextRadioButton;
import com.teltario.sbinlibs.dialog.CDialogFactory;
import com.teltario.sbinlibs.dialog.CDialogResultBase;
import com.teltario.sbinlibs.socket.NIOSocket.NIONotifyInfo;
import com.teltario.sbinlibs.uiMaker.UIMaker;
import com.teltario.wifi.go.main.WGCommonFunc;
import com.teltario.wifi.go.main.globalVariable.globalVariable;
import com.teltario.wifi.go.main.multiSelect.multiSelInfo;
import com.teltario.wifi.go.main.multiSelect.multiSelInfoAdapter;
import com.teltario.wifi.go.main.socket.WGSktCollection;
import com.teltario.wifi.go.wi_cloud.dialog.dlgCreateFolder;
import com.teltario.wifi.go.wi_cloud.dialog.dlgRename;
import com.teltario.wifi.go.wi_cloud.dialog.dlgSync;
import com.teltario.wifi.go.wi_cloud.listItem.CloudItemListView;
import com.teltario.wifi.go.wi_cloud.packet.WGPktCloudActionInfo;
import com.teltario.wifi.go.wi_cloud.packet.WGPktCloudDevInfo;
import com.teltario.wifi.go.wi_cloud.packet.WGPktCloudItemInfo;
import com.teltario.wifi.go.wi_file.listItem.FileListView;
import com.teltario.wifi.go.wi_file.packet.WGFileSenderCtrl;
import com.teltario.wifi.go.wi_file.packet.WGPktFileDataResp;
import com.teltario.wifi.go.wi_file.packet.WGPktFileInfo;
import com.teltario.wifi.go.wi_file.packet.WGPktFileJobInfo;
import com.teltario.wifi.go.wi_file.packet.WGPktHeaderFile;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * Listens for its own buttons, list taps and dialogs, and for replies from the socket (Observer).
 * It also gets callbacks from the file sender while local files are uploaded.
 */
public class CloudActivity extends FileActivity implements 
	View.OnClickListener, FileListView.FileSelectedListener, CloudItemListView.CloudItemSelectedListener, 
	Observer, WGFileSenderCtrl.OnFileSenderCtrlListener,
	CDialogFactory.DialogListener , RadioGroup.OnCheckedChangeListener, 
	dlgCreateFolder.DevCreateFolderListener, dlgRename.DevRenameListener,
	dlgSync.OndlgSyncOkClickListener{
	//Main Layout
	private RelativeLayout layoutCExplorer = null;
	//Background Image
	private ImageView ivMark = null;
	/**
	 * Each background bitmap is created in onResume and released in onPause. Its ImageView is
	 * cleared before release so the view never draws a released bitmap.
	 */
	private Bitmap bmpMark = null;
	private ImageView ivCeBg2 = null;
	private Bitmap bmpCeBg2 = null;
	private ImageView ivCeBg3 = null;
	private Bitmap bmpCeBg3 = null;
	private ImageView ivCeBg4 = null;
	private Bitmap bmpCeBg4 = null;
	//Tab
	private ImageView ivTabBg = null;
	private Bitmap bmpTabBg = null;
	/**
	 * Holds one radio button per cloud device, added in AttachUI. Each button's tag is its
	 * WGPktCloudDevInfo.
	 */
	private RadioGroup rdiogCloud = null;
	/**
	 * Same buttons as in rdiogCloud, kept so onCheckedChanged can find the checked one and read
	 * its device from the tag.
	 */
	private List<TextRadioButton> listRadios;
	/**
	 * Shows only the title of the folder being listed, not a full path. It is empty at the root.
	 */
	private TextView tvCeCurPath = null;
	//Buttons
	private ImageButton btnHelp = null;
	/**
	 * Enabled only when the explorer stack is deeper than its root entry (see DoBrowse).
	 */
	private ImageButton btnCloudBack = null;	
	private ImageButton btnUpload = null;
	private ImageButton btnCreate = null;
	private ImageButton btnRename = null;
	private ImageButton btnMoveto = null;
	private ImageButton btnDownload = null;
	private repeateTextButton btnSync = null;
	private ImageButton btnDelete = null;
	private ImageButton btnRefresh = null;
	//List
	private CloudItemListView listCloudItem = null;
	//List
	private List<WGPktCloudItemInfo> listBrowseLayer = null;
    /**
     * Folder stack for the selector layer, kept apart from the explorer stack so the selector does
     * not lose the explorer's place. Index 0 is the cloud's root and the last entry is the folder
     * being listed.
     */
    private List<WGPktCloudItemInfo> listFsBrowseLayer = null;
	
	//File Explorer Layer
	private RelativeLayout layoutFExplorer = null;
	
	//Memory Data
	private WGPktCloudDevInfo m_SelectCloudDevInfo = null;
	/**
	 * Queue of actions built from the current selection. SendNextAction removes them from the
	 * front, one per success reply.
	 */
	private List<WGPktCloudActionInfo> listCloudActions = null;
	
	//For Dialog 
	private dlgCreateFolder dlgCreateFolder = null;	
	/**
	 * Recreated on each Rename click with the selected item's title. OnRename receives the entered
	 * name.
	 */
	private dlgRename dlgRename = null;
	
	//For Upload Wait Dialog
	private int iTotalActionNum = 0;
	/**
	 * File count of the current upload job, set in OnUIUpdateJobInfo. It is the denominator of the
	 * "n/total" progress text.
	 */
	private int iUploadTotalNum = 0;
	/**
	 * One-based index of the file being uploaded. It is incremented in OnUIChangeFile before it is
	 * shown.
	 */
	private int iCurUploadIndex = 0;
	
	//Sync Cloud to Cloud
	private dlgSync dlgSync = null;
	/**
	 * Adapter shared with dlgSync. The Sync click refills it with the other logged-in clouds, and
	 * OndlgSyncOkClick reads the checked ones.
	 */
	private multiSelInfoAdapter adptMSelItem = null;
	
	/**
	 * Copy of the running upload job. Its iResult1 is reused as the count of files the cloud has
	 * confirmed, and the field is null when no upload is running.
	 */
	private WGPktFileJobInfo m_CurUploadJob = null;
	
	//File Selector Layer
	private RelativeLayout layoutFSelector = null;
	//Background Image
	private ImageView ivFsBg2 = null;
	private Bitmap bmpFsBg2 = null;
	private ImageView ivFsBg3 = null;
	private Bitmap bmpFsBg3 = null;
	private ImageView ivFsBg4 = null;
	private Bitmap bmpFsBg4 = null;
	//TextView 
	private TextView tvFsCurPath = null;
	//Buttons
	private ImageButton btnFsCloudBack = null;
	private repeateTextButton btnFsOk = null;
	private repeateTextButton btnFsCancel = null;
	//List Views
	private CloudItemListView listFsCloudItem = null; 
	
	//Set when the connection is terminated, so back leaves the activity
	private boolean bIsTerminate = false;
	/**
	 * The single wait dialog, or null when none is shown. ShowWaitDialog keeps an existing one
	 * instead of opening a second, so later waits reuse it.
	 */
	ProgressDialog m_DlgProgress = null;
	
	/**
	 * Packs one action into a WGPktCloudActionInfo and sends it at once on the cloud port, outside
	 * the action queue. Each length is the Java char count of its string, and callers pass "" for
	 * fields they do not use. A null string would throw on length().
	 */
	private void SendCloudAction(int iCmdID, int iSrcCloudID, String strSrcItemID,
			int iTargetCloudID, String strTargetItemID, String strTitle){
		WGPktCloudActionInfo m_ActionInfo = new WGPktCloudActionInfo();
		
		m_ActionInfo.iCmdID = iCmdID;
		m_ActionInfo.iSrcCloudID = iSrcCloudID;
		m_ActionInfo.iSrcItemIDLen = strSrcItemID.length();
		m_ActionInfo.wszSrcItemID = strSrcItemID.toCharArray();
		m_ActionInfo.iTargetCloudID = iTargetCloudID;
		m_ActionInfo.iTargetItemIDLen = strTargetItemID.length();
		m_ActionInfo.wszTargetItemID = strTargetItemID.toCharArray();
		m_ActionInfo.iTitleLen = strTitle.length();
		m_ActionInfo.wszTitle = strTitle.toCharArray();
		
		byte[] pbtActionInfo = m_ActionInfo.serialize();
		WGSktCollection.getInstance().SendData(
				WGSktCollection.getInstance().iCloudPort, pbtActionInfo.length, pbtActionInfo);
	}

	/**
	 * Lists one folder in whichever layer is visible. It clears that layer's list and sends 2306
	 * with the folder ID, and the items arrive later in update. The caller must already have
	 * pushed m_FolderItem onto the matching stack, because the back button and path text are set
	 * from that stack's size.
	 */
	private void DoBrowse(int iCloudID, WGPktCloudItemInfo m_FolderItem){
	    // Has no cancel button. update closes it when the last item of the listing arrives or when
	    // the reply holds no items.
	    ShowWaitDialog(8193, false);
	    if(layoutCExplorer.getVisibility() == View.VISIBLE){
	        listCloudItem.ClearAllItems();
	        // Only the first iIDLen chars of the array are the ID.
	        String strFolderID = String.valueOf(m_FolderItem.wszID, 0, m_FolderItem.iIDLen);
	        SendCloudAction(2306, iCloudID, strFolderID, 0, "", "");
	        
	        // A size of 1 means only the root is on the stack, so there is nothing to go back to.
	        if(listBrowseLayer.size() <= 1){
	            btnCloudBack.setEnabled(false);
	            tvCeCurPath.setText("");
	        }else{
	            btnCloudBack.setEnabled(true);
	            String strTitle = String.valueOf(m_FolderItem.wszTitle, 0, m_FolderItem.iTitleLen);
	            tvCeCurPath.setText(strTitle);
	        }
	    }
        else{
            // Any layer other than the cloud explorer is treated as the folder selector here.
            listFsCloudItem.ClearAllItems();
            String strFolderID = String.valueOf(m_FolderItem.wszID, 0, m_FolderItem.iIDLen);
            SendCloudAction(2306, iCloudID, strFolderID, 0, "", "");
            
            if(listFsBrowseLayer.size() <= 1){
                btnFsCloudBack.setEnabled(false);
                tvFsCurPath.setText("");
            }else{
                btnFsCloudBack.setEnabled(true);
                String strTitle = String.valueOf(m_FolderItem.wszTitle, 0, m_FolderItem.iTitleLen);
                tvFsCurPath.setText(strTitle);
            }
        }
	}
	
	/**
	 * Modes for CheckItemSelect: any item, folders only, or files only.
	 */
	private int ONLY_FILE_FOLDER = 1;	
	private int ONLY_FOLDER = 2;
	private int ONLY_FILE = 3;
	/**
	 * Counts the selected items in the explorer list and returns 0 when they do not suit the mode.
	 * In every zero case it shows a warning itself, so callers only test for a positive count. For
	 * example, ONLY_FILE with two files and a folder selected stops at the folder, returns 0 and
	 * shows the message for iActionType. iActionType matters only for that ONLY_FILE message.
	 */
	private int CheckItemSelect(int iType, int iActionType){
		int iSelItemNum = 0;
		int iItemNum = listCloudItem.GetItemNum();
		boolean bIsAllValidType = true;
		for(int i = 0 ; i < iItemNum ; i++){
			WGPktCloudItemInfo m_CloudItem = listCloudItem.GetItem(i);
			if(m_CloudItem.iSelected == 1){
				if(iType == ONLY_FILE_FOLDER)
					iSelItemNum++;
				else {
					String strItemType = String.valueOf(m_CloudItem.wszType, 0, m_CloudItem.iTypeLen);
					int iItemType = WGCommonFunc.getInstance().GetCloudFileType(strItemType);
					if(iType == ONLY_FOLDER){
						if(iItemType != WGCommonFunc.FILE_TYPE_FOLDER){
							bIsAllValidType = false;
							// Any mismatched item rejects the whole selection, even if valid items
							// came before it.
							iSelItemNum = 0;
							break;
						}else
							iSelItemNum++;
					}else if(iType == ONLY_FILE){
						if(iItemType == WGCommonFunc.FILE_TYPE_FOLDER){
							bIsAllValidType = false;
							iSelItemNum = 0;
							break;
						}else
							iSelItemNum++;
					}
				}
			}
		}
		
		if(bIsAllValidType == true){
			// All selected items matched but there were none, so it warns that nothing was
			// selected.
			if(iSelItemNum <= 0){
				CDialogFactory m_DlgFactory = new CDialogFactory(this);
				m_DlgFactory.CreateMsgDialog(this, 
						0, getString(R.string.main_warning), getString(R.string.cloud_select_file),
						1).show();
			}
		}else{
			if(iType == ONLY_FOLDER){
				CDialogFactory m_DlgFactory = new CDialogFactory(this);
				m_DlgFactory.CreateMsgDialog(this, 
						0, getString(R.string.main_warning), getString(R.string.cloud_only_support_folders),
						1).show();
			}else if(iType == ONLY_FILE){
				CDialogFactory m_DlgFactory = new CDialogFactory(this);
				// Picks the message by the code the caller passes: 2313 from Move to, 2310 from
				// Download, 2307 from Sync. Any other code gets the general files-only message.
				if(iActionType == 2313)
					m_DlgFactory.CreateMsgDialog(this, 
							0, getString(R.string.main_warning), getString(R.string.cloud_only_file_can_be_move),
							1).show();
				else if(iActionType == 2310)
					m_DlgFactory.CreateMsgDialog(this, 
							0, getString(R.string.main_warning), getString(R.string.cloud_only_file_can_be_download),
							1).show();
				else if(iActionType == 2307)
					m_DlgFactory.CreateMsgDialog(this, 
							0, getString(R.string.main_warning), getString(R.string.cloud_only_file_can_be_sync),
							1).show();
				else
					m_DlgFactory.CreateMsgDialog(this, 
							0, getString(R.string.main_warning), getString(R.string.cloud_only_support_files),
							1).show();
			}
		}
		
		return iSelItemNum;
	}
	
	/**
	 * Handles a tap in either cloud list, chosen by which layer is visible. A folder is pushed
	 * onto that layer's stack and then browsed. Tapping a file does nothing here.
	 */
	@Override
	public void OnCloudItemSelected(AdapterView<?> parent, View view,
			int position, long id) {
	    WGPktCloudItemInfo m_CloudItem = null;
	    if(layoutCExplorer.getVisibility() == View.VISIBLE)
	        m_CloudItem = listCloudItem.GetItem(position);
        else
            m_CloudItem = listFsCloudItem.GetItem(position);
		//Only folder can browse sub level
		if(m_CloudItem != null){
			String strItemType = String.valueOf(m_CloudItem.wszType, 0, m_CloudItem.iTypeLen);
			int iItemType = WGCommonFunc.getInstance().GetCloudFileType(strItemType);
			// The push must come before DoBrowse, which reads the stack size to enable the back
			// button and show the title.
			if(iItemType == WGCommonFunc.FILE_TYPE_FOLDER){
                if(layoutCExplorer.getVisibility() == View.VISIBLE)
                    listBrowseLayer.add(m_CloudItem);
                else
                    listFsBrowseLayer.add(m_CloudItem);
                
	            DoBrowse(m_SelectCloudDevInfo.iID, m_CloudItem);
			}
		}
	}
	
	/**
	 * Rebuilds the queue with one action per item selected in the explorer list, all using the
	 * same command and target. It always reads listCloudItem, even when called from the selector's
	 * OK, which works because the selector uses its own list and leaves the explorer's selection
	 * alone. iTotalActionNum is fixed here as the denominator of the progress text.
	 */
	private void ConvertSelsToActions(int iCmdID, int iTargetCloudID, String strTargetItemID){
		iTotalActionNum = 0;
		listCloudActions.clear();
		
		for(int i = 0 ; i < listCloudItem.GetItemNum() ; i++){
			WGPktCloudItemInfo m_CloudItem = listCloudItem.GetItem(i);
			if(m_CloudItem != null && m_CloudItem.iSelected == 1){
				String strItemID = String.valueOf(m_CloudItem.wszID, 0, m_CloudItem.iIDLen);
				String strItemTitle = String.valueOf(m_CloudItem.wszTitle, 0, m_CloudItem.iTitleLen);
				
				WGPktCloudActionInfo m_ActionInfo = new WGPktCloudActionInfo();
				m_ActionInfo.iCmdID = iCmdID;
				m_ActionInfo.iSrcCloudID = m_SelectCloudDevInfo.iID;
				m_ActionInfo.iSrcItemIDLen = strItemID.length();
				m_ActionInfo.wszSrcItemID = strItemID.toCharArray();
				m_ActionInfo.iTargetCloudID = iTargetCloudID;
				m_ActionInfo.iTargetItemIDLen = strTargetItemID.length();
				m_ActionInfo.wszTargetItemID = strTargetItemID.toCharArray();
				m_ActionInfo.iTitleLen = strItemTitle.length();
				m_ActionInfo.wszTitle = strItemTitle.toCharArray();
                
                // Only sync actions carry the backup option from the sync dialog, as ucReserve[0]
                // set to 1 or 0.
                if(m_ActionInfo.iCmdID == 2307){
                    if(dlgSync.GetIsBackup() == true)
                        m_ActionInfo.ucReserve[0] = 1;
                    else
                        m_ActionInfo.ucReserve[0] = 0;
                }
                
				listCloudActions.add(m_ActionInfo);
			}
		}
		
		iTotalActionNum = listCloudActions.size();
	}
	
	/**
	 * Sends the head of the queue and updates the wait dialog to show it. It returns false when
	 * the queue is empty, and callers then close the wait and finish the batch. It relies on the
	 * caller having shown the wait dialog, since it calls setMessage on it without a check.
	 */
	private boolean SendNextAction(){
		boolean bIsSendAction = false;
		
		if(listCloudActions.size() > 0){
			WGPktCloudActionInfo m_ActionInfo = listCloudActions.remove(0);
			if(m_ActionInfo != null){
				String strWaitMsg = getString(R.string.media_please_wait) + "\n";
				strWaitMsg += getString(R.string.main_pw_name) + String.valueOf(m_ActionInfo.wszTitle, 0, m_ActionInfo.iTitleLen) + "\n";
				if(m_ActionInfo.iCmdID == 2310)
					strWaitMsg += getString(R.string.file_dlg_title_to) + globalVariable.getInstance().GetCloudDir() + "\n";				
				// Counts the removed action as done. With 3 queued, the first call leaves 2 and
				// shows "1/3", and the last call leaves 0 and shows "3/3".
				strWaitMsg += Integer.toString(iTotalActionNum - listCloudActions.size()) + "/" + Integer.toString(iTotalActionNum);
				m_DlgProgress.setMessage(strWaitMsg);
				
				byte[] pbtActionInfo = m_ActionInfo.serialize();
				WGSktCollection.getInstance().SendData(
						WGSktCollection.getInstance().iCloudPort, pbtActionInfo.length, pbtActionInfo);				
				bIsSendAction = true;
			}
		}
		
		return bIsSendAction;
	}
	
	/**
	 * super.onClick runs first so the inherited file-explorer buttons (Back, Select all, Clear
	 * all, Send) keep working. The branches below cover this activity's buttons, grouped by layer.
	 */
	@Override
	public void onClick(View v) {
		super.onClick(v);
		
		//CloudExplorer
		if(v == btnHelp){
			Intent intentTab = new Intent(this, TabWGActivity.class);  
	        Bundle bundle = new Bundle();
	        bundle.putInt("OpenType", TabWGActivity.TABTYPE_HELP);
	        // Asks the help tab to open with function value 128.
	        bundle.putInt("OpenFunc", 128);
	        intentTab.putExtras(bundle);
	        startActivity(intentTab);					
		}else if(v == btnCloudBack){
            // The root entry is never popped, so the stack always keeps at least one folder to
            // list.
            if(listBrowseLayer.size() > 1){
	            listBrowseLayer.remove(listBrowseLayer.size() - 1);
	            WGPktCloudItemInfo m_FinalLayer = listBrowseLayer.get(listBrowseLayer.size() - 1);
	            DoBrowse(m_SelectCloudDevInfo.iID, m_FinalLayer);
			}
		}else if(v == btnUpload){
			GotoFExplorer();
		}else if(v == btnCreate){
			dlgCreateFolder = new dlgCreateFolder(this);
			dlgCreateFolder.setDevCreateFolderListener(this);
			dlgCreateFolder.show();
		}else if(v == btnRename){
			// In the any-item mode the 2314 code only tags the call and does not change the
			// warning shown.
			int iSelItemNum = CheckItemSelect(ONLY_FILE_FOLDER, 2314);
			if(iSelItemNum >= 1){
				// Rename works on exactly one item, and the dialog opens prefilled with that
				// item's title.
				if(iSelItemNum == 1){
					int iItemNum = listCloudItem.GetItemNum();
					for(int i = 0 ; i < iItemNum ; i++){
						WGPktCloudItemInfo m_CloudItem = listCloudItem.GetItem(i);
						if(m_CloudItem.iSelected == 1){
							String strItemTitle = String.valueOf(m_CloudItem.wszTitle, 0, m_CloudItem.iTitleLen);
							dlgRename = new dlgRename(this, strItemTitle);
							dlgRename.setDevRenameListener(this);
							dlgRename.show();
							break;
						}
					}
				}else {
					CDialogFactory m_DlgFactory = new CDialogFactory(this);
					m_DlgFactory.CreateMsgDialog(this, 
							0, getString(R.string.main_warning), getString(R.string.cloud_rename_only_a_item),
							1).show();
				}				
			}
		}else if(v == btnMoveto){
			// This only checks the selection and opens the selector. The move itself is queued
			// when the selector's OK is pressed.
			int iSelItemNum = CheckItemSelect(ONLY_FILE, 2313);
			if( iSelItemNum > 0)
				GotoFSelector();
		}else if(v == btnDownload){
			int iSelItemNum = CheckItemSelect(ONLY_FILE, 2310);
			if(iSelItemNum > 0){
				// Shows a wait with a cancel button. Further items are sent from update as each
				// success reply arrives.
				ShowWaitDialog(8197, true);
				
				ConvertSelsToActions(2310, 0, "");
				if(SendNextAction() == false){
					HideWaitDialog();
					listCloudItem.ClearAllSelected();
				}
			}
		}else if(v == btnSync){
			// Offers only the other clouds whose status is 1, never the one being browsed.
			int iSelItemNum = CheckItemSelect(ONLY_FILE, 2307);
			if(iSelItemNum > 0){
				adptMSelItem.clear();
				for(int i = 0 ; i < globalVariable.getInstance().listCloudDevices.iDevNum ; i++){
					WGPktCloudDevInfo m_CloudDevInfo = globalVariable.getInstance().listCloudDevices.p_CloudDevInfo[i];
					if(m_CloudDevInfo != null && 
							m_CloudDevInfo.iID != m_SelectCloudDevInfo.iID &&
							m_CloudDevInfo.iStatus == 1){
						String strName = String.valueOf(m_CloudDevInfo.wszName, 0, m_CloudDevInfo.iNameLen);
						multiSelInfo m_MSelInfo = new multiSelInfo();
						m_MSelInfo.iID = m_CloudDevInfo.iID;
						m_MSelInfo.iNameLen = strName.length();
						m_MSelInfo.wszName = strName.toCharArray();
						adptMSelItem.add(m_MSelInfo);
					}
				}
				dlgSync.show();
				// AfterShow is called after show().
				dlgSync.AfterShow();
			}
		}else if(v == btnDelete){
			int iSelItemNum = CheckItemSelect(ONLY_FILE_FOLDER, 2309);
			if(iSelItemNum > 0){
				CDialogFactory m_DlgFactory = new CDialogFactory(this);
				// Uses dialog ID 4108. OnDialogNotify matches that ID and queues the deletes only
				// on OK.
				m_DlgFactory.CreateRDesktopModeDialog(this, 
						4108, getString(R.string.func_name_cloud), getString(R.string.cloud_delete_confirm), 
						2, getString(R.string.main_delete), getString(R.string.main_cancel)).show();
			}
		}else if(v == btnRefresh){
			// Lists the top of the stack again. It does nothing when no folder has been browsed
			// yet.
			int iListBrowseLayerNum = listBrowseLayer.size(); 
			if(iListBrowseLayerNum > 0){
				WGPktCloudItemInfo m_FinalLayer = listBrowseLayer.get(listBrowseLayer.size() - 1);
				DoBrowse(m_SelectCloudDevInfo.iID, m_FinalLayer);
			}
		}
		//FileSelector
		else if(v == btnFsCloudBack){
            if(listFsBrowseLayer.size() > 1){
	            listFsBrowseLayer.remove(listFsBrowseLayer.size() - 1);
	            WGPktCloudItemInfo m_FinalLayer = listFsBrowseLayer.get(listFsBrowseLayer.size() - 1);
	            DoBrowse(m_SelectCloudDevInfo.iID, m_FinalLayer);
			}
		}else if(v == btnFsOk){
			// The selector list is single-select, so the first selected folder is the target. With
			// none selected, the target is the folder being listed.
			WGPktCloudItemInfo m_SelItem = null;
			for(int i = 0 ; i < listFsCloudItem.GetItemNum() ; i++){
				if(listFsCloudItem.GetItem(i).iSelected == 1){
					m_SelItem = listFsCloudItem.GetItem(i);
					break;
				}
			}
			if(m_SelItem == null)
				m_SelItem = listFsBrowseLayer.get(listFsBrowseLayer.size() - 1);			
			if(m_SelItem != null){
				ShowWaitDialog(8197, true);
				
				String strSelFolderID = String.valueOf(m_SelItem.wszID, 0, m_SelItem.iIDLen);								
				// Target cloud 0 plus the chosen folder ID; the moved items are the ones still
				// selected in the explorer list.
				ConvertSelsToActions(2313, 0, strSelFolderID);
				if(SendNextAction() == false){
					HideWaitDialog();
					GotoCExplorer();
				}
			}
		}else if(v == btnFsCancel){
			GotoCExplorer();
		}
	}

	/**
	 * Builds a bit mask of the chosen clouds from their IDs and passes it as the target cloud of
	 * every sync action. For example, choosing clouds with IDs 1 and 3 gives 2 + 8 = 10. A mask of
	 * 0 means none were chosen, and nothing is sent.
	 */
	@Override
	public void OndlgSyncOkClick() {
		if(dlgSync != null)
			dlgSync.hide();
		
		int iSelID = 0;
		for(int i = 0 ; i <  adptMSelItem.getCount() ; i++){
			multiSelInfo m_SelInfo = adptMSelItem.getItem(i);
			if(m_SelInfo != null && m_SelInfo.iSelected == 1)
				iSelID |= (int)Math.pow(2, m_SelInfo.iID);
		}
		if(iSelID > 0){
			ShowWaitDialog(8197, true);
		
			ConvertSelsToActions(2307, iSelID, "");
			if(SendNextAction() == false){
				HideWaitDialog();
				listCloudItem.ClearAllSelected();
			}
		}
	}
	
	/**
	 * super.update runs first so the inherited file-transfer handling still gets each
	 * notification. Only notify type 1 is parsed as a file header here, and its command ID picks
	 * the handling.
	 */
	@Override
	public void update(Observable o, Object arg) {
		super.update(o, arg);
		
		NIONotifyInfo m_Notify = (NIONotifyInfo)arg;
		if(m_Notify.btNotifyType == 1){
			WGPktHeaderFile m_PktHdrFile = new WGPktHeaderFile();
			m_PktHdrFile.Deserialize(m_Notify.pbtData);
			if(m_PktHdrFile.iCmdID == 20224){
			    // Set before onBackPressed so it leaves the activity instead of switching back to
			    // the explorer layer.
			    bIsTerminate = true;
				onBackPressed();
			}else if(m_PktHdrFile.iCmdID == 18690){
				WGPktCloudItemInfo m_CloudItemInfo = new WGPktCloudItemInfo();
				m_CloudItemInfo.Deserialize(m_Notify.pbtData);
				// A reply with no items, or one for a cloud other than the selected one (such as a
				// listing that arrives after a tab switch), adds nothing and only closes the wait.
				if(m_CloudItemInfo.iTotalNum > 0 && m_CloudItemInfo.iCloudID == m_SelectCloudDevInfo.iID){
				    if(layoutCExplorer.getVisibility() == View.VISIBLE)
				        listCloudItem.AddItem(m_CloudItemInfo);
                    else{
                        //Choose only folder
                        String strItemType = String.valueOf(m_CloudItemInfo.wszType, 0, m_CloudItemInfo.iTypeLen);
                        int iItemType = WGCommonFunc.getInstance().GetCloudFileType(strItemType);
                        if(iItemType == WGCommonFunc.FILE_TYPE_FOLDER)
                            listFsCloudItem.AddItem(m_CloudItemInfo);
                    }
					// Indexes start at 0, so with iTotalNum 4 the wait closes when index 3
					// arrives.
					if(m_CloudItemInfo.iCurIndex == (m_CloudItemInfo.iTotalNum - 1))
						HideWaitDialog();
				}else{
					HideWaitDialog();
				}
			}else if(m_PktHdrFile.iCmdID == 18696){
				// The PC has cancelled (2312): the "canceling" wait closes.
				HideWaitDialog();
			}else if(m_PktHdrFile.iCmdID == 18691 ||
					 m_PktHdrFile.iCmdID == 18692 ||
					 m_PktHdrFile.iCmdID == 18693 ||
					 m_PktHdrFile.iCmdID == 18694 ||
					 m_PktHdrFile.iCmdID == 18695 ||
					 m_PktHdrFile.iCmdID == 18698 ||
					 m_PktHdrFile.iCmdID == 18697){
				// An iResult1 of 0 is success. Success replies either send the next queued action
				// or end the batch.
				if(m_PktHdrFile.iResult1 == 0){
					if(m_PktHdrFile.iCmdID == 18691){
						if(SendNextAction() == false){
							HideWaitDialog();
							listCloudItem.ClearAllSelected();
						}
					}else if(m_PktHdrFile.iCmdID == 18693){
						// When the queue is done the folder is listed again. The open wait dialog
						// is reused by DoBrowse and is closed by that listing.
						if(SendNextAction() == false)
							onClick(btnRefresh);
					}else if(m_PktHdrFile.iCmdID == 18694){
						if(SendNextAction() == false){
							HideWaitDialog();
							listCloudItem.ClearAllSelected();
						}
					}else if(m_PktHdrFile.iCmdID == 18692){
						onClick(btnRefresh);
					}else if(m_PktHdrFile.iCmdID == 18695 && m_CurUploadJob != null){
						// Counts confirmed uploads. When the count reaches the job's file count,
						// the local selection is cleared through the inherited Clear all button,
						// the wait is closed and the job is dropped.
						m_CurUploadJob.iResult1++;
						if(m_CurUploadJob.iResult1 == m_CurUploadJob.lAllFileNum){
							onClick(btnClearAll);
							
							HideWaitDialog();
							
							m_CurUploadJob = null;
						}
					}else if(m_PktHdrFile.iCmdID == 18698){
						onClick(btnRefresh);
					}else if(m_PktHdrFile.iCmdID == 18697){
						// After the last action it returns to the explorer, which relists the
						// current folder.
						if(SendNextAction() == false){
							HideWaitDialog();
	                        GotoCExplorer();
						}
					}
				}else{
					// Any failure stops the whole batch: it cancels remote and local work, closes
					// the wait and shows one warning.
					CancelAllActions();

					HideWaitDialog();

					CDialogFactory m_DlgFactory = new CDialogFactory(this);
					String strErrorMsg = getString(R.string.cloud_action_failed);
					
					// Result codes are read per cloud ID, since each cloud reports its own codes.
					// Codes not listed here get the general failure message.
					if(m_SelectCloudDevInfo.iID == 1){
						if(m_PktHdrFile.iResult1 == 405)
							strErrorMsg = getString(R.string.cloud_action_failed_check_network);
						else if(m_PktHdrFile.iResult1 == 403)
							strErrorMsg = getString(R.string.cloud_file_name_already_exist);
						else if(m_PktHdrFile.iResult1 == 5006)
							strErrorMsg = getString(R.string.cloud_size_exceed);
					}else if(m_SelectCloudDevInfo.iID == 2){
						if(m_PktHdrFile.iResult1 == 215)
							strErrorMsg = getString(R.string.cloud_action_failed_check_network);
						else if(m_PktHdrFile.iResult1 == 202 ||
								m_PktHdrFile.iResult1 == 2)
							strErrorMsg = getString(R.string.cloud_action_failed_session_has_expired);
						else if(m_PktHdrFile.iResult1 == 214)
							strErrorMsg = getString(R.string.cloud_file_name_already_exist);
						else if(m_PktHdrFile.iResult1 == 5006)
							strErrorMsg = getString(R.string.cloud_size_exceed);
					}else if(m_SelectCloudDevInfo.iID == 3){
						if(m_PktHdrFile.iResult1 == 405)
							strErrorMsg = getString(R.string.cloud_action_failed_check_network);
						else if(m_PktHdrFile.iResult1 == 400)
							strErrorMsg = getString(R.string.cloud_action_failed_session_has_expired);
						else if(m_PktHdrFile.iResult1 == 5006)
							strErrorMsg = getString(R.string.cloud_size_exceed);
					}
					m_DlgFactory.CreateMsgDialog(this, 
							0, getString(R.string.main_warning), strErrorMsg,
							1).show();
				}
			}				
		}
	}
	
	/**
	 * An empty name is ignored. Names are compared case-insensitively with the titles in the
	 * current listing, so "Photos" clashes with "photos". Otherwise 2308 is sent to create the
	 * folder inside the folder at the top of the explorer stack, and the result comes back through
	 * update.
	 */
	@Override
	public void OnCreateFolder(String strFolderName) {
		if(strFolderName.compareTo("") != 0){
			boolean bIsFolderExist = false;
			for(int i = 0 ; i < listCloudItem.GetItemNum() ; i++){
				WGPktCloudItemInfo m_CloudItemInfo = listCloudItem.GetItem(i);
				String strItemName = String.valueOf(m_CloudItemInfo.wszTitle, 0, m_CloudItemInfo.iTitleLen);
				if(strItemName.toLowerCase().compareTo(strFolderName.toLowerCase()) == 0){
					bIsFolderExist = true;
					break;
				}
			}
			if(bIsFolderExist == false){
				ShowWaitDialog(8193, false);
				
				WGPktCloudItemInfo m_FinalLayer = listBrowseLayer.get(listBrowseLayer.size() - 1);
				String strFinalLayer = String.valueOf(m_FinalLayer.wszID, 0, m_FinalLayer.iIDLen);
				SendCloudAction(2308, m_SelectCloudDevInfo.iID, 
						strFinalLayer, 0, "", strFolderName);
			}else{
				CDialogFactory m_DlgFactory = new CDialogFactory(this);
				m_DlgFactory.CreateMsgDialog(this, 0, 
						getString(R.string.main_warning), getString(R.string.cloud_folder_name_already_exist),
						1).show();
			}
		}
	}

	/**
	 * Uses the same empty-name and case-insensitive duplicate checks as OnCreateFolder. It then
	 * sends 2314 for the first selected item only, which the Rename click has already limited to
	 * exactly one.
	 */
	@Override
	public void OnRename(String strName) {
		if(strName.compareTo("") != 0){
			boolean bIsFileExist = false;
			for(int i = 0 ; i < listCloudItem.GetItemNum() ; i++){
				WGPktCloudItemInfo m_CloudItemInfo = listCloudItem.GetItem(i);
				String strItemName = String.valueOf(m_CloudItemInfo.wszTitle, 0, m_CloudItemInfo.iTitleLen);
				if(strItemName.toLowerCase().compareTo(strName.toLowerCase()) == 0){
					bIsFileExist = true;
					break;
				}
			}
			if(bIsFileExist == false){
				for(int i = 0 ; i < listCloudItem.GetItemNum() ; i++){
					WGPktCloudItemInfo m_CloudItem = listCloudItem.GetItem(i);
					if(m_CloudItem != null && m_CloudItem.iSelected == 1){
						ShowWaitDialog(8193, false);
						
						String strItemID = String.valueOf(m_CloudItem.wszID, 0, m_CloudItem.iIDLen);
						SendCloudAction(2314, m_SelectCloudDevInfo.iID, 
								strItemID, 0, "", strName);
						break;
					}
				}
			} else {
				CDialogFactory m_DlgFactory = new CDialogFactory(this);
				m_DlgFactory.CreateMsgDialog(this, 0, 
						getString(R.string.main_warning), getString(R.string.cloud_file_name_already_exist),
						1).show();
			}
		}
	}
	
	/**
	 * Sends a bare 2312 header on the cloud port, empties the queue and stops the running upload
	 * by its GUID. The remote cancel is sent first, before local state is cleared.
	 */
	protected void CancelAllActions(){
		//Send Cancel to Server
		WGPktHeaderFile p_HdrFile[] = {new WGPktHeaderFile()};		
		p_HdrFile[0].iCmdID = 2312;
		byte[] pbtHdrFile = p_HdrFile[0].serialize();
		WGSktCollection.getInstance().SendData(
				WGSktCollection.getInstance().iCloudPort, pbtHdrFile.length, pbtHdrFile);	
		
		//Free Local datas
		listCloudActions.clear();
		iTotalActionNum = 0;

		//Stop current upload action
		if(m_CurUploadJob != null){
			String strUUID = String.valueOf(m_CurUploadJob.wszGUID, 0, m_CurUploadJob.iGUIDLen);
			m_FileSenderCtrl.ProcStopJob(strUUID);
			m_CurUploadJob = null;
		}
	}
	
	/**
	 * Dialog 4108 is the delete confirmation. Among the other dialogs, only those with a non-zero
	 * ID react to cancel; the wait dialogs use non-zero IDs and the message dialogs use 0.
	 */
	@Override
	public void OnDialogNotify(CDialogResultBase m_dialogResult){
		super.OnDialogNotify(m_dialogResult);
		
		if(m_dialogResult.iIdentify == 4108){
			if(m_dialogResult.btResult == CDialogResultBase.RESULT_OK){
				ShowWaitDialog(8197, true);
				
				ConvertSelsToActions(2309, 0, "");
				if(SendNextAction() == false){
					HideWaitDialog();
					listCloudItem.ClearAllSelected();
				}
			}
		}else {
			if(m_dialogResult.btResult == CDialogResultBase.RESULT_CANCEL){
				if(m_dialogResult.iIdentify != 0){
					CDialogFactory m_DlgFactory = new CDialogFactory(this);
					// Replaces the current wait with a "canceling" wait that has no cancel button,
					// stored in m_DlgProgress so HideWaitDialog closes it when the 18696 reply
					// arrives.
					m_DlgProgress = (ProgressDialog)m_DlgFactory.CreateWaitDialog(
							this, 8197, getString(R.string.cloud_canceling), false, 0);
					m_DlgProgress.show();
					CancelAllActions();					
				}
			}
		}
	}
	
	/**
	 * Both radio groups use this listener. On the file-explorer layer the path radios go to super.
	 * On the cloud explorer the checked tab picks the cloud and browsing restarts at its root.
	 * When the selector is visible, nothing happens.
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
	    if(layoutFExplorer.getVisibility() == View.VISIBLE){
	        super.onCheckedChanged(group, checkedId);
	    }
        else if(layoutCExplorer.getVisibility() == View.VISIBLE){
    		for(int i = 0 ; i < listRadios.size() ; i++){
    		    if(listRadios.get(i).isChecked()){
    		        //Reset browse list && call browse cmd
    		        m_SelectCloudDevInfo = (WGPktCloudDevInfo)listRadios.get(i).getTag(); 
    		        listBrowseLayer.clear();
    		        // A status other than 1 gets an empty list, disabled buttons and a login
    		        // warning.
    		        if(m_SelectCloudDevInfo.iStatus == 1){
    	                // This runs before DoBrowse, which then turns the back button off again at
    	                // the root.
    	                EnableFuncButtons(true);
    				    
    	                WGPktCloudItemInfo m_RootItem = new WGPktCloudItemInfo();
    				    // The root entry copies only the cloud's root ID. Its title stays unset,
    				    // which is harmless because DoBrowse shows no path at the root.
    				    System.arraycopy(m_SelectCloudDevInfo.wszRootID, 0, m_RootItem.wszID, 0, m_SelectCloudDevInfo.iRootIDLen);
    				    m_RootItem.iIDLen = m_SelectCloudDevInfo.iRootIDLen;
    				    listBrowseLayer.add(m_RootItem);
    				    
    				    DoBrowse(m_SelectCloudDevInfo.iID, m_RootItem);
    		        }else{
    		            listCloudItem.ClearAllItems();
    		            
    		            EnableFuncButtons(false);
    		            
    		            CDialogFactory m_DlgFactory = new CDialogFactory(this);
    		            m_DlgFactory.CreateMsgDialog(
    		                    this, 0, 
    		                    getString(R.string.main_warning), getString(R.string.cloud_warning_login_message),
    		                    1).show();    		            
    		        }
    		        break;
    		    }
    		}		
	    }
	}
	
	/**
	 * Uses FileActivity's onCreateFromChild in place of its plain onCreate. The order matters: the
	 * display metrics are read before AttachUI sizes the tabs, and the lists exist before the
	 * first tab is checked.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreateFromChild(savedInstanceState);
		
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,     
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); 

		//Set Main UI
		setContentView(R.layout.activity_cloud);
		// dm is used for the tab sizes in AttachUI and for bitmap scaling in onResume.
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		
		//Set Main Socket
		iPort = WGSktCollection.getInstance().iCloudPort;
		
		AttachUI();
		
		//Set Observer
		WGSktCollection.getInstance().AddObserver(WGSktCollection.getInstance().iCloudPort , this);
		
		//Create File Sender Ctrl
		m_FileSenderCtrl = new WGFileSenderCtrl();
		m_FileSenderCtrl.setFileSenderCtrlListener(this);
		
		listBrowseLayer = new ArrayList<WGPktCloudItemInfo>();
		listCloudActions = new ArrayList<WGPktCloudActionInfo>();
        listFsBrowseLayer = new ArrayList<WGPktCloudItemInfo>();
        
		// Checking the first tab fires onCheckedChanged and starts the first browse, so the lists
		// above must already exist. With no cloud the buttons are disabled.
		if(listRadios.size() > 0)
			listRadios.get(0).setChecked(true);
		else
			EnableFuncButtons(false);
	}
	
	@Override
	public void onResume(){
		super.onResumeFromChild();
		
		CommonFunc.setActivity(this, 144);
		  
		// Drawables are decoded as 160 dpi art and scaled to the screen density, so a 320 dpi
		// screen doubles their size.
		BitmapFactory.Options options = new BitmapFactory.Options();
		//For density 160
		options.inDensity = DisplayMetrics.DENSITY_DEFAULT;
		options.inTargetDensity = dm.densityDpi;
		options.inScaled = true;
		
		//Cloud Explorer
		bmpCeBg2 = UIMaker.getInstance().CreateImage(this, R.drawable.cloud_back_03, options);
		ivCeBg2.setImageBitmap(bmpCeBg2);
		bmpCeBg3 = UIMaker.getInstance().CreateImage(this, R.drawable.cloud_back_04, options);
		ivCeBg3.setImageBitmap(bmpCeBg3);
		bmpCeBg4 = UIMaker.getInstance().CreateImage(this, R.drawable.cloud_back_02, options);
		ivCeBg4.setImageBitmap(bmpCeBg4);
		
		bmpMark = UIMaker.getInstance().CreateImage(this, R.drawable.cloud_small_icon, options);
		ivMark.setImageBitmap(bmpMark);
		
		//File Explorer
		bmpBg1 = UIMaker.getInstance().CreateImage(this, R.drawable.file_transfer_bg_top01, options);
		ivBg1.setImageBitmap(bmpBg1);
		bmpBg2 = UIMaker.getInstance().CreateImage(this, R.drawable.file_transfer_bg_middle01, options);
		ivBg2.setImageBitmap(bmpBg2);
		bmpBg3 = UIMaker.getInstance().CreateImage(this, R.drawable.file_transfer_bg_down, options);
		ivBg3.setImageBitmap(bmpBg3);
		bmpBg4 = UIMaker.getInstance().CreateImage(this, R.drawable.connect_bg01_middle, options);
		ivBg4.setImageBitmap(bmpBg4);
		
		//Tab Bg
		bmpTabBg = UIMaker.getInstance().CreateImage(this, R.drawable.tab_bg, options);
		ivTabBg.setImageBitmap(bmpTabBg);
		
		// The one made above is replaced, so it is released first.
		UIMaker.getInstance().DestroyImage(bmpBg1);
		bmpBg1 = UIMaker.getInstance().CreateImage(this, R.drawable.file_transfer_bg_top01, options);
		ivBg1.setImageBitmap(bmpBg1);
		
        //Load Bg Image
        bmpFolder = UIMaker.getInstance().CreateImage(this, R.drawable.folder, options);
        ivFolder.setImageBitmap(bmpFolder);
        
		//Folder Selector
		bmpFsBg2 = UIMaker.getInstance().CreateImage(this, R.drawable.cloud_back_03, options);
		ivFsBg2.setImageBitmap(bmpFsBg2);
		bmpFsBg3 = UIMaker.getInstance().CreateImage(this, R.drawable.cloud_back_04, options);
		ivFsBg3.setImageBitmap(bmpFsBg3);
		bmpFsBg4 = UIMaker.getInstance().CreateImage(this, R.drawable.cloud_back_02, options);
		ivFsBg4.setImageBitmap(bmpFsBg4);
		
		//Show Main Layout
		layoutMain.setVisibility(View.VISIBLE);
	}

	/**
	 * Each bitmap's view is cleared before the bitmap is released. A null check skips any bitmap
	 * that was never made.
	 */
	@Override
	public void onPause(){
		super.onPause();
		
		if(bmpCeBg2 != null){
			ivCeBg2.setImageBitmap(null);		
			UIMaker.getInstance().DestroyImage(bmpCeBg2);
		}
		if(bmpCeBg3 != null){
			ivCeBg3.setImageBitmap(null);		
			UIMaker.getInstance().DestroyImage(bmpCeBg3);
		}
		if(bmpCeBg4 != null){
			ivCeBg4.setImageBitmap(null);		
			UIMaker.getInstance().DestroyImage(bmpCeBg4);
		}

		if(bmpFsBg2 != null){
			ivFsBg2.setImageBitmap(null);		
			UIMaker.getInstance().DestroyImage(bmpFsBg2);
		}
		if(bmpFsBg3 != null){
			ivFsBg3.setImageBitmap(null);		
			UIMaker.getInstance().DestroyImage(bmpFsBg3);
		}
		if(bmpFsBg4 != null){
			ivFsBg4.setImageBitmap(null);		
			UIMaker.getInstance().DestroyImage(bmpFsBg4);
		}
		if(bmpMark != null){
			ivMark.setImageBitmap(null);
			UIMaker.getInstance().DestroyImage(bmpMark);
		}
		if(bmpTabBg != null){
			ivTabBg.setImageBitmap(null);
			UIMaker.getInstance().DestroyImage(bmpTabBg);
		}
		
		System.gc();				
	}
	
	/**
	 * Drops this class's view references after the parent frees its own.
	 */
	@Override
	protected void ForceFreeResource(){
		super.ForceFreeResource();
		
		btnCloudBack = null;	
		btnUpload = null;
		btnCreate = null;
		btnDownload = null;
		btnDelete = null;
		btnSync = null;
		listCloudItem = null;

		btnFsCloudBack = null;
		btnFsOk = null;
		btnFsCancel = null;
		listFsCloudItem = null;
		
		System.gc();
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
	}
	
	/**
	 * Back from the upload or selector layer returns to the explorer. Otherwise, or after the
	 * connection ends, the activity closes.
	 */
	@Override
	public void onBackPressed(){
		if(layoutCExplorer.getVisibility() == View.INVISIBLE && bIsTerminate == false)
			GotoCExplorer();
		else
			super.onBackPressed();
	}
	
	/**
	 * The observer is removed before disconnecting so no more replies reach update.
	 */
	@Override
	public void DoDisconnect(){
		//Clear Observer		
		WGSktCollection.getInstance().DeleteObserver(
				WGSktCollection.getInstance().iCloudPort , this);
		
		//Disconnect
		WGSktCollection.getInstance().Disconnect(WGSktCollection.getInstance().iCloudPort);
	}

	/**
	 * Keeps its own copy of the job and resets iResult1 to count the cloud's 18695 confirmations
	 * from 0. The wait (ID 8198) has a cancel button.
	 */
	@Override
	public void OnUICreate(WGPktFileJobInfo m_FileJobInfo) {
		m_CurUploadJob = new WGPktFileJobInfo();
		m_CurUploadJob.copy(m_FileJobInfo);
		m_CurUploadJob.iResult1 = 0;
		
		ShowWaitDialog(8198, true);
	}

	@Override
	public void OnUIClearFileSelected() {		
	}

	/**
	 * The index is incremented before it is shown, so the first file reads "1/N".
	 */
	@Override
	public void OnUIChangeFile(WGPktFileInfo m_FileInfo) {
		iCurUploadIndex++;
		
		File m_File = new File(String.valueOf(m_FileInfo.wszFilePath, 0, m_FileInfo.iFilePathLen));
		if(m_File != null){
			String strWaitMsg = getString(R.string.media_please_wait) + "\n";
			strWaitMsg += getString(R.string.main_pw_name) + m_File.getName() + "\n";
			strWaitMsg += Integer.toString(iCurUploadIndex) + "/" + Integer.toString(iUploadTotalNum);
			m_DlgProgress.setMessage(strWaitMsg);
		}
	}

	@Override
	public void OnUIUpdateProgress(WGPktFileDataResp m_FileDataResp) {
	}

	@Override
	public void OnUIUpdateMessage(int iMsgType) {
	}

	@Override
	public void OnUIClose() {
	}

	/**
	 * Resets the per-file counter whenever a job's totals arrive.
	 */
	@Override
	public void OnUIUpdateJobInfo(WGPktFileJobInfo m_FileJobInfo) {
		iUploadTotalNum = m_FileJobInfo.lAllFileNum;
		iCurUploadIndex = 0;		
	}

	/**
	 * After each local file is sent, it sends 2311 naming the selected cloud and the current
	 * explorer folder, with the local path as the title. Each success reply, 18695, counts toward
	 * finishing the job.
	 */
	@Override
	public void OnUIEndTransferAFile(WGPktFileInfo m_FileInfo) {
		String strFilePath = String.valueOf(m_FileInfo.wszFilePath, 0, m_FileInfo.iFilePathLen);
		Log.d(globalVariable.getInstance().GetLogTag(), "[CloudActivity.java] End of transfer file :" + strFilePath);
		
		WGPktCloudItemInfo m_FinalLayer = listBrowseLayer.get(listBrowseLayer.size() - 1);		
		String strFinalLayer = String.valueOf(m_FinalLayer.wszID, 0, m_FinalLayer.iIDLen);
		SendCloudAction(2311, 0, "", 
				m_SelectCloudDevInfo.iID, strFinalLayer, strFilePath);
	}

	/**
	 * Returns 128 when no cloud tab has been selected.
	 */
	@Override
	protected int GetTransferDest(){
		if(m_SelectCloudDevInfo != null)
			return m_SelectCloudDevInfo.iID;
		else
			return 128;
	}
	
	/**
	 * Finds and wires every view of all three layers, and adds one cloud tab per non-null device.
	 * The file-explorer fields are the ones FileActivity's handlers use.
	 */
	@Override
	public void AttachUI() {
		layoutMain = (RelativeLayout)findViewById(R.id.cloudLayout);
		
		ivMark = (ImageView)findViewById(R.id.cloud_ivMark);
		
		//Main Layouts
		layoutCExplorer = (RelativeLayout)findViewById(R.id.cloud_layoutCloudExplorer);
		//Background Rounds
		ivCeBg2 = (ImageView)findViewById(R.id.cloud_ce_ivBg2);
		ivCeBg3 = (ImageView)findViewById(R.id.cloud_ce_ivBg3);
		ivCeBg4 = (ImageView)findViewById(R.id.cloud_ce_ivBg4);
		//Tabs
		rdiogCloud = (RadioGroup)findViewById(R.id.cloud_radiogCloud);
		rdiogCloud.setOnCheckedChangeListener(this);
		listRadios = new ArrayList<TextRadioButton>();
		for(int i = 0 ; i < globalVariable.getInstance().listCloudDevices.iDevNum ; i++){
			WGPktCloudDevInfo m_CloudDevInfo = globalVariable.getInstance().listCloudDevices.p_CloudDevInfo[i];
			if(m_CloudDevInfo != null){
				float fTextSize = getResources().getDimension(R.dimen.font_size_normal);
				TextRadioButton radioBtn = new TextRadioButton(this, "", (int)fTextSize);
				radioBtn.setBackgroundResource(R.color.tab_radio_style);
				radioBtn.setButtonDrawable(null);
				String strName = String.valueOf(m_CloudDevInfo.wszName, 0, m_CloudDevInfo.iNameLen);
				radioBtn.setRadioText(strName);
				radioBtn.setRadioColor(0xFFFFFFFF, 0xFFFFFFFF);
				radioBtn.setTag(m_CloudDevInfo);
				listRadios.add(radioBtn);
				
                // 41 dp, rounded to the nearest pixel. At density 2.0 that is (int)82.5 = 82 px,
                // and the width is 360 px on large or extra-large screens, 280 px otherwise.
                int iTabHeight = (int) (41 * dm.density + 0.5f);
				int iTabWidth = 0;
				int iScreenLayout = getResources().getConfiguration().screenLayout &
						Configuration.SCREENLAYOUT_SIZE_MASK;
				if (iScreenLayout == Configuration.SCREENLAYOUT_SIZE_LARGE || 
						iScreenLayout == Configuration.SCREENLAYOUT_SIZE_XLARGE)
					iTabWidth = (int) (180 * dm.density + 0.5f);
				else
					iTabWidth = (int)(140 * dm.density + 0.5f);
				RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(iTabWidth, iTabHeight);
				rdiogCloud.addView(radioBtn, param);
			}			
		}
		tvCeCurPath = (TextView)findViewById(R.id.cloud_ce_tvCurPath);
		//Buttons
		btnHelp = (ImageButton)findViewById(R.id.cloud_btnHelp);
		btnHelp.setOnClickListener(this);
		btnCloudBack = (ImageButton)findViewById(R.id.cloud_btnBack);
		btnCloudBack.setOnClickListener(this);
		btnUpload = (ImageButton)findViewById(R.id.cloud_btnUpload);
		btnUpload.setOnClickListener(this);
		btnCreate = (ImageButton)findViewById(R.id.cloud_btnCreate);
		btnCreate.setOnClickListener(this);
		btnRename = (ImageButton)findViewById(R.id.cloud_btnRename);
		btnRename.setOnClickListener(this);
		btnMoveto = (ImageButton)findViewById(R.id.cloud_btnMoveto);
		btnMoveto.setOnClickListener(this);
		btnDownload = (ImageButton)findViewById(R.id.cloud_btnDownload);
		btnDownload.setOnClickListener(this);
		btnRefresh = (ImageButton)findViewById(R.id.cloud_btnRefresh);
		btnRefresh.setOnClickListener(this);		
		btnDelete = (ImageButton)findViewById(R.id.cloud_btnDelete);
		btnDelete.setOnClickListener(this);
		btnSync = (repeateTextButton)findViewById(R.id.cloud_btnSync);
		btnSync.setOnClickListener(this);		
		//List
		listCloudItem = (CloudItemListView)findViewById(R.id.cloud_listCloudItem);
		listCloudItem.setCloudItemSelectedListener(this);
		
		//File Explorer Layer
		layoutFExplorer = (RelativeLayout)findViewById(R.id.cloud_layoutFileExplorer);
		// Only the cloud explorer is visible at start. The other layers are shown by the Goto
		// methods.
		layoutFExplorer.setVisibility(View.INVISIBLE);
		//Background Image
		ivBg1 = (ImageView)findViewById(R.id.cloud_fe_ivBg1);
		ivBg1.setVisibility(View.INVISIBLE);
		ivBg2 = (ImageView)findViewById(R.id.cloud_fe_ivBg2);
		ivBg3 = (ImageView)findViewById(R.id.cloud_fe_ivBg3);
		ivBg4 = (ImageView)findViewById(R.id.cloud_fe_ivBg4);
		//Buttons
		btnBack = (ImageButton)findViewById(R.id.cloud_btnFileBack);
		btnBack.setOnClickListener(this);
		btnClearAll = (repeateTextButton)findViewById(R.id.cloud_btnClearAll);
		btnClearAll.setOnClickListener(this);
		btnSelectAll = (repeateTextButton)findViewById(R.id.cloud_btnSelectAll);
		btnSelectAll.setOnClickListener(this);
		btnSend = (repeateTextButton)findViewById(R.id.cloud_btnSend);
		btnSend.setOnClickListener(this);
		//TextView
		tvCurPath = (TextView)findViewById(R.id.cloud_tvCurPath);
		//List
		listFile = (FileListView)findViewById(R.id.cloud_listFile);
		listFile.setFileSelectedListener(this);
		rdiogFile = (RadioGroup)findViewById(R.id.cloud_radiogDefPath);
		rdiogFile.setOnCheckedChangeListener(this);
		radioWiFiGO = (RadioButton)findViewById(R.id.cloud_radioWiFiGO);
		radioCamera = (RadioButton)findViewById(R.id.cloud_radioCamera);
        ivFolder = (ImageView)findViewById(R.id.cloud_ivFolder);
		
		//Sync
		List<multiSelInfo> listMSel = new ArrayList<multiSelInfo>();
		// The list starts empty and is filled on each Sync click.
		adptMSelItem = new multiSelInfoAdapter(this, 0, listMSel);
		dlgSync = new dlgSync(this, getString(R.string.cloud_sync_to), adptMSelItem, this);
		
		//Folder Selector
        layoutFSelector = (RelativeLayout) findViewById(R.id.cloud_layoutFolderSelector);
        layoutFSelector.setVisibility(View.INVISIBLE);
        // Background Rounds
        ivFsBg2 = (ImageView) findViewById(R.id.cloud_fs_ivBg2);
        ivFsBg3 = (ImageView) findViewById(R.id.cloud_fs_ivBg3);
        ivFsBg4 = (ImageView) findViewById(R.id.cloud_fs_ivBg4);
        //Tabs
        ivTabBg = (ImageView) findViewById(R.id.cloud_tab_Bg);
        // TextView
        tvFsCurPath = (TextView) findViewById(R.id.cloud_fs_tvCurPath);
        // Buttons
        btnFsCloudBack = (ImageButton) findViewById(R.id.cloud_fs_btnBack);
        btnFsCloudBack.setOnClickListener(this);
        btnFsOk = (repeateTextButton) findViewById(R.id.cloud_fs_btnOk);
        btnFsOk.setOnClickListener(this);
        btnFsCancel = (repeateTextButton) findViewById(R.id.cloud_fs_btnCancel);
        btnFsCancel.setOnClickListener(this);
        // List
        listFsCloudItem = (CloudItemListView) findViewById(R.id.cloud_fs_listCloudItem);
        // Single selection makes the first selected folder the only possible move target.
        listFsCloudItem.setIsMultipleSelect(false);
        listFsCloudItem.setCloudItemSelectedListener(this);
	}
	
    /**
     * Does nothing while a wait is already shown, so the first caller's ID and cancel option stay
     * in effect. The last factory argument is 1 with a cancel button and 0 without.
     */
    private void ShowWaitDialog(int iDialogID, boolean bIsShowCancelBtn){
        if(m_DlgProgress == null){
            CDialogFactory m_DlgFactory = new CDialogFactory(this);
            if(bIsShowCancelBtn == true){
                m_DlgProgress = (ProgressDialog)m_DlgFactory.CreateWaitDialog(
                        this, iDialogID, getString(R.string.media_please_wait), false, 1);
            }else{
                m_DlgProgress = (ProgressDialog)m_DlgFactory.CreateWaitDialog(
                        this, iDialogID, getString(R.string.media_please_wait), false, 0);
            }
            m_DlgProgress.show();
        }
    }

    /**
     * Resets the field to null so the next ShowWaitDialog builds a new dialog.
     */
    private void HideWaitDialog(){
        if(m_DlgProgress != null){
            m_DlgProgress.dismiss();
            m_DlgProgress = null;
        }
    }
    
	/**
	 * Enabling also turns on the back button, even at the root. A later DoBrowse corrects it from
	 * the stack size.
	 */
	private void EnableFuncButtons(boolean bValue){
        btnCloudBack.setEnabled(bValue);
        btnUpload.setEnabled(bValue);
        btnCreate.setEnabled(bValue);
        btnRename.setEnabled(bValue);
        btnMoveto.setEnabled(bValue);
        btnDownload.setEnabled(bValue);
        btnSync.setEnabled(bValue);
        btnDelete.setEnabled(bValue);
        btnRefresh.setEnabled(bValue);     	    
	}
	
	private void GotoFExplorer(){
		layoutCExplorer.setVisibility(View.INVISIBLE);
        layoutFSelector.setVisibility(View.INVISIBLE);		
		layoutFExplorer.setVisibility(View.VISIBLE);
		
		// The upload layer is made visible first, so the radio change is routed to the inherited
		// path handling.
		radioWiFiGO.setChecked(true);
	}
	
	/**
	 * The explorer is made visible before the refresh so DoBrowse lists into the explorer list.
	 */
	private void GotoCExplorer(){
		layoutCExplorer.setVisibility(View.VISIBLE);
		layoutFExplorer.setVisibility(View.INVISIBLE);
        layoutFSelector.setVisibility(View.INVISIBLE);
		
		onClick(btnRefresh);
	}

    /**
     * The selector is made visible first so DoBrowse and the replies in update fill the selector
     * list. It always restarts at the cloud's root.
     */
    private void GotoFSelector(){
        layoutFSelector.setVisibility(View.VISIBLE);
        layoutCExplorer.setVisibility(View.INVISIBLE);
        layoutFExplorer.setVisibility(View.INVISIBLE);
        
		listFsCloudItem.ClearAllSelected();
        listFsBrowseLayer.clear();
        WGPktCloudItemInfo m_RootItem = new WGPktCloudItemInfo();
        System.arraycopy(m_SelectCloudDevInfo.wszRootID, 0, m_RootItem.wszID, 0, m_SelectCloudDevInfo.iRootIDLen);
        m_RootItem.iIDLen = m_SelectCloudDevInfo.iRootIDLen;
        listFsBrowseLayer.add(m_RootItem);
        DoBrowse(m_SelectCloudDevInfo.iID, m_RootItem);
    }
}
