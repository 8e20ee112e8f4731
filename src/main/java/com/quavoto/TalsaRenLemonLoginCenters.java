/*
 * Opens the login center. For the ko-kr and us channels it builds or reuses the static
 * loginDialog, stretches it to the screen, localizes its texts and binds the Facebook, Google and
 * close controls. It then checks the second local account table. With no rows it binds the
 * guest-login button inside loginDialog; otherwise it dismisses the dialog and logs in with the
 * saved account. loginDialog, listener and both cursors are public static, so they outlive each
 * call.
 */
package com.quavoto;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.talsaren.android.TalsaRen;
import com.talsaren.android.utils.ExceptionLogger;
import com.talsaren.android.utils.LogUtil;
import com.talsaren.android.dialogs.DialogOwner;
import com.talsaren.android.utils.ResourceIds;
import com.quavoto.authorization.TalsaRenLemonBtn.TalsaRenLemonBtnFacebook;
import com.quavoto.authorization.TalsaRenLemonBtn.TalsaRenLemonBtnGoogle;

public class TalsaRenLemonLoginCenters extends Activity {
    /**
     * Both cursors are requeried on every call; cursor is closed and reset to null in the finally
     * block of showLoginCenter.
     */
    public static Cursor cursor=null;
    public static Cursor cursorBefore=null;
    public static Dialog loginDialog;
	public static TalsaRen.LoginCallback listener;
	/**
	 * Created only on the first call, so its message-1 branch keeps using that first call's
	 * context and callback.
	 */
	static Handler handler;


	/**
	 * 显示登陆中心
	 */
	public static void showLoginCenter(final Context context, final TalsaRen.LoginCallback l) {
        
		if(handler==null){
			handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					switch (msg.what) {
					case 1:
						QuavoToHelper.loginWithSavedAccount(context, l);
						break;
					}
				}
			};
		}
	
		
		// Replaced on every call, unlike the handler above.
		listener = l;
	 	 LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);    
	 	Log.i("1111",TalsaRen.channelName+"11111");
    	 // For other channels loginDialog may still be null, so the saved-account branch checks it
    	 // before dismissing.
    	 if(TalsaRen.channelName.equals("ko-kr")||TalsaRen.channelName.equals("us")){
    	 	Log.i("2222",TalsaRen.channelName+"11111");
  			// The existing dialog is reused only when DialogOwner reports it was built for this
  			// context; otherwise a new one is created with the my_dialog style.
  			if (!DialogOwner.isBuiltFor(loginDialog, context)) {
  				loginDialog = new Dialog(context, ResourceIds.getStyleId(context, "my_dialog"));
  			}
  			loginDialog.setContentView(ResourceIds.getLayoutId(context, "com_funapps_tw_skinlayout_roots"));
  			loginDialog.show();
  			// The context must be an Activity here, because its window manager supplies the
  			// display size. Width and height are set to the full display so the dialog covers the
  			// screen.
  			Activity activity=(Activity)context;
  			//設置寬度為屏幕的寬度
  			Display display = activity.getWindowManager().
  		    getDefaultDisplay();
  			WindowManager.LayoutParams lp = loginDialog.getWindow().getAttributes();
  			lp.width = display.getWidth();
  			lp.height = display.getHeight();
  			loginDialog.getWindow().setAttributes(lp);
  			
  			ImageView closeBtn = (ImageView)loginDialog.findViewById(ResourceIds.getIdId(context, "com_funapps_close"));
  		  TextView loginmain_tv=(TextView)loginDialog.findViewById(ResourceIds.getIdId(context, "login_main_tv"));
  		   TextView logintext=(TextView)loginDialog.findViewById(ResourceIds.getIdId(context, "com_funapps_logintext"));
  			RadioGroup loginlayout= (RadioGroup)loginDialog.findViewById( ResourceIds.getIdId(context,
  				"com_funapps_loginradio"));
  		    RadioButton radiofb= (RadioButton) loginDialog.findViewById(  ResourceIds.getIdId(context,
  				"com_funapps_loginfb"));
  		   RadioButton radiogp= (RadioButton) loginDialog.findViewById(  ResourceIds.getIdId(context,
  					"com_funapps_logingp"));
  		    
                         if(TalsaRen.channelName.equals("ko-kr")){
  				loginmain_tv.setText(ResourceIds.getStringId(context, "ko_kr_login_main_tv"));
                logintext.setText(ResourceIds.getStringId(context, "ko_kr_com_funapps_logintext"));
                }
  		       else if(TalsaRen.channelName.equals("us")){
  		    	   loginmain_tv.setText(ResourceIds.getStringId(context, "us_login_main_tv"));
  		    	   logintext.setText(ResourceIds.getStringId(context, "us_com_funapps_logintext"));
  		       }
                
                radiofb.setOnClickListener(new View.OnClickListener() {
  				
  				@Override
  				public void onClick(View v) {
  					TalsaRenLemonBtnFacebook.authorize(context, l);
  					
  				}
  			});
                
                radiogp.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Google sign-in runs in its own activity started from this context, while
					// Facebook is authorized directly with the callback.
					Intent intent = new Intent(context,
						    TalsaRenLemonBtnGoogle.class);
				    context.startActivity(intent);
				    
				}
			});
  			
                closeBtn.setOnClickListener(new View.OnClickListener() {
  				
  				@Override
  				public void onClick(View v) {
  					loginDialog.dismiss();
  					// Closing ends this login as a failure (code 1, as a closed Facebook page), so
  					// the game can offer the login again.
  					l.onLogin("", 1, "", "");
  				}
  			});
      }   

		try {
			// Only this cursor's count decides the path; cursorBefore is queried and logged but
			// plays no part in the choice.
			cursor = TalsaRen.accountDbHelper.queryAllLemonAccountTwice();
			cursorBefore = TalsaRen.accountDbHelper.queryLemonAccounts();
			LogUtil.log("TalsaRenLemonLoginCenter",
					"c.getCount():" + cursor.getCount());
			LogUtil.log("TalsaRenLemonLoginCenter", "c_before.getCount():"
					+ cursorBefore.getCount());
		
			//如果本地不存在数据库文件，进行绑定游客操作
			if (cursor.getCount() == 0) {
				Log.i("aaa","111");
			    // Guest login looks up its button inside loginDialog, so this path depends on the
			    // dialog built above.
			    GuestLoginHelper.bindGuestLogin(context, l);
			} 
			else if (cursor.getCount() != 0) {
				Log.i("aaa","222");
				     if (loginDialog != null) {
				         loginDialog.dismiss();
				     }
					// 存在本地帐号,保存到内存中
					QuavoToHelper.loginWithSavedAccount(context, l);
			}
			} catch (Exception e) {
				// Any failure from the queries or the helpers called is logged and swallowed, and
				// the callback is not invoked from here.
				ExceptionLogger.logException(e);
			} finally {
				if (cursor != null) {
					cursor.close();
					cursor = null;
				}
			}
		}
	}
