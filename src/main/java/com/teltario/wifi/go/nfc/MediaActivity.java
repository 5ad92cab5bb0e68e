/*
 * Drives a remote media player over the media socket port: it lists renderers, playlists and media
 * items, and sends play, seek, volume and setting commands. onCreate registers the activity as an
 * observer of that port and sends header-only request commands. Replies arrive in update(), which
 * reads the command ID from the header and fills the renderer combo, the per-type playlist vectors
 * and the media list, and copies status packets into m_CurMediaStatus. The refresh methods repaint
 * the buttons, seek bar and volume from that shared status only while bUpdateStatus is true. On
 * small screens the activity switches between a list stage and a control-panel stage; on large
 * screens both share one layout.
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
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.teltario.sbinlibs.button.repeateButton;
import com.teltario.sbinlibs.button.repeateTextButton;
import com.teltario.sbinlibs.common.CommonFunc;
import com.teltario.sbinlibs.compound_control.TextRadioButton;
import com.teltario.sbinlibs.dialog.CDialogFactory;
import com.teltario.sbinlibs.dialog.CDialogResultBase;
import com.teltario.sbinlibs.socket.NIOSocket.NIONotifyInfo;
import com.teltario.sbinlibs.timer.TimerControl;
import com.teltario.sbinlibs.uiMaker.UIMaker;
import com.teltario.wifi.go.main.combobox.cbxInfo;
import com.teltario.wifi.go.main.combobox.cbxNormal;
import com.teltario.wifi.go.main.globalVariable.globalVariable;
import com.teltario.wifi.go.main.packet.WGPktHeaderEx;
import com.teltario.wifi.go.main.socket.WGSktCollection;
import com.teltario.wifi.go.main.volatileSpace.VolatileSpace;
import com.teltario.wifi.go.wi_media.combobox.cbxPlaylist;
import com.teltario.wifi.go.wi_media.combobox.cbxRender;
import com.teltario.wifi.go.wi_media.dialog.dlgVolume;
import com.teltario.wifi.go.wi_media.listItem.MediaListView;
import com.teltario.wifi.go.wi_media.packet.WGPktErrorMsg;
import com.teltario.wifi.go.wi_media.packet.WGPktMediaInfo;
import com.teltario.wifi.go.wi_media.packet.WGPktMediaList;
import com.teltario.wifi.go.wi_media.packet.WGPktMediaStatus;
import com.teltario.wifi.go.wi_media.packet.WGPktPlaylistInfo;
import com.teltario.wifi.go.wi_media.packet.WGPktRenderInfo;
import com.teltario.wifi.go.wi_media.packet.WGPktVolumeStatus;

import java.util.Observable;
import java.util.Observer;
import java.util.Vector;

public class MediaActivity extends BaseActivity implements View.OnClickListener,
														   repeateButton.RepeatListener,
														   Observer,
														   CDialogFactory.DialogListener,
														   SeekBar.OnSeekBarChangeListener,
														   RadioGroup.OnCheckedChangeListener,
														   cbxRender.RenderSelectedListener,
														   cbxPlaylist.PlaylistSelectedListener,
														   MediaListView.MediaSelectedListener,
														   dlgVolume.VolumeChangedListener,
														   MediaListView.MediaLongSelectedListener,
														   cbxNormal.OnCbxItemSelectedListener, 
														   TimerControl.TriggerListener {


	/**
	 * Filled by getMetrics in onCreate; its density scales padding and dialog offsets, and its
	 * densityDpi is the target density for the bitmaps made in onResume.
	 */
	private DisplayMetrics dm = new DisplayMetrics();

	// Stage
	protected final int STAGEID_LIST = 1;
	protected final int STAGEID_CONTROL_PANEL = 2;
	/**
	 * Only the Goto*Stage methods change this, and onBackPressed reads it to decide between
	 * returning to the list and leaving the activity.
	 */
	protected int iCurStageID = STAGEID_LIST;
	/**
	 * These two layouts exist only in the small-screen layout; on large or xlarge screens they
	 * stay null, so the stage switches do nothing.
	 */
	protected RelativeLayout layoutList = null;
	protected RelativeLayout layoutControlPanel = null;
	
	// List Stage
	private TextView tvMediaName = null;
	private TextView tvErrorMsg = null;
	private ImageButton btnHelp = null;
	private cbxRender cbsRender = null;
	private repeateTextButton btnRefreshDevice = null;
	private cbxPlaylist cbsPlaylist = null;
	/**
	 * Each flag is set once the last playlist packet of its media type arrives; the wait dialog
	 * closes only when all three are true.
	 */
	private boolean bIsGetAllMusic = false;
	private boolean bIsGetAllVideo = false;
	private boolean bIsGetAllPhoto = false;
	/**
	 * Hold every playlist packet received per media type; onCheckedChanged copies the matching
	 * vector into the playlist combo.
	 */
	private Vector<WGPktPlaylistInfo> vecMusic = null;
	private Vector<WGPktPlaylistInfo> vecVideo = null;
	private Vector<WGPktPlaylistInfo> vecPhoto = null;
	private RadioGroup rdiogMedia = null;
	private TextRadioButton radioMusic = null;
	private TextRadioButton radioVideo = null;
	private TextRadioButton radioPhoto = null;
	private MediaListView listMedia = null;
	private TextView tvResolutionMsg = null;

	// Control Panel
	private SeekBar sbarMediaTime = null;
	private repeateTextButton btnPrevious = null;
	private repeateTextButton btnPlay = null;
	private repeateTextButton btnStop = null;
	private repeateTextButton btnNext = null;
	private repeateTextButton btnRepeat = null;
	private repeateTextButton btnShuffle = null;
	private repeateTextButton btnVolume = null;
	private TextView tvTrackPos = null;
	private TextView tvDuration = null;
	private dlgVolume dlgVol = null;
	private cbxNormal cbxResolution = null;

	// Volatile
	private WGPktMediaStatus m_CurMediaStatus = null;
	/**
	 * Gates the UI refresh for status packets; it is false while playlists or media lists load, so
	 * a status packet cannot hide the loading dialog through updateWaitingDlg.
	 */
	private boolean bUpdateStatus = true;
	
	// UI Border
	private RelativeLayout layoutMain = null;
	private ImageView ivBg1 = null;
	private Bitmap bmpBg1 = null;
	private ImageView ivBg2 = null;
	private Bitmap bmpBg2 = null;
	private ImageView ivBg3 = null;
	private Bitmap bmpBg3 = null;
	private ImageView ivMark = null;
	private Bitmap bmpMark = null;
	private ImageView ivIcon = null;
	private Bitmap bmpIcon = null;	
	private ImageView ivListBg =  null;
	private Bitmap bmpListBg = null;	
	private ImageView ivControlPanelBg = null;
	private Bitmap bmpControlPanelBg = null;
	
	// WiFI GO Version
	private byte btWiFiGOMajorVersion = 0;
	private byte btWiFiGOSubMajorVersion = 0;
	private byte btWiFiGOMinorVersion = 0;
	
	// Wait Dialog Timer
	private TimerControl m_WaitDialogTimeout = null;
	/**
	 * Passed to the timer as its trigger type, so Trigger can tell this timeout apart from other
	 * triggers.
	 */
	private int iIDWaitDialogTmr = 133;
	
	// Others
	private int iLastLongSelPos = 0;
	/**
	 * False while the user drags the seek bar, so incoming status does not move the thumb under
	 * the finger.
	 */
	private boolean bIsUpdateSeek = true;
	/**
	 * Count of status packets still to be skipped before the seek bar follows the remote position
	 * again after a user seek.
	 */
	private int iSkipUpdateTime = 0;
	/**
	 * One-shot flag, so the renderer picker is opened automatically at most once.
	 */
	private boolean bIsShowSelRender = true;
	/**
	 * Set when the server sends its terminate command, so onBackPressed leaves the activity even
	 * from the control-panel stage.
	 */
	private boolean bIsTerminate = false;
	/**
	 * Non-null only while the wait dialog is showing; ShowWaitDialog and HideWaitDialog use it to
	 * avoid stacking dialogs.
	 */
	ProgressDialog m_DlgProgress = null;

	/**
	 * The order matters here: the views must exist before the panel is disabled, the observer is
	 * added before any request goes out so no reply is missed, and the vectors exist before the
	 * playlist requests whose replies append to them.
	 */
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    // Keeps the display awake while this activity is in front.
	    getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	    
	    // Set Content View
	    int iScreenLayout = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
	    // The mask keeps only the size bits of screenLayout, so large and xlarge devices get the
	    // tablet layout and the rest get the phone layout.
	    if (iScreenLayout == Configuration.SCREENLAYOUT_SIZE_LARGE || iScreenLayout == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
	    	setContentView(R.layout.activity_media_large);
	    } else {
	    	setContentView(R.layout.activity_media);
	    }
        
	    // Get Display
	    getWindowManager().getDefaultDisplay().getMetrics(dm);
	    
	    // WiFi GO Version
	    btWiFiGOMajorVersion = VolatileSpace.getInstance().getWiFiGOMajorVersion();
	    btWiFiGOSubMajorVersion = VolatileSpace.getInstance().getWiFiGOSubMajorVersion();
	    btWiFiGOMinorVersion = VolatileSpace.getInstance().getWiFiGOMinorVersion();
	    
	    // Attach UI
	    AttachUI();
	    // Passing false takes the branch that never reads the status argument, so the still-null
	    // m_CurMediaStatus here is not dereferenced.
	    updatePanelEnableStat(false, m_CurMediaStatus);
	    
		// New variable
		m_CurMediaStatus = new WGPktMediaStatus();

	    // Attach Listener
	    WGSktCollection.getInstance().AddObserver(WGSktCollection.getInstance().iMediaPort, this);
	    
	    // Send Get Renderer List Command
		SendMediaCmd(1297);

		// Get Playlist Name
		vecMusic = new Vector<WGPktPlaylistInfo>();
		vecVideo = new Vector<WGPktPlaylistInfo>();
		vecPhoto = new Vector<WGPktPlaylistInfo>();
		vecMusic.clear();
		vecVideo.clear();
		vecPhoto.clear();
		
		// Show Please Wait Dialog until Music/Video List is ready
    	ShowWaitDialog();
    	// The dialog opened above stays up until the music, video and photo playlists have all
    	// arrived in update().
    	bUpdateStatus = false;
    	
		// Get Music Name List
		SendMediaCmd(1329);

		// Get Video Name List
		SendMediaCmd(1330);

		// Get Photo Name List
		SendMediaCmd(1331);
	}
	
	/**
	 * Looks up the views and wires this activity as their listener. On small screens it also binds
	 * the two stage layouts and their backgrounds; on large screens it binds the three top and
	 * bottom background views.
	 */
	public void AttachUI()
	{
	    // Attach Stage
	    int iScreenLayout = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
	    // Only the phone layout has separate list and control-panel layouts with their own
	    // backgrounds.
	    if (iScreenLayout != Configuration.SCREENLAYOUT_SIZE_LARGE && iScreenLayout != Configuration.SCREENLAYOUT_SIZE_XLARGE)
	    {
		    layoutList = (RelativeLayout)findViewById(R.id.mediaListLayout);
		    layoutControlPanel = (RelativeLayout)findViewById(R.id.mediaControlPanelLayout);
		    
		    // Attach Background
		    ivListBg = (ImageView)findViewById(R.id.media_ivListBg);
		    ivControlPanelBg = (ImageView)findViewById(R.id.media_ivControlPanelBg);
	    }
	    
	    // Attach Icon
	    ivIcon = (ImageView)findViewById(R.id.media_ivIcon);
	    
	    // Attach Media Name
	    tvMediaName = (TextView)findViewById(R.id.media_tvMediaName);
	    
	    // Attach Error Message
	    tvErrorMsg = (TextView)findViewById(R.id.media_tvErrorMsg);
	    
	    // Attach Combo Box - Render
	    cbsRender = (cbxRender)findViewById(R.id.media_cbxRender);
	    cbsRender.setRenderSelectedListener(this);

	    // Attach - Help Button
	    btnHelp = (ImageButton)findViewById(R.id.media_btnHelp);
	    btnHelp.setOnClickListener(this);
	    
	    // Attach - Refresh Device
	    btnRefreshDevice = (repeateTextButton)findViewById(R.id.media_btnRefreshDevice);
	    btnRefreshDevice.setOnClickListener(this);
	    
	    // Attach Combo Box - Playlist
	    cbsPlaylist = (cbxPlaylist)findViewById(R.id.media_cbxPlaylist);
	    cbsPlaylist.setPlaylistSelectedListener(this);

	    // Attach Radio Button and Group - Music/Video/Photo
	    rdiogMedia = (RadioGroup)findViewById(R.id.media_radiogMedia);
	    rdiogMedia.setOnCheckedChangeListener(this);
	    radioMusic = (TextRadioButton)findViewById(R.id.media_radioMusic);
	    radioVideo = (TextRadioButton)findViewById(R.id.media_radioVideo);
	    radioPhoto = (TextRadioButton)findViewById(R.id.media_radioPhoto);

	    // Attach List View - Music/Video/Photo List
	    listMedia = (MediaListView)findViewById(R.id.media_listMedia);
	    listMedia.setMediaSelectedListener(this);
	    
	    // Attach Resolution Message
	    tvResolutionMsg = (TextView)findViewById(R.id.media_tvResolutionMsg);
	    // Hidden until the video tab is chosen on a server where IsSupportResolution holds.
	    tvResolutionMsg.setVisibility(View.INVISIBLE);
	    
	    // Attach Seek Bar - Media Position
	    sbarMediaTime = (SeekBar)findViewById(R.id.media_sbarMediaTime);
	    sbarMediaTime.setOnSeekBarChangeListener(this);
	    
	    // Attach Text View - Media Track Position / Media Duration
	    tvTrackPos = (TextView)findViewById(R.id.media_tvTrackPos);
	    tvDuration = (TextView)findViewById(R.id.media_tvDuration);
	    
	    // Attach Button - Previous / Play / Stop / Next / Loop / Random / Volume
	    btnPrevious = (repeateTextButton)findViewById(R.id.media_btnPrevious);
	    btnPrevious.setOnClickListener(this);
	    btnPlay = (repeateTextButton)findViewById(R.id.media_btnPlay);
	    btnPlay.setOnClickListener(this);
	    btnStop = (repeateTextButton)findViewById(R.id.media_btnStop);
	    btnStop.setOnClickListener(this);
	    btnNext = (repeateTextButton)findViewById(R.id.media_btnNext);
	    btnNext.setOnClickListener(this);
	    btnRepeat = (repeateTextButton)findViewById(R.id.media_btnRepeat);
	    btnRepeat.setOnClickListener(this);
	    btnShuffle = (repeateTextButton)findViewById(R.id.media_btnShuffle);
	    btnShuffle.setOnClickListener(this);
	    btnVolume = (repeateTextButton)findViewById(R.id.media_btnVolume);
	    btnVolume.setOnClickListener(this);
	    
	    // Create Resolution Combo Box and Volume Dialog
	    cbxResolution = new cbxNormal(this, getString(R.string.media_select_resolution));
	    cbxResolution.setCbxItemSelectedListener(this);
	    
	    // The volume dialog takes a tablet or phone style depending on the same screen-size test.
	    if (iScreenLayout == Configuration.SCREENLAYOUT_SIZE_LARGE || iScreenLayout == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
	    	dlgVol = new dlgVolume(this, R.style.VolumeDialog);
	    } else {
	    	dlgVol = new dlgVolume(this, R.style.VolumeDialogPhone);
	    }
	    dlgVol.setCanceledOnTouchOutside(true);
	    dlgVol.setVolumeChangedListener(this);

	    // Attach Views
	    layoutMain = (RelativeLayout)findViewById(R.id.mediaLayout);
	    ivMark = (ImageView)findViewById(R.id.media_ivMark);

	    // Attach Background -- if in Large Screen
	    if (iScreenLayout == Configuration.SCREENLAYOUT_SIZE_LARGE || iScreenLayout == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
	    	// The three extra background views exist only in the large layouts; onResume fills
	    	// them under the same test.
	    	ivBg1 = (ImageView)findViewById(R.id.media_ivBg1);
		    ivBg2 = (ImageView)findViewById(R.id.media_ivBg2);
		    ivBg3 = (ImageView)findViewById(R.id.media_ivBg3);
	    }

	}
	
	/**
	 * Shows the list layout and hides the control panel; on large screens the layouts are null and
	 * the stage ID stays unchanged.
	 */
	public void GotoListStage()
	{
		if (layoutList != null && layoutControlPanel != null)
		{	
			layoutControlPanel.setVisibility(View.INVISIBLE);
			layoutList.setVisibility(View.VISIBLE);
			iCurStageID = STAGEID_LIST;
		}
	}
	
	/**
	 * Before it shows the control panel, it sets the header icon to match the checked media type,
	 * so the panel shows whether music, video or a photo is playing.
	 */
	public void GotoControlPanelStage()
	{
		if (layoutList != null && layoutControlPanel != null)
		{
			// Update Icon
			if (radioMusic.isChecked()) {
				ivIcon.setBackgroundResource(R.drawable.media_icon_music_01);
			} else if (radioVideo.isChecked()) {
				ivIcon.setBackgroundResource(R.drawable.media_icon_movie_01);
			} else if (radioPhoto.isChecked()) {
				ivIcon.setBackgroundResource(R.drawable.media_icon_pic_01);
			}
			
			layoutList.setVisibility(View.INVISIBLE);
			layoutControlPanel.setVisibility(View.VISIBLE);
			iCurStageID = STAGEID_CONTROL_PANEL;
		}
	}
	
	/**
	 * Builds a packet that holds only a header with the given command ID and sends it on the media
	 * port; replies come back through update().
	 */
	public void SendMediaCmd(int iCmd)
    {
    	WGPktHeaderEx[] p_HdrEx = new WGPktHeaderEx[1];
    	p_HdrEx[0] = new WGPktHeaderEx();

    	p_HdrEx[0].iCmdID = iCmd;
    	
		byte[] pbtHdrEx = p_HdrEx[0].serialize();
		WGSktCollection.getInstance().SendData(WGSktCollection.getInstance().iMediaPort, pbtHdrEx.length, pbtHdrEx);
		System.gc();
    }
	
    /**
     * Requests the items of one playlist. It clears the list first, so pages from update() start
     * from empty.
     */
    public void GetMediaData(WGPktPlaylistInfo m_PlaylistInfo)
    {
		listMedia.ClearAllItems();
    	
		// Media type 1 = music, 2 = video, 3 = photo
		if (m_PlaylistInfo.iMediaType == 1) {
    		// The command ID is chosen by media type: 1 gives 1313, 2 gives 1314 and 3 gives 1315.
    		// Any other type leaves the packet's existing iCmdID, and the packet is changed in
    		// place.
    		m_PlaylistInfo.iCmdID = 1313;
		} else if (m_PlaylistInfo.iMediaType == 2) {
    		m_PlaylistInfo.iCmdID = 1314;
		} else if (m_PlaylistInfo.iMediaType == 3) {
    		m_PlaylistInfo.iCmdID = 1315;
    	}
		
		byte[] pbtPlaylistInfo = m_PlaylistInfo.serialize();
		WGSktCollection.getInstance().SendData(WGSktCollection.getInstance().iMediaPort, pbtPlaylistInfo.length, pbtPlaylistInfo);
    }
    
    /**
     * Plays an item only when a renderer is selected, and switches to the control panel before the
     * play command goes out.
     */
    public void PlayNewMedia(WGPktMediaInfo m_MediaInfo)
    {
    	if (cbsRender.GetSelectedItem() != null)
    	{
		    if (m_MediaInfo != null)
		    {	
				GotoControlPanelStage();
				m_MediaInfo.iCmdID = 1316;
				byte[] pbtMedia = m_MediaInfo.serialize();
				WGSktCollection.getInstance().SendData(WGSktCollection.getInstance().iMediaPort, pbtMedia.length, pbtMedia);
		    }
    	}
    	else
    	{
    		// With no renderer selected, it opens the renderer picker and does not store the
    		// request; the user must select the media again.
    		cbsRender.onClick(null);
    	}
    }
    
    /**
     * Serializes a status packet whose iCmdID the caller has already set and sends it on the media
     * port.
     */
    public void SendMediaStatus(WGPktMediaStatus m_MediaStatus)
    {
		byte[] pbtMediaStat = m_MediaStatus.serialize();
		WGSktCollection.getInstance().SendData(WGSktCollection.getInstance().iMediaPort, pbtMediaStat.length, pbtMediaStat);
    }
    
	/**
	 * Only the major version byte is compared: major 1 gives true and major 2 or higher gives
	 * false. This gates the per-video resolution choice.
	 */
	public boolean IsSupportResolution() {
		return btWiFiGOMajorVersion < 2;
	}
	
	/**
	 * Rebuilds the list stage for the newly checked media type. It clears the media list and the
	 * playlist combo, refills the combo from the type's vector, and selects the first playlist.
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Clear all items in list view
		listMedia.ClearAllItems();
		
		// Clear all items in combo box
		cbsPlaylist.ClearAllItems();
		
		// Only video offers the long-press resolution picker and its hint; music and photo remove
		// the long-press listener again.
		if (radioMusic.isChecked() == true) {
			if (IsSupportResolution() == true) {
				tvResolutionMsg.setVisibility(View.INVISIBLE);
				listMedia.setMediaLongSelectedListener(null);
			}
			
			int iScreenLayout = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		    if (iScreenLayout != Configuration.SCREENLAYOUT_SIZE_LARGE && iScreenLayout != Configuration.SCREENLAYOUT_SIZE_XLARGE) {				
				// The padding is given in pixels from dp, so at density 2.0 the 5 dp here is 10 px
				// and the 27 dp for video is 54 px.
				listMedia.setPadding(0, (int)(5 * dm.density), 0, 0);
				ivListBg.setBackgroundResource(R.drawable.dlna_bg03_android);
			}
			
			for (int i = 0; i < vecMusic.size(); i++) {
				cbsPlaylist.AddItem(vecMusic.get(i));
			}
		} else if (radioVideo.isChecked() == true) {
			if (IsSupportResolution() == true) {
				tvResolutionMsg.setVisibility(View.VISIBLE);
				listMedia.setMediaLongSelectedListener(this);
			}
			
			int iScreenLayout = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		    if (iScreenLayout != Configuration.SCREENLAYOUT_SIZE_LARGE && iScreenLayout != Configuration.SCREENLAYOUT_SIZE_XLARGE) {
		    	listMedia.setPadding(0, (int)(27 * dm.density), 0, 0);
				ivListBg.setBackgroundResource(R.drawable.dlna_bg01_android);
			}
			
			for (int i = 0; i < vecVideo.size(); i++) {
				cbsPlaylist.AddItem(vecVideo.get(i));
			}
		} else if (radioPhoto.isChecked() == true) {
			if (IsSupportResolution() == true) {
				tvResolutionMsg.setVisibility(View.INVISIBLE);
				listMedia.setMediaLongSelectedListener(null);
			}
			
			int iScreenLayout = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		    if (iScreenLayout != Configuration.SCREENLAYOUT_SIZE_LARGE && iScreenLayout != Configuration.SCREENLAYOUT_SIZE_XLARGE) {
		    	listMedia.setPadding(0, (int)(5 * dm.density), 0, 0);
				ivListBg.setBackgroundResource(R.drawable.dlna_bg03_android);
			}
			
			for (int i = 0; i < vecPhoto.size(); i++) {
				cbsPlaylist.AddItem(vecPhoto.get(i));
			}
		}
		
		// Select the first playlist
		cbsPlaylist.SetSelected(0);
	}

	/**
	 * Status refresh is paused while the playlist's media pages load; the media-list branch of
	 * update() turns it back on after the last page.
	 */
	@Override
	public void OnPlaylistSelected(AdapterView<?> parent, View view, int position, long id) {
		bUpdateStatus = false;
		WGPktPlaylistInfo m_Playlist = cbsPlaylist.GetItem(position);
		GetMediaData(m_Playlist);
    	ShowWaitDialog();
	}
	
	/**
	 * Routes every button in the activity. Play either sends a command for the current session or
	 * starts the highlighted item. Repeat and shuffle send a full settings word, and refresh
	 * restarts renderer discovery under a timed wait dialog.
	 */
	@Override
	public void onClick(View v) {
		if (v == btnPlay) { // Play
			// Media mode 1 = play, 2 = pause
			if ((m_CurMediaStatus.iMediaMode == 1) ||
				(m_CurMediaStatus.iMediaMode == 2)) {
				// In mode 1 or 2 there is already a current media on the renderer, so this command
				// is sent instead of a new play request.
				SendMediaCmd(1317);
			} else {
				WGPktMediaInfo m_PlayingMedia = listMedia.GetPlayingMedia();
				if (m_PlayingMedia != null) {
					PlayNewMedia(m_PlayingMedia);
				} else {
					// Create Warning Dialog - Please select media first
					CDialogFactory m_DlgFactory = new CDialogFactory(this);
					m_DlgFactory.CreateMsgDialog(this, 0, getString(R.string.main_warning), "Please select media first.", 1).show();
				}
			}
		} else if (v == btnStop) { // Stop
			SendMediaCmd(1318);
		} else if (v == btnPrevious) { // Previous
			SendMediaCmd(1326);
		} else if (v == btnNext) { // Next
			SendMediaCmd(1325);
		} else if (v == btnRepeat || v == btnShuffle) { // Repeat / Shuffle
			// The new settings start from the last reported status, and one bit is flipped: with
			// iMediaSetting 3, repeat clears bit 1 and sends 2.
			WGPktMediaStatus m_MediaStat = new WGPktMediaStatus();
			m_MediaStat.iCmdID = 1322;
			m_MediaStat.iMediaSetting = m_CurMediaStatus.iMediaSetting;
			
			// Setting bit 1 = loop, bit 2 = shuffle
			if (v == btnRepeat) {
				if ((m_MediaStat.iMediaSetting & 1) == 1) {
					m_MediaStat.iMediaSetting &= ~1;
				} else {
					m_MediaStat.iMediaSetting |= 1;
				}
			} else if (v == btnShuffle) {
				if ((m_MediaStat.iMediaSetting & 2) == 2) {
					m_MediaStat.iMediaSetting &= ~2;
				} else {
					m_MediaStat.iMediaSetting |= 2;
				}
			}
			
			SendMediaStatus(m_MediaStat);
			System.gc();
		} else if (v == btnVolume) { // Volume
			if (dlgVol != null) {
		    	Window mWindow = dlgVol.getWindow();
		    	
		    	// Set Dialog Position
		    	WindowManager.LayoutParams lp = mWindow.getAttributes();
		    	// This turns the button's position into an offset from the screen centre. For
		    	// example, left 600, width 1280 and density 2 give 600 - 640 + 40 = 0; the +0.5f
		    	// rounds the dp-to-pixel value.
		    	lp.x = btnVolume.getLeft() - dm.widthPixels/2 + (int)(20*dm.density + 0.5f);
		    	lp.y = btnVolume.getTop() - dm.heightPixels/2 - (int)(30*dm.density + 0.5f);
		    	dlgVol.onWindowAttributesChanged(lp);
		    	
		    	// Show Dialog
				dlgVol.show();
			}
		} else if (v == btnRefreshDevice) { // Refresh Device
			// Remove all devices from spinner
			cbsRender.ClearAllItems();
			
			// Send Command
			SendMediaCmd(1299);
			
			// Show Dialog
			ShowWaitDialog();
			// The dialog closes either when the first renderer packet arrives, which stops this
			// timer, or when Trigger fires after the delay passed to SetFirstDelaySec.
			m_WaitDialogTimeout = new TimerControl();
			m_WaitDialogTimeout.SetTriggerType(iIDWaitDialogTmr);
			m_WaitDialogTimeout.setTriggerListener(this);
			m_WaitDialogTimeout.SetFirstDelaySec(30000);
			m_WaitDialogTimeout.StartTimer();
		} else if (v == btnHelp) {
			// Opens the tab activity on its help page; the OpenFunc extra is read by that
			// activity.
			Intent intentTab = new Intent(this, TabWGActivity.class);
			Bundle bundle = new Bundle();
			bundle.putInt("OpenType", TabWGActivity.TABTYPE_HELP);
			bundle.putInt("OpenFunc", 1);
			intentTab.putExtras(bundle);
			
			this.startActivity(intentTab);
		}
	}
	
	/**
	 * A negative position or a missing item disables the panel. Otherwise it stops the current
	 * playback, sends the chosen renderer with iCmdID 1298, and enables the panel from the last
	 * known status.
	 */
	@Override
	public void OnRenderSelected(AdapterView<?> parent, View view, int position, long id) {
		if (position >= 0) {
			WGPktRenderInfo m_RenderInfo = (WGPktRenderInfo)cbsRender.GetItem(position);
			
			if (m_RenderInfo != null) {
				// Stop current rendering
				SendMediaCmd(1318);
				
				// Send current select rendering
				m_RenderInfo.iCmdID = 1298;
				byte[] pbtRender = m_RenderInfo.serialize();
				WGSktCollection.getInstance().SendData(WGSktCollection.getInstance().iMediaPort, pbtRender.length, pbtRender);

				// Enable Media Control Panel
				updatePanelEnableStat(true, m_CurMediaStatus);
			} else {
				// Disable Media Control Panel
				updatePanelEnableStat(false, m_CurMediaStatus);
			}
		} else {
			// Disable Media Control Panel
			updatePanelEnableStat(false, m_CurMediaStatus);
		}
	}

	/**
	 * Tapping an item plays it at once, or opens the renderer picker if no renderer is selected
	 * yet.
	 */
	@Override
	public void OnMediaSelected(AdapterView<?> parent, View view, int position, long id) {
		WGPktMediaInfo m_MediaInfo = listMedia.GetItem(position);
		PlayNewMedia(m_MediaInfo);
	}

	/**
	 * Builds the resolution picker from the item's first three media layers and marks the layer in
	 * iSelLayer as selected. The item must carry at least three layers.
	 */
	@Override
	public void OnMediaLongSelected(AdapterView<?> parent, View view, int position, long id) {
		WGPktMediaInfo m_MediaInfo = listMedia.GetItem(position);
		
		cbxResolution.ClearAllItems();
		for (int i = 0; i < 3; i++) {
			cbxInfo m_Info = new cbxInfo();
			
			if (i == m_MediaInfo.iSelLayer) {
				m_Info.iSelected = 1;
			} else {
				m_Info.iSelected = 0;
			}
			
			// Copies exactly iResolutionLen chars, so the combo's name buffer must be at least
			// that long.
			System.arraycopy(m_MediaInfo.p_MediaLayer[i].wszResolution, 0, m_Info.wszName, 0, m_MediaInfo.p_MediaLayer[i].iResolutionLen);
			m_Info.iNameLen = m_MediaInfo.p_MediaLayer[i].iResolutionLen;
			
			cbxResolution.AddItem(m_Info);
		}

		// Saved so OnCbxItemSelected can apply the chosen layer to this item after the picker
		// closes.
		iLastLongSelPos = position;
		cbxResolution.showDlg();
	}

	/**
	 * Only the resolution combo is handled; the chosen index becomes the selected layer of the
	 * last long-pressed item.
	 */
	@Override
	public void OnCbxItemSelected(cbxNormal m_Cbx, cbxInfo m_cbxInfo, int iPos) {
		if (m_Cbx == cbxResolution) {
			listMedia.SetMediaSelLayer(iLastLongSelPos, iPos);
		}
	}

	/**
	 * Forwards the volume dialog's change as a media-status packet that carries only the command
	 * ID and the mute and value fields; a null status sends nothing.
	 */
	@Override
	public void OnVolumeChanged(int iCmd, WGPktVolumeStatus m_VolumeStatus) {
		if (m_VolumeStatus != null)
		{
			WGPktMediaStatus m_MediaStatus = new WGPktMediaStatus();
			m_MediaStatus.iCmdID = iCmd;
			m_MediaStatus.m_VolumeStatus.iMute = m_VolumeStatus.iMute;
			m_MediaStatus.m_VolumeStatus.iValue = m_VolumeStatus.iValue;
			
	    	byte[] pbtMediaStat = m_MediaStatus.serialize();
			WGSktCollection.getInstance().SendData(WGSktCollection.getInstance().iMediaPort, pbtMediaStat.length, pbtMediaStat);
		}
	}
	
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromTouch) {
		
	}

	/**
	 * Stops status packets from moving the thumb until the drag ends.
	 */
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		bIsUpdateSeek = false;
	}

	/**
	 * Sends the dropped position as text: progress 125 seconds becomes "00:02:05" in
	 * wszCurrentTrackPos with iCmdID 1319.
	 */
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// Seek in Dlna
		int iTime = seekBar.getProgress();
		
		String strTime = ConvertTimeToString(iTime);
		
		WGPktMediaStatus m_MediaStat = new WGPktMediaStatus();
		m_MediaStat.iCmdID = 1319;
  		m_MediaStat.iCurrentTrackPosLen = strTime.length();
  		m_MediaStat.wszCurrentTrackPos = strTime.toCharArray();
  		SendMediaStatus(m_MediaStat);
  		
  		bIsUpdateSeek = true;
  		// The next three status packets may still report the old position, so they are skipped to
  		// keep the thumb from jumping back.
  		iSkipUpdateTime = 3;
  		System.gc();
	}
	
	/**
	 * A held repeating button repeats its click action.
	 */
	@Override
	public void onRepeat(View view, int Type, int value) {
		onClick(view);
	}
	
	/**
	 * Disabling resets the seek bar and disables every control. Enabling turns on play, repeat,
	 * shuffle and volume, and enables the seek bar unless the status lacks bit 8 of iResult2.
	 * Previous, next and stop are enabled only in media mode 1 or 2.
	 */
	public void updatePanelEnableStat(boolean bIsSelRender, WGPktMediaStatus m_CurMediaStatus) {
		if(bIsSelRender == false) {
			// reset play position
			sbarMediaTime.setProgress(0);
			
			changeViewEnableStat(sbarMediaTime, false);
			changeViewEnableStat(btnPrevious, false);
			changeViewEnableStat(btnPlay, false);
			changeViewEnableStat(btnStop, false);
			changeViewEnableStat(btnNext, false);
			changeViewEnableStat(btnRepeat, false);
			changeViewEnableStat(btnShuffle, false);
			changeViewEnableStat(btnVolume, false);
		} else {
			// Seek Bar
			if (m_CurMediaStatus != null ) {
				// Bit 8 of iResult2 decides whether the renderer accepts seeking; with no status
				// at all the seek bar is enabled.
				if ((m_CurMediaStatus.iResult2 & 8) == 8)
				{
					changeViewEnableStat(sbarMediaTime, true);
				}
				else
				{
					changeViewEnableStat(sbarMediaTime, false);
				}
			} else {
				changeViewEnableStat(sbarMediaTime, true);
			}
			
			changeViewEnableStat(btnPlay, true);
			changeViewEnableStat(btnRepeat, true);
			changeViewEnableStat(btnShuffle, true);
			changeViewEnableStat(btnVolume, true);
			
			// Previous / Next
			if ((m_CurMediaStatus.iMediaMode == 1) ||
				(m_CurMediaStatus.iMediaMode == 2)) 
			{
				changeViewEnableStat(btnPrevious, true);
				changeViewEnableStat(btnNext, true);
			} else {
				changeViewEnableStat(btnPrevious, false);
				changeViewEnableStat(btnNext, false);
			}
			
			// Stop
			if ((m_CurMediaStatus.iMediaMode == 1) ||
				(m_CurMediaStatus.iMediaMode == 2)) 
			{
				changeViewEnableStat(btnStop, true);
			} else {
				changeViewEnableStat(btnStop, false);
			}
			
		}
	}
	
	/**
	 * Repaints the toggle buttons from the last status. In mode 1 the play button shows the pause
	 * drawable; bit 1 and bit 2 of iMediaSetting pick the loop and random drawables.
	 */
	public void updateBtnStat() {
		// Play / Puase
		if (m_CurMediaStatus.iMediaMode == 1) {
			btnPlay.setBackgroundResource(R.color.media_pause_btn_selector);
		} else {
			btnPlay.setBackgroundResource(R.color.media_play_btn_selector);
		}
		
		// LOOP
		if ((m_CurMediaStatus.iMediaSetting & 1) == 1) {
			btnRepeat.setBackgroundResource(R.color.media_loop_on_btn_selector);
		} else {
			btnRepeat.setBackgroundResource(R.color.media_loop_off_btn_selector);
		}
		
		// RANDOM
		if ((m_CurMediaStatus.iMediaSetting & 2) == 2) {
			btnShuffle.setBackgroundResource(R.color.media_random_on_btn_selector);
		} else {
			btnShuffle.setBackgroundResource(R.color.media_random_off_btn_selector);
		}
	}
	
	/**
	 * Both positions arrive as text, are turned into seconds for the seek bar, and are formatted
	 * again for the labels; the maximum is always updated even while the thumb is held.
	 */
	public void updateSeekBarStat() {
		String strCurTrack = String.valueOf(m_CurMediaStatus.wszCurrentTrackPos, 0, m_CurMediaStatus.iCurrentTrackPosLen);
		String strTotalTrack = String.valueOf(m_CurMediaStatus.wszTotalTrackPos, 0, m_CurMediaStatus.iTotalTrackPosLen);
		
		int iCurTrack = ConvertTimeToSecond(strCurTrack);
		int iTotalTrack = ConvertTimeToSecond(strTotalTrack);
		
		sbarMediaTime.setMax(iTotalTrack);
		if(bIsUpdateSeek == true) {
			// With iSkipUpdateTime at 3 after a seek, three packets count it down 3 to 2 to 1 to
			// 0, and the fourth moves the thumb.
			if (iSkipUpdateTime <= 0) {
				sbarMediaTime.setProgress(iCurTrack);
				iSkipUpdateTime = 0;
			} else {
				iSkipUpdateTime--;
			}
		}
		
		tvTrackPos.setText(ConvertTimeToString(iCurTrack));
		tvDuration.setText(ConvertTimeToString(iTotalTrack));
	}
	
	/**
	 * It pushes volume only while the volume button is enabled, that is, while a renderer is
	 * selected. Mute values other than the two constants leave the button drawable unchanged.
	 */
	public void updateVolumeStat() {
		if (btnVolume.isEnabled() && dlgVol != null) {
			dlgVol.SetVolume(m_CurMediaStatus.m_VolumeStatus);
			
			if (m_CurMediaStatus.m_VolumeStatus.iMute == WGPktVolumeStatus.MUTE_STAT_MUTED) {
				btnVolume.setBackgroundResource(R.color.media_mute_btn_selector);
			} else if (m_CurMediaStatus.m_VolumeStatus.iMute == WGPktVolumeStatus.MUTE_STAT_NOT_MUTE) {
				btnVolume.setBackgroundResource(R.color.media_volume_btn_selector);
			}
		}
	}
	
	/**
	 * The playing item is highlighted only when the status's playlist name equals the selected
	 * combo playlist, because the list shows that playlist alone. A playlist must be selected,
	 * since its name is read without a null check.
	 */
	public void updatePlayStat() {
		// Select Current Playlist
		String strCurPlaylistName = String.valueOf(m_CurMediaStatus.wszPlaylistName, 0, m_CurMediaStatus.iPlaylistNameLen);
		WGPktPlaylistInfo m_PlaylistInfo = cbsPlaylist.GetSelectedItem();
		String strSelPlaylistName = String.valueOf(m_PlaylistInfo.wszName, 0, m_PlaylistInfo.iNameLen);
		if (strCurPlaylistName.compareTo(strSelPlaylistName) == 0) {
			// Select Current Media
			String strMediaGUID = String.valueOf(m_CurMediaStatus.wszGUID, 0, m_CurMediaStatus.iGUIDLen);
			listMedia.SetPlayMedia(strMediaGUID);
		}
	}

	/**
	 * Mode 4 shows the wait dialog and any other mode hides it, so this also closes a wait dialog
	 * opened elsewhere; that is why bUpdateStatus blocks it while lists load.
	 */
	public void updateWaitingDlg() {
		// Media mode 4 = busy
		if(m_CurMediaStatus.iMediaMode == 4) {
			// Show waiting dialog
	    	ShowWaitDialog();
		} else {
			HideWaitDialog();
		}
	}
	
	/**
	 * Calls setEnabled only when the state changes, so status packets that repeat the same state
	 * cause no redundant updates.
	 */
	public void changeViewEnableStat(View v, boolean bValue) {
		if (v.isEnabled() != bValue) {
			v.setEnabled(bValue);
		}
	}
	
	/**
	 * Handles every notification from the media port. Only type 1 carries data; the header is
	 * parsed first to read the command ID, and then the same bytes are parsed again as the packet
	 * type for that ID.
	 */
	@Override
	public void update(Observable o, Object arg) {
		NIONotifyInfo m_Notify = (NIONotifyInfo)arg;
		// Notify type 1 = data received
		if(m_Notify.btNotifyType == 1)  {
			WGPktHeaderEx m_PktHdrEx = new WGPktHeaderEx();
			m_PktHdrEx.Deserialize(m_Notify.pbtData);
			
			// The terminate command sets bIsTerminate before calling onBackPressed, so the
			// activity closes even from the control-panel stage.
			if (m_PktHdrEx.iCmdID == 20224) {
				bIsTerminate = true;
				onBackPressed();
			} else if (m_PktHdrEx.iCmdID == 17681 ||
				m_PktHdrEx.iCmdID == 17682) {
				// 17681 adds a renderer, and the first one ends the refresh wait and its timeout;
				// 17682 removes the matching renderer.
				WGPktRenderInfo m_RenderInfo = new WGPktRenderInfo();	
				m_RenderInfo.Deserialize(m_Notify.pbtData);
				
				if (m_PktHdrEx.iCmdID == 17681) {
					cbsRender.AddItem(m_RenderInfo);
					
					// Stop Timer
					if (m_WaitDialogTimeout != null) {
						m_WaitDialogTimeout.StopTimer();
					}
					
					// Close waiting dialog
					HideWaitDialog();
				} else {
					cbsRender.RemoveItem(m_RenderInfo);
				}				
			} else if (m_PktHdrEx.iCmdID == 17729 ||
					   m_PktHdrEx.iCmdID == 17730 ||
					   m_PktHdrEx.iCmdID == 17731) {
				// Playlist packets are appended to the vector for their iMediaType; packets with
				// other types are dropped.
				WGPktPlaylistInfo m_PlaylistInfo = new WGPktPlaylistInfo();
				m_PlaylistInfo.Deserialize(m_Notify.pbtData);
				
				if (m_PlaylistInfo.iMediaType == 1) {
					vecMusic.add(m_PlaylistInfo);
					// A type counts as complete when iTotal is 0, for an empty list, or when
					// iCurrent reaches iTotal: with iTotal 4, the packet with iCurrent 4 sets the
					// flag.
					if (m_PlaylistInfo.iTotal == 0 ||
						m_PlaylistInfo.iTotal == m_PlaylistInfo.iCurrent) {
						bIsGetAllMusic = true;		
					}

				} else if (m_PlaylistInfo.iMediaType == 2) {
					vecVideo.add(m_PlaylistInfo);
					
					if (m_PlaylistInfo.iTotal == 0 ||
						m_PlaylistInfo.iTotal == m_PlaylistInfo.iCurrent) {
						bIsGetAllVideo = true;		
					}					
				} else if (m_PlaylistInfo.iMediaType == 3) {
					vecPhoto.add(m_PlaylistInfo);
					
					if (m_PlaylistInfo.iTotal == 0 ||
						m_PlaylistInfo.iTotal == m_PlaylistInfo.iCurrent) {
						bIsGetAllPhoto = true;		
					}					
				}
				
				// After all three types are complete, the music button is checked, so the list
				// stage starts on music.
				if (bIsGetAllMusic == true && 
					bIsGetAllVideo == true &&
					bIsGetAllPhoto == true) {
					HideWaitDialog();
					radioMusic.setChecked(true);
				}				
			} else if (m_PktHdrEx.iCmdID == 17705 ||
					   m_PktHdrEx.iCmdID == 17706 ||
					   m_PktHdrEx.iCmdID == 17707) {
				// Pages whose type does not match the checked radio are dropped, so a late reply
				// for an earlier tab does not mix into the current list.
				boolean bValidType = false;
				
				if ((m_PktHdrEx.iCmdID == 17705) && radioMusic.isChecked() == true) { 
					bValidType = true;
				} else if ((m_PktHdrEx.iCmdID == 17706) && radioVideo.isChecked() == true) { 
					bValidType = true;
				} else if ((m_PktHdrEx.iCmdID == 17707) && radioPhoto.isChecked() == true) { 
					bValidType = true;
				}

				if (bValidType == true) {
					WGPktMediaList m_MediaList = new WGPktMediaList();	
					m_MediaList.Deserialize(m_Notify.pbtData);
					for (int iIdx = 0; iIdx < m_MediaList.iThisNum; iIdx++) {
						listMedia.AddItem(m_MediaList.mediaList[iIdx]);
					}
					
					// Paging ends when this page reaches the total: index 40 plus 20 items against
					// a total of 60 is the last page.
					if ((m_MediaList.iThisIndex + m_MediaList.iThisNum) >= m_MediaList.iTotalNum)
					{
						HideWaitDialog();
	
						// Show update media status
						bUpdateStatus = true;
						
						// If renderers are known but none is selected, the picker opens once, so
						// the user can choose where to play.
						if (bIsShowSelRender == true && cbsRender != null && cbsRender.GetItemNum() > 0 && cbsRender.GetSelectedItem() == null)
						{
							bIsShowSelRender = false;
							cbsRender.onClick(null);
						}
					}
				}
			} else if (m_PktHdrEx.iCmdID == 17703) {
				// Status is always stored, even while refresh is paused, so play and the settings
				// toggles act on the latest mode and settings.
				m_CurMediaStatus.Deserialize(m_Notify.pbtData);

				// The refresh order follows the status: wait dialog first, then enable state, then
				// the drawables and values that depend on it.
				if(bUpdateStatus == true) {
					// Update Media Name (If it is necessary)
					String strMediaName = String.valueOf(m_CurMediaStatus.wszName, 0, m_CurMediaStatus.iNameLen);
					if (tvMediaName.getText().toString().compareTo(strMediaName) != 0) {
						tvMediaName.setText(strMediaName);
					}
					
					// Update Waiting Dialog
					updateWaitingDlg();
					
					// Update Panel
					updatePanelEnableStat(true, m_CurMediaStatus);
					
					// Update Play / Repeat / Shuffle Button
					updateBtnStat();
					
					// Update Track Position / Duration / Seek Bar
					updateSeekBarStat();
					
					// Update Volume
					updateVolumeStat();
					
					// Update Current Playing Playlist / Media
					updatePlayStat();
				}
			} else if (m_PktHdrEx.iCmdID == 17704) {
				// Updates the playable flag of the list entry that this media-info packet matches.
				WGPktMediaInfo m_MediaInfo = new WGPktMediaInfo();	
				m_MediaInfo.Deserialize(m_Notify.pbtData);
				listMedia.SetPlayableStatus(m_MediaInfo);
			} else if (m_PktHdrEx.iCmdID == 17712) {
				WGPktErrorMsg m_ErrorMsg = new WGPktErrorMsg();
				m_ErrorMsg.Deserialize(m_Notify.pbtData);
				
				String strErrorMsg = String.valueOf(m_ErrorMsg.wszMsg, 0, m_ErrorMsg.iMsgLen);
				tvErrorMsg.setText(strErrorMsg);
			} else if (m_PktHdrEx.iCmdID == 17695) {
				// A zero iResult1 shows a warning whose dialog ID 4102 is handled in
				// OnDialogNotify.
				if (m_PktHdrEx.iResult1 == 0) {
					// Create Warning Dialog - UPnP server not found
					CDialogFactory m_DlgFactory = new CDialogFactory(this);
					m_DlgFactory.CreateMsgDialog(this, 4102, getString(R.string.main_warning), getString(R.string.media_upnp_server_not_be_found), 1).show();
				}
			}
			
			System.gc();
		}
	}	
	
	/**
	 * Only OK on the 4102 warning acts: it sends command 1311 and then leaves through
	 * onBackPressed.
	 */
	@Override
	public void OnDialogNotify(CDialogResultBase m_dialogResult) {
		if (m_dialogResult.iIdentify == 4102 &&
			m_dialogResult.btResult == CDialogResultBase.RESULT_OK) {
			SendMediaCmd(1311);
			
			onBackPressed();
		}
	}
	
	/**
	 * Bitmaps are made on each resume and released in onPause, so they are held only while the
	 * activity is visible.
	 */
	public void onResume() {
		super.onResume();
		CommonFunc.setActivity(this, 64);
		
		// Attach Image Source
	    BitmapFactory.Options options = new BitmapFactory.Options();
	    // These options scale from the default density to the screen density; on a 320 dpi screen
	    // the images come out at twice their pixel size.
	    options.inDensity = DisplayMetrics.DENSITY_DEFAULT;
	    options.inTargetDensity = dm.densityDpi;
	    options.inScaled = true;
	    
	    // Show Background -- if in Large Screen
	    int iScreenLayout = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
	    if (iScreenLayout == Configuration.SCREENLAYOUT_SIZE_LARGE || iScreenLayout == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
		    bmpBg1 = UIMaker.getInstance().CreateImage(this, R.drawable.top_line, options);
		    ivBg1.setImageBitmap(bmpBg1);
		    bmpBg2 = UIMaker.getInstance().CreateImage(this, R.drawable.top_bg01, options);
		    ivBg2.setImageBitmap(bmpBg2);
		    bmpBg3 = UIMaker.getInstance().CreateImage(this, R.drawable.control_bar_bg01, options);
		    ivBg3.setImageBitmap(bmpBg3);
	    }

	    // Show - Mark
	    bmpMark = UIMaker.getInstance().CreateImage(this, R.drawable.midea_sall_icon, options);
	    ivMark.setImageBitmap(bmpMark);
	    
	    // Show Icon
	    bmpIcon = UIMaker.getInstance().CreateImage(this, R.drawable.media_icon_music_01, options);
	    ivIcon.setImageBitmap(bmpIcon);	    
	    
	    
	    // Only the phone layout has list and control-panel background views.
	    if (iScreenLayout != Configuration.SCREENLAYOUT_SIZE_LARGE && iScreenLayout != Configuration.SCREENLAYOUT_SIZE_XLARGE) {
		    // Show List Background
		    bmpListBg = UIMaker.getInstance().CreateImage(this, R.drawable.dlna_bg03_android, options);
		    ivListBg.setImageBitmap(bmpListBg);	 
		    
		    // Show Control Panel Background
		    bmpControlPanelBg = UIMaker.getInstance().CreateImage(this, R.drawable.ipad_bg01, options);
		    ivControlPanelBg.setImageBitmap(bmpControlPanelBg);	 
	    }
	    
	    // Show root layout
	    layoutMain.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Hides the layout, then detaches each bitmap from its view before passing it to DestroyImage,
	 * so no view still references it.
	 */
	public void onPause() {
		super.onPause();
		
		// Hide root layout
		layoutMain.setVisibility(View.INVISIBLE);
		
		if (bmpBg1 != null) {
			ivBg1.setImageBitmap(null);
			UIMaker.getInstance().DestroyImage(bmpBg1);
		}
		if (bmpBg2 != null) {
			ivBg2.setImageBitmap(null);
			UIMaker.getInstance().DestroyImage(bmpBg2);
		}		
		if (bmpBg3 != null) {
			ivBg3.setImageBitmap(null);
			UIMaker.getInstance().DestroyImage(bmpBg3);
		}	
		if (bmpMark != null) {
			ivMark.setImageBitmap(null);
			UIMaker.getInstance().DestroyImage(bmpMark);
		}
		
		if (bmpIcon != null) {
			ivIcon.setImageBitmap(null);
			UIMaker.getInstance().DestroyImage(bmpIcon);
		}
		
		if (bmpListBg != null) {
			ivListBg.setImageBitmap(null);
			UIMaker.getInstance().DestroyImage(bmpListBg);
		}
		
		if (bmpControlPanelBg != null) {
			ivControlPanelBg.setImageBitmap(null);
			UIMaker.getInstance().DestroyImage(bmpControlPanelBg);
		}

		System.gc();
	}
	
	/**
	 * Empties the combos and the media list and drops the view and data references. It runs from
	 * onDestroy after the observer is removed, since update() dereferences these fields.
	 */
	protected void ForceFreeResource()
	{
		dm = null;
		
		// List Stage
		tvErrorMsg = null;
		if (cbsRender != null)
		{
			cbsRender.ClearAllItems();
			cbsRender = null;
		}
		
		if (cbsPlaylist != null)
		{
			cbsPlaylist.ClearAllItems();
			cbsPlaylist = null;
		}
		vecMusic = null;
	    vecVideo = null;
	    vecPhoto = null;
		
		rdiogMedia = null;
		radioMusic = null;
		radioVideo = null;
		radioPhoto = null;
		if (listMedia != null)
		{
			listMedia.ClearAllItems();
			listMedia = null;
		}
		tvResolutionMsg = null;

		// Control Panel
		// Seek Bar - Media Position
		sbarMediaTime = null;
		
		// Button - Previous / Play / Stop / Next / Loop / Random / Volume
		btnPrevious = null;
		btnPlay = null;
		btnStop = null;
		btnNext = null;
		btnRepeat = null;
		btnShuffle = null;
		btnVolume = null;

		tvTrackPos = null;
		tvDuration = null;
		dlgVol = null;
		cbxResolution = null;
		
		m_CurMediaStatus = null;
		
		System.gc();
	}
	
	public void onDestroy() {
		// Also when no Back came first (a rotation): the port keeps no destroyed observer.
		WGSktCollection.getInstance().DeleteObserver(WGSktCollection.getInstance().iMediaPort, this);
		// The observer is removed first, so no packet reaches update() after these fields are
		// nulled.
		ForceFreeResource();
		
		super.onDestroy();
	}
	
	/**
	 * On the control panel, Back returns to the list. Otherwise, or after a terminate command, it
	 * removes the observer, disconnects the media port and lets the activity finish.
	 */
	public void onBackPressed() {
		if (iCurStageID == STAGEID_CONTROL_PANEL && bIsTerminate == false) {
			GotoListStage();
		} else {
			WGSktCollection.getInstance().DeleteObserver(WGSktCollection.getInstance().iMediaPort, this);
			WGSktCollection.getInstance().Disconnect(WGSktCollection.getInstance().iMediaPort);

			super.onBackPressed();
		}
	}
	
	/**
	 * Shows at most one wait dialog; later calls while it is showing do nothing.
	 */
	private void ShowWaitDialog() {
		if (m_DlgProgress == null) {
			CDialogFactory m_DlgFactory = new CDialogFactory(this);
	    	m_DlgProgress = (ProgressDialog)m_DlgFactory.CreateWaitDialog(this, 8193, getString(R.string.media_please_wait), true, 0);
	    	m_DlgProgress.show();
		}
	}
	
	/**
	 * Safe to call when no dialog is showing; clearing the field lets the next ShowWaitDialog
	 * create a new one.
	 */
	private void HideWaitDialog() {
		if (m_DlgProgress != null) {
			m_DlgProgress.dismiss();
			m_DlgProgress = null;
		}
	}
	
	/**
	 * Parses "H:M:S" text into seconds; any text without exactly three colon-separated fields
	 * gives 0.
	 */
	private int ConvertTimeToSecond(String strTime) {
		int iTime = 0;
		
		// Split the string to 00:00:00
		String[] pstrSpliteTime = strTime.split(":");
		if (pstrSpliteTime.length == 3) {
			Log.d(globalVariable.getInstance().GetLogTag(),"[MediaActivity.java]" + strTime);
			
			int iHours = Integer.valueOf(pstrSpliteTime[0]);
			Log.d(globalVariable.getInstance().GetLogTag(),"[MediaActivity.java] Hour:" + iHours);
			
			int iMinutes = Integer.valueOf(pstrSpliteTime[1]);
			Log.d(globalVariable.getInstance().GetLogTag(),"[MediaActivity.java] Minutes:" + iMinutes);
			
			int iSeconds = 0;
			// Fractional seconds are truncated: "01:02:03.5" gives 3600 + 120 + 3 = 3723.
			if (pstrSpliteTime[2].contains(".")) {
				iSeconds = (int)(Float.valueOf(pstrSpliteTime[2]).floatValue());
			} else {
				iSeconds = Integer.valueOf(pstrSpliteTime[2]);
			}
			Log.d(globalVariable.getInstance().GetLogTag(),"[MediaActivity.java] Seconds:" + iSeconds);
			
			iTime = iHours * 60 * 60 + iMinutes * 60 + iSeconds;
		}
		
		return iTime;
	}
	
	/**
	 * Splits seconds into hours, minutes and seconds, so 3723 gives "01:02:03"; hours are not
	 * limited to 24.
	 */
	private String ConvertTimeToString(int iTime) {
		int iTimeBuf = iTime;
		int iHour = iTimeBuf / 3600;
		iTimeBuf -= iHour * 3600;
		int iMin = iTimeBuf / 60;
		iTimeBuf -= iMin * 60;
		int iSec = iTimeBuf;
		
		return String.format("%02d:%02d:%02d", iHour, iMin, iSec);
	}

	/**
	 * Fires only for the refresh timeout; it stops the timer and closes the wait dialog even if no
	 * renderer answered.
	 */
	@Override
	public void Trigger(int iType, int iValue) {
		if(iType == iIDWaitDialogTmr) {
			// Stop Timer
			m_WaitDialogTimeout.StopTimer();
			
			// Close waiting dialog
			HideWaitDialog();
		}
	}
}
