/*
 * Draws an iPhone-style lock screen as a full-screen overlay added straight to the window manager,
 * with a clock, a weekday strip, a pulsing slide hint, an optional four-digit PIN pad and a
 * pull-up control center of system toggles. Setup happens once in onCreate, which reads the
 * "home_prefs" settings, inflates the layout and wires every listener. One touch listener on the
 * outer wrapper routes drags to one of three modes (camera pull-up, control-center pull-up,
 * horizontal unlock swipe), using flags that the smaller buttons set on ACTION_DOWN. Margin-based
 * moveView does all motion, optionally eased on a worker thread that posts steps to the UI thread.
 * Two background threads, started in onResume, refresh the clock each minute and rotate the lock
 * animation frames until the activity is finishing.
 */
package com.daldalin.launcher.lock;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.KeyguardManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.provider.Settings;
import android.provider.Settings.SettingNotFoundException;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.fixxed.MyCustomLayout;
import com.flurry.android.FlurryAgent;
import com.daldalin.launcher.MyApplication;
import com.daldalin.launcher.R;
import com.daldalin.launcher.common.BitmapUtils;
import com.daldalin.launcher.common.LockHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Stack;

/**
 * The activity's own window is not what the user sees; rootView, added through WindowManager,
 * carries the whole UI, so unlock and onDestroy must remove it explicitly.
 */
public class IphoneLockscreenActivity extends Activity {

	/* M E M B E R   V A R I A B L E S */
	private RelativeLayout outerWrapper = null;
	/**
	 * Holds the wallpaper background; it is slid upward during the camera drag and receives a 0..1
	 * ratio while the unlock swipe moves right.
	 */
	private MyCustomLayout innerWrapper = null;
	/**
	 * Parent into which the PIN layout is inflated when the PIN is enabled.
	 */
	private RelativeLayout scrollContainer = null;
	private RelativeLayout lockscreenLayout = null;
	private RelativeLayout pinContainer = null;
	/**
	 * Parked just below the screen (top margin = screenHeight) until pulled up; fully open means
	 * top margin = screenHeight - controlCenterHeight.
	 */
	private LinearLayout controlCenterContainer = null;
	private TextView clockText;
	private TextView periodText;
	private TextView dateText;

	/* P R I V A T E   M E M B E R   V A R I A B L E S */
	private Drawable wallpaper;
	private int screenWidth;
	private int screenHeight;
	/**
	 * Read from the control_center_height dimension; used both for the fully open position and for
	 * the 70 % open threshold.
	 */
	private int controlCenterHeight;

	private MyApplication app;
	private LockHelper helper;
	
	WindowManager windowManager;
	protected WindowManager.LayoutParams windowParams;
	/**
	 * Static, so it points at the overlay of the most recently created instance; every
	 * findViewById in this class goes through it.
	 */
	public static ViewGroup rootView;
	private Thread clockThread;
	private Thread animThread;
	// The torch's camera, released at destroy
	Camera camera = null;
	
	/**
	 * The three drag flags are checked in the order camera, control center, swipe by the outer
	 * wrapper listener, so at most one of them drives a given gesture.
	 */
	private boolean cameraDragging = false;
	/**
	 * Distance in pixels the wallpaper has been pulled up, measured from the bottom edge and never
	 * negative.
	 */
	private int cameraDragOffset = 0;
	private boolean controlCenterDragging = false;
	/**
	 * Top margin the control center was last dragged to; smaller values mean more of the panel is
	 * showing.
	 */
	private int controlCenterOffset = 0;
	private boolean controlCenterOpen = false;
	private View controlCenterBtn = null;
	private boolean swipeDragging = false;
	/**
	 * X coordinate where the unlock swipe started; later positions are taken relative to it.
	 */
	private int touchStartX;
	
	/**
	 * Set to 1 in onResume, 0 in onPause and -1 in onDestroy.
	 */
	private int state = 0;
	private boolean pinEnabled = false;
	/**
	 * True once a swipe has carried the lock screen fully aside to reveal the PIN pad; blocks new
	 * swipes and makes Back slide it home again.
	 */
	private boolean swipingToPin = false;
	/**
	 * Digits typed so far, oldest at the bottom; cleared after a wrong four-digit attempt or when
	 * Back hides the pad.
	 */
	private Stack<Integer> enteredPin = new Stack<Integer>();
	/**
	 * Reused by loadWallpaper for every rescale so no new Matrix is made per load.
	 */
	private final Matrix scaleMatrix = new Matrix();

    /**
     * Lights the first n of the four PIN dots, where n is the number of digits entered; for
     * example two digits turn steps 1 and 2 on and steps 3 and 4 off. Does nothing when the PIN is
     * disabled, since the dots exist only in the inflated PIN layout.
     */
    public void updatePinIndicators()
    {
    	if(pinEnabled)
    	{
    		if(enteredPin.size() > 0)
    			((ImageView) rootView.findViewById(R.id.pin_step_1)).setImageResource(R.drawable.pin_step_on);
    		else
    			((ImageView) rootView.findViewById(R.id.pin_step_1)).setImageResource(R.drawable.pin_step_off);
    		
    		if(enteredPin.size() > 1)
    			((ImageView) rootView.findViewById(R.id.pin_step_2)).setImageResource(R.drawable.pin_step_on);
    		else
    			((ImageView) rootView.findViewById(R.id.pin_step_2)).setImageResource(R.drawable.pin_step_off);
    		
    		if(enteredPin.size() > 2)
    			((ImageView) rootView.findViewById(R.id.pin_step_3)).setImageResource(R.drawable.pin_step_on);
    		else
    			((ImageView) rootView.findViewById(R.id.pin_step_3)).setImageResource(R.drawable.pin_step_off);
    		
    		if(enteredPin.size() > 3)
    			((ImageView) rootView.findViewById(R.id.pin_step_4)).setImageResource(R.drawable.pin_step_on);
    		else
    			((ImageView) rootView.findViewById(R.id.pin_step_4)).setImageResource(R.drawable.pin_step_off);
    	}
    }
    
    /**
     * Returns a bitmap exactly screenWidth by screenHeight: either the decoded file, a rescaled
     * copy of it, or a blank transparent bitmap if decoding gave null.
     */
    private Bitmap loadWallpaper(String path)
    {
    	int width = screenWidth;
    	int height = screenHeight;
    	// Passes the longer screen side and the screen's pixel count to the decoder, so the
    	// decoded size is tied to the display.
    	Bitmap bitmap = BitmapUtils.decodeFile(Math.max(screenWidth, screenHeight), screenWidth * screenHeight, path, null);
    	if(bitmap == null)
    	{
    		// A null decode does not throw here, so the caller's catch would not fire; the empty
    		// ARGB bitmap keeps the screen drawable instead.
    		bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    	}
    	else if(bitmap.getWidth() != width || bitmap.getHeight() != height)
    	{
    		bitmap = BitmapUtils.transform(scaleMatrix, bitmap, width, height, true, true);
    	}
    	return bitmap;
    }
    
    /**
     * Depth-first search that collects every descendant whose runtime class name equals className;
     * a child group's matches are added before the group itself is tested.
     */
    private static ArrayList<View> findViewsByClassName(ViewGroup group, String className)
    {
    	ArrayList<View> views = new ArrayList<View>();
    	int childCount = group.getChildCount();
    	for(int i = 0; i < childCount; i++)
    	{
    		View child = group.getChildAt(i);
    		if(child instanceof ViewGroup)
    			views.addAll(findViewsByClassName((ViewGroup) child, className));
    		// Exact name comparison, so subclasses of the requested class are not collected.
    		String name = child.getClass().getName();
    		if(name != null && name.equals(className))
    			views.add(child);
    	}
    	return views;
    }
    
    /**
     * Concatenates the digits bottom to top, which is entry order; pressing 1, 2, 3, 4 yields
     * "1234", and an empty stack yields "".
     */
    private static String pinToString(Stack<Integer> pin)
    {
    	String str = "";
    	Iterator<Integer> itr = pin.iterator();
    	while(itr.hasNext())
    	{
    		str += Integer.toString(itr.next());
    	}
    	return str;
    }
    
    /**
     * Shows a black-on-white toast-like label on the overlay that fades in over one second, fades
     * out over another and then removes itself from rootView.
     */
    private void showMessage(final String message) {
        final TextView text = new TextView(getApplicationContext());
        text.setText(message);
        text.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        text.setGravity(Gravity.CENTER_HORIZONTAL);
        text.setBackgroundColor(0xFFFFFFFF);
        text.setTextColor(0xFF000000);
        text.setTypeface(lightFont);
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0f);
        text.setVisibility(View.INVISIBLE);
        rootView.addView(text);
        // The fade-out is created inside the fade-in's end callback so the two run back to back;
        // fillAfter keeps the label opaque between them.
        final AlphaAnimation animation1 = new AlphaAnimation(0.1f, 1.0f);
        animation1.setDuration(1000);
        animation1.setFillAfter( true );
        animation1.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
	
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
	
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
	            AlphaAnimation animation2 = new AlphaAnimation(1.0f, 0.0f);
	            animation2.setDuration(1000);
	            animation2.setFillAfter( true );
	            animation2.setAnimationListener(new Animation.AnimationListener() {
					
					@Override
					public void onAnimationStart(Animation animation) {
			
					}
					
					@Override
					public void onAnimationRepeat(Animation animation) {
			
					}
					
					@Override
					public void onAnimationEnd(Animation animation) {
		                // Detaches the label once invisible so repeated messages do not pile up in
		                // rootView.
		                rootView.removeView(text);
					}
				});
	            text.startAnimation(animation2);
			}
		});
        // Posting defers placement until after layout, when getWidth returns the measured width
        // needed to center the label.
        text.post(new Runnable() {
			
			@Override
			public void run() {
				//place msg below the title, or above the control center if that fails
				try {
				((RelativeLayout.LayoutParams) text.getLayoutParams()).setMargins(screenWidth / 2 - text.getWidth() / 2, (int) (rootView.findViewById(R.id.title_container).getHeight() * 1.1f), 0, 0);
				} catch (Exception ex) {
					((RelativeLayout.LayoutParams) text.getLayoutParams()).setMargins(screenWidth / 2 - text.getWidth() / 2, screenHeight - (int) (rootView.findViewById(R.id.control_center_container).getHeight() * 1.4f), 0, 0);
				}
				text.setPadding(8, 8, 8, 8);
				text.requestLayout();
				text.setVisibility(View.VISIBLE);
				text.startAnimation(animation1);
			}
		});
    }
    
    /**
     * The 17 lock-hint frames built in onCreate; animateFrames rotates this list in place.
     */
    private ArrayList<Bitmap> frames = new ArrayList<Bitmap>();
    Typeface lightFont;
    Typeface boldFont;
    
    /** LOCK ANIMATION FRAMES **/
    private void animateFrames()
    {
    	// Assigns frame i to image i, so the wrapper must not hold more images than there are
    	// frames.
    	for(int i = 0; i < animWrapper.getChildCount(); i++)
    	{
    		((ImageView) animWrapper.getChildAt(i)).setImageBitmap(frames.get(i));
    	}
    	
    	//shift frames
		Bitmap element = frames.remove(16);
		// Moves the last frame to the front; each tick shifts the alpha pattern one image along,
		// which makes the bright spot appear to travel across the hint.
		frames.add(0, element);
    }

    LinearLayout animWrapper;
    private TextView slideText;
    /**
     * Stored PIN compared against entered digits, defaulting to "0000" when none is saved.
     */
    private String pinValue = "0000";
    /**
     * Chosen from the time-format preference in onCreate; "24" selects 24-hour display.
     */
    private boolean use24h = true;
    /* F U N C T I O N S */
    private void updateClock()
    {
        int hour = 0;
        // The 12-hour branch maps Calendar.HOUR 0..11 to 12, 1..11: hour 0 gives (0 + 11) % 12 + 1
        // = 12, hour 5 gives 16 % 12 + 1 = 5.
        if(use24h)
        	hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        else
        	hour = (Calendar.getInstance().get(Calendar.HOUR) + 11) % 12 + 1;
        		
        int min = Calendar.getInstance().get(Calendar.MINUTE);
        int amPm = Calendar.getInstance().get(Calendar.AM_PM);
        // Month name and day without year, for example "March 7", following the default locale.
        CharSequence dateString = DateFormat.format("MMMM d", new Date());
        if(use24h)
        {
            // 24-hour time is zero-padded and hides the AM/PM label, for example 09:05.
            clockText.setText(String.format("%02d:%02d", hour, min));
        	periodText.setVisibility(View.GONE);
        }
        else
        {
        	// 12-hour time leaves the hour unpadded and shows AM or PM, for example 9:05 PM.
        	clockText.setText(String.format("%d:%02d", hour, min));
        	periodText.setText(amPm == Calendar.AM ? "AM" : "PM");
        	periodText.setVisibility(View.VISIBLE);
        }
        dateText.setText(dateString);
        
      //set current day in bold
        for(int i=0;i<dayOrder.length;i++)
        	if(dayOrder[i]==Calendar.getInstance().get(Calendar.DAY_OF_WEEK))
        	{
        		// The weekday strip is only restyled when the day actually changes, so the
        		// minute-by-minute refresh leaves it untouched otherwise.
        		if(currentDayIndex!=i)
        		{
            		// Resets all seven days to light, unmarked and opaque before highlighting the
            		// new one, so the previous day's styling is cleared.
            		for(int j=0;j<7;j++)
            		{
            			dayViews[j].setTypeface(lightFont);
            			((ViewGroup)dayViews[j].getParent()).getChildAt(0).setVisibility(View.INVISIBLE);
            			dayViews[j].setAlpha(1.0f);
            		}
            		
            		currentDayIndex=i;
            		dayViews[currentDayIndex].setTypeface(boldFont);
            		((ViewGroup)dayViews[currentDayIndex].getParent()).getChildAt(0).setVisibility(View.VISIBLE);
            		
            		// Days fade with distance from today: 0.8, 0.6, 0.4 and then about 0.2 for
            		// every farther day, because subtraction stops once alpha drops to 0.3 or
            		// below; with today at index 3 both sides get 0.8, 0.6, 0.4.
            		float alpha=0.8f;
            		for(int j=i-1;j>=0;j--)
            		{
            			dayViews[j].setAlpha(alpha);
            			if(alpha>0.3f)
            				alpha-=0.2f;
            		}
            		alpha=0.8f;
            		for(int j=i+1;j<=6;j++)
            		{
            			dayViews[j].setAlpha(alpha);
            			
            			if(alpha>0.3f)
            				alpha-=0.2f;
            		}
        		}
        		break;
        	}
        	
    }

    /**
     * Maps each strip position to a Calendar weekday; Monday-first by default and rewritten to
     * Sunday-first in onCreate when the locale starts the week on Sunday.
     */
    int[] dayOrder = new int[]{Calendar.MONDAY, Calendar.TUESDAY, Calendar.WEDNESDAY, Calendar.THURSDAY, Calendar.FRIDAY, Calendar.SATURDAY, Calendar.SUNDAY };
    TextView[] dayViews;
 
    /**
     * Strip position of the highlighted day, used by updateClock to detect a day change.
     */
    int currentDayIndex;
    
    /* HELPER FUNCTIONS */
    public int dpToPx(int dp) {
        // Scales by horizontal dpi over 160, so 10 dp on a 320 xdpi screen gives 20 px.
        return Math.round(getResources().getDisplayMetrics().xdpi / 160 * dp);
    }
    
    public Bitmap drawableToBitmap(Drawable drawable) {
	    // Renders the drawable at its intrinsic size with its current alpha, so each call captures
	    // whatever alpha was set just before.
	    Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
	    Canvas canvas = new Canvas(bitmap); 
	    drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
	    drawable.draw(canvas);
	
	    return bitmap;
	}
    
	/**
	 * Optionally vibrates for 50 ms and plays the unlock sound, then tears down the overlay and
	 * finishes the activity.
	 */
	public void unlock() {
		
		//Sound/vibrate 
        final SharedPreferences prefs = getSharedPreferences("home_prefs", Context.MODE_PRIVATE);
		if(prefs.getBoolean(getString(R.string.preferences_vibrate_key), false))
		{
			Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
			v.vibrate(50);
		}
		if(prefs.getBoolean(getString(R.string.preferences_sound_key), false))
		{
			MediaPlayer unlockSound = MediaPlayer.create(this, R.raw.unlock);
			unlockSound.setOnCompletionListener(new OnCompletionListener() {
				
				@Override
				public void onCompletion(MediaPlayer mp) {
					// The player releases itself on completion, since no reference to it is kept
					// after unlock returns.
					mp.release();
				}
			});
			unlockSound.start();
		}
		// Clearing the flag before removing the view matters because onDestroy removes rootView
		// only while the flag is still true, avoiding a second removal.
		app.lockscreenActive = false;
		windowManager.removeView(rootView);
		finish();
	}
	
	public void moveView(View view, int x, int y) {
		moveView(view, x, y, false, null);
	}
	
	/**
	 * Rounds toward larger magnitude: 0.25 gives 1, -0.25 gives -1 and 0 gives 0, which guarantees
	 * the eased animation moves at least one pixel per step.
	 */
	public static int roundAwayFromZero(double value) {
	    return (value == 0) ? 0 : (value > 0) ? (int) Math.ceil(value) : (int) Math.floor(value);
	}
	/**
	 * Shared between the UI thread and animation workers; setting it false, as ACTION_MOVE does,
	 * makes any running eased move stop stepping.
	 */
	private volatile boolean animating = false;
	
	/**
	 * Positions a view by margins (left x, top y, right -x, bottom 0); animated moves ease there
	 * on a worker thread, plain moves apply at once, and callback runs after either.
	 */
	public void moveView(final View view, final int x, final int y, final boolean animate, final Runnable callback) {
		ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
		// Making the right margin the negative of the left keeps the view's width unchanged while
		// it is shifted sideways.
		final int right = -x;
		if(animate) {
			animating = true;
			new Thread(new Runnable() {
				final int endRight = right;
				@Override
				public void run() {
					ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
					int currentTop = lp.topMargin;
					int currentBottom = lp.bottomMargin;
					int currentLeft = lp.leftMargin;
					int currentRight = lp.rightMargin;
					int dx = 0;
					int dy = 0;
					int dt = 0;
					int db = 0;
					// ease towards the target margins, a quarter of the remaining distance per step
					while((currentTop != y || currentBottom != 0 || currentLeft != x || currentRight != endRight) && animating) {
						// Each step covers a quarter of the remaining distance, rounded away from
						// zero: from left 100 toward 0 the margins go 100, 75, 56, 42, and so on,
						// ending exactly on the target.
						dt = roundAwayFromZero((currentTop - y) / 4.0);
						db = roundAwayFromZero((currentBottom - 0) / 4.0);
						dx = roundAwayFromZero((currentLeft - x) / 4.0);
						dy = roundAwayFromZero((currentRight - endRight) / 4.0);
						
						currentTop -= dt;
						currentBottom -= db;
						currentLeft -= dx;
						currentRight -= dy;
						
						final int currentX = currentLeft;
						final int currentY = currentTop;
						
						// Layout changes must happen on the UI thread, so each step is posted
						// there instead of touching the view from the worker.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								moveView(view, currentX, currentY);
								// Moving the lock screen to the right also feeds the wallpaper its
								// ratio and drags the PIN pad in from the left, one screen width
								// behind, so both slide together.
								if(view.getId() == R.id.lockscreen && currentX >= 0) {
									innerWrapper.setRatio(Math.min(screenWidth, Math.max(currentX, 0)) / (float)screenWidth);
									if(pinEnabled == true)
										moveView(pinContainer, -screenWidth + currentX, currentY);
								}
							}
						});
						
						try {
							// About 15 ms between steps, roughly one frame per step.
							Thread.sleep(15);
						} catch (InterruptedException e) {
						}
					}
					// If the loop was cut short by animating turning false, the view is still
					// snapped to its target so it never rests halfway.
					if(currentTop != y || currentBottom != 0 || currentLeft != x || currentRight != endRight) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								moveView(view, x, y);
								if(view.getId() == R.id.lockscreen && x >= 0) {
									innerWrapper.setRatio(Math.min(screenWidth, Math.max(x, 0)) / (float)screenWidth);
									if(pinEnabled == true)
										moveView(pinContainer, -screenWidth + x, y);
								}
							}
						});
					}
					// Callbacks run on the UI thread after the final snap has been posted, which
					// is why closeControlCenter can safely hide views.
					if(callback != null) runOnUiThread(callback);
				}
			}).start();
		} else {
			// The non-animated path runs synchronously on the caller's thread, including the
			// callback.
			lp.setMargins(x, y, right, 0);
			view.setLayoutParams(lp);
			if(callback != null) callback.run();
		}
	}

	private Runnable pinHideAction = new Runnable() {
		@Override
		public void run() {
			if(animating) {
			}
		}
	};

	@Override
	public void onBackPressed()
	{
		// Back first abandons a pending PIN entry, clearing digits and sliding the lock screen
		// home, then closes an open control center; both can happen in one press.
		if(swipingToPin)
		{
			swipingToPin = false;
			enteredPin.clear();
			updatePinIndicators();
			moveView(lockscreenLayout, 0, 0, true, pinHideAction);
		}
		if(controlCenterOpen)
			moveView(controlCenterContainer, 0, screenHeight, true, closeControlCenter);
	}
	
	/**
	 * Restores the locked screen's chrome after the control center has been slid away: the pull-up
	 * handle, lock hint, slide text and camera button return, and the panel is hidden.
	 */
	private Runnable closeControlCenter = new Runnable() {
		@Override
		public void run() {
			controlCenterOpen = false;
			controlCenterContainer.setVisibility(View.GONE);
			controlCenterBtn.setVisibility(View.VISIBLE);
			animWrapper.setVisibility(View.VISIBLE);
			slideText.setVisibility(View.VISIBLE);
			rootView.findViewById(R.id.camera_btn).setVisibility(View.VISIBLE);
			innerWrapper.invalidate();
		}
	};
	
	@SuppressLint("NewApi")
	public void onFocusGained() {
	}

	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		// A full-screen, non-focusable system-error-type window with a transparent pixel format,
		// so the overlay floats above other windows without taking key focus.
		windowParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
				WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH | WindowManager.LayoutParams.FLAG_FULLSCREEN |
				WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, 
				PixelFormat.TRANSPARENT);
		// Portrait lock through the window parameters is applied only on SDK levels above 17.
		if(android.os.Build.VERSION.SDK_INT > 17)
			windowParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
		windowParams.gravity = Gravity.BOTTOM;
		windowManager = (WindowManager)getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		// Inflated with a null parent and added to the window manager, so rootView becomes a
		// separate top-level window.
		rootView = (ViewGroup) ((LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.lockscreen, null);
		windowManager.addView(rootView, windowParams);
		
		/** LOCK ANIM **/
		animWrapper=(LinearLayout) rootView.findViewById(R.id.anim_wrapper);
		
        Drawable lockAnimAsset = getResources().getDrawable(R.drawable.lock_anim_asset);
        
        // Builds 17 frames from one asset by changing its alpha between captures: a bright peak
        // followed by a long dim tail, which the rotation turns into a moving pulse.
        lockAnimAsset.setAlpha(102);
        frames.add(drawableToBitmap(lockAnimAsset));
        
        lockAnimAsset.setAlpha(153);
        frames.add(drawableToBitmap(lockAnimAsset));
        
        lockAnimAsset.setAlpha(255);
        frames.add(drawableToBitmap(lockAnimAsset));
        
        lockAnimAsset.setAlpha(153);
        frames.add(drawableToBitmap(lockAnimAsset));
        
        lockAnimAsset.setAlpha(102);
        frames.add(drawableToBitmap(lockAnimAsset));
        
        
        lockAnimAsset.setAlpha(85);
        frames.add(drawableToBitmap(lockAnimAsset));
        
        lockAnimAsset.setAlpha(65);
        frames.add(drawableToBitmap(lockAnimAsset));
        
        lockAnimAsset.setAlpha(45);
        frames.add(drawableToBitmap(lockAnimAsset));
        
        lockAnimAsset.setAlpha(25);
        frames.add(drawableToBitmap(lockAnimAsset));
        
        lockAnimAsset.setAlpha(15);
        frames.add(drawableToBitmap(lockAnimAsset));
        
        lockAnimAsset.setAlpha(10);
        frames.add(drawableToBitmap(lockAnimAsset));
        
        lockAnimAsset.setAlpha(10);
        frames.add(drawableToBitmap(lockAnimAsset));

        lockAnimAsset.setAlpha(15);
        frames.add(drawableToBitmap(lockAnimAsset));
        
        lockAnimAsset.setAlpha(25);
        frames.add(drawableToBitmap(lockAnimAsset));
        
        lockAnimAsset.setAlpha(45);
        frames.add(drawableToBitmap(lockAnimAsset));
        
        lockAnimAsset.setAlpha(65);
        frames.add(drawableToBitmap(lockAnimAsset));
        
        lockAnimAsset.setAlpha(85);
        frames.add(drawableToBitmap(lockAnimAsset));
        
        //clock
        dayViews=new TextView[]{(TextView)rootView.findViewById(R.id.monday), (TextView)rootView.findViewById(R.id.tuesday), (TextView)rootView.findViewById(R.id.wednesday), (TextView)rootView.findViewById(R.id.thursday), (TextView)rootView.findViewById(R.id.friday), (TextView)rootView.findViewById(R.id.saturday), (TextView)rootView.findViewById(R.id.sunday) };
        lightFont=Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf");
        
        Locale locale=Locale.getDefault();
        Calendar calendar=Calendar.getInstance(locale);
        
        // If the locale's week starts on Sunday the strip is reordered Sunday to Saturday;
        // otherwise the Monday-first default stays.
        if(calendar.getFirstDayOfWeek()==Calendar.SUNDAY)
        {
        	dayOrder[0]=Calendar.SUNDAY;
        	dayOrder[1]=Calendar.MONDAY;
        	dayOrder[2]=Calendar.TUESDAY;
        	dayOrder[3]=Calendar.WEDNESDAY;
        	dayOrder[4]=Calendar.THURSDAY;
        	dayOrder[5]=Calendar.FRIDAY;
        	dayOrder[6]=Calendar.SATURDAY;
        }
        
        Typeface faceMain = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Thin.ttf");
        boldFont=Typeface.createFromAsset(getAssets(), "fonts/Roboto-Bold.ttf");

        // Each label is the shortest localized weekday name for the Calendar day mapped to that
        // position.
        dayViews[0].setText(DateUtils.getDayOfWeekString(dayOrder[0], DateUtils.LENGTH_SHORTEST));
        dayViews[0].setTypeface(lightFont);
        dayViews[1].setText(DateUtils.getDayOfWeekString(dayOrder[1], DateUtils.LENGTH_SHORTEST));
        dayViews[1].setTypeface(lightFont);
        dayViews[2].setText(DateUtils.getDayOfWeekString(dayOrder[2], DateUtils.LENGTH_SHORTEST));
        dayViews[2].setTypeface(lightFont);
        dayViews[3].setText(DateUtils.getDayOfWeekString(dayOrder[3], DateUtils.LENGTH_SHORTEST));
        dayViews[3].setTypeface(lightFont);
        dayViews[4].setText(DateUtils.getDayOfWeekString(dayOrder[4], DateUtils.LENGTH_SHORTEST));
        dayViews[4].setTypeface(lightFont);
        dayViews[5].setText(DateUtils.getDayOfWeekString(dayOrder[5], DateUtils.LENGTH_SHORTEST));
        dayViews[5].setTypeface(lightFont);
        dayViews[6].setText(DateUtils.getDayOfWeekString(dayOrder[6], DateUtils.LENGTH_SHORTEST));
        dayViews[6].setTypeface(lightFont);
        
        // Same highlighting as updateClock, done once at creation so the strip is correct before
        // the clock thread first runs.
        currentDayIndex=0;
        //set current day in bold
        for(int i=0;i<dayOrder.length;i++)
        	if(dayOrder[i]==Calendar.getInstance().get(Calendar.DAY_OF_WEEK))
        	{
        		currentDayIndex=i;
        		dayViews[currentDayIndex].setTypeface(boldFont);
        		((ViewGroup)dayViews[currentDayIndex].getParent()).getChildAt(0).setVisibility(View.VISIBLE);
        		
        		float alpha=0.8f;
        		for(int j=i-1;j>=0;j--)
        		{
        			dayViews[j].setAlpha(alpha );
        			if(alpha>0.3f)
        				alpha-=0.2f;
        		}
        		alpha=0.8f;
        		for(int j=i+1;j<=6;j++)
        		{
        			dayViews[j].setAlpha(alpha);
        			if(alpha>0.3f)
        				alpha-=0.2f;
        		}
        		break;
        	}

		// GET SCREEN SIZE
		if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB_MR2) {
			Display display = getWindowManager().getDefaultDisplay();
			Point size = new Point();
			display.getSize(size);
			screenWidth = size.x;
			screenHeight = size.y;
		} else {
			screenWidth = getWindowManager().getDefaultDisplay().getWidth();
			screenHeight = getWindowManager().getDefaultDisplay().getHeight();
		}
		screenWidth = getWindowManager().getDefaultDisplay().getWidth();
		screenHeight = getWindowManager().getDefaultDisplay().getHeight();
		// Converted from the dimension resource to whole pixels.
		controlCenterHeight = (int) getResources().getDimension(R.dimen.control_center_height);
		
		outerWrapper = (RelativeLayout) rootView.findViewById(R.id.outer_wrapper);
		innerWrapper = (MyCustomLayout) rootView.findViewById(R.id.inner_wrapper);
		scrollContainer = (RelativeLayout) rootView.findViewById(R.id.scroll_container);
		lockscreenLayout = (RelativeLayout) rootView.findViewById(R.id.lockscreen);
		controlCenterContainer = (LinearLayout) rootView.findViewById(R.id.control_center_container);
		
		SharedPreferences prefs = getSharedPreferences("home_prefs", Context.MODE_PRIVATE);
				
		// PIN settings: disabled by default, and the stored value defaults to "0000".
		pinEnabled = prefs.getBoolean(getString(R.string.preferences_lock_pin_enabled_key), false);
		pinValue=prefs.getString(getString(R.string.preferences_lock_pin_value_key), "0000");
		String timeFormat=prefs.getString(getString(R.string.preferences_time_format_key), "24");
		
		use24h= timeFormat.equals("24");
		helper=new LockHelper(this, false);
		// With the status-bar option on, a transparent placeholder replaces the drawn status bar
		// and the activity window leaves fullscreen; otherwise the helper is initialised and shown
		// and the drawn bar is used.
		if(prefs.getBoolean(getString(R.string.preferences_lock_status_bar_disabled_key), false))
		{
			rootView.findViewById(R.id.status_bar_ct).setVisibility(View.GONE);
			rootView.findViewById(R.id.status_bar_transparent_ct).setVisibility(View.VISIBLE);
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		else
		{
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
			helper.init();
			helper.show();
			rootView.findViewById(R.id.status_bar_ct).setVisibility(View.VISIBLE);
			rootView.findViewById(R.id.status_bar_transparent_ct).setVisibility(View.GONE);			
		}
		
		final String preferenceWallpaper = prefs.getString(getString(R.string.preferences_lock_wallpaper_key), getString(R.string.preferences_lock_wallpaper_default));
		
		// "custom" loads a user-chosen file; any other value is treated as a file name under the
		// wallpapers asset folder; any exception in either path falls back to the main_bg
		// drawable.
		if(preferenceWallpaper.equals("custom")) {
			try {
				Bitmap bitmap = loadWallpaper(prefs.getString(getString(R.string.preferences_lock_wallpaper_custom_key), getString(R.string.preferences_lock_wallpaper_default)));
				wallpaper = new BitmapDrawable(getResources(), bitmap);
			} catch (Exception ex) {
				wallpaper = getResources().getDrawable(R.drawable.main_bg);
			}
		} else {
			Bitmap bitmap = null;
			try {
				Display display = getWindowManager().getDefaultDisplay();
				int size = Math.max(display.getWidth(), display.getHeight());
		        // Decodes with the longer display side and the display's pixel count, matching the
		        // limits used for custom files.
		        bitmap = BitmapUtils.decodeStream(size, display.getHeight() * display.getWidth(), getAssets().open("wallpapers/" + preferenceWallpaper),
		        				null);
		        wallpaper = new BitmapDrawable(getResources(), bitmap);
			} catch (Exception ex) {
				wallpaper = getResources().getDrawable(R.drawable.main_bg);
			}
		}
		
		innerWrapper.setBackgroundDrawable(wallpaper);
		innerWrapper.setEnableDarkPaint(true);
		
		ImageView cameraBtn = (ImageView) rootView.findViewById(R.id.camera_btn);
		// Only marks the start of a camera drag; the outer wrapper listener does the actual
		// movement.
		cameraBtn.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent e) {
				if(!controlCenterOpen) {
					switch(e.getActionMasked()) {
					case MotionEvent.ACTION_DOWN:
						cameraDragging = true;
						break;
					case MotionEvent.ACTION_UP:
					default:
						cameraDragging = false;
						break;
					}
				}
				// Returning false leaves the event unconsumed so the outer wrapper's listener
				// still receives the gesture.
				return false;
			}
		});
		
		int iw=(int) getResources().getDimension(R.dimen.cc_btn_size)/2;
		Log.d("stuff", "iw="+iw);
		Log.d("stuff", "sw="+screenWidth);

		controlCenterBtn = rootView.findViewById(R.id.control_center_btn);
		
		// The pull-up handle spans the screen width minus half of a control-center button size.
		controlCenterBtn.getLayoutParams().width=screenWidth-iw;
		controlCenterBtn.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent e) {
				if(!controlCenterOpen) {
					switch(e.getActionMasked()) {
					// Pressing the handle prepares the panel at once: it is made visible while the
					// lock hint, slide text, camera button and the handle itself are hidden.
					case MotionEvent.ACTION_DOWN:
						controlCenterDragging = true;
						controlCenterContainer.setVisibility(View.VISIBLE);
						animWrapper.setVisibility(View.INVISIBLE);
						slideText.setVisibility(View.INVISIBLE);
						rootView.findViewById(R.id.camera_btn).setVisibility(View.INVISIBLE);
						controlCenterBtn.setVisibility(View.GONE);
						break;
					case MotionEvent.ACTION_UP:
					default:
						controlCenterDragging = false;
						break;
					}
				}
				return false;
			}
		});
		// The panel's top button starts a drag only while the panel is open, which lets the user
		// pull it back down.
		rootView.findViewById(R.id.cc_top_btn).setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent e) {
				if(controlCenterOpen) {
					switch(e.getActionMasked()) {
					case MotionEvent.ACTION_DOWN:
						controlCenterDragging = true;
						break;
					case MotionEvent.ACTION_UP:
					default:
						controlCenterDragging = false;
						break;
					}
				}
				return false;
			}
		});
		controlCenterContainer.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// While open and not being dragged, the panel consumes its touches, so taps on it
				// do not reach the outer wrapper, which would close it.
				return controlCenterOpen && !controlCenterDragging;
			}
		});
		// Pins the wallpaper wrapper to the screen height and the lock screen to the screen width
		// so margin offsets move them by exact screen fractions.
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) innerWrapper.getLayoutParams();
		lp.height = screenHeight;
		innerWrapper.setLayoutParams(lp);
		
		lp =(RelativeLayout.LayoutParams) lockscreenLayout.getLayoutParams();
		lp.width = screenWidth;
		lockscreenLayout.setLayoutParams(lp);
		
		lp = (RelativeLayout.LayoutParams) controlCenterContainer.getLayoutParams();
		// Starts the control center just off the bottom edge.
		lp.topMargin = screenHeight;
		controlCenterContainer.setLayoutParams(lp);
		controlCenterContainer.setVisibility(View.VISIBLE);
		
		if(pinEnabled) {

			// The PIN pad exists only when enabled, so pinContainer stays null otherwise and every
			// use of it is guarded by pinEnabled.
			final View v = getLayoutInflater().inflate(R.layout.pin_unlock, null);
			scrollContainer.addView(v);
			
			pinContainer = (RelativeLayout) rootView.findViewById(R.id.pin_container);
			RelativeLayout.LayoutParams pcp = (RelativeLayout.LayoutParams) pinContainer.getLayoutParams();
			pcp.width = screenWidth;
			// Sized to one screen and pushed a full width off to the side until a swipe slides it
			// in.
			pcp.rightMargin = screenWidth;
			pinContainer.setLayoutParams(pcp);
			pinContainer.setVisibility(View.VISIBLE);
			
			View.OnTouchListener pinListener = new OnTouchListener() {
				@Override
				public boolean onTouch(View view, final MotionEvent event) {
					final Button btn = (Button) view;
					// Each digit button brightens on press and dims on release; the digit is
					// recorded only on release.
					if(event.getAction() == MotionEvent.ACTION_DOWN)
							view.setAlpha(1.0f);
					else if(event.getAction() == MotionEvent.ACTION_UP)
					{
						view.setAlpha(0.4f);
						
						// The button's label is parsed as the digit, so every button in the pad
						// container must show a single integer.
						enteredPin.add(Integer.parseInt((String)btn.getText()));
						// After the fourth digit the code is compared: a match unlocks, a mismatch
						// shows a message and clears the stack, and the dots are refreshed either
						// way.
						if(enteredPin.size()>=4)
						{
							if(pinToString(enteredPin).equals(pinValue))
								unlock();
							else
							{
								showMessage("Wrong pin!");
								enteredPin.clear();
							}
						}
						updatePinIndicators();
					}
					return true;
				}
			};
			
			// Collects only exact Button instances inside the pad container, gives them the thin
			// font and the shared listener.
			List<View> views = findViewsByClassName((ViewGroup) rootView.findViewById(R.id.pin_btn_container), Button.class.getName());
			for(View v2 : views) {
				((Button) v2).setTypeface(faceMain);
				v2.setOnTouchListener(pinListener);
			}
		}

		// Central gesture handler: while the control center is open and not being dragged any
		// touch closes it; otherwise down, move, up and other actions are dispatched by whichever
		// drag flag is set.
		outerWrapper.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent e) {
				if(controlCenterOpen && !controlCenterDragging) {
					moveView(controlCenterContainer, 0, screenHeight, true, closeControlCenter);
				} else {
					switch(e.getActionMasked()) {
					case MotionEvent.ACTION_DOWN:
						// A swipe may start only when no other drag is active and the PIN pad is
						// not already showing; the pad is made visible so it can be seen sliding
						// in.
						if(!cameraDragging && !controlCenterDragging && !swipingToPin) {
							swipeDragging = true;
							touchStartX = (int) e.getX();
							if(pinEnabled)
								pinContainer.setVisibility(View.VISIBLE);
						}
						// At the start of a camera drag the locked-screen chrome is forced visible
						// again.
						if(cameraDragging) {
							controlCenterBtn.setVisibility(View.VISIBLE);
							animWrapper.setVisibility(View.VISIBLE);
							slideText.setVisibility(View.VISIBLE);
							rootView.findViewById(R.id.camera_btn).setVisibility(View.VISIBLE);
						}
						break;
					case MotionEvent.ACTION_UP:
						if(cameraDragging) {
							cameraDragging = false;
							// The camera opens once the wallpaper has been pulled up more than 45
							// % of the screen; on a 1920 px screen that is over 864 px, otherwise
							// it eases back down.
							if(cameraDragOffset > screenHeight * 0.45) {
								moveView(innerWrapper, 0, -screenHeight);
								Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						        startActivityForResult(intent, 0);
						        // Hiding the overlay lets the capture activity show; onResume
						        // makes it visible again and onActivityResult resets the
						        // wallpaper.
						        rootView.setVisibility(View.INVISIBLE);
							} else {
								moveView(innerWrapper, 0, 0, true, null);
							}
						} else if(controlCenterDragging) {
							controlCenterDragging = false;
							// The panel stays open when more than 70 % of its height is showing:
							// with screenHeight 1920 and a 600 px panel the visible part must
							// exceed 420 px, meaning a release above top margin 1500.
							if((screenHeight - controlCenterOffset) > controlCenterHeight * 0.7) {
								controlCenterOpen = true;
								moveView(controlCenterContainer, 0, screenHeight - controlCenterHeight, true, null);
							} else {
								moveView(controlCenterContainer, 0, screenHeight, true, closeControlCenter);
							}
						} else if(swipeDragging) {
							swipeDragging = false;
							// A swipe of at least 60 % of the width counts (648 px on a 1080 px
							// screen): it unlocks directly, or with a PIN parks the lock screen
							// one width to the right to reveal the pad.
							if(e.getX() - touchStartX >= screenWidth * 0.6) {
								if(pinEnabled) {
									swipingToPin = true;
									moveView(lockscreenLayout, screenWidth, 0, true, null);
								}
								else
									unlock();
							} else {
								moveView(lockscreenLayout, 0, 0, true, (pinEnabled ? pinHideAction : null));
							}
						}
						break;
					case MotionEvent.ACTION_MOVE:
						// Any finger movement cancels running eased moves so the dragged view
						// follows the finger without fighting an animation.
						animating = false;
						if(cameraDragging) {
							// The pull distance is measured from the bottom edge to the finger,
							// minus half the camera button's height, and clamped at zero so the
							// wallpaper never moves below its rest position.
							cameraDragOffset = (int) (screenHeight - e.getY() - cameraBtn.getHeight() / 2);
							if(cameraDragOffset < 0)
								cameraDragOffset = 0;
							moveView(innerWrapper, 0, -cameraDragOffset);
						} else if(controlCenterDragging) {
							controlCenterOffset = (int) (e.getY() - controlCenterBtn.getHeight() / 2);
							// The panel can be dragged no higher than its fully open position.
							if(controlCenterOffset < screenHeight - controlCenterHeight) {
								controlCenterOffset = screenHeight - controlCenterHeight;
							}
							moveView(controlCenterContainer, 0, controlCenterOffset);
						} else if(swipeDragging) {
							int x = (int) e.getX() - touchStartX;
							// Leftward drags are limited to half a screen width; only rightward
							// drags move the PIN pad and feed the wallpaper ratio.
							if(x < -screenWidth / 2) {
								x = -screenWidth / 2;
							}
							if(x > 0 ) {
								innerWrapper.setRatio(Math.min(screenWidth, Math.max(x, 0)) / (float)screenWidth);
								if(pinEnabled == true)
									moveView(pinContainer, -screenWidth + x, 0);
							}
							moveView(lockscreenLayout, x, 0);
						}
						break;
					// Any other action, such as a cancel, snaps the active drag back without
					// animation and clears its flag.
					default:
						if(cameraDragging) {
							moveView(innerWrapper, 0, 0);
							cameraDragging = false;
						} else if(controlCenterDragging) {
							moveView(controlCenterContainer, 0, screenHeight);
							controlCenterDragging = false;
							controlCenterContainer.setVisibility(View.GONE);
						} else if(swipeDragging) {
							swipeDragging = false;
							if(pinEnabled)
								pinContainer.setVisibility(View.GONE);
							moveView(lockscreenLayout, 0, 0);
						}
					}
				}
				return true;
			}
		});
		
		/* SELECT FONTS */
		 Typeface.createFromAsset(getAssets(), "fonts/HLUL_.ttf");		
		 // The large clock and the AM/PM label use the thin font; the date uses the light font.
		 clockText = (TextView) rootView.findViewById(R.id.clock_big);
         clockText.setTypeface(faceMain);
		 
		 Typeface.createFromAsset(getAssets(), "fonts/Helvetica LT 45 Light.ttf");		        
		 dateText = (TextView) rootView.findViewById(R.id.date);        
		 dateText.setTypeface(lightFont);
		 
		 periodText = (TextView) rootView.findViewById(R.id.period);        
		 periodText.setTypeface(faceMain);
		 
		 if(pinEnabled)
		 {
			 ((TextView) rootView.findViewById(R.id.enter_passcode)).setTypeface(lightFont);
			 ImageView cancelBtn=(ImageView) rootView.findViewById(R.id.cancel_btn);
			 // Cancel on the PIN pad reuses Back handling, which clears the digits and slides the
			 // lock screen home.
			 cancelBtn.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						onBackPressed();
					}
				});
		 }
		 
		 Typeface.createFromAsset(getAssets(), "fonts/Helvetica LT 55 Roman.ttf");
	     //slide text
	     slideText=(TextView) rootView.findViewById(R.id.slide_text);
	     slideText.setTypeface(lightFont);
         
     	 final ImageView airBtn = (ImageView) rootView.findViewById(R.id.air_btn);
         // Below SDK 17 it writes the airplane setting, broadcasts the change and flips the
         // button; on newer SDK levels it opens airplane-mode settings in a new task and hides the
         // overlay so that screen is visible.
         airBtn.setOnClickListener(new OnClickListener() {
             
             @Override
             public void onClick(View v) {
                 // Change the system setting
                 Settings.System.putInt(getContentResolver(),Settings.Global.AIRPLANE_MODE_ON,v.isSelected()?0:1);                              
                 // Post an intent to reload
                 if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
                     Intent intent = new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED);
                     //Need to send to state
                     intent.putExtra("state", !v.isSelected());
                     sendBroadcast(intent);                     
                     v.setSelected(v.isSelected()?false:true);
                 }
                 else {//hop to settings
                 	Intent intent = new Intent(Settings.ACTION_AIRPLANE_MODE_SETTINGS);
                 	intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                 	startActivity(intent);
                 	rootView.setVisibility(View.INVISIBLE);
                 }
             }
         });
         // Initial selection mirrors the current airplane setting, with 0 assumed when absent.
         airBtn.setSelected(Settings.System.getInt(getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) == 1);
         
         final WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
         final ImageView wifiBtn = (ImageView) rootView.findViewById(R.id.wifi_btn);
         // Any Wi-Fi state other than enabled, including a transition in progress, is treated as
         // off, so a tap turns Wi-Fi on.
         wifiBtn.setOnClickListener(new OnClickListener() {
             
             @Override
             public void onClick(View v) {
                 // Change the system setting
             	if(wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED)
             	{
             		wifiManager.setWifiEnabled(false);
             		v.setSelected(false);
             	}
             	else
             	{
             		wifiManager.setWifiEnabled(true);
             		v.setSelected(true);
             	}
                 
             }
         });
         
         wifiBtn.setSelected(wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED);
         
     	final ImageView btBtn = (ImageView) rootView.findViewById(R.id.bt_btn);
     	// On a device without Bluetooth the default adapter is null, so the isEnabled call below
     	// throws inside this try and the button is hidden.
     	try {
		    final BluetoothAdapter defaultAdapter = BluetoothAdapter.getDefaultAdapter();
	         btBtn.setOnClickListener(new OnClickListener() {
	             
	             @Override
	             public void onClick(View v) {
	                 // Change the system setting
	             	if(defaultAdapter.isEnabled())
	             	{
	             		defaultAdapter.disable();
	             		v.setSelected(false);
	             	}
	             	else
	             	{
	             		defaultAdapter.enable();
	             		v.setSelected(true);
	             	}
	                 
	             }
	         });
	         
	         btBtn.setSelected(defaultAdapter.isEnabled());
     
		}
		catch(Exception e) {
		    btBtn.setVisibility(View.GONE);
		}
     	 
		final AudioManager audioManager = (AudioManager) getBaseContext().getSystemService(Context.AUDIO_SERVICE);
        final ImageView silentBtn = (ImageView) rootView.findViewById(R.id.silent_btn);
        // Normal ringer switches to silent; silent or vibrate switches back to normal.
        silentBtn.setOnClickListener(new OnClickListener() {
             
            @Override
            public void onClick(View v) {
                // Change the system setting
            	if(audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL)
            	{
            		audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
            		v.setSelected(true);
            	}
            	else
            	{
            		audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
            		v.setSelected(false);
            	}
            }
        });
         
        // Vibrate also counts as silent for the button's initial state, matching the toggle logic.
        silentBtn.setSelected(audioManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT || audioManager.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE);

        SeekBar brightnessSlider = (SeekBar) rootView.findViewById(R.id.brightness_slider);
        brightnessSlider.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
	        	// Progress 0..100 becomes 0.01..1.0; a floor of 0.01 keeps the screen from going
	        	// fully dark at zero.
	        	float b = Math.max(0.01f, progress / 100.0f);
				try {
					if(Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE) != Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL) {
						Settings.System.putInt(
								getContentResolver(),
								Settings.System.SCREEN_BRIGHTNESS_MODE,
								Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
					}
					// The system brightness is written as 0..255, so progress 50 stores 127, and
					// the same fraction is applied to this window at once; automatic mode is
					// switched to manual first so the value takes effect.
					Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, (int) (b * 255));
					WindowManager.LayoutParams lp = getWindow().getAttributes();
					lp.screenBrightness = b;
					getWindow().setAttributes(lp);
				} catch (SettingNotFoundException e) {
				}
	        }
	
	        @Override
	        public void onStartTrackingTouch(SeekBar seekBar) {
	
	        }
	
	        @Override
	        public void onStopTrackingTouch(SeekBar seekBar) {
	
	        }
   		});
         
   		try {
			// The slider reflects the stored brightness only in manual mode: a value of 128 shows
			// as 50.
			if(Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE) == Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL) {
		        int brightness = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
		        brightnessSlider.setProgress((int) ((brightness / 255.0f) * 100.0f));
			}
		} catch (SettingNotFoundException e) {
		}
		

		ImageView flashBtn = (ImageView) rootView.findViewById(R.id.flash_btn);
        // Toggles the torch through the camera flash; the camera is opened on demand and released
        // when the torch goes off, so it is held only while lit.
        flashBtn.setOnClickListener(new OnClickListener() {
        	
        	public boolean isTorchOn(Context context) {
        	    return camera != null && Camera.Parameters.FLASH_MODE_TORCH.equals(camera.getParameters().getFlashMode());
        	}
            @Override
            public void onClick(View v) {
            	if(getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
                	 if(camera == null) {
                		 // Reuses an already open camera; a fresh open happens only after a
                		 // previous off-tap released and cleared it.
                		 camera = Camera.open();
                	 }
                     if(!isTorchOn(v.getContext())) {
                    	 v.setSelected(true);
                    	 Camera.Parameters params = camera.getParameters();
                         params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                         camera.setParameters(params);
                         // The preview is started along with torch mode so the flash mode takes
                         // effect.
                         camera.startPreview();
                     } else {
                    	 v.setSelected(false);
                    	 try {
	                         Camera.Parameters params = camera.getParameters();
	                         params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
	                         camera.setParameters(params);
	                         camera.stopPreview();
                    	 } finally {
                    		 // Released in finally so the camera is freed even if switching the
                    		 // flash off throws; clearing the field lets isTorchOn report off.
                    		 camera.release();
                    		 camera = null;
                    	 }
                     }
            	} else {
            		showMessage("Flash not available");
            	}
            }
        });
        
        ImageView cameraBtn2 = (ImageView) rootView.findViewById(R.id.camera_btn2);
        cameraBtn2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            	// Closes the control center instantly before launching the capture activity so the
            	// panel is already gone when the overlay returns.
            	moveView(controlCenterContainer, 0, screenHeight, false, closeControlCenter);
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		        startActivityForResult(intent, 0);
                rootView.setVisibility(View.INVISIBLE);
            }
        });
        ImageView calcBtn=(ImageView)rootView.findViewById(R.id.calc_btn);
        calcBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try{
					PackageManager pm=getPackageManager();
					List<PackageInfo> packs = pm.getInstalledPackages(PackageManager.GET_ACTIVITIES);
					// Launches the first installed package whose lower-cased name contains
					// "calcul" and has a launch intent; if none is found or the scan throws, a
					// message is shown instead.
					for(PackageInfo pack:packs)
					if(pack.packageName.toLowerCase(Locale.ENGLISH).contains("calcul"))
					{
						Intent i=pm.getLaunchIntentForPackage(pack.packageName);
						if(i!=null) {
							startActivity(i);
						
							moveView(controlCenterContainer, 0, screenHeight, false, closeControlCenter);
							rootView.setVisibility(View.INVISIBLE);
							return;
						}
					}
				}
				catch(Exception e)
				{
					//nothing
				}
				showMessage("No calculator app found.");
			}
		});
        final ImageView stopwatchBtn=(ImageView)rootView.findViewById(R.id.stopwatch_btn);
        stopwatchBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try{
					PackageManager pm=getPackageManager();
					List<PackageInfo> packs = pm.getInstalledPackages(PackageManager.GET_ACTIVITIES);
					// Same search as the calculator button, keyed on "clock" in the package name.
					for(PackageInfo pack:packs)
					if(pack.packageName.toLowerCase(Locale.ENGLISH).contains("clock"))
					{
						Intent i=pm.getLaunchIntentForPackage(pack.packageName);
						if(i!=null) {
							startActivity(i);
							moveView(controlCenterContainer, 0, screenHeight, false, closeControlCenter);
							rootView.setVisibility(View.INVISIBLE);
							return;
						}
					}
				}
				catch(Exception e)
				{
					//nothing
				}
				showMessage("No clock app found.");
			}
		});
        
        // Posted so button widths are measured; both rows of four buttons use the width of the
        // airplane button with equal gaps.
        airBtn.post(new Runnable() {
			
			@Override
			public void run() {
				int ow=airBtn.getWidth();
				// The gap is the leftover width split five ways: with screenWidth 1080 and 160 px
				// buttons, pad is 88 and the buttons sit at 88, 336, 584 and 832.
				int pad=((screenWidth-ow*4)/5);
				airBtn.setX(pad);
				wifiBtn.setX(ow+pad*2);
				btBtn.setX(ow*2+pad*3);
				silentBtn.setX(ow*3+pad*4);
				
				flashBtn.setX(pad);
				cameraBtn2.setX(ow*3+pad*4);
				calcBtn.setX(ow*1+pad*2);
				stopwatchBtn.setX(ow*2+pad*3);
			}
		});

        app = (MyApplication) getApplication();
        // Marks the overlay as showing; unlock clears it and onDestroy checks it before removing
        // the view.
        app.lockscreenActive = true;

		// Initiate flurry for usage stats
        FlurryAgent.init(this, "YOUR_FLURRY_API_KEY");
	}

	 /**
	  * Posts animateFrames to the UI thread every 90 ms until the activity is finishing; an
	  * interrupt also ends the loop.
	  */
	 public class AnimationThread extends Thread {
		@Override
		public void run() {
            final Activity me = IphoneLockscreenActivity.this;
			try {
                while(!me.isFinishing()) {
					me.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							animateFrames();
						}
					});
					
					Thread.sleep(90);
                }
			} catch(InterruptedException e) {
			}
		}
	}
	
	/**
	 * Refreshes the clock on the UI thread, then sleeps until just past the next whole minute,
	 * stopping once the activity is finishing.
	 */
	public class ClockThread extends Thread {
		@Override
		public void run() {
            final Activity me = IphoneLockscreenActivity.this;
			try {
                while(!me.isFinishing()) {
					me.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							updateClock();
						}
					});
					// Sleeps the rest of the current minute plus one second: at 45 s past the
					// minute, 60000 - 45000 + 1000 = 16000 ms, waking at 1 s past the next minute.
					Thread.sleep((60000 - (new Date().getTime() % 60000)) + 1000);
                }
			} catch(InterruptedException e) {
			}
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Releases the helper, the camera if the torch is still lit, and the overlay if unlock has
		// not already removed it.
		helper.release();
		if (camera != null) camera.release();
		if (app.lockscreenActive) windowManager.removeView(rootView);
		state = -1;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The Menu key is consumed so it has no effect while locked.
		if(keyCode == KeyEvent.KEYCODE_MENU) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Asks the system to dismiss the keyguard and show this activity over it, then disables
		// the keyguard, so the system lock screen does not appear beneath this one.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD, WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED, WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		KeyguardManager.KeyguardLock lock = ((KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE)).newKeyguardLock("keyguard");
		lock.disableKeyguard();

		state = 0;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// Restores the overlay hidden before launching the camera, settings or other apps.
		rootView.setVisibility(View.VISIBLE);
		KeyguardManager.KeyguardLock lock = ((KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE)).newKeyguardLock("keyguard");
		lock.disableKeyguard();
		state = 1;
		// Worker threads end when interrupted or when the activity finishes, so each is restarted
		// here if dead; if still alive, the display is refreshed immediately instead.
		if(clockThread == null || !clockThread.isAlive()) {
			clockThread = new ClockThread();
			clockThread.start();
		} else {
			updateClock();
		}
		
		if( animThread == null || !animThread.isAlive()) {
			animThread = new AnimationThread();
			animThread.start();
		}
		else
		{
            animateFrames();
		}
		
	}
	
	@Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if(hasFocus)
            onFocusGained();
    }
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Returning from the capture activity puts the wallpaper back at its rest position after
		// the camera drag moved it up.
		moveView(innerWrapper, 0, 0);
	}
	
	@Override
    protected void onStart() {
            super.onStart();
            // The analytics session is opened in onStart and closed in onStop, so the two calls
            // stay paired.
            FlurryAgent.onStartSession(this);
    }
 
    @Override
    protected void onStop() {
            super.onStop();
            FlurryAgent.onEndSession(this);
    }
}
