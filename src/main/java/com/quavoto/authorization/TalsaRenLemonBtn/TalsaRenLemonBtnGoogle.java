/*
 * An invisible, full-screen, landscape activity that runs a Google sign-in. onCreate builds a
 * GoogleApiClient that asks for email, id and an ID token for AccountReporter.googleClientId, then
 * launches the sign-in screen at once. onStart and onStop connect and disconnect the client.
 * onActivityResult passes the result to handleSignInResult, which sends the account id, name and
 * ID token to GoogleLoginRequest and closes the activity. The client lives in a static field, so
 * signOut can reuse it after the activity is gone.
 */
package com.quavoto.authorization.TalsaRenLemonBtn;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.talsaren.android.TalsaRen;
import com.talsaren.android.account.AccountReporter;
import com.talsaren.android.utils.LogUtil;
import com.quavoto.authorization.google.GoogleLoginRequest;

public class TalsaRenLemonBtnGoogle extends Activity implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener{

	/**
	 * Shared by the activity lifecycle and signOut; it stays null until an onCreate finds a client
	 * id.
	 */
	public static GoogleApiClient apiClient;
	static TalsaRenLemonBtnGoogle activeInstance;
	private static int SIGN_IN_REQUEST_CODE = 10001;
	LinearLayout rootLayout;
	private ProgressDialog loadingDialog;
	/**
	 * Set to true only while the setup block in onCreate runs, and cleared before the sign-in
	 * intent starts.
	 */
	static boolean isCreating;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 定义窗口样式，不然dialog主题会出现标题
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(getWindow().FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);// 定义全屏样式
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		if (!isCreating) {
			isCreating = true;
			activeInstance = this;
			loadingDialog = new ProgressDialog(activeInstance);
			loadingDialog.setMessage("Loading...");
			loadingDialog.show();
			rootLayout = new LinearLayout(this);
			rootLayout.setOrientation(LinearLayout.VERTICAL);
			// The root is fully transparent, so a tap anywhere on the empty screen finishes the
			// activity.
			rootLayout.setAlpha(0);
			setContentView(rootLayout);
			LogUtil.log("TalsaRenLemonBtnGoogle", "new出来的透明的activity：" + this);
			LogUtil.log("TalsaRenLemonBtnGoogle", "new出来的透明的activity_context：" + activeInstance);
			rootLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					TalsaRenLemonBtnGoogle.this.finish();
				}
			});
			isCreating = false;
			//跳转google登录
			if(AccountReporter.googleClientId !=null){
				GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).
						requestEmail().
						requestId().
						requestIdToken(AccountReporter.googleClientId).build();
				apiClient = new GoogleApiClient.Builder(this)
						.addConnectionCallbacks((GoogleApiClient.ConnectionCallbacks)this)
						.addOnConnectionFailedListener((GoogleApiClient.OnConnectionFailedListener)this)
						.addApi(Auth.GOOGLE_SIGN_IN_API, gso).build();
			}else{
				Toast.makeText(this, "googleClientId erre", Toast.LENGTH_SHORT).show();
				finish();
				return;
			}
			// Runs before onStart has connected the client; the intent is taken from the client's
			// sign-in options.
			startSignIn();
		}

	}

	private void startSignIn() {
		Intent signInInent =  Auth.GoogleSignInApi.getSignInIntent(apiClient);
		// The result comes back to onActivityResult under this same request code.
		startActivityForResult(signInInent, SIGN_IN_REQUEST_CODE);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first press of Back closes the activity; repeats from a held key go to the
		// default handling.
		if (keyCode == event.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		// Closes the "Loading..." dialog so it is not left attached to a window that is being
		// destroyed.
		loadingDialog.dismiss();
		super.onDestroy();
		Log.d("TalsaRenLemonBtnGoogle", "called ondestroy");
	}

	/**
	 * google登出
	 */
	public static void signOut(){
		if (apiClient == null) {
			return;
		}
		// connect is asynchronous, so sign-out is issued only from onConnected. If the client is
		// already connected, GoogleApiClient calls a newly registered callback straight away.
		apiClient.connect();
		apiClient.registerConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
			//连接成功
			@Override
			public void onConnected(@Nullable Bundle bundle) {
				if (apiClient.isConnected()) {//已连接
					Auth.GoogleSignInApi.signOut(apiClient).setResultCallback(new ResultCallback<Status>() {
						@Override
						public void onResult(@NonNull Status status) {
							if (status.isSuccess()) {
								Log.i("logout", "成功");
							} else {
								Log.i("logout", "失败");
							}
						}
					});
				}
			}

			@Override
			public void onConnectionSuspended(int i) {
				Log.d("logout", "Google API Client Connection Suspended");
			}
		});

	}
	private void handleSignInResult(GoogleSignInResult result) {
		// A failed or cancelled sign-in shows a toast and closes the activity. A success with a
		// null account neither sends the login request nor calls finish.
		if(result.isSuccess()){
			Log.i("GoogleSignIn","成功");
			GoogleSignInAccount  account=result.getSignInAccount();
			if(account!=null){
				Log.i("GoogleSignIn","用户名是:"+account.getDisplayName());
				Log.i("GoogleSignIn","用户email是:"+account.getEmail());
				Log.i("GoogleSignIn","用户头像是:"+account.getPhotoUrl());
				Log.i("GoogleSignIn","用户Id是:"+account.getId());
				//跳转给App
				GoogleLoginRequest.requestGoogleLogin(this, account.getId(), account.getDisplayName(),account.getIdToken(),TalsaRen.loginCallback);
				finish();
			}
		}else{
			Log.i("GoogleSignIn","不成功");
			Toast.makeText(this, "googleClientId erre", Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	/**
	 * google连接成功
	 * @param bundle
	 */
	@Override
	public void onConnected(@Nullable Bundle bundle) {
		Log.i("GoogleSignIn","google登录-->onConnected,bundle=="+bundle);

	}

	@Override
	public void onConnectionSuspended(int i) {
		Log.i("GoogleSignIn","google登录-->onConnectionSuspended,i=="+i);

	}

	/**
	 * google 不做反应
	 * @param connectionResult
	 */
	@Override
	public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
		Log.i("GoogleSignIn","google登录-->onConnectionFailed,connectionResult=="+connectionResult);
		GoogleApiAvailability.getInstance().getErrorDialog(this,0,0);

	}

	@Override
	protected void onStart() {
		super.onStart();
		// apiClient is null when onCreate stopped for a missing client id.
		if(apiClient!=null){
			apiClient.connect();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Disconnects only a connected client, so onStop does nothing after a failed connect.
		if(apiClient!=null && apiClient.isConnected()){
			apiClient.disconnect();
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.i("GoogleSignIn","requestCode=="+requestCode+","+"resultCode=="+resultCode+","+"data=="+data);
		// Results for other request codes are handled only by the superclass.
		if (requestCode == SIGN_IN_REQUEST_CODE) {
			GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
			handleSignInResult(result);
		}
	}


}
