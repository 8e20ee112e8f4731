/*
 * Builds the account center dialog for the "ko-kr" and "us" channels: it sets localized labels,
 * shows the app version, fills the nickname, user id and login-type icon from the account
 * database, and wires the logout, account-removal and help buttons. Account rows come from
 * queryLemonAccountTwice when it has any, else from queryLemonAccounts. The static fields keep the
 * values of the last row read, and showWithdrawConfirm hands nickname and userId to UserDeleter,
 * so it depends on showPersonCenter having filled them first. setDialogWindowSize works on the
 * static dialog and so must follow its creation.
 */
package com.talsaren.android.dialogs;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.talsaren.android.TalsaRen;
import com.talsaren.android.loading.LoadingManager;
import com.talsaren.android.utils.ExceptionLogger;
import com.talsaren.android.utils.LogUtil;
import com.talsaren.android.utils.ResourceIds;
import com.talsaren.android.utils.UserDeleter;
import com.quavoto.TalsaRenLogoutHelper;

import java.lang.reflect.Field;

public class PersonCenterDialog {
	/**
	 * Shared across calls; it is rebuilt when the current context is not the one it was built for,
	 * and is also used by setDialogWindowSize and the removal flow.
	 */
	public static Dialog personCenterDialog;
	  private static String loginType = null;// 登录的类型："guest"、"facebook"、"googleplus"
	  /**
	   * Filled while reading account rows in showPersonCenter: the dropdown branch sets all five
	   * fields, the account-table branch only nickname and userId.
	   */
	  private static String nickname = null;
	  private static String account = null;
	  private static String password = null;
	  private static String userId = null;
	

	  
	  /**
	   * Does nothing unless channelName is "ko-kr" or "us". The dialog is shown first, then sized
	   * and filled in; context must be an Activity because of the casts in sizing and in the help
	   * button handler.
	   */
	  public static void showPersonCenter(final Context context,final TalsaRen.AccountCallback callback) {
		  if(TalsaRen.channelName.equals("ko-kr") || TalsaRen.channelName.equals("us")){
				Log.i("2222", TalsaRen.channelName+"11111");
				// The dialog is reused only while it belongs to the same activity; otherwise it
				// is built again for the current context.
				if(!DialogOwner.isBuiltFor(personCenterDialog, context)){
					personCenterDialog= new Dialog(context, ResourceIds.getStyleId(context, "UserAgreeTranslucent_NoTitle"));
				}
				personCenterDialog.setContentView(ResourceIds.getLayoutId(context, "com_funapps_tw_personcenter"));
	    		personCenterDialog.show();
	    		setDialogWindowSize(context);
	    		ImageView imageView = (ImageView)personCenterDialog.findViewById(ResourceIds.getIdId(context, "login_icon"));
	    		TextView loginUserName = (TextView)personCenterDialog.findViewById(ResourceIds.getIdId(context, "login_username"));
	    		TextView loginUid = (TextView)personCenterDialog.findViewById(ResourceIds.getIdId(context, "login_uid"));
	    		TextView idText = (TextView)personCenterDialog.findViewById(ResourceIds.getIdId(context, "idtext"));
	    		TextView verion  = (TextView)personCenterDialog.findViewById(ResourceIds.getIdId(context, "login_ver"));
	    		Button logoutButton = (Button)personCenterDialog.findViewById(ResourceIds.getIdId(context, "logout_buton"));
	    		Button verButton = (Button)personCenterDialog.findViewById(ResourceIds.getIdId(context, "lemon_verbuton"));
	    		TextView personText = (TextView)personCenterDialog.findViewById(ResourceIds.getIdId(context, "person_text"));
	    		TextView closeName = (TextView)personCenterDialog.findViewById(ResourceIds.getIdId(context, "lemon_closename"));
	    		// Underlines the removal link through its paint flags.
	    		closeName.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
	    		// In ko-kr a first alert asks for confirmation: its positive button (labelled from
	    		// ko_kr_downResoursecancel) only closes it, while the negative one
	    		// (ko_kr_downResoursesure) opens showWithdrawConfirm. In us the click does
	    		// nothing.
	    		closeName.setOnClickListener(new View.OnClickListener() {
					@SuppressLint("NewApi")
					@Override
					public void onClick(View v) {
					
						AlertDialog.Builder edBuilder = new AlertDialog.Builder(context);
						StringBuilder messageBuilder = new StringBuilder();
						if(TalsaRen.channelName.equals("ko-kr")){
						
							String message1 = context.getString(context.getResources().getIdentifier("ko_kr_closenametext", "string", context.getPackageName()));
							messageBuilder.append(message1);
							edBuilder.setTitle(context.getString(context.getResources().getIdentifier("ko_kr_downResoursetitle", "string", context.getPackageName())));//标题
							
							edBuilder.setMessage(messageBuilder);
							edBuilder.setPositiveButton(context.getString(context.getResources().getIdentifier("ko_kr_downResoursecancel", "string", context.getPackageName())), new AlertDialog. OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							});
							edBuilder.setNegativeButton(context.getString(context.getResources().getIdentifier("ko_kr_downResoursesure", "string", context.getPackageName())), new AlertDialog.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									showWithdrawConfirm( context,personCenterDialog,callback);
								}
							});
							edBuilder.setCancelable(false);
							AlertDialog d = edBuilder.create();
							d.show();
						}else if(TalsaRen.channelName.equals("us")) {
							
						}
					
						
					}
				});
				
				// Labels come from channel-specific string resources; only ko-kr gives the help
				// button a click handler, which opens a PurchaseWebDialog over the activity.
				if(TalsaRen.channelName.equals("ko-kr")){
					closeName.setText(ResourceIds.getStringId(context, "ko_kr_closename"));
					personText.setText(ResourceIds.getStringId(context, "ko_kr_person_text"));
					logoutButton.setText(ResourceIds.getStringId(context, "ko_kr_person_logoutbug"));
					verButton.setText(ResourceIds.getStringId(context, "ko_kr_lemon_verbuton"));
					idText.setText(ResourceIds.getStringId(context, "ko_kr_lemon_idtext"));
					verButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							new PurchaseWebDialog((Activity) context, callback, "https://help.example/CMSUser/cms_user.asp").show();
							
						}
					});
				}else if(TalsaRen.channelName.equals("us")){
					personText.setText(ResourceIds.getStringId(context, "us_person_text"));
					logoutButton.setText(ResourceIds.getStringId(context, "us_person_logout"));
					verButton.setText(ResourceIds.getStringId(context, "us_lemon_verbuton"));
					idText.setText(ResourceIds.getStringId(context, "us_lemon_idtext"));
					// In us the removal link is hidden before its text is set, so that text is
					// never visible.
					closeName.setVisibility(View.GONE);
					closeName.setText(ResourceIds.getStringId(context, "us_closename"));
				}
				
			// Shows the installed versionName; if the package lookup fails, the trace is printed
			// and the version view keeps its layout text.
			String packname = "";
			try {
				packname = context.getPackageName();
				PackageInfo pInfo = context.getPackageManager().getPackageInfo(packname, 0);
				verion.setText(pInfo.versionName);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			// Both queries run here only for their row counts, with a null cursor counted as 0;
			// the chosen table is queried again below and its rows are read from that fresh
			// cursor.
			Cursor accountCursor = TalsaRen.accountDbHelper.queryLemonAccounts();
			Cursor dropdownCursor = TalsaRen.accountDbHelper.queryLemonAccountTwice();
			int accountcount = 0;
			int dropdowncount = 0;
			if (accountCursor!=null) {
				accountcount = accountCursor.getCount();
			}else{
				accountcount = 0;
			}
			if(dropdownCursor!=null){	
			 dropdowncount = dropdownCursor.getCount();
			}else{
				dropdowncount = 0;
			}
			// Dropdown rows win whenever there are any; the account table is used only when the
			// dropdown table is empty and the account table is not. With both empty, name, uid and
			// icon keep their layout defaults.
			if (dropdowncount!=0) {
				try {
					dropdownCursor = TalsaRen.accountDbHelper.queryLemonAccountTwice();
					// The inner while walks every row on the first outer pass, and later passes
					// find the cursor already past the end. Each row overwrites the views and
					// static fields, so with 3 rows the third one is what the user sees.
					for(int j=0;j<dropdownCursor.getCount();j++){
						if(dropdownCursor!=null){
							while(dropdownCursor.moveToNext()){
								int typeColumnIndex = dropdownCursor.getColumnIndex("type");
								int nickNameColumnIndex = dropdownCursor.getColumnIndex("nick");
								int accountColumnIndex = dropdownCursor.getColumnIndex("account");
								int pwdColumnIndex = dropdownCursor.getColumnIndex("pwd");
								int user_idColumnIndex = dropdownCursor.getColumnIndex("user_id");
								loginType = dropdownCursor.getString(typeColumnIndex);
								nickname = dropdownCursor.getString(nickNameColumnIndex);
								account = dropdownCursor.getString(accountColumnIndex);
								password = dropdownCursor.getString(pwdColumnIndex);
								userId = dropdownCursor.getString(user_idColumnIndex);
								Log.d("TalsaRenPersoncenter","edittext:" +  loginType);
								Log.d("TalsaRenPersoncenter","edittext:" +  nickname);
								Log.d("TalsaRenPersoncenter","edittext:" +  account);
								Log.d("TalsaRenPersoncenter","edittext:" + userId);
								
								loginUserName.setText(nickname);
								loginUid.setText(userId);
								// "lemon" and "guest" both map to the guest icon, and both
								// channels use the same mapping; any other type leaves the icon
								// unchanged. A null type makes equals throw, which the catch below
								// logs, ending the walk.
								if(TalsaRen.channelName.equals("ko-kr")){
									if(loginType.equals("lemon")){
										imageView.setBackgroundResource(ResourceIds.getDrawableId(context, "ico_infor_guest"));
									}
									if(loginType.equals("guest")){
										imageView.setBackgroundResource(ResourceIds.getDrawableId(context, "ico_infor_guest"));
									}
									if(loginType.equals("facebook")){
										imageView.setBackgroundResource(ResourceIds.getDrawableId(context, "ico_infor_facebook"));
									}
									if(loginType.equals("googleplus")){
										imageView.setBackgroundResource(ResourceIds.getDrawableId(context, "ico_infor_google"));
									}
								}else if(TalsaRen.channelName.equals("us")){
									if(loginType.equals("lemon")){
										imageView.setBackgroundResource(ResourceIds.getDrawableId(context, "ico_infor_guest"));
									}
									if(loginType.equals("guest")){
										imageView.setBackgroundResource(ResourceIds.getDrawableId(context, "ico_infor_guest"));
									}
									if(loginType.equals("facebook")){
										imageView.setBackgroundResource(ResourceIds.getDrawableId(context, "ico_infor_facebook"));
									}
									if(loginType.equals("googleplus")){
										imageView.setBackgroundResource(ResourceIds.getDrawableId(context, "ico_infor_google"));
									}
								}
								
								LogUtil.log("TalsaRenPersoncenter", "进入1");
							}
						
						}
					}
				} catch (Exception e) {
					// Any exception ends the row walk and goes to ExceptionLogger; views already
					// set keep their values.
					ExceptionLogger.logException(e);
				}
			} else if (dropdowncount == 0 && accountcount != 0) {
				try {
					// This branch keeps type, account and pwd in locals (the local account hides
					// the static field), so only nickname and userId reach the static fields, and
					// the uid view is not filled here.
					accountCursor = TalsaRen.accountDbHelper.queryLemonAccounts();
					for(int i=0;i<accountCursor.getCount();i++){						
					if(accountCursor!=null){
						while(accountCursor.moveToNext()){
							int typeColumnIndex = accountCursor.getColumnIndex("type");
							int nickNameColumnIndex = accountCursor.getColumnIndex("nick");
							int accountColumnIndex = accountCursor.getColumnIndex("account");
							int pwdColumnIndex = accountCursor.getColumnIndex("pwd");
							int user_idColumnIndex = accountCursor.getColumnIndex("user_id");
							String type = accountCursor.getString(typeColumnIndex);
							String nickName = accountCursor.getString(nickNameColumnIndex);
							nickname = nickName;
							String account = accountCursor.getString(accountColumnIndex);
							String pwd = accountCursor.getString(pwdColumnIndex);
							userId = accountCursor.getString(user_idColumnIndex);
							Log.d("TalsaRenPersoncenter","输入框中没有数据，现在从下拉列表数据表中取数据");
							Log.d("TalsaRenPersoncenter","edittext:" +  type);
							Log.d("TalsaRenPersoncenter","edittext:" +  nickName);
							Log.d("TalsaRenPersoncenter","edittext:" +  account);
							Log.d("TalsaRenPersoncenter","edittext:" + userId);
							loginUserName.setText(nickName);
							// Same icon mapping as the dropdown branch, driven by the local type.
							if(TalsaRen.channelName.equals("ko-kr")){
								if(type.equals("lemon")){
									imageView.setBackgroundResource(ResourceIds.getDrawableId(context, "ico_infor_guest"));
								}
								if(type.equals("guest")){
									imageView.setBackgroundResource(ResourceIds.getDrawableId(context, "ico_infor_guest"));
								}
								if(type.equals("facebook")){
									imageView.setBackgroundResource(ResourceIds.getDrawableId(context, "ico_infor_facebook"));
								}
								if(type.equals("googleplus")){
									imageView.setBackgroundResource(ResourceIds.getDrawableId(context, "ico_infor_google"));
								}
							}else if(TalsaRen.channelName.equals("us")){
								if(type.equals("lemon")){
									imageView.setBackgroundResource(ResourceIds.getDrawableId(context, "ico_infor_guest"));
								}
								if(type.equals("guest")){
									imageView.setBackgroundResource(ResourceIds.getDrawableId(context, "ico_infor_guest"));
								}
								if(type.equals("facebook")){
									imageView.setBackgroundResource(ResourceIds.getDrawableId(context, "ico_infor_facebook"));
								}
								if(type.equals("googleplus")){
									imageView.setBackgroundResource(ResourceIds.getDrawableId(context, "ico_infor_google"));
								}
							}
							
						}
					}
					}
				} catch (Exception e) {
					ExceptionLogger.logException(e);
				}
				}
			
			// A code of 0 from the logout helper is reported to the callback and then closes the
			// center; any other code is still reported but leaves the dialog open.
			logoutButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					TalsaRenLogoutHelper.logout(context, new TalsaRen.LogoutCallback() {
						@Override
						public void onLogout(int code, String message) {
							if(code == 0){
								callback.onAccountResult("logout",code, message);
								personCenterDialog.dismiss();
								
							}else {
								callback.onAccountResult("logout",code, message);
							}
						}
					});
					
				}
			});
			
	    	  }
		 
	}
	  
	  /**
	   * Second removal confirmation, in which the user must type a fixed phrase into the EditText.
	   * The dialog argument is the person-center dialog, passed on to UserDeleter together with
	   * this alert.
	   */
	  public static void showWithdrawConfirm(final Context context, final Dialog dialog, final TalsaRen.AccountCallback callback) {
			final AlertDialog.Builder edBuilder = new AlertDialog.Builder(context);
			final EditText linedialog = new EditText(context);
			
			linedialog.setHint(ResourceIds.getStringId(context, "ko_kr_closenamehint"));
			edBuilder.setTitle(context.getString(context.getResources().getIdentifier("ko_kr_downResoursetitle", "string", context.getPackageName())));//标题
			edBuilder.setMessage(ResourceIds.getStringId(context, "ko_kr_close"));
			edBuilder.setView(linedialog);
			// Inside this listener the parameter named dialog hides the method's dialog argument,
			// so the reflection targets the alert: it writes true into the mShowing field declared
			// on the alert class's superclass, and any failure is only printed.
			edBuilder.setPositiveButton(ResourceIds.getStringId(context, "ko_kr_downResoursecancel"), new AlertDialog. OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					try {    
			            Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");    
			            field.setAccessible(true);    
			            // 设置mShowing值，欺骗android系统    
			            field.set(dialog, true);    
			        } catch (Exception e) {    
			            e.printStackTrace();    
			        }   
				}
			});
			
			edBuilder.setNegativeButton(context.getString(context.getResources().getIdentifier("ko_kr_downResoursesure", "string", context.getPackageName())), new AlertDialog.OnClickListener() {
				public void onClick(DialogInterface dialogInterface, int which) {
					// Only an exact match of the phrase starts removal: the loading overlay is
					// shown and UserDeleter gets the static nickname and userId, the device
					// serial, a fixed product string and both dialogs. Wrong non-empty text only
					// shows a toast; empty text shows the toast and writes false into mShowing by
					// the same reflection.
					String edString = linedialog.getText().toString(); 
					if (!TextUtils.isEmpty(edString)) {
						if(edString.equals("회원탈퇴")){
							LoadingManager.getInstance().show(context);
							UserDeleter.deleteUser(context, dialog, nickname, userId, TalsaRen.deviceSerial, "Pkgiangho_KoKr_Android", dialogInterface, callback);
						}else {
							Toast.makeText(context, "글자를 정확히 입력해주세요!", Toast.LENGTH_SHORT).show(); 
						}
					} else {
						Toast.makeText(context, "글자를 정확히 입력해주세요!", Toast.LENGTH_SHORT).show(); 
						try {    
				            Field field = dialogInterface.getClass().getSuperclass().getDeclaredField("mShowing");    
				            field.setAccessible(true);    
				            // 设置mShowing值，欺骗android系统    
				            field.set(dialogInterface, false);    
				        } catch (Exception e) {    
				            e.printStackTrace();    
				        }   
						
					}
				}
			});
			edBuilder.setCancelable(false);
			AlertDialog d = edBuilder.create();
			d.show();
		}
	  
	  /**
	   * Sizes the static dialog's window from the Activity's default display: 80% width with 52%
	   * height in landscape, 80% width with 60% height in portrait; e.g. a 1080x2400 portrait
	   * display gives 864x1440. Any other orientation value leaves the window unchanged.
	   */
	  protected static void setDialogWindowSize(Context context) {
			WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			WindowManager.LayoutParams mParams = new WindowManager.LayoutParams();
			mParams.type = -1;
			mParams.gravity = Gravity.CENTER;
			mParams.x = 0;
		    mParams.y = 0;

		    if(context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){ // 横向
		    	Display display = ((Activity)context).getWindowManager().getDefaultDisplay();
				Window dialogWindow = personCenterDialog.getWindow();		
				dialogWindow.setGravity(Gravity.CENTER);
				// 参数的赋值必须在setAttributes之前
				android.view.WindowManager.LayoutParams params = dialogWindow.getAttributes();			
				// The int casts truncate: a 2400x1080 landscape display gives height 1080 * 0.52 =
				// 561.6, so 561, and width 1920.
				params.height = (int) (display.getHeight() * 0.52);
				params.width = (int) (display.getWidth() * 0.80);
				params.alpha = 1.0f; // 设置窗口透明度
				dialogWindow.setAttributes(params);
		    } else if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){ // 纵向
		    	Display display = ((Activity)context).getWindowManager().getDefaultDisplay();
				Window dialogWindow = personCenterDialog.getWindow();		
				dialogWindow.setGravity(Gravity.CENTER);
				android.view.WindowManager.LayoutParams params = dialogWindow.getAttributes();			
				params.height = (int) (display.getHeight() * 0.6);
				params.width = (int) (display.getWidth() * 0.80);
				params.alpha = 1.0f; // 设置窗口透明度
				dialogWindow.setAttributes(params);
		    }
		    
		}
}
