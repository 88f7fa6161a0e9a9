package com.daldalin.launcher.launch.drag;

import android.os.Handler;
import android.view.DragEvent;
import android.view.View;

import com.daldalin.launcher.MyApplication;

import com.daldalin.launcher.launch.AppsPage;

/**
 * Edge strips that page the home while an icon hovers over them. The strip equal to
 * page.leftEdge scrolls left; any other strip scrolls right. setPage must be
 * called before the first drag enters.
 */
public class EdgeScrollListener implements View.OnDragListener{
    final Handler handler = new Handler();
    private AppsPage page;

    public void setPage(AppsPage page){
        this.page=page;
    }

    @Override
    public boolean onDrag(View dropTarget,DragEvent event) {
        Runnable scrollLeft = new Runnable(){

            @Override
            public void run() {
                // A locked home or pinned folder pages the open folder instead, if one exists.
                if(MyApplication.getInstance().home.isLocked || page.pinned) {
                    if(MyApplication.getInstance().home.openFolder!=null)
                        MyApplication.getInstance().home.openFolder.scrollPages(-1);
                }else
                    MyApplication.getInstance().home.scrollPages(-1);
            }

        };

        Runnable scrollRight = new Runnable(){
            @Override
            public void run() {
                if(MyApplication.getInstance().home.isLocked || page.pinned) {
                    if(MyApplication.getInstance().home.openFolder!=null)
                        MyApplication.getInstance().home.openFolder.scrollPages(1);
                }else
                    MyApplication.getInstance().home.scrollPages(1);
            }
        };

        switch (event.getAction()) {

            case DragEvent.ACTION_DRAG_ENTERED:

                if(dropTarget.equals(page.leftEdge)){
                    // One page per entry, after 600 ms of hovering; to page again, leave and
                    // re-enter.
                    handler.postDelayed(scrollLeft, 600);
                } else {
                    handler.postDelayed(scrollRight, 600);
                }


                break;

            case DragEvent.ACTION_DRAG_EXITED:
                // Clears every pending scroll on this handler, whichever Runnable instance was
                // posted.
                handler.removeCallbacksAndMessages(null);
                break;

            case DragEvent.ACTION_DROP:
                break;

            case DragEvent.ACTION_DRAG_ENDED:
                // A scroll still queued when the drag ends never runs.
                handler.removeCallbacksAndMessages(null);
                break;

            default:
                break;
        }
        // Always true, so the strip keeps receiving events for the whole drag.
        return true;
    }
}
