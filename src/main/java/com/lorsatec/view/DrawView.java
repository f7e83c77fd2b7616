package com.lorsatec.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.VectorDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.torriza.sighthd.R;
import com.p2p.extend.Ex_IOCTRLROI;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Motion and privacy modes edit a grid of '0' / '1' cells in privacyMask. ROI modes draw up to
 * three rectangles. Both are drawn into maskBitmap.
 */
public class DrawView extends View {

    public static final int MASK_TYPE_MOTION = 0;
    public static final int MASK_TYPE_PRIVATE = 1;
    public static final int MASK_TYPE_ROI = 2;
    public static final int MASK_TYPE_RONI = 3;

    public interface onRoiZoneCallback {
        void onZoneChange(int zoneIndex, float[] rectPosi);
    }

    private final String TAG = DrawView.class.getSimpleName();

    private GestureDetector gestureDetector;
    private float downX, downY;

    private onRoiZoneCallback roiZoneCallback;

    private int maskType = MASK_TYPE_MOTION;
    private final Paint bitmapPaint;
    private final Paint maskPaint;
    private final Canvas maskCanvas;
    private Bitmap maskBitmap = null;
    private int mWidth = 0;
    private int mHeight = 0;

    // 이전 그리기 좌표 위치
    private int mLastX = -1;
    private int mLastY = -1;

    // 격자 열 및 행 수
    private float columns = 5;
    private float rows = 5;

    // 격자 크기
    private float gridWidth;
    private float gridHeight;

    // ROI 영역 색상
    private final int[] roiZoneColors = {R.color.roi_zone1_color, R.color.roi_zone2_color, R.color.roi_zone3_color};

    // ROI 영역 수
    private final int roiZoneCount = roiZoneColors.length;

    /**
     * An all-zero zone counts as free for a new drag. DrawRoiRect skips a zone whose bottom is
     * 0.
     */
    private final ArrayList<float[]> roiZones = new ArrayList<>();

    /**
     * 마스크 배열, 셀마다 1 바이트.
     * '1'(0x31) 은 채워진 셀, '0'(0x30) 은 빈 셀
     */
    private byte[] privacyMask = new byte[(int) (columns * rows)];
    private int[] savedCoordinates = null;

    public DrawView(Context context) {

        super(context);

        bitmapPaint = new Paint();
        maskPaint = new Paint();
        maskCanvas = new Canvas();
        init(context);
    }

    public DrawView(Context context, AttributeSet attrs) {

        super(context, attrs);

        bitmapPaint = new Paint();
        maskPaint = new Paint();
        maskCanvas = new Canvas();
        init(context);
    }

    /*  /////////////////
        Private Methods
    */

    /**
     * 마스크 그리드 위치의 값 변경
     *
     * @param x 가로 위치
     * @param y 세로 위치
     * @param val 값 변경 ( 1 or 0)
     */
    private void setMaskCell(int x, int y, byte val) {
        if (x < 0 || y < 0 || x >= columns || y >= rows)
            return;
        // Cells are row-major: with 5 columns, cell (2, 3) is index 17.
        setMaskByte((int) (y * columns + x), val);
    }

    /**
     * 드래그에 따라 여러 ROI 영역을 설정
     *
     * @param e1 포인트 1
     * @param e2 포인트 2
     * @return 그리기 실행
     */
    private boolean drawRoiFromDrag(MotionEvent e1, MotionEvent e2) {

        // 추가 rect 색상 영역이 꽉 찬 경우 중지
        int index = getRoiZoneNonUsedIndex();
        if (index > -1) {

            // The drag rectangle is drawn over the stored zones but is saved only on ACTION_UP in
            // handleTouch.
            DrawRoiRect();
            drawRoiZone(index, e1.getX(), e1.getY(), e2.getX(), e2.getY());
            invalidate();

            return true;
        } else
            return false;
    }

    /**
     * 사용하지 않은 ROI 영역 찾기
     * @return index, if return -1 - the array is full
     */
    private int getRoiZoneNonUsedIndex() {

        for (int index = 0; index < roiZones.size(); index++) {

            float[] rect = roiZones.get(index);
            if (rect[0] == 0 && rect[1] == 0 && rect[2] == 0 && rect[3] == 0) {
                return index;
            }
        }

        return -1;
    }

    /**
     * rectangle normalize
     *
     * @param downX 아래에 터치의 x 좌표
     * @param downY 아래에 터치의 y 좌표
     * @param upX 업 터치의 x 좌표
     * @param upY 업 터치의 y 좌표
     * @return rect
     */
    private float[] normalizeRect(float downX, float downY, float upX, float upY) {

        // Example: down (300, 50) and up (100, 200) give [100, 50, 300, 200].
        return new float[]{
                Math.min(downX, upX),
                Math.min(downY, upY),
                Math.max(downX, upX),
                Math.max(downY, upY)
        };
    }

    /**
     * 드래그 위치의 셀 채우기
     *
     * @param e MotionEvent
     * @return bool
     */
    private boolean paintAtEvent(MotionEvent e) {
        // gridWidth 또는 gridHeight 가 0 이하인 경우 그리기 작업이 실패

        if (gridWidth > 0 && gridHeight > 0) {

            // Example: width 500 with 5 columns gives a grid width of 100, so x = 250 lands in
            // column 2.
            int x = (int) (e.getX() / gridWidth);
            int y = (int) (e.getY() / gridHeight);

            // 이전 셀과 다른 위치일 때만 채운다
            if ((mLastX != x && x < columns)
                    || (mLastY != y && y < rows && getCellValue(x, y) == 48)) {

                // The mask byte is set only after the bitmap draw succeeds, so the array and the
                // bitmap stay in step.
                if (fillCell(x, y))
                    setMaskCell(x, y, (byte) 49);

                invalidate();
            }

        } else {
            Log.e(TAG, "calcGridPosition, mGrid width or height <= 0");
            return false;
        }

        return true;
    }

    private void clearAllRoiZones() {

        for (int index = 0; index < roiZoneCount; index++)
            clearRoiZone(index);
    }

    /**
     * erase cell
     *
     * @param x 가로 위치
     * @param y 세로 위치
     * @return bool
     */
    private boolean eraseCell(int x, int y) {

        boolean result = drawCellWithAlpha(x, y, 30);

        return result;
    }

    /**
     * 비트맵 마스크 생성
     *
     * @param w 가로 크기
     * @param h 세로 크기
     */
    private void createMaskBitmap(int w, int h) {

        maskBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        maskCanvas.setBitmap(maskBitmap);

        // paint
        maskPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        maskPaint.setColor(Color.BLACK);
        // Base coat of faint black over the whole bitmap. Each cell redraw switches the mode to
        // SRC.
        maskPaint.setAlpha(0xf);

        maskCanvas.drawRect(0, 0, w, h, maskPaint);

        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.ADD));

        // 마스크 배열에 따라 비트맵 다시 그리기
        drawMaskFromArrays();

        Log.d(TAG, "createBmpMask, w:" + maskBitmap.getWidth() + " h:" + maskBitmap.getHeight());
    }

    /**
     * init bitmap view
     */
    private void createBaseBitmap() {

        maskBitmap = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);
        maskCanvas.setBitmap(maskBitmap);
    }

    /**
     * fill cell
     *
     * @param x 가로 위치
     * @param y 세로 위치
     * @return bool
     */
    private boolean fillCell(int x, int y) {

        return drawCellWithAlpha(x, y, 210);
    }

    /**
     * to show a opacity color
     * 투명도 색을 표시
     * @param x 가로 위치
     * @param y 세로 위치
     * @param alpha 알파 값
     */
    private boolean drawCellWithAlpha(int x, int y, int alpha) {

        maskPaint.setColor(Color.BLACK);
        maskPaint.setAlpha(alpha);
        // SRC replaces pixels instead of blending, so repainting a cell switches it between alpha
        // 210 and 30 instead of building up.
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));

        return drawCellRect(x, y);
    }

    /**
     * 셀 사각형 그리기
     * @param x 가로 위치
     * @param y 세로 위치
     */
    private boolean drawCellRect(int x, int y) {

        if (null == maskCanvas || null == maskPaint) {

            Log.e(TAG, "drawRectangle, null point exception, cv or drawPaint are null");
            return false;
        }

        mLastX = x;
        mLastY = y;

        int left = (int) (x * gridWidth);
        int top = (int) (y * gridHeight);
        // Subtracting 1 leaves a one-pixel edge of the base coat between cells. For example, cell
        // 2 with a grid width of 100 covers 200 to 299.
        int right = (int) (left + gridWidth - 1);
        int bottom = (int) (top + gridHeight - 1);

        maskCanvas.drawRect(left, top, right, bottom, maskPaint);
        return true;
    }

    /**
     * redraw a cell
     *
     * @param x 가로 위치
     * @param y 세로 위치
     */
    private void redrawCell(int x, int y) {

        if (getCellValue(x, y) == 49)
            fillCell(x, y);
        else if (getCellValue(x, y) == 48)
            eraseCell(x, y);
    }

    /**
     * ROI 영역 그리기
     *
     * @param index 영역 번호, 번호에 따라 다른 색상
     * @param f_left ROI 영역 왼쪽
     * @param f_top ROI 영역 위쪽
     * @param f_right ROI 영역 오른쪽
     * @param f_bottom ROI 영역 아래쪽
     */
    private void drawRoiZone(int index, float f_left, float f_top, float f_right, float f_bottom) {


        float[] normalized = normalizeRect(f_left, f_top, f_right, f_bottom);
        RectF rectF = new RectF(normalized[0], normalized[1], normalized[2], normalized[3]);

        maskPaint.setStrokeWidth(10);
        maskPaint.setStyle(Paint.Style.STROKE);
        maskPaint.setColor(getResources().getColor(roiZoneColors[index <= roiZoneColors.length ? index : 0]));
        maskCanvas.drawRect(rectF, maskPaint);


        int res;
        switch (index) {
            case 1:
                res = R.drawable.ic_roi_setting_zone2_default;
                break;
            case 2:
                res = R.drawable.ic_roi_setting_zone3_default;
                break;
            default:
                res = R.drawable.ic_roi_setting_zone1_default;
                break;
        }

        Drawable dr = ContextCompat.getDrawable(getContext(), res);

        // The zone icons must load as VectorDrawable, or this cast throws ClassCastException.
        VectorDrawable vectorDrawable = (VectorDrawable) dr;

        float margin = 20;

        int left = (int) (rectF.left + margin);
        int top = (int) (rectF.top + margin);
        int right = (int) (left + (vectorDrawable.getIntrinsicHeight() * 1.2f));
        int bottom = (int) (top + (vectorDrawable.getIntrinsicWidth() * 1.2f));

        dr.setBounds(left, top, right, bottom);
        dr.draw(maskCanvas);
    }

    /**
     * 배열 범위를 벗어나면 -1 을 반환합니다.
     *
     * @param index 위치
     * @return value
     */
    private byte getMaskByte(int index) {

        // 0xff matches neither '0' nor '1', so redrawCell leaves out-of-range cells untouched.
        if (index < 0 || index >= privacyMask.length)
            return (byte) 0xff;

        return privacyMask[index];
    }

    /**
     * 각 ROI 지역 좌표 (10000 단위 비율)
     *
     * @param co_rect [Zone1_left, Zone1_top, Zone1_right, Zone1_bottom, Zone2_left...]
     */
    private void setRoiZoneCoordinates(int[] co_rect) {

        // co_rect needs at least 12 values, 4 per zone, on a 0 to 10000 scale. For example, 2500
        // on width 1000 gives 250 px. The list is rebuilt with exactly three entries, which
        // setRoiZone relies on.
        roiZones.clear();

        int index = 0;
        for (int zone = 0; zone < roiZoneCount; zone++, index += 4) {

            float left = (float) (co_rect[index] * mWidth / 10000.0);
            float top = (float) (co_rect[index + 1] * mHeight / 10000.0);
            float right = (float) (co_rect[index + 2] * mWidth / 10000.0);
            float bottom = (float) (co_rect[index + 3] * mHeight / 10000.0);

            float[] rect = {left, top, right, bottom};
            roiZones.add(zone, rect);

            if (roiZoneCallback != null)
                roiZoneCallback.onZoneChange(zone, rect);
        }

        DrawRoiRect();
    }

    /**
     * 그리드 위치의 마스크 값을 얻는다
     *
     * @param x 가로 위치
     * @param y 세로 위치
     * @return 바이트 값
     */
    private byte getCellValue(int x, int y) {

        if (x > columns || y > rows)
            return 0x30;

        return getMaskByte((int) (y * columns + x));
    }

    /**
     * reset array to default value
     */
    private void resetMaskArray() {

        Arrays.fill(privacyMask, (byte) 0x30);
    }

    /**
     * Set point value
     *
     * @param e MotionEvent
     */
    private boolean toggleCellAt(MotionEvent e) {

        int x = (int) (e.getX() / gridWidth);
        int y = (int) (e.getY() / gridHeight);

        boolean result;

        if (getCellValue(x, y) == 48) // 0x30
        {
            result = fillCell(x, y);
            if (result) {

                setMaskCell(x, y, (byte) 49);
            }
        } else {
            result = eraseCell(x, y);
            if (result) {

                setMaskCell(x, y, (byte) 48);
            }
        }

        if (result) {

            invalidate();
        }

        return result;
    }

    /**
     * handle touch events
     *
     * @param view View
     * @param event MotionEvent
     */
    private boolean handleTouch(View view, MotionEvent event) {

        gestureDetector.onTouchEvent(event);

        if (event.getAction() == MotionEvent.ACTION_UP &&
                isAreaSelection()) {

            // The index is -1 when all zones are in use, and setRoiZone ignores it, so the drag
            // is dropped.
            int index = getRoiZoneNonUsedIndex();
            float[] rect = normalizeRect(downX, downY, event.getX(), event.getY());
            if (rect[2] > rect[0] && rect[3] > rect[1])
                setRoiZone(index, rect);

            return true;

        } else
            view.performClick();

        return true;
    }

    /**
     * set ROI zone coordinates
     *
     * @param index 중 ROI 영역 (0~2)
     * @param rect [left, top, right, bottom]
     */
    private void setRoiZone(int index, float[] rect) {

        if (index < 0 || index >= roiZones.size())
            return;

        roiZones.set(index, rect);

        if (roiZoneCallback != null)
            roiZoneCallback.onZoneChange(index, rect);

        DrawRoiRect();
    }

    /**
     * mask의 값을 설정
     *
     * @param index 위치 설정
     * @param val 바이트 값
     */
    private void setMaskByte(int index, byte val) {

        if (index < 0 || index >= privacyMask.length)
            ; // can not set any bytes
        else
            privacyMask[index] = val;
    }


    /*  /////////////////
        Public Methods
    */

    /**
     * 로컬 그리기 각 ROI 영역
     */
    public void DrawRoiRect() {

        // Replaces the whole bitmap with a blank one, so grid cells drawn earlier are discarded
        // and only non-empty zones are redrawn. mWidth and mHeight must be positive, or
        // Bitmap.createBitmap throws.
        createBaseBitmap();

        for (int i = 0; i < roiZones.size(); i++) {
            float[] roi = roiZones.get(i);
            boolean empty = roi[roi.length - 1] == 0;
            if (!empty) {
                drawRoiZone(i, roi[0], roi[1], roi[2], roi[3]);
            }
        }

        invalidate();
    }

    /**
     * 마스크 배열을 초기화하고 그리드를 다시 그린다
     */
    public void cleanMask() {

        resetMaskArray();
        drawMaskFromArrays();

        invalidate();
    }

    /**
     * ROI 영역 지우기
     *
     * @param index 위치
     */
    public void clearRoiZone(int index) {

        // An all-zero rectangle marks the slot free.
        float[] rect = {0, 0, 0, 0};
        setRoiZone(index, rect);
    }

    /**
     * 마스크 배열에 따라 모든 셀 그리기
     */
    public void drawMaskFromArrays() {

        for (int y = 0; y < rows; y++)
            for (int x = 0; x < columns; x++) {
                redrawCell(x, y);
            }
    }

    /**
     * 너비의 limit / reference 비율로 왼쪽 또는 오른쪽 채우기
     *
     * @param limit 비율 분자
     * @param reference 비율 분모
     * @param isLeft left
     */
    public void fillRows(int limit, int reference, final boolean isLeft) {

        Log.d(TAG, "Fill rows, weight ".concat(String.valueOf(limit)).concat("/").concat(String.valueOf(reference)).concat(", fill of the ").concat(isLeft ? "Left " : "Right"));

        int x, y;
        // Example: 3 / 5 of width 500 is 300 px, so columns 0 to 2 (grid width 100) fall on the
        // left.
        float pixFull = (float) limit / reference * mWidth;

        for (y = 0; y < rows; y++) {
            for (x = 0; x < columns; x++) {

                if ((int) (x * gridWidth) < (int) pixFull) // is left region
                {
                    setMaskCell(x, y, (byte) (isLeft ? 0x31 : 0x30));
                } else // is right region
                {
                    setMaskCell(x, y, (byte) (isLeft ? 0x30 : 0x31));
                }
                redrawCell(x, y);
            }
        }
    }

    /**
     * 빈 셀을 비트로 나타낸 마스크 값
     *
     * @return 빈 셀 위치의 비트가 켜진 값
     */
    @SuppressWarnings("unused")
    public int getMaskOfInverse() {

        int mask = 0;
        // Cell i maps to bit i. Java masks int shift counts to 5 bits, so cells past 31 reuse bits
        // 0 to 31.
        for (int i = 0; i < privacyMask.length; i++) {

            if (getMaskByte(i) == 0x30)
                mask |= (1 << i);
        }

        return mask;
    }


    public int getMaskType() {

        return maskType;
    }

    /**
     * get mask settings
     *
     * @return 마스크 배열
     */
    public byte[] getPrivacyMask() {

        // Returns the live array, so changes made by the caller alter this view's mask.
        return privacyMask;
    }


    /**
     * 모든 ROI 영역의 좌표를 얻는다
     * @return into batch coordinate
     */
    public int[] getRectangle() {

        return Ex_IOCTRLROI.getRectangleCoordinate(mWidth, mHeight, roiZones);
    }

    /**
     * initialize
     *
     * @param context context
     */
    public void init(Context context) {

        gestureDetector = new GestureDetector(context, new GestureDetector.OnGestureListener() {

            @Override
            public boolean onDown(MotionEvent e) {

                if (isAreaSelection()) {

                    // ROI 설정 시작 포인트
                    downX = e.getX();
                    downY = e.getY();

                    DrawRoiRect();
                }

                // handleTouch always consumes the event, so later moves still arrive despite this
                // false.
                return false;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

                return false;
            }

            @Override
            public void onLongPress(MotionEvent e) {


            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

                if (isAreaSelection())
                    return drawRoiFromDrag(e1, e2);

                return paintAtEvent(e2);
            }

            @Override
            public void onShowPress(MotionEvent e) {

            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {

                if (isAreaSelection()) {
                    Log.d(TAG, "onSingleTapUp");
                    return false;
                }

                return toggleCellAt(e);
            }
        });

        // With long press enabled, holding still would stop later scroll events.
        gestureDetector.setIsLongpressEnabled(false);

        setFocusable(true);
        setFocusableInTouchMode(true);
        setLongClickable(false);

        setOnTouchListener((v, event) -> handleTouch(v, event));

        resetMaskArray();
    }

    /**
     * mask type is a area selection
     * 마스크는 면적 선택 된 경우 반환 true
     *
     * @return bool
     */
    public boolean isAreaSelection() {

        return maskType == MASK_TYPE_ROI || maskType == MASK_TYPE_RONI;
    }

    /*  ////////////////////
        LifeCycle callback
     */

    @Override
    public void onDraw(Canvas canvas) {

        // maskBitmap is first created in onSizeChanged.
        canvas.drawBitmap(maskBitmap, 0, 0, bitmapPaint);
        super.onDraw(canvas);
    }

    @Override
    public void onSizeChanged(int w, int h, int ow, int oh) {

        mWidth = w;
        mHeight = h;

        gridWidth = w / columns;
        gridHeight = h / rows;

        if (isAreaSelection()) {

            // Saved coordinates are applied only here, once the size they scale against is known.
            if (savedCoordinates != null)
                setRoiZoneCoordinates(savedCoordinates);
            else
                createBaseBitmap();

        } else {

            createMaskBitmap(w, h);
        }

        Log.i(TAG, "onSizeChanged, w:" + w + " h:" + h + " grid w:" + gridWidth + " h:" + gridHeight);
    }

    public void saveCoordinates(int[] coordinates) {
        savedCoordinates = coordinates;
    }

    public void setColumnsAndRows(int columnCount, int rowCount)
    {
        columns = columnCount;
        rows = rowCount;

        // A new array holds 0 bytes, which redrawCell skips, until resetMaskArray or
        // setPrivacyMask writes '0' or '1'.
        privacyMask = new byte[(int) (columns * rows)];
    }

    /**
     * 비트 값에 따라 마스크 설정, 켜진 비트는 빈 셀
     *
     * @param mask 비트 값
     */
    public void setMaskOfInverse(int mask) {

        resetMaskArray();

        for (int i = 0; i < privacyMask.length; i++) {

            setMaskByte(i, (byte) ((mask & (1 << i)) != 0 ? 0x30 : 0x31));
        }
    }

    /**
     * 마스크 종류에 따라 격자 설정
     *
     * @param maskType 마스크 종류
     */
    public void setMaskType(int maskType)
    {
        this.maskType = maskType;
        if(maskType==MASK_TYPE_MOTION){
            // gridWidth and gridHeight are recomputed only in onSizeChanged, so a grid change
            // takes effect in touch mapping after the next layout.
            setColumnsAndRows(5, 5);
        }
        else if(maskType==MASK_TYPE_PRIVATE){
            setColumnsAndRows(40, 24);
        }
        else if(isAreaSelection()) {
            if (roiZones.isEmpty()) {
                for (int zone = 0; zone < roiZoneCount; zone++)
                    roiZones.add(new float[]{0, 0, 0, 0});
            } else
                clearAllRoiZones();
        }
    }

    /**
     * setting mask
     *
     * @param recevMask 마스크 배열
     */
    public void setPrivacyMask(byte[] recevMask) {

        // The length must equal columns * rows, e.g. 960 for 40 x 24. Nothing is redrawn here.
        if (recevMask == null || recevMask.length != privacyMask.length) {

            Log.e(TAG, "setMask, recevMask arrays length not match.");
            return;
        }

        System.arraycopy(recevMask, 0, privacyMask, 0, privacyMask.length);
    }

    public void setRoiZoneChangeCallback(onRoiZoneCallback callback) {

        roiZoneCallback = callback;
    }

    public void setRoiZoneFull() {

        clearAllRoiZones();
        // Zone 0 covers the whole view, and the other zones are cleared.
        setRoiZone(0, new float[]{0, 0, mWidth, mHeight});
    }

    /**
     * 왼쪽 3 / 5 채우기
     */
    public void setThreeFifthsOfTheLeft() {

        fillRows(3, 5, true);
        invalidate();
    }

    /**
     * 오른쪽 2 / 5 채우기
     */
    public void setTwoFifthsOfTheRight() {

        // Fills right of the 3 / 5 point, which is the right 2 / 5.
        fillRows(3, 5, false);
        invalidate();
    }
}
