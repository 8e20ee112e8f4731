/*
 * Keeps one process-wide TCP connection to a configured host and port, opened through a lazily
 * built Netty bootstrap whose pipeline adds an idle-state handler, a packet decoder and a channel
 * handler bound to the current listener. start or update records the context, credentials and
 * address, and then resumeReconnect subscribes connectWithRetry on an RxJava IO thread. That
 * subscription retries after three-second pauses until a connection succeeds or the subscription
 * is disposed. Outgoing protobuf messages are framed by PacketEncoder and written either
 * fire-and-forget or as an Observable that reports the write. The connected, connecting,
 * authenticating, authorized, started, stopped and reconnectDisabled flags gate each step, and
 * network loss, backgrounding, stop and reset all dispose pending work through cancelPending.
 */
package com.zenmelin.wolf.common.communication.netty;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.google.protobuf.MessageLite;
import com.zenmelin.wolf.common.monitor.NetworkListener;
import com.zenmelin.wolf.common.monitor.NetworkMonitor;
import com.zenmelin.wolf.common.protocol.Auth;
import com.zenmelin.wolf.common.protocol.ParseRegistryMap;
import com.zenmelin.wolf.common.protocol.Resp;
import com.zenmelin.wolf.common.util.Logger;
import com.zenmelin.wolf.common.util.NetworkUtil;
import com.zenmelin.wolf.common.util.SignUtil;

import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelOption;
import io.netty.handler.timeout.IdleStateHandler;

import java.io.IOException;
import java.util.Timer;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class NettyConnection {

    public static final String TAG = NettyConnection.class.getSimpleName();

    /**
     * Volatile so the double-checked locking in getInstance cannot hand another thread a partly
     * constructed instance.
     */
    @SuppressLint("StaticFieldLeak")
    private static volatile NettyConnection instance;

    /**
     * Application context set by start or update. While it is null, login takes its failure branch
     * and holdWakeLock skips the lock.
     */
    private Context context;

    /**
     * Address used by connectSocket; start and update set it, and reset leaves it in place.
     */
    private String host = null;

    private int port = 0;

    /**
     * Created on first use by getBootstrap and reused for every later connect.
     */
    private EventLoopGroup eventLoopGroup;

    private io.netty.bootstrap.Bootstrap bootstrap;

    /**
     * Assigned through setChannel; writeMessage and authenticateAsync write to it only while
     * isChannelActive holds.
     */
    private io.netty.channel.socket.SocketChannel channel;

    /**
     * Handed to each new BasicChannelHandler when a channel is initialized, so it must be set
     * before connecting; login also reports status through it.
     */
    private ConnectionListener listener;

    private WakeLockHelper wakeLockHelper;

    /**
     * True after connectSocket succeeds, which makes connectToServer emit true at once instead of
     * opening another socket; network loss, resetFlags and reset clear it.
     */
    private boolean connected;

    /**
     * Set for the length of connectSocket, so that a second connectToServer called meanwhile
     * returns empty rather than opening a parallel socket.
     */
    private AtomicBoolean connecting = new AtomicBoolean(false);

    /**
     * Set while an auth write is in flight; login, authenticateWithRetry and authenticateAsync all
     * back off while it is true.
     */
    private AtomicBoolean authenticating = new AtomicBoolean(false);

    /**
     * Compare-and-set guard so start and update run only once until stop, reset or resetAsync
     * clears it.
     */
    private AtomicBoolean started = new AtomicBoolean(false);

    private Timer timer = null;

    private String token;

    private String secret;

    /**
     * Added to the local clock when login builds its signed timestamp; reset returns it to zero.
     */
    private long timeOffset;

    private boolean authorized;

    private boolean reconnectDisabled;

    private boolean foreground;

    /**
     * Makes login reset and notify the listener only once for repeated failures; a login that goes
     * ahead clears it.
     */
    private boolean loginAttempted;

    private boolean stopped;

    /**
     * Registered with NetworkMonitor in start. When the network returns, it resumes reconnecting
     * only while the app is in the foreground. When the network is lost, it disposes pending work
     * and clears every connection flag, so the next attempt starts from scratch.
     */
    private NetworkListener networkListener = new NetworkListener() {
        @Override
        public void onNetworkChanged(NetworkEvent e) {
            if (e.available) {
                if (foreground) {
                    resumeReconnect();
                    onNetworkAvailable();
                }
            } else {
                cancelPending();
                setConnected(false);
                connecting.set(false);
                authenticating.set(false);
                setAuthorized(false);
            }
        }
    };

    private int maxRetries = 10;

    /**
     * Holds the login subscription; each login clears it before adding a new one, and
     * cancelPending clears it too.
     */
    private io.reactivex.disposables.CompositeDisposable disposables = new io.reactivex.disposables.CompositeDisposable();

    /**
     * Holds the subscriptions made by tryReconnect; clearing it disposes any running retry loop.
     */
    private io.reactivex.disposables.CompositeDisposable reconnectDisposables = new io.reactivex.disposables.CompositeDisposable();

    private void onNetworkAvailable() {

    }

    /**
     * Loads the protocol parse registry when the singleton is first created; an IOException is
     * only printed, and construction still completes.
     */
    private NettyConnection() {
        try {
            ParseRegistryMap.initRegistry();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void setConnected(boolean connected) {
        this.connected = connected;
    }

    /**
     * 单例 DCL
     */
    public static NettyConnection getInstance() {
        if (instance == null) {
            synchronized (NettyConnection.class) {
                if (instance == null) {
                    instance = new NettyConnection();
                }
            }
        }
        return instance;
    }

    void setChannel(io.netty.channel.socket.SocketChannel channel) {
        this.channel = channel;
    }

    void setListener(ConnectionListener listener) {
        this.listener = listener;
    }

    void setTimeOffset(long timeOffset) {
        this.timeOffset = timeOffset;
    }

    //写数据的接口

    void login() {

        //无法认证时，重置并通知一次
        if (token == null ||
                secret == null ||
                context == null ||
                !NetworkUtil.isNetworkAvailable(context) ||
                authenticating.get()) {
            // Reset and notify happen only when a token is present and no failure has been
            // reported yet; otherwise the call returns quietly.
            if (loginAttempted || TextUtils.isEmpty(token)) {
                return;
            }
            // reset clears the token, so a repeat call in the same state returns at the check
            // above.
            reset();
            //表示已经带着新的token,secret登录过了
            loginAttempted = true;
            listener.onStatus(9527);
            return;
        }
        // A login that goes ahead re-arms the one-time failure notice and drops any earlier auth
        // subscription before starting a new one.
        loginAttempted = false;
        disposables.clear();
        Log.d(TAG, "start to server auth");
        // For example, a local clock of 1,000,000 ms and an offset of -2,000 give 998,000; the
        // message and the signature both use this value.
        long currentTimestamp = System.currentTimeMillis() + timeOffset;
        String sign = SignUtil.sign(token, String.valueOf(currentTimestamp), secret, "");
        Auth.CValidateLogin cValidateLogin = Auth.CValidateLogin.newBuilder()
                .setAccessToken(token)
                .setTimestamp(currentTimestamp)
                .setSign(sign)
                .build();
        // The subscriber ignores the emitted value, so the result of the auth write shows only in
        // the authenticating flag and the retry loop.
        disposables.add(authenticateWithRetry(cValidateLogin)
                //在IO线程执行，结果回到主线程
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.functions.Consumer<Boolean>() {
                    @Override
                    public void accept(@NonNull Boolean aBoolean) {
                    }
                }));
    }

    /**
     * Holds the wake lock briefly and subscribes writeMessage on an IO thread without observing
     * its result.
     */
    void sendMessage(MessageLite cmd) {
        holdWakeLock();
        writeMessage(cmd).subscribeOn(io.reactivex.schedulers.Schedulers.io()).subscribe();
    }

    /**
     * Encoding and the channel check happen at call time, not at subscription. A null encoding
     * yields false. An inactive channel also yields false, and it first clears connected and
     * authorized and schedules a reconnect. Otherwise the write blocks the subscribing thread
     * until Netty finishes it, then emits true or a NettyException.
     */
    Observable<Boolean> writeMessage(MessageLite cmd) {
        final ByteBuf buf = PacketEncoder.encode(cmd);
        if (buf == null) {
            return Observable.just(false);
        }
        if (!isChannelActive()) {
            Logger.debugWithTag(TAG, "the write channel is open failed");
            resetAndReconnect();
            return Observable.just(false);
        }

        return Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<Boolean> emitter) throws ExecutionException {
                try {
                    // sync() waits on the calling thread for the write to finish.
                    ChannelFuture f = channel.writeAndFlush(buf).sync();
                    //获取阻塞结果
                    f.get();
                    if (f.isSuccess()) {
                        emitter.onNext(f.isSuccess());
                        emitter.onComplete();
                    } else {
                        emitter.onError(new NettyException("网络连接异常，请检查网络配置"));
                    }

                } catch (InterruptedException e) {
                    e.printStackTrace();
                    emitter.onError(new NettyException("网络连接异常，请检查网络配置"));
                }
            }
        });
    }

    /**
     * connected is cleared first so connectToServer does not emit true for a connection that no
     * longer exists.
     */
    private void resetAndReconnect() {
        resetFlags();
        tryReconnect();
    }

    /**
     * Returns empty when an auth is already in flight, so retryWhen sees completion rather than an
     * error. On subscription it marks authenticating and errors if the channel is inactive, which
     * lets RetryWithDelay try again. Otherwise it writes the encoded login once.
     */
    private Flowable<Boolean> authenticateAsync(final MessageLite cmd) {

        final ByteBuf buf = PacketEncoder.encode(cmd);

        if (buf == null) {
            return Flowable.just(false);
        }

        if (authenticating.get()) {
            return Flowable.empty();
        }

        return Flowable.create(new FlowableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(FlowableEmitter<Boolean> e) throws InterruptedException {
                holdWakeLock();
                authenticating.set(true);
                if (!isChannelActive()) {
                    e.onError(NetworkErrors.writeFailed());
                    return;
                }

                // A retained duplicate shares the bytes but has its own indices and an extra
                // reference. Netty releasing it after the write leaves buf readable for a retry,
                // and buf itself is released only after a successful write.
                ChannelFuture f = channel.writeAndFlush(buf.retainedDuplicate()).sync();
                if (f.isSuccess()) {
                    buf.release();
                    Logger.debugWithTag(TAG, "auth write success!!!");
                    authenticating.set(false);
                    e.onNext(true);
                    e.onComplete();
                } else {
                    e.onError(NetworkErrors.writeFailed());
                }
            }
        }, io.reactivex.BackpressureStrategy.DROP);
    }

    /**
     * Synchronized so the authenticating check and building the chain happen for one caller at a
     * time. takeUntil completes the stream after an emitted value for which reconnect is disabled
     * or the connection is stopped. It does not interrupt retries that are waiting; disposing the
     * subscription does that.
     */
    private synchronized Flowable<Boolean> authenticateWithRetry(MessageLite cmd) {

        if (authenticating.get()) {

            return Flowable.empty();

        } else {
            //每次间隔5秒，最多重试1000次
            return authenticateAsync(cmd)
                    .retryWhen(new RetryWithDelay(5000, 1000))
                    .takeUntil(new io.reactivex.functions.Predicate<Boolean>() {
                        @Override
                        public boolean test(Boolean aBoolean) {
                            return isReconnectDisabled() || isStopped();
                        }
                    });
        }
    }

    /**
     * connectToServer is called once, when the chain is built, so its connecting and connected
     * checks run only then. Each retry resubscribes the inner Flowable and goes straight to
     * connectSocket.
     */
    private synchronized Flowable<Boolean> connectWithRetry() {

        return connectToServer()
                //每次间隔3秒，最多重试1000次
                .retryWhen(new RetryWithDelay(3000, 1000))
                .takeUntil(new io.reactivex.functions.Predicate<Boolean>() {
                    @Override
                    public boolean test(Boolean aBoolean) {
                        return isReconnectDisabled() || isStopped();
                    }
                });
    }

    /**
     * Does nothing without network or while reconnect is disabled. Otherwise the retrying connect
     * is added to reconnectDisposables so that cancelPending can stop it.
     */
    void tryReconnect() {
        if (!NetworkUtil.isNetworkAvailable(context) || isReconnectDisabled()) {
            return;
        }
        reconnectDisposables.add(getInstance().connectWithRetry()
                //在IO线程执行，结果回到主线程
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe());
    }

    /**
     * When already connected it emits a single true. While a connect is in progress it completes
     * empty, so a caller's retry loop ends without an error.
     */
    private Flowable<Boolean> connectToServer() {
        //如果正在连接，则不连接
        //如果已经连接上，则不连接
        if (connecting.get()) {
            Logger.debugWithTag(TAG, "the remote server is connecting...");
            return Flowable.empty();
        } else if (connected) {
            connecting.set(false);
            return Flowable.just(true);
        }

        //正式开始连接远程服务器
        return Flowable.create(new FlowableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(FlowableEmitter<Boolean> emitter) throws InterruptedException, ExecutionException {
                // connectSocket blocks this IO thread until the connect finishes. If it throws,
                // Flowable.create turns the exception into onError, and the retry handler
                // resubscribes just as it does for a false result.
                connected = connectSocket(host, port);
                connecting.set(false);
                if (connected) {
                    emitter.onNext(true);
                    emitter.onComplete();
                } else {
                    //连接失败，抛出异常后会自动进行重连
                    emitter.onError(NetworkErrors.connectFailed());
                }
            }
        }, io.reactivex.BackpressureStrategy.DROP).doOnError(new io.reactivex.functions.Consumer<Throwable>() {
            @Override
            public void accept(@NonNull Throwable throwable) {
                Logger.debugWithTag(TAG, "the remote server connect throw exception :" + throwable.getMessage());
            }
        });
    }

    /**
     * Holds the wake lock for the attempt and marks connecting. sync() waits for the connection on
     * the calling thread and rethrows the cause of a failed connect.
     */
    private boolean connectSocket(String host, int port) throws InterruptedException, ExecutionException {
        holdWakeLock();
        connecting.set(true);
        ChannelFuture future = getBootstrap().connect(host, port).sync();
        future.get();
        connecting.set(false);
        return future.isSuccess();
    }

    /**
     * Creates the helper on first use once a context exists. holdFor removes the pending release
     * before posting a new one, so each call restarts the hold.
     */
    private void holdWakeLock() {
        if (context != null && wakeLockHelper == null) {
            wakeLockHelper = new WakeLockHelper(context);
        }
        if (wakeLockHelper != null) {
            //持有唤醒锁200ms
            wakeLockHelper.holdFor(200);
        }
    }

    /**
     * The options and handler set here apply to every connection made through this bootstrap,
     * because it is built once and reused.
     */
    private io.netty.bootstrap.Bootstrap getBootstrap() {
        if (eventLoopGroup == null) {
            eventLoopGroup = new io.netty.channel.nio.NioEventLoopGroup();
        }

        if (bootstrap == null) {
            bootstrap = new io.netty.bootstrap.Bootstrap();

            bootstrap.group(eventLoopGroup);
            bootstrap.channel(io.netty.channel.socket.nio.NioSocketChannel.class);
            bootstrap.option(ChannelOption.SO_KEEPALIVE, true);
            bootstrap.option(ChannelOption.TCP_NODELAY, true);
            bootstrap.handler(new ChanelInitializeHandler());
        }
        return bootstrap;
    }

    // 初始化socket管道
    private class ChanelInitializeHandler extends ChannelInitializer<io.netty.channel.socket.SocketChannel> {
        ChanelInitializeHandler() {
        }

        /**
         * Runs for each new channel. Handlers are appended in order, so idle events and decoded
         * packets both reach BasicChannelHandler, which gets the listener current at that moment.
         */
        public void initChannel(io.netty.channel.socket.SocketChannel socketChannel) {
            //当指定秒时间内无读，写时，触发IdleStateEvent事件
            socketChannel.pipeline().addLast("timeout", new IdleStateHandler(10, 10, 10, TimeUnit.SECONDS));
            socketChannel.pipeline().addLast("MessageDecoder", new PacketDecoder());
            socketChannel.pipeline().addLast("BasicChannelHandler", new BasicChannelHandler(context, listener));
        }
    }

    /**
     * Blocks until the close completes and ignores interrupts. The reference is kept, so
     * afterwards isChannelActive reports false.
     */
    public void closeChannel() {
        if (channel != null) {
            channel.close().syncUninterruptibly();
        }
    }

    private boolean isChannelActive() {
        return channel != null && channel.isActive();
    }

    boolean isConnected() {
        return connected;
    }

    boolean isConnecting() {
        return connecting.get();
    }

    /**
     * Setting authorized to true cancels the timer; setting it to false leaves the timer alone.
     */
    void setAuthorized(boolean authorized) {
        this.authorized = authorized;
        if (this.authorized && timer != null) {
            timer.cancel();
        }
    }

    public boolean isAuthorized() {
        return authorized;
    }

    public boolean isStopped() {
        return stopped;
    }

    /**
     * Keeps the token, secret and address. It disables reconnect, disposes pending work, releases
     * the listener's handle, cancels the timer and closes the channel. stopped is set last, so an
     * exception part-way is printed and leaves stopped unchanged. Clearing started lets start or
     * update run again.
     */
    public void stop() {
        Logger.debugWithTag(TAG, "the remote server stopping");
        try {
            started.set(false);
            connecting.set(false);
            authenticating.set(false);
            cancelPending();
            resetFlags();

            if (listener != null && listener.getHandle() != null) {
                listener.getHandle().release();
            }

            if (timer != null) {
                timer.cancel();
            }
            closeChannel();
            stopped = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Used before reconnecting so connectToServer does not return early on a stale connected flag.
     */
    void resetFlags() {
        setConnected(false);
        setAuthorized(false);
    }

    /**
     * Disables reconnect, so tryReconnect does nothing until resumeReconnect runs. It also
     * disposes both the login and reconnect subscriptions, which ends any retry loop.
     */
    private void cancelPending() {
        reconnectDisabled = true;
        if (reconnectDisposables != null) {
            reconnectDisposables.clear();
        }
        if (disposables != null) {
            disposables.clear();
        }
        connecting.set(false);
        authenticating.set(false);
    }

    private boolean isReconnectDisabled() {
        return reconnectDisabled;
    }

    /**
     * Re-enables reconnect even when it then returns early, so a later tryReconnect can go ahead;
     * a connect happens only after start or update has set started.
     */
    void resumeReconnect() {
        reconnectDisabled = false;

        //已授权、已连接、正在连接且已停止时直接返回
        if (isAuthorized() && isConnected() && isConnecting() && isStopped()) {
            return;
        }

        //没有启动 直接返回
        if (!started.get()) {
            return;
        }

        tryReconnect();
    }

    /**
     * Sends a ping fire-and-forget only while the network is up and the connection is not stopped;
     * if the channel is inactive, writeMessage turns the ping into a reconnect.
     */
    void sendHeartbeat() {
        if (NetworkUtil.isNetworkAvailable(context) && !isStopped()) {
            Resp.CHeartbeat.Builder cHeartbeatBuilder = Resp.CHeartbeat.newBuilder();
            Resp.CHeartbeat cHeartbeat = cHeartbeatBuilder.setText("ping").build();
            getInstance().sendMessage(cHeartbeat);
        }
    }

    /**
     * Like stop, but it also drops the token, secret and time offset. reconnectDisabled is first
     * set false, then cancelPending sets it true, so reconnect stays disabled until
     * resumeReconnect runs.
     */
    void reset() {
        try {
            secret = null;
            token = null;
            if (disposables != null) {
                disposables.clear();
            }
            connected = false;
            authorized = false;
            reconnectDisabled = false;
            connecting.set(false);
            authenticating.set(false);
            started.set(false);
            timeOffset = 0;

            cancelPending();
            resetFlags();

            if (listener != null) {
                if (listener.getHandle() != null) {
                    listener.getHandle().release();
                }
            }

            if (timer != null)
                timer.cancel();

            closeChannel();
            stopped = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs the same steps as reset when subscribed, then emits a single true once the channel is
     * closed or absent, without calling onComplete.
     */
    public Flowable<Boolean> resetAsync() {
        return Flowable.create(new FlowableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(FlowableEmitter<Boolean> e) {
                secret = null;
                token = null;
                if (disposables != null) {
                    disposables.clear();
                }
                connected = false;
                authorized = false;
                reconnectDisabled = false;
                connecting.set(false);
                authenticating.set(false);
                started.set(false);
                timeOffset = 0;

                cancelPending();
                resetFlags();

                if (listener != null) {
                    if (listener.getHandle() != null) {
                        listener.getHandle().release();
                    }
                }

                if (timer != null) {
                    timer.cancel();
                }

                stopped = true;

                if (channel != null) {
                    channel.close().syncUninterruptibly();
                    e.onNext(true);
                } else {
                    e.onNext(true);
                }
            }
        }, io.reactivex.BackpressureStrategy.DROP);
    }

    /**
     * Applies new credentials and address and resumes reconnecting, but only when not already
     * started, as after stop or reset. It does not register with NetworkMonitor, and context must
     * be non-null.
     */
    public void update(Context context, String token, String secret, String host, int port) {

        if (!started.compareAndSet(false, true)) {
            return;
        }
        stopped = false;
        Logger.debugWithTag(TAG, "netty start update.... address:" + host + ":" + port);
        this.context = context.getApplicationContext();
        wakeLockHelper = new WakeLockHelper(context);

        this.host = host;
        this.port = port;
        this.token = token;
        this.secret = secret;

        resumeReconnect();
        Logger.debugWithTag(TAG, "netty update end....");
    }

    /**
     * Same as update, and it also registers networkListener so that network changes drive
     * reconnect or teardown.
     */
    public void start(Context context, String token, String secret, String host, int port) {

        if (!started.compareAndSet(false, true)) {
            return;
        }
        stopped = false;
        Logger.debugWithTag(TAG, "netty server initialize start....");
        Logger.debugWithTag(TAG, "config detail: host = [" + host + "], port = [" + port + "]");
        this.context = context.getApplicationContext();
        wakeLockHelper = new WakeLockHelper(context);
        this.host = host;
        this.port = port;
        this.token = token;
        this.secret = secret;

        NetworkMonitor.getInstance().init(context);
        NetworkMonitor.getInstance().addListener(networkListener);

        resumeReconnect();
        Logger.debugWithTag(TAG, "netty server initialize end....");
    }

    /**
     * Setting foreground lets later network-regained events reconnect; reconnecting also resumes
     * right away.
     */
    void onAppForeground() {
        Logger.debugWithTag(TAG, "the app to foreground");
        foreground = true;
        NettyConnection.getInstance().resumeReconnect();
    }

    /**
     * Disables reconnect and disposes pending work; network-regained events are ignored until
     * onAppForeground runs again.
     */
    void onAppBackground() {
        foreground = false;
        Logger.debugWithTag(TAG, "the app to background");
        cancelPending();
    }
}
