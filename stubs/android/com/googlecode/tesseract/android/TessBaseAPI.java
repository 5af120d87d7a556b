// Stand-in for tess-two's TessBaseAPI (its Android native libraries cannot load on this JVM): hands the
// work on to tess4j over Debian's libtesseract (packages tesseract-ocr and tesseract-ocr-eng).
package com.googlecode.tesseract.android;

import android.graphics.Rect;

import com.sun.jna.Pointer;

import net.sourceforge.tess4j.ITessAPI;
import net.sourceforge.tess4j.TessAPI;

import java.nio.ByteBuffer;

/**
 * Java interface for the Tesseract OCR engine, with the members the app calls.
 */
public class TessBaseAPI {

    /** Debian's language data; tesseract 5 takes the tessdata folder itself as data path. */
    private static final String TESSDATA = "/usr/share/tesseract-ocr/5/tessdata";

    public static final String VAR_CHAR_WHITELIST = "tessedit_char_whitelist";
    public static final String VAR_CHAR_BLACKLIST = "tessedit_char_blacklist";

    /** Debian's data holds only the LSTM engine, which init uses in place of this one. */
    public static final int OEM_TESSERACT_ONLY = 0;

    public static final class PageSegMode {
        public static final int PSM_AUTO_OSD = 1;
    }

    private final TessAPI api = TessAPI.INSTANCE;

    private final ITessAPI.TessBaseAPI handle = api.TessBaseAPICreate();

    /**
     * The language data comes from Debian's packages, so datapath is not read.
     *
     * @return whether the engine loaded the language
     */
    public boolean init(String datapath, String language, int ocrEngineMode) {
        int mode = ocrEngineMode == OEM_TESSERACT_ONLY ? ITessAPI.TessOcrEngineMode.OEM_LSTM_ONLY : ocrEngineMode;
        return api.TessBaseAPIInit2(handle, TESSDATA, language, mode) == 0;
    }

    public void setPageSegMode(int mode) {
        api.TessBaseAPISetPageSegMode(handle, mode);
    }

    public boolean setVariable(String var, String value) {
        return api.TessBaseAPISetVariable(handle, var, value) != 0;
    }

    /** The engine copies the pixels, so imagedata may be reused afterwards. */
    public void setImage(byte[] imagedata, int width, int height, int bpp, int bpl) {
        ByteBuffer buffer = ByteBuffer.allocateDirect(bpl * height);
        buffer.put(imagedata, 0, bpl * height).flip();
        api.TessBaseAPISetImage(handle, buffer, width, height, bpp, bpl);
    }

    /** Restricts recognition to this part of the image. */
    public void setRectangle(Rect rect) {
        api.TessBaseAPISetRectangle(handle, rect.left, rect.top, rect.width(), rect.height());
    }

    /** Recognises the image if not done yet; null when there is no image. */
    public String getUTF8Text() {
        Pointer text = api.TessBaseAPIGetUTF8Text(handle);
        if (text == null) {
            return null;
        }
        String result = text.getString(0, "UTF-8");
        api.TessDeleteText(text);
        return result;
    }

    /** Mean confidence of the recognised words, 0 to 100. */
    public int meanConfidence() {
        return api.TessBaseAPIMeanTextConf(handle);
    }

    /** Frees the image and the recognition results. */
    public void clear() {
        api.TessBaseAPIClear(handle);
    }

    /** Frees the engine; the instance cannot be used afterwards. */
    public void end() {
        api.TessBaseAPIEnd(handle);
        api.TessBaseAPIDelete(handle);
    }
}
