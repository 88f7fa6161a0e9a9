/*
 * Represents one launcher cell: an inflated frame holding either an app icon or a folder preview,
 * a text label and a hidden delete button. bind is the entry point. It stores the AppInfo, derives
 * row and column, and picks a launch intent through a chain of action and title checks in which
 * later matches replace earlier ones. It then calls setupViews, which builds the content, sizes
 * the frame and creates the delete button. cellWidth, cellHeight, iconWidth and iconHeight must be
 * set before bind, because the content and the delete button read them. Two background threads
 * fetch remote text: one sets the music icon's intent, the other fills the shared static
 * offerLinks, and both cache their results in the home preferences.
 */
package com.daldalin.launcher.launch;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.app.FragmentManager;
import android.telephony.TelephonyManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daldalin.launcher.MyApplication;
import com.daldalin.launcher.R;
import com.daldalin.launcher.data.AppInfo;
import com.daldalin.launcher.common.AnimationPrefs;
import com.daldalin.launcher.common.IdleAnimation;
import com.daldalin.launcher.common.ShakeAnimation;
import com.daldalin.launcher.common.ZoomAnimation;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;

/**
 * Icon
 */
public class IconLayout extends FrameLayout {
	public FragmentManager support;
	/**
	 * Shared by all instances; bind points it at the most recently bound icon whose action is the
	 * music-player action.
	 */
	public static IconLayout musicIcon;
	/**
	 * Shared by all instances; bind points it at the most recently bound icon whose action is
	 * boost_widget.
	 */
	public static IconLayout boostIcon;
	/**
	 * Context
	 */
	public Context context;

	/**
	 * Set by getIconContent when it builds a folder preview; setFolder can overwrite it.
	 */
	private boolean isFolder;

	public ViewGroup innerWrapper = null;
	public ViewGroup outerWrapper = null;
	public AppIconView appIconView;
	private ShakeAnimation shakeAnimation;
	private ZoomAnimation zoomAnimation;
	private IdleAnimation idleAnimation;

	public int iconWidth;
	public int iconHeight;
	public int cellWidth;
	public int cellHeight;

	

	/**
	 * Trimmed comma-separated entries filled by getOffersLinks on a background thread; null until
	 * a fetch or a cached value succeeds.
	 */
	public static String[] offerLinks;
	/**
	 * Delete button
	 */
	public ImageView deleteButton;

	/**
	 * The parent fragment
	 */
	public IconContainer iconFragment;

	/**
	 * Launch intent
	 */
	public Intent launchIntent;

	/**
	 * Whether launch intent is set
	 */
	public boolean hasLaunchIntent;

	/** App info for the icon */
	public AppInfo appInfo;

	/**
	 * Grid position that bind derives from appInfo.position, with four columns per row.
	 */
	public int column, row;

	/** Whether the icon is selected */
	public Boolean selected = false;

	/** When re-arranging icon, indicate that this icon has been moved if true, pages will update accordingly */
	public boolean moved = false;

	/** For re-arranging icons, indicate that this icon has been removed if true, pages will update accordingly */
	public boolean removed = false;

	/** If the icon is hidden due to an animation of opening or closing a folder */
	public boolean animating = false;

	public IconLayout(Context context) {
		super(context);
	}

	public IconLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public IconLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}


	/**
	 * Fetches the music app package from the server (falling back to the cached value) and sets the icon's
	 * launch intent: the installed app, its Play Store page, or the default music player.
	 */
	public static void openMusicPlayer(final IconLayout i) {
		// The work runs off the main thread because it opens a network stream, and the intent is
		// applied to the icon from that thread when it finishes.
		Thread fetchMusicApp = new Thread(new Runnable() {

			@Override
			public void run() {
				String line = null;
				BufferedReader reader = null;
				StringBuilder builder = new StringBuilder();

				try {
					URL url = new URL("https://pastebin.com/raw.php?i=MUSIC_PASTE_ID");
					reader = new BufferedReader(new InputStreamReader(url.openStream()));

					if (reader != null) {
						while((line=reader.readLine())!=null) {
							builder.append(line+"\n");
						}
						reader.close();
					}
				} catch(Exception e) {
					// A null builder marks the fetch as failed, so the cached package is used
					// below.
					builder = null;
					try { if (reader != null) reader.close(); } catch (Exception closing) { }
				}

				// The literal string "null" means no package is known, both as this default and as
				// the preferences fallback; in that case the generic music-player intent is used.
				String musicPackage = "null";
				if(reader != null && builder != null) {
					// A response of five characters or fewer counts as empty and falls back to the
					// cache; only a longer response replaces the stored music_link value.
					if(builder.length() > 5) {
						musicPackage = builder.toString().trim();
						MyApplication.getInstance().home.prefs.edit().putString("music_link", musicPackage).commit();
					}
					else {
						musicPackage = MyApplication.getInstance().home.prefs.getString("music_link", "null");
					}
				}
				else {
					musicPackage = MyApplication.getInstance().home.prefs.getString("music_link", "null");
				}

				if(musicPackage.equals("null"))  {
					Intent intent = new Intent(MediaStore.INTENT_ACTION_MUSIC_PLAYER);
					i.setActivity(intent);
				}
				else {
					// An installed package gets its own launch intent; otherwise the icon opens
					// the package's store page through a market URI.
					boolean appInstalled = isPackageInstalled(musicPackage);
					if(appInstalled) {

						Intent launch = MyApplication.getInstance().home.getPackageManager().getLaunchIntentForPackage(musicPackage);
						i.setActivity(launch);
					}
					else {

						try {
							// Launch app on Google play store
							i.setActivity(new Intent(Intent.ACTION_VIEW)
									.setData(Uri.parse("market://details?id=" + musicPackage)));
						} catch (Exception e) {
							Intent intent = new Intent(MediaStore.INTENT_ACTION_MUSIC_PLAYER);
							i.setActivity(intent);
						}
					}
				}
			}
		});

		fetchMusicApp.start();
	}
	
	/**
	 * Returns false only on NameNotFoundException; any other exception thrown by the lookup
	 * propagates to the caller.
	 */
	public static boolean isPackageInstalled(String packagename) {
	    PackageManager pm = MyApplication.getInstance().home.getPackageManager();
	    boolean app_installed = false;
	    try {
	           pm.getPackageInfo(packagename, PackageManager.GET_META_DATA);
	           app_installed = true;
	    } catch (PackageManager.NameNotFoundException e) {
	           app_installed = false;             
	           }
	    return app_installed ;
	}


	/**
	 * Creates the icon content: a folder preview for folders, otherwise the app icon view
	 * @return the icon
	 */
	private View getIconContent() {

		View content;

		// A folder gets an IconPage built from the cell sizes, icon sizes and folder pages.
		// Anything else gets an AppIconView, whose reference setupViews later needs for the offers
		// animation.
		if (appInfo.type == AppInfo.TYPE_FOLDER) {
			content = new IconPage(getContext(), cellWidth, cellHeight, iconWidth, iconHeight, appInfo.folderPages);
			((IconPage)content).setSupport(support);
			isFolder = true;
			outerWrapper = (ViewGroup) findViewById(R.id.icon_container);
		} else {
			content = new AppIconView(getContext());
			((AppIconView)content).cellWidth = cellWidth;
			((AppIconView)content).cellHeight = cellHeight;
			((AppIconView)content).bind(appInfo);
			isFolder = false;
			appIconView = (AppIconView) content;
		}

		return content;
	}

	/**
	 * Setup the views for the icon and text
	 */
	protected void setupViews() {
		// The icon_container view must exist in the inflated layout. The content is added to it,
		// and then the frame is resized to the icon size.
		ViewGroup frame = (ViewGroup)findViewById(R.id.icon_container);
		frame.addView(getIconContent());

		ViewGroup.LayoutParams params = frame.getLayoutParams();
		params.width = iconWidth;
		params.height = iconHeight;
		frame.setLayoutParams(params);

		// innerWrapper must be looked up before ensureDeleteButton runs, because the button is
		// added into it.
		innerWrapper = (ViewGroup) findViewById(R.id.inner_wrapper);

		ensureDeleteButton();

		// Reapplies the cell size as this view's layout params; it also resets iconWidth and
		// iconHeight from the launcher config.
		setCellSize(cellWidth, cellHeight);
		// Animated offers icon
		if(appInfo.action.equals("offers_links_intent")) {
			// The offers icon swaps its image for an animated background. This relies on
			// appIconView being set, so the offers item must not be a folder.
			appIconView.setImageDrawable(null);
			appIconView.setBackgroundResource(R.drawable.icon_animation);
			ViewTreeObserver vto = appIconView.getViewTreeObserver();
			if (vto.isAlive()) {
			    // The animation starts on the first layout pass, and the listener then removes
			    // itself so it fires only once.
			    vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			        @SuppressLint("NewApi")
					@Override
			        public void onGlobalLayout() {
			            // Start the animation
			        	try {
			        		((AnimationDrawable) appIconView.getBackground()).start();
			        	} catch(Exception e) {}

			            // removeGlobalOnLayoutListener is the pre-API-16 name of the same removal
			            // call.
			            if (Build.VERSION.SDK_INT < 16) {
			            	appIconView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
			            } else {

			            	appIconView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
			            }
			        }
			    });
			}
			// A new fetch starts every time an offers icon is bound.
			getOffersLinks();
		}
	}

	public void setCellSize(int width, int height)
	{

		// The icon size always comes from the config, overriding any value the caller assigned.
		iconWidth = iconHeight = Home.getLauncherConfig().getIconSize();

		cellWidth = width;
		cellHeight = height;

		setLayoutParams(new RelativeLayout.LayoutParams(cellWidth, cellHeight));
	}

	/**
	 * Returns the package name for the launch intent
	 * @return the package name for the launch intent
	 */
	public String getPackageName() {
		String packageName = "";
		// Returns an empty string when there is no intent or the intent has no explicit component,
		// for example action-only intents such as ACTION_DIAL.
		if (launchIntent != null) {
			ComponentName cn = launchIntent.getComponent();
			if (cn != null) {
				packageName = cn.getPackageName();
			}
		}
		return packageName;
		
	}

	public final void setLauncherComponent(ComponentName component, int flags) {
		// Builds an explicit launcher intent; unlike setActivity, it does not set hasLaunchIntent.
		launchIntent = new Intent(Intent.ACTION_MAIN);
		launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		launchIntent.setComponent(component);
		launchIntent.setFlags(flags);
	}

	public final void setActivity(Intent launchIntent) {
		this.launchIntent = launchIntent;
		hasLaunchIntent = true;
	}


	/**
	 * "Binds" the icon to a specific app
	 * @param info the app info
	 */
	public void bind(AppInfo info) {
		appInfo = info;

		setTag(R.string.view_appinfo, this);

		// Turn off sound effects
		setSoundEffectsEnabled(false);

		// Add label
		TextView titleView = (TextView) this.findViewById(R.id.label);
		titleView.setText(appInfo.title);

		if(iconFragment != null && iconFragment.hidesLabels())
			titleView.setVisibility(INVISIBLE);

		// Assumes a 1-based position. Position 1 gives row 0, column 0, and position 6 gives row
		// 1, column 1. Position 0 gives row 0, column -1, because Java keeps the sign of the
		// remainder.
		int row = (appInfo.position-1)/4;
		int column = (appInfo.position-1) % 4;

		this.row = row;
		this.column = column;

		// Set the component of the launch intent
		if(appInfo.action.equals("startapp")){
				setActivity(new Intent("android.intent.action.SHOW_CUSTOM_AD").putExtra("type","startapp"));
		}
		else{
			setLauncherComponent(new ComponentName(appInfo.packageName, appInfo.className),
					Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		}


		if(appInfo.action.equals("searchmobileonline_intent")){
			setActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse("http://www.searchmobileonline.com/?pubid=YOUR_PUB_ID")));
		}
		// Title checks are exact and case-sensitive, except the chrome check, which ignores case.
		if(appInfo.title.equals("Search")) {
			setActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse("http://www.searchmobileonline.com/?pubid=YOUR_PUB_ID")));
		}

		if(appInfo.title.equals("App Store")) {
			setActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse("https://play.google.com/store/apps/developer?id=Sample+Labs")));
		}

		if(appInfo.action.equals(MediaStore.INTENT_ACTION_MUSIC_PLAYER)) {
			musicIcon = this;
		}

		if((appInfo.title.equalsIgnoreCase("chrome")) || (appInfo.action.equalsIgnoreCase("chrome_intent"))) {
			 setActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.google.com")));
		}

		// String.matches must match the whole action, hence the trailing .* so any suffix is
		// accepted. A device without telephony gets the same custom intent as startapp.
		if(appInfo.action.matches("com\\.google\\.android\\.phone.*")) {
			if(((TelephonyManager)Home.instance.getSystemService(Context.TELEPHONY_SERVICE)).getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
				setActivity(new Intent("android.intent.action.SHOW_CUSTOM_AD").putExtra("type","startapp"));
			}
			else {
				setActivity(new Intent(Intent.ACTION_DIAL));
			}
		}

		if(appInfo.action.matches("com\\.google\\.android\\.gm.*")){
			Intent email_intent = null;
			// From API 15 the icon opens the app chosen for CATEGORY_APP_EMAIL; older versions
			// send an empty message with a plain/text type.
			if (Build.VERSION.SDK_INT >= 15) {
				email_intent = new Intent(Intent.ACTION_MAIN);
				email_intent.addCategory(Intent.CATEGORY_APP_EMAIL);
			} else {
				email_intent = new Intent(Intent.ACTION_SEND);
				email_intent.setType("plain/text");
				email_intent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{""});
				email_intent.putExtra(android.content.Intent.EXTRA_SUBJECT, "");
				email_intent.putExtra(android.content.Intent.EXTRA_TEXT, "");
			}
			setActivity(email_intent);
		}


		if(appInfo.action.equals("boost_widget")){
			boostIcon = this;
		}
		// The tag is set after every check, so it reflects the final intent's component package.
		setTag(R.string.view_package, getPackageName());
		// Runs last because it reads appInfo and the cell and icon sizes.
		setupViews();
	}

	public void setLabelVisible(Boolean visible) {
		TextView label = (TextView) findViewById(R.id.label);

		if(visible == false)
		{
			label.setVisibility(INVISIBLE);
		}
		else {
			label.setVisibility(VISIBLE);
		}
	}

	/**
	 * Set the position of the delete button to correspond with the icon
	 */
	public void positionDeleteButton() {
		// Place the delete button at the icon's corner
		float cornerX;
		float cornerY;

		// Integer division happens before the float conversion. With cellWidth 120, iconWidth 80
		// and a 30-pixel button: 40/2 - 15 = 5. With cellHeight 150, iconHeight 80 and a 20-pixel
		// label: 150 - (80+20+15) = 35. Measured sizes are zero until the views have been
		// measured.
		cornerX = ((cellWidth - iconWidth) / 2) - ((deleteButton.getMeasuredWidth() / 2));

		cornerY = cellHeight - (iconHeight + findViewById(R.id.label).getMeasuredHeight() + (deleteButton.getMeasuredHeight() / 2));

		deleteButton.setX(cornerX);
		deleteButton.setY(cornerY);
		deleteButton.setVisibility(VISIBLE);
	}

	public void hideDeleteButton() {
		deleteButton.setVisibility(INVISIBLE);
	}

	/**
	 * Create the delete button for the icon if it has not been created yet
	 */
	public void ensureDeleteButton()
	{
		// The button is created only once, so its image size uses the cellWidth at first creation.
		// Only app icons get the image; other types get an empty ImageView.
		if(deleteButton == null)
		{
			deleteButton = new ImageView(getContext());
			context = getContext();

			if(appInfo.type == AppInfo.TYPE_APP) {
				Drawable deleteDrawable = getResources().getDrawable(R.drawable.deleteicon);
				deleteDrawable.setBounds(0, 0, cellWidth / 3, cellWidth / 3);
				Bitmap bitmap = Bitmap.createBitmap(cellWidth / 3, cellWidth / 3, Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(bitmap);
				deleteDrawable.draw(canvas);
				Drawable bd = new BitmapDrawable(context.getResources(), bitmap);
				bd.setBounds(0, 0, cellWidth / 3, cellWidth / 3);
				deleteButton.setImageDrawable(bd);
			}
			final IconLayout icon = this;
			deleteButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Asks the system to uninstall the package resolved from the launch intent;
					// the click does nothing when there is no intent.
					if (icon.launchIntent != null) {
						String actualPackageName = AppIconView.resolvePackageName(icon.launchIntent, icon.hasLaunchIntent);
						Uri packageURI = Uri.parse("package:" + actualPackageName);
						Intent intent = new Intent(Intent.ACTION_DELETE, packageURI);
						icon.context.startActivity(intent);
					}
				}
			});

			// Make button invisible for now
			innerWrapper.addView(deleteButton);

			deleteButton.setVisibility(INVISIBLE);
		}
	}

	/**
	 * Plays the user's selected idle animation
	 */
	public void playIdleAnimation() {
		// Compares the preference by string, and any value other than shake or zoom falls back to
		// the idle animation. Each field keeps only the latest animation of its kind.
		if(AnimationPrefs.animationType.equals("value_shake"))
		{
			shakeAnimation = AnimationPrefs.getInstance().createShake(getInnerWrapper());
			getInnerWrapper().startAnimation(shakeAnimation);
		}
		else if(AnimationPrefs.animationType.equals("value_zoom"))
		{
			zoomAnimation = AnimationPrefs.getInstance().createZoom(getInnerWrapper());
			getInnerWrapper().startAnimation(zoomAnimation);
		}
		else
		{
			idleAnimation = AnimationPrefs.getInstance().createIdle(getInnerWrapper());
			getInnerWrapper().startAnimation(idleAnimation.animation);
		}

	}

	public boolean isFolder() {
		return isFolder;
	}

	/**
	 * Only valid when the container is an AppsPage. With any other container the cast throws
	 * ClassCastException.
	 */
	public void removeSelf() {
		((AppsPage) this.getIconFragment()).detachIcon(this);
	}

	public IconContainer getIconFragment() {
		return iconFragment;
	}
	public ViewGroup getInnerWrapper() {
		return innerWrapper;
	}
	public void setFolder(boolean isFolder) {
		this.isFolder = isFolder;
	}

	public void setIconFragment(IconContainer iconFragment)
	{
		this.iconFragment = iconFragment;
	}

	public void getOffersLinks() {
		// Runs off the main thread. A non-empty body is split on commas and trimmed, and the raw
		// string is cached under offers_string.
		Thread getOffersThread = new Thread(new Runnable() {

			@Override
			public void run() {

				Log.d("intent", "getoffers");
				OkHttpClient client = new OkHttpClient();

				Request request = new Request.Builder()
				      .url("https://pastebin.com/raw.php?i=OFFERS_PASTE_ID")
				      .build();

				String str = null;
				try {
					str = client.newCall(request).execute().body().string();
				} catch (IOException e) {
				}

				// On an empty body or an IOException, the cached string is used instead. The
				// literal "null" means nothing is cached, and offerLinks is then left as it was.
				if(str != null && !str.equals("")) {
					
					Log.d("intent","here str=" + str);

					offerLinks = str.split(",");
					for(int i=0;i<offerLinks.length;i++) {
						offerLinks[i] = offerLinks[i].trim();
						Log.d("intent", "ooff"+offerLinks[i]);
					}
					MyApplication.getInstance().home.prefs.edit().putString("offers_string", str).commit();
				}
				else {
					try {
						String cachedOffers = MyApplication.getInstance().home.prefs.getString("offers_string", "null");

						if(cachedOffers.equals("null")) {

						}
						else {
							offerLinks = cachedOffers.split(",");
							for(int i=0;i<offerLinks.length;i++) {
								offerLinks[i] = offerLinks[i].trim();
							}
						}

					} catch(Exception e) {

					}

				}

			}
		});

		getOffersThread.start();

	}
}
