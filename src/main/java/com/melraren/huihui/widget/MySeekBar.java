/*
 * Draws a label above a SeekBar's thumb showing the current progress plus startValue and a unit,
 * with text size, colour, unit and start value read from custom attributes in the constructor.
 * Each onDraw first calls updateText, which builds the string, measures it with the shared paint
 * and sets textY from the gravity. onDraw then places the text horizontally in proportion to
 * progress. The constructor's padding reserves room above and beside the track for the label, and
 * each touch invalidates so the label follows the thumb.
 */
package com.melraren.huihui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

import com.melraren.huihui.R;
import com.melraren.huihui.config.AppSettings;
import com.melraren.huihui.util.CommonUtils;

public class MySeekBar extends SeekBar {
	/**
	 * Each position flag sits in its own hex digit, so a horizontal flag ORed with a vertical one
	 * gives a distinct value for updateText to switch on.
	 */
	public static final int LEFT = 1;
	public static final int RIGHT = 0x10;
	public static final int TOP = 0x100;
	public static final int CENTER = 0x1000;
	public static final int MIDDLE = 0x10000;
	public static final int BOTTOM = 0x100000;

	/** 绘图所需字符串 */

	private String text;
	private String unit = "℃";
	private int startValue = 0;
	/**
	 * 是否是温度转换
	 */
	private boolean wendu = false;


	/** 图片宽 */
	private float contentWidth;
	/** 图片高 */
	private float contentHeight;
	/** 纯文字宽度 */
	private float textWidth;
	/** 进度条数据宽度 **/
	private Rect progressBounds;
	private Paint.FontMetrics fontMetrics;


	/** 文字横坐标 */
	private float textX;
	/** 文字纵坐标 */
	private float textY;
	/* ----------------------------小图片资源的自定义属性------------------------------- */
	private float textSize = 15; // 文字大小
	private int textColor = Color.WHITE; // 文字颜色
	private int gravity; // 文本显示位置

	Paint paint; // 作图所使用的画笔;

	public int getStartValue() {
        return startValue;
    }

    public void setStartValue(int startValue) {
        this.startValue = startValue;
    }

    public boolean isWendu() {
		return wendu;
	}
	/**是否是温度转换*/
	public void setIswendu(boolean wendu) {
		this.wendu = wendu;
	}

	public MySeekBar(Context context) {
		this(context, null);
	}

	public MySeekBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MySeekBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// 加载自定义属性
		TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs,
				R.styleable.MySeekBar, defStyle, 0);
		int count = typedArray.getIndexCount();
		for (int i = 0; i < count; i++) {
			int attr = typedArray.getIndex(i);
			switch (attr) {
			case R.styleable.MySeekBar_textsize:
				textSize = typedArray.getDimension(attr, 15);
				break;
			case R.styleable.MySeekBar_textcolor:
				textColor = typedArray.getColor(attr, Color.WHITE);
				break;
			case R.styleable.MySeekBar_textname:
				unit = typedArray.getString(attr);
				break;
			case R.styleable.MySeekBar_startvalue:
				startValue = typedArray.getInteger(attr,0);
				break;

			default:
				break;
			}
		}
		typedArray.recycle();

		// 获取图片宽度
		this.getImgWH();
		// 作图工具画笔初始化
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setTextSize(textSize);
		paint.setColor(textColor);
		// Side padding is half of the rounded-up content width, and top padding is that width plus
		// 10 px; with a contentWidth of 120.0 the padding is 60, 130, 60, 0.
		this.setPadding((int)Math.ceil(contentWidth)/2, (int)Math.ceil(contentWidth)+10, (int)Math.ceil(contentWidth)/2, 0);



		/** 设置默认显示位置 **/
		this.gravity = CENTER | TOP;
	}
	/**
	 * 获取控件的宽高
	 */
	private void getImgWH() {
		// A fixed 40 by 30 dp box, turned into pixels by CommonUtils.dpToPx, that sizes the
		// padding and places the label.
		contentWidth = CommonUtils.dpToPx(getContext(), 40);
		contentHeight = CommonUtils.dpToPx(getContext(), 30);
	}

	@Override
	synchronized protected void onDraw(Canvas canvas) {

		super.onDraw(canvas);
		// This must run before positioning, since x uses the textWidth measured here for the
		// current progress.
		this.updateText();
		// 获取进度条水平宽度,计算文字所出x范围
		progressBounds = this.getProgressDrawable().getBounds();
		// 计算x,y定位文字出现位置
		float x = progressBounds.width() * this.getProgress() / this.getMax()
				+ (contentWidth - textWidth) / 2;
		// x above uses integer arithmetic until the float term: bounds width 600, progress 50 and
		// max 100 give 300, then half the spare content width centres the text; y adds 8% of
		// contentHeight to textY.
		float y = (float) (textY + 0.16 * contentHeight / 2);
		canvas.drawText(text, x, y, paint);
	}

	/**
	 * 触摸事件监听
	 */
	 @Override
	 public boolean onTouchEvent(final MotionEvent event) {
	 // Invalidates before the SeekBar handles the touch, so the label is redrawn at the new
	 // progress.
	 invalidate();
	 return super.onTouchEvent(event);
	 }

	/**
	 * 更新文字并且重新定位居中
	 */
	private void updateText() {
		fontMetrics = paint.getFontMetrics();
		// With wendu set, progress counts tenths: progress 365 with startValue 0 passes 36.5 to
		// convertTemperature; degree unit 0 shows the converted value as it is, and any other unit
		// truncates it to an int.
		if(wendu){
			if(AppSettings.getDegreeUnit() == 0)
				text = AppSettings.convertTemperature(getProgress()/10f + startValue) + unit;
			else
				text = (int)AppSettings.convertTemperature(getProgress()/10f + startValue) + unit;
		}else{
			// Integer addition happens before the string concatenation, so progress 20 with
			// startValue 10 and the default unit gives "30℃".
			text = getProgress() + startValue + unit;
		}
		textWidth = paint.measureText(text);

		// 居中显示文字
		float relY = contentHeight / 2
				+ (fontMetrics.descent - fontMetrics.ascent) / 2;

		// relY is half of contentHeight plus half the font's ascent-to-descent height; the
		// constructor sets gravity to CENTER | TOP, so textY is relY unless gravity changes.
		switch (gravity) {
		case CENTER | TOP:
			textX = contentWidth / 2;
			textY = relY;
			break;
		case CENTER | MIDDLE:
			textX = contentWidth / 2;
			textY = -fontMetrics.ascent;
			break;
		case CENTER | BOTTOM:
			textX = contentWidth / 2;
			textY = contentHeight - fontMetrics.bottom;
			break;
		case LEFT | TOP:
			textX = textWidth / 2;
			textY = relY;
			break;

		case LEFT | MIDDLE:
			textX = textWidth / 2;
			textY = -fontMetrics.ascent;
			break;

		case LEFT | BOTTOM:
			textX = textWidth / 2;
			textY = contentHeight - fontMetrics.bottom;
			break;
		case RIGHT | TOP:
			textX = contentWidth - textWidth / 2;
			textY = relY;
			break;

		case RIGHT | MIDDLE:
			textX = contentWidth - textWidth / 2;
			textY = -fontMetrics.ascent;
			break;

		case RIGHT | BOTTOM:
			textX = contentWidth - textWidth / 2;
			textY = contentHeight - fontMetrics.bottom;
			break;
		default:
			break;
		}
	}
}
