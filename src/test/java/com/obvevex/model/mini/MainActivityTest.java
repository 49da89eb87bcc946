/*
 * Robolectric tests that drive the main screen end to end against a local template server. They
 * cover loading and count formatting, video preparation and tap controls, like and share
 * reporting, mute, the storage permission flow into the files screen, the remote-config switch to
 * the install dialog, the link and more buttons, and back presses on the loading dialog. Most
 * tests start with launchLoaded, which waits until the like count shows. Many then call the
 * activity's listeners directly or through shadows, since no real media player or user input
 * exists here. Server state is checked through AppStart.detail once background requests have had
 * time to finish.
 */
package com.obvevex.model.mini;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static com.obvevex.model.mini.AppStart.idleUntil;
import static com.obvevex.model.mini.AppStart.tap;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.birthday.e1459.t3vmstudio.R;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.obvevex.model.mini.activity.FilesActivity;
import com.obvevex.model.mini.activity.MainActivity;
import com.obvevex.model.mini.base.Constants;
import com.obvevex.model.mini.bean.TemplateBean;
import com.template.app.core.dialog.InstallDialog;
import com.template.app.core.util.AppUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;

import server.TemplateServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The link that every outbound button is expected to open; the template id sits encoded inside
     * its link parameter.
     */
    private static final String LINK = "https://links.media.example/?link=https%3A%2F%2Fwww.google.com%3Fid%3D1459&apn=com.showcut.showtime.mememaker";
    /**
     * The screen under test; the files-screen test replaces it with the files activity, so view
     * and text then read from that activity.
     */
    private Activity activity;

    @After
    public void clearBackend() {
        // Remote config values put by one test would otherwise leak into later tests through the
        // static BACKEND.
        FirebaseRemoteConfig.BACKEND.clear();
    }

    private <T extends View> T view(int id) {
        return activity.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private void launchLoaded() throws Exception {
        activity = AppStart.launch();
        // An empty like count means loading has not finished, so non-empty text marks the point
        // where the screen is ready.
        idleUntil(() -> text(R.id.main_love_text).length() > 0);
    }

    private MediaPlayer prepare() throws Exception {
        // Registers a 1000 ms media file for the data source "video", so the shadow player reports
        // that duration.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("video"), new ShadowMediaPlayer.MediaInfo(1000, 0));
        MediaPlayer player = new MediaPlayer();
        player.setDataSource("video");
        // The state is forced to PREPARED and the VideoView's own prepared listener is called by
        // hand, because no real decoding takes place here.
        shadowOf(player).setState(State.PREPARED);
        shadowOf((VideoView) view(R.id.main_video)).getOnPreparedListener().onPrepared(player);
        return player;
    }

    private int drawableOf(int id) {
        // Icon states are told apart by the resource id each drawable was created from.
        return shadowOf(((ImageView) view(id)).getDrawable()).getCreatedFromResId();
    }

    private String lastEvent() {
        // Returns the newest AppUtils log line; logEvent writes one line per call, so this is the
        // most recent event.
        return ShadowLog.getLogsForTag("AppUtils").get(ShadowLog.getLogsForTag("AppUtils").size() - 1).msg;
    }

    private void grantStorage() {
        // Granting both storage permissions up front lets a tap on use go straight on without a
        // permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE);
    }

    private Intent nextStarted() {
        // Each call pops one started intent, so a following null proves nothing else was started.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void startShowsTemplateScreen() throws Exception {
        launchLoaded();
        assertEquals("Childlike Birthday", text(R.id.main_title));
        // The loaded title is expected to be in the selected state as well as showing the template
        // name.
        assertTrue(view(R.id.main_title).isSelected());
        assertEquals("Make your Festival Greeting Video through ClipForge 👉", text(R.id.main_create_text));
        assertNotNull(view(R.id.main_btn_shape).getBackground());
        // The shape button is expected to carry a running animation as soon as the screen has
        // loaded.
        assertNotNull(view(R.id.main_btn_shape).getAnimation());
        String video = shadowOf((VideoView) view(R.id.main_video)).getVideoURIString();
        // The video plays from the copied file in the app's video folder, not straight from
        // assets; the length check proves the copy happened.
        assertEquals(AppUtils.getVideoDir(activity) + "/video.mp4", video);
        assertTrue(new File(video).length() > 0);
    }

    @Test
    public void countsArriveFormattedAndFadeIn() throws Exception {
        launchLoaded();
        // 12800 likes format as 12.8K through formatCount, while 356 shares stay below 1000 and
        // print as they are.
        assertEquals("12.8K", text(R.id.main_love_text));
        assertEquals("356", text(R.id.main_share_text));
        // After 600 ms of looper time the share count's fade-in has reached full opacity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(1f, view(R.id.main_share_text).getAlpha(), 0f);
    }

    @Test
    public void loadFailuresShowTheirToasts() throws Exception {
        File empty = File.createTempFile("templates", ".properties");
        // With an empty data file the detail request fails, so the first toast is Load failed and
        // the like count stays empty.
        activity = AppStart.launch(new TemplateServer(0, empty.getPath()), "");
        idleUntil(() -> ShadowToast.shownToastCount() > 0);
        assertEquals("Load failed", ShadowToast.getTextOfLatestToast());
        assertEquals("", text(R.id.main_love_text));
        grantStorage();
        // With no template loaded, a tap on use first shows the wait toast and then a third toast,
        // Load failed again, and no screen is started.
        tap(view(R.id.main_btn_use));
        idleUntil(() -> ShadowToast.shownToastCount() > 2);
        assertTrue(ShadowToast.showedToast("Loading, please wait"));
        assertEquals("Load failed", ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted());

        ShadowToast.reset();
        // The missing/ prefix sends every request to a wrong path, and that non-200 answer also
        // ends in Load failed.
        activity = AppStart.launch(new TemplateServer(0, TemplateServer.DATA), "missing/");
        idleUntil(() -> ShadowToast.shownToastCount() > 0);
        assertEquals("Load failed", ShadowToast.getTextOfLatestToast());

        ShadowToast.reset();
        // With no active network, isNetworkConnected is false, so both the initial load and a
        // later tap on use show the network error toast.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        activity = AppStart.launch();
        idleUntil(() -> ShadowToast.shownToastCount() > 0);
        assertEquals("Network error, please check your connection", ShadowToast.getTextOfLatestToast());
        tap(view(R.id.main_btn_use));
        idleUntil(() -> ShadowToast.shownToastCount() > 1);
        assertEquals("Network error, please check your connection", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void preparePlaysOnceLoopsLogsAndParksOnResume() throws Exception {
        launchLoaded();
        MediaPlayer player = prepare();
        // Preparing starts playback at once and hides the cover image over the video.
        assertEquals(State.STARTED, shadowOf(player).getState());
        assertEquals(View.GONE, view(R.id.main_cover).getVisibility());
        shadowOf(player).setState(State.PLAYBACK_COMPLETED);
        // The completion listener starts the player again, which makes the video loop.
        shadowOf((VideoView) view(R.id.main_video)).getOnCompletionListener().onCompletion(player);
        assertEquals(State.STARTED, shadowOf(player).getState());
        shadowOf(player).setState(State.PAUSED);
        // A second prepared call while paused leaves the player paused, though it still logs an
        // exposure event; the count of 2 covers both prepared calls.
        shadowOf((VideoView) view(R.id.main_video)).getOnPreparedListener().onPrepared(player);
        assertEquals(State.PAUSED, shadowOf(player).getState());
        assertEquals(2, ShadowLog.getLogsForTag("AppUtils").stream().filter(l -> l.msg.startsWith("template_detail_exposure_rate {template_id=1459}")).count());
        // Resuming leaves the video where it is instead of playing it: at 1000 ms, in the paused
        // state, with the status icon shown.
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(activity);
        assertEquals(1000, ((VideoView) view(R.id.main_video)).getCurrentPosition());
        assertEquals(ShadowVideoView.PAUSE, shadowOf((VideoView) view(R.id.main_video)).getCurrentVideoState());
        assertEquals(View.VISIBLE, view(R.id.main_status).getVisibility());
    }

    @Test
    public void tapsToggleVideoAndBufferingShowsLoading() throws Exception {
        launchLoaded();
        VideoView video = view(R.id.main_video);
        MediaPlayer player = prepare();
        // A raw tap toggles playback, and playing hides the status icon.
        tap(video);
        assertTrue(video.isPlaying());
        assertEquals(View.GONE, view(R.id.main_status).getVisibility());
        // While the more menu is open, a tap on the video only closes the menu and leaves playback
        // running.
        view(R.id.main_more).performClick();
        tap(video);
        assertEquals(View.GONE, view(R.id.main_more_btn).getVisibility());
        assertTrue(video.isPlaying());
        tap(video);
        assertFalse(video.isPlaying());
        assertEquals(View.VISIBLE, view(R.id.main_status).getVisibility());
        // The info listener is read from VideoView's private field because the shadow offers no
        // getter for it.
        MediaPlayer.OnInfoListener info = ReflectionHelpers.getField(video, "mOnInfoListener");
        // Buffering start shows the loading dialog, and buffering end hides it again.
        info.onInfo(player, MediaPlayer.MEDIA_INFO_BUFFERING_START, 0);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        info.onInfo(player, MediaPlayer.MEDIA_INFO_BUFFERING_END, 0);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void likeReportsAndTheNextTapTakesItBack() throws Exception {
        launchLoaded();
        // The first click turns the heart red and reports the like; the shown count stays 12.8K
        // because 12801 formats the same way.
        view(R.id.main_love_img).performClick();
        assertEquals("12.8K", text(R.id.main_love_text));
        assertEquals(R.mipmap.love_red, drawableOf(R.id.main_love_img));
        // An immediate second click leaves the heart red.
        view(R.id.main_love_img).performClick();
        assertEquals(R.mipmap.love_red, drawableOf(R.id.main_love_img));
        // The server's count rises from 12800 to 12801; it is polled because the POST runs on a
        // thread of its own.
        idleUntil(() -> AppStart.detail().contains("\"likeRecord\":12801"));
        assertTrue(AppStart.detail().contains("\"likeRecord\":12801"));
        // The next click turns the heart white but reports nothing: after 300 ms the server still
        // holds 12801.
        view(R.id.main_love_img).performClick();
        assertEquals("12.8K", text(R.id.main_love_text));
        assertEquals(R.mipmap.love_white, drawableOf(R.id.main_love_img));
        Thread.sleep(300);
        assertTrue(AppStart.detail().contains("\"likeRecord\":12801"));
    }

    @Test
    public void shareOpensOneChooserAndCountsOnReturn() throws Exception {
        launchLoaded();
        // Two quick clicks start only one chooser, sent with request code 32.
        view(R.id.main_share_img).performClick();
        view(R.id.main_share_img).performClick();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(32, started.requestCode);
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        Intent chooser = started.intent;
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The share text ends with the host from Constants, followed directly by the template's
        // share code.
        assertEquals("Wow, so easy! I made an interesting video with just 1 click. https://links.media.example/BVWeZUR1",
                send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("Share to", chooser.getStringExtra(Intent.EXTRA_TITLE));
        // Even a cancelled chooser counts as a share: the shown count goes from 356 to 357 and the
        // server is told as well.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_CANCELED, null);
        assertEquals("357", text(R.id.main_share_text));
        idleUntil(() -> AppStart.detail().contains("\"shareRecord\":357"));
        assertTrue(AppStart.detail().contains("\"shareRecord\":357"));
    }

    @Test
    public void muteWorksOnceThePlayerIsPrepared() throws Exception {
        launchLoaded();
        // Before the player is prepared, the mute button does nothing and the volume-up icon
        // stays.
        view(R.id.main_silence).performClick();
        assertEquals(R.mipmap.volume_up, drawableOf(R.id.main_silence));
        MediaPlayer player = prepare();
        view(R.id.main_silence).performClick();
        assertEquals(R.mipmap.volume_off, drawableOf(R.id.main_silence));
        // Muting sets the player's volume to 0, and unmuting sets it back to 1.
        assertEquals(0f, shadowOf(player).getLeftVolume(), 0f);
        view(R.id.main_silence).performClick();
        assertEquals(R.mipmap.volume_up, drawableOf(R.id.main_silence));
        assertEquals(1f, shadowOf(player).getLeftVolume(), 0f);
    }

    @Test
    public void useAsksForStorageThenOpensFiles() throws Exception {
        launchLoaded();
        // Without storage permission, use requests both permissions. The shadow records the
        // request as a started intent, so exactly one intent is expected.
        tap(view(R.id.main_btn_use));
        String[] storage = {READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE};
        assertArrayEquals(storage, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", nextStarted().getAction());
        assertNull(nextStarted());
        // Granting both permissions opens the files screen with the template as its extra, and
        // creates the export folder on disk.
        activity.onRequestPermissionsResult(0, storage, new int[]{PERMISSION_GRANTED, PERMISSION_GRANTED});
        Intent files = nextStarted();
        assertEquals(FilesActivity.class.getName(), files.getComponent().getClassName());
        assertEquals("Childlike Birthday", ((TemplateBean) files.getSerializableExtra("templateBean")).getName());
        assertTrue(new File(Constants.exportPath).isDirectory());
    }

    @Test
    public void deniedStorageShowsPermissionDialog() throws Exception {
        launchLoaded();
        String[] storage = {READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE};
        // A single denied permission out of two is enough to show the permission dialog, and it
        // shows no title.
        activity.onRequestPermissionsResult(0, storage, new int[]{PERMISSION_GRANTED, PERMISSION_DENIED});
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Please allow Birthday Studio to access album permission to add video clips and photos",
                ((TextView) dialog.findViewById(R.id.dialog_message)).getText().toString());
        assertEquals(View.GONE, dialog.findViewById(R.id.dialog_title).getVisibility());
        // Confirm opens this app's details page in the system settings and dismisses the dialog.
        dialog.findViewById(R.id.dialog_confirm).performClick();
        Intent settings = nextStarted();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.birthday.e1459.t3vmstudio", settings.getDataString());
        assertFalse(dialog.isShowing());
        activity.onRequestPermissionsResult(0, storage, new int[]{PERMISSION_DENIED, PERMISSION_DENIED});
        // Cancel only dismisses the dialog; nothing is started.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_cancel).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(nextStarted());
    }

    @Test
    public void featureOffUsesTheDynamicLink() throws Exception {
        // With the remote config flag set to false, use skips the permission request and shows the
        // install dialog instead.
        FirebaseRemoteConfig.BACKEND.put("com_birthday_e1459_t3vmstudio_fun_enabled", "false");
        launchLoaded();
        tap(view(R.id.main_btn_use));
        assertNull(shadowOf(activity).getLastRequestedPermission());
        Dialog install = ShadowDialog.getLatestDialog();
        assertTrue(install instanceof InstallDialog && install.isShowing());
        assertNull(nextStarted());
        // The dialog's confirm opens the link and logs function_type=install with
        // is_community=false while the other app is absent.
        install.findViewById(R.id.install_confirm).performClick();
        assertEquals(LINK, nextStarted().getDataString());
        assertTrue(lastEvent().contains("function_type=install") && lastEvent().contains("is_community=false"));

        PackageInfo other = new PackageInfo();
        other.packageName = "com.showcut.showtime.mememaker";
        other.applicationInfo = new ApplicationInfo();
        other.applicationInfo.packageName = other.packageName;
        // Once the other app's package is installed and a second of looper time has passed, use
        // opens the link directly and logs is_community=true.
        shadowOf(activity.getPackageManager()).installPackage(other);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        tap(view(R.id.main_btn_use));
        assertEquals(LINK, nextStarted().getDataString());
        assertTrue(lastEvent().contains("function_type=install") && lastEvent().contains("is_community=true"));
    }

    @Test
    public void shapeButtonOpensTheLinkOncePerSecond() throws Exception {
        launchLoaded();
        View shape = view(R.id.main_btn_shape);
        // Two taps in a row open the link only once.
        tap(shape);
        tap(shape);
        Intent link = nextStarted();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals(LINK, link.getDataString());
        assertNull(nextStarted());
        // That one opening is logged as a template_click event.
        assertTrue(lastEvent().startsWith("template_click") && lastEvent().contains("is_community=false"));
        assertNotNull(shape.getAnimation());
        // After one second of looper time, a further tap opens the link again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        tap(shape);
        assertEquals(LINK, nextStarted().getDataString());
    }

    @Test
    public void moreOpensTheDocument() throws Exception {
        launchLoaded();
        // Opening the more menu shows its button; tapping it opens the document link and hides the
        // menu again.
        view(R.id.main_more).performClick();
        assertEquals(View.VISIBLE, view(R.id.main_more_btn).getVisibility());
        tap(view(R.id.main_more_btn));
        assertEquals("https://docs.google.com/document/d/162ZcZfLvp5a3zO_5EvFRIYtwOBMAVGRWmGr_ZXwPGXs", nextStarted().getDataString());
        assertEquals(View.GONE, view(R.id.main_more_btn).getVisibility());
    }

    @Test
    public void secondBackOnLoadingWithinThreeSecondsCloses() throws Exception {
        launchLoaded();
        ((MediaPlayer.OnInfoListener) ReflectionHelpers.getField(view(R.id.main_video), "mOnInfoListener"))
                .onInfo(new MediaPlayer(), MediaPlayer.MEDIA_INFO_BUFFERING_START, 0);
        // The loading dialog is on screen because buffering start was faked on the video's info
        // listener just above.
        Dialog loading = ShadowDialog.getLatestDialog();
        // The first back press shows the exit hint; 3.1 s of looper time then lets that hint's
        // window run out.
        loading.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
        assertEquals("Press back again to exit", ShadowToast.getTextOfLatestToast());
        // With the window expired, this press only starts a new one, so the activity keeps
        // running.
        loading.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());
        // A press straight after that one falls inside the 3-second window, so the activity
        // finishes and the loading dialog is dismissed.
        loading.onBackPressed();
        assertTrue(activity.isFinishing());
        assertFalse(loading.isShowing());
    }

    @Test
    public void filesScreenShowsTemplateAndExportFolder() throws Exception {
        grantStorage();
        launchLoaded();
        tap(view(R.id.main_btn_use));
        Intent files = nextStarted();
        // The started intent must resolve to a declared activity; the files screen is then built
        // from that same intent.
        assertNotNull(activity.getPackageManager().resolveActivity(files, 0));
        activity = Robolectric.buildActivity(FilesActivity.class, files).setup().get();
        assertEquals("Childlike Birthday", text(R.id.files_name));
        // The files screen shows the template name and the export path set while the use tap was
        // handled.
        assertEquals(Constants.exportPath, text(R.id.files_path));
    }

    @Test
    public void publicCalls() {
        // md5Hex is checked against a fixed hex digest for abc, and an empty input is expected to
        // give an empty string rather than a digest.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", MainActivity.md5Hex("abc"));
        assertEquals("", MainActivity.md5Hex(""));
        // getAppName is expected to return the application's label.
        assertEquals("Birthday Studio", MainActivity.getAppName(RuntimeEnvironment.getApplication()));
    }
}
