/*
 * Draws a horizontal ruler with two draggable thumbs and lets the user pick a value range on it,
 * either by dragging a thumb or by tapping a segment between two ticks. onMeasure derives every
 * coordinate from Env.screenWidth and the thumb bitmap sizes. onDraw paints the ruler, labels,
 * highlighted stretch and thumbs from those coordinates, and onTouchEvent rewrites the two pixel
 * positions leftScaleXPostion and rightScaleXPostion that drawing reads. computeScale2Value and
 * computeValue2Scale translate between pixels and values; when customScaleValues is set, each
 * equal-width segment spans the gap between two consecutive entries. The int fields leftScaleValue
 * and rightScaleValue are written only on ACTION_UP and by the two delayed setters, and listeners
 * hear about taps, drags, drag ends and programmatic changes.
 */
package cn.com.drabevan.android.browser.widget.rangebar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import cn.com.drabevan.android.browser.R;
import cn.com.drabevan.android.common.config.Env;

/**
 * A custom View whose constructors read no attributes: every style value comes from initViewValue
 * and the field defaults, and layout is worked out once per measure pass and reused by drawing and
 * touch handling.
 */
public class AdvancedRangeSeekBar extends View {
	
    /**
     * 区间模式
     */
    public static final int MODE_RANGE = 0x0;
    /**
     * 滚动模式
     */
    public static final int MODE_SCROLL = 0x1;
    
    /**
     * 刻度值为Int类型显示
     */
    public static final int STYLE_INT = 0x0;
    /**
     * 刻度值为float类型显示
     */
    public static final int STYLE_FLOAT = 0x1;
    
    /**
     * 滑块方向朝上
     */
    public static final int  DIRECTION_UP = 0x0;
    /**
     * 滑块方向朝下
     */
    public static final int  DIRECTION_DOWN = 0x1;
    
    /**
     * 滑块的位置
     */
    /** 滑块位于连接线的后面*/
    public static int POSTION_CONNECTING_BEHIND = 0x0;
    /** 滑块位于刻度线的后面*/
    public static int POSITION_MAIN_SCALE_LINE_BEHIND =0x1;
    /** 滑块位于刻度值的后面*/
    public static int POSITON_SCALE_VALUE_BEHIND = 0x2;
    
    /** 最小滑杆*/
    private static final int INDICATOR_LEFT = 0;
    /** 最大的滑杆*/
    private static final int INDICATOR_RIGHT   = 1;

    /**
     * SeekBar 宽度
     */
    private int width;
    
    /**
     * Total view height in pixels, set in onMeasure; its half is the y of the connecting line from
     * which every vertical position is measured.
     */
    private int height;
    /**
     * 初始化样式
     */
    private boolean isInit = true;
   
    /**
     * 区间背景线的宽度
     */
    private float connectingBgLineWeight;
    /**
     * 区间背景线的颜色
     */
    private int connectingBgLineColor;
    /**
     * 区间背景线的开始位置X轴坐标
     */
    private float connectingLineStartXPoint;
    /**
     * 区间背景线的结束位置X轴坐标
     */
    private float connectingLineEndXPoint;
    /**
     * 区间背景线的长度
     */
    private float connectingLineWidth;
    
    
    /**
     * 区间前景线的宽度
     */
    private float connectingFgLineWeight;
    /**
     * 区间前景线的颜色
     */
    private int   connectingFgLineColor;
    
    
    
    /**
     * 主标尺线的显示状态
     */
    private boolean mainScaleLineVisible;
    /**
     * 主标尺线的宽度
     */
    private float mainScaleLineWeight;
    /**
     * 主标尺线的高度
     */
    private float mainScaleLineHeight;
    /**
     * 主标尺线的总个数
     */
    private int   mainScaleLineCount;
    /**
     * 主标尺线的颜色
     */
    private int mainScaleLineColor;
    /**
     * 主标尺线的开始点Y轴坐标
     */
    private float mainScaleLineStartYPoint;
    /**
     * 主标尺线的结束点Y轴坐标
     */
    private float mainScaleLineEndYPoint;
    /**
     * 主标尺线之间的间隔
     */
    private float mainScaleLineSpace;
    
    
    
    /**
     * 子标尺线的宽度
     */
    private float subScaleLineWeight;
    /**
     * 子标尺线的高度
     */
    private float subScaleLineHeight;
    /**
     * 子标尺线的数量
     */
    private int subScaleLineCount;
    /**
     * 子标尺线的颜色
     */
    private int subScaleLineColor;
    /**
     * 子标尺线的开始点Y轴坐标
     */
    private float subScaleLineStartYPoint;
    /**
     * 子标尺线的结束点Y轴坐标
     */
    private float subScaleLineEndYPoint;
    /**
     * 子标尺线之间的间隔
     */
    private float subScaleLineSpace;
    /**
     * 子标尺线的显示状态
     */
    private boolean subScaleLineVisible = true;
    
    
    /**
     * 上方标尺值区域文字的宽度
     */
    private float scaleValueWidth;
    /**
     * 上方标尺值区域文字的高度
     */
    private float scaleValueHeight;
    /**
     * 上方标尺值区域文字的Y轴坐标值
     */
    private float upScaleValueYPostion;
    /**
     * 下方标尺值区域文字的Y轴坐标值
     */
    private float downScaleValueYPostion;
    /**
     * 上方标尺值区域文字的粗细大小
     */
    private float scaleValueThickness;
    /**
     *标尺值区域文字大小
     */
    private float scaleValueSize;
    /**
     * 标尺值区域文字颜色
     */
    private int   scaleValueColor;
    /**
     * 上部分刻度值区域的显示状态
     */
    private boolean upScaleLineVisble = true;
    /**
     * 上部分刻度值区域的显示状态
     */
    private boolean upScaleValueVisble = true;
    /**
     * 下部分刻度值区域的显示状态
     */
    private boolean downScaleLineVisble  = true;
    /**
     * 下部分刻度值区域的显示状态
     */
    private boolean downScaleValueVisble = true;
    /**
     *  标尺值的显示状态
     */
    private boolean scaleValueVisible;
    
    
    /**
     * 是否显示滑块
     */
    private boolean indicatorVisible;
    /**
     * 左边滑块图片
     */
    private Bitmap leftIndicatorBitmap;
    /**
     * 左边滑块的宽
     */
    private float leftIndicatorWidth;
    /**
     * 左边滑块的高
     */
    private float leftIndicatorHeight;
    /**
     * 左边滑块的方向
     */
    private float leftIndicatorDirection = DIRECTION_DOWN; //向下
    /**
     * 左边滑块的位置信息
     */
    private int   indicatorPosition ;
    /**
     * 左边滑块的X轴坐标
     */
    private float leftIndicatorXPositon;
    /**
     * 左边滑块的Y轴坐标
     */
    private float leftIndicatorYPostion;
    
    
    /**
     * 右边滑块图片
     */
    private Bitmap rightIndicatorBitmap;
    /**
     * 右边滑块的宽
     */
    private float rightIndicatorWidth;
    /**
     * 右边滑块的高
     */
    private float rightIndicatorHeight;
    /**
     * 右边滑块的方向
     */
    private float rightIndicatorDirection = DIRECTION_DOWN;
    /**
     * 右边滑块的X轴坐标
     */
    private float rightIndicatorXPositon;
    /**
     * 右边滑块的Y轴坐标
     */
    private float rightIndicatorYPostion;
    
    
    /**
     * 左边刻度的X轴坐标
     */
    private float leftScaleXPostion;
    /**
     * 右边刻度的X轴坐标
     */
    private float rightScaleXPostion;
    /**
     * 左边标线是否可滑动
     */
    private boolean leftScaleCanScroll;
    /**
     * 右边标线是否可滑动
     */
    private boolean rightScaleCanScroll;
    /**
     * 是否已交换位置
     */
    private boolean transposeEnable = false;
    /**
     * 对应标尺的差值
     */
    private float indicatorDifference = 2; 
    /**
     * 左边刻度值
     */
    private int leftScaleValue;
    /**
     * 右边刻度值
     */
    private int rightScaleValue;
    /**
     * 上次点击的滑块位置
     */
    private int lastClickIndicator = INDICATOR_RIGHT;
    
    

    /**
     * 标尺值移动的水平X轴坐标
     */
    private float scaleTipsXPosition;
    /**
     * 标尺值移动的水平Y轴坐标
     */
    private float scaleTipsYPosition;
    /**
     * 标尺值文字的Y轴坐标值
     */
    private float scaleTipsTextYPosition;
    /**
     * 标尺值图片显示状态
     */
    private boolean scaleTipsVisible = false;
    /**
     * 标尺值图片持续显示状态
     */
    private boolean scaleTipsKeepVisible = false;
    /**
     * 标尺值图片
     */
    private Bitmap scaleTipsBitmap;
    
    
    /**
     * Held so dip2px, sp2px and px2dip can read display metrics; each constructor assigns it
     * before initViewValue runs those conversions.
     */
    private Context context;
    /**
     *  设置最小标尺值
     */
    private float minScaleValue = 0;
    /**
     *  设置最大标尺值
     */
    private float maxtScaleValue = 100;
    /**
     *  想要显示的标尺值
     */
    private int[] customScaleValues = {5,10,15,20,25,40,60,80,100};
    /**
     *  标尺模式
     */
    private int selectMode = MODE_RANGE;
    /**
     *  标尺值显示方式
     */
    private int scaleValueShowStyle = STYLE_INT;
    
    /**
     * 修饰对象变化的监听器
     */
    private RangeBarOnChangeListener onChangeListener;
    /**
     * 该监听器作用于滑动操作
     */
    private RangeBarOnScrollListener onScrollListener;
    /**
     * 该监听器作用于点击操作
     */
    private RangeBarOnClickListener onClickListener;
    
    /**
     * All three constructors do the same two steps in the same order; attrs and defStyle go only
     * to the superclass.
     */
    public AdvancedRangeSeekBar(Context context) {
        super(context);
        // Must come before initViewValue, which calls dip2px and sp2px and so reads this field.
        this.context = context;
        initViewValue();
    }

    public AdvancedRangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViewValue();
    }

    public AdvancedRangeSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initViewValue();
    }

    /**
     * Loads the two thumb bitmaps and the tip bitmap and sets line and text sizes in pixels for
     * the current density. The bitmap sizes loaded here later set both the view height and the
     * inset of the ruler in onMeasure.
     */
    private void initViewValue() {
        leftIndicatorBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.seek_indicator_left);
        rightIndicatorBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.seek_indicator_right);
        scaleTipsBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.seek_indicator_current);
        
        // 连接背景线
        connectingBgLineWeight = dip2px(2);
        connectingBgLineColor = Color.parseColor("#CCCCCC");
        
        // 连接前景线
        connectingFgLineWeight = dip2px(2);
        connectingFgLineColor = Color.parseColor("#F05339");
        
        // 主标尺
        mainScaleLineWeight = dip2px(1);
        mainScaleLineHeight = dip2px(20);
        // Only used when customScaleValues is null; with the default custom array, the tick count
        // comes from the array length instead.
        mainScaleLineCount = 9;
        mainScaleLineColor = Color.parseColor("#CCCCCC");
        
        // 子标尺
        subScaleLineWeight = dip2px(1);
        subScaleLineHeight = dip2px(10);
        // Number of sub-tick intervals per main segment; subScaleLineSpace divides the main
        // spacing by it.
        subScaleLineCount = 5;
        subScaleLineColor = Color.parseColor("#CCCCCC");
        
        //刻度值区域
        scaleValueThickness = dip2px(1);
        scaleValueSize = sp2px(10);
        scaleValueColor = Color.BLACK;
    }

    public  int  px2dip(float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Inverse of dip2px, with the same round-half-up cast.
        return (int) (pxValue / scale + 0.5f);
    }

    public  int dip2px(float dipValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds a positive result to the nearest pixel; for
        // example, 2dp at density 2.75 gives 5.5 + 0.5 = 6.
        return (int) (dipValue * scale + 0.5f);
    }

    public  int sp2px(float spValue) {
        // Uses scaledDensity so text sizes follow the user's font scale, rounded like dip2px.
        final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (spValue * fontScale + 0.5f);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    	// The size recorded by super is overwritten by setMeasuredDimension below, so the parent's
    	// measure specs do not affect the final size.
    	super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    	
        // Width is the screen width from Env rather than the measure spec, and every x coordinate
        // below scales with it.
        width = Env.screenWidth;
        // Leaves room for the tick band, one thumb height above and below it, and two lines of
        // label text; for example, ticks 60px, thumbs 90px and text 30px give 60 + 180 + 60 = 300.
        height = (int)mainScaleLineHeight + leftIndicatorBitmap.getHeight() * 2 + (int)scaleValueSize * 2;
        
        // Thumb sizes are copied from the bitmaps here, before the compute calls below that use
        // them.
        leftIndicatorWidth = leftIndicatorBitmap.getWidth();
        leftIndicatorHeight = leftIndicatorBitmap.getHeight();
        
        rightIndicatorWidth = rightIndicatorBitmap.getWidth();
        rightIndicatorHeight = rightIndicatorBitmap.getHeight();
        
        connectingLineWidth = width - leftIndicatorWidth / 2.0f - rightIndicatorWidth / 2.0f;
        
        // The calls below depend on this order: the start and end x need the thumb width, the tick
        // y values need height, and computeSubScaleLineSpace divides the spacing that
        // computeMainScaleLineSpace has just set.
        computeConnectingLineStartXPoint();
        
        computeConnectingLineEndXPoint();
        
        
        computeMainScaleLineStartYPoint();
        
        computeMainScaleLineEndYPoint();
        
        computeMainScaleLineSpace();
        
        
        computeSubScaleLineStartYPoint();
        
        computeSubScaleLineEndYPoint();
        
        computeSubScaleLineSpace();
        
        computeUpScaleValueYPostion();
        
        computeDownScaleValueYPostion();
        
        // Thumb y positions are computed only here, so a direction or position set through the
        // setters applies from the next measure pass.
        computeLeftIndicatorYPostion();
        
        computeRightIndicatorYPostion();
        
        //起始默认值向上
        computeLeftScaleTipsXPosition();
        // Places the tip bitmap one text size, one thumb height and its own height above the top
        // of the tick band; height / 2 is integer division.
        scaleTipsYPosition = height / 2 - mainScaleLineHeight / 2.0f - (float)scaleValueSize - (float)leftIndicatorHeight - (float)scaleTipsBitmap.getHeight();
        // Same formula as height above, with the thumb height cast to int before doubling.
        int h = (int)mainScaleLineHeight + (int)leftIndicatorHeight * 2 + (int)scaleValueSize * 2;
        setMeasuredDimension(Env.screenWidth, h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
    	 
    	 // A new Paint is made on each draw and reconfigured before each group of shapes, so
    	 // stroke width, colour and text size must be set again before any added drawing.
    	 Paint mPaint = new Paint();
    	 mPaint.setAntiAlias(true);
    	 
    	// draw connecting background lines.
         mPaint.setStrokeWidth(connectingBgLineWeight);
         // The background line runs between the two inset ends at the vertical middle, under
         // everything drawn later.
         mPaint.setColor(connectingBgLineColor);
         // 绘制连接灰色背景线
         canvas.drawLine(connectingLineStartXPoint, height / 2, connectingLineEndXPoint, height / 2, mPaint);
         
         
         // draw main scale lines
         mPaint.setStrokeWidth(mainScaleLineWeight);
         mPaint.setColor(mainScaleLineColor);
         // Draws one more tick than there are labels: tick 0 at x = 0 is unlabeled, and tick k (k
         // ≥ 1) sits at k × mainScaleLineSpace under label k − 1. With 9 custom values and spacing
         // 108, the ticks are at 0, 108, …, 972.
         if(customScaleValues == null) {
        	 for(int index = 0; index < mainScaleLineCount + 1; index++) {
        		 // 主标尺
        		  canvas.drawLine(mainScaleLineSpace * index, mainScaleLineStartYPoint, mainScaleLineSpace * index, mainScaleLineEndYPoint, mPaint);
        	 }
         }else {
        	 for(int i = 0; i < customScaleValues.length + 1; i++) {
        		 // 主标尺
        		 canvas.drawLine(mainScaleLineSpace * i, mainScaleLineStartYPoint
				            , mainScaleLineSpace * i, mainScaleLineEndYPoint, mPaint);
        	 }
         }
        
         if(subScaleLineVisible) {
             // 子标尺
             mPaint.setStrokeWidth(subScaleLineWeight);
             mPaint.setColor(subScaleLineColor);
             // Recomputed from the current main spacing before use; with spacing 108 and 5 per
             // segment, it is 21.6.
             computeSubScaleLineSpace();
             if(customScaleValues == null) {
 	        	for(int i = 1; i < (mainScaleLineCount - 1) * 5; i++) {
 	   			    canvas.drawLine(mainScaleLineSpace + i*subScaleLineSpace , 
 	   			    		subScaleLineStartYPoint, mainScaleLineSpace + i*subScaleLineSpace, subScaleLineEndYPoint, mPaint);
 	   		    }
             }else {
            	 // Sub ticks start one step after the first labelled tick and stop one step short
            	 // of the last; with 9 values, i runs from 1 to 39, giving x from 129.6 to 950.4
            	 // for spacing 108.
            	 for(int i = 1; i < (customScaleValues.length - 1) * 5; i++) {
       			    canvas.drawLine(mainScaleLineSpace + i*subScaleLineSpace , 
       			    		subScaleLineStartYPoint, mainScaleLineSpace + i*subScaleLineSpace, subScaleLineEndYPoint, mPaint);
       		    }
             }
         }
         
         // 上部标尺值
         if(upScaleValueVisble) {
             mPaint.setStrokeWidth(scaleValueThickness);
             mPaint.setTextSize(scaleValueSize);
             mPaint.setColor(Color.BLACK);
             // Labels are right-aligned to their tick by subtracting the text width, so label i
             // ends at (i + 1) × mainScaleLineSpace. STYLE_INT truncates the computed value; with
             // max 100 and 9 ticks, the labels read 10, 20, …, 90.
             if(customScaleValues == null) {
          	 for(int i = 0;i < mainScaleLineCount; i++) {
	        		if(scaleValueShowStyle  == STYLE_INT) {
	            	 String mainScaleValue = ((int)computeMainScaleValue(i + 1)) + "";
	            	 float mainScaleValueWidth = StringUtils.computeTextWidth(mainScaleValue);
	            	 canvas.drawText(mainScaleValue, i * mainScaleLineSpace + mainScaleLineSpace - mainScaleValueWidth
		        			, upScaleValueYPostion, mPaint);
	        		}else {
	        			String mainScaleValue = computeMainScaleValue(i + 1) + "";
	             	    float mainScaleValueWidth = StringUtils.computeTextWidth(mainScaleValue);
	             	    canvas.drawText(mainScaleValue, i * mainScaleLineSpace + mainScaleLineSpace - mainScaleValueWidth
		        			, upScaleValueYPostion, mPaint);	
	        		}
	        	 }
             }else {
            	 for(int i = 0; i < customScaleValues.length; i++) {
            	     float mainScaleValueWidth = StringUtils.computeTextWidth(customScaleValues[i] + "");
            	     // Custom mode prints the array entries themselves, so scaleValueShowStyle has
            	     // no effect here.
            	     canvas.drawText(customScaleValues[i] + "", i * mainScaleLineSpace + mainScaleLineSpace - mainScaleValueWidth
	        			, upScaleValueYPostion, mPaint);
            	 }
             }
         }

         // 下部标尺值
         if(downScaleValueVisble) {
             // Same layout as the upper labels, drawn on the baseline below the tick band and in
             // scaleValueColor.
             mPaint.setStrokeWidth(scaleValueThickness);
             mPaint.setTextSize(scaleValueSize);
             mPaint.setColor(scaleValueColor);
             if(customScaleValues == null) {
          	    for(int i = 0;i < mainScaleLineCount; i++) {
	        	   if(scaleValueShowStyle  == STYLE_INT) {
		        	   String mainScaleValue = ((int)computeMainScaleValue(i + 1)) + "";
		        	   float mainScaleValueWidth = StringUtils.computeTextWidth(mainScaleValue);
		        	   canvas.drawText(mainScaleValue, i * mainScaleLineSpace + mainScaleLineSpace - mainScaleValueWidth
		        			, downScaleValueYPostion, mPaint);
	        	   }else {
	        		   String mainScaleValue = computeMainScaleValue(i + 1) + "";
		        	   float mainScaleValueWidth = StringUtils.computeTextWidth(mainScaleValue);
		        	   canvas.drawText(mainScaleValue, i * mainScaleLineSpace + mainScaleLineSpace - mainScaleValueWidth
		        			, downScaleValueYPostion, mPaint);
	        	   }
        	    }
             }else {
            	 for(int i = 0; i < customScaleValues.length; i++) {
            		 float mainScaleValueWidth = StringUtils.computeTextWidth(customScaleValues[i] + "");
            	     canvas.drawText(customScaleValues[i] + "", i * mainScaleLineSpace + mainScaleLineSpace - mainScaleValueWidth
		        			, downScaleValueYPostion, mPaint);
            	 }
             }
         }
         
         
         // 绘制前景线
         mPaint.setStrokeWidth(connectingFgLineWeight);
         mPaint.setColor(connectingFgLineColor);
         // The highlighted stretch is drawn straight from the two pixel positions, so it moves as
         // soon as onTouchEvent changes them and calls invalidate.
         canvas.drawLine(leftScaleXPostion, height / 2, rightScaleXPostion, height / 2, mPaint);
         
         // 左边Indicator
         computeLeftIndicatorXPositon();
         // The thumb x is refreshed from leftScaleXPostion before drawing, because touch handling
         // changes only the scale position.
         canvas.drawBitmap(leftIndicatorBitmap, leftIndicatorXPositon, leftIndicatorYPostion,mPaint);
         mPaint.setColor(Color.parseColor("#ffffff"));
         mPaint.setTextSize(sp2px(10));
         
         // The value printed on the thumb is derived from its pixel position on every draw, not
         // read from leftScaleValue. The text is centred horizontally with measureText, and its
         // baseline sits half a text size below the bitmap's middle, so it appears roughly
         // centred.
         int tmpLValue = computeScale2Value(leftScaleXPostion);
         // This digit-count estimate is used only for the tip text further down.
         float tmpLValueWidth = computeScaleValueWidth(tmpLValue, sp2px(10));
         canvas.drawText(tmpLValue + "", leftIndicatorXPositon + leftIndicatorWidth/2.0f - mPaint.measureText(tmpLValue + "")/2.0f, leftIndicatorYPostion + leftIndicatorHeight/2.0f + scaleValueSize/2.0f , mPaint);
         
         
         // 右边Indicator
         computeRightIndicatorXPositon();
         canvas.drawBitmap(rightIndicatorBitmap, rightIndicatorXPositon, rightIndicatorYPostion,mPaint);
         mPaint.setColor(Color.parseColor("#ffffff"));
         mPaint.setTextSize(sp2px(10));
         int tmpRValue = computeScale2Value(rightScaleXPostion);
         float tmpRValueWidth = computeScaleValueWidth(tmpRValue, sp2px(10));
         
          //当取值为100以上时，显示100+
         String tmpRValueStr = "";
         // With custom values, a position past the last tick converts to the last entry plus one
         // (101 for the default array) and is shown as the fixed text "100+"; any value up to the
         // last entry is printed as a number.
         if ( tmpRValue > customScaleValues[customScaleValues.length-1] ) 
         {
        	         tmpRValueStr = "100+";
         }
         else
         {
        	         tmpRValueStr = tmpRValue + "";
         }
         canvas.drawText(tmpRValueStr, rightIndicatorXPositon + rightIndicatorWidth/2.0f - mPaint.measureText(tmpRValueStr)/2.0f, rightIndicatorYPostion + rightIndicatorHeight/2.0f + scaleValueSize/2.0f, mPaint);
         
         // scale tips
         if(scaleTipsVisible) {
        	 // The tip is drawn only when scaleTipsVisible is set. In keep-visible mode it sits
        	 // over whichever thumb was pressed last, aligned to that thumb's left edge; otherwise
        	 // it is drawn only while a thumb is being dragged, at scaleTipsXPosition.
        	 if(scaleTipsKeepVisible) {
        		 //保持显示状态
        		 if(lastClickIndicator == INDICATOR_LEFT) {
	        		 canvas.drawBitmap(scaleTipsBitmap, leftIndicatorXPositon, scaleTipsYPosition, mPaint);
	                 mPaint.setColor(Color.WHITE);
	                 canvas.drawText( computeScale2Value(leftScaleXPostion) +"", leftScaleXPostion - scaleValueSize / 2.0f, upScaleValueYPostion - leftIndicatorHeight / 2.0f - scaleValueSize / 2.0f,mPaint);
        		 }else {
        			 canvas.drawBitmap(scaleTipsBitmap, rightIndicatorXPositon, scaleTipsYPosition, mPaint);
	                 mPaint.setColor(Color.WHITE);
	                 canvas.drawText(computeScale2Value(rightScaleXPostion) +"", rightScaleXPostion - scaleValueSize / 2.0f, upScaleValueYPostion - rightIndicatorHeight / 2.0f - scaleValueSize / 2.0f,mPaint);
        		 }
        	 }else {
	        	 //不保持显示状态
	             if(leftScaleCanScroll) {
	            	 canvas.drawBitmap(scaleTipsBitmap, scaleTipsXPosition, scaleTipsYPosition, mPaint);
		             mPaint.setColor(Color.WHITE);
		             computeLeftScaleTipsXPosition();
		        
		             // The tip text's x uses the digit-count estimate from computeScaleValueWidth
		             // rather than measureText.
		             canvas.drawText(computeScale2Value(leftScaleXPostion) +"", leftScaleXPostion - tmpLValueWidth / 2.0f, upScaleValueYPostion - leftIndicatorHeight / 2.0f - scaleValueSize / 2.0f - scaleTipsBitmap.getHeight() + scaleValueSize, mPaint);
	             }else if(rightScaleCanScroll) {
	            	 canvas.drawBitmap(scaleTipsBitmap, scaleTipsXPosition, scaleTipsYPosition, mPaint);
		             mPaint.setColor(Color.WHITE);
		             computeRightScaleTipsXPosition();
		             canvas.drawText(computeScale2Value(rightScaleXPostion) +"", rightScaleXPostion - tmpRValueWidth / 2.0f, upScaleValueYPostion - rightIndicatorHeight / 2.0f - scaleValueSize / 2.0f - scaleTipsBitmap.getHeight() + scaleValueSize, mPaint);
	             }
        	 }
         }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
         // Coordinates are view-local, the same space in which every stored position is kept.
         float xPostion = event.getX();
         float yPostion = event.getY();
         float tempLeftScaleXPosition = 0;
         float tempRightScaleXPosition = 0;
         int region;
         switch (event.getAction()) {
             case MotionEvent.ACTION_DOWN:
                 // A press arms dragging for each thumb whose bitmap rectangle contains it. The
                 // two tests are independent, so when the thumbs overlap, both flags are set, both
                 // thumbs move on ACTION_MOVE, and the right thumb becomes lastClickIndicator.
                 if(xPostion >= leftIndicatorXPositon && xPostion <= leftIndicatorXPositon + leftIndicatorWidth 
                 		&& yPostion >= leftIndicatorYPostion && yPostion < leftIndicatorYPostion + leftIndicatorHeight) {
                     leftScaleCanScroll = true;
                     lastClickIndicator = INDICATOR_LEFT;
                 }if(xPostion >= rightIndicatorXPositon && xPostion <= rightIndicatorXPositon + rightIndicatorWidth
                		 && yPostion >= rightIndicatorYPostion && yPostion < rightIndicatorYPostion + rightIndicatorHeight) {
                	 rightScaleCanScroll = true;
                	 lastClickIndicator = INDICATOR_RIGHT;
                }
                 // A press inside the tick band selects a whole segment, whether or not a thumb
                 // was hit. Example: spacing 108 and x = 250 give region 2, left 216 and right
                 // 324, which convert to 10 and 15 with the default array.
                 if(yPostion >= (height / 2 - mainScaleLineHeight / 2.0f) && yPostion <= (height / 2 + mainScaleLineHeight / 2.0f)) {
                	 region = (int)(xPostion / mainScaleLineSpace);
                	 tempLeftScaleXPosition  = region * mainScaleLineSpace;
              	     tempRightScaleXPosition = tempLeftScaleXPosition + mainScaleLineSpace;
              	     // 点击两个滑动按钮之间
              	     if((tempLeftScaleXPosition == leftScaleXPostion) && (tempRightScaleXPosition == rightScaleXPostion)) {
              	    	 
              	     }else {
              	    	 // 左边不超出连接线起点
                	     if(tempLeftScaleXPosition < connectingLineStartXPoint) {
                		    // Segment 0 starts at x = 0, left of the line's inset start, so it is
                		    // pulled in to connectingLineStartXPoint; likewise, the last segment's
                		    // right end is clamped to connectingLineEndXPoint.
                		    tempLeftScaleXPosition = connectingLineStartXPoint;
                	     }
                	     leftScaleXPostion = tempLeftScaleXPosition;
              	    	 // 右边不超出连接线终点
              	    	 if(tempRightScaleXPosition > connectingLineEndXPoint) {
             	    		tempRightScaleXPosition = connectingLineEndXPoint;
              	    	 }
	              	    rightScaleXPostion = tempRightScaleXPosition;
              	     
	              	    // onClick gets values converted back from the new positions;
	              	    // leftScaleValue and rightScaleValue are updated later, on ACTION_UP.
	              	    if(onClickListener != null)
	              	    onClickListener.onClick(computeScale2Value(leftScaleXPostion), computeScale2Value(rightScaleXPostion));
	              	    invalidate();
              	     }
            	 }
                 break;
             case MotionEvent.ACTION_MOVE:
                 // Left drag: a move left of the line start is rejected by returning false,
                 // without changing any position.
                 if(leftScaleCanScroll) {
                	 if(xPostion < connectingLineStartXPoint) {
                		 return false;
                	 }
                	 
                	 // 判断Indicator位置是否交换
                	 if(transposeEnable) {
                		 // transposeEnable starts false; when set, this branch only reports the
                		 // current values and redraws, without moving either thumb.
                		 if(onScrollListener != null)
                		 onScrollListener.onScroll(computeScale2Value(leftScaleXPostion), computeScale2Value(rightScaleXPostion), computeScale2Value(xPostion), xPostion);
                		 invalidate();
                	 }
                	 
                	 
                	 // Moves beyond the largest value are ignored; with custom values, the stretch
                	 // past the final tick converts to last + 1 and so is rejected.
                	 if(transposeEnable == false) {
                		 // 判断xPosition是否大于支持的最大刻度
                		 if(computeScale2Value(xPostion) <= this.getMaxtScaleValue()) {
                			 // 保持两个滑块之间的最小差值
                			 if((computeScale2Value(rightScaleXPostion) - computeScale2Value(xPostion)) <=  indicatorDifference){
                    			 // Keeps the right thumb at least indicatorDifference above the
                    			 // left one by pushing it ahead; a left x past the right one gives
                    			 // a negative difference, so this also stops the thumbs from
                    			 // crossing. Example: left dragged to 14 with right at 15 gives 1
                    			 // ≤ 2, so right moves to the x of 16, which is 3 × 108 + 21.6 =
                    			 // 345.6.
                    			 rightScaleXPostion = computeValue2Scale(computeScale2Value(xPostion) + indicatorDifference);
                    			 if(rightScaleXPostion > connectingLineEndXPoint){
                    				 rightScaleXPostion = connectingLineEndXPoint;
                    			 }
                    		}
                			 if(onScrollListener != null)
                			 onScrollListener.onScroll(computeScale2Value(xPostion), computeScale2Value(rightScaleXPostion), computeScale2Value(xPostion), xPostion);
                			 // The listener is called before leftScaleXPostion changes, so it
                			 // receives the new value through computeScale2Value(xPostion) as its
                			 // first and third argument.
                			 leftScaleXPostion = xPostion;
                			 invalidate();
                		 }
                	 }
                 }
                 // Runs after the left branch, so with both flags armed, the right thumb follows
                 // the same x. Positions in the first segment convert to 0 with custom values,
                 // below the minimum of 5, so this thumb cannot be dragged into that segment.
                 if(rightScaleCanScroll) {
                	 // Mirrors the left check: moves past the right inset are rejected by
                	 // returning false.
                	 if(xPostion > width - rightIndicatorWidth / 2.0f) {
                		 return false;
                	 }
                	 
                	 if(transposeEnable) {
                		 if(onScrollListener != null)
                    	 onScrollListener.onScroll(computeScale2Value(leftScaleXPostion), computeScale2Value(rightScaleXPostion), computeScale2Value(xPostion), xPostion);
                    	 invalidate();
                	 }
                	 
                	 // 没有交换Indicator位置
                	 if(transposeEnable == false) {
                		 // 判断xPosition是否大于支持的最小刻度
                		 if(computeScale2Value(xPostion) >= this.getMinScaleValue()) {
                			// 保持两个滑块之间的最小差值
                			 if((computeScale2Value(xPostion) - computeScale2Value(leftScaleXPostion)) <= (indicatorDifference) ){
                    			 // Pushes the left thumb at least indicatorDifference below the
                    			 // right one and clamps it to the line start. Example: right
                    			 // dragged to 6 gives computeValue2Scale(4); 4 is below the first
                    			 // custom value 5, so left lands on connectingLineStartXPoint.
                    			 leftScaleXPostion = computeValue2Scale(computeScale2Value(xPostion) - indicatorDifference);
                    			 if(leftScaleXPostion < connectingLineStartXPoint){
                    				 leftScaleXPostion = connectingLineStartXPoint;
                    			 }
                    		}
                			 // The listener here is called after rightScaleXPostion is set, with
                			 // the pushed left value.
                			 rightScaleXPostion = xPostion;
                			 if(onScrollListener != null)
                			 onScrollListener.onScroll(computeScale2Value(leftScaleXPostion), computeScale2Value(xPostion), computeScale2Value(xPostion), xPostion);
                			 invalidate();
                		 }
                	 }
                 }

                 break;
             case MotionEvent.ACTION_UP:
                 // Release disarms both thumbs and stores the final values that the getters
                 // return.
                 leftScaleCanScroll  = false;
                 rightScaleCanScroll = false;
                 leftScaleValue = computeScale2Value(leftScaleXPostion);
                 rightScaleValue = computeScale2Value(rightScaleXPostion);
                 if(onScrollListener != null)
                 onScrollListener.onScrollFinished(computeScale2Value(leftScaleXPostion), computeScale2Value(rightScaleXPostion));
                 break;
             default:
                 break;
         }
         // Returning true consumes the gesture, so later move and release events keep arriving at
         // this view.
         return true;

    }

    /**
     * The line starts half a thumb in from the left edge, so a thumb centred on the start has its
     * left edge at x = 0.
     */
    private void computeConnectingLineStartXPoint() {
    	connectingLineStartXPoint = leftIndicatorWidth / 2.0f;
    }
    
    /**
     * Mirrors the start, using the left thumb width for the right-hand inset as well.
     */
    private void computeConnectingLineEndXPoint() {
    	connectingLineEndXPoint =  width - leftIndicatorWidth / 2.0f;
    }
    
    /**
     * The tick band is centred on height / 2, which is integer division of the int height.
     */
    private void computeMainScaleLineStartYPoint() {
    	mainScaleLineStartYPoint = height / 2 - mainScaleLineHeight / 2.0f;
    }
    
    private void computeMainScaleLineEndYPoint() {
    	mainScaleLineEndYPoint = height / 2 + mainScaleLineHeight / 2.0f;
    }
    
    // compute first range sub scale width
    private float computeFirstRangSubScaleWidth() {
    	// Pixels per value unit in the first segment, used only without custom values. That
    	// segment is shortened by the start inset, so it has its own rate: spacing 108, inset 30,
    	// max 100 and 9 ticks give (108 − 30) / 10 = 7.8 px per unit.
    	return (mainScaleLineSpace - connectingLineStartXPoint) / (maxtScaleValue / (mainScaleLineCount + 1));
    }
    
    // compute first range scale value
    private float computeFirstRangScaleValue(float scaleXposition) {
    	// Custom mode maps the whole first segment to 0, below the first entry. Otherwise the
    	// value is (x − inset) / px per unit, so with the numbers above, x = 69 gives (69 − 30) /
    	// 7.8 = 5.
    	if(customScaleValues != null) {
    		return 0;
    	}else {
    		return (scaleXposition - connectingLineStartXPoint) / computeFirstRangSubScaleWidth();
    	}
    }
    
    // compute normal range scale value
    private float computeNormalRangeScaleValue(float scaleXPosition) {
    	float scaleValue = 0;
    	if(customScaleValues != null) {
    		// rangeIndex is at least 1 here, because computeScale2Value only calls this for x ≥
    		// mainScaleLineSpace, so rangeIndex − 1 is a valid index. At or past the last tick,
    		// the last entry is returned.
    		int rangeIndex = (int)(scaleXPosition / mainScaleLineSpace);
    		if(rangeIndex >= customScaleValues.length) {
    			scaleValue = customScaleValues[customScaleValues.length - 1];
    		}else {
    			int mainScaleValue = customScaleValues[rangeIndex - 1];
       		    // Within segment k, the value is entry k − 1 plus whole units at that segment's
       		    // own rate: with spacing 108, x = 350 gives k = 3, base 15, 108 / 5 = 21.6 px per
       		    // unit and 26 / 21.6 → 1, so 16.
       		    float subScaleSpace = mainScaleLineSpace / (customScaleValues[rangeIndex] - customScaleValues[rangeIndex - 1]);
       		    float mainScaleCutSpace = scaleXPosition % mainScaleLineSpace;
       		    int subScaleValue = (int)(mainScaleCutSpace / subScaleSpace);
       		    scaleValue = mainScaleValue + subScaleValue;
    		}
    	}else {
    		// Without custom values, the mapping is linear from x = 0, with max / (count + 1)
    		// units per segment.
    		scaleValue = scaleXPosition / mainScaleLineSpace * (maxtScaleValue / (mainScaleLineCount + 1));
    	}
    	return  scaleValue;
    }
    
    // compute end range sub scale width
    private float computeEndRangSubScaleWidth() {
    	// Mirrors computeFirstRangSubScaleWidth for the last segment, which is shortened by the
    	// right inset (width − connectingLineEndXPoint).
    	return (mainScaleLineSpace - (width - connectingLineEndXPoint)) / (maxtScaleValue / (mainScaleLineCount + 1));
    }
    
    // compute end range scale value
    private float computeEndRangScaleValue(float scaleXposition) {
    	float value = 0;
    	
    	if(customScaleValues != null) {
    		// Custom mode reports anything in the end range as the last entry plus one, 101 for
    		// the default array, which onDraw shows as "100+".
    		value = customScaleValues[customScaleValues.length - 1] + 1;
    	}else {
    	    // other is the value at the last tick, and the rest is added at the end segment's own
    	    // rate. With width 1080, spacing 108, end at 1050 and 7.8 px per unit, x = 1050 gives
    	    // (1050 − 972) / 7.8 + 90 = 100, the maximum.
    	    float other = (maxtScaleValue / (mainScaleLineCount + 1)) * mainScaleLineCount;
        	value = (scaleXposition - mainScaleLineSpace * mainScaleLineCount) / computeEndRangSubScaleWidth() + other;
    	}
    	return value;
    }
    
    private void computeMainScaleLineSpace() {
    	if(customScaleValues == null) {
    		// width and the divisor are both int, so the division truncates before the result is
    		// stored as float: 1080 / 10 = 108, and 1085 / 10 is also 108, leaving the remainder
    		// unused at the right.
    		mainScaleLineSpace = width / (mainScaleLineCount + 1);
    	}else {
    		mainScaleLineSpace = width / (customScaleValues.length + 1);
    	}
    }
    
    private void computeSubScaleLineStartYPoint() {
    	subScaleLineStartYPoint = height / 2 - subScaleLineHeight / 2.0f;
    }
    
    private void computeSubScaleLineEndYPoint() {
    	subScaleLineEndYPoint = height / 2 + subScaleLineHeight / 2.0f;
    }
    
    /**
     * Sub-tick spacing; needs mainScaleLineSpace to be set first.
     */
    private void computeSubScaleLineSpace() {
    	subScaleLineSpace = mainScaleLineSpace / subScaleLineCount;
    }
    
    private float computeMainScaleValue(int mainScaleIndex) {
    	// Value of the main tick with the given 1-based index in non-custom mode; with max 100 and
    	// 9 ticks, index 1 gives 10 and index 9 gives 90.
    	float value = mainScaleIndex * (maxtScaleValue / (mainScaleLineCount + 1));
    	return value;
    }
    
    /**
     * Converts a pixel x into a value by picking one of three ranges: the first segment, the end
     * range, or anything between. Each range helper returns a float, which is truncated toward
     * zero here.
     */
    private int computeScale2Value(float scaleXPosition) {
    	int scaleValue = 0;
    	if(scaleXPositionInFirstRange(scaleXPosition)) scaleValue = (int)computeFirstRangScaleValue(scaleXPosition);
    	else if(scaleXPositionInEndRange(scaleXPosition)) scaleValue = (int)computeEndRangScaleValue(scaleXPosition);
    	else scaleValue = (int)computeNormalRangeScaleValue(scaleXPosition);
    	return scaleValue;
    }
    
    /**
     * Converts a value back to a pixel x. Without custom values, it is a plain linear map over the
     * full width: (1080 / 100) × 50 = 540.
     */
    private float computeValue2Scale(float scaleValue) {
    	if(customScaleValues == null) {
    		return (width / maxtScaleValue) * scaleValue;
    	}
    	
    	// Values outside the custom entries snap to the line's inset ends, and the last entry maps
    	// exactly onto the last labelled tick, length × spacing (972 for the default array and
    	// spacing 108).
    	if(scaleValue < customScaleValues[0]) {
    		return connectingLineStartXPoint;
    	}else if(scaleValue > customScaleValues[customScaleValues.length - 1]) {
    		return connectingLineEndXPoint;
    	}else if(scaleValue == customScaleValues[customScaleValues.length - 1]) {
    		return customScaleValues.length * mainScaleLineSpace;
    	}else {
    		float mainScaleXPoint = 0.0f;
    		float mainScaleValue = 0.0f;
    		float subScaleXPoint = 0.0f;
    		float subScaleValue = 0.0f;
    		int lIndex = 0;
    		// Finds the segment i with entry i ≤ value < entry i + 1; for the last i, rIndex stays
    		// i, so the test fails there and only the branches above handle the last entry. This
    		// search relies on the entries being in ascending order.
    		for(int i = 0; i < customScaleValues.length; i++) {
    			int rIndex = i;
            	if(i < customScaleValues.length - 1) rIndex = rIndex + 1;
            	if((scaleValue >= customScaleValues[i]) && (scaleValue < customScaleValues[rIndex])) {
            		mainScaleXPoint = (i + 1) * mainScaleLineSpace;
            		mainScaleValue = customScaleValues[i];
            		lIndex = i;
            		break;
            	}
    		}
    		subScaleValue = scaleValue - mainScaleValue;
    		// The offset inside the segment is the value difference times the segment's pixels per
    		// unit; value 16 lies in [15, 20) at i = 2, giving 3 × 108 + 21.6 × 1 = 345.6.
    		subScaleXPoint = ((mainScaleLineSpace / (customScaleValues[lIndex+1] - customScaleValues[lIndex])) * subScaleValue);
    		return mainScaleXPoint + subScaleXPoint;
    	}
    }
    
    
    // scale xPosition in first range
    private boolean scaleXPositionInFirstRange(float scaleXPosition) {
    	// The first range is everything left of the first labelled tick, including the inset.
    	return (scaleXPosition) < mainScaleLineSpace;
    }
    
    // scale xPosition in end range
    private boolean scaleXPositionInEndRange(float scaleXPosition) {
    	if(customScaleValues == null) {
    		return  (scaleXPosition) > (mainScaleLineSpace * mainScaleLineCount);
    	}else {
    		// In custom mode the end range starts one pixel past the last labelled tick, so the
    		// tick itself (972 with spacing 108) still converts to the last entry, and only x >
    		// 973 reads as beyond it.
    		return ((scaleXPosition) > (mainScaleLineSpace * customScaleValues.length) + 1);
    	}
    }
    
    
    private void computeUpScaleValueYPostion() {
    	// The label baseline sits a quarter text size above the top of the tick band; drawText
    	// positions text by its baseline, so the glyphs extend upward from here.
    	upScaleValueYPostion = height / 2 - mainScaleLineHeight / 2.0f - scaleValueSize  / 4.0f;
    }
    
    
    private void computeDownScaleValueYPostion() {
    	// The baseline is one full text size below the tick band, so the label glyphs fit between
    	// the band and the baseline.
    	downScaleValueYPostion = height / 2 + mainScaleLineHeight / 2.0f + scaleValueSize;
    }
    
    private void  computeLeftIndicatorXPositon() {
    	// Centres the thumb bitmap on the scale position; called from onDraw because the scale
    	// position changes on touch.
    	leftIndicatorXPositon = leftScaleXPostion - leftIndicatorWidth / 2.0f;
    }
    
    private void computeLeftScaleTipsXPosition() {
    	// Centres the tip bitmap on the left thumb's scale position; getWidth() / 2 is integer
    	// division.
    	scaleTipsXPosition = leftScaleXPostion - scaleTipsBitmap.getWidth() / 2;
    }
    
    private void computeRightScaleTipsXPosition() {
    	scaleTipsXPosition = rightScaleXPostion - scaleTipsBitmap.getWidth() / 2;
    }
    
    private void computeLeftIndicatorYPostion() {
    	// Upward placements end the bitmap at the line, at the top of the tick band or above the
    	// upper labels; downward placements start it just below the line, below the band or below
    	// the lower labels. If indicatorPosition matches none of the three constants, the y keeps
    	// its previous value.
    	if(leftIndicatorDirection == DIRECTION_UP) {
    		// 向上
    		
    		// 滑块位于连接线后面
    		if(indicatorPosition == POSTION_CONNECTING_BEHIND) {
    			leftIndicatorYPostion = height / 2 - leftIndicatorBitmap.getHeight();
    		}
    		
    		// 滑块位于刻度线后面
    		else if(indicatorPosition == POSITION_MAIN_SCALE_LINE_BEHIND) {
    			leftIndicatorYPostion = height / 2 - mainScaleLineHeight / 2.0f - leftIndicatorBitmap.getHeight();
    		}
    		
    		// 滑块位于刻度值后面
    		else if(indicatorPosition == POSITON_SCALE_VALUE_BEHIND) {
    			leftIndicatorYPostion = height / 2 - mainScaleLineHeight / 2.0f - scaleValueSize - leftIndicatorBitmap.getHeight();
    		}
    	}else {
    		// 向下
    		
    		// 滑块位于连接线后面
    		if(indicatorPosition == POSTION_CONNECTING_BEHIND) {
    			leftIndicatorYPostion = height / 2 + connectingFgLineWeight / 2.0f;
    		}
    		
    		// 滑块位于刻度线后面
    		else if(indicatorPosition == POSITION_MAIN_SCALE_LINE_BEHIND) {
    			leftIndicatorYPostion = height / 2 + mainScaleLineHeight / 2.0f;
    		}
    		
    		// 滑块位于刻度值后面
    		else if(indicatorPosition == POSITON_SCALE_VALUE_BEHIND) {
    			leftIndicatorYPostion = height / 2 + mainScaleLineHeight / 2.0f + scaleValueSize;
    		}
    	}
    }
    
    /**
     * Same centring as the left thumb.
     */
    private void computeRightIndicatorXPositon() {
    	rightIndicatorXPositon = rightScaleXPostion - rightIndicatorWidth / 2.0f;
    }
    
    private void computeRightIndicatorYPostion() {
    	// Unlike the left thumb, the right thumb's y ignores indicatorPosition and always uses the
    	// label-area placement for its direction.
    	if(rightIndicatorDirection == DIRECTION_UP) {
    		rightIndicatorYPostion = height / 2 - mainScaleLineHeight / 2.0f - scaleValueSize - rightIndicatorBitmap.getHeight();
    	}else {
    		rightIndicatorYPostion = height / 2 + mainScaleLineHeight / 2.0f + scaleValueSize;
    	}
    }
    
    /**
     * Estimates text width as one text size per decimal digit instead of measuring the string: 15
     * at size 30 gives 60. Values of 10000 or more return 0, and negative values count as one
     * digit.
     */
    private float computeScaleValueWidth(float scaleValue, float scaleValueSize) {
    	
    	if (scaleValue < 10) {
    		// 个位数
    		return scaleValueSize;
    	}else if(scaleValue < 100) {
    		// 十位数
    		return scaleValueSize * 2;
    	}else if(scaleValue < 1000) {
    		// 百位数
    		return scaleValueSize * 3;
    	}else if(scaleValue < 10000) {
    		// 千为数
    		return scaleValueSize * 4;
    	}else {
    		return 0.0f;
    	}
    
    }

    
    
    /****************  修饰对象变化的监听器 *****************/
    
    /**
     * 该监听器作用于滑动事件
     * @param onScrollListener
     */
    public void setOnScrollListener(RangeBarOnScrollListener onScrollListener) {
    	// The listener is called on every accepted drag step with the live values and x, and its
    	// onScrollFinished on release.
    	this.onScrollListener = onScrollListener;
    }
    
    /**
     * onChangeListener is notified only from the two delayed setters below, not from touch.
     */
    public void setRangeBarOnChangeListener(RangeBarOnChangeListener rangeBarOnChangeListener) {
    	this.onChangeListener = rangeBarOnChangeListener;
    }
    
    /**
     * Notified when a tap in the tick band selects a new segment.
     */
    public void setRangeBarOnClickListener(RangeBarOnClickListener rangeBarOnClickListener) {
      this.onClickListener = rangeBarOnClickListener;
    }
    
    
    
    
    /****************  下面的都是公开的对象属性方法  ****************/
    
    /**
     * 设置主标尺线的可见性
     * @param visible
     */
    public void setMainScaleLineVisible(boolean visible) {
        this.mainScaleLineVisible = visible;
    }
    
    /**
     * 设置子标尺线的可见性
     * @param visible
     */
    public void setSubScaleLineVisible(boolean visible) {
    	// onDraw reads this on the next draw; no invalidate is issued here.
    	this.subScaleLineVisible = visible;
    }
    
    /**
     * 设置上方标尺刻度区域的可见性
     * @param visible
     */
    public void setUpScaleLineVisble(boolean visible) {
    	// Writes upScaleValueVisble, the flag onDraw checks before drawing the upper labels.
    	this.upScaleValueVisble = visible;
    }
    
    /**
     * 设置下方标尺刻度区域的可见性
     * @param visible
     */
    public void setDownScaleValueVisble(boolean visible) {
    	this.downScaleValueVisble = visible;
    }
    
    /**
     * 设置刻度值区域的可见性
     * @param visible
     */
    public void setScaleValueVisible(boolean visible) {
    	this.scaleValueVisible = visible;
    }
    
    /**
     * 设置上方标尺刻度区域的可见性
     * @param visible
     */
    public void setUpScaleValueVisble(boolean visible) {
    	this.upScaleValueVisble = visible;
    }
    
    /**
     * 设置下方标尺刻度区域的可见性
     * @param visible
     */
    public void setDownScaleLineVisble(boolean visible) {
    	// Writes downScaleValueVisble, the flag onDraw checks before drawing the lower labels.
    	this.downScaleValueVisble = visible;
    }
    
    /**
     * 设置 indicator 的可见性
     * @param visible
     */
    public void setIndicatorVisible(boolean visible) {
    	this.indicatorVisible = visible;
    }
    
    
    /**
     * 设置滑块Indicator的位置信息
     * @param position
     */
    public void setIndicatorPosition(int position) {
    	// Invalidates the view, but onDraw reuses the y stored by the last onMeasure, so the new
    	// position shows after the next measure pass.
    	indicatorPosition = position;
    	invalidate();
    }
    
    
    /**
     * 设置左边indicator的方向
     * @param direction
     */
    public void setLeftIndicatorDirection(int direction) {
    	// Read only by computeLeftIndicatorYPostion during onMeasure.
    	this.leftIndicatorDirection = direction;
    }
    
    
    /**
     * 设置右边indicator的方向
     * @param direction
     */
    public void setRightIndicatorDirection(int direction) {
    	this.rightIndicatorDirection = direction;
    }
    
    
    /**
     * 获取左边标尺值
     * @return
     */
    public int getLeftScaleValue() {
    	// Returns the value stored at the last ACTION_UP or setter call, not the position during a
    	// drag.
    	return this.leftScaleValue;
    }

    /**
     * 设置左边标尺值
     * @param leftScaleValue
     */
    public  void setLeftScaleValue(final float leftScaleValue) {
    	  long delayTime = 10;
    	  // The update runs on the view's message queue after a 10 ms delay, so a get right after
    	  // this call still returns the old value.
    	  postDelayed(new Runnable() {
              @Override
              public void run() {
        	      // The pixel position comes from computeValue2Scale, which uses the layout from
        	      // onMeasure; the stored int is the truncated argument, not a value read back
        	      // from the position.
        	      leftScaleXPostion  = computeValue2Scale(leftScaleValue);
        	      AdvancedRangeSeekBar.this.leftScaleValue = (int)leftScaleValue;
        	      invalidate();
        	      if(onChangeListener != null) {
        	         // The right value passed along is converted from the current right position.
        	         onChangeListener.onLeftChange((int)leftScaleValue, computeScale2Value(rightScaleXPostion));
        	      }
              }
          }, delayTime);
    }
    
    /**
     * 获取右边标尺值
     * @return
     */
    public int getRightScaleValue() {
    	// Like getLeftScaleValue, this reflects the last release or setter call.
    	return this.rightScaleValue;
    }
    
    
    /**
     * 设置右边标尺值
     * @param rightScaleValue
     */
    public  void setRightScaleValue(final float rightScaleValue) {
  	   long delayTime = 10;
    	// Mirrors setLeftScaleValue for the right thumb, with the same 10 ms delay and truncation.
    	postDelayed(new Runnable() {
              @Override
              public void run() {
        	      rightScaleXPostion = computeValue2Scale(rightScaleValue);
        	      AdvancedRangeSeekBar.this.rightScaleValue = (int)rightScaleValue;
        	      invalidate();
        	      if(onChangeListener != null) {
        	         onChangeListener.onRightChange(computeScale2Value(leftScaleXPostion), (int)rightScaleValue);
        	      }
              }
          }, delayTime);
    }
    
    /**
     * 获取最小标尺值
     * @return
     */
    public float getMinScaleValue() {
    	// With customScaleValues set, the first entry is returned and minScaleValue is ignored;
    	// right-thumb drags are checked against this.
    	return customScaleValues != null ? customScaleValues[0] : this.minScaleValue;
    }
    
    /**
     * 设置最小标尺值
     * @param minScaleValue
     */
    public void setMinScaleValue(float minScaleValue) {
    	// Only affects behaviour when customScaleValues is null.
    	this.minScaleValue = minScaleValue;
    }
    
    /**
     * 获取最大标尺值
     * @return
     */
    public float getMaxtScaleValue() {
    	// Likewise, the last custom entry overrides maxtScaleValue; left-thumb drags are checked
    	// against this.
    	return customScaleValues != null ? customScaleValues[customScaleValues.length - 1] :this.maxtScaleValue;
    }
    
    /**
     * 设置最大标尺值
     * @param maxtScaleValue
     */
    public void setMaxtScaleValue(float maxtScaleValue) {
    	// maxtScaleValue also sets the non-custom rates used by computeMainScaleValue, the range
    	// converters and computeValue2Scale, but nothing here re-measures or redraws.
    	this.maxtScaleValue = maxtScaleValue;
    }
}
