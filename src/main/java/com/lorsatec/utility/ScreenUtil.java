package com.lorsatec.utility;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ViewGroup;

import androidx.annotation.IdRes;

import com.velvalia.app02hd.MainApplication;

import org.jetbrains.annotations.NotNull;

/**
 * Screen sizes stay at 1 and the bar height at 0 until initScreenParameters and
 * initVideoParameters run.
 */
public class ScreenUtil {

    private static final String TAG = "ScreenUtil";

    /**
     * volatile makes the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile ScreenUtil Instance = null;

    /**
     * 계산된 스크린 해상도와 시스템 메뉴 바
     */
    private int screenLayoutSize = (Configuration.SCREENLAYOUT_SIZE_NORMAL);
    private int screenWidth = 1;
    private int screenHeight = 1;
    private int systemBarHeight = 0;

    /**
     * 동영상 한 폭 크기와 분할 갯수
     */
    private int oneItemWidth = 1;
    private int oneItemHeight = 1;
    private int videoWidth = 1;
    private int videoHeightFourThree = 1;
    private int videoHeight = 1;
    private int spanCount = 1;

    /**
     * Tablet 모드 설정
     */
    private boolean tabletsMode;

    private ScreenUtil() {

        if (Instance != null)
            throw new RuntimeException("Use getInstance() method to get the single instance of this class.");
    }

    public static ScreenUtil getInstance() {

        if (Instance == null)
            synchronized (ScreenUtil.class) {

                // The second check stops two threads that both passed the outer check from each
                // creating an instance.
                if (Instance == null)
                    Instance = new ScreenUtil();
            }

        return Instance;
    }

    /**
     * 해상도에 따른 크기 판별
     *
     * @param activity context
     * @return activity layout size
     */
    private int getScreenLayoutSize(Activity activity) {

        Configuration configuration = activity.getResources().getConfiguration();

        // screenLayout packs several fields, and the mask keeps only the size bits. A null
        // configuration falls back to NORMAL, which is never a tablet layout.
        return null != configuration ? ((configuration.screenLayout) & Configuration.SCREENLAYOUT_SIZE_MASK) : Configuration.SCREENLAYOUT_SIZE_NORMAL;
    }

    /**
     * 화면 DisplayMetrics 구하기
     *
     * @param context context
     * @return DisplayMetrics
     */
    private static DisplayMetrics getDisplayMetrics(Context context) {

        return context.getResources().getDisplayMetrics();
    }

    /**
     * 시스템 바 높이 구하기
     *
     * @param activity context
     * @return 시스템 바 높이
     */
    private int getSystemBarHeight(Activity activity) {

        // The bar size is the gap between the real display height and the height the app gets,
        // e.g. 2340 - 2214 = 126. A bar that takes width rather than height leaves the heights
        // equal and gives 0.
        if (hasNavigationBar(activity.getResources())) {

            DisplayMetrics appMetrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(appMetrics);
            int currentSize = appMetrics.heightPixels;

            DisplayMetrics realMetrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getRealMetrics(realMetrics);
            int realHeight = realMetrics.heightPixels;

            if (realHeight > currentSize)
                return realHeight - currentSize;
        }

        return 0;
    }

    /**
     * 화면 밀도에 따라 dp를 px단위로 전환
     *
     * @param dp dp 값
     * @param context context
     * @return px 값
     */
    public static float convertDpToPixel(float dp, Context context) {

        // Example: density 2.0 turns 16 into 32.
        return dp * getDensity(context);
    }

    /**
     * 화면 밀도에 따라 px를 dp단위로 전환
     *
     * @param px px 값
     * @param context context
     * @return dp 값
     */
    public static float convertPixelToDp(float px, Context context) {

        // Example: density 3.0 turns 48 into 16.
        return px / getDensity(context);
    }

    /**
     * 기기 잠금 상태 확인
     *
     * @param activity context
     * @return bool
     */
    public static boolean isDeviceLocked(final Activity activity) {

        KeyguardManager keyguardManager = (KeyguardManager) activity.getSystemService(Context.KEYGUARD_SERVICE);

        if (null != keyguardManager) {

            try {
                // Blocks the calling thread for 100 ms before reading the keyguard. If
                // interrupted, it logs and continues with the check.
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            // isDeviceLocked exists only from API 22, so older releases use
            // inKeyguardRestrictedInputMode.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1)
                return keyguardManager.isDeviceLocked();
            else
                return keyguardManager.inKeyguardRestrictedInputMode();
        }

        return false;
    }

    /**
     * 여러 컨트롤의 visibility 설정
     *
     * @param activity context
     * @param visibility visibility
     * @param resId 컨트롤 id 목록
     */
    public static void setVisibility(Activity activity, int visibility, @IdRes int... resId) {

        if (null == activity)
            return;

        // Ids with no matching view are skipped.
        for (int id : resId)
            if (activity.findViewById(id) != null)
                activity.findViewById(id).setVisibility(visibility);
    }

    /**
     * 네비게이션 바 표시 여부 확인
     *
     * @param context resources
     * @return bool
     */
    private static boolean hasNavigationBar(Resources context) {

        // Looks up a framework resource by name. An id of 0 means it was not found and is treated
        // as no navigation bar.
        int id = context.getIdentifier("config_showNavigationBar", "bool", "android");

        return id > 0 && context.getBoolean(id);
    }

    /**
     * 화면 밀도 구하기
     *
     * @param context context
     * @return density
     */
    public static float getDensity(Context context) {

        DisplayMetrics displayMetrics = getDisplayMetrics(context);

        return displayMetrics.density;
    }

    /**
     * 사진 화면을 채우기 위해 설정 레이아웃 너비 및 높이를 전달하자
     *
     * @param layoutParams 전달 된 파라미터
     * @param bitmap 사진
     * @return 설정 된 레이아웃 파라미터
     */
    public ViewGroup.LayoutParams getFillImageLayoutParams(ViewGroup.LayoutParams layoutParams, @NotNull Bitmap bitmap) {

        layoutParams.width = screenWidth;
        // Keeps the bitmap's aspect ratio at full screen width. Multiplying before dividing limits
        // integer truncation: 1080 * 1080 / 1920 = 607. A zero-width bitmap throws
        // ArithmeticException.
        layoutParams.height = screenWidth * bitmap.getHeight() / bitmap.getWidth();

        return layoutParams;
    }

    /**
     * 영역 너비와 높이로 레이아웃 설정
     * @param layoutParams 레이아웃
     * @param isVideoWindow 동영상 창 여부
     * @param isTwoThree true이면 4:3, 아니면 16:9
     * @return layoutParams
     */
    public ViewGroup.LayoutParams getLayoutParams(ViewGroup.LayoutParams layoutParams, boolean isVideoWindow, boolean isTwoThree) {

        return getLayoutParams(layoutParams, getViewAreaWidth(isVideoWindow), getViewAreaHeight(isVideoWindow, isTwoThree));
    }

    public int getOneItemHeight() {

        return oneItemHeight;
    }

    public int getOneItemWidth() {

        return oneItemWidth;
    }

    public int getScreenHeight() {

        return screenHeight;
    }

    public int getScreenWidth() {

        return screenWidth;
    }

    public int getSpanCount() {

        return spanCount;
    }

    public int getVideoHeight() {

        return videoHeight;
    }

    public int getVideoWidth() {

        return videoWidth;
    }

    /**
     * 높이 창
     * @param isVideoWindow 동영상 창 여부
     * @param isTwoThree true이면 4:3, 아니면 16:9
     * @return 높이
     */
    public int getViewAreaHeight(boolean isVideoWindow, boolean isTwoThree) {

        int height = isTwoThree ? videoHeightFourThree : videoHeight;

        return isTabletsMode() ? (!isVideoWindow ? screenHeight : height) : (!isVideoWindow ? screenWidth : height);
    }


    /**
     * 초기화 화면 매개 변수
     *
     * @param activity context
     */
    public void initScreenParameters(Activity activity) {

        // This must run before the width and height lines below, because isTabletsMode() reads
        // screenLayoutSize.
        screenLayoutSize = getScreenLayoutSize(activity);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        // Tablet mode stores the longer side as width and the shorter as height whatever the
        // current orientation, so isLandscape() stays true there unless the screen is square.
        // Phones keep the raw metrics.
        screenWidth = isTabletsMode() ? Math.max(displayMetrics.widthPixels, displayMetrics.heightPixels) : displayMetrics.widthPixels;
        screenHeight = isTabletsMode() ? Math.min(displayMetrics.widthPixels, displayMetrics.heightPixels) : displayMetrics.heightPixels;

        systemBarHeight = getSystemBarHeight(activity);

        MainApplication.getInstance().setScreenResolution(screenWidth, screenHeight, systemBarHeight);

        Log.i(TAG, "initScreenPatameters density=" + displayMetrics.density + ", screen width=" + screenWidth + ", height=" + screenHeight + " system bar height=" + systemBarHeight);

    }

    /**
     * 리스트 화면 모드 초기화
     *
     * @param devices 장치 수
     */
    public void initVideoParameters(int devices) {

        boolean tabletsMode = isTabletsMode();

        // One device always gets one column, and phones always get one. On tablets two devices get
        // 2 columns. Three or more, zero or negative counts get 2 columns on LARGE and 3
        // otherwise.
        switch (devices) {
            case 1:
                spanCount = 1;
                break;
            case 2:
                spanCount = tabletsMode ? 2 : 1;
                break;
            default:
                spanCount = tabletsMode ? (!isLargeLayout() ? 3 : 2) : 1;
                break;
        }

        // Example: tablet width 1920, XLARGE, 4 devices gives span 3 and 1920 / 3 - 12 = 628, with
        // item height 628 * 9 / 16 = 353. One device on a tablet gives 1920 - 280 = 1640.
        oneItemWidth = devices > 1 ? (screenWidth / spanCount) - 12 : screenWidth - (tabletsMode ? 280 : 12);

        oneItemHeight = (oneItemWidth * 9) / 16;

        videoWidth = screenWidth;
        // Example: video width 1080 gives 810 at 4:3 and 607 at 16:9.
        videoHeightFourThree = (videoWidth * 3) / 4;
        videoHeight = (videoWidth * 9) / 16;

        Log.i(TAG, "initVideoParameters isTabletsMode=" + tabletsMode + " devices=" + devices + " spanCount=" + spanCount + " one item width=" + oneItemWidth + ", height=" + oneItemHeight + " video width=" + videoWidth + ", height=" + videoHeight);

    }

    /**
     * 너비가 높이보다 큰지 판단 (가로 모드)
     *
     * @return bool
     */
    public boolean isLandscape() {

        return screenWidth > screenHeight;
    }

    public boolean isMobilePhone() {
        return !isTabletLayout();
    }

    public boolean isPortrait() {
        return !isLandscape();
    }

    /**
     * 태블릿 크기의 화면이며 태블릿 모드가 켜져 있는지 판단
     *
     * @return bool
     */
    public boolean isTabletsMode() {

        // Both a LARGE or XLARGE screen and the enabled flag are required.
        return isTabletLayout() && tabletsMode;
    }

    public ScreenUtil setTabletsModeEnabled(boolean mode) {

        tabletsMode = mode;

        return this;
    }

    public boolean tabletsModeEnabled() {
        return tabletsMode;
    }

    /**
     * 현재 화면의 너비가 높이보다 큰지 판단 (가로 모드)
     * @param activity context
     * @return bool
     */
    public static boolean isLandscape(Activity activity) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics.widthPixels > displayMetrics.heightPixels;
    }

    public static boolean isPortrait(Activity activity) {
        return !isLandscape(activity);
    }

    /**
     * 설정 요소에 레이아웃 너비와 높이
     * @param layoutParams 전달 된 파라미터
     * @param width 폭
     * @param height 높이
     * @return layoutParams
     */
    public ViewGroup.LayoutParams getLayoutParams(ViewGroup.LayoutParams layoutParams, int width, int height){

        layoutParams.width = width;
        layoutParams.height = height;

        return layoutParams;
    }

    /**
     * 비디오 너비에 비율을 곱한 높이
     *
     * @param isVideoWindow 동영상 창 여부
     * @param viewVideoAreaScale 높이 비율
     * @return 높이
     */
    public int getViewAreaHeight(boolean isVideoWindow, float viewVideoAreaScale){

        // Example: scale 0.5625 with video width 1080 gives 607.
        int height = (int) (viewVideoAreaScale * videoWidth);

        return isTabletsMode() ? (!isVideoWindow ? screenHeight : height) : (!isVideoWindow ? screenWidth : height);
    }
    
    /**
     * 영역 너비
     * @param isVideoWindow 동영상 창 여부
     * @return 폭
     */
    public int getViewAreaWidth(boolean isVideoWindow){

        // In tablet mode systemBarHeight is added to the width. On a phone a non-video area takes
        // screenHeight as its width.
        return isTabletsMode() ? (systemBarHeight + (isVideoWindow ? screenHeight : screenWidth)) : (!isVideoWindow ? screenHeight : videoWidth);
    }

    /**
     * 태블릿 크기의 화면인지 판단
     *
     * @return only is tablet layout
     */
    private boolean isTabletLayout(){

        return isXLargeLayout() || isLargeLayout();
    }

    /**
     * LARGE 타입의 화면
     *
     * @return bool
     */
    private boolean isLargeLayout(){

        return Configuration.SCREENLAYOUT_SIZE_LARGE == screenLayoutSize;
    }

    /**
     * XLARGE 타입의 화면
     * @return bool
     */
    private boolean isXLargeLayout() {

        return Configuration.SCREENLAYOUT_SIZE_XLARGE == screenLayoutSize;
    }
}
