/*
 * A custom view that stacks three bitmaps. A background is stretched to fill the view. A picture
 * is drawn over it with SRC_IN, so it shows only where the background is opaque. A frame is drawn
 * on top. The picture's placement lives in mMatrix, which the setters and onSizeChanged reset to
 * stretch the picture over the view; one finger drags it and two fingers pinch-zoom it, each move
 * rebuilt from a snapshot taken when the gesture began. onSizeChanged reads mPicture's size, so a
 * picture must be set before the view is sized. saveFinalPicture repeats the drawing into a bitmap
 * and saves it as a PNG.
 */
package com.norvomex.module.cropview.main;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.util.FloatMath;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.norvomex.module.cropview.R;
import com.norvomex.module.cropview.util.CropViewConstant;
import com.norvomex.module.cropview.util.FileHelper;

public class CropPictureView extends View{
	private Bitmap mBk;
	private Bitmap mFrame;
	private Bitmap mPicture;
	private Paint mPaint;
	private int mTouchMode = 1; //1：默认值或者抬起时；2：启动拖动时；3：启动缩放时；
	/**
	 * mMatrix is the live picture transform, mSavedMatrix is its copy at gesture start, and
	 * mInitialSize is the fit-to-view transform that resetMatrix restores.
	 */
	Matrix mMatrix = new Matrix();
	Matrix mSavedMatrix = new Matrix();
	Matrix mInitialSize = new Matrix();
	PointF mStartPoint = new PointF();
	PointF mMidPoint = new PointF();
	/**
	 * Finger spacing when the second finger went down; the zoom ratio is the current spacing
	 * divided by this.
	 */
	float mOldDistance = 1f;
	int mViewHeight;
	int mViewWidth;
	/**
	 * Bounds on MSCALE_X: half and twice the horizontal fit scale, so a 300-pixel-wide picture in
	 * a 600-pixel-wide view gets fit 2 and bounds 1 to 4.
	 */
	private float mMinScale;
	private float mMaxScale;
	/**
	 * Scratch arrays for Matrix.getValues, reused on every move.
	 */
	private float tempValue[] = new float[9];
	private float scaleX;
	private float scaleY;
	/**
	 * True only for a caller-supplied picture; the placeholder ignores moves and touches go to
	 * View's default handling.
	 */
	private Boolean hasPicture = false;
	private Boolean mTouchEnabled = true;
	private float[] matrixValue = new float[9];
	private int defaultPicture;
	private int defaultFrame;
	private int defaultBk;
	public CropPictureView(Context context) {
		super(context);
		mPaint = new Paint();
	}
	@SuppressWarnings("deprecation")
	public CropPictureView(Context context,AttributeSet attrs) {
		super(context, attrs);
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.com_norvomex_module_cropview_attr_PictureView);
		defaultPicture = typedArray.getResourceId(R.styleable.com_norvomex_module_cropview_attr_PictureView_com_norvomex_module_cropview_attr_picture, R.drawable.com_norvomex_module_cropview_drawable_picture_add);
		defaultBk = typedArray.getResourceId(R.styleable.com_norvomex_module_cropview_attr_PictureView_com_norvomex_module_cropview_attr_cropbk, R.drawable.com_norvomex_module_cropview_drawable_picture_bk);
		defaultFrame = typedArray.getResourceId(R.styleable.com_norvomex_module_cropview_attr_PictureView_com_norvomex_module_cropview_attr_cropframe, R.drawable.com_norvomex_module_cropview_drawable_picture_frame);
		typedArray.recycle();
		mPaint = new Paint();
	}
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// scale的含义：矩阵沿x轴和y轴，按照指定比例scale来进行缩放。
		mViewHeight = h;
		mViewWidth = w;
		// Each axis is scaled independently, so the aspect ratio is not kept: a 300x200 picture in
		// a 600x600 view gets 2 and 3.
		scaleX = (float) w/mPicture.getWidth();
		scaleY = (float)h/mPicture.getHeight();
		Log.i("module", "X = "+mPicture.getWidth());
		Log.i("module", "Y = "+mPicture.getHeight());
		mMatrix.reset();
		mMatrix.postScale(scaleX, scaleY, 0, 0);// 将原图画为view宽度高度的大小。
		mMinScale = (float) w/mPicture.getWidth()*0.5F;
		mMaxScale = (float) w/mPicture.getWidth()*2.0f;
		mInitialSize.set(mMatrix);
	}
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The offscreen layer makes SRC_IN test against the background drawn into it, not against
		// whatever lies behind the view.
		int saveCount = canvas.saveLayer(0, 0, mViewWidth,mViewHeight, null, Canvas.MATRIX_SAVE_FLAG |
				Canvas.CLIP_SAVE_FLAG |
				Canvas.HAS_ALPHA_LAYER_SAVE_FLAG |
				Canvas.FULL_COLOR_LAYER_SAVE_FLAG |
				Canvas.CLIP_TO_LAYER_SAVE_FLAG);
		if(mBk!=null&&mFrame!=null&&mPicture!=null){
			Matrix mBkMatrix = new Matrix();
			Matrix mFrameMatrix = new Matrix();
			mBkMatrix.postScale((float)mViewWidth/mBk.getWidth(), (float)mViewHeight/mBk.getHeight(), 0, 0);
			mFrameMatrix.postScale((float)mViewWidth/mFrame.getWidth(), (float)mViewHeight/mFrame.getHeight(),0,0);
			canvas.drawBitmap(mBk,mBkMatrix,mPaint);
			// SRC_IN keeps picture pixels only where the background has alpha, so the background
			// acts as the crop mask.
			mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
			canvas.drawBitmap(mPicture, mMatrix, mPaint);
			// The mode is cleared so the frame draws normally over the masked picture.
			mPaint.setXfermode(null);
			canvas.drawBitmap(mFrame, mFrameMatrix, mPaint);
			canvas.restoreToCount(saveCount);
		}
	}
	private float spacing(MotionEvent event) {
		// 计算两点距离的公式
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return FloatMath.sqrt(x * x + y * y);
	}
	private void setMidPoint(PointF point, MotionEvent event) {
		// 计算两点中点的公式
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		point.set(x / 2, y / 2);
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// ACTION_MASK strips the pointer index, so the POINTER_DOWN and POINTER_UP cases match for
		// any finger.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			mSavedMatrix.set(mMatrix);
			mStartPoint.set(event.getX(), event.getY());// 设置坐标的原点。
			mTouchMode = 2;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			mOldDistance = spacing(event);
			// Below 10 pixels the mode stays at drag, because a tiny starting spacing would turn
			// small finger moves into huge zoom ratios.
			if (mOldDistance > 10f) {
				mSavedMatrix.set(mMatrix);
				setMidPoint(mMidPoint, event);
				mTouchMode = 3;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if(!hasPicture)
				break;
			if (mTouchMode == 2) {
				setDragMatrix(event);// 在MotionEvent.ACTION_MOVE状态下，设定拖动整个图片的方法。
			} else if (mTouchMode == 3) {
				setZoomMatrix(event);
			}
			break;
		case MotionEvent.ACTION_UP:
			mTouchMode = 1;
			break;
		// Lifting either finger ends the gesture, and the finger left down does not drag until a
		// new ACTION_DOWN.
		case MotionEvent.ACTION_POINTER_UP:
			mTouchMode = 1;
			break;
		}
		invalidate();
		// Returning true with a real picture keeps the rest of the gesture coming to this view.
		return hasPicture ?  true : super.onTouchEvent(event);
	}
	
	/**
	 * Lowers the ratio so the resulting MSCALE_X does not pass mMaxScale; with current scale 3,
	 * max 4 and ratio 2, it returns 4/3.
	 */
	private float checkMaxScale(float scale,float[] matrixValue){
		if(scale*matrixValue[Matrix.MSCALE_X]>mMaxScale){
			scale=mMaxScale/matrixValue[Matrix.MSCALE_X];
		}
		return scale;
	}
	private float checkMinScale(float scale,float[] matrixValue){
		Log.i("checkMinScale", "mMinScale = "+mMinScale);
		if(scale*matrixValue[Matrix.MSCALE_X]<mMinScale){
			scale=mMinScale/matrixValue[Matrix.MSCALE_X];
		}
		return scale;
	}
	/**
	 * Keeps the left edge no further right than the view's right edge, and the right edge no
	 * further left than 0. With the offset at 500, a 600-pixel view and dx 200, dx becomes 100.
	 */
	private float checkTranslateX(float[] matrixValue,float translateX){
		if(matrixValue[Matrix.MTRANS_X]+translateX>mViewWidth){
			translateX =mViewWidth-matrixValue[Matrix.MTRANS_X];
		}else if(matrixValue[Matrix.MTRANS_X]+translateX<-mPicture.getWidth()*matrixValue[Matrix.MSCALE_X]){
			translateX=-(mPicture.getWidth()*matrixValue[Matrix.MSCALE_X]+matrixValue[Matrix.MTRANS_X]);
		}
		return translateX;
	}
	private float checkTranslateY(float[] matrixValue,float translateY){ 
		
		
		if(matrixValue[Matrix.MTRANS_Y]+translateY>mViewHeight){
			translateY =mViewHeight- matrixValue[Matrix.MTRANS_Y];
		}else if(matrixValue[Matrix.MTRANS_Y]+translateY<-mPicture.getHeight()*matrixValue[Matrix.MSCALE_Y]){
			translateY=-(mPicture.getHeight()*matrixValue[Matrix.MSCALE_Y]+matrixValue[Matrix.MTRANS_Y]);
		}
		return translateY;
	}
	/**
	 * 对图片拖拽的拖拽处理
	 * @param event
	 */
	private void setDragMatrix(MotionEvent event){
		// The transform restarts from the snapshot, so x and y are the total offset since the
		// finger went down and the clamps use the starting position.
		mMatrix.set(mSavedMatrix);
		mMatrix.getValues(matrixValue);
		float x = event.getX() - mStartPoint.x;// 获取x轴上的偏移量
		float y = event.getY() - mStartPoint.y;
		y = checkTranslateY(matrixValue,y);
		x = checkTranslateX(matrixValue,x);
		mMatrix.postTranslate(x, y);
		
	}
	/**
	 * 对图片拖拽的缩放处理
	 * @param event
	 */
	private void setZoomMatrix(MotionEvent event){
		float distance = spacing(event);// 计算双指距离
		if (distance > 10f) {    //设置缩放最小值
			mMatrix.set(mSavedMatrix);// 初始化矩阵
			// The ratio is applied to the snapshot about the midpoint fixed at gesture start, so
			// zoom does not compound across move events.
			float scale = (distance / mOldDistance);// 设置缩放比例
			mMatrix.getValues(tempValue);
			scale = checkMaxScale(scale,tempValue);
			scale = checkMinScale(scale,tempValue);
			mMatrix.postScale(scale, scale, mMidPoint.x, mMidPoint.y);// 进行缩放
		}
	}
	/**
	 * Any null argument is replaced by its default drawable; only a null picture clears
	 * hasPicture.
	 */
	public void setAllPictures(Bitmap cropBk, Bitmap cropFrame, Bitmap uPicture){
				
		if(uPicture == null){
			hasPicture = false;
			mPicture = BitmapFactory.decodeResource(getResources(), defaultPicture);
		}else{
			hasPicture = true;
			mPicture = uPicture;
		}
		if(cropBk == null){
			mBk = BitmapFactory.decodeResource(getResources(), defaultBk);
		}else{
			mBk = cropBk;
		}
		if(cropFrame == null){
			Log.i("croptest", "自定义view中的frame is null");
			mFrame = BitmapFactory.decodeResource(getResources(), defaultFrame);
		}else{
			mFrame = cropFrame;
		}
		// The matrix and the zoom limits are made anew for this picture at the current size.
		onSizeChanged(mViewWidth, mViewHeight, mViewWidth, mViewHeight);
		invalidate();
	}
	/**
	 * Keeps the current background and frame, loading the defaults only if none is set yet.
	 */
	public void setPicture(Bitmap uPicture){
		
		if(mFrame == null){
			mFrame = BitmapFactory.decodeResource(getResources(), defaultFrame);
		}
		if(mBk == null){
			mBk = BitmapFactory.decodeResource(getResources(), defaultBk);
		}
		if(uPicture == null){
			hasPicture = false;
			mPicture = BitmapFactory.decodeResource(getResources(), defaultPicture);
			onSizeChanged(mViewWidth, mViewHeight, mViewWidth, mViewHeight);
		}else{
			hasPicture = true;
			mPicture = uPicture;
			// Same fit and bounds as onSizeChanged, computed from the stored view size.
			scaleY = (float)mViewHeight/mPicture.getHeight();
			scaleX = (float)mViewWidth/mPicture.getWidth();
			mMatrix.reset();
			mMatrix.postScale(scaleX, scaleY, 0, 0);
			mInitialSize.set(mMatrix);
			mMaxScale = scaleX*2.0f;
			mMinScale = scaleX*0.5f;
		}
		invalidate();
	}
	/**
	 * Renders the same composition as onDraw at view size and writes it as a PNG named imageName
	 * plus "_FinalPicture.PNG"; returns whether the file was written.
	 */
	public boolean saveFinalPicture(String imageName){
		// Uses the size from the last onSizeChanged; Bitmap.createBitmap throws if the width or
		// height is 0.
		Bitmap finalPicture = Bitmap.createBitmap(mViewWidth, mViewHeight, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(finalPicture);
		// Both setters assign mBk and mFrame along with mPicture, so a picture set through them
		// means all three are present.
		if(mPicture !=null){
			int saveCount = canvas.saveLayer(0, 0, mViewWidth,mViewHeight, null, Canvas.MATRIX_SAVE_FLAG |
					Canvas.CLIP_SAVE_FLAG |
					Canvas.HAS_ALPHA_LAYER_SAVE_FLAG |
					Canvas.FULL_COLOR_LAYER_SAVE_FLAG |
					Canvas.CLIP_TO_LAYER_SAVE_FLAG);
			Matrix mBkMatrix = new Matrix();
			Matrix mFrameMatrix = new Matrix();
			mBkMatrix.postScale((float)mViewWidth/mBk.getWidth(), (float)mViewHeight/mBk.getHeight(), 0, 0);
			mFrameMatrix.postScale((float)mViewWidth/mFrame.getWidth(), (float)mViewHeight/mFrame.getHeight(),0,0);
			canvas.drawBitmap(mBk,mBkMatrix,mPaint);
			mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
			// The live mMatrix is used, so the file shows the picture as placed on screen.
			canvas.drawBitmap(mPicture, mMatrix, mPaint);
			mPaint.setXfermode(null);
			canvas.drawBitmap(mFrame, mFrameMatrix, mPaint);
			canvas.restoreToCount(saveCount);
			return FileHelper.saveBitmap(finalPicture, imageName+"_FinalPicture.PNG", CropViewConstant.finalPicturesPath);
		}
		return false;
	}
	/**
	 * Undoes drag and zoom, going back to the fit from the last sizing or setter call.
	 */
	public void resetMatrix(){
		mMatrix.set(mInitialSize);
		invalidate();
	}
}
