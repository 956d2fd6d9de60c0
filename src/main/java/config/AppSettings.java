/*
 * Holds the app's general, RTMP ingest and stream target settings and moves them to and from
 * Storage. writeSettings stores each field under a short key, then the target list under "oS",
 * then flushes once; readSettings reads the same keys and falls back to a default for each absent
 * one. Keys and codecs must match on both sides, or a value is read back under the wrong type or
 * lost to its default. Targets live in a map keyed by label, so the label is a target's identity.
 */
package config;

import app.storage.Storage;
import composite.EnumDecoder;
import composite.EnumEncoder;
import primitives.BooleanEncoder;
import primitives.BooleanFactory;
import primitives.IntEncoder;
import primitives.IntFactory;
import primitives.StringEncoder;
import primitives.StringFactory;
import util.misc.ArrayListFactory;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AppSettings {

    public String serverName;
    public int serverPort;
    public boolean autoStart;
    public boolean showWelcome;
    public boolean ipEnabled;
    public boolean streamRecording;
    public boolean retryEnabled;

    public IngestType ingestType;
    public int rtmpPort;
    public String rtmpUrl;
    public String rtmpApp;
    public String rtmpStreamKey;
    /** Map[label, StreamTarget] */
    public final Map<String, StreamTarget> targets;

    /**
     * Takes the targets as a raw List whose elements must all be StreamTarget, since each is cast
     * while being copied into the map.
     */
    private AppSettings( String serverName, int serverPort, boolean autoStart, boolean showWelcome, boolean ipEnabled, boolean streamRecording, boolean retryEnabled, IngestType ingestType, int rtmpPort, String rtmpUrl, String rtmpApp, String rtmpStreamKey, List targetList ){
        this.serverName = serverName;
        this.serverPort = serverPort;
        this.autoStart = autoStart;
        this.showWelcome = showWelcome;
        this.ipEnabled = ipEnabled;
        this.streamRecording = streamRecording;
        this.retryEnabled = retryEnabled;
        this.ingestType = ingestType;
        this.rtmpPort = rtmpPort;
        this.rtmpUrl = rtmpUrl;
        this.rtmpApp = rtmpApp;
        this.rtmpStreamKey = rtmpStreamKey;

        // Add targets in order to a map
        targets = new LinkedHashMap();
        for( Iterator i = targetList.iterator(); i.hasNext(); ){
           StreamTarget streamTarget = (StreamTarget) i.next();
            // A later target whose label is already present replaces the earlier value but keeps
            // that entry's position in the LinkedHashMap, so duplicate labels collapse to one
            // entry.
            targets.put( streamTarget.label, streamTarget );
        }
    }

    public static void writeSettings( AppSettings settings, Storage storage ){
        // Every put here passes false; the single storage.flush() call comes only after all
        // thirteen puts.
        storage.putAndMaybeFlush( "sN", StringEncoder.INSTANCE, settings.serverName, false );
        storage.putAndMaybeFlush( "sP", IntEncoder.INSTANCE, Integer.valueOf( settings.serverPort ), false );
        storage.putAndMaybeFlush( "sA", BooleanEncoder.INSTANCE, settings.autoStart, false );
        storage.putAndMaybeFlush( "sW", BooleanEncoder.INSTANCE, settings.showWelcome, false );
        storage.putAndMaybeFlush( "iP", BooleanEncoder.INSTANCE, settings.ipEnabled, false );
        storage.putAndMaybeFlush( "sR", BooleanEncoder.INSTANCE, settings.streamRecording, false );
        storage.putAndMaybeFlush( "rT", BooleanEncoder.INSTANCE, settings.retryEnabled, false );
        storage.putAndMaybeFlush( "rI", EnumEncoder.INSTANCE, settings.ingestType, false );
        storage.putAndMaybeFlush( "rP", IntEncoder.INSTANCE, Integer.valueOf( settings.rtmpPort ), false );
        storage.putAndMaybeFlush( "rU", StringEncoder.INSTANCE, settings.rtmpUrl, false );
        storage.putAndMaybeFlush( "rA", StringEncoder.INSTANCE, settings.rtmpApp, false );
        storage.putAndMaybeFlush( "rS", StringEncoder.INSTANCE, settings.rtmpStreamKey, false );
        // Save stream targets
        storage.putAndMaybeFlush( "oS", StreamTarget.listSerializer, settings.targets.values(), false );
        storage.flush();
    }

    /**
     * Builds fresh decoder instances on each call and reads every key independently.
     */
    public static AppSettings readSettings( Storage storage ){
        StringFactory stringFactory = new StringFactory();
        IntFactory intFactory = new IntFactory();
        BooleanFactory booleanFactory = new BooleanFactory();
        EnumDecoder ingestDecoder = new EnumDecoder( IngestType.class );

        // Read general settings
        String serverName = storage.getOrDefault( "sN", stringFactory, "QuestCast" );
        // Defaults apply key by key, so a storage holding only some keys yields a mix of stored
        // and default values.
        int serverPort = storage.getOrDefault( "sP", intFactory, Integer.valueOf( 8009 ) );
        boolean autoStart = storage.getOrDefault( "sA", booleanFactory, Boolean.valueOf( false ) );
        boolean showWelcome = storage.getOrDefault( "sW", booleanFactory, Boolean.valueOf( true ) );
        // The explicit cast and booleanValue() give the same result as the auto-unboxing on the
        // neighbouring lines.
        boolean ipEnabled = ((Boolean) storage.getOrDefault( "iP", booleanFactory, Boolean.valueOf( false ) )).booleanValue();
        boolean streamRecording = storage.getOrDefault( "sR", booleanFactory, Boolean.valueOf( false ) );
        boolean retryEnabled = storage.getOrDefault( "rT", booleanFactory, Boolean.valueOf( false ) );
        // Read push settings
        IngestType ingestType = storage.getOrDefault( "rI", ingestDecoder, IngestType.RTMP );
        int rtmpPort = storage.getOrDefault( "rP", intFactory, Integer.valueOf( 1935 ) );
        String rtmpUrl = storage.getOrDefault( "rU", stringFactory, "rtmp://#MYIP#/app/questcast" );
        String rtmpApp = storage.getOrDefault( "rA", stringFactory, "app" );
        String rtmpStreamKey = storage.getOrDefault( "rS", stringFactory, "questcast" );

        // Here ArrayListFactory resolves to the imported util.misc class, which shadows
        // config.ArrayListFactory; getOrCompute creates the empty list when "oS" is absent.
        List targetList = storage.getOrCompute( "oS", new StreamTargetStorage(), new ArrayListFactory() );
        // Populate list with default stream targets if none are stored
        if( targetList.isEmpty() ){
            // Defaults are added whenever the stored list is empty, so saving with every target
            // removed brings these two back on the next read; both start with a null streamId.
            targetList.add( new StreamTarget( TargetType.YOUTUBE, IngestType.YOUTUBE, "Go live on YouTube", "a.rtmp.youtube.com", "rtmp://a.rtmp.youtube.com/live2", "live2", null ) );
            targetList.add( new StreamTarget( TargetType.TWITCH, IngestType.TWITCH, "Stream to Twitch (SFO)", "live-sfo.twitch.tv", "rtmp://live-sfo.twitch.tv/app", "app", null ) );
        }

        // Targets pass through the constructor, so a stored list with duplicate labels yields
        // fewer map entries than list items.
        return new AppSettings( serverName, serverPort, autoStart, showWelcome, ipEnabled, streamRecording, retryEnabled, ingestType, rtmpPort, rtmpUrl, rtmpApp, rtmpStreamKey, targetList );
    }

}
