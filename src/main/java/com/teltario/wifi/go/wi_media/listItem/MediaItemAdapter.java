/*
 * Adapts a list of media info packets to rows showing the file name, the resolution of the
 * selected layer and a playing marker. Rows reuse the recycled view when one is passed in and are
 * greyed out when the item's first reserve byte is nonzero.
 */
package com.teltario.wifi.go.wi_media.listItem;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltario.wifi.go.nfc.R;
import com.teltario.wifi.go.wi_media.packet.WGPktMediaInfo;

import java.util.List;

public class MediaItemAdapter extends ArrayAdapter<WGPktMediaInfo> {

	private LayoutInflater	m_Inflater;
	
	public MediaItemAdapter(Context context, int viewresourceId,List<WGPktMediaInfo> objects) {
		super(context, viewresourceId, objects);
		m_Inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public View getView(int position, View view, ViewGroup parent){
		View v = view;
		
		WGPktMediaInfo m_MediaItem = getItem(position);
		
		// Always inflates list_item_media, whatever resource id was passed to the constructor;
		// recycled rows are reused as they are.
		if( v == null ){
			v = m_Inflater.inflate(R.layout.list_item_media, null);		
		}
		
		TextView textFileName = (TextView)v.findViewById(R.id.tv_FileName);
		textFileName.setText( textOf(m_MediaItem.wszName, m_MediaItem.iNameLen));
		// A nonzero first reserve byte greys both text views (0xff484848), otherwise they are
		// white; both colors are set on every call because a recycled row still carries the
		// previous item's color.
		if( m_MediaItem.ucReserve[0] != 0 )
			textFileName.setTextColor(0xff484848);
		else
			textFileName.setTextColor(0xffffffff);
		
		TextView textResolution = (TextView)v.findViewById(R.id.tv_Resolution);
		// Resolution is shown only when iSelLayer indexes an existing, non-null layer; for
		// example, iSelLayer -1 or equal to the array length gives empty text.
		if( m_MediaItem.p_MediaLayer != null && m_MediaItem.iSelLayer >= 0 
				&& m_MediaItem.iSelLayer < m_MediaItem.p_MediaLayer.length 
				&& m_MediaItem.p_MediaLayer[m_MediaItem.iSelLayer] != null )
			textResolution.setText( textOf( 
					m_MediaItem.p_MediaLayer[m_MediaItem.iSelLayer].wszResolution, 
					m_MediaItem.p_MediaLayer[m_MediaItem.iSelLayer].iResolutionLen));
		else
			textResolution.setText("");
		if( m_MediaItem.ucReserve[0] != 0 )
			textResolution.setTextColor(0xff484848);
		else
			textResolution.setTextColor(0xffffffff);
		
		ImageView ImgMediaPlaying = (ImageView)v.findViewById(R.id.iv_MediaPlaying);
		if( m_MediaItem.iPlaying == 1 )
			ImgMediaPlaying.setBackgroundResource(R.drawable.play_now);
		else
			ImgMediaPlaying.setBackgroundResource(R.drawable.play_none);
		
		return v;
	
	}
	
	/**
	 * Clamps len to the range 0 to chars.length: len 300 on a 260-char array yields 260
	 * characters, and a negative len yields an empty string.
	 */
	private static String textOf(char[] chars, int len){
		if( chars == null )
			return "";
		return String.valueOf(chars, 0, Math.max(0, Math.min(len, chars.length)));
	}
	
}
