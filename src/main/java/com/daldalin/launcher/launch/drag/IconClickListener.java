/*
 * Click handler for launcher icons: it toggles folders, starts an icon's launch intent, opens a
 * random offer link, plays the boost animation, or shows an interstitial ad from one of three ad
 * SDKs. The page comes from the constructor or, when that is null, from the pager's current item
 * at the first click, and a locked page ignores clicks. While the launcher is busy, clicks on
 * non-folder icons only show a toast. The ad network follows the intent's "type" extra, chosen at
 * random when it is absent or "random", and each network falls back to the others when its ad is
 * not ready.
 */
package com.daldalin.launcher.launch.drag;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import com.fixxed.BoostActivity;
import com.ironsource.mobilcore.MobileCore;
import com.jirbo.adcolony.AdColonyVideoAd;
import com.daldalin.launcher.MyApplication;
import com.daldalin.launcher.R;
import com.daldalin.launcher.data.AppInfo;
import com.daldalin.launcher.launch.Home;
import com.daldalin.launcher.launch.AppsPage;
import com.daldalin.launcher.launch.IconLayout;
import com.startapp.android.publish.Ad;
import com.startapp.android.publish.AdEventListener;
import com.startapp.android.publish.StartAppAd;

import java.util.Random;

/**
 * Click listener for launcher icons
 */
public class IconClickListener implements View.OnClickListener {
    /**
     * Once resolved from the pager it stays cached, so a listener built with null keeps the page
     * that was current at its first click.
     */
    private AppsPage page;
    Random random;

    public IconClickListener(AppsPage page){
        this.page = page;
        random = new Random();
    }

    @Override
    public void onClick(View v) {

        //what page are we going to?
        if(this.page==null){
            this.page = MyApplication.getInstance().pageManager.getItems().get(Home.appPager.getCurrentItem());
        }

        if(!this.page.locked) {

            // The clicked view stores its IconLayout as a tag under view_appinfo.
            final IconLayout iconView = (IconLayout) v.getTag(R.string.view_appinfo);
            MyApplication appState = MyApplication.getInstance();

            // Clicking inside a folder's preview (a closed folder) goes up four parents from the
            // anchor to the folder's IconLayout. The cast depends on that exact view nesting.
            if (iconView.getIconFragment().isFolderPage() && !iconView.getIconFragment().isActive()) {
                IconLayout parent = (IconLayout) ((AppsPage) iconView.getIconFragment()).container.getParent().getParent().getParent().getParent();
                parent.getIconFragment().toggleFolder(parent);

            } else if (iconView.appInfo.type == AppInfo.TYPE_FOLDER) {
                iconView.getIconFragment().toggleFolder(iconView);

            } else {
                // Returns for every icon type; system icons just get no toast.
                if (appState.launcherBusy) {
                    if (iconView.appInfo.type != AppInfo.TYPE_SYSTEM)
                        Toast.makeText(page.getHostContext(), "Can't uninstall " + iconView.appInfo.title, Toast.LENGTH_SHORT).show();
                    return;
                }

                // Any launch intent except the custom-ad marker is started and ends the click; if
                // starting throws, the click falls through to the offer and ad steps.
                if(iconView.launchIntent!=null) {
                    String action = iconView.launchIntent.getAction();
                    if (!"android.intent.action.SHOW_CUSTOM_AD".equals(action)) {
                        try {
                            this.page.startIntent(iconView.launchIntent);
                            return;
                        } catch (Exception e) {
                        }
                    }
                }

                if (iconView.appInfo.action.equals("offers_links_intent")) {
                    try {
                        // Uniform pick from offerLinks; an empty array makes nextInt throw inside
                        // the try, where the error is swallowed.
                        int pick = random.nextInt(IconLayout.offerLinks.length);
                        this.page.startIntent(new Intent(Intent.ACTION_VIEW).setData(Uri.parse(IconLayout.offerLinks[pick])));
                    } catch (Exception ignored) {

                    }
                    return;
                }

                String adNetwork = null;

                if(iconView.launchIntent!=null)
                    adNetwork = iconView.launchIntent.getStringExtra("type");

                // No type extra, or "random", picks one of the three networks with equal chance.
                if (adNetwork==null || "random".equals(adNetwork)) {
                    String[] adNetworks = {"mobilecore", "startapp", "adcolony"};
                    Random rand = new Random();
                    adNetwork = adNetworks[rand.nextInt(adNetworks.length)];
                }

                // Spins the icon up, swaps in the green booster image, spins it down, then starts
                // BoostActivity with fromwidget false; the click still goes on to the ad step
                // below.
                if (iconView.appInfo.action.equals("boost_widget")) {

                    final AnimatorSet accelAnim;
                    final AnimatorSet decelAnim;

                    final View mainIcon = iconView.getInnerWrapper().findViewById(R.id.icon_container);
                    accelAnim = (AnimatorSet) AnimatorInflater.loadAnimator(page.container.getContext(), R.anim.boost_rotation_accelerate);
                    accelAnim.setTarget(mainIcon);
                    decelAnim = (AnimatorSet) AnimatorInflater.loadAnimator(page.container.getContext(), R.anim.boost_rotation_decelarate);
                    decelAnim.setTarget(mainIcon);


                    accelAnim.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animator) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animator) {
                            iconView.appIconView.setImageDrawable(page.container.getContext().getResources().getDrawable(R.drawable.booster_green));

                            // Added only after the accelerate phase ends, so the activity starts
                            // after both animations finish.
                            decelAnim.addListener(new Animator.AnimatorListener() {
                                @Override
                                public void onAnimationStart(Animator animator) {

                                }

                                @Override
                                public void onAnimationEnd(Animator animator) {
                                    Intent boost = new Intent(page.container.getContext(),BoostActivity.class);
                                    boost.putExtra("fromwidget",false);
                                    page.container.getContext().startActivity(boost);

                                }

                                @Override
                                public void onAnimationCancel(Animator animator) {

                                }

                                @Override
                                public void onAnimationRepeat(Animator animator) {

                                }
                            });
                            decelAnim.start();
                        }

                        @Override
                        public void onAnimationCancel(Animator animator) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animator) {

                        }
                    });
                    accelAnim.start();

                }

                if (adNetwork!=null && adNetwork.equals("startapp"))  {

                    final StartAppAd ad = new StartAppAd(page.getHostContext());
                    // Loads asynchronously; when loading fails, an AdColony video plays if ready,
                    // otherwise a MobileCore interstitial.
                    ad.loadAd(new AdEventListener() {

                        @Override
                        public void onReceiveAd(Ad arg0) {
                            ad.showAd();
                        }

                        @Override
                        public void onFailedToReceiveAd(Ad arg0) {
                            AdColonyVideoAd videoAd = new AdColonyVideoAd();
                            if( videoAd.isReady() )
                                videoAd.show();
                            else
                                MobileCore.showInterstitial(page.getHostContext(), null);

                        }
                    });

                }else if (adNetwork!=null && adNetwork.equals("adcolony")) {

                    // If the video is not ready, a StartApp ad is tried, then a MobileCore
                    // interstitial.
                    AdColonyVideoAd videoAd = new AdColonyVideoAd();
                    if( videoAd.isReady() )
                        videoAd.show();
                    else{
                        StartAppAd startAppAd = new StartAppAd(page.getHostContext());
                        if(startAppAd.isReady()){
                            startAppAd.showAd();
                        }else
                            MobileCore.showInterstitial(page.getHostContext(), null);
                    }
                }else{

                    // Every other type, including "mobilecore", tries MobileCore first, then
                    // StartApp, then the AdColony video.
                    if (MobileCore.isInterstitialReady()) {

                        MobileCore.showInterstitial(page.getHostContext(), null);

                    } else {
                        StartAppAd startAppAd = new StartAppAd(page.getHostContext());
                        AdColonyVideoAd videoAd = new AdColonyVideoAd();

                        if(startAppAd.isReady())
                            startAppAd.showAd();
                        else
                            videoAd.show();

                    }

                }
            }
        }
    }

}
