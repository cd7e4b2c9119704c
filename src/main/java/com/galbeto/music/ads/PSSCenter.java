/*
 * Static entry points into a promotion-service library. onAppCreate configures it at application
 * start, startPSService starts it and broadcasts this package's name, and handleTopAppClick sets
 * the theme before forwarding a click. showPSQuitDialog builds the exit dialog, whose buttons
 * minimize the app, open the top-app promotion or exit. The isQuitShow flag is true while that
 * dialog is open, and AirpushWrapper.showAd reads it to hold ads back.
 */
package com.galbeto.music.ads;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;

import com.galbeto.music.activities.MainActivity;
import com.service.promotion.service.PSServicesHelper;
import com.service.promotion.ui.quitpromote.NormalQuitDialog;
import com.service.promotion.ui.quitpromote.QuitDialogClickListener;
import com.service.promotion.util.apk.ApkUtil;
import com.service.promotion.util.log.LogHelper;
import com.service.promotion.util.tracker.PromotionTrackerHelper;

import free.mp3.music.download.pro.R;

 public class PSSCenter {
	    
	    /**
	     * Set to true right after the dialog is shown and set back to false by its dismiss
	     * listener; nothing else writes it.
	     */
	    private static boolean isQuitShow = false;
 	    
	    public static void onAppCreate(Application application){
	        try {
	            // A tracker init failure is only printed, so the rest of the setup still runs.
	            PromotionTrackerHelper.init(application, false);
	        } catch (Exception e) {
	            e.printStackTrace();
	        }
	        
	        // init global resources
	        PSServicesHelper.appInit(R.drawable.icon, R.drawable.ps_quit_promote_default_ad);
	        
	        LogHelper.setDebug(false);
	        // Called after setDebug, so it runs even if the tracker init above failed.
	        PSServicesHelper.setUseDophinTopApp(false);
	    }
	    
 	   public static void startPSService(Activity activity){
        PSServicesHelper.start(activity);
           Intent intent = new Intent("com.promotion.action.USER_LAUNCH_APP");
           // The extra carries this app's package name, taken from the application context.
           intent.putExtra("keyExtraContent", ApkUtil.getPackageName(activity.getApplicationContext()));
           activity.sendBroadcast(intent);
    }
    
	   /**
	    * The theme is set before the click is handled so that the handler uses it; the quit dialog
	    * always passes "red".
	    */
	   public static void handleTopAppClick(Activity context,final String themeType,boolean showImmediately){
    	    PSServicesHelper.setTopAppThemeType(themeType);
    	    PSServicesHelper.handleTopAppClickEvent(context, showImmediately);
	   }
	    
 	    
 	    /**
 	     * Takes MainActivity rather than a plain Activity because the left button calls its
 	     * exitApp.
 	     */
 	    public static void showPSQuitDialog(final MainActivity activity) {
	        Dialog dialog = new NormalQuitDialog(activity,new NormalQuitDialog.NormalQuitDialogResourceAdapter() {
	            
	            @Override
	            public String getRightButtonText() {
	                return activity.getString(R.string.minimize);
	            }
	            
	            @Override
	            public String getMiddleButtonText() {
	                return null;
	            }
	            
	            @Override
	            public String getMiddleButtonReserveText() {
	                return activity.getString(com.service.promotion.R.string.quit_promote_btn_more);
	            }
	            
	            @Override
	            public String getLeftButtonText() {
	                return activity.getString(com.service.promotion.R.string.quit_promote_btn_quit);
	            }
	            
	            // Both this and outsidecancelable return true. A cancel on an Android dialog ends
	            // in a dismiss, so the listener below still clears isQuitShow.
	            @Override
	            public boolean cancelable() {
	                return true;
	            }
	            
	            @Override
	            public int getTitleBgResId() {
	                return R.drawable.ps_quit_promote_title_bg;
	            }
	            
	            @Override
	            public int getTextColor() {
	                return Color.WHITE;
	            }
	            
	            @Override
	            public int getRightButtonBgResId() {
	                return R.drawable.ps_quit_promote_right_btn;
	            }
	            
	            @Override
	            public int getMiddleButtonReserveBgResId() {
	                return R.drawable.ps_quit_promote_middle_btn;
	            }
	            
	            @Override
	            public int getMiddleButtonBgResId() {
	                return R.drawable.ps_quit_promote_middle_btn;
	            }
	            
	            @Override
	            public int getMiddleButtonTextColor() {
	                return Color.WHITE;
	            }
	            
	            @Override
	            public int getLeftButtonBgResId() {
	                return R.drawable.ps_quit_promote_left_btn;
	            }
	            
	            @Override
	            public int getDefaultAdResourceId() {
	                return R.drawable.ps_quit_promote_default_ad;
	            }
	            
	            @Override
	            public int getCenterAdBgResId() {
	                return R.drawable.ps_quit_promote_middle_bg;
	            }
	            
	            @Override
	            public boolean outsidecancelable() {
	                return true;
	            }
	            
	        }, new QuitDialogClickListener() {
				
				@Override
				public void onRightBtnClick() {
					// Minimizes the app but keeps it running, unlike the left button.
					ApkUtil.minimizeApplication(activity);
					
				}
				
				@Override
				public void onMiddleReserveClick() {
					// The middle-reserve button and the centre ad both open the red-themed top-app
					// view without showing it immediately.
					PSSCenter.handleTopAppClick(activity, "red", false);
					
				}
				
				@Override
				public void onLeftBtnClick() {
					  // The activity is passed to its own exitApp.
					  activity.exitApp(activity);
					
				}
				
				@Override
				public void onCenterAdsReserveClick() {
					PSSCenter.handleTopAppClick(activity, "red", false);
					
				}
			});
	        // The listener is attached before show so that every way of closing the dialog resets
	        // the flag.
	        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
	            
	            @Override
	            public void onDismiss(DialogInterface dialog) {
	                isQuitShow = false;
	            }
	        });
	        dialog.show();
	        // Set after show returns; the dialog stays open past this point, so the flag is true
	        // until the dialog is dismissed.
	        isQuitShow = true;
	        
	    }
	    
 	    
 	    public static boolean isQuitShow(){
	    	return isQuitShow;
	    }
	}
