/*
 * Offers ways to invite others into a room: a game-friend entry that opens
 * InviteOnlineFriendActivity, and share buttons that ask ShareService for share content. Arguments
 * from newInstance supply the room details and two flags: needGameFriend shows the friend entry,
 * and pageInvite chooses which share button appears when SDK sharing is available. A share tap
 * shows a loading indicator and calls ShareService.obtainShareContent. onShareObtainEvent receives
 * an OptionsHolder event on the main thread and either lets the service share or starts an SDK
 * share, reporting the result to the ShareListener. Subscriptions go into a CompositeDisposable
 * that is cleared when the view is destroyed.
 */
package com.zenmelin.lrs.Module.friend;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.google.android.flexbox.FlexboxLayout;
import com.zenmelin.lrs.Base.BaseFragment;
import com.zenmelin.lrs.Manager.sdk.GenericChannelException;
import com.zenmelin.lrs.Manager.sdk.Placeholder;
import com.zenmelin.lrs.Manager.sdk.SdkManager;
import com.zenmelin.lrs.ResourceHelper;
import com.zenmelin.lrs.Service.ShareService;
import com.zenmelin.lrs.event.OptionsHolder;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ShareGameFragment extends BaseFragment implements View.OnClickListener {

    private String roomNo;
    private String nickname;
    private String password;

    private boolean needGameFriend;

    /**
     * OnlineFriendFragment passes true, which shows the "invite other" button instead of the
     * third-party share button.
     */
    private boolean pageInvite;

    View friendView;
    private View thirdShareButton;
    private View inviteOtherButton;

    FlexboxLayout flexboxLayout;

    /**
     * Created in onCreate and created again in onShareObtainEvent if it is still null there.
     */
    private CompositeDisposable disposables;

    public static ShareGameFragment newInstance(String roomNo, String nickname, String password, boolean needGameFriend, boolean pageInvite) {
        Bundle args = new Bundle();
        args.putString("roomNo", roomNo);
        args.putString("nickname", nickname);
        args.putString("password", password);
        args.putBoolean("needGameFriend", needGameFriend);
        args.putBoolean("pageInvite", pageInvite);


        ShareGameFragment fragment = new ShareGameFragment();
        fragment.setArguments(args);

        return fragment;
    }

    public interface ShareListener {

        void onShareByService();

        void onShareStarted();

        void onShareDone();

        void onShareFailed();

        void onShareCancelled();
    }

    private ShareListener listener;

    public void setListener(ShareListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        roomNo = getArguments().getString("roomNo");
        nickname = getArguments().getString("nickname");
        password = getArguments().getString("password");

        needGameFriend = getArguments().getBoolean("needGameFriend", false);

        pageInvite = getArguments().getBoolean("pageInvite", false);

        disposables = new CompositeDisposable();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clears any loading indicator left from a share tap when the fragment returns to the
        // foreground, even if no share event has arrived.
        dismissLoading();
    }

    @Override
    protected void initView(View root) {
        super.initView(root);

        SdkManager.getInstance().setActivity(getActivity());

        friendView = root.findViewById(ResourceHelper.getViewId("friendView"));
        thirdShareButton = root.findViewById(ResourceHelper.getViewId("thirdShareButton"));
        inviteOtherButton = root.findViewById(ResourceHelper.getViewId("inviteOther"));

        flexboxLayout = root.findViewById(ResourceHelper.getViewId("flexboxLayout"));

        if (!needGameFriend) {
            friendView.setVisibility(View.GONE);
        }

        // Hidden by default and made visible only when sharing is available and pageInvite is
        // false.
        thirdShareButton.setVisibility(View.GONE);


        // Three cases: available with pageInvite shows inviteOther; available without pageInvite
        // shows thirdShareButton; unavailable changes neither, so inviteOther keeps whatever
        // visibility the layout gives it.
        if (SdkManager.getInstance().isActivityReady() &&
                SdkManager.getInstance().isShareSupported()) {
            if (pageInvite) {
                inviteOtherButton.setVisibility(View.VISIBLE);
                // center
                flexboxLayout.setJustifyContent(2);
            } else {
                thirdShareButton.setVisibility(View.VISIBLE);
                // space between
                flexboxLayout.setJustifyContent(3);
            }

        } else {
            // center
            flexboxLayout.setJustifyContent(2);
        }
    }

    @Override
    protected void initViews() {
        // Listeners are set on all three views, including hidden ones.
        thirdShareButton.setOnClickListener(this);
        friendView.setOnClickListener(this);
        inviteOtherButton.setOnClickListener(this);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected int getLayoutId() {
        return ResourceHelper.getLayoutId("fragment_share_game");
    }

    private void shareGame() {
        // The indicator is dismissed in onShareObtainEvent or onResume, whichever runs first.
        showLoading(ResourceHelper.getString("handing"));
        ShareService.obtainShareContent(context, roomNo, password, nickname, "examplegames");
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();

        // Both share buttons call shareGame; they differ only in which one initView makes visible.
        if (ResourceHelper.getViewId("thirdShareButton") == id) {
            shareGame();
        } else if(ResourceHelper.getViewId("friendView") == id) {
            InviteOnlineFriendActivity.start(context, roomNo, nickname, password);
        } else if (ResourceHelper.getViewId("inviteOther") == id) {
            shareGame();
        }
    }

    @Override
    protected boolean needsEventBus() {
        return true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShareObtainEvent(OptionsHolder event) {
        // Events that arrive after the host is gone or finishing are dropped before any UI work.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        dismissLoading();

        if (disposables == null) {
            disposables = new CompositeDisposable();
        }

        // A not-visible event shows the failure toast, but handling still goes on to the enabled
        // check below.
        if (!event.getVisible() ) {
            showToast(ResourceHelper.getString("obtain_share_content_failed"));
        }

        // Enabled means the service shares itself; otherwise the SDK shares the invite image that
        // shareInfo holds (its local path, and the web address of its background image).
        if (event.getEnabled()) {
            ShareService.startShare(context);
            if (listener != null) {
                listener.onShareByService();
            }
        } else {
            // All three of shareInfo, content and path must be non-null; otherwise only the
            // failure toast appears.
            if (event.shareInfo != null &&
                    event.shareInfo.content != null &&
                    event.shareInfo.path != null) {

                if (listener != null) {
                    // onShareStarted fires before the outcome is known, including when the channel
                    // turns out not to support sharing.
                    listener.onShareStarted();
                }

                Flowable<Placeholder> observable;
                // When sharing is unsupported, an error Flowable with code 1002 goes through the
                // same subscriber, so it ends in a toast of its message instead of onShareFailed.
                if (SdkManager.getInstance().isShareSupported()) {
                    observable = SdkManager.getInstance().share(activity,
                            event.title,
                            null,
                            0,
                            event.shareInfo.content.androidImage,
                            event.shareInfo.path);
                } else {
                    observable = Flowable.error(new GenericChannelException(1002, "该渠道不支持第三方分享"));
                }

                // observeOn moves the listener calls and toasts onto the main thread, whatever
                // thread the SDK emits on.
                disposables.add(observable
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Consumer<Placeholder>() {
                                    @Override
                                    public void accept(Placeholder placeholder) {
                                        if (listener != null) {
                                            listener.onShareDone();
                                        }
                                    }
                                }, new Consumer<Throwable>() {
                                    @Override
                                    public void accept(Throwable throwable) {
                                        if (listener != null) {
                                            if (throwable instanceof GenericChannelException) {
                                                GenericChannelException channelException = (GenericChannelException) throwable;
                                                // Maps error codes to outcomes: -1 calls
                                                // onShareCancelled, 1002 shows the exception message
                                                // as a toast, and any other code calls onShareFailed
                                                // and prints the trace. Errors of other types, or
                                                // any error when no listener is set, are ignored.
                                                if (channelException.getCode() == -1) {
                                                    listener.onShareCancelled();
                                                } else if (channelException.getCode() == 1002) {
                                                    showToast(channelException.getMessage());
                                                } else {
                                                    listener.onShareFailed();
                                                    throwable.printStackTrace();
                                                }
                                            }
                                        }
                                    }
                                }));
            } else {
                showToast(ResourceHelper.getString("obtain_share_content_failed"));
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (disposables != null) {
            // clear disposes pending shares so no callback reaches a destroyed view, and it keeps
            // the container usable for later subscriptions.
            disposables.clear();
        }
    }
}
