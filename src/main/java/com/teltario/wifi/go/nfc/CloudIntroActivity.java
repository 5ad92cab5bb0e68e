package com.teltario.wifi.go.nfc;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.teltario.wifi.go.main.button.repeateTextButtonWG;
import com.teltario.wifi.go.main.globalVariable.globalVariable;
import com.teltario.wifi.go.main.packet.WGFuncStatus;
import com.teltario.wifi.go.main.packet.WGPktHeader;
import com.teltario.wifi.go.main.packet.WGPktHeaderEx;
import com.teltario.wifi.go.main.socket.WGSktCollection;
import com.teltario.wifi.go.wi_cloud.packet.WGPktCloudDevList;
import com.teltario.wifi.go.wi_cloud.packet.WGPktCloudItemInfo;

import java.util.Observable;
import java.util.Observer;

import com.teltario.sbinlibs.button.repeateButton;
import com.teltario.sbinlibs.common.CommonFunc;
import com.teltario.sbinlibs.dialog.CDialogFactory;
import com.teltario.sbinlibs.dialog.CDialogResultBase;
import com.teltario.sbinlibs.socket.NIOSocket.NIONotifyInfo;
import com.teltario.sbinlibs.uiMaker.UIMaker;

public class CloudIntroActivity extends BaseActivity implements View.OnClickListener, repeateButton.RepeatListener, Observer, CDialogFactory.DialogListener {
	private DisplayMetrics dm = new DisplayMetrics();

	private repeateTextButtonWG btnEnter = null;

	// progress dialog
	private ProgressDialog m_DlgProgress = null;

	int iConnectType = 0x80;

	private RelativeLayout layoutMain = null;

	private ImageView ivBg1 = null;
	private Bitmap bmpBg1 = null;
	private ImageView ivBg2 = null;
	private Bitmap bmpBg2 = null;
	private ImageView ivMark = null;
	private Bitmap bmpMark = null;
	private ImageView ivSketch = null;
	private Bitmap bmpSketch = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_cloud_intro);

		getWindowManager().getDefaultDisplay().getMetrics(dm);

		AttachUI();

	}

	public void AttachUI() {
		btnEnter = (repeateTextButtonWG) findViewById(R.id.cloudintro_btnEnter);
		btnEnter.setOnClickListener(this);

		layoutMain = (RelativeLayout) findViewById(R.id.cloudIntroLayout);

		ivBg1 = (ImageView) findViewById(R.id.cloudintro_ivBg1);
		ivBg2 = (ImageView) findViewById(R.id.cloudintro_ivBg2);

		// ivMark exists only on xlarge screens and stays null elsewhere. Every later use of it is
		// guarded by the same test.
		if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE)
			ivMark = (ImageView) findViewById(R.id.cloudintro_ivMark);

		ivSketch = (ImageView) findViewById(R.id.cloudintro_ivSketch);
	}

	@Override
	public void onClick(View v) {
		if (v == btnEnter) {
			iConnectType = 0x80;

			CDialogFactory m_DlgFactory = new CDialogFactory(this);
			m_DlgProgress = (ProgressDialog) m_DlgFactory.CreateWaitDialog(this, 8193, getString(R.string.main_connecting), true, 0);
			m_DlgProgress.show();

			// ask the main socket for the function status packet
			WGPktHeader m_Header = new WGPktHeader();
			m_Header.nCmdID = 258;
			m_Header.iResult = 128;
			byte[] pbtCmd = m_Header.serialize();

			WGSktCollection.getInstance().SendData(5050, pbtCmd.length, pbtCmd);
		}
	}

	@Override
	public void onRepeat(View view, int Type, int value) {
		onClick(view);
	}

	/**
	 * Replies arrive in order: 16642 (seats), 17 (connected, send 2305), 18689 (device list, send
	 * 2315), 18699 (item info, open CloudActivity). A 20225 reply connects to iCloudPort instead.
	 */
	@Override
	public void update(Observable o, Object arg) {
		NIONotifyInfo m_Notify = (NIONotifyInfo) arg;

		// type 1: data received, type 0: socket status
		if (m_Notify.btNotifyType == 1) {
			WGPktHeader m_PktHdr = new WGPktHeader();
			m_PktHdr.Deserialize(m_Notify.pbtData);

			if (m_PktHdr.nCmdID == 16642) {
				WGFuncStatus m_FuncStatus = new WGFuncStatus();
				m_FuncStatus.Deserialize(m_Notify.pbtData);

				// pick the first free seat
				int iConnectPort = 0;
				// Bounded by both the reported client count and the array length, so a count
				// larger than the array cannot overrun it. Port is base plus seat index, e.g. base
				// 9000 with seat 2 free gives 9002.
				for (int i = 0; i < m_FuncStatus.iMaxClients && i < m_FuncStatus.ucSeats.length; i++) {
					if (m_FuncStatus.ucSeats[i] == 0) {
						iConnectPort = m_FuncStatus.iPortBase + i;
						break;
					}
				}

				if (iConnectPort != 0) {
					// Any nonzero reserve value stops the connect. 0x01 only warns, 0x02 offers
					// dialog 4101, and other values just close the progress dialog.
					if (m_FuncStatus.ucReserve[0] != 0) {
						CDialogFactory m_DlgFactory = new CDialogFactory(this);
						String strMsg = "";

						if (m_FuncStatus.ucReserve[0] == 0x01)
							strMsg = getString(R.string.cloud_no_jre);
						else if (m_FuncStatus.ucReserve[0] == 0x02)
							strMsg = getString(R.string.only_one_user) + getString(R.string.replace_user);

						if (m_DlgProgress != null)
							m_DlgProgress.dismiss();

						if (m_FuncStatus.ucReserve[0] == 0x01) {
							m_DlgFactory.CreateMsgDialog(this, 0, getString(R.string.main_warning), strMsg, 1).show();
							return;
						} else if (m_FuncStatus.ucReserve[0] == 0x02) {
							// The base port is stored first because the dialog 4101 cancel path
							// disconnects iCloudPort and the 20225 reply connects to it.
							WGSktCollection.getInstance().iCloudPort = m_FuncStatus.iPortBase;
							m_DlgFactory.CreateMsgDialog(this, 4101, getString(R.string.main_warning), strMsg, 2).show();
						}
						return;
					}

					String strIP = WGSktCollection.getInstance().GetSktIP(5050);
					if (strIP.compareTo("") != 0) {
						if (iConnectType == 0x80)
							WGSktCollection.getInstance().iCloudPort = iConnectPort;

						int iMaxPktSize = 65536;
						WGSktCollection.getInstance().CreateSkt(iConnectPort, iMaxPktSize);
						WGSktCollection.getInstance().AddObserver(iConnectPort, this);
						WGSktCollection.getInstance().Connect(iConnectPort, strIP);
					}
				} else {
					if (m_DlgProgress != null)
						m_DlgProgress.dismiss();

					CDialogFactory m_DlgFactory = new CDialogFactory(this);
					// Stored for the same reason as in the 0x02 branch: dialog 4101 and the 20225
					// reply both work on iCloudPort.
					WGSktCollection.getInstance().iCloudPort = m_FuncStatus.iPortBase;
					String strMsg = getString(R.string.only_one_user) + getString(R.string.replace_user);
					m_DlgFactory.CreateMsgDialog(this, 4101, getString(R.string.main_warning), strMsg, 2).show();
				}
				return;
			} else if (m_PktHdr.nCmdID == 20225) {
				String strIP = WGSktCollection.getInstance().GetSktIP(5050);
				if (strIP.compareTo("") != 0) {
					int iConnectPort = WGSktCollection.getInstance().iCloudPort;
					int iMaxPktSize = 65536;
					WGSktCollection.getInstance().CreateSkt(iConnectPort, iMaxPktSize);
					WGSktCollection.getInstance().AddObserver(iConnectPort, this);
					WGSktCollection.getInstance().Connect(iConnectPort, strIP);
				}
			} else if (m_PktHdr.nCmdID == 18689) {
				globalVariable.getInstance().listCloudDevices = new WGPktCloudDevList();
				globalVariable.getInstance().listCloudDevices.Deserialize(m_Notify.pbtData);

				WGPktHeaderEx[] p_HdrEx = new WGPktHeaderEx[1];
				p_HdrEx[0] = new WGPktHeaderEx();

				p_HdrEx[0].iCmdID = 2315;
				byte[] pbtHdrEx = p_HdrEx[0].serialize();
				WGSktCollection.getInstance().SendData(WGSktCollection.getInstance().iCloudPort, pbtHdrEx.length, pbtHdrEx);
			} else if (m_PktHdr.nCmdID == 18699) {
				WGPktCloudItemInfo m_CloudItemInfo = new WGPktCloudItemInfo();
				m_CloudItemInfo.Deserialize(m_Notify.pbtData);

				// Detaches from the cloud socket before handing over to CloudActivity, so this
				// activity stops seeing its packets.
				WGSktCollection.getInstance().DeleteObserver(m_Notify.iPort, this);

				// Clamps the length into 0..wszID.length so String.valueOf cannot throw. For
				// example, 300 with a 256-char array gives 256, and a negative value gives an
				// empty path.
				int iIDLen = Math.max(0, Math.min(m_CloudItemInfo.iIDLen, m_CloudItemInfo.wszID.length));
				globalVariable.getInstance().strBackupPath = String.valueOf(m_CloudItemInfo.wszID, 0, iIDLen);

				if (m_DlgProgress != null)
					m_DlgProgress.dismiss();

				Intent intentCloud = new Intent(this, CloudActivity.class);
				bIsNeedBackToMain = false;
				startActivity(intentCloud);
			}
		} else if (m_Notify.btNotifyType == 0) {
			// 17: connected, 18: disconnected
			if (m_Notify.btNotifyCode == NIONotifyInfo.RESULT_CONNECT_SUCCESS) {
				if (iConnectType == 0x80) {
					// The connected port becomes iCloudPort, so the 2305 request and the later
					// 2315 request go to the same socket.
					WGSktCollection.getInstance().iCloudPort = m_Notify.iPort;

					WGPktHeaderEx[] p_HdrEx = new WGPktHeaderEx[1];
					p_HdrEx[0] = new WGPktHeaderEx();

					p_HdrEx[0].iCmdID = 2305;
					byte[] pbtHdrEx = p_HdrEx[0].serialize();
					WGSktCollection.getInstance().SendData(WGSktCollection.getInstance().iCloudPort, pbtHdrEx.length, pbtHdrEx);
				}
			} else if (m_Notify.btNotifyCode == NIONotifyInfo.RESULT_CONNECT_FAILED) {
				// Removes this observer, closes the port and then warns.
				WGSktCollection.getInstance().DeleteObserver(m_Notify.iPort, this);
				WGSktCollection.getInstance().Disconnect(m_Notify.iPort);

				if (m_DlgProgress != null)
					m_DlgProgress.dismiss();

				CDialogFactory m_DlgFactory = new CDialogFactory(this);
				m_DlgFactory.CreateMsgDialog(this, 0, getString(R.string.main_warning), getString(R.string.main_disconnected), 1).show();
			}
		}
	}

	@Override
	public void OnDialogNotify(CDialogResultBase m_dialogResult) {
		switch (m_dialogResult.iIdentify) {
		case 4101: {
			if (m_dialogResult.btResult == CDialogResultBase.RESULT_OK) {
				if (m_DlgProgress != null)
					m_DlgProgress.dismiss();

				CDialogFactory m_DlgFactory = new CDialogFactory(this);
				m_DlgProgress = (ProgressDialog) m_DlgFactory.CreateWaitDialog(this, 8193, getString(R.string.main_connecting), true, 0);
				m_DlgProgress.show();

				WGPktHeader m_Header = new WGPktHeader();
				m_Header.nCmdID = 3840;

				if (iConnectType == 0x80)
					m_Header.iResult = 128;

				byte[] pbtCmd = m_Header.serialize();

				WGSktCollection.getInstance().SendData(5050, pbtCmd.length, pbtCmd);
			} else if (m_dialogResult.btResult == CDialogResultBase.RESULT_CANCEL) {
				// iCloudPort holds the base port stored when this dialog was raised.
				WGSktCollection.getInstance().DeleteObserver(WGSktCollection.getInstance().iCloudPort, this);
				WGSktCollection.getInstance().Disconnect(WGSktCollection.getInstance().iCloudPort);

				if (m_DlgProgress != null)
					m_DlgProgress.dismiss();
			}
		}
			break;

		default:
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		CommonFunc.setActivity(this, 145);

		// Listens on 5050 only while resumed, and onPause removes it, so replies that arrive
		// during a pause are not handled.
		WGSktCollection.getInstance().AddObserver(5050, this);

		BitmapFactory.Options options = new BitmapFactory.Options();
		// Scales resources from 160 dpi to the device density, e.g. 320 dpi doubles them. bmpBg1
		// is loaded without these options.
		options.inDensity = DisplayMetrics.DENSITY_DEFAULT;
		options.inTargetDensity = dm.densityDpi;
		options.inScaled = true;

		// background image
		bmpBg1 = UIMaker.getInstance().CreateImage(this, R.drawable.ipad_bg01, null);
		ivBg1.setImageBitmap(bmpBg1);

		bmpBg2 = UIMaker.getInstance().CreateImage(this, R.drawable.pic_bg01, options);
		ivBg2.setImageBitmap(bmpBg2);

		// mark
		if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
			bmpMark = UIMaker.getInstance().CreateImage(this, R.drawable.cloud_small_icon, options);
			ivMark.setImageBitmap(bmpMark);
		}

		bmpSketch = UIMaker.getInstance().CreateImage(this, R.drawable.introduce_cloud, options);
		ivSketch.setImageBitmap(bmpSketch);

		layoutMain.setVisibility(View.VISIBLE);
	}

	@Override
	public void onPause() {
		super.onPause();

		WGSktCollection.getInstance().DeleteObserver(5050, this);

		// Hidden while the images are released; onResume reloads them and shows the layout again.
		layoutMain.setVisibility(View.INVISIBLE);

		// Each view drops its bitmap before the bitmap is destroyed, so no ImageView keeps a
		// reference to a destroyed image.
		if (bmpBg1 != null) {
			ivBg1.setImageBitmap(null);
			UIMaker.getInstance().DestroyImage(bmpBg1);
		}

		if (bmpBg2 != null) {
			ivBg2.setImageBitmap(null);
			UIMaker.getInstance().DestroyImage(bmpBg2);
		}

		if (bmpMark != null) {
			ivMark.setImageBitmap(null);
			UIMaker.getInstance().DestroyImage(bmpMark);
		}

		if (bmpSketch != null) {
			ivSketch.setImageBitmap(null);
			UIMaker.getInstance().DestroyImage(bmpSketch);
		}

		System.gc();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

}
