/*
 * Draws a sign-in progress strip: a start icon, one icon per gift, an end icon, line segments
 * joining their edges, a cost label above each gift icon and a day label below it. initData picks
 * each gift's bitmap from its order id and from whether currDay has reached its day count. It also
 * loads the two end icons, builds a marker bitmap with currDay printed on it, and computes
 * currIndex. onMeasure then spreads six icon centers across the width. onDraw uses the bitmaps,
 * centers and currIndex, but only when the list holds exactly four gifts. Because onMeasure reads
 * the bitmaps, initData must have run (via the attribute constructor or setParma) before the first
 * measure.
 */
package cn.ellelia.yboxclient.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import cn.ellelia.yboxclient.R;
import cn.ellelia.yboxclient.bean.SignGiftBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 宣传礼品
 * 
 */
public class GiftView extends View {
	
	//当前签到天数
	private int currDay = 1;
	
	//宣传礼品物品
	private List<SignGiftBean> list = new ArrayList<SignGiftBean>();
	//宣传礼品icon
	private Bitmap[] mImgsBitmap;
	/**
	 * first and last are the fixed start and end icons; curr is the marker, with the day number
	 * drawn on it, that sits on the line at the current progress point.
	 */
	private Bitmap first,last,curr;
	//view的宽和高
	private int width, height;
	/**
	 * Index of the first gift whose day count is above currDay, or the list size when every gift
	 * is reached; with thresholds 5, 10, 15, 30 and currDay 7 it is 1.
	 */
	private int currIndex;
	//icon横坐标
	private int[] iconCenterX = new int[6];
	//字体
	private Paint mTextPaint;
	//字体大小
	private float mTextSizeN = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics());
	/**
	 * Both sizes are converted from sp to pixels once with the display metrics: 12sp for cost
	 * labels, 10sp for day labels.
	 */
	private float mTextSizeS = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10, getResources().getDisplayMetrics());
	
	public GiftView(Context context) {
		super(context);
	}

	public GiftView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	/**
	 * Only this constructor fills a default four-gift list and calls initData, so only a view
	 * built this way has bitmaps ready when it is first measured.
	 */
	public GiftView(Context context, AttributeSet attrs) {
		super(context, attrs);
		//签到满n天+参数
		list.add(new SignGiftBean("10.0元", "5天", 1, 5));
		list.add(new SignGiftBean("15.0元", "10天", 2, 10));
		list.add(new SignGiftBean("20.0元", "15天", 3, 15));
		list.add(new SignGiftBean("30.0元", "30天", 4, 30));
		
		initData();
	}
	
	/**
	 * 外部设置当前天数和礼品参数
	 * @param currDay 当前天数
	 * @param list 礼品参数
	 */
	public void setParma(int currDay, List<SignGiftBean> list) {
		this.currDay = currDay;
		this.list = list;
		// The list is kept by reference, so later edits to the caller's list change what is drawn;
		// initData rebuilds the bitmaps, currIndex and marker for the new day.
		initData();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		
		// height is the shared baseline on which every icon's bottom edge sits: 3/5 of the
		// measured height.
		width = getMeasuredWidth();
		
		//图片底边所在高度
		height = getMeasuredHeight() * 3 / 5;
		
		//计算图片中心坐标位置
		int imgWA = first.getWidth() + last.getWidth();
		for (int i=0; i<list.size(); i++) {
			imgWA += mImgsBitmap[i].getWidth();
		}
		// The width left after all six icons is split into five equal gaps; integer division
		// leaves any remainder at the right edge. Example: width 600 with six 60 px icons gives
		// imgWA 360 and lineW 48.
		int lineW = (width - imgWA) / 5;
		// Each center is the previous center plus half the previous width, one gap and half the
		// next width; with 60 px icons and lineW 48 the centers are 30, 138, 246, 354, 462 and
		// 570, so the end icon touches the right edge.
		iconCenterX[0] = first.getWidth() / 2;
		iconCenterX[1] = iconCenterX[0] + first.getWidth() / 2 + lineW + mImgsBitmap[0].getWidth() / 2;
		iconCenterX[2] = iconCenterX[1] + mImgsBitmap[0].getWidth() / 2 + lineW + mImgsBitmap[1].getWidth() / 2;
		iconCenterX[3] = iconCenterX[2] + mImgsBitmap[1].getWidth() / 2 + lineW + mImgsBitmap[2].getWidth() / 2;
		iconCenterX[4] = iconCenterX[3] + mImgsBitmap[2].getWidth() / 2 + lineW + mImgsBitmap[3].getWidth() / 2;
		iconCenterX[5] = iconCenterX[4] + mImgsBitmap[3].getWidth() / 2 + lineW + last.getWidth() / 2;
	}
	
	private void initData() {
		// currIndex is computed from the current list and currDay before the bitmaps, and onDraw
		// colors labels and segments from it.
		currIndex = getCurrIndex();
		
		// The array is sized to the list, and each slot is filled only when the gift's order id is
		// 1 to 4; any other id leaves its slot null.
		mImgsBitmap = new Bitmap[list.size()];
		mTextPaint = new Paint();
		mTextPaint.setTextAlign(Paint.Align.CENTER);
		
		//查询列表里的图片(这套礼品是写死的的4个)
		for(int i=0; i<list.size(); i++) {
			if (list.get(i).getOrderid() == 1) {
				// A gift counts as reached once currDay equals or passes its day count, which
				// picks the first bitmap of each pair.
				if (currDay >= list.get(i).getDayNum()) {
					mImgsBitmap[i] = BitmapFactory.decodeResource(getResources(), R.drawable.home_sing_in_16);
				} else {
					mImgsBitmap[i] = BitmapFactory.decodeResource(getResources(), R.drawable.gift_click_24);
				}
			} else if (list.get(i).getOrderid() == 2) {
				if (currDay >= list.get(i).getDayNum()) {
					mImgsBitmap[i] = BitmapFactory.decodeResource(getResources(), R.drawable.gift_click_21);
				} else {
					mImgsBitmap[i] = BitmapFactory.decodeResource(getResources(), R.drawable.home_sing_in_13);
				}
			} else if (list.get(i).getOrderid() == 3) {
				if (currDay >= list.get(i).getDayNum()) {
					mImgsBitmap[i] = BitmapFactory.decodeResource(getResources(), R.drawable.gift_click_18);
				} else {
					mImgsBitmap[i] = BitmapFactory.decodeResource(getResources(), R.drawable.home_sing_in_09);
				}
			} else if (list.get(i).getOrderid() == 4) {
				if (currDay >= list.get(i).getDayNum()) {
					mImgsBitmap[i] = BitmapFactory.decodeResource(getResources(), R.drawable.gift_click_15);
				} else {
					mImgsBitmap[i] = BitmapFactory.decodeResource(getResources(), R.drawable.home_sing_in_06);
				}
			}
		}
		first = BitmapFactory.decodeResource(getResources(), R.drawable.gift_click_27);
		last = BitmapFactory.decodeResource(getResources(), R.drawable.gift_click_32);
		
		//绘制图片上的文字
		curr = drawTextAtBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.home_sing_in_19), "" + currDay);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		// Positions assume six icons, the two ends plus four gifts, so any other list size draws
		// nothing.
		if (list.size() == 4) {
			//绘制第1,5个图
			drawImg(-1, canvas);
			drawImg(4, canvas);
			
			// Segments are drawn last, so the progress marker lands on top of the line.
			for(int i=0; i<list.size(); i++) {
				//绘制其他图片和文字
				drawImg(i, canvas);
				drawCostText(i, canvas);
				drawDayText(i, canvas);
			}
			//绘制直线
			drawLine(canvas);
		}
	}
	
	/**
	 * 绘制图Img
	 * @param index
	 * @param canvas
	 */
	private void drawImg(int index, Canvas canvas) {
		Bitmap bitMap;
		Rect rect;
		// Gift i is centered on iconCenterX[i + 1]; every rect ends at height, so the icons share
		// a bottom baseline. With an odd width the rect is one pixel narrower, and drawBitmap
		// scales the whole bitmap into it.
		if (-1 == index) {
			bitMap = first;
			int imgW = bitMap.getWidth();
			int imgH = bitMap.getHeight();
			rect = new Rect(iconCenterX[0] - imgW / 2, 
					height - imgH, 
					iconCenterX[0] + imgW / 2, 
					height);
		} else if (4 == index) {
			bitMap = last;
			int imgW = bitMap.getWidth();
			int imgH = bitMap.getHeight();
			rect = new Rect(iconCenterX[5] - imgW / 2, 
					height - imgH, 
					iconCenterX[5] + imgW / 2, 
					height);
		} else {
			bitMap = mImgsBitmap[index];
			int imgW = bitMap.getWidth();
			int imgH = bitMap.getHeight();
			rect = new Rect(iconCenterX[index + 1] - imgW / 2, 
					height - imgH, 
					iconCenterX[index + 1] + imgW / 2, 
					height);
		}
		//绘制图片
		canvas.drawBitmap(bitMap, null, rect, null);
	}
	
	
	/**
	 * 绘制文字Cost
	 * @param index
	 * @param canvas
	 */
	private void drawCostText(int index, Canvas canvas) {
		SignGiftBean bean = list.get(index);
		Bitmap bitMap = mImgsBitmap[index];
		int imgH = bitMap.getHeight();
		
		// The baseline is placed 20 px plus half of the paint's current text size above the icon's
		// top edge.
		float textH = height - mTextPaint.getTextSize() / 2 - imgH - 20;
		mTextPaint.setTextSize(mTextSizeN);
		// Gifts up to and including currIndex are colored, so the next pending gift is highlighted
		// as well; with currDay 7 and thresholds 5 and 10, both index 0 and 1 are purple.
		if (index <= currIndex) {
			mTextPaint.setColor(0xffb75cd8);
		} else {
			mTextPaint.setColor(0xff828282);
		}
		canvas.drawText(bean.getCost(), 
				iconCenterX[index + 1], 
				textH, 
				mTextPaint);
	}
	
	/**
	 * 绘制文字Day
	 * @param index
	 * @param canvas
	 */
	private void drawDayText(int index, Canvas canvas) {
		SignGiftBean bean = list.get(index);
		
		// The baseline is placed 20 px plus half of the paint's current text size below the shared
		// icon baseline.
		float textH = height + mTextPaint.getTextSize() / 2 + 20;
		mTextPaint.setTextSize(mTextSizeS);
		if (index <= currIndex) {
			mTextPaint.setColor(0xfff29800);
		} else {
			mTextPaint.setColor(0xff828282);
		}
		canvas.drawText(bean.getDay(), 
				iconCenterX[index + 1], 
				textH, 
				mTextPaint);
	}

	/**
	 * 绘制直线
	 * @param canvas
	 */
	private void drawLine(Canvas canvas) {
		Paint paint = new Paint();
		paint.setStrokeWidth(6);
		
		//线画在icon中间
		int h = height - first.getHeight() / 2;
		
		// Segment k is split at the marker when currIndex equals k, fully orange when currIndex is
		// larger and fully grey when it is smaller.
		if (currIndex == 0) {
			//第1条线需要单独处理
			paint.setColor(0xfff6bf54);
			int tw = (iconCenterX[1] - iconCenterX[0] - first.getWidth() / 2 - mImgsBitmap[0].getWidth() / 2);
			// The first segment's fill is currDay over the first threshold, truncated to pixels; a
			// 48 px gap with currDay 2 and threshold 5 gives tw 19, and the marker is centered 19
			// px past the start icon.
			tw = (int) ((double)currDay / list.get(0).getDayNum() * tw);
			//当前线
			canvas.drawLine(iconCenterX[0] + first.getWidth() / 2, 
					h, 
					iconCenterX[0] + first.getWidth() / 2 + tw - curr.getWidth() / 2, 
					h, 
					paint);
			
			Rect rect = new Rect(iconCenterX[0] + first.getWidth() / 2 + tw - curr.getWidth() / 2, 
					h - curr.getHeight() / 2, 
					iconCenterX[0] + first.getWidth() / 2 + tw + curr.getWidth() / 2, 
					curr.getHeight() / 2 + h);
			canvas.drawBitmap(curr, null, rect, null);
			//未达到的线
			paint.setColor(0xffd9d8cd);
			canvas.drawLine(iconCenterX[0] + first.getWidth() / 2 + tw + curr.getWidth() / 2, 
					h, 
					iconCenterX[1] - mImgsBitmap[0].getWidth() / 2, 
					h, 
					paint);
		} else {
			paint.setColor(0xfff6bf54);
			//已经达到的线
			canvas.drawLine(iconCenterX[0] + first.getWidth() / 2, 
					h, 
					iconCenterX[1] - mImgsBitmap[0].getWidth() / 2, 
					h, 
					paint);
		}

		
		if (currIndex == 1) {
			// Here currDay is at least the previous threshold, so exactly equal (for example day
			// 5) leaves the whole segment grey with no marker.
			if (currDay > list.get(0).getDayNum()) {
				paint.setColor(0xfff6bf54);
				int tw = (iconCenterX[2] - iconCenterX[1] - mImgsBitmap[0].getWidth() / 2 - mImgsBitmap[1].getWidth() / 2);
				// The fill is the fraction of days covered between the two thresholds; day 7
				// between 5 and 10 fills 2/5 of the gap.
				tw = (int) ((double)(currDay - list.get(0).getDayNum()) / (list.get(1).getDayNum() - list.get(0).getDayNum()) * tw);
				//线
				canvas.drawLine(iconCenterX[1] + mImgsBitmap[0].getWidth() / 2, 
						h, 
						iconCenterX[1] + mImgsBitmap[0].getWidth() / 2 + tw - curr.getWidth() / 2, 
						h, 
						paint);
				
				Rect rect = new Rect(iconCenterX[1] + mImgsBitmap[0].getWidth() / 2 + tw - curr.getWidth() / 2, 
						h - curr.getHeight() / 2, 
						iconCenterX[1] + mImgsBitmap[0].getWidth() / 2 + tw + curr.getWidth() / 2, 
						curr.getHeight() / 2 + h);
				canvas.drawBitmap(curr, null, rect, null);
				
				paint.setColor(0xffd9d8cd);
				canvas.drawLine(iconCenterX[1] + mImgsBitmap[0].getWidth() / 2 + tw + curr.getWidth() / 2, 
						h, 
						iconCenterX[2] - mImgsBitmap[1].getWidth() / 2, 
						h, 
						paint);
			} else {
				paint.setColor(0xffd9d8cd);
				canvas.drawLine(iconCenterX[1] + mImgsBitmap[0].getWidth() / 2, 
						h, 
						iconCenterX[2] - mImgsBitmap[1].getWidth() / 2, 
						h, 
						paint);
			}

		} else {
			if (currIndex > 1) {
				paint.setColor(0xfff6bf54);
			} else {
				paint.setColor(0xffd9d8cd);
			}
			
			canvas.drawLine(iconCenterX[1] + mImgsBitmap[0].getWidth() / 2, 
					h, 
					iconCenterX[2] - mImgsBitmap[1].getWidth() / 2, 
					h, 
					paint);
		}
		
		if (currIndex == 2) {
			// The same split as segment 1, measured between the second and third thresholds.
			if (currDay > list.get(1).getDayNum()) {
				paint.setColor(0xfff6bf54);
				int tw = (iconCenterX[3] - iconCenterX[2] - mImgsBitmap[1].getWidth() / 2 - mImgsBitmap[2].getWidth() / 2);
				tw = (int) ((double)(currDay - list.get(1).getDayNum()) / (list.get(2).getDayNum() - list.get(1).getDayNum()) * tw);
				canvas.drawLine(iconCenterX[2] + mImgsBitmap[1].getWidth() / 2, 
						h, 
						iconCenterX[2] + mImgsBitmap[1].getWidth() / 2 + tw - curr.getWidth() / 2, 
						h, 
						paint);
				
				Rect rect = new Rect(iconCenterX[2] + mImgsBitmap[1].getWidth() / 2 + tw - curr.getWidth() / 2, 
						h - curr.getHeight() / 2, 
						iconCenterX[2] + mImgsBitmap[1].getWidth() / 2 + tw + curr.getWidth() / 2, 
						curr.getHeight() / 2 + h);
				canvas.drawBitmap(curr, null, rect, null);
				
				paint.setColor(0xffd9d8cd);
				canvas.drawLine(iconCenterX[2] + mImgsBitmap[1].getWidth() / 2 + tw + curr.getWidth() / 2, 
						h, 
						iconCenterX[3] - mImgsBitmap[2].getWidth() / 2, 
						h, 
						paint);
			} else {
				paint.setColor(0xffd9d8cd);
				canvas.drawLine(iconCenterX[2] + mImgsBitmap[1].getWidth() / 2, 
						h, 
						iconCenterX[3] - mImgsBitmap[2].getWidth() / 2, 
						h, 
						paint);
			}
		} else {
			if (currIndex > 2) {
				paint.setColor(0xfff6bf54);
			} else {
				paint.setColor(0xffd9d8cd);
			}
			canvas.drawLine(iconCenterX[2] + mImgsBitmap[1].getWidth() / 2, 
					h, 
					iconCenterX[3] - mImgsBitmap[2].getWidth() / 2, 
					h, 
					paint);
		}
		
		if (currIndex == 3) {
			// The same split as segment 1, measured between the third and fourth thresholds.
			if (currDay > list.get(2).getDayNum()) {
				paint.setColor(0xfff6bf54);
				int tw = (iconCenterX[4] - iconCenterX[3] - mImgsBitmap[2].getWidth() / 2 - mImgsBitmap[3].getWidth() / 2);
				tw = (int) ((double)(currDay - list.get(2).getDayNum()) / (list.get(3).getDayNum() - list.get(2).getDayNum()) * tw);
				canvas.drawLine(iconCenterX[3] + mImgsBitmap[2].getWidth() / 2, 
						h, 
						iconCenterX[3] + mImgsBitmap[2].getWidth() / 2 + tw - curr.getWidth() / 2, 
						h, 
						paint);
				
				Rect rect = new Rect(iconCenterX[3] + mImgsBitmap[2].getWidth() / 2 + tw - curr.getWidth() / 2, 
						h - curr.getHeight() / 2, 
						iconCenterX[3] + mImgsBitmap[2].getWidth() / 2 + tw + curr.getWidth() / 2, 
						curr.getHeight() / 2 + h);
				canvas.drawBitmap(curr, null, rect, null);
				
				paint.setColor(0xffd9d8cd);
				canvas.drawLine(iconCenterX[3] + mImgsBitmap[2].getWidth() / 2 + tw + curr.getWidth() / 2, 
						h, 
						iconCenterX[4] - mImgsBitmap[3].getWidth() / 2, 
						h, 
						paint);
			} else {
				paint.setColor(0xffd9d8cd);
				canvas.drawLine(iconCenterX[3] + mImgsBitmap[2].getWidth() / 2, 
						h, 
						iconCenterX[4] - mImgsBitmap[3].getWidth() / 2, 
						h, 
						paint);
			}
		} else {
			if (currIndex > 3) {
				paint.setColor(0xfff6bf54);
			} else {
				paint.setColor(0xffd9d8cd);
			}
			canvas.drawLine(iconCenterX[3] + mImgsBitmap[2].getWidth() / 2, 
					h, 
					iconCenterX[4] - mImgsBitmap[3].getWidth() / 2, 
					h, 
					paint);
		}
		
		// currIndex 4 means every gift is reached; past the last threshold the marker sits a fixed
		// 28 px beyond the last gift icon instead of a proportional distance.
		if (currIndex == 4) {
			if (currDay > list.get(3).getDayNum()) {
				paint.setColor(0xfff6bf54);
				int tw = 28;
				canvas.drawLine(iconCenterX[4] + mImgsBitmap[3].getWidth() / 2, 
						h, 
						iconCenterX[4] + mImgsBitmap[3].getWidth() / 2 + tw - curr.getWidth() / 2, 
						h, 
						paint);
				
				Rect rect = new Rect(iconCenterX[4] + mImgsBitmap[3].getWidth() / 2 + tw - curr.getWidth() / 2, 
						h - curr.getHeight() / 2, 
						iconCenterX[4] + mImgsBitmap[3].getWidth() / 2 + tw + curr.getWidth() / 2, 
						curr.getHeight() / 2 + h);
				canvas.drawBitmap(curr, null, rect, null);
				
				paint.setColor(0xffd9d8cd);
				canvas.drawLine(iconCenterX[4] + mImgsBitmap[3].getWidth() / 2 + tw + curr.getWidth() / 2, 
						h, 
						iconCenterX[5] - last.getWidth() / 2, 
						h, 
						paint);
			} else {
				paint.setColor(0xffd9d8cd);
				canvas.drawLine(iconCenterX[4] + mImgsBitmap[3].getWidth() / 2, 
						h, 
						iconCenterX[5] - last.getWidth() / 2, 
						h, 
						paint);
			}
		} else {
			// With four gifts currIndex is at most 4, so this branch always draws the last segment
			// grey.
			if (currIndex > 4) {
				paint.setColor(0xfff6bf54);
			} else {
				paint.setColor(0xffd9d8cd);
			}
			canvas.drawLine(iconCenterX[4] + mImgsBitmap[3].getWidth() / 2, 
					h, 
					iconCenterX[5] - last.getWidth() / 2, 
					h, 
					paint);
		}
	}
	
	/**
	 * 获取进度在礼品的位置
	 * @return 
	 */
	private int getCurrIndex() {
		int currI = 0;
		boolean flag = false;
		// Scans in list order, so thresholds are expected to be ascending; with 5, 10, 15, 30, day
		// 4 gives 0, day 5 gives 1 and day 30 gives 4, and an empty list gives 0.
		for(int i=0; i<list.size(); i++) {
			if(currDay < list.get(i).getDayNum()) {
				currI = i;
				flag = true;
				break;
			}
		}
		if (!flag) {
			currI = list.size();
		}
		return currI;
	}
	
	/**
	 * 绘制图片中的文字
	 * @param bitmap
	 * @param text
	 * @return
	 */
	private Bitmap drawTextAtBitmap(Bitmap bitmap, String text) {  
	    
        //获取bitmap的宽和高  
        int x=bitmap.getWidth();  
        int y=bitmap.getHeight();  
          
        //设置新的bitmap的宽和高为原始图片的宽和高  
        Bitmap newbit=Bitmap.createBitmap(x, y, Bitmap.Config.ARGB_8888);  
        // Drawing needs a mutable bitmap, so the image is first copied into a new ARGB_8888 bitmap
        // of the same size.
        Canvas canvas=new Canvas(newbit);  
        Paint paint = new Paint();  
          
        //绘制原始图片  
        canvas.drawBitmap(bitmap, 0, 0, paint);  
        
        // 设置文字颜色   
        paint.setColor(Color.parseColor("#dedbde"));   
        paint.setTextAlign(Paint.Align.CENTER);  
          
        paint.setTextSize(20);  
        paint.setStrokeWidth(3);  
        // The text is centered horizontally at a fixed 20 px size, and its baseline is pushed 7 px
        // below the middle so the glyphs look vertically centered.
        canvas.drawText(text, x / 2 , (y/2)+7, paint);  
          
        canvas.save(Canvas.ALL_SAVE_FLAG);  
        canvas.restore();  
          
        return newbit;  
    }  
}
