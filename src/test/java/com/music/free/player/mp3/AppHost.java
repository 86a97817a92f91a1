package com.music.free.player.mp3;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.music.free.player.mp3.database.AppState;
import com.music.free.player.mp3.service.PlayListMusicService;
import com.music.free.player.mp3.service.PlayMusicService;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.util.DataSource;

import standin.StandInServer;

/**
 * Does the host's part for the app under Robolectric: a connected network, the stand-in servers,
 * the services that the app starts and binds, the launcher activity and the one it starts, and a
 * fresh process for each run (the app keeps its state in static fields).
 */
public final class AppHost {

    private static Map<Field, Object> startValues;
    private static final Map<Class<?>, Service> services = new HashMap<>();
    private static final List<MediaPlayer> players = new ArrayList<>();

    private AppHost() {
    }

    /** Puts every static field of the app back to the value it had when the process began. */
    public static void freshProcess() throws Exception {
        if (startValues == null) {
            startValues = new HashMap<>();
            for (Field field : appStatics()) {
                startValues.put(field, field.get(null));
            }
        }
        for (Map.Entry<Field, Object> entry : startValues.entrySet()) {
            Object value = entry.getValue();
            if (value instanceof Map || value instanceof Collection) {
                value = value.getClass().getConstructor().newInstance();
            }
            entry.getKey().set(null, value);
        }
        services.clear();
        players.clear();
    }

    private static Collection<Field> appStatics() throws Exception {
        Map<String, Field> fields = new HashMap<>();
        File classes = new File("target/classes");
        collect(classes, classes, fields);
        return fields.values();
    }

    private static void collect(File root, File dir, Map<String, Field> fields) throws Exception {
        for (File file : dir.listFiles()) {
            String name = root.toPath().relativize(file.toPath()).toString();
            if (file.isDirectory()) {
                collect(root, file, fields);
            } else if (name.startsWith("com/music/") && name.endsWith(".class") && !name.contains("R$") && !name.endsWith("/R.class")) {
                Class<?> type = Class.forName(name.replace('/', '.').replace(".class", ""), true, AppHost.class.getClassLoader());
                for (Field field : type.getDeclaredFields()) {
                    int mods = field.getModifiers();
                    if (Modifier.isStatic(mods) && !Modifier.isFinal(mods) && !field.isSynthetic()) {
                        field.setAccessible(true);
                        fields.put(type.getName() + "." + field.getName(), field);
                    }
                }
            }
        }
    }

    /** A connected Wi-Fi network, as a device on a network has. */
    public static void connectNetwork() {
        Context context = RuntimeEnvironment.getApplication();
        if (!AppState.isNetworkAvailable(context)) {
            NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                    ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
            shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        }
    }

    /** No network at all: Wi-Fi and mobile data both disconnected. */
    public static void disconnectNetwork() {
        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        for (int type : new int[] {ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE}) {
            shadowOf(connectivity).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, type, 0,
                    false, NetworkInfo.State.DISCONNECTED));
        }
    }

    /** Tells the player what each stand-in stream is (its length in the catalog), and counts players. */
    public static void registerStreams() throws Exception {
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        for (StandInServer.Track track : StandInServer.catalog()) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(track.streamUrl() + "?client_id=" + AppState.getApiKey()),
                    new ShadowMediaPlayer.MediaInfo(track.duration, 0));
        }
    }

    /** The app's player services, created as Android creates a service that is bound. */
    @SuppressWarnings("unchecked")
    public static <T extends Service> T service(Class<T> type) {
        return (T) services.get(type);
    }

    private static void hostServices() {
        Application app = RuntimeEnvironment.getApplication();
        for (Class<? extends Service> type : Arrays.asList(PlayMusicService.class, PlayListMusicService.class)) {
            Intent intent = new Intent(app, type);
            Service service = Robolectric.buildService(type, intent).create().get();
            services.put(type, service);
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, type), service.onBind(intent));
        }
    }

    /** Runs each service the app has started since the last call, as Android would. */
    public static void runStartedServices() {
        Application app = RuntimeEnvironment.getApplication();
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            try {
                Class<? extends Service> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
                Service service = services.get(type);
                if (service == null) {
                    service = Robolectric.buildService(type, intent).create().get();
                    services.put(type, service);
                }
                service.onStartCommand(intent, 0, 1);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Delivers a system broadcast to the receivers that the manifest declares for it. */
    public static void broadcast(Intent intent) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        for (ResolveInfo receiver : app.getPackageManager().queryBroadcastReceivers(intent, 0)) {
            ((BroadcastReceiver) Class.forName(receiver.activityInfo.name).getConstructor().newInstance()).onReceive(app, intent);
        }
        idle();
    }

    /** The phone's call state changes, and the system announces it. */
    public static void callState(int state) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(state);
        broadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
    }

    /** Starts the stand-in servers and the manifest's launcher activity, as the launcher does. */
    public static Activity startLauncher() throws Exception {
        StandInServer.start();
        connectNetwork();
        registerStreams();
        hostServices();
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> type = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity launcher = Robolectric.buildActivity(type, launch).setup().get();
        runStartedServices();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return launcher;
    }

    /** Starts the activity that the given one started, and marks the app's task as running. */
    public static MainActivity follow(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.baseActivity = next.getComponent();
        shadowOf((ActivityManager) main.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
        idle();
        return main;
    }

    /** Launches the app and follows the splash screen to MainActivity. */
    public static MainActivity launch() throws Exception {
        return follow(startLauncher());
    }

    /** Runs what the main thread has queued, and the services the app started meanwhile. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
        runStartedServices();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets time pass on the main thread, as for a song that plays on. */
    public static void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        idle();
    }

    /** Lets a song of that length play to its end, and waits until the next one plays. */
    public static void playToEnd(long millis) throws InterruptedException {
        advance(millis);
        waitUntil(() -> playersPlaying() == 1);
    }

    /** Idles until the condition holds, for answers that come from other threads (10 s at most). */
    public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(10)) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
        }
        throw new AssertionError("timed out waiting");
    }

    /** The page title in the action bar. */
    public static String pageName(Activity activity) {
        return ((TextView) activity.findViewById(R.id.page_name_textview)).getText().toString();
    }

    /** How many of the app's media players are playing. */
    public static int playersPlaying() {
        int playing = 0;
        for (MediaPlayer player : players) {
            if (shadowOf(player).getState() == ShadowMediaPlayer.State.STARTED) {
                playing++;
            }
        }
        return playing;
    }

    /** Picks a drawer entry, as a tap on it does. */
    public static void drawer(MainActivity main, int position) {
        ListView list = (ListView) main.findViewById(R.id.list_slidermenu);
        list.performItemClick(null, position, position);
        idle();
    }

    /** Taps a list row, as a tap on it does. */
    public static void tapRow(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        idle();
    }

    /** The text of the view with the given id in each child of a layout of rows. */
    public static List<String> texts(ViewGroup rows, int textId) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            texts.add(((TextView) rows.getChildAt(i).findViewById(textId)).getText().toString());
        }
        return texts;
    }

    /** The message of the alert that shows, the latest first (AppState.showAlert and the like). */
    public static String alertMessage() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            TextView message = (TextView) shown.get(i).findViewById(R.id.alert_message_textview);
            if (shown.get(i).isShowing() && message != null) {
                return message.getText().toString();
            }
        }
        return null;
    }

    /** Clicks a view, as a tap does. */
    public static void tap(View view) {
        view.performClick();
        idle();
    }
}
