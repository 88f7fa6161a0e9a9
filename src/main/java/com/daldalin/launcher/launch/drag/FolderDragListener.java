/*
 * Per-icon drag listener that reorders icons within and across containers while a drag moves,
 * highlights an icon as a drop target, and on drop either adds the dragged icon to a folder or
 * merges the two icons. Each callback reads the dragged icon from the home's focused layout, not
 * from the event. Location events near the left or right edge of an icon detach the dragged icon
 * and reinsert it beside that icon, while events in the middle mark the target as highlighted;
 * only a highlighted target acts on a drop. The scrolling flag allows one edge move until the
 * pointer returns to the middle or the target is exited or entered again. When the drag ends, a
 * container holding more than 16 icons pushes its overflow forward onto the following pages.
 */
package com.daldalin.launcher.launch.drag;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.DragEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.daldalin.launcher.MyApplication;
import com.daldalin.launcher.R;
import com.daldalin.launcher.data.AppInfo;
import com.daldalin.launcher.launch.Home;
import com.daldalin.launcher.launch.IconContainer;
import com.daldalin.launcher.launch.AppsPage;
import com.daldalin.launcher.launch.IconLayout;
import com.daldalin.launcher.launch.IconPage;

import java.util.ArrayList;

/**
 * Drag listener for adding Items between screens
 */
public class FolderDragListener implements View.OnDragListener {
    /**
     * Set after an edge reorder and cleared by entering, exiting or reaching the middle of the
     * target, so one edge dwell moves the icon once.
     */
    private boolean scrolling;
    /**
     * True while the pointer rests in the middle of a target that can take the dragged icon;
     * onDropped ignores the drop unless it is set.
     */
    private boolean highlighted;

    public FolderDragListener(){
        this.scrolling =false;
        this.highlighted=false;
    }

    /**
     * Entered the drop target
     * @param dropTarget
     * @param event
     */
    private void onDragEntered(View dropTarget,DragEvent event){
        // Clears the static flag shared with IconDragListener, whose next location event then runs
        // its drag-over handling again instead of skipping it.
        this.scrolling=false;
        IconDragListener.dragActive=false;
    }

    /**
     * Drag ended, move icons past the 16th of a page on to the following pages
     * @param dropTarget
     * @param event
     */
    private void onDragEnded(View dropTarget,DragEvent event){
        // The focused layout is the dragged icon, not this target.
        final IconLayout v = MyApplication.getInstance().home.getFocusedLayout();

        v.getInnerWrapper().setVisibility(View.VISIBLE);

        // Restores the idle animation only where the icon is visible: outside any folder or in the
        // open one.
        if(v.getIconFragment()!=null) {
            if (!v.getIconFragment().isFolderPage() || v.getIconFragment().isActive()) {
                v.playIdleAnimation();
                v.positionDeleteButton();
            }
        }

        // Removes any highlight left on this target.
        dropTarget.setBackgroundDrawable(null);
        final IconContainer container = v.getIconFragment();

        // Overflow pass, 100 ms later: while the current page holds more than 16 icons, the icon
        // at slot 16 moves to the front of the next page, which then becomes the current page.
        // Example: page 2 holds 17 icons; its icon at slot 16 goes to slot 0 of page 3; if page 3
        // now holds 17, its slot-16 icon moves on to page 4.
        if(container!=null && container.getApplications().size()>16){
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {

                MyApplication app = MyApplication.getInstance();
                int index;
                AppsPage next, previous;

                {
                    // Instance initializer: starts the walk at the focused container, cast to
                    // AppsPage so its icons list can be read.
                    index=container.getFragmentIndex();

                    previous = (AppsPage) container;
                }

                @Override
                public void run() {
                    while (previous.icons.size()>16) {
                        IconLayout popped = previous.icons.get(16);
                        popped.setOnDragListener(null);
                        previous.detachIcon(popped, true, true);
                        index++;

                        // Needs a page at index + 1; no page is created here.
                        next = app.pageManager.pages.get(index);
                        next.insertIcon(popped, 0, true, true);

                        next.refresh();

                        previous = next;
                    }
                }
            }, 100);

        }
    }

    /**
     * Drag started, hide the content of the dragged icon
     * @param dropTarget
     * @param event
     */
    private void onDragStarted(View dropTarget,DragEvent event){
        // Only the dragged view hides its content, leaving just the drag
        // shadow. onDragEnded shows it again.
        IconLayout dragView = MyApplication.getInstance().home.getFocusedLayout();

        // The cast relies on this listener being attached only to IconLayout views.
        IconLayout v = (IconLayout) dropTarget;
        if(v==dragView){
            dragView.getInnerWrapper().clearAnimation();
            dragView.getInnerWrapper().setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Over the left or right strip of an icon, moves the dragged icon next to it; over the middle,
     * highlights it as a folder or merge target.
     */
    private void onDragLocation(View dropTarget,DragEvent event){

        IconLayout dragView = MyApplication.getInstance().home.getFocusedLayout();
        IconLayout iconLayout = (IconLayout) dropTarget;
        // Hovering any icon outside the open folder closes the folder and shows the dragged icon's
        // label again.
        if(!iconLayout.getIconFragment().isOpenFolderPage()) {
            MyApplication.getInstance().home.iconLayout.getIconFragment().closeOpenFolder();
            dragView.findViewById(R.id.label).setVisibility(View.VISIBLE);
        }

        if(!scrolling){
            if(iconLayout!=dragView && dragView!=null) {

                IconContainer dragContainer = iconLayout.getIconFragment();

                boolean reachedBoundary=false;
                // Sets the width of the edge strips, cellWidth / frag_size. Example: cellWidth 270
                // and frag_size 4 give 67 px strips on both sides.
                int frag_size = dragContainer.getFragmentSize();

                // A dragged folder never moves into a container that is not mergeable.
                if(dragView.isFolder() && !dragContainer.isMergeable()) return;

                // Leaving the open folder: the folder closes only once the pointer
                // goes below the label line, cellHeight minus the label height.
                if(dragView.getIconFragment().isFolderPage() && dragView.getIconFragment().isActive() && dragView.getIconFragment() != dragContainer){
                    // Y is relative to this target, so the folder closes only once the pointer is
                    // below the label band at the bottom of the cell.
                    if(event.getY()>dragView.cellHeight - dragView.findViewById(R.id.label).getMeasuredHeight()) {
                        dragView.getIconFragment().closeOpenFolder();
                        dragView.findViewById(R.id.label).setVisibility(View.VISIBLE);
                    }
                    return;
                }else if(!dragContainer.canAcceptDrop() && dragView.getIconFragment() != dragContainer && (dragContainer.isDock() || dragView.getIconFragment().canAcceptDrop())){
                    return;
                }

                int index = dragContainer.indexOfIcon(iconLayout);
                int indexIcon = dragContainer.indexOfIcon(dragView);
                // Position in the source container; it is raised to at least 1 so indexFrom - 1
                // below never drops under 0.
                int indexFrom = dragView.getIconFragment().indexOfIcon(dragView);

                if(index !=-1){

                    if (indexIcon== -1) indexIcon = 20; //not in this container, use a high index

                    if (indexFrom<1) indexFrom =1; //back from 0

                    if (!scrolling && (event.getX() <= dragView.cellWidth / frag_size || event.getX() >= dropTarget.getWidth() - dragView.cellWidth / frag_size)) {
                        reachedBoundary = true;
                    }
                    if(reachedBoundary) {
                        // An edge only reorders: a highlight left from the middle goes.
                        highlighted = false;
                        dropTarget.setBackgroundDrawable(null);
                        // Skipped when the target sits directly before the dragged icon and the
                        // pointer is in its right strip, twice the cell width less padding wide.
                        if (!(event.getX() >= dropTarget.getWidth() - ((dragContainer.getFragmentWidth() / frag_size) - Home.getLauncherConfig().getIconPadding()) * 2) || (index + 1) != indexIcon) {
                            // Left strip of a target after the dragged icon steps back one slot,
                            // floored at 0; right strip of a target before it steps forward one.
                            // Example: dragged icon at 2, left strip of the icon at 5 gives index
                            // 4.
                            if (event.getX() <= dragView.cellWidth / frag_size && indexIcon<index) {
                                index--;
                                if(index<0) index=0;
                            }
                            if(indexIcon>index && event.getX() >= dropTarget.getWidth() - dragView.cellWidth / frag_size) index++;

                            IconContainer oldFrag = dragView.getIconFragment();

                            if (dragContainer != oldFrag) {
                                //detach from the fragment
                                oldFrag.detachIcon(dragView, false, true);
                                oldFrag.moveIcon(oldFrag.getApplications().size(), indexFrom - 1);

                                //update the app info
                                dragView.appInfo.fragmentIndex = dragContainer.getFragmentIndex();
                                // The icon was not in this container, so its old position is taken
                                // as the end.
                                indexIcon = dragContainer.getApplications().size();
                                // A new listener gives the moved icon fresh scrolling and
                                // highlighted flags.
                                dragView.setOnDragListener(new FolderDragListener());

                                if(oldFrag.isFolderPage())
                                    MyApplication.getInstance().home.openFolder.playIdleAnimation();
                            }else{
                                oldFrag.detachIcon(dragView, false, false);
                            }

                            // Clamps the insert position to the last existing slot.
                            if (index >= dragContainer.getApplications().size())
                                index = dragContainer.getApplications().size() - 1;


                            if (dragContainer != oldFrag) {
                                dragContainer.insertIcon(dragView, index, false, true);

                                //the folder's first page needs a refresh
                                if(dragView.isFolder()) {
                                    IconPage folder = (IconPage) dragView.outerWrapper.getChildAt(0);
                                    folder.needsRefresh = true;
                                }
                            } else {
                                dragContainer.insertIcon(dragView, index,false, false);
                            }

                            dragContainer.moveIcon(index, indexIcon);
                            // Blocks further edge moves until the pointer reaches the middle or
                            // leaves the target.
                            scrolling = true;
                        }
                    }  else {
                        // The middle of the target rearms edge reordering.
                        scrolling = false;

                        // Nothing highlights inside a folder or when a folder is
                        // dragged.
                        if(dragContainer.isFolderPage() || dragView.isFolder()) return;

                        if(iconLayout.isFolder()) {
                            IconPage folder = (IconPage) ((ViewGroup)iconLayout.findViewById(R.id.icon_container)).getChildAt(0);
                            // A folder whose last page already holds 9 icons takes no more, so it
                            // is not highlighted; onDropped checks the same limit.
                            if(folder.folderPager.pages.get(folder.folderPager.pages.size()-1).getApplications().size() >= 9) {
                                highlighted=false;
                                return;
                            }
                        }

                        this.highlighted=true;

                        Drawable drawable = dragContainer.getResources().getDrawable(R.drawable.shape_droptarget);
                        // Alpha 20 of 255 gives only a faint tint.
                        drawable.setAlpha(20);
                        dropTarget.setBackgroundDrawable(drawable);
                    }
                }

            }

        }
    }

    private void onDragExited(View dropTarget,DragEvent event){
        dropTarget.setBackgroundDrawable(null);
        this.scrolling=false;
        this.highlighted=false;

    }

    /**
     * Dropped, update the order of the items
     * @param dropTarget
     * @param event
     */
    private Boolean onDropped(View dropTarget,DragEvent event){
        dropTarget.setBackgroundDrawable(null);

        IconLayout dragView = MyApplication.getInstance().home.getFocusedLayout();

        // Dropping an icon on itself does nothing and still reports the drop handled.
        if(dropTarget==dragView) return true;

        IconLayout iconLayout = (IconLayout)dropTarget;

        // Without a highlight the drop only ends the reordering already done during the drag.
        if(!highlighted) {
            scrolling=false;

            //reset the original drag/drop
            dragView.playIdleAnimation();

            return true;
        }

        if(iconLayout.appInfo.type == AppInfo.TYPE_FOLDER) {

            if(dragView.appInfo.type==AppInfo.TYPE_FOLDER) return true;

            // Last slot of the target's container; indexFrom is clamped to it before the moveIcon
            // call below.
            int indexIcon = iconLayout.getIconFragment().getApplications().size() - 1;

            int indexFrom = dragView.getIconFragment().indexOfIcon(dragView);

            if(dragView.getIconFragment().isFolderPage())
                dragView.getIconFragment().detachIcon(dragView, true, true);
            else
                dragView.getIconFragment().detachIcon(dragView, false, true);

            if (indexFrom > iconLayout.getIconFragment().getApplications().size() - 1)
                indexFrom = iconLayout.getIconFragment().getApplications().size() - 1;

            //add to the last page of the folder
            IconPage folder = (IconPage) ((ViewGroup)iconLayout.findViewById(R.id.icon_container)).getChildAt(0);
            int destPage =folder.folderPager.pages.size()-1;

            if(folder.folderPager.pages.get(folder.folderPager.pages.size()-1).getApplications().size() >= 9) return true;

            folder.folderPager.pages.get(destPage).insertIcon(dragView, -1, true, true);
            TextView nameLabel = (TextView) dragView.findViewById(R.id.label);
            // Icons shown inside a folder carry no label; location handling outside the folder
            // makes it visible again.
            nameLabel.setVisibility(View.INVISIBLE);
            dragView.clearAnimation();

            dragView.hideDeleteButton();

            iconLayout.getIconFragment().moveIcon(indexIcon, indexFrom);

            if(iconLayout.isFolder() && MyApplication.getInstance().home.openFolder!=null){
                MyApplication.getInstance().home.openFolder.playIdleAnimation();
            }

        }else if(iconLayout.getIconFragment().isMergeable()){
            // Target first, then dragged icon; both lose their drag listeners before they are
            // merged.
            ArrayList<IconLayout> layouts = new ArrayList<>();
            layouts.add(iconLayout);
            layouts.add(dragView);

            iconLayout.setOnDragListener(null);
            dragView.setOnDragListener(null);

            iconLayout.getIconFragment().mergeIcons(layouts);
        }


        return true;
    }

    @Override
    public boolean onDrag(View dropTarget,DragEvent event) {

        boolean handled=true;
        // With dragging disabled the event is consumed without any action.
        if(!MyApplication.getInstance().dragEnabled) return true;
        // An icon in an inactive container returns false; for ACTION_DRAG_STARTED that means
        // Android sends it no further events for this drag.
        if (!((IconLayout) dropTarget).getIconFragment().isActive()){
           return false;
        }

        switch (event.getAction()) {

            case DragEvent.ACTION_DRAG_STARTED:

                onDragStarted(dropTarget,event);

                break;


            case DragEvent.ACTION_DRAG_ENTERED:

                onDragEntered(dropTarget,event);

                break;

            case DragEvent.ACTION_DRAG_EXITED:

                onDragExited(dropTarget,event);

                break;


            case DragEvent.ACTION_DROP:

                // onDropped returns true on every path.
                handled= onDropped(dropTarget,event);

                break;


            case DragEvent.ACTION_DRAG_ENDED:

                onDragEnded(dropTarget,event);

                break;

            case DragEvent.ACTION_DRAG_LOCATION:

                onDragLocation(dropTarget,event);

                break;

            default:

                break;
        }
        return handled;
    }
}
