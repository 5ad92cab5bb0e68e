/*
 * Lets the user switch the file-to-pad function on or off and runs the socket exchange that starts
 * or ends it. Turning the switch on shows a wait dialog and sends a request header on port 5050.
 * Replies come back through update, which WGSktCollection calls as an Observer. A status packet
 * picks the first free seat, then a socket is created and connected on that seat's port. A connect
 * success sends device info, and a later command 16897 marks the function as working. State is
 * shared through the VolatileSpace work flag and WGSktCollection.iFileToPadPort, and SetFuncSwitch
 * keeps the switch in step with the flag.
 */
package com.teltario.wifi.go.nfc;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;

import com.teltario.sbinlibs.common.CommonFunc;
import com.teltario.sbinlibs.dialog.CDialogFactory;
import com.teltario.sbinlibs.dialog.CDialogResultBase;
import com.teltario.sbinlibs.socket.NIOSocket.NIONotifyInfo;
import com.teltario.wifi.go.main.WGCommonFunc;
import com.teltario.wifi.go.main.packet.WGFuncStatus;
import com.teltario.wifi.go.main.packet.WGPktHeader;
import com.teltario.wifi.go.main.socket.WGSktCollection;
import com.teltario.wifi.go.main.volatileSpace.VolatileSpace;

import java.util.Observable;
import java.util.Observer;

import org.jraf.android.backport.switchwidget.Switch;

/**
 * Setting UI for FileToPad Function
 *
 */
public class SettingFileActivity extends Activity implements CompoundButton.OnCheckedChangeListener, CDialogFactory.DialogListener, Observer {

    //Layout
    private DisplayMetrics dm = new DisplayMetrics();
    private RelativeLayout layoutMain = null;
    /**
     * Calls to setChecked from code also reach onCheckedChanged once the listener is attached, so
     * every state change made here passes through that method.
     */
    private Switch switchToPad = null;
    //Dialog
    private ProgressDialog m_DlgProgress = null;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        
        super.onCreate(savedInstanceState);

        //No Screen Lock when this activity is onResume;
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.activity_setting_file);

        getWindowManager().getDefaultDisplay().getMetrics(dm);

        AttachUI();
    }

    //to attach the layout
    public void AttachUI(){
        layoutMain = (RelativeLayout)findViewById(R.id.setting_layoutFile);
        switchToPad = (Switch)findViewById(R.id.setting_file_switchToDevice);
        switchToPad.setTextOff(getResources().getString(R.string.switch_off));
        switchToPad.setTextOn(getResources().getString(R.string.switch_on));
        // This is set before the listener is attached, so the initial state sends no request and
        // causes no disconnect.
        switchToPad.setChecked(VolatileSpace.getInstance().GetIsFileToPadWork());
        switchToPad.setOnCheckedChangeListener(this);
    }


    //
    // (non-Javadoc)
    // @see android.app.Activity#onResume()
    //
    public void onResume() {
        super.onResume();
        //set View Highlight
        CommonFunc.setActivity(this, 81);
        //To Add Observer;
        WGSktCollection.getInstance().AddObserver(5050, this);
        
        //Bitmap options for UI
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inDensity = DisplayMetrics.DENSITY_DEFAULT;
        options.inTargetDensity = dm.densityDpi;
        options.inScaled = true;

        layoutMain.setVisibility(View.VISIBLE);
        // The flag is read again because it can change while the page is away. A changed value now
        // runs onCheckedChanged, but that method acts only when the flag and the switch differ, so
        // no duplicate request or disconnect is sent.
        switchToPad.setChecked(VolatileSpace.getInstance().GetIsFileToPadWork());
    }

    //
    // (non-Javadoc)
    // @see android.app.Activity#onPause()
    //
    public void onPause() {
        // Only the 5050 registration is dropped here. The observer on the function port stays
        // until a disconnect path or onDestroy removes it.
        super.onPause();

        //To Delete Observe;
        WGSktCollection.getInstance().DeleteObserver(5050, this);

        //Hide layout and release memory
        layoutMain.setVisibility(View.INVISIBLE);
        System.gc();
    }

    //
    // (non-Javadoc)
    // @see android.app.Activity#onDestroy()
    //
    public void onDestroy() {
        // The function may go on after the screen is gone; only this observer leaves its port.
        WGSktCollection.getInstance().DeleteObserver(WGSktCollection.getInstance().iFileToPadPort, this);
        super.onDestroy();
    }
    
    // /////////////////////////////////////////////////////////////////////////
    //
    // OnClick Action
    //
    // /////////////////////////////////////////////////////////////////////////
    //
    // (non-Javadoc)
    // @see
    // android.widget.CompoundButton.OnCheckedChangeListener#onCheckedChanged
    // (android.widget.CompoundButton, boolean)
    //
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (buttonView == switchToPad) {
            if (isChecked) {
                // The flag guard matters when code sets the switch: after SetFuncSwitch(true) the
                // flag is already true, so no second request goes out.
                if (!VolatileSpace.getInstance().GetIsFileToPadWork()) {
                    //Change Status and Send Header to Server
                    CDialogFactory m_DlgFactory = new CDialogFactory(this);
                    // The dialog is kept in a field so that update and OnDialogNotify can dismiss
                    // it when a reply or a failure arrives. Each new request replaces the previous
                    // reference.
                    m_DlgProgress = (ProgressDialog) m_DlgFactory.CreateWaitDialog(this, 8193, this.getString(R.string.main_connecting), true, 0);
                    m_DlgProgress.show();

                    WGPktHeader m_Header = new WGPktHeader();
                    m_Header.nCmdID = 258;
                    m_Header.iResult = 4;
                    byte[] pbtCmd = m_Header.serialize();
                    // The request goes out on port 5050, which this activity has observed since
                    // onResume, so the reply arrives in update.
                    WGSktCollection.getInstance().SendData(5050, pbtCmd.length, pbtCmd);
                }
            } else {
                if (VolatileSpace.getInstance().GetIsFileToPadWork()) {
                    //disconnect
                    OnDisconnect();
                }
            }
        }
    }

    /**
     * Observer's update();
     */
    @Override
    public void update(Observable o, Object arg) {
        // A notify type of 1 carries a received packet in pbtData, and a type of 0 carries a
        // connection event in btNotifyCode.
        NIONotifyInfo m_Notify = (NIONotifyInfo) arg;
        if (m_Notify.btNotifyType == 1) {
            //Info : Data
            WGPktHeader m_PktHdr = new WGPktHeader();
            m_PktHdr.Deserialize(m_Notify.pbtData);
            // The same bytes are read twice: first as a bare header to get the command, then whole
            // as WGFuncStatus for the seat table.
            if (m_PktHdr.nCmdID == 16642) {
                WGFuncStatus m_FuncStatus = new WGFuncStatus();
                m_FuncStatus.Deserialize(m_Notify.pbtData);
                int iConnectPort = 0;
                //find out client port by UE's request;
                for (int i = 0; i < m_FuncStatus.iMaxClients; i++) {
                    if (m_FuncStatus.ucSeats[i] == 0) {
                        iConnectPort = m_FuncStatus.iPortBase + i;
                        break;
                    }
                }
                if (iConnectPort != 0) {
                    //get pc ip for later connect;
                    String strIP = WGSktCollection.getInstance().GetSktIP(5050);
                    // If the IP is empty, no socket is created or connected.
                    if (!"".equals(strIP)) {
                        //set current conntecting socket's function and port
                        WGSktCollection.getInstance().iFileToPadPort = iConnectPort;

                        //create socket and connection,max pkt size is 64K
                        int iMaxPktSize = 65536;
                        WGSktCollection.getInstance().CreateSkt(iConnectPort, iMaxPktSize);
                        // The observer is added before Connect so that the connect result
                        // notification for this port reaches update.
                        WGSktCollection.getInstance().AddObserver(iConnectPort, this);
                        WGSktCollection.getInstance().Connect(iConnectPort, strIP);
                    }
                } else {
                    //out of connect;
                    CDialogFactory m_DlgFactory = new CDialogFactory(this);
                    String strMsg = this.getString(R.string.only_one_user);
                    // Set Button
                    SetFuncSwitch(false);
                    //Disconnect and release resource;
                    int iFuncPort = WGSktCollection.getInstance().iFileToPadPort;
                    WGSktCollection.getInstance().DeleteObserver(iFuncPort, this);
                    WGSktCollection.getInstance().Disconnect(iFuncPort);
                    if (m_DlgProgress != null) {
                        m_DlgProgress.dismiss();
                    }

                    //Show Msg
                    m_DlgFactory.CreateMsgDialog(this, 0, this.getString(R.string.main_warning), strMsg, 1).show();
                }
            }else if (m_PktHdr.nCmdID == 20224){
                // Only a header that arrives on the function port counts. Unchecking runs
                // onCheckedChanged, which calls OnDisconnect while the flag is still true.
                if(m_Notify.iPort == WGSktCollection.getInstance().iFileToPadPort){
                    switchToPad.setChecked(false);
                }
            }else if (m_PktHdr.nCmdID == 16897){
                // SetFuncSwitch sets the flag before the switch, so the resulting onCheckedChanged
                // sends nothing.
                SetFuncSwitch(true);
                if (m_DlgProgress != null) {
                    m_DlgProgress.dismiss();
                }
            }

        } else if (m_Notify.btNotifyType == 0) {
            // Info : Notify
            if (m_Notify.btNotifyCode == NIONotifyInfo.RESULT_CONNECT_SUCCESS) {
                //Connect Successful;Later,Send the message
              WGSktCollection.getInstance().iFileToPadPort = m_Notify.iPort;
              WGCommonFunc.getInstance().SendDeviceInfo(this, m_Notify.iPort);
            } else if (m_Notify.btNotifyCode == NIONotifyInfo.RESULT_CONNECT_FAILED) {
                //Disconnect and release resource;
                SetFuncSwitch(false);
                // Cleanup uses the port from the notification, not the stored field.
                WGSktCollection.getInstance().DeleteObserver(m_Notify.iPort, this);
                WGSktCollection.getInstance().Disconnect(m_Notify.iPort);
                if (m_DlgProgress != null) {
                    m_DlgProgress.dismiss();
                }

                //Show Msg
                CDialogFactory m_DlgFactory = new CDialogFactory(this);
                m_DlgFactory.CreateMsgDialog(this, 0, this.getString(R.string.main_warning), 
                        this.getString(R.string.main_disconnected), 1).show();

            }
        }
    }

    //
    // (non-Javadoc)
    // @see
    // com.teltario.sbinlibs.dialog.CDialogFactory.DialogListener#OnDialogNotify(com
    // .asus.sbinlibs.dialog.CDialogResultBase)
    //
    @Override
    public void OnDialogNotify(CDialogResultBase m_dialogResult) {
        // Only results from the dialog identified as 4101 are handled. Results of the wait dialog,
        // created with 8193, do nothing here.
        if (m_dialogResult.iIdentify == 4101) {
            if (m_dialogResult.btResult == CDialogResultBase.RESULT_OK) {
                //Ready to request receive file;
                WGPktHeader m_Header = new WGPktHeader();
                m_Header.nCmdID = 3840;
                m_Header.iResult = 4;
                byte[] pbtCmd = m_Header.serialize();
                // Accepting sends a further header on 5050, and any reply is again handled in
                // update.
                WGSktCollection.getInstance().SendData(5050, pbtCmd.length, pbtCmd);
            } else if(m_dialogResult.btResult == CDialogResultBase.RESULT_CANCEL){
              //Disconnect and release resource;
              SetFuncSwitch(false);
              WGSktCollection.getInstance().DeleteObserver(WGSktCollection.getInstance().iFileToPadPort, this);
              WGSktCollection.getInstance().Disconnect(WGSktCollection.getInstance().iFileToPadPort);
              if (m_DlgProgress != null) {
                  m_DlgProgress.dismiss();
              }
            }
        }
    }

    /**
     * Disconnect Socket,Release Resource and Set UI
     */
    private void OnDisconnect() {
        // The observer is removed and the socket closed on the stored port. Then the flag and the
        // switch are cleared.
        WGSktCollection.getInstance().DeleteObserver(WGSktCollection.getInstance().iFileToPadPort, this);
        WGSktCollection.getInstance().Disconnect(WGSktCollection.getInstance().iFileToPadPort);
        SetFuncSwitch(false);
    }

    /**
     * Set Function Switch After Issue Completed;
     */
    private void SetFuncSwitch(boolean bValue) {
        // The flag is written before the switch so that the listener the switch triggers sees a
        // matching flag and takes no action.
        VolatileSpace.getInstance().SetIsFileToPadWork(bValue);
        switchToPad.setChecked(VolatileSpace.getInstance().GetIsFileToPadWork());
    }
}
