package com.daldalin.launcher.launch.drag;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.DragEvent;
import android.view.View;

import com.daldalin.launcher.MyApplication;
import com.daldalin.launcher.R;
import com.daldalin.launcher.launch.Home;
import com.daldalin.launcher.launch.IconContainer;
import com.daldalin.launcher.launch.IconLayout;
import com.daldalin.launcher.launch.IconPage;

/**
 * Drag listener for the main grid
 */
public class IconDragListener implements View.OnDragListener {
    boolean reordering;
    int offset;

    public static boolean dragActive = false;

    public IconDragListener(){
        this.reordering = false;
    }


    /**
     * Moves the focused icon into the container behind dropTarget, but only when the pointer lies
     * past that container's last occupied cell. Returns true when nothing moved. onDrag ignores
     * the result.
     */
    private boolean handleDragOver(View dropTarget, DragEvent event){
        boolean handleScroll=false;

        IconLayout iconView = MyApplication.getInstance().home.getFocusedLayout();
        IconContainer frag = (IconContainer) dropTarget.getTag();

        // While a folder is open, a target that is no folder's page never reorders.
        if(MyApplication.getInstance().home.isLocked && !frag.isFolderPage()) handleScroll = true;
        else {
            // Dragging over anything but the open folder's page closes the open folder and
            // shows the dragged icon's label again.
            if (!frag.isOpenFolderPage()) {
                MyApplication.getInstance().home.iconLayout.getIconFragment().closeOpenFolder();
                iconView.findViewById(R.id.label).setVisibility(View.VISIBLE);
            }
            if (!frag.isFolderPage() || frag.isActive()) {

                int frag_size = frag.getFragmentSize();
                int indexIcon = frag.indexOfIcon(iconView);

                IconContainer oldFrag = iconView.getIconFragment();
                // Leaving the open folder for a container that is no folder's page only closes the
                // folder; the icon stays where it is.
                if (oldFrag.isFolderPage() && oldFrag.isActive() && oldFrag != frag && !frag.isFolderPage()) {
                    oldFrag.closeOpenFolder();
                    handleScroll = true;
                } else {

                    // Stored for settleIcon, which reuses the value from the last pass that got
                    // this far.
                    offset = Home.getLauncherConfig().computeOffset(false);

                    // base_x and base_y are the top-left corner of the last occupied cell, in
                    // integer arithmetic before widening. Example: frag_size 4, 6 apps, 400x400
                    // fragment, offset 10: cell index 5 is column 1, row 1, so base_x = base_y =
                    // 10 + 100 = 110. With no apps, size-1 is -1, giving column -1 and row 0.
                    float base_x = offset + (((frag.getApplications().size() - 1) % frag_size) * frag.getFragmentWidth() / frag_size);
                    float base_y = offset + (((frag.getApplications().size() - 1) / frag_size) * frag.getFragmentHeight() / frag_size);

                    // Pointer above the last cell's row is over existing icons, so nothing moves.
                    if (event.getY() < base_y) {
                        handleScroll = true;
                    } else if (event.getX() < base_x + frag.getFragmentWidth() / frag_size && event.getY() < frag.getFragmentHeight() / frag_size + base_y) {
                        handleScroll = true;
                    } else {

                        if (frag != oldFrag) {
                            int oldIndex = oldFrag.indexOfIcon(iconView);
                            oldFrag.detachIcon(iconView,false,true);
                            oldFrag.moveIcon(oldFrag.getApplications().size(), oldIndex);

                            // The icon records the page it now belongs to.
                            iconView.appInfo.fragmentIndex = frag.getFragmentIndex();

                            // A fresh listener gives the icon cleared scrolling and highlighted
                            // flags in its new container.
                            iconView.setOnDragListener(new FolderDragListener());

                            // Target is the last existing slot, floored at 0 for an empty
                            // container.
                            indexIcon = frag.getApplications().size() - 1;
                            if (indexIcon < 0) indexIcon = 0;

                            if (oldFrag.isFolderPage())
                                MyApplication.getInstance().home.openFolder.playIdleAnimation();

                        } else {
                            // Same container: detach without the last flag, then reinsert at the
                            // end below.
                            frag.detachIcon(iconView, false, false);
                        }

                        int index = frag.getApplications().size();
                        if (frag != oldFrag) {
                            // Only for a non-mergeable target that is no folder's page: dropping on
                            // the left quarter of the screen puts the icon first. A 1080 px screen
                            // gives a 270 px strip.
                            if (!frag.isMergeable() && !frag.isFolderPage()) {
                                int boundary = Home.getLauncherConfig().getScreenWidth() / 4;
                                if (event.getX() < boundary) index = 0;

                            }
                            frag.insertIcon(iconView, index, false, true);

                            //the folder's first page needs a refresh
                            if (iconView.isFolder()) {
                                IconPage folder = (IconPage) iconView.outerWrapper.getChildAt(0);
                                folder.needsRefresh = true;
                            }
                        } else {
                            frag.insertIcon(iconView, index, false, false);
                        }


                        // The icon was appended at index, then moved to indexIcon.
                        frag.moveIcon(index, indexIcon);
                        // Blocks further drag-over moves until the drag exits, drops, restarts or
                        // ends.
                        dragActive = true;
                    }
                }
            }
        }

        return handleScroll;
    }

    /**
     * Runs on drop and always returns true. A cross-container drop inserts the icon and returns at
     * once, without animation. Otherwise the icon slides from the drop point to its target cell.
     */
    public boolean settleIcon(View dropTarget, DragEvent event){
        IconContainer frag=(IconContainer)dropTarget.getTag();
        int frag_size = frag.getFragmentSize();
        IconLayout iconView = MyApplication.getInstance().home.getFocusedLayout();

        float base_x = offset + (((frag.getApplications().size() - 1) % frag_size) * frag.getFragmentWidth() / frag_size);
        float base_y = offset + (((frag.getApplications().size() - 1) / frag_size) * frag.getFragmentHeight() / frag_size);

        if(event.getY() <base_y ) {
            //do nothing here
            return true;
        } else  if (event.getX()< base_x+frag.getFragmentWidth()/frag_size && event.getY()<base_y+frag.getFragmentHeight()/frag_size) {
            //do nothing
            return true;
        } else {

            //get the x,y coords of where we should go
            float targetx = offset+ ((frag.getApplications().size()-1) % frag_size)*frag.getFragmentWidth()/frag_size;
            float targety =  offset + (((frag.getApplications().size() - 1) / frag_size) * frag.getFragmentHeight() / frag_size);

            // The dock lays icons out centred in one row of quarter-screen slots.
            // Example: width 1080, slot 270, 3 apps, focused icon at index 1: targetx =
            // (1080-810)/2 + 270 = 405.
            if (frag.isDock()) {

                int boundary = Home.getLauncherConfig().getScreenWidth()/4;

                targetx=(4*boundary -frag.getApplications().size()*boundary)/2+frag.getApplications().indexOf(MyApplication.getInstance().home.getFocusedLayout())*boundary;
                targety=0;


                //handle swapping spaces
                IconContainer oldFrag = iconView.getIconFragment();
                int index = frag.getApplications().size();
                if (frag != oldFrag) {

                    //detach from the fragment
                    int oldIndex = oldFrag.indexOfIcon(iconView);
                    // Read before insertion; -1 while the icon is not yet in frag, floored below.
                    int newIndex = frag.indexOfIcon(iconView);
                    oldFrag.detachIcon(iconView,false,true);
                    oldFrag.moveIcon(oldFrag.getApplications().size(), oldIndex);
                    iconView.setOnDragListener(new FolderDragListener());

                    //insert at the end, or at the front when dropped on the left quarter
                    if (event.getX() < boundary) index = 0;
                    if(newIndex<0) newIndex = 0;

                    frag.insertIcon(iconView, index, false, true);

                    //now we have to set the index and order
                    frag.moveIcon(index, newIndex);
                    return true;
                }

            } else {

                //handle swapping spaces
                IconContainer oldFrag = iconView.getIconFragment();
                int index = frag.getApplications().size();
                if (frag != oldFrag) {

                    //detach from the fragment
                    int oldIndex = oldFrag.indexOfIcon(iconView);
                    int newIndex = frag.indexOfIcon(iconView);
                    oldFrag.detachIcon(iconView,false,true);
                    oldFrag.moveIcon(oldFrag.getApplications().size(), oldIndex);
                    iconView.setOnDragListener(new FolderDragListener());

                    //insert at the end
                    if(newIndex<0) newIndex = 0;

                    frag.insertIcon(iconView, index, false, true);

                    //now we have to set the index and order
                    frag.moveIcon(index, newIndex);
                    return true;
                }
            }

            //animate to the next spot
            iconView.setX(event.getX());
            iconView.setY(event.getY());

            ObjectAnimator anim1 = ObjectAnimator.ofFloat(iconView, "x", targetx);
            ObjectAnimator anim2 = ObjectAnimator.ofFloat(iconView, "y", targety);
            AnimatorSet set = new AnimatorSet();
            set.playTogether(anim1, anim2);
            // Both axes move together over 175 ms.
            set.setDuration(175);
            set.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                }

                @Override
                public void onAnimationEnd(Animator animator) {

                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });
            set.start();
            iconView.playIdleAnimation();

        }

        return true;
    }

    @Override
    public boolean onDrag(View dropTarget,DragEvent event){
        IconContainer frag = (IconContainer) dropTarget.getTag();
        boolean handled=true;

        // Returning false on ACTION_DRAG_STARTED tells the framework this view wants no further
        // events for the drag.
        if(!frag.isActive()){
            handled=false;
        }else {

            IconLayout dragView =MyApplication.getInstance().home.getFocusedLayout();

            // A folder over a non-mergeable container is consumed without any reordering.
            if(dragView.isFolder()){ if(!frag.isMergeable()) return true; }
            // As over its icons, a full container takes no icon from one that is not full, and the full dock none from elsewhere: it holds four at most.
            if((event.getAction() == DragEvent.ACTION_DRAG_LOCATION || event.getAction() == DragEvent.ACTION_DROP) && !frag.canAcceptDrop() && dragView.getIconFragment() != frag && (frag.isDock() || dragView.getIconFragment().canAcceptDrop())) return true;

            switch (event.getAction()) {

                case DragEvent.ACTION_DRAG_LOCATION:
                    // Only the first location event after entering reorders; dragActive holds off
                    // the rest.
                    if(!dragActive) handleDragOver(dropTarget, event);
                    return true;


                case DragEvent.ACTION_DRAG_ENTERED:
                    break;

                case DragEvent.ACTION_DRAG_EXITED:
                    dragActive=false;
                    break;

                case DragEvent.ACTION_DROP:

                    // A drop with no prior location event still gets its move before settling.
                    if(!dragActive) handleDragOver(dropTarget,event);

                    settleIcon(dropTarget,event);
                    dragActive=false;
                    break;

                case DragEvent.ACTION_DRAG_STARTED:
                    dragActive=false;
                    break;

                case DragEvent.ACTION_DRAG_ENDED:
                    dragActive=false;
                    break;

                default:
                    break;
            }


        }

        return handled;

    }

}
