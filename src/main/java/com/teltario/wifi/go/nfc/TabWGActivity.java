/*
 * Builds a tabbed screen with one page per function, in help or settings mode as chosen by the
 * launching intent, and uses a scrollable radio-button list in place of a tab bar. onCreate reads
 * the function-support byte and the connection method to hide unsupported choices. It then
 * registers one tab per function, keyed by its localized name, checks the radio for the requested
 * function and scrolls the list so that choice is on screen. onCheckedChanged maps whichever radio
 * is checked to the tab with the matching tag, so radios and tabs are linked only through those
 * name strings.
 */
package com.teltario.wifi.go.nfc;

import android.app.TabActivity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TabHost;
import android.widget.TextView;

import com.teltario.sbinlibs.compound_control.TextRadioButton;
import com.teltario.wifi.go.main.globalVariable.globalVariable;
import com.teltario.wifi.go.main.volatileSpace.VolatileSpace;

import java.util.Vector;

public class TabWGActivity extends TabActivity implements RadioGroup.OnCheckedChangeListener
{
	private DisplayMetrics dm = new DisplayMetrics(); // 顯示螢幕寬高所需之參數
	
	/**
	 * Intent extra names read in onCreate: KEY_TYPE selects TABTYPE_SETTING or TABTYPE_HELP, and
	 * KEY_FUNC holds the function code of the radio to check first.
	 */
	public final static String KEY_TYPE = "OpenType";
	public final static String KEY_FUNC = "OpenFunc";
	public final static int TABTYPE_SETTING = 1;
	public final static int TABTYPE_HELP = 2;
	/**
	 * Falls back to help mode when the intent has no KEY_TYPE extra; any value other than the two
	 * constants sets no title and adds no tabs.
	 */
	protected int iTabType = TABTYPE_HELP;

	/**
	 * Function code of the radio checked at start; onCreate overwrites it with the KEY_FUNC extra,
	 * which defaults to 32, the remote desktop radio.
	 */
	protected int iOpenFunc = 128;

	protected TextView tvTitle = null;
	protected RadioGroup rdiogHelpTab = null;
	protected TextRadioButton radioCloud = null;
	protected TextRadioButton radioRDesktop = null;
	protected TextRadioButton radioDlna = null;
	protected TextRadioButton radioFile = null;
	protected TextRadioButton radioSensor = null;
	protected TextRadioButton radioKM = null;
	protected TextRadioButton radioShotSend = null;
	protected ScrollView scrollTab = null;
	
	/**
	 * Function codes in the order their radios appear in the list, used only to find the checked
	 * radio's row for the initial scroll.
	 */
	protected Vector<Integer> vecTabOrder = null;

	private TabHost mTabHost = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tab);
		
		// 顯示螢幕尺寸所需之Metrics
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		
		// Bit flags from the shared volatile store, tested one by one below when no relay is used.
		byte btSupport = VolatileSpace.getInstance().getFuncSupport();

		// Tab tags must be filled before any addTab call, because onCheckedChanged finds tabs by
		// these same strings.
		WIFIGO_FUNCNAME_MEDIA = getResources().getString(R.string.func_name_media);
		WIFIGO_FUNCNAME_SENSOR = getResources().getString(R.string.func_name_sensor);
		WIFIGO_FUNCNAME_FILE_TO_PAD = getResources().getString(R.string.func_name_file);
		WIFIGO_FUNCNAME_KEYBOARD_MOUSE = getResources().getString(R.string.func_name_keyboard_mouse);
		WIFIGO_FUNCNAME_REMOTE_DESKTOP = getResources().getString(R.string.func_name_remote_desktop);
		WIFIGO_FUNCNAME_SHOT_SEND = getResources().getString(R.string.func_name_shot_send);
		WIFIGO_FUNCNAME_FUNC_CLOUD = getResources().getString(R.string.func_name_cloud);
		

		Intent intentThis = getIntent();

		iTabType = intentThis.getIntExtra(KEY_TYPE, TABTYPE_HELP);
		iOpenFunc = intentThis.getIntExtra(KEY_FUNC, 32);

		tvTitle = (TextView) findViewById(R.id.tab_tvTitle);

		rdiogHelpTab = (RadioGroup) findViewById(R.id.tab_radiog);
		rdiogHelpTab.setOnCheckedChangeListener(this);
		
		radioCloud = (TextRadioButton) findViewById(R.id.tab_radioCloud);
		radioRDesktop = (TextRadioButton) findViewById(R.id.tab_radioRDesktop);
		radioDlna = (TextRadioButton) findViewById(R.id.tab_radioDlna);
		radioFile = (TextRadioButton) findViewById(R.id.tab_radioFile);
		radioSensor = (TextRadioButton) findViewById(R.id.tab_radioSensor);
		radioKM = (TextRadioButton) findViewById(R.id.tab_radioKM);
		radioShotSend = (TextRadioButton) findViewById(R.id.tab_radioShotSend);
		
		// 透過Relay連線時，隱藏部分功能選項
		if(globalVariable.getInstance().GetConnectMethod() ==  globalVariable.CONNECT_METHOD_RELAY)
		{
			radioCloud.setVisibility(View.GONE);
			radioDlna.setVisibility(View.GONE);
			radioSensor.setVisibility(View.GONE);
			radioKM.setVisibility(View.GONE);	
			radioShotSend.setVisibility(View.GONE);
		}
		else
		{
			// 依功能支援旗標決定是否顯示各功能選項
			if ((btSupport & 0x40) != 0x40){
				radioCloud.setVisibility(View.GONE);
			}
			if ((btSupport & 0x02) != 0){
				radioRDesktop.setVisibility(View.GONE);
			}
			if ((btSupport & 0x01) != 0){
				radioDlna.setVisibility(View.GONE);
			}
			if ((btSupport & 0x10) != 0){
				radioFile.setVisibility(View.GONE);
			}
			if ((btSupport & 0x08) != 0){
				radioSensor.setVisibility(View.GONE);
			}
			if ((btSupport & 0x04) != 0){
				radioKM.setVisibility(View.GONE);
			}
			if ((btSupport & 0x20) != 0){
				radioShotSend.setVisibility(View.GONE);
			}		
		}

		vecTabOrder = new Vector<Integer>();

		mTabHost = getTabHost();

		if (iTabType == TABTYPE_HELP)
		{
			tvTitle.setText(getResources().getString(R.string.func_title_help));
			// Help list order is codes 128, 32, 1, 4, 2, 16, 64, matching the radio checks below:
			// 128 cloud, 32 remote desktop, 1 DLNA, 4 file, 2 sensor, 16 keyboard/mouse, 64 shot
			// send.
			vecTabOrder.add(128);
			vecTabOrder.add(32);
			vecTabOrder.add(1);
			vecTabOrder.add(4);
			vecTabOrder.add(2);
			vecTabOrder.add(16);
			vecTabOrder.add(64);

			// Tabs may be added in any order relative to the radios, since selection goes by tag,
			// not by index.
			mTabHost.addTab(mTabHost.newTabSpec(WIFIGO_FUNCNAME_MEDIA)
					.setIndicator(WIFIGO_FUNCNAME_MEDIA)
					.setContent(new Intent(this, HelpMediaActivity.class)));

			mTabHost.addTab(mTabHost.newTabSpec(WIFIGO_FUNCNAME_SENSOR)
					.setIndicator(WIFIGO_FUNCNAME_SENSOR)
					.setContent(new Intent(this, HelpSensorActivity.class)));

			mTabHost.addTab(mTabHost.newTabSpec(WIFIGO_FUNCNAME_FILE_TO_PAD)
					.setIndicator(WIFIGO_FUNCNAME_FILE_TO_PAD)
					.setContent(new Intent(this, HelpFileActivity.class)));

			mTabHost.addTab(mTabHost.newTabSpec(WIFIGO_FUNCNAME_KEYBOARD_MOUSE)
					.setIndicator(WIFIGO_FUNCNAME_KEYBOARD_MOUSE)
					.setContent(new Intent(this, HelpKeyboardMouseActivity.class)));

			mTabHost.addTab(mTabHost.newTabSpec(WIFIGO_FUNCNAME_REMOTE_DESKTOP)
					.setIndicator(WIFIGO_FUNCNAME_REMOTE_DESKTOP)
					.setContent(new Intent(this, HelpMyReceiverActivity.class)));

			mTabHost.addTab(mTabHost.newTabSpec(WIFIGO_FUNCNAME_SHOT_SEND)
					.setIndicator(WIFIGO_FUNCNAME_SHOT_SEND)
					.setContent(new Intent(this, HelpShotSendActivity.class)));
			
			mTabHost.addTab(mTabHost.newTabSpec(WIFIGO_FUNCNAME_FUNC_CLOUD)
					.setIndicator(WIFIGO_FUNCNAME_FUNC_CLOUD)
					.setContent(new Intent(this, HelpCloudActivity.class)));
		}
		else if (iTabType == TABTYPE_SETTING)
		{
			tvTitle.setText(getResources().getString(R.string.func_title_setting));
			// Settings leaves out codes 128 and 1, whose radios are hidden just below, so the row
			// index for the scroll skips them; all seven tabs are still registered.
			vecTabOrder.add(32);
			vecTabOrder.add(4);
			vecTabOrder.add(2);
			vecTabOrder.add(16);
			vecTabOrder.add(64);

			radioCloud.setVisibility(View.GONE);
			radioDlna.setVisibility(View.GONE);

			mTabHost.addTab(mTabHost.newTabSpec(WIFIGO_FUNCNAME_MEDIA)
					.setIndicator(WIFIGO_FUNCNAME_MEDIA)
					.setContent(new Intent(this, SettingMediaActivity.class)));

			mTabHost.addTab(mTabHost.newTabSpec(WIFIGO_FUNCNAME_SENSOR)
					.setIndicator(WIFIGO_FUNCNAME_SENSOR)
					.setContent(new Intent(this, SettingSensorActivity.class)));

			mTabHost.addTab(mTabHost.newTabSpec(WIFIGO_FUNCNAME_FILE_TO_PAD)
					.setIndicator(WIFIGO_FUNCNAME_FILE_TO_PAD)
					.setContent(new Intent(this, SettingFileActivity.class)));

			mTabHost.addTab(mTabHost.newTabSpec(WIFIGO_FUNCNAME_KEYBOARD_MOUSE)
					.setIndicator(WIFIGO_FUNCNAME_KEYBOARD_MOUSE)
					.setContent(new Intent(this, SettingKeyboardMouseActivity.class)));

			mTabHost.addTab(mTabHost.newTabSpec(WIFIGO_FUNCNAME_REMOTE_DESKTOP)
					.setIndicator(WIFIGO_FUNCNAME_REMOTE_DESKTOP)
					.setContent(new Intent(this, SettingMyReceiverActivity.class)));

			mTabHost.addTab(mTabHost.newTabSpec(WIFIGO_FUNCNAME_SHOT_SEND)
					.setIndicator(WIFIGO_FUNCNAME_SHOT_SEND)
					.setContent(new Intent(this, SettingShotSendActivity.class)));
			
			mTabHost.addTab(mTabHost.newTabSpec(WIFIGO_FUNCNAME_FUNC_CLOUD)
					.setIndicator(WIFIGO_FUNCNAME_FUNC_CLOUD)
					.setContent(new Intent(this, SettingCloudActivity.class)));
		}
		
		// Runs after every addTab so the checked-change callback this triggers can find its tab by
		// tag; a code not listed here leaves no radio checked and the first tab shown.
		if (iOpenFunc == 128){
			radioCloud.setChecked(true);
		}else if (iOpenFunc == 32){
			radioRDesktop.setChecked(true);
		}else if (iOpenFunc == 1){
			radioDlna.setChecked(true);
		}else if (iOpenFunc == 4){
			radioFile.setChecked(true);
		}else if (iOpenFunc == 2){
			radioSensor.setChecked(true);
		}else if (iOpenFunc == 16){
			radioKM.setChecked(true);	
		}else if (iOpenFunc == 64){
			radioShotSend.setChecked(true);	
		}

		// 選擇列表捲動
		Bitmap bmpTab = BitmapFactory.decodeResource(getResources(),R.drawable.tab_cloud_n);
		// This drawable's height is taken as the height of every row in the list.
		int iTabHeight = bmpTab.getHeight();
		// Stays 0 when iOpenFunc is not in vecTabOrder, so the scroll then targets the first row.
		int iHighlightIndex = 0;
		for (int i = 0; i < vecTabOrder.size(); i++){
			if (iOpenFunc == vecTabOrder.get(i)){
				iHighlightIndex = i;
				break;
			}
		}
		// Scrolls just far enough to bring the bottom of the chosen row to the screen height.
		// Example: index 3, 120 px rows and a 400 px screen give 4*120-400 = 80; a result of 0 or
		// less means the row already fits and no scroll is done.
		final int iScrollOffsetY = (iHighlightIndex + 1) * iTabHeight - dm.heightPixels;
		if (iScrollOffsetY > 0){
			scrollTab = (ScrollView) findViewById(R.id.tab_radioscroll);
			// Posted so the scroll runs after layout, when the ScrollView has measured content to
			// scroll through.
			scrollTab.post(new Runnable() {
				public void run() {
					scrollTab.scrollTo(0, iScrollOffsetY);
				}
			});		
		}
	}

	/**
	 * Filled from string resources in onCreate; the empty initial values only cover the time
	 * before that. Each serves as both tab tag and tab label.
	 */
	public String WIFIGO_FUNCNAME_MEDIA = "";
	public String WIFIGO_FUNCNAME_SENSOR = "";
	public String WIFIGO_FUNCNAME_FILE_TO_PAD = "";
	public String WIFIGO_FUNCNAME_FILE_TO_PC = "";
	public String WIFIGO_FUNCNAME_KEYBOARD_MOUSE = "";
	public String WIFIGO_FUNCNAME_REMOTE_DESKTOP = "";
	public String WIFIGO_FUNCNAME_SHOT_SEND = "";
	public String WIFIGO_FUNCNAME_FUNC_CLOUD = "";
	
	/**
	 * Ignores checkedId and tests the radios in a fixed order, switching to the tab of the first
	 * checked one; with no radio checked the current tab is kept.
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId)
	{
		if (rdiogHelpTab != null)
		{
			if (radioCloud.isChecked())
			{
				mTabHost.setCurrentTabByTag(WIFIGO_FUNCNAME_FUNC_CLOUD);
			}
			else if (radioRDesktop.isChecked())
			{
				mTabHost.setCurrentTabByTag(WIFIGO_FUNCNAME_REMOTE_DESKTOP);
			}
			else if (radioDlna.isChecked())
			{
				mTabHost.setCurrentTabByTag(WIFIGO_FUNCNAME_MEDIA);
			}
			else if (radioFile.isChecked())
			{
				mTabHost.setCurrentTabByTag(WIFIGO_FUNCNAME_FILE_TO_PAD);
			}
			else if (radioSensor.isChecked())
			{
				mTabHost.setCurrentTabByTag(WIFIGO_FUNCNAME_SENSOR);
			}
			else if (radioKM.isChecked())
			{
				mTabHost.setCurrentTabByTag(WIFIGO_FUNCNAME_KEYBOARD_MOUSE);
			}
			else if (radioShotSend.isChecked())
			{
				mTabHost.setCurrentTabByTag(WIFIGO_FUNCNAME_SHOT_SEND);
			}	

		}
	}
}
