// Stand-in written for this project for ML Kit's BarcodeScanning (com.google.mlkit:barcode-scanning), with
// only the members the app calls: the served client hands the work to Google Play services' barcode module,
// which the host (Robolectric) doesn't have. Its scanners decode the image with ZXing (com.google.zxing:core)
// instead: a media image's Y plane (camera frames) or a bitmap, in the formats the options ask for; a frame
// with no readable barcode gives an empty list, as ML Kit does.
package com.google.mlkit.vision.barcode;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.media.Image;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.vision.barcode.internal.zzj;
import com.google.mlkit.vision.common.InputImage;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.HybridBinarizer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public class BarcodeScanning {
    private static final Object[][] FORMATS = {
        {Barcode.FORMAT_CODE_128, BarcodeFormat.CODE_128}, {Barcode.FORMAT_CODE_39, BarcodeFormat.CODE_39},
        {Barcode.FORMAT_CODE_93, BarcodeFormat.CODE_93}, {Barcode.FORMAT_CODABAR, BarcodeFormat.CODABAR},
        {Barcode.FORMAT_DATA_MATRIX, BarcodeFormat.DATA_MATRIX}, {Barcode.FORMAT_EAN_13, BarcodeFormat.EAN_13},
        {Barcode.FORMAT_EAN_8, BarcodeFormat.EAN_8}, {Barcode.FORMAT_ITF, BarcodeFormat.ITF},
        {Barcode.FORMAT_QR_CODE, BarcodeFormat.QR_CODE}, {Barcode.FORMAT_UPC_A, BarcodeFormat.UPC_A},
        {Barcode.FORMAT_UPC_E, BarcodeFormat.UPC_E}, {Barcode.FORMAT_PDF417, BarcodeFormat.PDF_417},
        {Barcode.FORMAT_AZTEC, BarcodeFormat.AZTEC}};

    public static BarcodeScanner getClient() {
        return new Scanner(Barcode.FORMAT_ALL_FORMATS);
    }

    public static BarcodeScanner getClient(BarcodeScannerOptions options) {
        return new Scanner(options.zza());
    }

    private static final class Scanner implements BarcodeScanner {
        private final MultiFormatReader reader = new MultiFormatReader();
        private final int formats;

        Scanner(int formats) {
            this.formats = formats;
            Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
            List<BarcodeFormat> wanted = new ArrayList<>();
            for (Object[] f : FORMATS)
                if (formats == Barcode.FORMAT_ALL_FORMATS || (formats & (Integer) f[0]) != 0) wanted.add((BarcodeFormat) f[1]);
            hints.put(DecodeHintType.POSSIBLE_FORMATS, wanted);
            hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
            reader.setHints(hints);
        }

        @Override
        public Task<List<Barcode>> process(InputImage image) {
            try {
                // At most one barcode is decoded, so the list holds zero or one entry, while ML
                // Kit returns every barcode it finds in the frame.
                Result result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(luminance(image))));
                return Tasks.forResult(Collections.singletonList(barcode(result)));
            } catch (NotFoundException e) {
                return Tasks.forResult(Collections.<Barcode>emptyList());
            } catch (RuntimeException e) {
                return Tasks.forException(e);
            } finally {
                reader.reset();
            }
        }

        /**
         * The input's rotation is never read, unlike ML Kit, which uses it to orient the image;
         * byte-array and byte-buffer inputs, which ML Kit accepts, throw here and fail the task.
         */
        private static LuminanceSource luminance(InputImage image) {
            Image media = image.getMediaImage();
            if (media != null) {
                Image.Plane y = media.getPlanes()[0];
                ByteBuffer buffer = y.getBuffer();
                byte[] bytes = new byte[buffer.remaining()];
                buffer.get(bytes);
                return new PlanarYUVLuminanceSource(bytes, y.getRowStride(), media.getHeight(), 0, 0, media.getWidth(), media.getHeight(), false);
            }
            Bitmap bitmap = image.getBitmapInternal();
            if (bitmap == null) throw new IllegalArgumentException("Only media images and bitmaps are read here");
            int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
            bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
            return new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
        }

        private static Barcode barcode(Result result) {
            int format = Barcode.FORMAT_UNKNOWN;
            for (Object[] f : FORMATS) if (f[1] == result.getBarcodeFormat()) format = (Integer) f[0];
            // Corners are ZXing's result points, which for a one-dimensional code are two points
            // on one row, giving a zero-height box, where ML Kit reports four corners.
            ResultPoint[] found = result.getResultPoints() == null ? new ResultPoint[0] : result.getResultPoints();
            Point[] corners = new Point[found.length];
            Rect box = new Rect();
            for (int i = 0; i < found.length; i++) {
                corners[i] = new Point((int) found[i].getX(), (int) found[i].getY());
                if (i == 0) box.set(corners[i].x, corners[i].y, corners[i].x, corners[i].y);
                else box.union(corners[i].x, corners[i].y);
            }
            // Only the product or text type is set; ML Kit also recognises URL, Wi-Fi, contact and
            // other structured types.
            boolean product = format == Barcode.FORMAT_EAN_13 || format == Barcode.FORMAT_EAN_8
                || format == Barcode.FORMAT_UPC_A || format == Barcode.FORMAT_UPC_E;
            return new Barcode(new Source(result.getText(), result.getRawBytes(), format,
                product ? Barcode.TYPE_PRODUCT : Barcode.TYPE_TEXT, box, corners));
        }

        /**
         * ML Kit's close releases the detector and makes later calls fail; here nothing is
         * released and the scanner stays usable.
         */
        @Override
        public void close() {
        }
    }

    /** What ML Kit's Barcode reads its values from. */
    private static final class Source implements zzj {
        private final String value;
        private final byte[] bytes;
        private final int format;
        private final int type;
        private final Rect box;
        private final Point[] corners;

        Source(String value, byte[] bytes, int format, int type, Rect box, Point[] corners) {
            this.value = value;
            this.bytes = bytes;
            this.format = format;
            this.type = type;
            this.box = box;
            this.corners = corners;
        }

        @Override public Rect zza() { return box; }
        @Override public Point[] zzb() { return corners; }
        @Override public String zzc() { return value; }
        @Override public byte[] zzd() { return bytes; }
        @Override public String zze() { return value; }
        @Override public int zzf() { return format; }
        @Override public int zzg() { return type; }
        @Override public Barcode.Email zzh() { return null; }
        @Override public Barcode.Phone zzi() { return null; }
        @Override public Barcode.Sms zzj() { return null; }
        @Override public Barcode.WiFi zzk() { return null; }
        @Override public Barcode.UrlBookmark zzl() { return null; }
        @Override public Barcode.GeoPoint zzm() { return null; }
        @Override public Barcode.CalendarEvent zzn() { return null; }
        @Override public Barcode.ContactInfo zzo() { return null; }
        @Override public Barcode.DriverLicense zzp() { return null; }
    }
}
