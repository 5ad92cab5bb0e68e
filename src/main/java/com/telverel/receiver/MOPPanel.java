/*
 * Shows frames received from a sender and turns local input into remote input. When Global.mState
 * is not standby, onDraw takes MOPReceiver.mDrawLock, waits on mDrawCond, then draws
 * Global.canvasBitmap through the Receiver activity's zoomMatrix. Otherwise it paints a standby
 * screen with the device name and local address. Touch events go first to onTouchEvent, which
 * refreshes the shared matrixValue cache, mScale and the pan limits, then to the GestureDetector.
 * Its callbacks use the shared mode field to choose between cursor moves, clicks, panning and
 * pinch zoom, and send the results through Global.receiver. Keys and IME text are sent the same
 * way, and matrix changes are followed by signalDrawLock.
 */
package com.telverel.receiver;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.util.FloatMath;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;

import com.telverel.receiverutil.MOPReceiver;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.concurrent.TimeUnit;

/*
 * This class draws the bitmap from Sender to screen on device.
 */
public class MOPPanel  extends SurfaceView implements SurfaceHolder.Callback, 
													  GestureDetector.OnGestureListener,
													  GestureDetector.OnDoubleTapListener{

	/**
	 * Zoom limits, compared with the x scale of zoomMatrix in onScroll's pinch branch and, for the
	 * lower limit, again on ACTION_UP.
	 */
	private final static float MAX_ZOOM = 5f;
	private final static float MIN_ZOOM = 1f;
	private final static float ZOOM_op  = 0.5f;
	
	/**
	 * Loaded on the first standby draw and then kept, so the background is chosen from the flags
	 * and app name as they are at that first call.
	 */
	Bitmap bmBack = null;
	Bitmap MOPLogo = null;
	Paint myPaint = new Paint();
	/**
	 * Set to the current time each time frameCount reaches MOPReceiver.FRAME_NUMBER_TO_CALCULATE,
	 * so it marks the end of each block of that many frames.
	 */
	long lastDrawTick;
	int frameCount = 0;
	
	/**
	 * Rebuilt on every standby draw: it scales the logo to a fifth of the display width and moves
	 * it to the bottom-left corner.
	 */
	private Matrix MOPLogoMatrix = new Matrix();
	/**
	 * Copy of zoomMatrix taken in onDown and when a second finger lands. Drag and pinch restore it
	 * first and then apply the total change since the gesture began, so repeated scroll callbacks
	 * do not add up.
	 */
	private Matrix savedMatrix = new Matrix();
	/**
	 * The nine values of zoomMatrix. Several methods read this without refreshing it first, so
	 * they rely on onTouchEvent having called getValues at the start of the current event.
	 */
	private float[] matrixValue = new float[9];
	private final int NONE = 0,DRAG = 1,ZOOM = 2,MOUSEMOVE = 3,WHEEL = 4;
	/**
	 * Set to DRAG or MOUSEMOVE by onDown only while it is NONE, and to ZOOM when a second finger
	 * lands in single-touch mode. It goes back to NONE on pointer up, final up, long press and
	 * confirmed single tap.
	 */
	private int mode = NONE;
	private PointF start = new PointF();
	/**
	 * Pivot for pinch scaling, the midpoint of the first two pointers, recorded on pointer down.
	 */
	private PointF mid = new PointF();
	/**
	 * Finger spacing when the second finger landed; the pinch factor is the current spacing
	 * divided by this, so 200 px growing to 300 px gives 1.5.
	 */
	private float oldDist = 1f;
	/**
	 * Size of the zoomed frame (canvas size times scale), recomputed on every touch event;
	 * onScroll pans only while neither dimension equals the view size.
	 */
	private float scaleW = 0f;
	private float scaleH = 0f;
	/**
	 * How far the zoomed frame overhangs the canvas; the allowed translation runs from -newX to 0.
	 * Example: canvasW 1280 at scale 2 gives scaleW 2560 and newX 1280, so X may range over
	 * -1280..0.
	 */
	float newX = 0;
    float newY = 0;
    
	/**
	 * Pan offset of zoomMatrix at the start of the gesture, read from matrixValue in onDown and
	 * used as the base for clamping drags.
	 */
	float downX = 0;
	float downY = 0;
	String touchTag = "Touch";
    /**
     * Touch point in zoomed-frame pixels, computed by MouseMove from the view position plus the
     * absolute pan offset.
     */
    float curX = 0f;
    float curY = 0f;
    float blackedgeW = 0.0f;
    float blackedgeH = 0.0f;
    /**
     * The last position sent by MouseMove, on the sender's 0..65536 scale.
     */
    float desX = 0f;
    float desY = 0f;
    
    /**
     * Normally the x scale of zoomMatrix, refreshed on every touch event; the pinch branch of
     * onScroll overwrites it with the spacing ratio until the next event.
     */
    float mScale = 1.5f;
    /**
     * Finger travel from the first to the current scroll event, multiplied by the pan rate in
     * onScroll.
     */
    float deltaX = 0.0f;
    float deltaY = 0.0f;
	 
    boolean	showHints = true;
	
    Drawable keyboardDrawable = getResources().getDrawable(R.drawable.keyboard);
	
    private GestureDetector gestureScanner;
    public InputMethodManager imm = null;
    Matrix sidePadMatrix = new Matrix();
    public char Sup_Windows = '0';
    public char Sup_Android = '0';
    public char Sup_IOS = '0';
    public char Sup_BlackBerry = '0';
    /**
     * The constructor registers the holder callbacks and a GestureDetector with this view as
     * listener. Because the class also implements OnDoubleTapListener, the detector delivers
     * double-tap and confirmed-tap callbacks as well. It then makes the view focusable and
     * prepares mPaint with filtering for scaled frame draws.
     */
    public MOPPanel(Context context, AttributeSet attributes)
    {
        super(context, attributes);

        // Every method later casts this to Receiver, so the panel must be inflated inside a
        // Receiver activity or those casts throw.
        receiverContext = context;
        getHolder().addCallback(this);
        //Create a gesture detector to handle onTouch messages
        gestureScanner = new GestureDetector(this);
        //make the panel focusable so it can handle events
        setFocusable(true); 
        // Focus in touch mode keeps key events and the IME connection on this view after the user
        // touches the screen.
        setFocusableInTouchMode(true);

        imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
  
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);
        mPaint.setFilterBitmap(true);
    }
    
    protected void onSizeChanged (int w, int h, int oldw, int oldh)
    {
    	Log.e(Global.szLog, "w = " + w + " h = " + h + " oldw = " + oldw + " oldh = " + oldh);
    	super.onSizeChanged(w, h, oldw, oldh);
    }
    
    /**
     * Stored for initReceiver, which surfaceChanged calls, so it must be set before the surface
     * size changes to affect that call.
     */
    public void setDefaultResolutionProgress(int progress)
    {
    	mDefaultResolutionProgress = progress;
    }
    
    /**
     * Besides returning the x scale of zoomMatrix, this also updates mScale and the matrixValue
     * cache as side effects.
     */
    public float getCurrentScale()
    {
    	//get current scale
    	((Receiver)receiverContext).zoomMatrix.getValues(matrixValue);
    	mScale = matrixValue[Matrix.MSCALE_X];
    	Log.d("clint","ReceiverJniWrapper::getCurrentScale mScale = "+mScale);
        return mScale;
    }
    
    public float getcurrentX()
    {
    	((Receiver)receiverContext).zoomMatrix.getValues(matrixValue);
        // The x translation of zoomMatrix, which is zero or negative while the frame is panned
        // inside its limits.
        return matrixValue[Matrix.MTRANS_X];
    }
    
    public float getcurrentY()
    {
    	((Receiver)receiverContext).zoomMatrix.getValues(matrixValue);
        return matrixValue[Matrix.MTRANS_Y];
    } 
    
	public void displayStandbyScreen(Canvas canvas, String strIp)
	{
		// The background is picked once: the first receiver-type flag wins, then apps whose name
		// does not contain the marker word get the default image, and the rest get the marker
		// image.
		if(bmBack==null)  
	   	{
	   		if (Global.isASUSReceiver)
	    	{
	   			bmBack = BitmapFactory.decodeResource(getResources(), R.drawable.bg_asus);
	    	} 
	   		else if(!receiverContext.getString(R.string.app_name).toLowerCase().contains("sidepad"))	
			{
				bmBack=BitmapFactory.decodeResource(getResources(), R.drawable.bg);
			}
			else
			{
				bmBack=BitmapFactory.decodeResource(getResources(), R.drawable.bg_sidepad);
			}
	   	}
	       
		if(Global.isASUSReceiver && MOPLogo == null)
	    {
	    	MOPLogo=BitmapFactory.decodeResource(getResources(), R.drawable.moplogo);
	    }
		
		// With the marker in the app name, the background is stretched to the full display without
		// keeping its aspect ratio.
		if(receiverContext.getString(R.string.app_name).toLowerCase().contains("sidepad")) 
		{
			sidePadMatrix.setScale((float)Global.displayWidth / bmBack.getWidth(), (float)Global.displayHeight/ bmBack.getHeight());
			canvas.drawBitmap(bmBack, sidePadMatrix, null);
		}
		else
		{
			canvas.drawColor(Color.WHITE);
			// If the image is no wider than the shorter display side it is drawn at its own size,
			// centred on white. Otherwise it is squeezed into a centred square as wide as that
			// side. For a 1280x720 display that square is Rect(280, 0, 999, 719).
			if(bmBack.getWidth() <= Math.min(Global.displayWidth,Global.displayHeight) )
			{
				canvas.drawBitmap(bmBack,null,
					new Rect((Global.displayWidth-bmBack.getWidth())/2,
							(Global.displayHeight-bmBack.getHeight())/2,
							(Global.displayWidth+bmBack.getWidth())/2 - 1,
							(Global.displayHeight + bmBack.getHeight())/2- 1),null);
			} 
			else 
			{
				canvas.drawBitmap(bmBack,null,
					new Rect((Global.displayWidth-Math.min(Global.displayWidth,Global.displayHeight))/2,
							(Global.displayHeight-Math.min(Global.displayWidth,Global.displayHeight))/2,
							(Global.displayWidth+Math.min(Global.displayWidth,Global.displayHeight))/2 - 1,
							(Global.displayHeight + Math.min(Global.displayWidth,Global.displayHeight))/2- 1),null);
			}
		}
		
		if(Global.isASUSReceiver)
	    {
	    	if (MOPLogoMatrix == null)
	    	{
	    		MOPLogoMatrix = new Matrix();
	    	}
	    	
	    	// The logo width is a fifth of the display width and both axes use the same factor. On
	    	// a 1000 px display a 400x100 logo gets scale 0.5, becomes 50 px high and is moved
	    	// down to y 950.
	    	float logoWidth = Global.displayWidth/5;
	    	float scaleRate = logoWidth/MOPLogo.getWidth();    	
	    	float logoScaleHeight = MOPLogo.getHeight() * scaleRate;
	    	
	    	MOPLogoMatrix.setScale(scaleRate, scaleRate);
	    	MOPLogoMatrix.postTranslate(0, Global.displayHeight - logoScaleHeight);
	    	    		    	
	    	canvas.drawBitmap(MOPLogo, MOPLogoMatrix, null);
	    }
	       
	  	String s;
	  	
		// A null address means no local IP was found, so the network error text is shown instead
		// of the waiting message.
		if(strIp!=null)
	   	{
			if (Global.isASUSReceiver)
			{
				// In this mode the text also ends with Receiver.ASUSCount, which surfaceChanged
				// resets to 20.
				s = receiverContext.getString(R.string.STR_IDX_WAITINGCONN)+" "+strIp+"..." + Receiver.ASUSCount;
			}   		
			else
			{
				s = receiverContext.getString(R.string.STR_IDX_WAITINGCONN)+" "+strIp;
			}
	   		
	   		if(Global.isASUSReceiver)	
	   		{	
	   			float textSize;
	   			// Display width is an int here, so the sizes use integer division: 1280 wide gives
	   			// 1280/40 = 32, and 800 wide gives 800/30 = 26.
	   			if(Global.displayWidth > 1000)
		   		{
		   			textSize = Global.displayWidth/40;
		   		}
		   		else
		   		{
		   			textSize = Global.displayWidth/30;
		   		}
		   		myPaint.setTextSize(textSize);
	   		}
	   		else
	   		{
	   			myPaint.setTextSize(Global.displayWidth/30);
	   		}
	   	}
	   	else
	   	{
	   		s = receiverContext.getString(R.string.STR_IDX_NETWORK_ERROR)+"...";
	   		myPaint.setTextSize(Global.displayWidth/30);
	   	}
	   	
	   	myPaint.setAntiAlias(true);
	   	myPaint.setColor(Color.BLACK);	
	   	float ipWidth = myPaint.measureText(s);
	   	float NameWidth = myPaint.measureText("Name: " +((Receiver) receiverContext).receiverName);
	   	float ipYpos = 0;
	   	// The text baseline sits at two-thirds of the height, so the nonzero test that follows
	   	// fails only for heights of 0 or 1.
	   	ipYpos = Global.displayHeight*2/3;
	   	if(Global.isASUSReceiver)
	   	{
	   		canvas.drawText(s, (Global.displayWidth-ipWidth)/2, ipYpos, myPaint);
	   	}
	   	else if(ipYpos != 0 && !Global.isKonkaMobileReceiver)
	   	{
	   		if(receiverContext.getString(R.string.app_name).toLowerCase().contains("sidepad"))
	   		{	
	   			// With the marker name, the text block moves lower, to about 77% of the height.
	   			// The address line is drawn one text height plus 10 px below the name line.
	   			ipYpos = Global.displayHeight * 0.76666665f;
	   			canvas.drawText(receiverContext.getString(R.string.STR_IDX_DEVICENAME) + ((Receiver) receiverContext).receiverName, 
	   					(Global.displayWidth-NameWidth)/2, ipYpos, myPaint);
		   		canvas.drawText(s, (Global.displayWidth-ipWidth)/2, ipYpos + myPaint.getTextSize() + 10, myPaint);
	   		}	
	   		else
	   		{
	   			canvas.drawText(receiverContext.getString(R.string.STR_IDX_DEVICENAME) + ((Receiver) receiverContext).receiverName, 
		   				(Global.displayWidth-NameWidth)/2, ipYpos, myPaint);
		   		canvas.drawText(s, (Global.displayWidth-ipWidth)/2, ipYpos + myPaint.getTextSize() + 10, myPaint);
	   		}
	   	}
	}

	private Context receiverContext = null; 
	@Override
	protected void onLayout (boolean changed, int left, int top, int right, int bottom)
	{
		Log.i(Global.szLog, "onLayout left = " + left + " top = " + top + " right = " + right + " bottom = " + bottom + " is activity = " + imm.isActive());
		
		super.onLayout (changed,left, top, right, bottom);
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		// The Android key code indexes Global.VirtualKeyMap directly. Any exception, such as a
		// code beyond the map's length, is logged and dropped, and the event still goes to the
		// superclass for default handling.
		Log.d(Global.szLog, keyCode + " onKeyDown");
	
		try
		{
			Global.receiver.KeyboardDown(Global.VirtualKeyMap[keyCode]);
		}catch(Exception e)
		{
			Log.e(Global.szLog, "onKeyDown::" +e);
		}
		
		return super.onKeyDown(keyCode, event);
	}// onKeyDown
			
	public boolean onKeyUp(int keyCode, KeyEvent event) 
	{
		// The release path matches onKeyDown, except that it skips sending when Global.receiver is
		// null.
		Log.d(Global.szLog, keyCode + " onKeyUp");
		
		try
		{
			if(Global.receiver != null)
			{
				Global.receiver.KeyboardUp(Global.VirtualKeyMap[keyCode]);
			}
		}catch(Exception e)
		{
			Log.e(Global.szLog, "onKeyUp::" +e);
		}
		
		return super.onKeyUp(keyCode, event);
	}// onKeyUp
	 
	 Paint mPaint = null;
		/**
		 * Created by startRenderThread and cleared by closeRenderThread, which allows a fresh
		 * thread to be started later.
		 */
		public RenderThread renderThread = null;
	 /**
	  * In the first receiver-type mode, the first 500 onDraw calls draw without waiting on the
	  * draw condition, and later ones wait like the other modes.
	  */
	 int mOnDrawCounter = 0;
	 /**
	  * Cleared by closeRenderThread so that the standby branch of onDraw paints plain black in the
	  * first receiver-type mode.
	  */
	 boolean showAsusStandByScreen = true;
	 @Override
	 public void onDraw(Canvas canvas) 
	 {		
		 if(canvas != null)
			 dispatchDraw(canvas);
		 // The empty branch means drawing goes on only when both a receiver and a canvas exist;
		 // otherwise it logs and returns.
		 if(Global.receiver !=null && canvas != null)
		 {
		 }
		 else
		 {
			Log.w(Global.szLog, "canvas is null");
			return;
		 }

		 // While connected, each frame is drawn only after mDrawCond is signalled. await releases
		 // mDrawLock while it waits and takes it back before returning. The canvas gets
		 // canvasMatrix (the movePanel offset) first, and the frame is then drawn through
		 // zoomMatrix.
		 if(Global.mState != Global.STATE_STANDBY)
		 {
			 try
			 {
				 MOPReceiver.mDrawLock.lock();
				 if (Global.isASUSReceiver) {
					 if (mOnDrawCounter >= 500) {
						 MOPReceiver.mDrawCond.await();
					 } else {
						 mOnDrawCounter++;
					 }
				 } else {
					 MOPReceiver.mDrawCond.await();
				 }

				 ((Receiver)this.receiverContext).zoomMatrix.getValues(matrixValue);
				 canvas.setMatrix(((Receiver) receiverContext).canvasMatrix);
				 System.currentTimeMillis();
				 if ( Global.canvasBitmap != null && canvas != null)
					 canvas.drawBitmap(Global.canvasBitmap, ((Receiver) receiverContext).zoomMatrix, mPaint); 
			 }
			 catch (InterruptedException irEx)
			 {
				 Log.w(Global.szLog, "MOPPanel onDraw mDrawCond InterruptedException " + irEx);
			 }
			 finally
			 {    		
				 // The unlock and frame counting in finally also run when the wait is interrupted,
				 // so the lock is never left held by this method.
				 MOPReceiver.mDrawLock.unlock();
				 frameCount++;
				 if(frameCount == MOPReceiver.FRAME_NUMBER_TO_CALCULATE){
					 lastDrawTick = System.currentTimeMillis();
					 frameCount = 0;
				 }
			 }
		 }
		 else
		 {		
			if(Global.mState == Global.STATE_STANDBY)
			 {
				// Outside the connected state, the method gets the local address and waits 100 ms
				// on the calling thread before painting the standby screen.
				String strIp=Receiver.getLocalIpAddress();
				try {
					TimeUnit.MILLISECONDS.sleep(100);
				} catch (InterruptedException e) {

					e.printStackTrace();
				}

				if (Global.isASUSReceiver && !showAsusStandByScreen) {
					canvas.drawColor(Color.BLACK);
					return;
				}

				if(canvas != null)
					displayStandbyScreen(canvas,strIp);
			 }
		}	
	 }//onDraw
	
	 public void surfaceChanged(SurfaceHolder holder, int format, int ViewWidth, int ViewHeight)
	 {
		// Each size change passes the new view size and the stored resolution setting to
		// Receiver.initReceiver and resets the counter shown on the standby screen to 20.
		Log.d(Global.szLog, "MOPPanel::surfaceChanged");
    	((Receiver) receiverContext).initReceiver(ViewWidth, ViewHeight, mDefaultResolutionProgress);	
		Receiver.ASUSCount = 20;
	 }
	 
	 @Override
		public void surfaceCreated(SurfaceHolder holder) 
	   {			
			Log.d(Global.szLog, "MOPPanel::surfaceCreated mState = " + Global.mState);
	   }
	 
	 @Override
		public void surfaceDestroyed(SurfaceHolder holder) 
	   {
			Log.d(Global.szLog, "MOPPanel::surfaceDestroyed mState = " + Global.mState);
	   }
    	    
	 // Maps the touch position through the zoom matrix to the 0..65536 sender coordinates
     private void MouseMove(MotionEvent event)
     {
    	 ((Receiver)receiverContext).zoomMatrix.getValues(matrixValue); //①必须
    	 // The touch point is converted from display pixels to canvas pixels, the absolute pan
    	 // offset is added, and the result is divided by the zoomed frame size. Example: display
    	 // 1920, canvasW 1280, touch at 960 gives realX 640. At scale 2 with translation -640,
    	 // curX is 1280 and the frame is 2560 wide, so desX is 32768.
    	 float realX = event.getX() / Global.displayWidth * Global.canvasW;
		 float realY = event.getY() / Global.displayHeight * Global.canvasH;
		 
		 curX = Math.abs(matrixValue[Matrix.MTRANS_X]) + realX;
		 curY = Math.abs(matrixValue[Matrix.MTRANS_Y]) + realY;
		 
		 float vProScreenW = Global.canvasW * matrixValue[Matrix.MSCALE_X];
		 float vProScreenH = Global.canvasH * matrixValue[Matrix.MSCALE_X];

		 desX = curX / vProScreenW * 65536.0f;
		 desY = curY / vProScreenH * 65536.0f;
		 
		 // The move is sent only in single-touch mode and when the current decoder name does not
		 // match the excluded one; unlike sendTouchEvent, the values are not clamped.
		 if(!Global.multiTouch)
		 {
			 if(!Global.curJPGDecodeMethod.toLowerCase().contains("amlogic") )
			 {	
				 Global.receiver.MouseMove(desX, desY, false, false);
			 }
		 }
     }
     
	 @Override
	 public	boolean isInEditMode() 
	 {	
		 Log.v(Global.szLog, "receiver::isInEditMode()");
		 	return true;
	 }
	
 	 @Override
	 public boolean onCheckIsTextEditor()
	 {
		 Log.v(Global.szLog, "receiver::onCheckIsTextEditor()");
		 return false;
	 }
	
	 /**
	  * Connection handed to the IME. Committed text goes to the sender instead of into a local
	  * buffer, and getEditable returns a fixed placeholder.
	  */
	 class MyInputConnection extends BaseInputConnection
	 {
		 String 	 inputString = "";
		 SpannableStringBuilder mEditable = null;
		 
		 public MyInputConnection(View targetView, boolean fullEditor) 
		 {
			 super(targetView, fullEditor);			
		 }
	
 		 public boolean commitText(CharSequence text, int newCursorPosition) 
 		 {	
		 	// Empty commits send nothing, but the method still returns true.
		 	if(text.length() > 0)
		 	{
		 		Log.d(Global.szLog, String.format("text = %s", text.toString()));
		 		byte[] strBuf;
				try 
				{	
					// While any modifier hover flag on Receiver is set, only the first character
					// is sent, as a press and release of a scan code. Upper- and lower-case
					// letters share a table entry, so 'c' (99) and 'C' (67) both use index 2. Any
					// other character sends scan code 0.
					if(((Receiver) receiverContext).winHoverFlag || ((Receiver) receiverContext).ctrlHoverFlag || ((Receiver) receiverContext).shiftHoverFlag || ((Receiver) receiverContext).altHoverFlag )
					{	
						int i = text.charAt(0);
						byte scanCode = 0;
						if(i >= 65 && i<=90) //A ~ Z
						{
							scanCode = Global.ascii2scancode[i - 65];		
						}
						else if(i>=97 && i<=122)  //a ~ z
						{
							scanCode = Global.ascii2scancode[i-97];
						}
						Global.receiver.KeyboardDown(scanCode);
						Global.receiver.KeyboardUp(scanCode);
						
					}
					else
					{
						// Without modifiers the whole text is encoded as UTF-16LE, two bytes per
						// char, so "hi" becomes 4 bytes. It is sent together with the original
						// string.
						strBuf = text.toString().getBytes("UTF-16LE");
						if(Global.receiver != null)
						{
							Global.receiver.SendStringInput(strBuf, text.toString());
						}
					}
				}
				catch (UnsupportedEncodingException e) 
				{
					Log.e(Global.szLog, "doesn't support UTF-16LE" + e);
				} catch (IOException e) {
					e.printStackTrace();
				} 		
		 	}		
		 	return true;
	 	}// commitText
	 
		@Override
			 public Editable getEditable() 
			 {	
				// Created once and reused for every later request from the IME.
				if(mEditable == null) 
				{
					mEditable = (SpannableStringBuilder) (Editable.Factory.getInstance()).newEditable("Placeholder");
				}
				return mEditable;
			 }
		
		}// MyInputConnection
	
	
	 @Override
	 public InputConnection onCreateInputConnection(EditorInfo outAttrs) 
	 {		
		 Log.i(Global.szLog, "onCreateInputConnection::return this");
		 // The flags ask for autocomplete and stop the IME from opening its full-screen extract
		 // editor. A selection of -1 reports that no selection position is known.
		 outAttrs.inputType |= EditorInfo.TYPE_TEXT_FLAG_AUTO_COMPLETE;
		 outAttrs.imeOptions |= EditorInfo.IME_FLAG_NO_EXTRACT_UI;
		 outAttrs.actionLabel = null;
 
		 outAttrs.hintText = "Insert the test text";
	
		 outAttrs.initialCapsMode = 0;
		 outAttrs.initialSelStart = -1;
		 outAttrs.initialSelEnd	  = -1;
		 outAttrs.label 		  = "Test text";
		
		 return new MyInputConnection(this, true);
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) 
	{
		return true;
	}
	
	@Override
	public void onLongPress(MotionEvent e) 
	{
		// In single-touch mode, with a mouse-style input type and no pinch or wheel in progress, a
		// long press becomes a right click framed by TouchEnd calls, and mode is reset.
		if((!Global.multiTouch) && (Global.receiver != null) && (mode != ZOOM) && (mode != WHEEL))
		{
			if(!Global.curJPGDecodeMethod.toLowerCase().contains("amlogic"))
			{	
				if(((Receiver) receiverContext).getInputType() != Global.POIN_TOUCH)
				{	
					mode = NONE;
					Global.receiver.TouchEnd();
					Global.receiver.RightButtonPressBegan();
					Global.receiver.TouchEnd();
				}
			}
		}
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) 
	{		
		float moveRate;
		
		if(Global.receiver != null)
		{
			// Pan speed grows with zoom: at scale 2 the rate is 1.2, so 100 px of finger travel
			// pans 120 px. The travel is measured from the gesture's first event, not from the
			// last callback.
			moveRate = (mScale / 5) * 3;
			deltaX = (e2.getX() - e1.getX()) * moveRate;
			deltaY = (e2.getY() - e1.getY()) * moveRate;

			if (mode == DRAG) 
			{	
				if (Global.multiTouch)
				{
					return true;
				}
				
				if(((Receiver) receiverContext).getInputType() == Global.POIN_TOUCH)
				{
					MouseMove(e2);
				}

				((Receiver)receiverContext).zoomMatrix.set(savedMatrix); //①始终保持原矩阵

				// Each axis is clamped so that the new offset, downY + deltaY, stays within
				// -newY..0, but only when moving toward the exceeded edge. Example: newY 720,
				// downY -600 and deltaY -200 would reach -800, so deltaY becomes -120 and the
				// offset stops at -720.
				if(scaleW != getWidth() && scaleH != getHeight()) 
				{					
				    if (downY + deltaY <= -newY) 
				    {
				        if (deltaY < 0) 
				        {
				        	deltaY = -newY - downY;
				        }	
				    } 
				    else if (downY + deltaY >= 0) 
				    {
				        if (deltaY > 0) 
				        {
				        	deltaY = 0 - downY;
				        }	
				    }

				    if (downX + deltaX <= -newX) 
				    {
				        if (deltaX < 0) 
				        {
				        	deltaX = -newX - downX;
				        }	
				    } 
				    else if (downX + deltaX >= 0) 
				    {
				        if (deltaX > 0) 
				        {
				        	deltaX = 0 - downX;
				        }	
				    }
						
					((Receiver) receiverContext).zoomMatrix.postTranslate(deltaX, deltaY);
				}
			} 
			else if (mode == ZOOM) 
			{
				if(((Receiver) receiverContext).getInputType() == Global.POIN_TOUCH)
				{
					MouseMove(e2);
				}

				// Spacings of 5 px or less are ignored. matrixValue still holds the matrix as it
				// was when this touch event began, so the limits test the scale from before this
				// step.
				float newDist = spacing(e2);

				if (newDist > 5f) 
				{

					((Receiver) receiverContext).zoomMatrix.set(savedMatrix);
					mScale = newDist / oldDist;

					// At or above the upper limit, further growth only writes the limit into the
					// scale entries. At or below 1, further shrinking resets the matrix to
					// identity. Otherwise the restored matrix is scaled by the ratio around the
					// pinch midpoint.
					if (matrixValue[Matrix.MSCALE_X] >= MAX_ZOOM && mScale > 1.0f) {
						//To limit the max zoom
						matrixValue[Matrix.MSCALE_X] = MAX_ZOOM;
						matrixValue[Matrix.MSCALE_Y] = MAX_ZOOM;
						((Receiver) receiverContext).zoomMatrix.setValues(matrixValue);

					} else if (matrixValue[Matrix.MSCALE_X] <= MIN_ZOOM && mScale < 1.0f) {
						((Receiver) receiverContext).zoomMatrix.setTranslate(0, 0);
					} else {
						((Receiver) receiverContext).zoomMatrix.postScale(mScale, mScale, mid.x, mid.y);
					}

				}
			}
			else if(mode == MOUSEMOVE)
			{
				MouseMove(e2);
			}
			else if(mode == WHEEL)
			{
				if(deltaY > 0)
				{
					Global.receiver.WheelDownBegan();
				}
				else if(deltaY < 0)
				{
					Global.receiver.WheelUpBegan();
				}
			}
			
			// Called after every scroll so that a draw waiting on the condition can pick up the
			// new matrix.
			Global.receiver.signalDrawLock();
		}
				
		return true;
	}

	@Override
	public void onShowPress(MotionEvent e) 
	{
		// A press held in place without moving starts a pan with touch input. With mouse-style
		// input it starts a held left button, so the scroll that follows drags.
		if((!Global.multiTouch) && (Global.receiver != null) && (mode != ZOOM) && (mode != WHEEL))
		{
			if(((Receiver) receiverContext).getInputType() == Global.POIN_TOUCH)
			{	
				mode = DRAG;
			}
			else
			{
				mode = MOUSEMOVE;
				Global.receiver.LeftButtonPressBegan();
			}
		}
	}
	
	@Override 
	protected void onAttachedToWindow() 
	{
	    super.onAttachedToWindow();
	}

	@Override
	public boolean onDown(MotionEvent event)
	{		
		 if (!Global.curJPGDecodeMethod.toLowerCase().contains("amlogic")) 
		 {
			 // The snapshot and the pan base are taken before mode is chosen. downX and downY come
			 // from the cache that onTouchEvent has just refreshed.
			 savedMatrix.set(((Receiver)receiverContext).zoomMatrix);		        
			 downX = matrixValue[Matrix.MTRANS_X];
			 downY = matrixValue[Matrix.MTRANS_Y];

			 start.set(event.getX(), event.getY());

			 if((Global.receiver != null) && (mode == NONE))
			 {
				 if(((Receiver) receiverContext).getInputType() == Global.POIN_TOUCH)
				 {	
					 // With either input type, zoomed in (scale above 1) starts a pan, and
					 // otherwise the finger drives the cursor.
					 if (mScale > 1.0f)
					 {
						 mode = DRAG;
					 } 
					 else 
					 {
						 mode = MOUSEMOVE;
					 }
				 } 
				 else 
				 {
					 if (mScale > 1.0f) 
					 {
						 mode = DRAG;
					 } 
					 else 
					 {
						 mode = MOUSEMOVE;
					 }
				 }

				 // Touches in the bottom-right corner are not forwarded
				 if (!((event.getX() >= Global.displayWidth-50) && (event.getY()>= Global.displayHeight-50))) 
				 {
					 // The cursor is moved to the finger before any press, and the left button is
					 // pressed only when not zoomed in and in single-touch mode.
					 MouseMove(event);

					 if (((Receiver)receiverContext).getInputType() == Global.POIN_TOUCH) 
					 {
						 if (mScale <= 1.0f)
						 {	
							 Log.e(Global.szLog,  "======onDown scale = " + mScale);
							 if(!Global.multiTouch)
							 {
								 Global.receiver.LeftButtonPressBegan();
							 }
						 }

					 } 
					 else 
					 {
						 if (mScale <= 1.0f)
						 {	 
							 if(!Global.multiTouch)
							 {
								 Global.receiver.LeftButtonPressBegan();
							 }
						 }
					 }
				 }
			 }
			 try 
			 {
				 // Every handled down event delays its return by 100 ms.
				 TimeUnit.MILLISECONDS.sleep(100);
			 }
			 catch (InterruptedException e) 
			 {
				 e.printStackTrace();
			 }
		 }	 
		return true;
	}
	
	@Override
	public boolean onSingleTapUp(MotionEvent e)
	{
		// A tap sends a press followed by TouchEnd, which together form one left click at the
		// position set in onDown.
		if((!Global.curJPGDecodeMethod.toLowerCase().contains("amlogic"))&&(!Global.multiTouch))
		{
			Global.receiver.LeftButtonPressBegan();
			Global.receiver.TouchEnd();
		}
		
		return true;
	}

	@Override
	public boolean onDoubleTap(MotionEvent e)
	{
		return true;
	}

	@Override
	public boolean onDoubleTapEvent(MotionEvent e)
	{
		// Two press/end pairs are sent at the touch point to make a double click, once, at the
		// second tap's down.
		if((!Global.curJPGDecodeMethod.toLowerCase().contains("amlogic"))&&(!Global.multiTouch) && Global.receiver != null 
												&& mode != ZOOM && mode != DRAG && e.getActionMasked() == MotionEvent.ACTION_DOWN)
		{	
			// Skipped while zooming or dragging, and acts only on the second tap's down event; the
			// cursor moves first so both clicks land at that tap.
			MouseMove(e);
			Global.receiver.LeftButtonPressBegan();
			Global.receiver.TouchEnd();
			Global.receiver.LeftButtonPressBegan();	
			Global.receiver.TouchEnd();			
		}
		
		return true;
	}
	
	@Override
	public boolean onSingleTapConfirmed(MotionEvent e) 
	{
		if(!Global.curJPGDecodeMethod.toLowerCase().contains("amlogic"))
		{
			Log.w(Global.szLog, String.format("onSingleTapConfirmed: (%f, %f)", e.getX(), e.getY()));
			// Clears any mode left from the tap so that the next onDown can choose again.
			mode = NONE;
		}
		
		return true;
	}
	
	public void resetBitmap()
	{
		Log.d("clint", "resetBitmap to original size");
		
		((Receiver)receiverContext).zoomMatrix.setTranslate(0,0);

		Global.receiver.signalDrawLock();
	}
	
	public void resetBitmap(float switchRate,float positionX,float positionY)
	{
		Log.w("clint", "resetBitmap "+" switchRate = "+switchRate+
								" positionX = "+positionX+" positionY = " +positionY+
								" cusW = " +Global.cus_FrameBufferwidth + " curH = " +Global.cus_FrameBufferheight);
		// A local array shadows the field, so the shared cache is not touched. Only translation
		// and scale are replaced. Example: positionX -0.5 with announceWidth 1280 gives
		// translation -640.
		float[] matrixValue = new float[9];
		((Receiver)receiverContext).zoomMatrix.getValues(matrixValue);       
		
		matrixValue[Matrix.MTRANS_X] = Global.announceWidth * positionX;
		matrixValue[Matrix.MTRANS_Y] = Global.announceHeight * positionY;
		matrixValue[Matrix.MSCALE_X] = switchRate;
		matrixValue[Matrix.MSCALE_Y] = switchRate;
		
		
		((Receiver)receiverContext).zoomMatrix.setValues(matrixValue); //①必须  
		
		Global.receiver.signalDrawLock();
	}
	
	public void  movePanel(float x, float y)
	{		
		((Receiver)receiverContext).canvasMatrix.setTranslate(x,y);
		
		Global.receiver.signalDrawLock();
	}
	
	 private float spacing(MotionEvent event) 
	 {
		 // Distance between pointers 0 and 1, so the event must carry at least two pointers; (0,0)
		 // and (30,40) give 50.
		 float x = event.getX(0) - event.getX(1);
		 float y = event.getY(0) - event.getY(1);
		 return FloatMath.sqrt(x * x + y * y);
	 }

	 private void midPoint(PointF point, MotionEvent event) 
	 {
		 float x = event.getX(0) + event.getX(1);
		 float y = event.getY(0) + event.getY(1);
		 // Halves the coordinate sums; pointers at (100,200) and (300,400) give (200,300).
		 point.set(x / 2, y / 2);
	 }
	 
	public synchronized void sendTouchEvent(float x, float y, float TouchID, byte action)
	{
		 Log.i("movetest" , "MOPPanel sendTouchEvent");
		 ((Receiver)receiverContext).zoomMatrix.getValues(matrixValue); //① 必须
		 // Uses the same mapping as MouseMove, but with local copies of the position fields.
		 // Results are clamped to 0..65535 so they fit 16 bits, and casting to short keeps those
		 // bits: 40000 is sent as -25536.
		 float realX = x / Global.displayWidth * Global.canvasW;
		 float realY = y / Global.displayHeight * Global.canvasH;
		  		  
		 float curX = Math.abs(matrixValue[Matrix.MTRANS_X]) + realX;
		 float curY = Math.abs(matrixValue[Matrix.MTRANS_Y]) + realY;
		  		  
		 float vProScreenW = Global.canvasW * matrixValue[Matrix.MSCALE_X];
		 float vProScreenH = Global.canvasH * matrixValue[Matrix.MSCALE_X];
		  
		 float desX = curX / vProScreenW * 65536.0f;
		 float desY = curY / vProScreenH * 65536.0f;
		  
		 if(desX < 0.0f)
		 {
			 desX = 0.0f;
		 }
		 else if(desX >= 65535.0f)
		 {
			 desX = 65535.0f;
		 }
		  
		 if(desY < 0.0f)
		 {
			 desY = 0.0f;
		 }
		 else if(desY >= 65535.0f)
		 {
			 desY = 65535.0f;
		 }
		  		  
		 Log.w("multitouch", "1====finger id:"+TouchID+" x = " +desX +" y = " +desY+" action = " + action);
		 Global.receiver.SendTouchEvent((char)TouchID, (short)desX, (short)desY, (char)action);
	 }
	 
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		 ((Receiver)receiverContext).zoomMatrix.getValues(matrixValue); //①必须

		 // The scale, canvas size, zoomed size and pan limits are refreshed before the gesture
		 // detector runs, because its callbacks read them.
		 mScale = matrixValue[Matrix.MSCALE_X];

		 Global.canvasW = Global.announceWidth;
		 Global.canvasH = Global.announceHeight;

		 scaleW = (Global.canvasW * matrixValue[Matrix.MSCALE_X]);
		 scaleH = (Global.canvasH * matrixValue[Matrix.MSCALE_Y]);

		 newX = scaleW - Global.canvasW;
		 newY = scaleH - Global.canvasH;		 

		 gestureScanner.onTouchEvent(event);

		 PointerInfo pInfo;
		 PointF tempPoint;

		 int ActionCode = event.getAction() & MotionEvent.ACTION_MASK;
		 // This yields the pointer index, not its id, which is why getX uses it and getPointerId
		 // converts it. In multi-touch mode each change is queued with action 1 for down, 2 for
		 // move and 3 for up.
		 int fingerID = event.getAction() >> MotionEvent.ACTION_POINTER_ID_SHIFT;
		 switch (ActionCode) 
		 {
		 case MotionEvent.ACTION_POINTER_DOWN:
		 {
				 if  (Global.multiTouch)
				 {
					 tempPoint = new PointF(event.getX(fingerID), event.getY(fingerID));
					 pInfo = new PointerInfo(tempPoint, event.getPointerId(fingerID), (byte)1 );
					 Global.pointQueue.add(pInfo);
				 }

			 ((Receiver) receiverContext).onPointer1_Down();

			 oldDist = spacing(event);
      		 Log.i(touchTag, " oldDist = " + oldDist);

			 // A pinch starts only when the fingers are more than 5 px apart. That also guarantees
			 // a nonzero divisor for the ratio in onScroll.
			 if (oldDist > 5f) 
			 {
				 savedMatrix.set(((Receiver) receiverContext).zoomMatrix);
				 midPoint(mid, event);

				 if (!Global.multiTouch)
				 {
					 mode = ZOOM;
				 }
				 Log.d(touchTag, "mode=ZOOM" );
			 }
			 break;
		 }//case MotionEvent.ACTION_POINTER_DOWN

		 case MotionEvent.ACTION_POINTER_UP:
		 {
			 if  (Global.multiTouch)
			 {
				 tempPoint = new PointF(event.getX(fingerID), event.getY(fingerID));
				 pInfo = new PointerInfo(tempPoint, event.getPointerId(fingerID), (byte)3 );
				 Global.pointQueue.add(pInfo);
			 }

			 ((Receiver) receiverContext).onAllPointer_UP();
						
			// Lifting any extra finger ends the current pinch or pan.
			mode = NONE;
			break;
		 }//case MotionEvent.ACTION_POINTER_UP

		 case MotionEvent.ACTION_DOWN:
		 {
			 if  (Global.multiTouch)
			 {
				 tempPoint = new PointF(event.getX(fingerID), event.getY(fingerID));
				 pInfo = new PointerInfo(tempPoint, event.getPointerId(fingerID), (byte)1 );
				 Global.pointQueue.add(pInfo);
			 }			
			 break;
		 }//case MotionEvent.ACTION_DOWN

		 case MotionEvent.ACTION_UP:// 最后抬起
		 {
			 if (Global.multiTouch)
			 {
				 tempPoint = new PointF(event.getX(fingerID), event.getY(fingerID));
				 pInfo = new PointerInfo(tempPoint, event.getPointerId(fingerID), (byte)3 );
				 Global.pointQueue.add(pInfo);
			 }

			 mode = NONE;

			//去除紫色框
			if( mScale < MIN_ZOOM ) 
			{
				((Receiver)receiverContext).zoomMatrix.setTranslate(0,0);
			}
			else
			{
				if (matrixValue[Matrix.MTRANS_X] > 0 && 
						matrixValue[Matrix.MTRANS_Y] > 0) 
				{
					matrixValue[Matrix.MTRANS_X]=0;
					matrixValue[Matrix.MTRANS_Y]=0;
				}
				else if(matrixValue[Matrix.MTRANS_X]<-newX && 
						matrixValue[Matrix.MTRANS_Y]<-newY)
				{
					matrixValue[Matrix.MTRANS_X]=-newX;
					matrixValue[Matrix.MTRANS_Y]=-newY;
				}
				else if(matrixValue[Matrix.MTRANS_X]>0 && 
						matrixValue[Matrix.MTRANS_Y]<0 && 
						matrixValue[Matrix.MTRANS_Y]>-newY)
				{
					matrixValue[Matrix.MTRANS_X]=0;
				}
				else if(matrixValue[Matrix.MTRANS_X]<0 && 
						matrixValue[Matrix.MTRANS_X]>-newX && 
						matrixValue[Matrix.MTRANS_Y]>0)
				{
					matrixValue[Matrix.MTRANS_Y]=0;
				}
				else if(matrixValue[Matrix.MTRANS_X]<-newX && 
						matrixValue[Matrix.MTRANS_Y]<0 && 
						matrixValue[Matrix.MTRANS_Y]>-newY)
				{
					matrixValue[Matrix.MTRANS_X]=-newX;
				}
				else if(matrixValue[Matrix.MTRANS_X]<-newX && 
						matrixValue[Matrix.MTRANS_Y]>0)
				{
					matrixValue[Matrix.MTRANS_X]=-newX;
					matrixValue[Matrix.MTRANS_Y]=0;
				}
				else if(matrixValue[Matrix.MTRANS_X]<0 && 
						matrixValue[Matrix.MTRANS_X]>-newX && 
						matrixValue[Matrix.MTRANS_Y]<-newY)
				{
					matrixValue[Matrix.MTRANS_Y]=-newY;
				}
				else if (matrixValue[Matrix.MTRANS_X] > 0 && 
				     	 matrixValue[Matrix.MTRANS_Y] < -newY) 
				{
					matrixValue[Matrix.MTRANS_X]=0;
					matrixValue[Matrix.MTRANS_Y]=-newY;
				}	
				
				((Receiver)receiverContext).zoomMatrix.setValues(matrixValue);
			}
			
			if (!Global.multiTouch)
			{
				if (!Global.curJPGDecodeMethod.toLowerCase().contains("amlogic"))
				{
					Global.receiver.TouchEnd();
				}
			}

			 break;			
		 }//case MotionEvent.ACTION_UP	

		 case MotionEvent.ACTION_MOVE:
		 {	   
			if  (Global.multiTouch)
			{
				PointF curPoint;
				// Batched samples are queued oldest first, each sample for every pointer, and the
				// current positions follow them.
				int historySize = event.getHistorySize();
				int pointerCount = event.getPointerCount();
				if (historySize > 0)
				{
					for (int h = 0; h < historySize; h++)
					{
						for (int p = 0; p < pointerCount; p++)
						{
							tempPoint = new PointF(event.getHistoricalX(p, h), event.getHistoricalY(p, h));
							pInfo = new PointerInfo(tempPoint, event.getPointerId(p), (byte)2 );
							Global.pointQueue.add(pInfo);
						}
					}
				}

				for (int p = 0; p < pointerCount; p++)
				{
					curPoint = new PointF(event.getX(p), event.getY(p));
					pInfo = new PointerInfo(curPoint, event.getPointerId(p), (byte)2 );
					Global.pointQueue.add(pInfo);
				}
			}

			break;
		 }//case MotionEvent.ACTION_MOVE
		 
		 default:
		 {
			 break;
		 }
		 }//switch (ActionCode)
		 
		 // Every event signals the draw condition and then refreshes the cache, so later readers
		 // see the matrix after this event.
		 Global.receiver.signalDrawLock();
		 ((Receiver)receiverContext).zoomMatrix.getValues(matrixValue);  ////①必须
		 return true;
	}
	
	private void dumpEvent(MotionEvent event) 
	{
		String mes = 	"downTime = " 	+ 	event.getDownTime() +
						" \neventTime = " + 	event.getEventTime() +
						" \naction = "		+  	event.getAction() +
						" \npointerCount ="	+ 	event.getPointerCount() +
						"\npointerProperties = "	+ "unknown" +
						" \npointerCoords = "	+	"unknown" +
						" \nmetaState = "		+	event.getMetaState() +
						" \nbuttonState  "	+	"unknown" +
						" \nXPrecision = "	+	event.getXPrecision() +
						" \nYPrecision = "	+	event.getYPrecision() +
						" \nDeviceId = "		+	event.getDeviceId() +
						" \nedgeFlags = "	+	event.getEdgeFlags() +
						" \nsource =  "		+	"unknown" +
						" \nflags =  "		+	"unknown" +
						" \n"
		; 
		Log.i("MotionEvent1", mes);
		
		String[] names = { "DOWN", "UP", "MOVE", "CANCEL", "OUTSIDE",
			"POINTER_DOWN", "POINTER_UP", "7?", "8?", "9?" };
		StringBuilder sb = new StringBuilder();
		int action = event.getAction();
		// For pointer down and up, the shifted action gives the index of the pointer that changed,
		// which is logged as pid.
		int actionCode = action & MotionEvent.ACTION_MASK;
		sb.append("event ACTION_").append(names[actionCode]);
		if (actionCode == MotionEvent.ACTION_POINTER_DOWN
				|| actionCode == MotionEvent.ACTION_POINTER_UP) {
			int id = action >> MotionEvent.ACTION_POINTER_ID_SHIFT;
			sb.append("(pid ").append(id);
			sb.append(")");
		}
		sb.append("[");
		for (int i = 0; i < event.getPointerCount(); i++) {
			sb.append("#").append(i);
			sb.append("(pid ").append(event.getPointerId(i));
			sb.append(")=").append((int) event.getX(i));
			sb.append(",").append((int) event.getY(i));
			if (i + 1 < event.getPointerCount())
				sb.append(";");
		}
		sb.append("]");
		Log.d("MotionEvent2", sb.toString());
	}

	public void closeRenderThread()
	{
		Log.i(Global.szLog, "MOPPanel::closeRenderThread()");
		// Hides the standby screen, stops the thread and drops the reference, so a later
		// startRenderThread creates a new one.
		showAsusStandByScreen = false;
		if (renderThread != null)
		{
			renderThread.setRunning(false);
			renderThread = null;
		}
	}
	
	public void startRenderThread()
	{
		Log.i(Global.szLog, "MOPPanel::startRenderThread()");
		
		showAsusStandByScreen = true;
		
		try
		{
			// A new thread is made only when none exists, because a finished thread cannot be
			// started again; construction or start errors are logged.
			if (renderThread == null)
			{
				renderThread = new RenderThread(getHolder(), this);
	
				renderThread.setRunning(true);
				renderThread.start();
			}
		}
		catch (Exception e)
		{
			Log.e(Global.szLog, "startRenderThread " + e);
		}
	}

	/**
	 * Resolution setting set by setDefaultResolutionProgress and passed to initReceiver on each
	 * surface change.
	 */
	private int mDefaultResolutionProgress = 0;

}
