/*
 * Runs share requests on the IntentService worker thread and reports each outcome through EventBus
 * as an OptionsHolder. The onlyDownload extra chooses between two paths. download only loads the
 * share data from jsonPath, while share also builds a share image for a nickname, room number and
 * password. The static helpers obtainShareContent and startShare build the intents for those two
 * paths. Both paths use the sharing flag, which is set before subscribing and cleared in both the
 * success and the error consumer.
 */
package com.zenmelin.lrs.Service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.zenmelin.lrs.Manager.ServerUrlConfig;
import com.zenmelin.lrs.event.OptionsHolder;
import com.zenmelin.lrs.util.ShareUtil;

import io.reactivex.functions.Consumer;

import org.greenrobot.eventbus.EventBus;

public class ShareService extends IntentService {

    /**
     * True while a request's subscription has not yet reported back. A request that arrives during
     * that time is dropped and posts no event.
     */
    private boolean sharing;
    /**
     * Resolved from ServerUrlConfig once per service instance, when the service object is created.
     */
    private String jsonPath = ServerUrlConfig.getInstance().getGatePath("share_json.txt");

    public ShareService() {
        super("shareService");
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        if (intent != null) {
            // A missing extra defaults to true, so an intent without it takes the download path.
            final boolean onlyDownload = intent.getBooleanExtra("onlyDownload", true);
            if (onlyDownload) {
                this.download(intent);
            } else {
                this.share(intent);
            }
        }
    }

    private void share(Intent intent) {
        if (sharing) {
            return;
        }
        sharing = true;

        final String platform = intent.getStringExtra("platform");
        final String roomNo = intent.getStringExtra("roomNo");
        final String password = intent.getStringExtra("password");
        final String nickname = intent.getStringExtra("nickname");

        // The success consumer passes the ShareResult on. The error consumer posts the same
        // platform with the third argument false and no result.
        ShareUtil.generateShareImage(this.getApplicationContext(), jsonPath, nickname, roomNo, password).subscribe(new Consumer<ShareUtil.ShareResult>() {
            @Override
            public void accept(@NonNull ShareUtil.ShareResult shareResult) {
                sharing = false;
                EventBus.getDefault().post(new OptionsHolder(platform, false, true, shareResult, false));
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(@NonNull Throwable throwable) {
                sharing = false;
                EventBus.getDefault().post(new OptionsHolder(platform, false, false, null, false));
            }
        });
    }

    private void download(Intent intent) {
        if (sharing) {
            return;
        }
        sharing = true;

        // startShare(Context) never puts "platform", so it is null for those intents.
        final String platform = intent.getStringExtra("platform");
        ShareUtil.loadShareResult(this.getApplicationContext(), this.jsonPath).subscribe(new Consumer<ShareUtil.ShareResult>() {
            @Override
            public void accept(@NonNull ShareUtil.ShareResult shareResult) {
                sharing = false;
                EventBus.getDefault().post(new OptionsHolder(platform, true, true));
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(@NonNull Throwable throwable) {
                sharing = false;
                EventBus.getDefault().post(new OptionsHolder(platform, true, false));
            }
        });
    }

    /**
     * Sets onlyDownload to false, so onHandleIntent routes this intent to share with all four
     * extras present.
     */
    public static void obtainShareContent(Context context, String roomNo, String password, String nickName, String platform) {
        Intent intent = new Intent(context, ShareService.class);
        intent.putExtra("onlyDownload", false);
        intent.putExtra("roomNo", roomNo);
        intent.putExtra("password", password);
        intent.putExtra("nickname", nickName);
        intent.putExtra("platform", platform);
        context.startService(intent);
    }

    public static void startShare(Context context) {
        Intent intent = new Intent(context, ShareService.class);
        intent.putExtra("onlyDownload", true);
        context.startService(intent);
    }
}
