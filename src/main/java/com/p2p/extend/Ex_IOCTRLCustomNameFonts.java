package com.p2p.extend;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.util.Log;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Text images for the device's name OSD (IOCTRL_TYPE_SET_DEVICENAME_OSD_IMAGE_REQ): white text on
 * black, as font tables and as a camera-name bitmap, and their files on external storage.
 */
public class Ex_IOCTRLCustomNameFonts {
    private static final String TAG = "Ex_IOCTRLCustomNameFonts";

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public Ex_IOCTRLCustomNameFonts() {
        paint.setColor(Color.WHITE);
        paint.setTypeface(Typeface.MONOSPACE);
    }

    /**
     * One line of text, as high as the font's ascent plus descent.
     */
    private Bitmap render(String text, float textSize, int width) {
        paint.setTextSize(textSize);
        int height = (int) Math.ceil(paint.descent() - paint.ascent());
        Bitmap bitmap = Bitmap.createBitmap(Math.max(width, 1), Math.max(height, 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.BLACK);
        canvas.drawText(text, 0, -paint.ascent(), paint);
        return bitmap;
    }

    /**
     * Glyphs of the printable ASCII characters 0x20-0x7E in code order, each a cell of the line
     * height and half the text size wide, one bit per pixel (1 = lit), rows padded to whole bytes,
     * highest bit leftmost.
     */
    public byte[] getAscIiFonsRaw(float textSize) {
        int width = Math.max((int) Math.ceil(textSize) / 2, 1);
        int rowBytes = (width + 7) / 8;
        int height = render(" ", textSize, width).getHeight();
        byte[] raw = new byte[('~' - ' ' + 1) * height * rowBytes];
        int pos = 0;
        for (char c = ' '; c <= '~'; c++) {
            Bitmap glyph = render(String.valueOf(c), textSize, width);
            for (int y = 0; y < height; y++, pos += rowBytes) {
                for (int x = 0; x < width; x++) {
                    if (Color.red(glyph.getPixel(x, y)) > 127) {
                        raw[pos + x / 8] |= (byte) (0x80 >> (x % 8));
                    }
                }
            }
        }
        return raw;
    }

    public Bitmap getCamNameOsd(String name, float textSize) {
        paint.setTextSize(textSize);
        return render(name, textSize, (int) Math.ceil(paint.measureText(name)));
    }

    public void preview(Context context, Bitmap bitmap, ColorDrawable background) {
        ImageView view = new ImageView(context);
        view.setBackground(background);
        view.setImageBitmap(bitmap);
        new AlertDialog.Builder(context).setView(view).setPositiveButton(android.R.string.ok, null).show();
    }

    /**
     * As a 24-bit BMP.
     */
    public void writeBitmapToSdcard(Context context, Bitmap bitmap, String fileName) {
        int rowSize = (bitmap.getWidth() * 3 + 3) & ~3;
        int imageSize = rowSize * bitmap.getHeight();
        ByteBuffer bmp = ByteBuffer.allocate(54 + imageSize).order(ByteOrder.LITTLE_ENDIAN);
        bmp.put((byte) 'B').put((byte) 'M').putInt(54 + imageSize).putInt(0).putInt(54);
        bmp.putInt(40).putInt(bitmap.getWidth()).putInt(bitmap.getHeight()).putShort((short) 1).putShort((short) 24);
        bmp.putInt(0).putInt(imageSize).putInt(2835).putInt(2835).putInt(0).putInt(0);
        for (int y = bitmap.getHeight() - 1; y >= 0; y--) {
            int rowStart = bmp.position();
            for (int x = 0; x < bitmap.getWidth(); x++) {
                int pixel = bitmap.getPixel(x, y);
                bmp.put((byte) Color.blue(pixel)).put((byte) Color.green(pixel)).put((byte) Color.red(pixel));
            }
            bmp.position(rowStart + rowSize);
        }
        File file = writeToSdcard(bmp.array(), fileName);
        if (file != null) {
            MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, null, null);
        }
    }

    /**
     * Writes data to fileName in the external storage root; null when that fails.
     */
    public File writeToSdcard(byte[] data, String fileName) {
        File file = new File(Environment.getExternalStorageDirectory(), fileName);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
            return file;
        } catch (IOException e) {
            Log.e(TAG, "writeToSdcard, " + file + " " + e.getMessage());
            return null;
        }
    }
}
