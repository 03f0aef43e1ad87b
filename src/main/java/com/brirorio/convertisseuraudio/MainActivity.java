/*
 * Converts audio files the user picks into a chosen format with FFmpeg, one file at a time, and
 * keeps a history of the results. It also runs consent-gated banner and interstitial ads. Picked
 * files wait in the queue, and processNextInQueue takes the head and hands it, with the options
 * snapshot, to a single-thread worker. copyInputToCache, createOutputFile and buildFfmpegArgs
 * supply the input copy, output path and argument list that a conversion needs. Queue and ad state
 * live in fields touched on the main thread, and adGeneration, attempt counts and request times
 * together control when ad requests may be retried. History is a JSON array in shared preferences,
 * next to a persisted count of successful conversions that decides when an interstitial is shown.
 */
package com.brirorio.convertisseuraudio;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import ffmpeg.FFmpegTask;

import com.arthenica.ffmpegkit.FFmpegKitConfig;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.google.android.material.slider.Slider;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.UserMessagingPlatform;

import app.ui.ActivityHolder;
import app.ui.ActivitySpinnerAdapter;
import app.ui.AdInitListener;
import app.ui.BannerAdListener;
import app.ui.ButtonClickListener;
import app.ui.ConversionOptions;
import app.ui.InsetsAndPaidEventListener;
import app.ui.InterstitialLoadCallback;
import app.ui.MainActionRunnable;
import app.ui.MainResultCallback;
import app.ui.NewestFirstComparator;
import app.ui.OpenFileClickListener;
import app.ui.OutputFormat;
import app.ui.PrepareConversionTask;
import app.ui.ResultClickListener;
import app.ui.SelectionListener;
import app.ui.SourceFile;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {
    /**
     * Single log tag shared by every Log call in the activity.
     */
    private static final String TAG = "SoundSwap";
    /**
     * One preferences file holds both the history array and the interstitial success counter.
     */
    private static final String PREFS = "converter_prefs";
    /**
     * Key for the history, stored as JSON array text; loadHistory reads a missing key as "[]".
     */
    private static final String PREF_HISTORY = "history";
    /**
     * Wait of 60,000 ms (one minute) between ad requests while the attempt count is below
     * ADS_MAX_NORMAL_ATTEMPTS.
     */
    private static final long ADS_RETRY_BASE_DELAY_MILLIS = 60000L;
    /**
     * 600,000 ms (ten minutes), used once an attempt counter has reached ADS_MAX_NORMAL_ATTEMPTS.
     */
    private static final long ADS_RETRY_MAX_DELAY_MILLIS = ADS_RETRY_BASE_DELAY_MILLIS * 10;
    /**
     * Attempt counters are clamped at this value, so reaching it is also what switches the retry
     * wait to the long delay.
     */
    private static final int ADS_MAX_NORMAL_ATTEMPTS = 3;
    /**
     * Number of successful conversions, summed across sessions through the stored counter, needed
     * before an interstitial is shown.
     */
    private static final int ADS_REFRESH_INTERVAL_SUCCESSES = 5;
    private static final String PREF_ADS_INTERSTITIAL_SUCCESS_COUNT = "interstitial_success_count";
    /**
     * 55 minutes = 3,300,000 ms; discardExpiredInterstitial drops an interstitial loaded at least
     * this long ago.
     */
    private static final long INTERSTITIAL_TTL_MILLIS = 55L * 60L * 1000L;
    /**
     * trimOldFiles runs before each copy, so the input cache holds these 10 plus the new copy at
     * most.
     */
    private static final int MAX_INPUT_CACHE_FILES = 10;
    /**
     * Limit for the app-specific output folder, applied before each new output file name is made.
     */
    private static final int MAX_OUTPUT_FILES = 40;
    /**
     * sanitizeFileName cuts names longer than this many characters, before the timestamp and
     * extension are added.
     */
    private static final int MAX_FILENAME_BASE_LENGTH = 52;
    /**
     * Fallback MIME type for export pickers and for history entries with no stored type.
     */
    private static final String DEFAULT_MIME = "audio/*";

    /**
     * Each entry carries a label, an output extension and a MIME type. The
     * label feeds the spinner and selects the buildFfmpegArgs branch, so the array order must
     * match spinner positions. AAC and ALAC share the m4a extension and audio/mp4 type, so only
     * the label tells them apart.
     */
    public final OutputFormat[] formatOptions = new OutputFormat[]{
            new OutputFormat("MP3", "mp3", "audio/mpeg"),
            new OutputFormat("WAV", "wav", "audio/wav"),
            new OutputFormat("FLAC", "flac", "audio/flac"),
            new OutputFormat("OGG Vorbis", "ogg", "audio/ogg"),
            new OutputFormat("Opus", "opus", "audio/opus"),
            new OutputFormat("AAC / M4A", "m4a", "audio/mp4"),
            new OutputFormat("AIFF", "aiff", "audio/aiff"),
            new OutputFormat("ALAC", "m4a", "audio/mp4"),
            new OutputFormat("WavPack", "wv", "audio/x-wavpack"),
    };

    /**
     * Files still waiting; the file being converted has already been removed and lives in
     * currentItem.
     */
    public final ArrayList<SourceFile> queue = new ArrayList<>();
    /**
     * Main-looper handler; the same task instances are posted and removed, so removeCallbacks
     * cancels pending retries.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Single-thread executor, so at most one conversion runs at a time; shut down with shutdownNow
     * in onDestroy.
     */
    public ExecutorService workerExecutor;
    /**
     * Only its sessionId is used here, to cancel the native run on destroy; cancelConversion
     * clears it.
     */
    public FFmpegTask ffmpegSession;
    public AdView bannerAd;
    public InterstitialAd interstitialAd;
    public ConsentInformation consentInfo;

    public TextView selectedFileText;
    public TextView qualityValueText;
    public TextView progressText;
    public TextView resultNameText;
    public TextView resultInfoText;
    public TextView emptyHistoryText;
    public TextView websiteLinkText;
    public TextView privacyPolicyText;
    public TextView privacyOptionsText;
    public Spinner formatSpinner;
    public Slider qualitySlider;
    public SwitchMaterial normalizeSwitch;
    public SwitchMaterial metadataSwitch;
    public MaterialButton selectButton;
    public MaterialButton convertButton;
    public MaterialButton cancelButton;
    public MaterialButton openButton;
    public MaterialButton shareButton;
    public MaterialButton exportButton;
    public MaterialButton saveAllButton;
    public MaterialButton clearHistoryButton;
    public MaterialCardView resultCard;
    public LinearProgressIndicator progressIndicator;
    public FrameLayout adContainer;
    public LinearLayout queueList;
    public LinearLayout historyList;

    /**
     * Activity result launchers registered in onCreate; each one's MainResultCallback index picks
     * how its result is handled.
     */
    public ActivityResultLauncher pickAudioLauncher;
    public ActivityResultLauncher createDocumentLauncher;
    public ActivityResultLauncher openDocumentLauncher;

    /**
     * Null whenever nothing is converting; refreshQueue and progressMessage count it as one extra
     * file.
     */
    public SourceFile currentItem;
    /**
     * Conversion settings for the batch; processNextInQueue copies it into a local before handing
     * it to the worker.
     */
    public ConversionOptions currentOptions;
    /**
     * File remembered by exportFile until the create-document result arrives.
     */
    public File pendingSaveFile;
    /**
     * Most recent output; hasResultFile requires that it still exists on disk.
     */
    public File lastResultFile;
    /**
     * Checked first in processNextInQueue, so a cancel takes effect when the next item would
     * start.
     */
    public boolean cancelRequested;
    /**
     * Planned batch size; progressMessage uses it so the "of N" total does not shrink while the
     * queue drains.
     */
    public int batchTotal;
    public int completedCount;
    /**
     * Successes not yet added to the stored interstitial counter; it is read when the queue
     * empties.
     */
    public int pendingSuccessCount;
    /**
     * While true the banner is kept hidden by updateBannerVisibility.
     */
    public boolean isConverting;
    // Set once an ads SDK call throws; ads then stay off for the rest of the session.
    public boolean adsDisabled;
    /**
     * Must be true for any banner or interstitial request to be made.
     */
    public boolean adsAllowed;
    /**
     * Makes initMobileAds a one-shot call per activity instance.
     */
    public boolean adsInitStarted;
    /**
     * True between onResume and onPause; both load methods refuse to request while it is false.
     */
    public boolean resumed;
    /**
     * Cleared before every banner request; the banner is shown only when it is true.
     */
    public boolean bannerLoaded;
    /**
     * Retry tasks kept as fields so the exact instances can be removed from mainHandler on pause,
     * destroy or privacy change.
     */
    public final MainActionRunnable bannerRetryTask = new MainActionRunnable(this, 0);
    public final MainActionRunnable interstitialRetryTask = new MainActionRunnable(this, 1);
    /**
     * Counters clamp at ADS_MAX_NORMAL_ATTEMPTS and are reset to zero only in
     * onPrivacyChoiceChanged.
     */
    public int bannerAttempts;
    public int interstitialAttempts;
    /**
     * Each request captures the current value and passes it to its listener; incrementing it on
     * destroy, disable or privacy change marks all earlier requests as older.
     */
    public int adGeneration;
    /**
     * elapsedRealtime timestamps; zero means no request has been made yet, which lets onResume
     * load at once.
     */
    public long bannerRequestTime;
    public long interstitialRequestTime;
    /**
     * Zero means no load time is known, and discardExpiredInterstitial then never expires the ad.
     */
    public long interstitialLoadTime;
    /**
     * Blocks a second interstitial request while one is in flight; cleared on failure to start and
     * on ad reset.
     */
    public boolean interstitialLoading;
    /**
     * MIME type of the pending export, set by exportFile with DEFAULT_MIME as fallback.
     */
    public String pickerMimeType = DEFAULT_MIME;
    public String defaultMimeType = DEFAULT_MIME;

    /**
     * Volatile so a value written on one thread is seen on another; reset to empty at the start of
     * every queued item.
     */
    public volatile String statusNote = "";

    /**
     * Builds the UI, wires listeners and starts the consent request; ads load only after consent
     * callbacks and onResume allow it.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);

        Window window = getWindow();
        // Light bar icons stay readable on the app's dark background.
        WindowInsetsControllerCompat windowInsetsController = new WindowInsetsControllerCompat(window, window.getDecorView());
        windowInsetsController.setAppearanceLightStatusBars(false);
        windowInsetsController.setAppearanceLightNavigationBars(false);
        setContentView(R.layout.activity_main);

        // Created before any button can start a conversion, because processNextInQueue submits to
        // it without a null check.
        workerExecutor = Executors.newSingleThreadExecutor();
        selectedFileText = findViewById(R.id.selectedFileText);
        qualityValueText = findViewById(R.id.qualityValueText);
        progressText = findViewById(R.id.progressText);
        resultNameText = findViewById(R.id.resultNameText);
        resultInfoText = findViewById(R.id.resultInfoText);
        emptyHistoryText = findViewById(R.id.emptyHistoryText);
        websiteLinkText = findViewById(R.id.websiteLinkText);
        privacyPolicyText = findViewById(R.id.privacyPolicyText);
        privacyOptionsText = findViewById(R.id.privacyOptionsText);
        formatSpinner = findViewById(R.id.formatSpinner);
        qualitySlider = findViewById(R.id.qualitySlider);
        normalizeSwitch = findViewById(R.id.normalizeSwitch);
        metadataSwitch = findViewById(R.id.metadataSwitch);
        selectButton = findViewById(R.id.selectButton);
        convertButton = findViewById(R.id.convertButton);
        cancelButton = findViewById(R.id.cancelButton);
        openButton = findViewById(R.id.openButton);
        shareButton = findViewById(R.id.shareButton);
        exportButton = findViewById(R.id.exportButton);
        saveAllButton = findViewById(R.id.saveAllHistoryButton);
        clearHistoryButton = findViewById(R.id.clearHistoryButton);
        resultCard = findViewById(R.id.resultSection);
        progressIndicator = findViewById(R.id.progressIndicator);
        adContainer = findViewById(R.id.adViewContainer);
        queueList = findViewById(R.id.queueList);
        historyList = findViewById(R.id.historyList);

        // Applies the insets listener to the root, and requestApplyInsets makes it run now rather
        // than waiting for the next insets change.
        View rootContainer = findViewById(R.id.rootContainer);
        InsetsAndPaidEventListener insetsListener = new InsetsAndPaidEventListener();
        ViewCompat.setOnApplyWindowInsetsListener(rootContainer, insetsListener);
        rootContainer.requestApplyInsets();

        // All three launchers are registered during onCreate, before the activity starts, which is
        // when result registration has to happen.
        pickAudioLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new MainResultCallback(this, 4));
        createDocumentLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new MainResultCallback(this, 5));
        openDocumentLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new MainResultCallback(this, 0));

        // Spinner labels are built in formatOptions order, so a spinner position is also an index
        // into formatOptions, which updateQualityLabel relies on.
        ArrayList formatNames = new ArrayList();
        for (OutputFormat format : formatOptions) formatNames.add(format.label);
        ArrayAdapter formatAdapter = new ActivitySpinnerAdapter(this, this, formatNames);
        formatAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        formatSpinner.setAdapter(formatAdapter);
        formatSpinner.setSelection(0);
        formatSpinner.setOnItemSelectedListener(new SelectionListener(0, this));

        // Each click listener shares one class and uses its index to choose the action; privacy
        // options use index 1.
        selectButton.setOnClickListener(new ButtonClickListener(this, 0));
        convertButton.setOnClickListener(new ButtonClickListener(this, 2));
        cancelButton.setOnClickListener(new ButtonClickListener(this, 3));
        openButton.setOnClickListener(new ButtonClickListener(this, 4));
        shareButton.setOnClickListener(new ButtonClickListener(this, 5));
        exportButton.setOnClickListener(new ButtonClickListener(this, 6));
        saveAllButton.setOnClickListener(new ButtonClickListener(this, 7));
        clearHistoryButton.setOnClickListener(new ButtonClickListener(this, 8));
        websiteLinkText.setOnClickListener(new ButtonClickListener(this, 9));
        privacyPolicyText.setOnClickListener(new ButtonClickListener(this, 10));
        privacyOptionsText.setOnClickListener(new ButtonClickListener(this, 1));
        // The slider listener is attached before the first updateQualityLabel call, so the label
        // matches the slider from the start.
        qualitySlider.addOnChangeListener(new ActivityHolder(this));
        updateQualityLabel();
        refreshQueue();
        refreshHistory();

        // Any runtime exception from the consent SDK turns ads off for the session instead of
        // crashing the screen.
        try {
            consentInfo = UserMessagingPlatform.getConsentInformation(this);
            consentInfo.requestConsentInfoUpdate(this, new ConsentRequestParameters(), new MainResultCallback(this, 1), new MainResultCallback(this, 2));
        } catch (RuntimeException error) {
            disableAds(error);
        }
    }

    /**
     * Increments adGeneration first, so callbacks from requests already in flight belong to an
     * older generation. Then it drops the retry tasks and disposes the banner, logging rather than
     * propagating a throw. Finally it cancels the native FFmpeg session and interrupts the worker
     * with shutdownNow.
     */
    @Override
    public final void onDestroy() {
        super.onDestroy();
        adGeneration++;
        mainHandler.removeCallbacks(bannerRetryTask);
        mainHandler.removeCallbacks(interstitialRetryTask);
        if (bannerAd != null) {
            try {
                bannerAd.destroy();
            } catch (RuntimeException e) {
                Log.w(TAG, "Banner destroy failed during activity cleanup.", e);
            }
            bannerAd = null;
        }
        if (ffmpegSession != null) FFmpegKitConfig.nativeFFmpegCancel(ffmpegSession.sessionId);
        if (workerExecutor != null) workerExecutor.shutdownNow();
    }

    /**
     * Clears resumed before anything else so no load can start while paused, then removes retries
     * and hides the banner. The banner call is wrapped so an SDK failure disables ads;
     * super.onPause runs last.
     */
    @Override
    public final void onPause() {
        resumed = false;
        mainHandler.removeCallbacks(bannerRetryTask);
        mainHandler.removeCallbacks(interstitialRetryTask);
        updateBannerVisibility();
        if (bannerAd != null) {
            try {
                bannerAd.pause();
            } catch (RuntimeException e) {
                disableAds(e);
            }
        }
        super.onPause();
    }

    /**
     * The wait before the next ad request after the given number of attempts.
     */
    public static long adRetryDelayMillis(int attempts) {
        return attempts >= ADS_MAX_NORMAL_ATTEMPTS ? ADS_RETRY_MAX_DELAY_MILLIS : ADS_RETRY_BASE_DELAY_MILLIS;
    }

    /**
     * After resuming the banner and refreshing visibility, returns early unless ads are allowed
     * and consent passes. It then reschedules each missing ad so the wait since its last request
     * is honoured. Example: bannerAttempts 1, last request 20 s ago gives 60,000 − 20,000 = 40,000
     * ms, so the retry is posted. At 3 attempts with the last request 2 min ago it waits 480,000
     * ms. With no previous request it loads at once.
     */
    @Override
    public final void onResume() {
        super.onResume();
        resumed = true;
        if (!adsDisabled && bannerAd != null) {
            try {
                bannerAd.resume();
            } catch (RuntimeException e) {
                disableAds(e);
            }
        }
        updateBannerVisibility();
        if (adsDisabled || !adsAllowed || consentInfo == null || !consentInfo.canRequestAds()) return;
        long now = SystemClock.elapsedRealtime();
        if (bannerAd == null) {
            mainHandler.removeCallbacks(bannerRetryTask);
            long delay = adRetryDelayMillis(bannerAttempts);
            long remaining = bannerRequestTime == 0L
                    ? 0L : Math.max(0L, delay - (now - bannerRequestTime));
            if (remaining == 0L) loadBanner();
            else mainHandler.postDelayed(bannerRetryTask, remaining);
        }
        // Dropping an expired interstitial first lets the block below request a replacement
        // straight away.
        discardExpiredInterstitial();
        if (interstitialAd == null && !interstitialLoading) {
            mainHandler.removeCallbacks(interstitialRetryTask);
            long delay = adRetryDelayMillis(interstitialAttempts);
            long remaining = interstitialRequestTime == 0L
                    ? 0L : Math.max(0L, delay - (now - interstitialRequestTime));
            if (remaining == 0L) loadInterstitial();
            else mainHandler.postDelayed(interstitialRetryTask, remaining);
        }
    }

    /**
     * Idempotent: only the first call logs, but every call bumps the generation, cancels retries,
     * clears all ad state, hides the privacy link and ad container, and disposes the banner.
     */
    public final void disableAds(RuntimeException error) {
        if (!adsDisabled) Log.w(TAG, "Ads disabled after SDK startup/runtime failure.", error);
        adsDisabled = true;
        adGeneration++;
        mainHandler.removeCallbacks(bannerRetryTask);
        mainHandler.removeCallbacks(interstitialRetryTask);
        bannerLoaded = false;
        interstitialLoading = false;
        interstitialAd = null;
        interstitialLoadTime = 0L;
        if (privacyOptionsText != null) privacyOptionsText.setVisibility(View.GONE);
        if (adContainer != null) { adContainer.setVisibility(View.GONE); adContainer.removeAllViews(); }
        if (bannerAd != null) {
            try {
                bannerAd.destroy();
            } catch (RuntimeException e2) {
                Log.w(TAG, "Banner destroy failed while disabling ads.", e2);
            }
            bannerAd = null;
        }
    }

    /**
     * Example: loaded 56 minutes ago gives 3,360,000 ms, which is at least 3,300,000, so the ad is
     * dropped; at 54 minutes it is kept.
     */
    public final void discardExpiredInterstitial() {
        if (interstitialAd != null && interstitialLoadTime != 0L
                && SystemClock.elapsedRealtime() - interstitialLoadTime >= INTERSTITIAL_TTL_MILLIS) {
            interstitialAd = null;
            interstitialLoadTime = 0L;
            Log.i(TAG, "Discarded expired interstitial; requesting a fresh ad.");
        }
    }

    /**
     * Returns without a request when ads are off or not allowed, a banner already exists, the
     * activity is not resumed or is closing. It also skips when the container has zero width and
     * no parent; zero width while attached still proceeds, because buildAdSize falls back to the
     * screen width.
     */
    public final void loadBanner() {
        if (adsDisabled || adContainer == null || bannerAd != null || !adsAllowed
                || !resumed || isFinishing() || isDestroyed()
                || (adContainer.getWidth() == 0 && adContainer.getParent() == null)) return;
        try {
            // Counts this request; with the clamp a fourth or later attempt still reads 3, and
            // that keeps onResume on the long delay.
            bannerAttempts = Math.min(ADS_MAX_NORMAL_ATTEMPTS, bannerAttempts + 1);
            // Captured before the request so the listener carries the generation that was current
            // when it started.
            int generation = adGeneration;
            bannerRequestTime = SystemClock.elapsedRealtime();
            bannerLoaded = false;
            // The container stays hidden and bannerLoaded false until a load is reported, so a
            // failed request never shows an empty slot.
            adContainer.setVisibility(View.GONE);
            bannerAd = new AdView(this);
            bannerAd.setAdUnitId(getString(R.string.admob_banner_ad_unit_id));
            bannerAd.setAdSize(buildAdSize());
            // Local reference so the listener is bound to this particular banner instance even if
            // bannerAd is replaced later.
            AdView banner = bannerAd;
            banner.setOnPaidEventListener(new InsetsAndPaidEventListener());
            banner.setAdListener(new BannerAdListener(this, generation, banner, bannerAttempts));
            // Removes any earlier view so the container holds exactly one banner.
            adContainer.removeAllViews();
            adContainer.addView(banner);
            Log.i(TAG, "Requesting banner, attempt " + bannerAttempts + "/" + ADS_MAX_NORMAL_ATTEMPTS + ".");
            banner.loadAd(new AdRequest.Builder().build());
        } catch (RuntimeException error) {
            disableAds(error);
        }
    }

    /**
     * Sizes the banner in dp from the container width, or the screen width while the container is
     * unmeasured. The height follows the width, capped by the screen height and floored at 50.
     * Example: 1080 px at density 2.625 gives adWidth 411. A 2340 px tall screen gives 891 dp, so
     * the cap is min(90, 134) = 90. The height is round(411/320·50) = 64, and the result is
     * 411×64.
     */
    public final AdSize buildAdSize() {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        int width = adContainer.getWidth();
        if (width == 0) width = displayMetrics.widthPixels;
        // Converted from pixels to dp and kept at least 1, so a tiny or unmeasured width never
        // gives zero.
        int adWidth = Math.max(1, (int) (width / displayMetrics.density));
        AdSize size;
        Context context =
                getApplicationContext() != null ? getApplicationContext() : this;
        Resources resources = context.getResources();
        DisplayMetrics metrics;
        int screenHeightDp =
                resources == null || (metrics = resources.getDisplayMetrics()) == null
                        || resources.getConfiguration() == null
                        ? -1 : Math.round(metrics.heightPixels / metrics.density);
        // -1 means resources or configuration were unavailable, and then the fixed fallback size
        // is used instead of the computed one.
        if (screenHeightDp == -1) {
            size = AdSize.BANNER;
        } else {
            int maxAdHeight = Math.min(90,
                    Math.round(0.15F * screenHeightDp));
            // The height follows the width, capped at 15% of the screen height (at most 90dp),
            // and is never below 50dp.
            int standardHeight = adWidth > 655 ? Math.round(adWidth / 728F * 90F)
                    : adWidth > 632 ? 81
                    : adWidth > 526 ? Math.round(adWidth / 468F * 60F)
                            : adWidth > 432 ? 68 : Math.round(adWidth / 320F * 50F);
            // The computed height is limited by the cap stored in maxAdHeight, then raised to 50 if
            // it falls below that.
            int height = Math.min(standardHeight, maxAdHeight);
            size = new AdSize(adWidth, Math.max(height, 50));
        }
        size.adaptive = true;
        return size;
    }

    /**
     * Drops an expired ad first so it cannot block a new request, then applies the same gating as
     * the banner plus the in-flight flag.
     */
    public final void loadInterstitial() {
        discardExpiredInterstitial();
        if (adsDisabled || !adsAllowed || interstitialLoading || interstitialAd != null
                || !resumed || isFinishing() || isDestroyed()) return;
        try {
            // Set before the SDK call so a repeated call during the request returns early; reset
            // in the catch if the call throws.
            interstitialLoading = true;
            interstitialAttempts = Math.min(ADS_MAX_NORMAL_ATTEMPTS, interstitialAttempts + 1);
            int generation = adGeneration;
            interstitialRequestTime = SystemClock.elapsedRealtime();
            Log.i(TAG, "Requesting interstitial, attempt " + interstitialAttempts + "/" + ADS_MAX_NORMAL_ATTEMPTS + ".");
            InterstitialAd.load(this,
                    getString(R.string.admob_interstitial_ad_unit_id),
                    new AdRequest.Builder().build(),
                    new InterstitialLoadCallback(this, generation, interstitialAttempts));
        } catch (RuntimeException error) {
            interstitialLoading = false;
            disableAds(error);
        }
    }

    /**
     * The banner shows only when ads are enabled, the activity is resumed, a banner has loaded and
     * no conversion is running; otherwise it is hidden.
     */
    public final void updateBannerVisibility() {
        if (adContainer == null) return;
        adContainer.setVisibility(!adsDisabled && resumed
                && bannerLoaded
                && !isConverting ? View.VISIBLE : View.GONE);
    }

    /**
     * Starts the ads SDK only once, and only when consent passes; the flag is set before the call,
     * so a later call returns early.
     */
    public final void initMobileAds() {
        try {
            if (adsDisabled || adsInitStarted || consentInfo == null || !consentInfo.canRequestAds()) return;
            adsInitStarted = true;
            Log.i(TAG, "Initializing Google Mobile Ads after consent.");
            MobileAds.initialize(this, new AdInitListener(this));
        } catch (RuntimeException error) {
            disableAds(error);
        }
    }

    /**
     * The privacy options link appears only when ads are enabled and the consent information's
     * privacy options requirement status is 3; any SDK exception disables ads.
     */
    public final void updatePrivacyOptionsVisibility() {
        if (privacyOptionsText == null) return;
        try {
            boolean shouldShow = !adsDisabled
                    && consentInfo != null
                    && consentInfo.getPrivacyOptionsRequirementStatus()
                    == 3;
            privacyOptionsText.setVisibility(shouldShow ? View.VISIBLE : View.GONE);
        } catch (RuntimeException error) {
            disableAds(error);
        }
    }

    /**
     * Resets all ad state after a privacy choice. Attempt counters return to zero so the next
     * retries use the base delay. New requests start only if ads are still allowed and consent
     * passes. The banner load is posted to the container so it runs in a later main-loop pass
     * rather than inline.
     */
    public final void onPrivacyChoiceChanged() {
        adGeneration++;
        mainHandler.removeCallbacks(bannerRetryTask);
        mainHandler.removeCallbacks(interstitialRetryTask);
        bannerAttempts = 0;
        interstitialAttempts = 0;
        bannerLoaded = false;
        interstitialLoading = false;
        interstitialAd = null;
        interstitialLoadTime = 0L;
        if (bannerAd != null) {
            try {
                bannerAd.destroy();
            } catch (RuntimeException error) {
                Log.w(TAG, "Banner destroy failed after privacy choice.", error);
            }
            bannerAd = null;
        }
        if (adContainer != null) adContainer.removeAllViews();
        updateBannerVisibility();
        if (adsAllowed && consentInfo != null && consentInfo.canRequestAds()) {
            if (adContainer != null) adContainer.post(new MainActionRunnable(this, 0));
            loadInterstitial();
        }
    }

    public final void exportFile(File file, String mimeType) {
        if (file != null && file.exists()) {
            pendingSaveFile = file;
            pickerMimeType = mimeType == null || mimeType.trim().isEmpty() ? DEFAULT_MIME : mimeType;
            Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType(pickerMimeType);
            intent.putExtra(Intent.EXTRA_TITLE, file.getName());
            createDocumentLauncher.launch(intent);
            return;
        }
        Toast.makeText(this, R.string.error_missing_file, Toast.LENGTH_SHORT).show();
    }

    /**
     * Runs on the main thread between items. With cancelRequested set it stops at once. With an
     * empty queue it resets the UI to idle and may show an interstitial. Otherwise it takes the
     * next file and starts it on the worker.
     */
    public final void processNextInQueue() {
        if (cancelRequested) { cancelConversion(); return; }
        if (queue.isEmpty()) {
            currentItem = null;
            currentOptions = null;
            // setConverting(false) runs first, so isConverting is already false when the
            // interstitial conditions below are checked.
            setConverting(false);
            refreshQueue();
            setProgress(100, getString(R.string.progress_queue_done), false);
            if (pendingSuccessCount > 0 && !isConverting && resumed && !isFinishing()
                    && !isDestroyed() && !adsDisabled && adsAllowed
                    && consentInfo != null) {
                try {
                    // When this consent check fails, the stored counter is left unchanged, so
                    // these successes are not counted.
                    if (!consentInfo.canRequestAds()) return;
                } catch (RuntimeException error) { disableAds(error); return; }

                // An interstitial is shown once enough successful conversions have accumulated.
                int successes = getSharedPreferences(PREFS, MODE_PRIVATE)
                        .getInt(PREF_ADS_INTERSTITIAL_SUCCESS_COUNT, 0) + pendingSuccessCount;
                // Example: stored 3 plus pendingSuccessCount 1 gives 4, below 5, so 4 is stored
                // and no ad is shown. Stored 3 plus 2 gives 5, so an ad is shown or requested.
                if (successes < ADS_REFRESH_INTERVAL_SUCCESSES) {
                    getSharedPreferences(PREFS, MODE_PRIVATE).edit()
                            .putInt(PREF_ADS_INTERSTITIAL_SUCCESS_COUNT, successes).apply();
                    return;
                }
                discardExpiredInterstitial();
                // No ad is ready, so the counter is pinned at the threshold and a load is started;
                // the next finished queue will then show it.
                if (interstitialAd == null) {
                    getSharedPreferences(PREFS, MODE_PRIVATE).edit()
                            .putInt(PREF_ADS_INTERSTITIAL_SUCCESS_COUNT, ADS_REFRESH_INTERVAL_SUCCESSES)
                            .apply();
                    loadInterstitial();
                    return;
                }
                // The counter is zeroed before showing, so a failure while showing does not repeat
                // the ad on the next finished queue.
                getSharedPreferences(PREFS, MODE_PRIVATE).edit()
                        .putInt(PREF_ADS_INTERSTITIAL_SUCCESS_COUNT, 0).apply();
                try {
                    interstitialAd.show(this);
                } catch (RuntimeException error) {
                    interstitialAd = null;
                    interstitialLoadTime = 0L;
                    disableAds(error);
                }
            }
            return;
        }
        // The head is moved into currentItem before refreshQueue, so the list shows it as
        // converting rather than queued.
        currentItem = queue.remove(0);
        statusNote = "";
        refreshQueue();
        setProgress(0, getString(R.string.progress_preparing_file, currentItem.displayName), true);
        // Locals fix the item and options for the worker task, so later reassignments of the
        // fields on the main thread cannot change a running conversion.
        SourceFile item = currentItem;
        ConversionOptions options = currentOptions;
        workerExecutor.execute(new PrepareConversionTask(this, item, options));
    }

    /**
     * Copies the picked content into the cache so the worker has a real file path. Example: "My
     * Song (1).wav" becomes "My_Song_1__<millis>.wav". "track." has a trailing dot, so it gets
     * ".audio". ".hidden" keeps ".hidden" as both name and extension, because a dot at index 0 is
     * not stripped from the name.
     */
    public final File copyInputToCache(SourceFile item) throws IOException {
        String base = item.displayName;
        int extensionIndex = base.lastIndexOf('.');
        // The extension is lower-cased and stripped of anything but letters, digits and dots, so
        // ".MP3" becomes ".mp3".
        String extension = extensionIndex >= 0 && extensionIndex != base.length() - 1
                ? base.substring(extensionIndex).toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9.]", "")
                : ".audio";
        int nameIndex = base.lastIndexOf('.');
        String nameWithoutExtension = nameIndex > 0 ? base.substring(0, nameIndex) : base;

        File inputDir = new File(getCacheDir(), "input");
        // Returns null rather than throwing when the folder cannot be created, so callers must
        // check the result.
        if (!inputDir.exists() && !inputDir.mkdirs()) {
            Log.e(TAG, getString(R.string.error_folder_unavailable));
            return null;
        }
        trimOldFiles(inputDir, MAX_INPUT_CACHE_FILES);

        // The millisecond timestamp keeps two copies of the same source from overwriting each
        // other.
        File inputFile = new File(inputDir, sanitizeFileName(nameWithoutExtension) + "_" + System.currentTimeMillis() + extension);
        try (InputStream inputStream = getContentResolver().openInputStream(item.uri);
             OutputStream outputStream = new FileOutputStream(inputFile)) {
            // A null stream from the resolver is turned into an IOException; both streams are
            // still closed by try-with-resources.
            if (inputStream == null) {
                throw new IOException(getString(R.string.error_read_unavailable));
            }
            // Copies in 64 KiB chunks until read returns -1.
            byte[] buffer = new byte[65536];
            int bytesRead;
            while ((bytesRead = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, bytesRead);
            }
        }
        return inputFile;
    }

    /**
     * Builds the output path in the app-specific Music/SoundSwap folder, old files trimmed to
     * MAX_OUTPUT_FILES first. Example: "Live Set.flac" converted to MP3 becomes
     * "Live_Set_<millis>.mp3". Returns null when the folder cannot be created.
     */
    public final File createOutputFile(SourceFile item, OutputFormat selectedFormat) {
        File outputDir = new File(getExternalFilesDir(Environment.DIRECTORY_MUSIC), "SoundSwap");
        if (!outputDir.exists() && !outputDir.mkdirs()) {
            Log.e(TAG, getString(R.string.error_folder_unavailable));
            return null;
        }
        trimOldFiles(outputDir, MAX_OUTPUT_FILES);

        String base = item.displayName;
        int dotIndex = base.lastIndexOf('.');
        if (dotIndex > 0) {
            base = base.substring(0, dotIndex);
        }
        String filename = sanitizeFileName(base) + "_" + System.currentTimeMillis() + "." + selectedFormat.extension;
        return new File(outputDir, filename);
    }

    /**
     * Builds the FFmpeg argument array in order: global flags, input, optional metadata copy and
     * loudness filter, then codec settings, with the output path always last. -y overwrites an
     * existing output, -nostdin stops FFmpeg reading input, and -vn drops any video stream such as
     * embedded art.
     */
    public static String[] buildFfmpegArgs(File inputFile, File outputFile, ConversionOptions options) {
        ArrayList<String> arguments = new ArrayList<>();
        arguments.add("-hide_banner");
        arguments.add("-nostdin");
        arguments.add("-y");
        arguments.add("-i");
        arguments.add(inputFile.getAbsolutePath());
        arguments.add("-vn");

        if (options.keepMetadata) {
            arguments.add("-map_metadata");
            arguments.add("0");
        }
        if (options.normalize) {
            arguments.add("-af");
            arguments.add("loudnorm=I=-16:TP=-1.5:LRA=11");
        }

        OutputFormat selectedFormat = options.format;
        int qualityKbps = options.qualityKbps;
        // The switch uses the label, not the extension, because AAC and ALAC share m4a; an unknown
        // label falls back to AAC at the chosen bitrate.
        switch (selectedFormat.label) {
            case "MP3":
                arguments.add("-c:a");
                arguments.add("libmp3lame");
                arguments.add("-b:a");
                arguments.add(qualityKbps + "k");
                arguments.add("-ar");
                arguments.add("44100");
                break;
            case "WAV":
                arguments.add("-c:a");
                arguments.add("pcm_s16le");
                arguments.add("-ar");
                arguments.add("44100");
                break;
            case "FLAC":
                arguments.add("-c:a");
                arguments.add("flac");
                arguments.add("-compression_level");
                arguments.add("8");
                break;
            case "OGG Vorbis":
                arguments.add("-c:a");
                arguments.add("libvorbis");
                arguments.add("-q:a");
                // Maps the kb/s slider value to a Vorbis quality level: 128 or less gives 4, up to
                // 192 gives 6, up to 256 gives 8, above gives 10. Example: 160 maps to 6.
                arguments.add(String.valueOf(qualityKbps <= 128 ? 4 : qualityKbps <= 192 ? 6 : qualityKbps <= 256 ? 8 : 10));
                break;
            case "Opus":
                arguments.add("-c:a");
                arguments.add("libopus");
                arguments.add("-b:a");
                arguments.add(qualityKbps + "k");
                arguments.add("-vbr");
                arguments.add("on");
                break;
            case "AAC / M4A":
                arguments.add("-c:a");
                arguments.add("aac");
                arguments.add("-b:a");
                arguments.add(qualityKbps + "k");
                break;
            // Lossless branches (WAV, FLAC, AIFF, ALAC, WavPack) ignore the quality value, and
            // updateQualityLabel shows a fixed lossless label for them.
            case "AIFF":
                arguments.add("-c:a");
                arguments.add("pcm_s16be");
                break;
            case "ALAC":
                arguments.add("-c:a");
                arguments.add("alac");
                break;
            case "WavPack":
                arguments.add("-c:a");
                arguments.add("wavpack");
                arguments.add("-compression_level");
                arguments.add("3");
                break;
            default:
                arguments.add("-c:a");
                arguments.add("aac");
                arguments.add("-b:a");
                arguments.add(qualityKbps + "k");
                break;
        }
        arguments.add(outputFile.getAbsolutePath());
        return arguments.toArray(new String[0]);
    }

    /**
     * Returns the UI to idle with a canceled message. It clears the current item, options and
     * session reference, but leaves the queue itself untouched.
     */
    public final void cancelConversion() {
        currentItem = null;
        currentOptions = null;
        ffmpegSession = null;
        setConverting(false);
        refreshQueue();
        setProgress(0, getString(R.string.progress_canceled), false);
    }

    /**
     * Runs of any character outside letters, digits, dot, underscore and dash collapse to one
     * underscore. Example: " Été 2 " becomes "_t_2". Only an empty result after trimming becomes
     * "audio"; the result is cut to 52 characters.
     */
    public static String sanitizeFileName(String rawName) {
        String clean = rawName.trim().replaceAll("[^A-Za-z0-9._-]+", "_");
        if (clean.isEmpty()) return "audio";
        return clean.length() > MAX_FILENAME_BASE_LENGTH ? clean.substring(0, MAX_FILENAME_BASE_LENGTH) : clean;
    }

    /**
     * Binary units with one decimal in the device locale. Example: 1023 gives "1023 B", 1536 gives
     * "1.5 KB" and 5,242,880 gives "5.0 MB".
     */
    public static String formatSize(long byteCount) {
        if (byteCount < 1024) return byteCount + " B";
        double kib = byteCount / 1024.0;
        if (kib < 1024) return String.format(Locale.getDefault(), "%.1f KB", kib);
        return String.format(Locale.getDefault(), "%.1f MB", kib / 1024.0);
    }

    /**
     * Static helper that takes the activity for colours and dp conversion, so it can style a text
     * view from outside the activity.
     */
    public static void applyLabelStyle(MainActivity owner, TextView textView) {
        textView.setTextColor(owner.getColor(R.color.text_primary));
        textView.setTextSize(15);
        textView.setSingleLine(true);
        textView.setPadding(owner.dp(12), 0, owner.dp(12), 0);
    }

    /**
     * A spinner position of -1 (no selection) is clamped to 0, and any out-of-range value to the
     * last format. Lossless formats show a fixed label; the others show the slider value rounded
     * to whole kb/s.
     */
    public final void updateQualityLabel() {
        int formatIndex = Math.max(0, formatSpinner.getSelectedItemPosition());
        OutputFormat selectedFormat = formatOptions[Math.min(formatIndex, formatOptions.length - 1)];
        int qualityKbps = Math.round(qualitySlider.getValue());
        if ("WAV".equals(selectedFormat.label)
                || "FLAC".equals(selectedFormat.label)
                || "AIFF".equals(selectedFormat.label)
                || "ALAC".equals(selectedFormat.label)
                || "WavPack".equals(selectedFormat.label)) {
            qualityValueText.setText(R.string.lossless_quality);
        } else {
            qualityValueText.setText(String.format(Locale.getDefault(), "%d kb/s", qualityKbps));
        }
    }

    /**
     * Locks the option controls during a conversion. Select stays enabled so files can be added
     * mid-batch. Convert needs both idle state and a non-empty queue, and the banner visibility is
     * recomputed because it depends on isConverting.
     */
    public final void setConverting(boolean converting) {
        isConverting = converting;
        selectButton.setEnabled(true);
        formatSpinner.setEnabled(!converting);
        qualitySlider.setEnabled(!converting);
        normalizeSwitch.setEnabled(!converting);
        metadataSwitch.setEnabled(!converting);
        convertButton.setEnabled(!converting && !queue.isEmpty());
        cancelButton.setEnabled(converting);
        updateBannerVisibility();
    }

    /**
     * The percent is applied only in determinate mode; in indeterminate mode only the text
     * changes.
     */
    public final void setProgress(int percent, String text, boolean indeterminate) {
        progressIndicator.setIndeterminate(indeterminate);
        if (!indeterminate) progressIndicator.setProgressCompat(percent, true);
        progressText.setText(text);
    }

    /**
     * Example: batchTotal 3, completedCount 1, one queued plus the current file gives "file 2 of
     * 3". If three were added mid-batch instead, 1 + 4 = 5 exceeds batchTotal, so the total
     * becomes 5. Both numbers are at least 1.
     */
    public final String progressMessage(SourceFile item, int percent, boolean includeFileProgress) {
        int fileNumber = Math.max(1, completedCount + 1);
        int remainingAndCurrent = queue.size() + (currentItem == null ? 0 : 1);
        int totalCount = Math.max(1, Math.max(batchTotal, completedCount + remainingAndCurrent));
        if (includeFileProgress) {
            return getString(R.string.progress_converting_file_percent,
                    fileNumber, totalCount, item.displayName, percent);
        }
        return getString(R.string.progress_converting_file,
                fileNumber, totalCount, item.displayName);
    }

    /**
     * Rebuilds the queue list from scratch on every call. The summary line covers four cases:
     * nothing, converting with files waiting, converting only, and waiting only. The first waiting
     * file is labelled "next" only while another file is converting.
     */
    public final void refreshQueue() {
        queueList.removeAllViews();
        int pendingCount = queue.size();
        int totalCount = pendingCount + (currentItem == null ? 0 : 1);
        if (totalCount == 0) {
            selectedFileText.setText(R.string.selected_file_empty);
        } else if (currentItem != null && pendingCount > 0) {
            selectedFileText.setText(getString(R.string.queue_active_with_pending,
                    currentItem.displayName, pendingCount));
        } else if (currentItem != null) {
            selectedFileText.setText(getString(R.string.queue_active_summary, currentItem.displayName));
        } else {
            selectedFileText.setText(getResources().getQuantityString(R.plurals.queue_count,
                    pendingCount, pendingCount));
        }
        if (currentItem != null) {
            queueList.addView(buildQueueRow(currentItem,
                    getString(R.string.queue_status_converting), getColor(R.color.accent_teal)));
        }
        for (int i = 0; i < queue.size(); i++) {
            String status = i == 0 && currentItem != null
                    ? getString(R.string.queue_status_next)
                    : getString(R.string.queue_status_queued);
            queueList.addView(buildQueueRow(queue.get(i),
                    status, getColor(R.color.text_muted)));
        }
        convertButton.setEnabled(!isConverting && !queue.isEmpty());
    }

    /**
     * Row for one queue entry; the name takes all leftover width (weight 1) and is shortened in
     * the middle, so the status stays visible.
     */
    public final LinearLayout buildQueueRow(SourceFile item, String status, int statusColor) {
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.setPadding(dp(12), dp(8), dp(12), dp(8));
        layout.setMinimumHeight(dp(42));
        layout.setBackground(createRowBackground());
        LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        rowParams.topMargin = dp(6);
        layout.setLayoutParams(rowParams);

        TextView nameText = new TextView(this);
        nameText.setText(item.displayName);
        nameText.setTextColor(getColor(R.color.text_primary));
        nameText.setTextSize(13);
        nameText.setSingleLine(true);
        nameText.setEllipsize(TextUtils.TruncateAt.MIDDLE);
        layout.addView(nameText, new LinearLayout.LayoutParams(
                0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));

        TextView statusText = new TextView(this);
        statusText.setText(status);
        statusText.setTextColor(statusColor);
        statusText.setTextSize(12);
        statusText.setPadding(dp(10), 0, 0, 0);
        layout.addView(statusText);
        return layout;
    }


    /**
     * Rebuilds the history list. The buttons and empty text depend on the raw array length, so
     * malformed entries still count toward it while their rows are skipped.
     */
    public final void refreshHistory() {
        historyList.removeAllViews();
        JSONArray history = loadHistory();
        emptyHistoryText.setVisibility(history.length() == 0 ? View.VISIBLE : View.GONE);
        saveAllButton.setEnabled(history.length() > 0);
        clearHistoryButton.setEnabled(history.length() > 0);
        for (int i = 0; i < history.length(); i++) {
            try {
                JSONObject entry = history.getJSONObject(i);
                historyList.addView(buildHistoryRow(entry));
            } catch (JSONException e) {
                // Skip a malformed entry without affecting the remaining history.
            }
        }
    }

    /**
     * Returns an empty array instead of failing when the stored text is not valid JSON; a missing
     * key parses as "[]".
     */
    public final JSONArray loadHistory() {
        String historyText = getSharedPreferences(PREFS, MODE_PRIVATE).getString(PREF_HISTORY, "[]");
        try {
            return new JSONArray(historyText);
        } catch (JSONException e) {
            return new JSONArray();
        }
    }

    /**
     * Builds the row for one history entry. Name and path are required, and their absence throws
     * JSONException, which refreshHistory catches by skipping the row. Mime, format, size and date
     * fall back to defaults, and a date of 0 shows as blank text.
     */
    public final LinearLayout buildHistoryRow(JSONObject entry) throws JSONException {
        String displayName = entry.getString("name");
        String path = entry.getString("path");
        String mimeType = entry.optString("mime", DEFAULT_MIME);
        String formatName = entry.optString("format", "");
        long sizeBytes = entry.optLong("size", 0L);
        long createdAtMillis = entry.optLong("date", 0L);

        LinearLayout rowLayout = new LinearLayout(this);
        rowLayout.setOrientation(LinearLayout.VERTICAL);
        rowLayout.setPadding(dp(12), dp(10), dp(12), dp(10));
        rowLayout.setBackground(createRowBackground());

        LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        rowParams.topMargin = dp(8);
        rowLayout.setLayoutParams(rowParams);

        TextView titleText = new TextView(this);
        titleText.setText(displayName);
        titleText.setTextColor(getColor(R.color.text_primary));
        titleText.setTextSize(14);
        titleText.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
        titleText.setSingleLine(true);
        titleText.setEllipsize(TextUtils.TruncateAt.MIDDLE);

        TextView metadataText = new TextView(this);
        String dateText = createdAtMillis > 0
                ? DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(new Date(createdAtMillis))
                : "";
        metadataText.setText(getString(R.string.history_info, formatName, formatSize(sizeBytes), dateText));
        metadataText.setTextColor(getColor(R.color.text_muted));
        metadataText.setTextSize(12);
        metadataText.setPadding(0, dp(3), 0, 0);

        LinearLayout actionsRow = new LinearLayout(this);
        actionsRow.setOrientation(LinearLayout.HORIZONTAL);
        actionsRow.setGravity(Gravity.CENTER_VERTICAL);

        LinearLayout textColumn = new LinearLayout(this);
        textColumn.setOrientation(LinearLayout.VERTICAL);
        textColumn.addView(titleText);
        textColumn.addView(metadataText);
        actionsRow.addView(textColumn, new LinearLayout.LayoutParams(
                0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));

        // Existence is checked once, when the row is built, so a file deleted later leaves the
        // save button enabled until the list is refreshed.
        File historyFile = new File(path);
        MaterialButton saveButton = new MaterialButton(this);
        saveButton.setText(R.string.save);
        saveButton.setAllCaps(false);
        saveButton.setTextSize(12);
        saveButton.setTextColor(getColor(R.color.text_secondary));
        saveButton.setIconResource(R.drawable.ic_save);
        saveButton.setIconPadding(dp(4));
        saveButton.setIconTint(ColorStateList.valueOf(getColor(R.color.text_secondary)));
        saveButton.setBackgroundTintList(ColorStateList.valueOf(Color.TRANSPARENT));
        saveButton.setRippleColor(ColorStateList.valueOf(getColor(R.color.line_soft)));
        saveButton.setMinWidth(0);
        saveButton.setMinimumWidth(0);
        saveButton.setMinHeight(0);
        saveButton.setMinimumHeight(0);
        saveButton.setInsetTop(0);
        saveButton.setInsetBottom(0);
        saveButton.setPadding(dp(8), 0, dp(4), 0);
        saveButton.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, dp(40)));
        saveButton.setEnabled(historyFile.exists());
        saveButton.setOnClickListener(new OpenFileClickListener(this, historyFile, mimeType));
        actionsRow.addView(saveButton);
        rowLayout.addView(actionsRow);

        rowLayout.setOnClickListener(new ResultClickListener(this, historyFile, mimeType, formatName));
        return rowLayout;
    }

    /**
     * A new drawable for each row, so rows never share one mutable background instance.
     */
    public final GradientDrawable createRowBackground() {
        GradientDrawable background = new GradientDrawable();
        background.setColor(getColor(R.color.panel_alt));
        background.setCornerRadius(dp(8));
        background.setStroke(dp(1), getColor(R.color.line_soft));
        return background;
    }

    /**
     * Rounds to the nearest pixel. Example: 12 dp at density 2.625 gives 31.5, which rounds to 32
     * px.
     */
    public final int dp(int value) {
        float density = getResources().getDisplayMetrics().density;
        return Math.round(value * density);
    }

    // Sorts the directory's entries and deletes the files after the first maxFiles.
    public static void trimOldFiles(File directory, int maxFiles) {
        // Returns without change when the listing fails (null) or the count is within the limit;
        // directories past the limit are skipped and a failed delete is ignored.
        File[] files = directory.listFiles();
        if (files == null || files.length <= maxFiles) return;

        Arrays.sort(files, new NewestFirstComparator());
        for (int i = maxFiles; i < files.length; i++) {
            if (files[i].isFile()) {
                files[i].delete();
            }
        }
    }

    /**
     * Streams the file to the destination in 64 KiB chunks. A null output stream from the resolver
     * becomes an IOException, and both streams are closed either way.
     */
    public final void copyFileToUri(File file, Uri destinationUri) throws IOException {
        try (InputStream inputStream = new FileInputStream(file);
             OutputStream outputStream = getContentResolver().openOutputStream(destinationUri)) {
            if (outputStream == null) {
                throw new IOException("Destination inaccessible.");
            }
            byte[] buffer = new byte[65536];
            int bytesRead;
            while ((bytesRead = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, bytesRead);
            }
        }
    }

    // Builds a content URI for the file from the FileProvider root that most closely contains it.
    public final Uri getShareUri(File file) {
        return FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file);
    }

    /**
     * Returns false and shows a toast when there is no result or its file is gone, so callers can
     * simply stop on false.
     */
    public final boolean hasResultFile() {
        if (lastResultFile != null && lastResultFile.exists()) {
            return true;
        }
        Toast.makeText(this, R.string.error_no_result, Toast.LENGTH_SHORT).show();
        return false;
    }
}
