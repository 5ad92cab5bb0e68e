/*
 * Builds a ListView backed by a FileItemAdapter subclass that puts a thumbnail decoded from each
 * item's file in the row's type icon. A click opens the full picture in a dialog. Items come and
 * go only through AddItem and ClearAllItems, and Destroy just clears. Decode serves both paths:
 * rows ask for about 40 dp, the dialog for the screen's longer side.
 */
package com.teltario.wifi.go.wi_shot_send.listItem;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.teltario.wifi.go.nfc.R;
import com.teltario.wifi.go.wi_file.listItem.FileItem;
import com.teltario.wifi.go.wi_file.listItem.FileItemAdapter;

import java.util.ArrayList;

/**
 * Wraps a ListView of the pictures the PC sent (shot & send) that fills this layout; rows show
 * the picture's thumbnail and name, without ticks. A tap shows the picture.
 */
public class ShotSendListView extends RelativeLayout {

	private FileItemAdapter adptFileItem = null;
	private ListView lvFileItems = null;

	public ShotSendListView(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		// 40 dp in pixels: at density 2.0 this is 80, so row thumbnails are decoded at 80 px or
		// more on the longer side.
		final int iThumbSize = (int) (40 * getResources().getDisplayMetrics().density);
		adptFileItem = new FileItemAdapter(context, 0, new ArrayList<FileItem>(), false) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent)
			{
				// The file is decoded again each time a row is bound, including recycled rows.
				View vRow = super.getView(position, convertView, parent);
				Bitmap bmpThumb = Decode(getItem(position).getPath(), iThumbSize);
				// Without a bitmap the row keeps the icon the base adapter set.
				if (bmpThumb != null)
					((ImageView) vRow.findViewById(R.id.iv_FileItemType)).setImageBitmap(bmpThumb);
				return vRow;
			}
		};

		lvFileItems = new ListView(context);
		lvFileItems.setAdapter(adptFileItem);
		lvFileItems.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				ShowPicture(adptFileItem.getItem(position));
			}
		});

		LayoutParams param = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
											  ViewGroup.LayoutParams.MATCH_PARENT);
		this.addView(lvFileItems, param);
	}

	public ShotSendListView(Context context)
	{
		this(context, null);
	}

	public void AddItem(FileItem m_FileItem)
	{
		adptFileItem.add(m_FileItem);
	}

	public void ClearAllItems()
	{
		adptFileItem.clear();
	}

	public void Destroy()
	{
		ClearAllItems();
	}

	/**
	 * Shows the picture in a full-screen dialog, scaled down to the screen's longer side.
	 */
	private void ShowPicture(FileItem m_FileItem)
	{
		DisplayMetrics dm = getResources().getDisplayMetrics();
		ImageView ivPicture = new ImageView(getContext());
		// On a 1080x1920 screen a 4000x3000 picture decodes at sample 2, giving 2000x1500.
		ivPicture.setImageBitmap(Decode(m_FileItem.getPath(), Math.max(dm.widthPixels, dm.heightPixels)));

		Dialog dlgPicture = new Dialog(getContext(), android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		dlgPicture.setContentView(ivPicture);
		dlgPicture.show();
	}

	/**
	 * Decodes a picture at a power-of-two reduction whose longer side is still at least
	 * iMaxSide (or whole, if smaller); null if it is no picture.
	 */
	private static Bitmap Decode(String strPath, int iMaxSide)
	{
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// A bounds-only pass that fills outWidth and outHeight without allocating pixels.
		BitmapFactory.decodeFile(strPath, options);
		options.inSampleSize = 1;
		// The sample doubles while the next halving still reaches iMaxSide. For 4000 px and
		// iMaxSide 80: 2000, 1000, 500, 250 and 125 all pass, and 62 fails, so the sample is 32.
		while (Math.max(options.outWidth, options.outHeight) / (options.inSampleSize * 2) >= iMaxSide)
			options.inSampleSize *= 2;
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(strPath, options);
	}
}
