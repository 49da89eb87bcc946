/*
 * Shows a single video template's preview screen: it plays a looping preview video, shows like and
 * share counts fetched from a server, and sends the two action buttons either into the
 * file-picking flow or out to a deep link for another app. onCreate binds views and listeners in
 * initViews, then initContent applies the fixed template settings, starts the remote-config fetch,
 * sets the video source and requests template details. Shared flags such as videoPrepared,
 * actionEnabled, featureEnabled and templateLoading coordinate the touch handlers with the
 * asynchronous callbacks. A Handler turns numbered messages into toasts and flag changes, so timed
 * resets like the one-second action debounce and the three-second exit window run on the main
 * thread.
 */
package com.obvevex.model.mini.activity;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.Html;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.birthday.e1459.t3vmstudio.R;
import com.danikula.videocache.CacheListener;
import com.danikula.videocache.HttpProxyCacheServer;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.dynamiclinks.DynamicLink;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigValue;
import com.google.gson.Gson;
import com.obvevex.model.mini.base.Constants;
import com.obvevex.model.mini.base.MyApplication;
import com.obvevex.model.mini.bean.TemplateBean;
import com.obvevex.model.mini.bean.TemplateParam;
import com.shadow.layout.ShadowDrawableHelper;
import com.template.app.core.dialog.InstallDialog;
import com.template.app.core.dialog.LoadingDialog;
import com.template.app.core.dialog.PermissionDialog;
import com.template.app.core.thread.ThreadUtils;
import com.template.app.core.util.AnimUtils;
import com.template.app.core.util.ApiClient;
import com.template.app.core.util.AppUtils;
import com.template.app.core.util.AssetUtils;
import com.template.app.core.util.FileUtils;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

/**
 * Implements View.OnClickListener so the like, share and mute icons share one onClick that
 * dispatches on the view id.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    private TextView titleText;
    private TextView createText;
    private VideoView videoView;
    private ImageView statusIcon;
    private ImageView loveIcon;
    private TextView loveText;
    private ImageView shareIcon;
    private TextView shareCountText;
    private ImageView silenceIcon;
    private TextView useButton;
    private TextView shapeButton;
    private ImageView coverImage;
    private ProgressBar loadingProgress;
    private ImageView moreIcon;
    private TextView moreButton;
    /**
     * Becomes true on the first onPrepared and is never reset; the play/pause toggles and onResume
     * check it so they do not act on a player that has no source ready.
     */
    private boolean videoPrepared = false;
    /**
     * Counts start at 0 and are replaced by the server values in loadTemplate; onClick ignores
     * like and share taps while a count is negative.
     */
    private long likeCount = 0;
    private long shareCount = 0;
    private boolean liked = false;
    private boolean muted = false;
    /**
     * Guards the one-time auto-start in onPrepared, so later re-preparations of the player do not
     * restart playback or dismiss the loading dialog again.
     */
    private boolean firstPlay = true;
    /**
     * Numbered messages: 1 re-enables actions after the debounce delay, 2 arms the exit window and
     * shows a hint toast, 3 disarms it, and 4, 5 and 6 show the network-error, loading and
     * load-failure toasts. Posting through the handler keeps these on the main thread even when
     * they are sent from network callbacks.
     */
    @SuppressLint("HandlerLeak")
    private Handler messageHandler = new Handler() {//消息处理
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    actionEnabled = true;
                    break;
                case 2:
                    exitPending = true;
                    Toast.makeText(MainActivity.this, R.string.toast_text, Toast.LENGTH_SHORT).show();
                    break;
                case 3:
                    exitPending = false;
                    break;
                case 4:
                    Toast.makeText(MainActivity.this, R.string.network_error, Toast.LENGTH_SHORT).show();
                    break;
                case 5:
                    Toast.makeText(MainActivity.this, R.string.data_load, Toast.LENGTH_SHORT).show();
                    break;
                case 6:
                    Toast.makeText(MainActivity.this, R.string.data_load_fail, Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Debounce flag for the share and action taps: cleared on a tap and set back by message 1 one
     * second later, so taps inside that second are dropped.
     */
    private boolean actionEnabled = true;
    /**
     * True for three seconds after a back press on the loading dialog; a second back press inside
     * that window closes the screen.
     */
    private boolean exitPending = false;
    private LoadingDialog loadingDialog;
    private InstallDialog installDialog;
    /**
     * Built by shareTemplate and opened by openShareLink, so it must be set before the install
     * dialog's confirm can launch it.
     */
    private Uri shareLink;
    /**
     * Non-null while the like animation runs; onClick uses this to ignore like taps until
     * onAnimationEnd clears it.
     */
    private AnimatorSet likeAnimator;
    /**
     * Captured in onPrepared because VideoView offers no volume control; it stays null until then,
     * so setUnmuted does nothing before the video is ready.
     */
    private MediaPlayer mediaPlayer;
    /**
     * Kept in a field so the share button's touch handler can reattach the pulse after a press.
     */
    private ScaleAnimation pulseAnimation;
    /**
     * Default source; initTemplateConfig swaps in a local file path only when copying the bundled
     * video succeeds, otherwise this value stays.
     */
    private String videoUrl = "https://cdn.media.example/formwork/preview/2020/11/02/video.43ae772e-fa66-4886-848d-68bf8a04384c.mp4";
    private String templateId = "57";
    /**
     * The package name with dots turned into underscores, used as the prefix for remote-config
     * keys in checkFeatureFlag.
     */
    private String packageKey;
    private String shareUrl = "http://www.google.com";
    private String shareText = "Wow, so easy! I made an interesting video with just 1 click.";
    private String templateName = "这是模板名称";
    private FirebaseRemoteConfig remoteConfig;
    private TemplateBean template;
    /**
     * When true the video streams through the caching proxy with a progress bar; when false the
     * bar is hidden and the URI is played directly.
     */
    private boolean useVideoCache = true;
    /**
     * Starts enabled and is only ever switched off, by checkFeatureFlag; when off, the use button
     * shares instead of opening the file picker.
     */
    private boolean featureEnabled = true;
    /**
     * Set while a detail request is in flight so openFilesActivity does not start a second one.
     */
    private boolean templateLoading = false;
    /**
     * Order matters: onRequestPermissionsResult reads grantResults[0] and grantResults[1] as read
     * and write in this order.
     */
    private String[] storagePermissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private final String funEnabledKey = "fun_enabled";

    /**
     * Reads the application label through its string resource id; any exception in the lookup is
     * caught and null is returned.
     */
    public static synchronized String getAppName(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(
                            context.getPackageName(), 0);
            int labelRes = packageInfo.applicationInfo.labelRes;
            return context.getResources().getString(labelRes);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Requests the template details by id and parses the JSON into a TemplateParam; a code of 0
     * with non-null data counts as success. Any other code, a null data object or a request
     * failure sends message 6. templateLoading brackets the request so a retry from
     * openFilesActivity waits for it.
     */
    private void loadTemplate() {
        templateLoading = true;
        ApiClient.getTemplateDetail(templateId, new ApiClient.Callback() {
            @Override
            public void onSuccess(String data) {
                templateLoading = false;

                TemplateParam param = new Gson().fromJson(data, TemplateParam.class);
                if (param.getCode() == 0) {
                    template = param.getData();
                    if (template != null) {
                        // The counts are taken only once the views exist, and the view update is
                        // posted to the main thread because the callback's thread is not assumed.
                        if (loveText != null) {
                            likeCount = template.getLikeRecord();
                            shareCount = template.getShareRecord();
                            ThreadUtils.runOnMain(new Runnable() {
                                @Override
                                public void run() {
                                    // Alpha goes to 0 before the text changes, so the new count
                                    // fades in over fadeIn's 500 ms instead of appearing at once.
                                    loveText.setAlpha(0);
                                    loveText.setText(AppUtils.formatCount(likeCount));
                                    fadeIn(loveText);
                                    shareCountText.setAlpha(0);
                                    shareCountText.setText(AppUtils.formatCount(shareCount));
                                    fadeIn(shareCountText);
                                }
                            });
                        }
                    } else {
                        messageHandler.sendEmptyMessage(6);
                    }
                } else {
                    messageHandler.sendEmptyMessage(6);
                }
            }

            @Override
            public void onFailure(Exception e) {
                templateLoading = false;
                messageHandler.sendEmptyMessage(6);
                e.printStackTrace();
            }
        });
    }

    /**
     * Must run after initViews, because it shows loadingDialog and writes to views bound there.
     */
    private void initContent() {
        // packageKey has to be set before fetchRemoteConfig, since its completion calls
        // checkFeatureFlag, which builds keys from it. For a package a.b.c this yields a_b_c.
        packageKey = getPackageName();
        packageKey = packageKey.replace(".", "_");
        remoteConfig = FirebaseRemoteConfig.getInstance();
        // A 60-second minimum fetch interval lets fetchAndActivate reach the server again after a
        // minute instead of reusing cached values for longer.
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder().setMinimumFetchIntervalInSeconds(60).build();
        remoteConfig.setConfigSettingsAsync(configSettings);
        // Defaults from XML give getBoolean a value to return before, or without, a successful
        // fetch.
        remoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);
        fetchRemoteConfig();

        // This must run before the title text and the video source are set below, because it
        // replaces templateName, videoUrl and useVideoCache. It also sets useVideoCache to false,
        // so the else branch takes the source.
        initTemplateConfig();

        //配置边框
        ShadowDrawableHelper.setShadow(shapeButton, Color.parseColor("#FFAE00"), AppUtils.dp2px(MainActivity.this, 25), Color.parseColor("#57000000"), AppUtils.dp2px(MainActivity.this, 4), 0, 2);
        //配置标题跑马灯
        titleText.setSelected(true);
        titleText.setText(templateName);

        //配置视频
        if (useVideoCache) {
            // Cached path: the dialog stays up until onPrepared dismisses it on first play.
            loadingDialog.show();
            coverImage.setImageResource(R.mipmap.cover);
            HttpProxyCacheServer proxy = MyApplication.getProxy(this);
            // The proxy returns a local URL that serves the remote file while caching it; the
            // listener is registered for the original URL and reports how much of it is cached.
            String proxyUrl = proxy.getProxyUrl(videoUrl);
            videoView.setVideoPath(proxyUrl);
            proxy.registerCacheListener(new CacheListener() {
                public void onCacheAvailable(File cacheFile, String url, int percentsAvailable) {
                    loadingProgress.setProgress(percentsAvailable);
                    // At 100 percent the whole file is cached, so the progress bar is removed.
                    if (percentsAvailable >= 100) {
                        loadingProgress.setVisibility(View.GONE);
                    }
                }
            }, videoUrl);
        } else {
            loadingProgress.setVisibility(View.GONE);
            videoView.setVideoURI(Uri.parse(videoUrl));
        }

        //加载模板数据
        if (AppUtils.isNetworkConnected(this)) {
            loadTemplate();
        } else {
            messageHandler.sendEmptyMessage(4);
        }

        //播放动画
        startPulseAnimation();
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initViews() {
        titleText = findViewById(R.id.main_title);
        videoView = findViewById(R.id.main_video);
        statusIcon = findViewById(R.id.main_status);
        loveIcon = findViewById(R.id.main_love_img);
        loveText = findViewById(R.id.main_love_text);
        createText = findViewById(R.id.main_create_text);
        shareIcon = findViewById(R.id.main_share_img);
        shareCountText = findViewById(R.id.main_share_text);
        silenceIcon = findViewById(R.id.main_silence);
        useButton = findViewById(R.id.main_btn_use);
        shapeButton = findViewById(R.id.main_btn_shape);
        coverImage = findViewById(R.id.main_cover);
        loadingProgress = findViewById(R.id.main_progress);
        moreIcon = findViewById(R.id.main_more);
        moreButton = findViewById(R.id.main_more_btn);

        // Font tags colour the two halves of the sentence differently; Html.fromHtml turns them
        // into styled spans.
        String content = "<font color='#5b5b5b'>Make your</font>"
                + "<font color='#1e1e1e' > <b>Festival Greeting Video </b></font>"
                + "<font color='#5b5b5b'>through</font>"
                + "<font color='#1e1e1e' > <b>ClipForge 👉</b></font>";
        createText.setText(Html.fromHtml(content));

        // The more icon only reveals the more button; it is hidden again by tapping the button
        // itself or by the next tap on the video.
        moreIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moreButton.setVisibility(View.VISIBLE);
            }
        });

        // Touch handling instead of a click gives press feedback: scale to 80 percent on down,
        // back to full size on up, and the link opens on up. Returning true consumes the whole
        // gesture.
        moreButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        moreButton.animate().scaleX(0.8f).scaleY(0.8f).setDuration(100).start();
                        break;
                    case MotionEvent.ACTION_UP:
                        moreButton.animate().scaleX(1f).scaleY(1f).setDuration(100).start();
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse("https://docs.google.com/document/d/162ZcZfLvp5a3zO_5EvFRIYtwOBMAVGRWmGr_ZXwPGXs"));
                        startActivity(intent);
                        moreButton.setVisibility(View.GONE);
                        break;
                }
                return true;
            }
        });

        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // onPrepared can fire again whenever VideoView re-prepares its player, for
                // instance after its surface is recreated, so the player reference, mute state and
                // exposure event are refreshed each time.
                videoPrepared = true;
                mediaPlayer = mp;
                if (firstPlay) {
                    mp.start();
                    loadingDialog.dismiss();
                    coverImage.setVisibility(View.GONE);
                    firstPlay = false;
                }
                // A newly prepared player plays at full volume, so a mute chosen earlier is
                // applied again here.
                if (muted) {
                    mediaPlayer.setVolume(0, 0);
                }
                HashMap<String, String> param = new HashMap<>();
                param.put(Constants.EVENT_PARAM_TEMPLATE_ID, templateId);
                AppUtils.logEvent(param, Constants.FIREBASE_EVENT_TEMPLATE_DETAIL_EXPOSURE_RATE);
            }
        });

        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Restarting from onCompletion makes the preview loop endlessly.
                mp.start();
            }
        });

        videoView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only ACTION_UP acts, so a tap counts once. A visible more button is dismissed
                // first and that tap does nothing else; otherwise the tap toggles playback once
                // the video is prepared, and the status icon marks the paused state.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        if (moreButton.getVisibility() == View.VISIBLE) {
                            moreButton.setVisibility(View.GONE);
                        } else if (videoPrepared) {
                            if (videoView.isPlaying()) {
                                videoView.pause();
                                statusIcon.setVisibility(View.VISIBLE);
                            } else {
                                videoView.start();
                                statusIcon.setVisibility(View.GONE);
                                // Covers a tap that starts playback before the first auto-start
                                // has hidden the cover, so the cover must be cleared here.
                                if (coverImage.getVisibility() == View.VISIBLE) {
                                    coverImage.setVisibility(View.GONE);
                                }
                            }
                        }
                        break;
                }
                return true;
            }
        });

        videoView.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                // Buffering start and end show and hide the loading dialog; returning false marks
                // the event as not handled.
                if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                    loadingDialog.show();
                } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                    loadingDialog.dismiss();
                }
                return false;
            }
        });

        // Pressing cancels the running pulse so only the press scale is visible; on release the
        // pulse restarts, or the stored pulseAnimation is reattached if none is attached.
        shapeButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        shapeButton.animate().scaleX(0.8f).scaleY(0.8f).setDuration(100).start();
                        if (shapeButton.getAnimation() != null) {
                            shapeButton.getAnimation().cancel();
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        shapeButton.animate().scaleX(1f).scaleY(1f).setDuration(100).start();
                        if (shapeButton.getAnimation() != null) {
                            shapeButton.getAnimation().start();
                        } else if (pulseAnimation != null) {
                            shapeButton.setAnimation(pulseAnimation);
                            shapeButton.startAnimation(pulseAnimation);
                        }
                        // The first release shares and message 1 re-enables actions after 1000 ms,
                        // so repeated releases within that second are ignored.
                        if (actionEnabled) {
                            actionEnabled = false;
                            shareTemplate(false);
                            messageHandler.sendEmptyMessageDelayed(1, 1000);
                        }
                        break;
                }
                return true;
            }
        });

        useButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        useButton.animate().scaleX(0.8f).scaleY(0.8f).setDuration(100).start();
                        break;
                    case MotionEvent.ACTION_UP:
                        useButton.animate().scaleX(1f).scaleY(1f).setDuration(100).start();
                        // Playback pauses before leaving the screen so the preview is not heard
                        // behind the next activity.
                        if (videoPrepared && videoView.isPlaying()) {
                            videoView.pause();
                            statusIcon.setVisibility(View.VISIBLE);
                        }
                        if (featureEnabled) {
                            // From API 23 storage permissions are runtime grants; if either is
                            // missing a request with code 0 is made and the handler returns, and
                            // onRequestPermissionsResult continues to openFilesActivity once both
                            // are granted.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                int checkReadPermission = ContextCompat.checkSelfPermission(MainActivity.this, storagePermissions[0]);
                                int checkWritePermission = ContextCompat.checkSelfPermission(MainActivity.this, storagePermissions[1]);
                                if (checkReadPermission != PackageManager.PERMISSION_GRANTED || checkWritePermission != PackageManager.PERMISSION_GRANTED) {
                                    ActivityCompat.requestPermissions(MainActivity.this, storagePermissions, 0);
                                    return true;
                                }
                            }
                            openFilesActivity();
                        } else {
                            // When the feature is off remotely, the button shares instead with
                            // sameVer true, which may show the install dialog; the same one-second
                            // debounce applies.
                            if (actionEnabled) {
                                actionEnabled = false;
                                shareTemplate(true);
                                messageHandler.sendEmptyMessageDelayed(1, 1000);
                            }
                        }
                        break;
                }
                return true;
            }
        });

        loveIcon.setOnClickListener(this);
        shareIcon.setOnClickListener(this);
        silenceIcon.setOnClickListener(this);

        // The loading dialog takes back presses, so the double-press exit lives here: the first
        // press sends message 2 and schedules message 3 after 3000 ms, and a second press before
        // then dismisses the dialog and finishes.
        loadingDialog = new LoadingDialog(this, R.style.CustomDialog);
        loadingDialog.setOnBackPressListener(new LoadingDialog.OnBackPressListener() {
            @Override
            public void onBackPress() {
                if (exitPending) {
                    loadingDialog.dismiss();
                    finish();
                } else {
                    messageHandler.sendEmptyMessage(2);
                    messageHandler.sendEmptyMessageDelayed(3, 3000);
                }
            }
        });
        installDialog = new InstallDialog(this);
        // Confirming logs a click event with the install function type and community set to false,
        // then opens the shareLink built by the preceding shareTemplate call.
        installDialog.setOnConfirmListener(new InstallDialog.OnConfirmListener() {
            @Override
            public void onConfirm() {
                installDialog.dismiss();
                HashMap<String, String> param = new HashMap<>();
                param.put(Constants.EVENT_PARAM_TEMPLATE_ID, templateId);
                param.put(Constants.EVENT_PARAM_FUNCTION_TYPE, Constants.PARAM_TEMPLATE_USE_FUNCTION_INSTALL);
                param.put(Constants.EVENT_PARAM_IS_COMMUNITY, "false");
                AppUtils.logEvent(param, Constants.FIREBASE_EVENT_TEMPLATE_CLICK);
                openShareLink();
            }
        });
    }

    /**
     * Reports a like to the server; both callbacks are empty, so the local count stays as changed
     * whatever the server answers.
     */
    private void reportLike() {
        ApiClient.addLike(templateId, new ApiClient.Callback() {
            @Override
            public void onSuccess(String result) {

            }

            @Override
            public void onFailure(Exception e) {

            }
        });

    }

    /**
     * Called before onClick flips liked, so the icon shows the new state: a previously liked heart
     * turns white and an unliked one turns red.
     */
    private void playLikeAnimation() {
        if (liked) {
            loveIcon.setImageResource(R.mipmap.love_white);
        } else {
            loveIcon.setImageResource(R.mipmap.love_red);
        }
        // The three scale steps run 1.0 to 1.5, 1.5 to 0.8 and 0.8 back to 1.0 on both axes,
        // giving a pop that dips below normal and settles at full size.
        likeAnimator = new AnimatorSet();
        likeAnimator.play(AnimUtils.createAnimator(loveIcon, "scaleX", 1.0f, 1.5f, 100, 0))
                .with(AnimUtils.createAnimator(loveIcon, "scaleY", 1.0f, 1.5f, 100, 0))
                .with(AnimUtils.createAnimator(loveIcon, "scaleX", 1.5f, 0.8f, 100, 100))
                .with(AnimUtils.createAnimator(loveIcon, "scaleY", 1.5f, 0.8f, 100, 100))
                .with(AnimUtils.createAnimator(loveIcon, "scaleX", 0.8f, 1.0f, 150, 200))
                .with(AnimUtils.createAnimator(loveIcon, "scaleY", 0.8f, 1.0f, 150, 200));
        likeAnimator.start();
        // Only the end callback matters: clearing likeAnimator there lets onClick accept like taps
        // again.
        likeAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                likeAnimator = null;
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    /**
     * Returns the MD5 digest of the string's bytes in the platform default charset as lowercase
     * hex, two characters per byte, 32 in all. Null or empty input gives an empty string, as does
     * a missing MD5 provider.
     */
    public static String md5Hex(String src) {
        if (TextUtils.isEmpty(src))
            return "";

        StringBuilder sb = new StringBuilder();
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            byte[] bs = md5.digest(src.getBytes());

            for (byte b : bs) {
                // Masking with 0xff maps the signed byte into 0 to 255, so byte -1 becomes 255,
                // "ff". Values below 16 give one digit: byte 10 gives "a", padded to "0a" to keep
                // each byte at two characters.
                int x = b & 0xff;
                String hex = Integer.toHexString(x);
                if (hex.length() == 1)
                    hex = "0" + hex;

                sb.append(hex);
            }
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return "";
        }

        return sb.toString();
    }

    /**
     * Reports a share to the server; both callbacks are empty, so the local count from
     * incrementShareCount stands regardless of the answer.
     */
    private void reportShare() {
        ApiClient.addShare(templateId, new ApiClient.Callback() {
            @Override
            public void onSuccess(String result) {

            }

            @Override
            public void onFailure(Exception e) {

            }
        });
    }

    /**
     * Scales the share button between 100 and 110 percent around its centre; with REVERSE and
     * INFINITE each 750 ms leg alternates direction, so one full pulse takes 1500 ms and it never
     * stops on its own.
     */
    private void startPulseAnimation() {
        pulseAnimation = new ScaleAnimation(1.0f, 1.1f, 1.0f, 1.1f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        pulseAnimation.setDuration(750);
        pulseAnimation.setRepeatMode(Animation.REVERSE);
        pulseAnimation.setRepeatCount(Animation.INFINITE);
        shapeButton.setAnimation(pulseAnimation);
        shapeButton.startAnimation(pulseAnimation);
    }

    /**
     * Animates alpha from 0 to 1 over 500 ms; callers set alpha to 0 first so the view does not
     * flash at full opacity.
     */
    private void fadeIn(TextView textView) {
        final ObjectAnimator fadeInAnim = ObjectAnimator.ofFloat(textView, "alpha", 0f, 1f);
        fadeInAnim.setDuration(500);
        fadeInAnim.start();
    }

    /**
     * With template details loaded it clears the cache, stores the template, creates a fresh
     * export folder and opens FilesActivity with the template as an extra. Without them it starts
     * a load unless one is running and shows the loading toast, or the network toast when offline.
     */
    private void openFilesActivity() {
        if (template != null) {
            AppUtils.clearCache();
            AppUtils.setCurrentTemplate(template);

            // Drops the first seven digits of the millisecond clock to get a short folder suffix:
            // "1234567890123" gives "890123".
            String suffix = String.valueOf(System.currentTimeMillis()).substring(7);
            // Stored in the static Constants.exportPath so it outlives this call; mkdirs also
            // creates any missing parent folders.
            Constants.exportPath = FileUtils.getDirPath(this, 4) + suffix;
            File exportPathFile = new File(Constants.exportPath);
            if (!exportPathFile.exists()) {
                exportPathFile.mkdirs();
            }

            Intent intent = new Intent(MainActivity.this, FilesActivity.class);
            intent.putExtra("templateBean", template);
            startActivity(intent);
        } else {
            if (AppUtils.isNetworkConnected(this)) {
                if (!templateLoading) {
                    loadTemplate();
                }
                messageHandler.sendEmptyMessage(5);
            } else {
                messageHandler.sendEmptyMessage(4);
            }
        }
    }

    /**
     * true restores full volume and false silences, with the icon following. Before a player is
     * prepared nothing changes, muted included, so the toggle in onClick has no effect until
     * playback is ready.
     */
    private void setUnmuted(boolean unmute) {
        if (mediaPlayer != null) {
            if (unmute) {
                muted = false;
                mediaPlayer.setVolume(1, 1);
                silenceIcon.setImageResource(R.mipmap.volume_up);
            } else {
                muted = true;
                mediaPlayer.setVolume(0, 0);
                silenceIcon.setImageResource(R.mipmap.volume_off);
            }
        }
    }

    /**
     * Overwrites the field defaults with this template's id, share text, share path and title, and
     * turns off the caching proxy.
     */
    private void initTemplateConfig() {
        templateId = "1459";
        shareText = "Wow, so easy! I made an interesting video with just 1 click.";
        shareUrl = "BVWeZUR1";
        templateName = "Childlike Birthday";
        useVideoCache = false;
        if (0 != 0) {
            videoUrl = "https://cdn.media.example/formwork/preview/2021/11/16/video.0f2ae8a7-42d2-444a-8ce3-696cf5799e82.1637061449795.mp4";
        } else {
            // The bundled video is copied into the app's video directory; videoUrl points at the
            // copy only when copyAsset reports success.
            String videoDir = AppUtils.getVideoDir(this);
            if (AssetUtils.copyAsset(this, videoDir, "video.mp4")) {
                videoUrl = videoDir + "/video.mp4";
            }
        }
    }

    /**
     * Pauses playback, then builds a Firebase Dynamic Link whose deep link carries the template id
     * and whose Android parameters name the target package. If that package is installed, a click
     * event with community true is logged and the link opens; otherwise sameVer true shows the
     * install dialog, and false logs community false and opens the link directly.
     */
    private void shareTemplate(final boolean sameVer) {
        if (videoPrepared && videoView.isPlaying()) {
            videoView.pause();
            statusIcon.setVisibility(View.VISIBLE);
        }
        // buildDynamicLink assembles the long link locally without a network call, so shareLink is
        // ready when it returns.
        shareLink = FirebaseDynamicLinks.getInstance().createDynamicLink()
                .setLink(Uri.parse("https://www.google.com?id=" + templateId))
                .setDomainUriPrefix("https://links.media.example")
                .setAndroidParameters(new DynamicLink.AndroidParameters.Builder("com.showcut.showtime.mememaker").build())
                .buildDynamicLink().getUri();
        if (AppUtils.isAppInstalled(this, "com.showcut.showtime.mememaker")) {
            HashMap<String, String> param = new HashMap<>();
            param.put(Constants.EVENT_PARAM_TEMPLATE_ID, templateId);
            // sameVer picks the recorded function type: the install type for the use button, the
            // template type for the share button.
            if (sameVer) {
                param.put(Constants.EVENT_PARAM_FUNCTION_TYPE, Constants.PARAM_TEMPLATE_USE_FUNCTION_INSTALL);
            } else {
                param.put(Constants.EVENT_PARAM_FUNCTION_TYPE, Constants.PARAM_TEMPLATE_USE_FUNCTION_TEMPLATE);
            }
            param.put(Constants.EVENT_PARAM_IS_COMMUNITY, "true");
            AppUtils.logEvent(param, Constants.FIREBASE_EVENT_TEMPLATE_CLICK);
            openShareLink();
        } else {
            if (sameVer) {
                installDialog.show();
            } else {
                HashMap<String, String> param = new HashMap<>();
                param.put(Constants.EVENT_PARAM_TEMPLATE_ID, templateId);
                param.put(Constants.EVENT_PARAM_FUNCTION_TYPE, Constants.PARAM_TEMPLATE_USE_FUNCTION_TEMPLATE);
                param.put(Constants.EVENT_PARAM_IS_COMMUNITY, "false");
                AppUtils.logEvent(param, Constants.FIREBASE_EVENT_TEMPLATE_CLICK);
                openShareLink();
            }
        }
    }

    //是否要隐藏套模板功能
    private void checkFeatureFlag() {
        // Scans all config keys for one containing packageKey, and only then reads the composed
        // key, for example a_b_c_fun_enabled. The first match ends the loop; false switches the
        // feature off, while true leaves the flag as it was, so it is never switched back on. With
        // no matching key the feature stays on.
        Map<String, FirebaseRemoteConfigValue> map = remoteConfig.getAll();
        for (Map.Entry<String, FirebaseRemoteConfigValue> entry : map.entrySet()) {
            String remoteKey = entry.getKey();
            if (!remoteKey.contains(packageKey)) continue;
            boolean enabled = remoteConfig.getBoolean(packageKey + "_" + funEnabledKey);
            if (!enabled) {
                featureEnabled = false;
            }
            break;
        }
    }

    /**
     * Shows the cover image before leaving so the screen returns to a still frame; if no activity
     * handles the link, the exception is caught and nothing else happens.
     */
    private void openShareLink() {
        try {
            coverImage.setVisibility(View.VISIBLE);
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(shareLink);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //从刷新数据中获取场景开关
    private void fetchRemoteConfig() {
        // Passing the activity ties the listener to its lifecycle. checkFeatureFlag runs on
        // completion whether the fetch succeeded or failed, so after a failure it reads previously
        // activated or default values.
        remoteConfig.fetchAndActivate()
                .addOnCompleteListener(this, new OnCompleteListener<Boolean>() {//远程配置获取完后同步场景开关
                    @Override
                    public void onComplete(Task<Boolean> task) {
                        checkFeatureFlag();
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 32 is the request code of the share chooser started in onClick; the count goes up
        // whenever that chooser returns, whatever the result code.
        if (requestCode == 32) {
            incrementShareCount();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.main_love_img:
                // Taps are ignored while the like animation runs or the count is negative.
                // Unliking lowers the count locally only; liking raises it and reports to the
                // server.
                if (likeAnimator != null || likeCount < 0) {
                    return;
                }
                if (liked) {
                    playLikeAnimation();
                    liked = false;
                    likeCount--;
                    loveText.setText(AppUtils.formatCount(likeCount));
                } else {
                    playLikeAnimation();
                    liked = true;
                    likeCount++;
                    loveText.setText(AppUtils.formatCount(likeCount));
                    reportLike();
                }
                break;
            case R.id.main_share_img:
                // The share tap is debounced through actionEnabled, which message 1 restores after
                // one second.
                if (shareCount < 0 || !actionEnabled) {
                    return;
                }
                actionEnabled = false;
                if (videoPrepared && videoView.isPlaying()) {
                    videoView.pause();
                    statusIcon.setVisibility(View.VISIBLE);
                }
                Intent intent = new Intent();//创建Intent对象
                intent.setAction(Intent.ACTION_SEND);//设置intent的action为ACTION_SEND
                intent.setType("text/plain");//设置intent的type为文本型
                // The shared text is the share message, a space, then Constants.MAIN_HOST joined
                // directly to shareUrl.
                intent.putExtra(Intent.EXTRA_TEXT, shareText + " " + Constants.MAIN_HOST + shareUrl);//分享内容
                startActivityForResult(Intent.createChooser(intent, getResources().getString(R.string.share_title)), 32);
                messageHandler.sendEmptyMessageDelayed(1, 1000);
                break;
            case R.id.main_silence:
                // Muted state flips through setUnmuted, where true restores sound.
                if (muted) {
                    setUnmuted(true);
                } else {
                    setUnmuted(false);
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // initViews must come before initContent, which uses the bound views and the loading
        // dialog.
        initViews();
        initContent();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing a dialog that is still showing as the activity goes avoids a leaked window.
        if (loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 0 matches the request made by the use button. grantResults is indexed in
        // storagePermissions order; an interrupted request can deliver empty arrays, and the
        // surrounding catch then takes the index error.
        if (requestCode == 0) {
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                        // Permission Granted
                        openFilesActivity();
                    } else {
                        // On denial the dialog explains why storage is needed, and its confirm
                        // opens this app's system settings page, where the permissions can be
                        // granted by hand.
                        PermissionDialog permissionDialog = new PermissionDialog(this, R.layout.new_dialog_permission)
                                .setTitleText(null)
                                .setMessageText("Please allow " + getAppName(getApplicationContext()) + " to access album permission to add video clips and photos")
                                .setCancelText("CANCEL")
                                .setConfirmText("SETTINGS")
                                .setOnButtonClickListener(new PermissionDialog.OnButtonClickListener() {
                                    @Override
                                    public void onConfirm(PermissionDialog dialog) {
                                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                        Uri uri = Uri.fromParts("package", getPackageName(), null);
                                        intent.setData(uri);
                                        try {
                                            startActivity(intent);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        dialog.dismiss();
                                    }

                                    @Override
                                    public void onCancel(PermissionDialog dialog) {
                                        dialog.dismiss();
                                    }
                                });
                        permissionDialog.show();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // When the screen comes back with a prepared video, playback jumps to the one-second mark
        // and pauses, and the status icon shows so a tap resumes it.
        if (videoPrepared) {
            videoView.seekTo(1000);
            videoView.pause();
            statusIcon.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Raises the count only while the view is bound and redraws on the UI thread, showing it only
     * while positive; the server report is sent in every case.
     */
    public void incrementShareCount() {
        if (shareCountText != null) {
            shareCount++;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (shareCount > 0) {
                        shareCountText.setText(AppUtils.formatCount(shareCount));
                    }
                }
            });
        }
        reportShare();
    }
}
