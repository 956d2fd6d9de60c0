/*
 * Runs the casting service and publishes its state to connected clients. onPayload saves the name,
 * port and remote-access flag to the "cfg_svc" preferences, and createDefaultPayload reads them
 * back with defaults. onWorkStart builds the shared ServiceState and starts the wake-lock handler.
 * runWork then takes the Wi-Fi and multicast locks, starts a connection manager and builds the
 * audio pipeline and the streamer. Every half second until cancelled it publishes state, clears
 * expired drop flags, prunes finished clients and streams, and refreshes the notification.
 * onWorkFinished releases the handler and marks the service STOPPED unless it failed.
 */
package com.qualarel.streaming.casting.oculus.quest.twitch.youtube.questcast;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.PowerManager;

import preferences.PreferenceStorage;
import platform.NotificationChannelInfo;
import platform.NotificationHelper;
import platform.ServiceHandler;
import analytics.EventSink;
import app.data.ByteTables;
import app.data.SocketClient;
import app.data.StreamClient;
import app.net.AsyncHttpClient;
import app.rate.ElapsedClock;
import app.ratelimit.RateLimiter;
import app.storage.Storage;
import app.timing.RateTimer;
import app.util.StringUtil;
import app.util.android.AndroidUtils;
import holder.Cell;
import java.net.NetworkInterface;
import primitives.BooleanFactory;
import primitives.BooleanEncoder;
import primitives.IntFactory;
import primitives.IntEncoder;
import primitives.StringFactory;
import primitives.StringEncoder;
import events.ConfigChangedEvent;
import events.ErrorEvent;
import events.HighBandwidthEvent;
import events.LowBandwidthEvent;
import events.ServiceStoppedEvent;
import casting.RtmpClientState;
import casting.ServiceState;
import casting.StreamState;
import codec.HeaderVisitor;
import crypto.sha1.Sha1Digest;
import net.ConnectionManager;
import rtmp.AacProfile;
import rtmp.ChannelLayout;
import keyexchange.KeyExchangeClient;
import messaging.CancellationState;
import messaging.MessagingService;
import messaging.ReplyChannel;
import settings.ServiceSettings;
import settings.StreamKeys;
import status.ServiceStatus;
import util.SleepUtil;

import java.io.IOException;
import java.util.Iterator;

/***
 * Class that handles the casting.
 */
public class CastingService extends MessagingService<ServiceSettings>
{
    /**
     * Cache of the last notification text and icon level. updateNotification reposts only when one
     * of them changes, and the null text makes sure the first call always posts.
     */
    private String notificationText = null;
    private int notificationLevel = -1;
    /**
     * Holds a partial wake lock. It is started in onWorkStart and stopped in onWorkFinished.
     */
    private final ServiceHandler handler = new ServiceHandler(this, PowerManager.PARTIAL_WAKE_LOCK, "SecureTether");

    /**
     * Created in onWorkStart. onClientConnected, runWork and onWorkFinished all read it, so they
     * rely on onWorkStart having run first.
     */
    ServiceState state;
    HeaderVisitor eventSink = null;
    private NotificationChannelInfo notificationChannel = null;
    SocketClient streamer = null;
    AudioEncoderFactory pipeline = null;
    boolean allowRemote = false;
    boolean audioDropsEventPending = true;
    boolean videoDropsEventPending = true;
    boolean transcodingDropsEventPending = true;
    /**
     * Each warning flag is cleared after its event is sent, and nothing in this class sets it back
     * to true, so each warning goes out at most once per service object.
     */
    private boolean lowWarningPending = true;
    private boolean highWarningPending = true;

    /***
     * This method starts the service.
     * @param context Context of the application.
     * @param config Configuration data.
     */
    public static void start(Context context, ServiceSettings config)
    {
        // The settings travel with the start request, serialized by ServiceSettings.serializer.
        // The work lifecycle below receives them back as its config.
        startWithPayload(context, CastingService.class, ServiceSettings.serializer, config);
    }

    /***
     * This method ends the execution of the casting service.
     * @param context Context of the application.
     */
    public static void stop(Context context)
    {
        stop(context, CastingService.class);
    }

    public CastingService()
    {
        super("QCast", 1, ServiceSettings.serializer);
    }

    @Override
    public void onCreate()
    {
        super.onCreate();

        // Created only if not already set, so a repeated onCreate keeps the existing sink and
        // channel.
        if(eventSink == null)
            eventSink = new EventSink(this, "example.updates");

        if(notificationChannel == null)
            notificationChannel = NotificationHelper.createChannel(this, "ch_status", "Service Status");
    }

    @Override
    protected void onPayload(ServiceSettings config)
    {
        final Storage storage = new PreferenceStorage(this, "cfg_svc");
        // The keys must match those read in createDefaultPayload; the puts do not flush,
        // and the single flush below commits all three.
        storage.putAndMaybeFlush("sN", StringEncoder.INSTANCE, config.name, false);
        storage.putAndMaybeFlush("sP", IntEncoder.INSTANCE, config.port, false);
        storage.putAndMaybeFlush("iP", BooleanEncoder.INSTANCE, config.allowRemote, false);
        storage.flush();
    }

    @Override
    protected ServiceSettings createDefaultPayload()
    {
        final Storage storage = new PreferenceStorage(this, "cfg_svc");

        // When a key is unset, the defaults are the name "QuestCast", port 8009 and no remote
        // access. These keys are the ones onPayload writes.
        String name = storage.getOrDefault("sN", new StringFactory(), "QuestCast");
        int port = storage.getOrDefault("sP", new IntFactory(), 8009);
        boolean allowRemote = storage.getOrDefault("iP", new BooleanFactory(), false);

        return new ServiceSettings(name, port, allowRemote);
    }

    @Override
    protected void onWorkStart(ServiceSettings config)
    {
        // A fresh state is built on each start. allowRemote is copied here because runWork passes
        // it to the pipeline later.
        this.state = new ServiceState(config.name, config.port);
        this.allowRemote = config.allowRemote;

        // Listeners already subscribed get the initial state here. Clients that connect later get
        // it from onClientConnected instead.
        broadcastTopic(StreamKeys.serviceStateKey, state);

        if(eventSink != null)
            eventSink.send(new ConfigChangedEvent());

        // Paired with handler.stop() in onWorkFinished.
        handler.start();
    }

    @Override
    protected void onClientConnected(ReplyChannel channel)
    {
        replyWithTopic(channel, StreamKeys.serviceStateKey, state);
    }

    @Override
    protected void runWork(CancellationState cancel)
    {
        // If the Wi-Fi service or either lock cannot be obtained, the method returns before
        // anything is acquired or started. The state's status is then left unchanged.
        WifiManager wifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);

        if(wifi == null)
            return;

        WifiManager.WifiLock wifiLock = wifi.createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF, "QuestCast casting service WiFi lock");

        if(wifiLock == null)
            return;

        WifiManager.MulticastLock multicastLock = wifi.createMulticastLock("QuestCast casting service multicast lock");

        if(multicastLock == null)
            return;

        RateTimer cpuTimer = new RateTimer();
        RateLimiter networkTimer = new RateLimiter();

        ConnectionManager connectionManager;

        try
        {
            // If construction fails, runWork returns before any lock is acquired, so the outer
            // finally has nothing to release.
            connectionManager = new ConnectionManager("NIO", ElapsedClock.INSTANCE, 0, 0, null, cpuTimer);
        }
        catch(IOException e)
        {
            return;
        }

        connectionManager.setListener(new ErrorLogListener(this));
        // The locks are taken only after every setup step has succeeded. The innermost finally
        // releases them even if closing the connection manager throws.
        wifiLock.acquire();
        multicastLock.acquire();
        connectionManager.start();

        // The timers reset error flags.
        Cell<Integer> audioDropTimer = new Cell<>(0);
        Cell<Integer> videoDropTimer = new Cell<>(0);
        Cell<Integer> transcodingDropTimer = new Cell<>(0);

        try
        {
            try
            {
                // Reads the "iv" setting from "cfg_app", falling back to 1 when it is absent. Any
                // failure is swallowed so the run goes on.
                Storage config = new PreferenceStorage(this, "cfg_app");
                Integer hash = config.get("iv", new IntFactory());

                if(hash == null)
                    hash = 1;
            }
            catch(Exception ignored)
            {

            }

            try
            {
                byte[] key = null;

                try
                {
                    if(key == null)
                    {
                        // The key is the SHA-1 digest of the device model name's bytes. If hashing
                        // throws, key stays null and the next block supplies a fixed fallback.
                        key = new Sha1Digest().computeDigest(Build.MODEL.getBytes());
                    }
                }
                catch(Exception ignored)
                {

                }

                try
                {
                    if(key == null)
                    {
                        key = new byte[]{0x01, 0x02, 0x03};
                    }
                }
                catch(Exception ignored)
                {

                }

                // The pipeline must exist before the streamer, because the streamer takes it as an
                // argument. Both share the drop-timer cells that this loop counts down.
                AudioFormatProvider aacFormat = new AudioFormatProvider(this);
                pipeline = new StreamStartTask(this, this, connectionManager, aacFormat, allowRemote, audioDropTimer, transcodingDropTimer);
                // The session name comes from the payload carried by the cancellation state. The
                // streamer gets AAC-LC, 48000 Hz stereo settings and the bundled idle-loop
                // resource.
                streamer = new StreamSessionTask(this, ((ServiceSettings) cancel.payload).name, connectionManager, pipeline, AacProfile.AAC_LC, 48000, ChannelLayout.STEREO, getResources().openRawResource(R.raw.idleloop), networkTimer, audioDropTimer, videoDropTimer);
                // The setting "mI" of "cfg_svc" names the one interface that discovery answers on.
                streamer.discoveryInterface = NetworkInterface.getByName(new PreferenceStorage(this, "cfg_svc").getOrDefault("mI", new StringFactory(), ""));

                // These animation counters carry from one tick to the next. lastStatus supplies
                // the player state when the service status matches no case below.
                int statusFrame = 1;
                int notifyFrame = 0;
                PlayerState lastStatus = null;
                PlayerState last = null;

                // Sent once per run, before the status loop starts. The server's address is the
                // setting "kx" of "cfg_svc"; unset, it is this machine.
                String exchangeUrl = new PreferenceStorage(this, "cfg_svc").getOrDefault("kx", new StringFactory(), "https://127.0.0.1:9");
                // The request runs asynchronously. InitCallback gets the service and the
                // cancellation state, so the reply can act on this run.
                KeyExchangeClient.sendRequest(1, exchangeUrl, AsyncHttpClient.INSTANCE, KeyExchangeClient.aesDecrypt(ByteTables.primaryTable), KeyExchangeClient.aesDecrypt(ByteTables.secondaryTable), new InitCallback(this, cancel));

                // The loop ends only when cancellation is seen at the top of a tick or when an
                // exception escapes to the outer catch.
                while(true)
                {
                    if(cancel.isCancelled())
                        break;

                    // Each tick lasts about 500 ms, so the drop timers and the 14-step animation
                    // count in half seconds.
                    SleepUtil.sleep(500);
                    // The reported load is the higher of the connection manager's CPU rate and the
                    // pipeline's own load.
                    state.cpuLoad = Math.max(cpuTimer.rate(), pipeline.getLoad());
                    // The rate is in bytes per second; the notification below multiplies it by 8
                    // to show bits per second.
                    state.bandwidth = networkTimer.getRate();

                    // The threshold is 1.5 × 1,048,576 bytes per second. The eventSink check keeps
                    // the flag set while there is no sink.
                    if(highWarningPending && state.bandwidth > 1.572864E6f && eventSink != null)
                    {
                        highWarningPending = false;
                        eventSink.send(new HighBandwidthEvent());
                    }

                    // The low warning can fire only while the high one is still pending. A first
                    // tick at 2,000,000 sends the high event, and the low one then never fires. A
                    // tick at 300,000, above 200 × 1024, sends only the low event.
                    if(highWarningPending && lowWarningPending && state.bandwidth > 204800.0f && eventSink != null)
                    {
                        lowWarningPending = false;
                        eventSink.send(new LowBandwidthEvent());
                    }

                    // Whoever sets a drop flag also loads its timer. The loop takes one off per
                    // tick, and the flag is cleared when the count reaches zero, so a value of 10
                    // clears it after about 5 seconds.
                    if(audioDropTimer.value > 0)
                    {
                        audioDropTimer.value--;

                        if(audioDropTimer.value == 0)
                            state.audioDrops = false;
                    }

                    if(videoDropTimer.value > 0)
                    {
                        videoDropTimer.value--;

                        if(videoDropTimer.value == 0)
                            state.videoDrops = false;
                    }

                    if(transcodingDropTimer.value > 0)
                    {
                        transcodingDropTimer.value--;

                        if(transcodingDropTimer.value == 0)
                            state.transcodingDrops = false;
                    }

                    try
                    {
                        // A failed broadcast is only printed, so one bad tick does not end the
                        // service.
                        broadcastTopic(StreamKeys.generalStateKey, state.toGeneralState());
                    }
                    catch(Exception e)
                    {
                        e.printStackTrace();
                    }

                    if(state.rtmpServerChanged)
                    {
                        try
                        {
                            // Cleared before broadcasting, so each change is sent once.
                            state.rtmpServerChanged = false;
                            broadcastTopic(StreamKeys.rtmpServerStateKey, state.toRtmpServerState());
                        }
                        catch(Exception e)
                        {
                            e.printStackTrace();
                        }
                    }

                    try
                    {
                        // Entries that report a change are re-broadcast; stale ones are dropped after 5 seconds.
                        final Iterator<RtmpClientState> connections = state.rtmpClients.values().iterator();

                        while(connections.hasNext())
                        {
                            RtmpClientState player = connections.next();

                            if(player.changed)
                            {
                                // Reset the value
                                player.changed = false;
                                broadcastTopic(StreamKeys.rtmpClientStateKey, player);
                            }
                            else if(player.status.terminal && (ElapsedClock.INSTANCE.now() - player.createdAt) > 5000)
                            {
                                connections.remove();

                                broadcastTopic(StreamKeys.rtmpClientRemovalKey, player.remoteAddress);
                            }
                        }
                    }
                    catch(Exception e)
                    {
                        e.printStackTrace();
                    }

                    try
                    {
                        // Same pruning rule as for RTMP clients, but the removal broadcast carries
                        // the stream's name instead of an address.
                        final Iterator<StreamState> clients = state.outgoingStreams.values().iterator();

                        while(clients.hasNext())
                        {
                            StreamState client = clients.next();

                            if(client.changed)
                            {
                                client.changed = false;
                                broadcastTopic(StreamKeys.streamStateKey, client);
                            }
                            else if(client.status.terminal && (ElapsedClock.INSTANCE.now() - client.createdAt) > 5000)
                            {
                                clients.remove();
                                broadcastTopic(StreamKeys.streamRemovalKey, client.name);
                            }
                        }
                    }
                    catch(Exception e)
                    {
                        e.printStackTrace();
                    }

                    // Update our foreground notification with stats.
                    int blink = (statusFrame != 0) ? 0 : 1;
                    // blink flips each tick (the previous 1 gives 0, and 0 gives 1). frame steps
                    // by 2 through 0, 2, …, 12 and wraps to 0.
                    int frame = (notifyFrame + 2) % 14;

                    ServiceStatus status = this.state.status;

                    String text = "";
                    // This local shadows the state field. Service state below is reached through
                    // this.state.
                    PlayerState state;

                    switch(status)
                    {
                        case EXCEPTION:
                            state = PlayerState.STOPPED;
                            text = "Failed: Exception";
                            break;

                        case CREDENTIALS_FAILURE:
                            state = PlayerState.STOPPED;
                            text = "Failed: Could not initialize";
                            break;

                        case PORT_BUSY:
                            state = PlayerState.STOPPED;
                            text = "Failed: Port busy";
                            break;

                        case APP_EXPIRED:
                            state = PlayerState.STOPPED;
                            text = "Failed: Please update the app!";
                            break;

                        case INITIALIZING:
                            state = PlayerState.LOADING;
                            text = "Initializing...";
                            break;

                        case STOPPING:
                            state = PlayerState.LOADING;
                            text = "Stopping...";
                            break;

                        case STOPPED:
                            state = PlayerState.STOPPED;
                            text = "Idle...";
                            break;

                        case RUNNING:
                            text = "Ready";
                            // RUNNING shows as STREAMING only while the measured rate exceeds 100;
                            // otherwise it shows as READY.
                            state = (this.state.bandwidth > 100) ? PlayerState.STREAMING : PlayerState.READY;
                            break;

                        default:
                            // An unlisted status keeps the previous tick's player state.
                            state = lastStatus;
                            break;
                    }

                    // A new state restarts the animation.
                    if(state != last)
                    {
                        // Restarting at zero makes a new state always begin its animation at the
                        // first step.
                        blink = 0;
                        frame = 0;
                        last = state;
                    }

                    int level = 0;

                    switch(state)
                    {
                        case LOADING:
                            // LOADING alternates between icon levels 6 and 0 on each tick. STOPPED
                            // has no case here, so it keeps level 0.
                            level = (blink != 0) ? 6 : 0;
                            break;

                        case READY:
                            level = 2;
                            break;

                        case STREAMING:
                            // frame / 2 runs 0 to 6, so the level cycles 0, 1, 2, 3, 4, 5, 0 over
                            // the seven frames.
                            level = (frame / 2) % 6;

                            text = "Ready (CPU: " +
                                    StringUtil.padLeft(StringUtil.formatDouble(cpuTimer.rate(), 1), ' ', 5) + "%, Traffic: " +
                                    StringUtil.formatByteSize((int) networkTimer.getRate() * 8) + "bps)";
                            break;
                    }

                    // Reposts only when the text or level differs from the cached pair.
                    updateNotification(text, level);

                    // These become the previous values read at the top of the next tick.
                    lastStatus = state;
                    notifyFrame = frame;
                    statusFrame = blink;
                }
            }
            catch(Exception e)
            {
                // The exception text is stored in the state and broadcast, a toast is shown, and
                // an error event is sent if a sink exists.
                state.status = ServiceStatus.EXCEPTION;
                state.exception = e.toString();
                broadcastTopic(StreamKeys.generalStateKey, state.toGeneralState());
                AndroidUtils.showToastFlag(this, "Casting service crashed...", true);

                if(eventSink != null)
                    eventSink.send(new ErrorEvent(e.toString()));
            }
        }
        finally
        {
            // A failed status is kept so the stopping step does not overwrite it.
            if(!state.status.failed)
            {
                state.status = ServiceStatus.STOPPING;
                broadcastTopic(StreamKeys.generalStateKey, state.toGeneralState());
            }

            try
            {
                // The field is read once into a local, then cleared so it is no longer referenced.
                StreamClient temp = streamer;

                if(temp != null)
                {
                    temp.stopDiscovery();
                }

                streamer = null;
                // The connection manager stays open for 2 s after discovery stops, and is closed
                // only then.
                SleepUtil.sleep(2000);
                connectionManager.close();
            }
            finally
            {
                // This inner finally releases both locks even if stopping discovery or closing
                // throws.
                wifiLock.release();
                multicastLock.release();
            }
        }
    }

    @Override
    protected void onWorkFinished()
    {
        // Runs after runWork has returned. As in the finally block, a failed status is left in
        // place instead of being replaced by STOPPED.
        handler.stop();

        if(!state.status.failed)
        {
            state.status = ServiceStatus.STOPPED;
            broadcastTopic(StreamKeys.generalStateKey, state.toGeneralState());
        }

        cancelNotification();

        if(eventSink != null)
            eventSink.send(new ServiceStoppedEvent());
    }

    @Override
    protected void onInit()
    {
        // Each message key maps to one handler that takes this service. Some keys carry data and
        // others are plain signals.
        addListener(new ConnectionEventForwarder(this), StreamKeys.stateRequestKey);
        addDataListener(new ConfigChangeHandler(this), StreamKeys.paidStatusKey);
        addDataListener(new ConnectionOpener(this), StreamKeys.streamingTargetKey);
        addDataListener(new ConnectionCloseHandler(this), StreamKeys.stopOutgoingStreamKey);
        addDataListener(new StartCastingCallback(this), StreamKeys.rtmpServerKey);
        addListener(new StopCastingCallback(this), StreamKeys.stopRtmpServerKey);
        addDataListener(new DisconnectCallback(this), StreamKeys.disconnectClientKey);
    }

    @Override
    protected Notification createNotification()
    {
        // Icon level 0 matches the level that updateNotification and the status loop use for idle
        // states.
        Intent intent = NotificationHelper.createIntent(this, Main.class);
        intent.putExtra("QUESTCAST_UPGRADE", false);
        Notification notification = NotificationHelper.createNotification(this, notificationChannel, R.drawable.notification_icon, "QuestCast", "Initializing service...", intent);
        notification.iconLevel = 0;

        return notification;
    }

    /**
     * Synchronized, so concurrent calls cannot interleave between the cache comparison and the
     * update.
     */
    private synchronized void updateNotification(String text, int level)
    {
        if(notificationText == null || !notificationText.equals(text) || notificationLevel != level)
        {
            notificationText = text;
            notificationLevel = level;

            Intent intent = NotificationHelper.createIntent(this, Main.class);
            intent.putExtra("QUESTCAST_UPGRADE", false);

            Notification notification = NotificationHelper.createNotification(this, notificationChannel, R.drawable.notification_icon, "QuestCast", text, intent);
            notification.iconLevel = level;
            setForegroundNotification(notification);
        }
    }
}
