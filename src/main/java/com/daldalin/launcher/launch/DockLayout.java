package com.daldalin.launcher.launch;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.ClipData;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.daldalin.launcher.MyApplication;
import com.daldalin.launcher.R;
import com.daldalin.launcher.data.AppInfo;
import com.daldalin.launcher.launch.drag.FolderDragListener;
import com.daldalin.launcher.launch.drag.IconClickListener;
import com.daldalin.launcher.launch.drag.IconDragListener;
import com.daldalin.launcher.launch.drag.IconLongClickListener;
import com.daldalin.launcher.launch.drag.IconTouchListener;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Layout for a 4-grid fragment
 */
public class DockLayout extends RelativeLayout implements IconContainer
{
    /**
     * Whether icons should be automatically arranged
     */
    public boolean autoArrange = true;

    /** Whether icons on layout can be dragged */
    private boolean canDragIcons = true;

    public boolean showLabels = true;

    /**
     * Width of one dock slot: a quarter of the screen width, set by layoutIcons. For example, a
     * 1080 px wide screen gives 270 px cells.
     */
    private int cellSize;

    private int iconHeight;

    public ArrayList<AppInfo> apps = new ArrayList<AppInfo>();

    /**
     * Icons in left-to-right slot order. List position is the slot for indexOfIcon, insertIcon and
     * arrangeIcons. It is null until layoutIcons has run, so only showIcons may be called before
     * the first reload.
     */
    private List<IconLayout> icons;

    public DockLayout(Context context) {
        super(context);
    }
    public DockLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public DockLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    /**
     * Builds one icon per app of the stored dock and adds it to the dock. Views are only
     * added, never removed, so callers clear the children first, as reload does. width and height
     * are not read.
     */
    private void layoutIcons(int width, int height)
    {
        // The lines below read the launcher config, so layout sizes are computed first when there
        // is no config yet.
        if(Home.getLauncherConfig() == null)
        {
            MyApplication.getInstance().home.computeLayoutSizes();
        }

        cellSize = Home.getLauncherConfig().getScreenWidth() / 4;

        // Icon cell height is 90% of the dock height resource.
        iconHeight = (int) (getResources().getDimension(R.dimen.dock_height) * 0.9);

        setClipChildren(false);

        LayoutInflater inflater = LayoutInflater.from(getContext());

        final MyApplication app = MyApplication.getInstance();

        // The stored dock. With no layout data or no dock, apps keeps whatever list it held
        // before.
        if(app.getLayoutData() != null) {
            if(app.getLayoutData().dock != null && app.getLayoutData().dock.size() > 0) {
                apps = app.getLayoutData().dock.get(0).apps;
            }
        }

        List<AppInfo> infos = apps;
        icons = new LinkedList<>();

        // count stays 0 for a null or empty list, so no icons are added.
        int count = 0;

        if(infos != null)
        {
            if (infos.size() > 0) {
                count = infos.size();
            }
        }

        // Add all the apps of the dock
        for (int i = 0; i < count; i++) {
                // Generate View
                IconLayout icon = (IconLayout) inflater.inflate(R.layout.applicationnew, this, false);
                // Sizes and the container must be set before bind, which builds the views from
                // these sizes and checks the container's label setting.
                icon.cellWidth = cellSize;
                icon.cellHeight = iconHeight;
                icon.iconWidth = icon.iconHeight = Home.getLauncherConfig().getIconSize();
                icon.setIconFragment(this);

                icon.bind(infos.get(i));

                // Add to the dock
                addView(icon);
                icons.add(icon);

                icon.setOnLongClickListener(new IconLongClickListener(this));
                icon.setOnClickListener(new IconClickListener(null));
                icon.setOnDragListener(new FolderDragListener());
                icon.setOnTouchListener(new IconTouchListener());
        }

        // Leave edit mode on touch when icons can't be dragged
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(!canDrag()) {
                    if (app.home.isLocked) {
                        app.home.iconLayout.getIconFragment().closeOpenFolder();
                    }
                }
                // Every touch on the dock background is consumed.
                return true;
            }
        });

        setTag(this);
        setOnDragListener(new IconDragListener());
    }

    @Override
    public boolean hidesLabels() {
        return false;
    }

    @Override
    public boolean canAcceptDrop() {
        // The dock has four slots, so a fifth icon is refused.
        return icons.size() < 4;
    }

    @Override
    public boolean isFolderPage() {
        return false;
    }

    @Override
    public boolean isDock() {
        return true;
    }

    @Override
    public boolean canDrag() {
        return canDragIcons;
    }

    @Override
    public boolean isActive() {
        return true;
    }

    @Override
    public int indexOfIcon(IconLayout icon) {
        for(int i = 0; i < icons.size(); i++) {
            // Matches by identity, not equals.
            if(icons.get(i) == icon) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public IconLayout mergeIcons(ArrayList<IconLayout> validIcons) {
        return null;
    }

    /**
     * Clearing the views first keeps icons from being added twice. The rebuilt icons are then
     * animated into their centred slots.
     */
    public void reload()
    {
        removeAllViews();
        layoutIcons(0, 0);
        arrangeIcons();
    }

    @Override
    public void moveIcon(int w, int h) {
        arrangeIcons();
    }

    public void removeApp(final AppInfo app) {
        for (int i = 0; i < icons.size(); i++) {
            // Only the first icon with a matching package is removed. The icon itself is captured
            // now and detached when the 200 ms shrink animation ends.
            if(icons.get(i).appInfo.packageName.equals(app.packageName)) {
                final IconLayout removed = icons.get(i);
                final ObjectAnimator iconScaleXAnimation = ObjectAnimator.ofFloat(icons.get(i), "scaleX", 0f);
                final ObjectAnimator iconScaleYAnimation = ObjectAnimator.ofFloat(icons.get(i), "scaleY", 0f);
                final AnimatorSet targetScaleAnimation = new AnimatorSet();
                targetScaleAnimation.playTogether(iconScaleXAnimation, iconScaleYAnimation);
                targetScaleAnimation.setDuration(200);
                targetScaleAnimation.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        detachIcon(removed, false, true);
                        arrangeIcons();
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }
                });
                targetScaleAnimation.start();
                break;
            }
        }
    }

    @Override
    public void insertIcon(IconLayout icon, int index, Boolean animate, boolean redoDots) {
        // Inserting first makes icons.size() count the new icon in the padding below. index must
        // be between 0 and the current size.
        icons.add(index, icon);

        // Centres the row. With 270 px cells and three icons, padding is (1080 - 810) / 2 = 135,
        // so index 1 is placed at x = 405.
        int paddingLeft = ((cellSize * 4) - (cellSize * icons.size())) / 2;

        // Only the new icon is placed here. The others keep their old x until arrangeIcons runs.
        icon.setX(paddingLeft + (cellSize * index));

        if(MyApplication.getInstance().dragEnabled) {
            icon.cellWidth = cellSize;
            icon.cellHeight = iconHeight;
            icon.setLayoutParams(new RelativeLayout.LayoutParams(icon.cellWidth, icon.cellHeight));
            icon.positionDeleteButton();
            icon.setIconFragment(this);
        }

        addView(icon);
        icon.setIconFragment(this);
    }

    @Override
    public void detachIcon(IconLayout icon, Boolean animate, boolean autoArrange) {
        // arrangeIcons closes the gap left by the removed icon. The animate and autoArrange
        // arguments are not read.
        removeView(icon);
        icons.remove(icon);
        icon.setIconFragment(null);

        arrangeIcons();
    }

    @Override
    public void closeOpenFolder() {
        AppsPage.closeFolder();
    }

    @Override
    public boolean isOpenFolderPage() {
        return false;
    }

    @Override
    public boolean isMergeable() {
        return false;
    }

    public void arrangeIcons() {
        // Same centring as insertIcon. Four icons give 0 padding; one icon gives 1.5 cells.
        int paddingLeft = ((cellSize * 4) - (cellSize * icons.size())) / 2;

        for (int i = 0; i < icons.size(); i++) {
            // y is reset to 0 so every icon returns to the single row, while x animates over 225
            // ms.
            icons.get(i).setY(0);

            // Animate to target position
            ObjectAnimator translate = ObjectAnimator.ofFloat(icons.get(i), "x", paddingLeft + (cellSize * i));

            AnimatorSet targetTranslateAnimation = new AnimatorSet();
            targetTranslateAnimation.play(translate);
            targetTranslateAnimation.setDuration(225);
            targetTranslateAnimation.start();
        }
    }

    /**
     * Refreshes all icons when an icon changes edit mode
     * @param icon the icon changing edit mode
     */
    public void refreshIcon(IconLayout icon) {
        // The icon argument is not read; every icon is refreshed.
        for(int i = 0; i < icons.size(); i++) {
            IconLayout currentIcon = icons.get(i);

            // Reset animation
            currentIcon.playIdleAnimation();

            // Reposition the delete button
            currentIcon.positionDeleteButton();

            currentIcon.setOnTouchListener(new IconTouchListener());
        }
    }

    /**
     * Make icons on the grid visible again and hide their delete buttons.
     */
    public void showIcons() {
        if(icons != null) {
            for (int i = 0; i < icons.size(); i++) {
                IconLayout icon = icons.get(i);
                icon.hideDeleteButton();
                icon.setVisibility(VISIBLE);
            }
        }
    }

    @Override
    public void startDrag(IconLayout icon)
    {
        // When dragging is disabled globally, nothing happens here.
        if(MyApplication.getInstance().dragEnabled) {
            // A drag runs in edit mode, as after a long press
            if(!MyApplication.getInstance().editMode) MyApplication.getInstance().home.startEditMode(icon, false);
            icon.hideDeleteButton();

            // Create drag event
            ClipData data = ClipData.newPlainText("", "");
            DragShadowBuilder shadowBuilder = new View.DragShadowBuilder(icon);

            // Set current
            MyApplication.getInstance().home.setFocusedLayout(icon);
            icon.startDrag(data, shadowBuilder, icon, 0);
        }
    }

    @Override
    public void toggleFolder(IconLayout icon) {

    }

    @Override
    public List<IconLayout> getApplications()
    {
        // Returns the live list, so changes by callers change the dock order.
        return icons;
    }

    public RelativeLayout getContainer() {
        return this;
    }

    @Override
    public int getFragmentHeight() {
        return getHeight();
    }

    @Override
    public int getFragmentIndex() {
        return -1;
    }

    @Override
    public int getFragmentSize() {
        return 4;
    }

    @Override
    public int getFragmentWidth() {
        return getWidth();
    }

    public void setCanDragIcons(boolean canDragIcons) {
        this.canDragIcons = canDragIcons;
    }
}
