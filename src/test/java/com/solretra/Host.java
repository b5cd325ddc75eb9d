package com.solretra;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.provider.CalendarContract;

import com.cyvira.utils.HttpMng;
import com.cyvira.utils.SettingHelper;
import com.solretra.stubs.BackupServer;
import com.solretra.stubs.DeviceProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.lang.reflect.Field;

/**
 * The host's part of a run: the device's providers, external storage mounted with room, and the
 * server stand-in on a free loopback port, set as the app's server list.
 */
public final class Host {

    public static BackupServer server;

    /** Calendars as the phone's sync adapter writes them: only it may give a calendar an account. */
    public static final Uri CALENDARS = CalendarContract.Calendars.CONTENT_URI.buildUpon()
            .appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true").build();

    private Host() {
    }

    public static void prepare() throws Exception {
        Robolectric.setupContentProvider(DeviceProvider.class, DeviceProvider.AUTHORITIES);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 19, 1 << 19);
        server = new BackupServer(0);
        server.start();
        Context context = RuntimeEnvironment.getApplication();
        SettingHelper.setServerList("http://127.0.0.1:" + server.getPort(), context);
        Field cache = HttpMng.class.getDeclaredField("curServer");
        cache.setAccessible(true);
        cache.set(null, null);
    }

    public static void finish() throws Exception {
        if (server != null) {
            server.stop();
            server = null;
        }
    }
}
