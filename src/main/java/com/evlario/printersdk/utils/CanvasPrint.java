/*
 * Renders a printable page into an in-memory white bitmap. SetPageMode must run first to allocate
 * the bitmap, canvas and paint; the Print methods then draw lines, boxes, wrapped text, barcodes
 * and images onto it. Each drawing call raises `length`, the lowest y reached so far, which
 * getLength reports with a margin. Barcode methods build ZXing encode hints, get a bitmap from
 * BarcodeCreater and pass it to PrintPicture. Exceptions in any Print method are caught, printed
 * and reported to an optional CanvasDrawBack listener along with the matching type constant.
 */
package com.evlario.printersdk.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.FontMetrics;
import android.graphics.Paint.Style;
import android.graphics.Typeface;
import android.text.TextUtils;

import com.google.zxing.EncodeHintType;
import com.google.zxing.pdf417.encoder.Dimensions;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.Hashtable;

public class CanvasPrint {
	private Paint mPaint;
	private Canvas canvas;
	private Bitmap bitmap;
	/**
	 * Text wraps onto new lines by default; when false, text is drawn on one line even past the
	 * right edge.
	 */
	private boolean textExceedNewLine = true;
	private boolean textAlignRight;
	private boolean useSplit;
	/**
	 * Break point used by getValidStringPos when useSplit is on, so wrapped lines end at a space
	 * rather than mid-word.
	 */
	private String splitStr = " ";
	private int width;
	private int height;
	/**
	 * Type codes passed to CanvasDrawBack.resultsBack, telling the listener which kind of drawing
	 * threw.
	 */
	public static int LINE = 1;
	public static int BOX = 2;
	public static int TEXT = 3;
	public static int PDF417_PROFESSIONAL = 4;
	public static int PDF417_ORDINARY = 5;
	public static int QRCODE_PROFESSIONAL = 6;
	public static int QRCODE_ORDINARY = 7;
	public static int ONE_DIMENSION_CODE = 8;
	public static int IMG = 9;
	/**
	 * Greatest bottom y drawn since the last SetPageMode, in pixels; getLength derives the used
	 * page height from it.
	 */
	private float length = 0;
	/**
	 * Bottom y of the most recent text or picture.
	 */
	private float currentY;
	//Canvas drawback interface
 	private CanvasDrawBack mCanvasDrawBack;

	// set  Canvas drawback
	public void setCanvasDrawBack(CanvasDrawBack mCanvasDrawBack) {
		this.mCanvasDrawBack = mCanvasDrawBack;
	}
	
	/**
	 * Called only from the catch blocks, with one of the type constants, after a drawing call
	 * fails.
	 */
	public interface CanvasDrawBack {
		public void resultsBack(int type);
	}
	
	private void initCanvas() {
		// Page size is fixed here; anything drawn outside width by height is clipped.
		bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
		canvas = new Canvas(bitmap);
		// White fill so the undrawn parts of the page are blank rather than transparent.
		canvas.drawColor(Color.WHITE);
	}
	
	private void initPaint() {
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setColor(Color.GRAY);
	}
	
	public void setPaintStyle(Style style) {
		mPaint.setStyle(style);
	}
	
	private float getFontHeight() {
		FontMetrics fm = mPaint.getFontMetrics();
		// Full line height from the top to the bottom font metric, rounded up; for example, top
		// -30.2 and bottom 7.9 give 39.
		return (float) Math.ceil(fm.bottom - fm.top);
	}

	private float getFontY(float y) {
		FontMetrics fm = mPaint.getFontMetrics();
		// Puts the baseline one full line height below y, so the text occupies the band under y
		// instead of rising above it.
		return (float) Math.ceil(fm.bottom - fm.top + y);
	}

	public void setUseSplit(boolean useSplit) {
		this.useSplit = useSplit;
	}
	
	/**
	 * Must be called before any drawing or setPaintStyle, since it creates the canvas and paint;
	 * calling it again discards the page, resets length and replaces the paint, losing earlier
	 * style settings.
	 */
	public void SetPageMode(int width, int height) {	
		this.width = width;
		this.height = height;
		length = 0;
		initCanvas();
		initPaint();
	}

	public int getLength() {
		// Adds a 10-pixel margin below the lowest drawn point; for example, length 245.6 gives
		// 255.
		return (int)(length + 10);
	}

	public void setTextExceedNewLine(boolean isWrap) {
		this.textExceedNewLine = isWrap;
	}

	public void setTextAlignRight(boolean textAlignRight) {
		this.textAlignRight = textAlignRight;
	}
 	
	private float getTextWidth(String text) {
		return mPaint.measureText(text);
	}
	
	// Returns how many leading characters of text fit into maxWidth,
	// optionally cut back to the last split string
	private int getValidStringPos(String text, int maxWidth) {
		int pos = 0;
		float textWidth = getTextWidth(text);
		while (true) {
			if (textWidth > 0 && textWidth > maxWidth) {
				// Estimates the cut in proportion to the overflow: 50 characters measuring 500 px
				// with maxWidth 384 gives 50*384/500 = 38.4, cast to 38. The shortened text is
				// measured again, and the loop repeats while it is still too wide.
				pos = (int) (text.length() * maxWidth / textWidth);
				text = text.substring(0, pos);
				textWidth = getTextWidth(text);
				if (textWidth <= maxWidth) {
					// Moves back to the last separator unless it sits at index 0; pos then points
					// at the separator, so it begins the next line.
					if (useSplit && text.contains(splitStr) && text.lastIndexOf(splitStr) != 0) {
						pos = text.lastIndexOf(splitStr);
					}
					break;
				}
			} else {
				// Text that fits, or measures zero, is returned whole.
				pos = text.length();
				break;
			}
		}
		return pos;
	}
	
	public void PrintLine(int X_Start, int Y_Start, int X_End, int Y_End, int L_Width) {
		try {
			mPaint.setStrokeWidth(L_Width);
			canvas.drawLine(X_Start, Y_Start, X_End, Y_End, mPaint);
			// Only the lower end of the line extends the page length; x values play no part.
			float tmp = Y_Start>Y_End ? Y_Start : Y_End;
			if(length < tmp) 
				length = tmp;
		} catch (Exception e) {
			e.printStackTrace();
			if(mCanvasDrawBack != null)
				mCanvasDrawBack.resultsBack(LINE);
		}
	}
	
	public void PrintBox(int X_Start, int Y_Start, int X_End, int Y_End, int L_Width) {
		try {
			mPaint.setStrokeWidth(L_Width);
			canvas.drawRect(X_Start, Y_Start, X_End, Y_End, mPaint);
			float tmp = Y_Start>Y_End ? Y_Start : Y_End;
			if(length < tmp) 
				length = tmp;
		} catch (Exception e) {
			e.printStackTrace();
			if(mCanvasDrawBack != null)
				mCanvasDrawBack.resultsBack(BOX);
		}
	}

	public void PrintText(int xPos, int yPos, String font_type, int font_size, boolean bold_text, boolean underline_text, float italic,
						  String text, Context context) {
		try {
			Typeface type = Typeface.DEFAULT;
			if (!TextUtils.isEmpty(font_type)) {
				// font_type is an asset path; an empty or null name keeps the default typeface.
				type = Typeface.createFromAsset(context.getAssets(), font_type);
			}
			mPaint.setTypeface(type);
			mPaint.setTextSize(font_size);
			mPaint.setFakeBoldText(bold_text);
			mPaint.setUnderlineText(underline_text);
			mPaint.setTextSkewX(italic);
			// Space available from xPos to the page's right edge, used both for wrapping and for
			// right alignment.
			int maxWidth = width - xPos;
			int pos = 0;
			float pWidth = 0;
			float textWidth = getTextWidth(text);
			if (textExceedNewLine) {
				while (true) {
					pos = getValidStringPos(text, maxWidth);
					// Ends once nothing fits or the remaining text measures zero, which includes
					// the empty remainder after the last line.
					if (pos > 0 && textWidth > 0) {
						String printStr = text.substring(0, pos);
						if (textAlignRight) {
							pWidth = getTextWidth(printStr);
							// Right alignment shifts the line by the unused width, so its end
							// meets the right edge.
							canvas.drawText(printStr, xPos + (maxWidth - pWidth), getFontY(yPos), mPaint);
						} else {
							canvas.drawText(printStr, xPos, getFontY(yPos), mPaint);
						}
						text = text.substring(pos, text.length());
						textWidth = getTextWidth(text);

						// Each drawn line moves the next one down by one line height, and currentY
						// follows it.
						yPos += getFontHeight();
						currentY = yPos;
					} else {
						break;
					}
				}
			} else {
				if (textAlignRight) {
					canvas.drawText(text, xPos + (maxWidth - textWidth), getFontY(yPos), mPaint);
				} else {
					canvas.drawText(text, xPos, getFontY(yPos), mPaint);
				}
				currentY = getFontHeight() + yPos;
			}
			if (length < currentY)
				length = currentY;
		} catch (Exception e) {
			e.printStackTrace();
			if(mCanvasDrawBack != null)
				mCanvasDrawBack.resultsBack(TEXT);
		}
	}

	public void PrintPDFCode(int xPos, int yPos, int module_width, int module_height, int rows_num, int columns_num, int error_correction_level, String code) {
		try {
			Hashtable<EncodeHintType, Object> hint = new Hashtable<EncodeHintType, Object>();
			// Fixes both the minimum and maximum column and row counts, so the symbol has exactly
			// columns_num by rows_num.
			hint.put(EncodeHintType.PDF417_DIMENSIONS, new Dimensions(columns_num, columns_num, rows_num, rows_num));
			hint.put(EncodeHintType.ERROR_CORRECTION, error_correction_level);
			hint.put(EncodeHintType.MARGIN,0);
			Bitmap pdf417CodeBitmap = BarcodeCreater.createCode(false, 1, code ,module_width, module_height, 10, hint);
			PrintPicture(xPos, yPos, pdf417CodeBitmap);
		} catch (Exception e) {
			e.printStackTrace();
			if(mCanvasDrawBack != null)
				mCanvasDrawBack.resultsBack(PDF417_PROFESSIONAL);
		}
	}

	public void PrintPDFCode(int xPos, int yPos, int module_width, int module_height, String code) {
		try {
			Hashtable<EncodeHintType, Object> hint = new Hashtable<EncodeHintType, Object>();
			hint.put(EncodeHintType.MARGIN,0);
			Bitmap pdf417CodeBitmap = BarcodeCreater.createCode(true, 1, code ,module_width, module_height, 0, hint);
			PrintPicture(xPos, yPos, pdf417CodeBitmap);
		} catch (Exception e) {
			e.printStackTrace();
			if(mCanvasDrawBack != null)
				mCanvasDrawBack.resultsBack(PDF417_ORDINARY);
		}
	}

	public void PrintQRCode(int xPos, int yPos, int matrix_width, int matrix_height, int margin_size, int qr_version, int error_correction_level, String code) {
		try {
			Hashtable<EncodeHintType, Object> hint = new Hashtable<EncodeHintType, Object>();
			// Maps 0, 1 and 2 to L, M and Q; any other value, negatives included, selects H.
			if (error_correction_level == 0) {
				hint.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.L);
			} else if (error_correction_level == 1) {
				hint.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.M);
			} else if (error_correction_level == 2) {
				hint.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.Q);
			} else {
				hint.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
			}
			hint.put(EncodeHintType.QR_VERSION, qr_version);
			hint.put(EncodeHintType.MARGIN,0);
			Bitmap qrCodewithMarginBitmap = BarcodeCreater.createCode(false, 0, code, matrix_width, matrix_height, margin_size, hint);
			PrintPicture(xPos, yPos, qrCodewithMarginBitmap);
		} catch (Exception e) {
			e.printStackTrace();
			if(mCanvasDrawBack != null)
				mCanvasDrawBack.resultsBack(QRCODE_PROFESSIONAL);
		}
	}

	public void PrintQRCode(int xPos, int yPos, int matrix_width, int matrix_height, String code) {
		try {
			Hashtable<EncodeHintType, Object> hint = new Hashtable<EncodeHintType, Object>();
			hint.put(EncodeHintType.MARGIN,0);
			Bitmap qrCodeBitmap = BarcodeCreater.createCode(false, 0, code, matrix_width, matrix_height, 0, hint);
			PrintPicture(xPos, yPos, qrCodeBitmap);
		} catch (Exception e) {
			e.printStackTrace();
			if(mCanvasDrawBack != null)
				mCanvasDrawBack.resultsBack(QRCODE_ORDINARY);
		}
	}

	public void PrintCode(int code_type, int xPos, int yPos, int module_width, int module_height, boolean show_text, String code) {
		try {
			Hashtable<EncodeHintType, Object> hint = new Hashtable<EncodeHintType, Object>();
			hint.put(EncodeHintType.MARGIN,0);
			Bitmap barcode;
			if(show_text){
				barcode = BarcodeCreater.showContent(BarcodeCreater.createCode(true, code_type, code, module_width, module_height, 0,hint),code);
			} else{
				barcode = BarcodeCreater.createCode(true, code_type, code, module_width, module_height, 0, hint);
			}
			PrintPicture(xPos, yPos, barcode);
		} catch (Exception e) {
			e.printStackTrace();
			if(mCanvasDrawBack != null)
				mCanvasDrawBack.resultsBack(ONE_DIMENSION_CODE);
		}
	}
	
	public void PrintPicture(int xPos, int yPos, Bitmap bitmap) {
		try {
			// A null bitmap, such as a barcode that produced no image, is skipped without calling
			// the listener.
			if(bitmap != null) {
				canvas.drawBitmap(bitmap, xPos, yPos, null);
				// The picture's bottom edge extends the page length when it is lower than anything
				// drawn before.
				currentY = yPos + bitmap.getHeight();
				if(length < currentY)
					length = currentY;
			}
		} catch (Exception e) {
			e.printStackTrace();
			if(mCanvasDrawBack != null)
				mCanvasDrawBack.resultsBack(IMG);
		}
	}
	
	/**
	 * Returns the live page bitmap, so later drawing calls keep changing what the caller holds.
	 */
	public Bitmap getCanvasImage() {
		return this.bitmap;
	}
}
