/*
 * Runs an animated live wallpaper: the service hands out engines that paint three side-scrolling
 * background layers from assets, then lists of horizontally and vertically moving sprites and one
 * full-screen sprite, and repost themselves every 33 ms while visible. Settings from the shared
 * preferences file "settings" are copied into static and instance fields, and any change with a
 * key rebuilds every bitmap and sprite through initGraphics(). A surface size change stores the
 * size in the static screen fields before initGraphics() runs, because object placement and the
 * draw step both depend on it. Touches pass their coordinates to every sprite, and drags shift the
 * layer offsets.
 */
package com.dorralio.aquarium;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.Random;

/**
 * Static fields here are shared by every engine this service creates, so settings read or graphics
 * built in one engine are seen by the others.
 */
public class WallpaperShow extends WallpaperService {

	public static final String SHARED_PREFS_NAME = "settings";
	public static final String PREFERENCE_DIRECTION = "preference_direction"; 
	public static final String PREFERENCE_ENABLEPRIME = "preference_enableprime"; 
	public static final String PREFERENCE_ENABLEBACKAUTO = "preference_enablebackauto"; 
	public static final String PREFERENCE_ENABLEBACKMANUAL = "preference_enablebackmanual"; 
	public static final String PREFERENCE_ENABLETOUCHHORIZ= "preference_enabletouchhoriz"; 
	public static final String PREFERENCE_ENABLEBOOMHORIZ = "preference_enableboomhoriz"; 
	public static final String PREFERENCE_ENABLETOUCHVERT= "preference_enabletouchvert"; 
	public static final String PREFERENCE_ENABLEBOOMVERT = "preference_enableboomvert"; 
	
	/**
	 * Defaults only; onSharedPreferenceChanged() overwrites both counts, and initGraphics() builds
	 * that many sprites of each kind.
	 */
	static int COUNT_PRIMEOBJECTS = 7;	
	static int COUNT_SECONDOBJECTS = 25;
		
    /**
     * Upper bounds for the random per-sprite speeds, which initGraphics() draws from 1 up to and
     * including this value.
     */
    int SPEED_PRIMEOBJECT = 10;
    int SPEED_SECONDOBJECTS = 15;
    /**
     * Step in bitmap pixels that each ACTION_MOVE event shifts the main layer; the med and front
     * layers move twice this step.
     */
    int KOEF_BACK_LISTING = 1;
	
	/**
	 * Preference-backed flags; the touch code treats the value 1 as enabled and anything else as
	 * disabled.
	 */
	private static int DIRECTION_Y_SECONDOBJECT = 1;
	
	private static int ENABLEPRIME_PRIMEOBJECT = 255;
	private static int ENABLEBACK_AUTO = 1;
	private static int ENABLEBACK_MANUAL = 1;
	private static int ENABLE_TOUCH_HORIZ = 0;
	private static int ENABLE_BOOM_HORIZ = 1;
	private static int ENABLE_TOUCH_VERT  = 0;
	private static int ENABLE_BOOM_VERT = 0;
	
	private static int DIRECTION_X_PRIMEOBJECT = 1;//1-xright			
	/**
	 * Set in onSurfaceChanged() and read by initGraphics() and drawScreen(); both stay 0 until the
	 * first surface change.
	 */
	public static int screen_width = 0;
	public static int screen_height = 0;

	private static final int HORIZONTAL_OBJECT_FPS = 10;//FPS Анимации (ну не точно, но примерно так)
	private static final int HORIZONTAL_OBJECT_FRAMES = 10;
	private static final int VERTICAL_OBJECT_FPS = 6;
	private static final int VERTICAL_OBJECT_FRAMES = 6;	
	private static final int STAT_OBJECT_FPS = 1;
	private static final int STAT_OBJECT_FRAMES = 1;

	private static final int HORIZONTAL_BOOM_FPS = 7;
	private static final int HORIZONTAL_BOOM_FRAMES = 7;	
	private static final int VERTICAL_BOOM_FPS = 1;
	private static final int VERTICAL_BOOM_FRAMES = 1;
	
	/**
	 * Scratch values that the initGraphics() loops overwrite on each pass before building a
	 * sprite.
	 */
	public static int randnumObjectTrek=0;
	public static int randnumObjectType=0;
	public static int randnumProzrach=0;
	
	public static int down_up=0;
	public static int curstartPoint_tek = 0;
	
	/**
	 * Replaced by freshly decoded bitmaps on every initGraphics() call.
	 */
	public static Bitmap backgroundImage;
	public static Bitmap backgroundImage_med;
	public static Bitmap backgroundImage_front;
	
	public static Bitmap verticalBitmap;
	public static Bitmap verticalBoomBitmap;
	public static Bitmap leftBitmap;
	public static Bitmap rightBitmap;
	public static Bitmap horizontalBoomBitmap;
	
	public static Bitmap statspriteBitmap;
	public static StatSprite stat_sprite =null;
	
	    /**
	     * LoadImageFromAsset() writes the decoded bitmap into image, and the callers in
	     * initGraphics() read that field right after each call.
	     */
	    InputStream ims=null;
	    Bitmap image;

	/**
	 * Left edge, in bitmap pixels, of the window cut from each background layer; drawScreen() and
	 * the drag handling move them.
	 */
	private int prirostX;		
	private int prirostX_med;		
	private int prirostX_front;
	private float currentTouch_swing_X;
	/**
	 * Each is bitmap height divided by screen height, recomputed in every drawScreen(); the drag
	 * limits in onTouchEvent() reuse the last values.
	 */
	private float scalekoef_main;
	private float scalekoef_med;
	private float scalekoef_front;
	
	private float scalekoef_statsprite;

	private int randnumStartPoint = 0;	
	private int randnumStartPointHoriz = 0;		
	private int randnumSpeed = 0;
	private int randnumSpeedHoriz = 0;		
	private int randnumSpriteHoriz = 1;
	
	/**
	 * Passed unchanged to StatSprite; both come from seek-bar preferences that default to 0.
	 */
	private int MINZADERJHKA = 0;
	private int MAXZADERJHKA = 0;
	private int SYSSCREEN_FULL_OR_TRET = 0;//1 или 2 - только верхняя треть экрана
	private int SYSVERT_UGOL_VERT = 0;		
	/**
	 * With the value 2, dragging moves the med layer opposite to the other two; it also starts the
	 * med layer scrolling in direction 2.
	 */
	private int SYS_DIRECTS_BACKS = 2;
	private int direction_back = 1;//1-право
	private int direction_back_med = SYS_DIRECTS_BACKS;
	private int direction_back_front = 1;
	
	/**
	 * Toggles between 0 and 1 so the main layer advances only on every second frame, half the
	 * speed of the med and front layers.
	 */
	private int prirostX_cicle = 0;
	
	@Override
	public Engine onCreateEngine() {		
		return new RealWallpaperEngine();
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}	

	/**
	 * True only when an active network exists and reports itself connected; a null network info
	 * gives false.
	 */
	public boolean isOnline() {
	    ConnectivityManager c = 
	        (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
	        NetworkInfo nInfo = c.getActiveNetworkInfo();
	        return nInfo != null && nInfo.isConnected();
	    }

	
	/**
	 * One instance drives one wallpaper surface and listens for preference changes so it can
	 * rebuild its graphics.
	 */
	class RealWallpaperEngine extends Engine implements OnSharedPreferenceChangeListener {

		/**
		 * Posted to mHandler by drawFrame(), which makes the frame loop: each frame schedules the
		 * next.
		 */
		private final Runnable draw_frame = new Runnable() {
			public void run() {
				drawFrame();
			}
		};
		
		private boolean mVisible;
        private SharedPreferences mPrefs;
        
		/**
		 * Created anew by each initGraphics() call; drawScreen() renders them in the order
		 * horizontal, vertical, stat.
		 */
		private ArrayList<Renderable> _movingobjects_horiz;
		private ArrayList<Renderable> _movingobjects_vert;
		private ArrayList<Renderable> _movingobjects_stat;
		
		private Context _context;
        public Context getContext() { return _context; }
	
		/**
		 * Registers for preference changes before reading them, so later edits reach this engine.
		 */
		RealWallpaperEngine() {
			
			mPrefs = WallpaperShow.this.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);
	        mPrefs.registerOnSharedPreferenceChangeListener(this);
	        // Without this the host sends no touches, and onTouchEvent() never runs.
	        setTouchEventsEnabled(true);
	        // The null key loads the settings without calling initGraphics(), since the surface
	        // size is not known yet; graphics are first built in onSurfaceChanged().
	        onSharedPreferenceChanged(mPrefs,null); 
	        
		}

		@Override
		public void onDestroy() {
			super.onDestroy();
			mPrefs.unregisterOnSharedPreferenceChangeListener(this);
			mHandler.removeCallbacks(draw_frame);
		}

		@Override
		public void onVisibilityChanged(boolean visible) {
			mVisible = visible;
			if (visible) {
				drawFrame();
			} else {
				mHandler.removeCallbacks(draw_frame);
			}
		}

		@Override
		public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {			
	    		super.onSurfaceChanged(holder, format, width, height);        
	    		screen_width = width;
	            screen_height = height;
	            
	            initGraphics();
	            
	    		drawFrame();	    
	                
	    }

		@Override
		public void onSurfaceDestroyed(SurfaceHolder holder) {
			super.onSurfaceDestroyed(holder);
			mVisible = false;
			mHandler.removeCallbacks(draw_frame);
		}

		@Override
		public void onOffsetsChanged(float xOffset, float yOffset,
				float xOffsetStep, float yOffsetStep, int xPixelOffset,
				int yPixelOffset) {
			drawFrame();
		}
		
		/**
		 * Locks the canvas, paints, and posts it in the finally block so a failure during painting
		 * still releases the lock.
		 */
		void drawFrame() {
			final SurfaceHolder holder = getSurfaceHolder();

			Canvas c = null;			
			try {
				c = holder.lockCanvas();
				
				if (c != null) 
					drawScreen(c);
			} finally {
				if (c != null) holder.unlockCanvasAndPost(c);
			}			
			// Removing before posting keeps at most one frame queued, so calls from several
			// callbacks do not stack up loops; 33 ms is roughly 30 frames per second.
			mHandler.removeCallbacks(draw_frame);
			if (mVisible)mHandler.postDelayed(draw_frame, 33);
		}
		
		/**
		 * Paints one frame and, when auto scroll is on, advances the layer offsets by one step.
		 */
		void drawScreen(Canvas c) {
			c.save();
			Rect rect = new Rect(0, 0, screen_width, screen_height);
			Paint paint = new Paint();
		    paint.setColor(Color.BLACK);
			c.drawRect(rect, paint);
			
			// Scaling by height lets the source window span the whole bitmap height. For a bitmap
			// 1200 px tall on an 800 px screen the factor is 1.5, so a 480 px wide screen shows a
			// window 720 bitmap pixels wide.
			scalekoef_main = ((float)backgroundImage.getHeight()/screen_height);
					
			scalekoef_med = ((float)backgroundImage_med.getHeight()/screen_height);	
			
			scalekoef_front = ((float)backgroundImage_front.getHeight()/screen_height);	
			
			//Если автоматическая прокрутка разрешена
			if (ENABLEBACK_AUTO==1){
						
				// Bounces each layer between offset 0 and bitmap width minus window width; with a
				// 2000 px bitmap and a 720 px window the turn point is 1280.
				if (prirostX>= backgroundImage.getWidth() - (int) (screen_width*scalekoef_main)){direction_back=2;}//2-лево
				if (prirostX_med>= backgroundImage_med.getWidth() - (int) (screen_width*scalekoef_med)){direction_back_med=2;}
				if (prirostX_front>= backgroundImage_front.getWidth() - (int) (screen_width*scalekoef_front)){direction_back_front=2;}
				if (prirostX<=0){direction_back=1;}//1-право	
				if (prirostX_med<=0){direction_back_med=1;}
				if (prirostX_front<=0){direction_back_front=1;}
		
				if (direction_back==1){
					// The main layer moves one pixel only when the toggle was already 1, so it
					// needs two frames per pixel.
					if (prirostX_cicle==1){prirostX ++;prirostX_cicle = 0;}else{prirostX_cicle ++;}
				}
				if (direction_back==2){
					if (prirostX_cicle==1){prirostX --;prirostX_cicle = 0;}else{prirostX_cicle ++;}
		    	}	
				
				// The med and front layers move one pixel on every frame, faster than the main
				// layer.
				if (direction_back_med==1){
			    	   	prirostX_med += 1;
			    }		
				if (direction_back_med==2){
		    		prirostX_med -= 1;
		    	}		
								
				if (direction_back_front==1){
			    	   	prirostX_front += 1;
			    }		
				if (direction_back_front==2){
		    		prirostX_front -= 1;
		    	}		
			}
			
			// The layers are painted back to front, each later one over the earlier; the window is
			// stretched onto the full screen, which keeps the bitmap's aspect ratio.
			c.drawBitmap(backgroundImage, 
					new Rect(prirostX,0,(int) (screen_width*scalekoef_main)+prirostX,(int) (screen_height*scalekoef_main)),
					new RectF(0, 0, screen_width, screen_height), 
					null);
			c.drawBitmap(backgroundImage_med, 
					new Rect(prirostX_med,0,(int) (screen_width*scalekoef_med)+prirostX_med,(int) (screen_height*scalekoef_med)),
					new RectF(0, 0, screen_width, screen_height), 
					null);
			c.drawBitmap(backgroundImage_front, 
					new Rect(prirostX_front,0,(int) (screen_width*scalekoef_front)+prirostX_front,(int) (screen_height*scalekoef_front)),
					new RectF(0, 0, screen_width, screen_height), 
					null);
		
			for (Renderable r : _movingobjects_horiz)		    	  
				r.render(c);	    
	        for (Renderable r : _movingobjects_vert) 
	            r.render(c);
	        // The stat sprite covers the screen, so it is drawn last, over everything.
	        for (Renderable r : _movingobjects_stat) 
	            r.render(c);
			
				c.restore();
			
		}
		
		/**
		 * Rebuilds all graphics from assets and the current settings; it needs a nonzero screen
		 * size, since it divides by screen_height and draws random positions within the screen.
		 */
		void initGraphics() {        
			_movingobjects_horiz = new ArrayList<Renderable>();
			_movingobjects_vert = new ArrayList<Renderable>();
			_movingobjects_stat = new ArrayList<Renderable>();

			// The three backgrounds are decoded fresh on each call and replace the static ones.
			_context = getBaseContext();
	        BitmapFactory.Options o = new BitmapFactory.Options();
	        o.inPurgeable = true;
		
	        LoadImageFromAsset("background.jpg");
	        backgroundImage =  image;
	        LoadImageFromAsset("background_med.png");
	        backgroundImage_med =  image;
	        LoadImageFromAsset("background_front.png");
	        backgroundImage_front =  image;
	        
	        // The offset centres the image on the screen. The window width is in bitmap pixels, as
	        // in drawScreen(): a 2000 px wide, 1200 px tall bitmap on a 480x800 screen gives
	        // 1000 - 360 = 640.
	        prirostX = backgroundImage.getWidth() /2 - screen_width*backgroundImage.getHeight()/screen_height /2;
	        prirostX_med = backgroundImage_med.getWidth() /2 - screen_width*backgroundImage_med.getHeight()/screen_height /2;
	        prirostX_front = backgroundImage_front.getWidth() /2 - screen_width*backgroundImage_front.getHeight()/screen_height /2;
		    
	        // Seeded from the clock; speeds and sprite numbers use Math.random() instead, so the
	        // two sources run independently.
	        Random generator = new Random(new Date().getTime());	        
            
	        // Each horizontal sprite gets a random row, speed and sprite pair; the first seven get
	        // fixed pairs.
	        for (int  i=0;i<COUNT_PRIMEOBJECTS;i++) {		    
		       
		        // Only values 1 and 2 limit rows to the top third; nextInt() needs a positive
		        // bound, so screen_height must be at least 3 here.
		        if (SYSSCREEN_FULL_OR_TRET ==1 || SYSSCREEN_FULL_OR_TRET ==2){randnumStartPointHoriz = generator.nextInt(screen_height/3);}
		        else randnumStartPointHoriz = generator.nextInt(screen_height);
		        // Math.random() * N is in [0, N), the cast floors it and 1 is added, so with
		        // SPEED_PRIMEOBJECT 10 the speed ranges from 1 to 10.
		        randnumSpeedHoriz = (int) (Math.random() * (SPEED_PRIMEOBJECT - 1 + 1)) + 1;
		    	randnumSpriteHoriz = ((int)(Math.random() * 7) +1);
		    	
		    	// Indices 0 to 6 each get their own pair: even indices start off the left edge
		    	// moving right (1), odd ones start at the right edge moving left (-1).
		    	if (i==0){
		    		LoadImageFromAsset("sprite_left_01.png");        
		            leftBitmap =  image;
		            LoadImageFromAsset("sprite_right_01.png");        
		            rightBitmap =  image;		    	        	 
			   	    // Starts left of the screen by a tenth of the bitmap width, the same divisor
			   	    // as HORIZONTAL_OBJECT_FRAMES, plus 0 to 49 random pixels, so start times are
			   	    // staggered.
			   	    curstartPoint_tek = 0 - (rightBitmap.getWidth()/10) - generator.nextInt(50);
			   	   	DIRECTION_X_PRIMEOBJECT = 1;//1-xright
		    	}else if (i==1){
		    		LoadImageFromAsset("sprite_left_02.png");        
		            leftBitmap =  image;
		            LoadImageFromAsset("sprite_right_02.png");        
		            rightBitmap =  image;		    	        	 
		            curstartPoint_tek = screen_width;
			   	   	DIRECTION_X_PRIMEOBJECT = -1;//1-xright
		    	}else if (i==2){
		    		LoadImageFromAsset("sprite_left_03.png");        
		            leftBitmap =  image;
		            LoadImageFromAsset("sprite_right_03.png");        
		            rightBitmap =  image;		    	        	 
			   	    curstartPoint_tek = 0 - (rightBitmap.getWidth()/10) - generator.nextInt(50);
			   	   	DIRECTION_X_PRIMEOBJECT = 1;//-1 Лево || 1 право
		    	}else if (i==3){
		    		LoadImageFromAsset("sprite_left_04.png");        
		            leftBitmap =  image;
		            LoadImageFromAsset("sprite_right_04.png");        
		            rightBitmap =  image;		    	        	 
		            curstartPoint_tek = screen_width;
			   	   	DIRECTION_X_PRIMEOBJECT = -1;//1-xright
		    	}else if (i==4){
		    		LoadImageFromAsset("sprite_left_05.png");        
		            leftBitmap =  image;
		            LoadImageFromAsset("sprite_right_05.png");        
		            rightBitmap =  image;		    	        	 
			   	    curstartPoint_tek = 0 - (rightBitmap.getWidth()/10) - generator.nextInt(50);
			   	   	DIRECTION_X_PRIMEOBJECT = 1;//1-xright
		    	}else if (i==5){
		    		LoadImageFromAsset("sprite_left_06.png");        
		            leftBitmap =  image;
		            LoadImageFromAsset("sprite_right_06.png");        
		            rightBitmap =  image;		    	        	 
			        curstartPoint_tek = screen_width;
			   	    DIRECTION_X_PRIMEOBJECT = -1;//1-xright
		    	}else if (i==6){
		    		LoadImageFromAsset("sprite_left_07.png");        
		            leftBitmap =  image;
		            LoadImageFromAsset("sprite_right_07.png");        
		            rightBitmap =  image;		    	        	 
			   	    curstartPoint_tek = 0 - (rightBitmap.getWidth()/10) - generator.nextInt(50);
			   	   	DIRECTION_X_PRIMEOBJECT = 1;//1-xright
		    	}else if (randnumSpriteHoriz==1 && (i != 0) && (i != 1) && (i != 2) && (i != 3) && (i != 4) && (i != 5) && (i != 6)){    		
		    		LoadImageFromAsset("sprite_left_01.png");        
		            leftBitmap =  image;
		            LoadImageFromAsset("sprite_right_01.png");        
		            rightBitmap =  image;		    	        	 
			   	    curstartPoint_tek = screen_width;
			   	   	DIRECTION_X_PRIMEOBJECT = -1;//1-xright
		    	}else if (randnumSpriteHoriz==2 && (i != 0) && (i != 1) && (i != 2) && (i != 3) && (i != 4) && (i != 5) && (i != 6)){
		    		LoadImageFromAsset("sprite_left_02.png");        
		            leftBitmap =  image;
		            LoadImageFromAsset("sprite_right_02.png");        
		            rightBitmap =  image;		    	        	 
			   	    curstartPoint_tek = 0 - (rightBitmap.getWidth()/10) - generator.nextInt(50);
			   	   	DIRECTION_X_PRIMEOBJECT = 1;//1-xright
		    	}else if (randnumSpriteHoriz==3 && (i != 0) && (i != 1) && (i != 2) && (i != 3) && (i != 4) && (i != 5) && (i != 6)){
		    		LoadImageFromAsset("sprite_left_03.png");        
		            leftBitmap =  image;
		            LoadImageFromAsset("sprite_right_03.png");        
		            rightBitmap =  image;		    	        	 
			   	    curstartPoint_tek = screen_width;
			   	   	DIRECTION_X_PRIMEOBJECT = -1;//-1 Лево || 1 право
		    	}else if (randnumSpriteHoriz==4 && (i != 0) && (i != 1) && (i != 2) && (i != 3) && (i != 4) && (i != 5) && (i != 6)){
		    		LoadImageFromAsset("sprite_left_04.png");        
		            leftBitmap =  image;
		            LoadImageFromAsset("sprite_right_04.png");        
		            rightBitmap =  image;		    	        	 
			   	    curstartPoint_tek = 0 - (rightBitmap.getWidth()/10) - generator.nextInt(50);
			   	   	DIRECTION_X_PRIMEOBJECT = 1;//1-xright
		    	}else if (randnumSpriteHoriz==5 && (i != 0) && (i != 1) && (i != 2) && (i != 3) && (i != 4) && (i != 5) && (i != 6)){
		    		LoadImageFromAsset("sprite_left_05.png");        
		            leftBitmap =  image;
		            LoadImageFromAsset("sprite_right_05.png");        
		            rightBitmap =  image;		    	        	 
			   	    curstartPoint_tek = screen_width;
			   	   	DIRECTION_X_PRIMEOBJECT = -1;//-1 Лево || 1 право
		    	}else if (randnumSpriteHoriz==6 && (i != 0) && (i != 1) && (i != 2) && (i != 3) && (i != 4) && (i != 5) && (i != 6)){
		    		LoadImageFromAsset("sprite_left_06.png");        
		            leftBitmap =  image;
		            LoadImageFromAsset("sprite_right_06.png");        
		            rightBitmap =  image;		    	        	 
			   	   	curstartPoint_tek = 0 - (rightBitmap.getWidth()/10) - generator.nextInt(50);
			   	   	DIRECTION_X_PRIMEOBJECT = 1;//1-xright
		    	}else if (randnumSpriteHoriz==7 && (i != 0) && (i != 1) && (i != 2) && (i != 3) && (i != 4) && (i != 5) && (i != 6)){
		    		LoadImageFromAsset("sprite_left_07.png");        
		            leftBitmap =  image;
		            LoadImageFromAsset("sprite_right_07.png");        
		            rightBitmap =  image;		    	        	 
			   	    curstartPoint_tek = screen_width;
			   	   	DIRECTION_X_PRIMEOBJECT = -1;//-1 Лево || 1 право
		    	}
		    	
		    	
		    	// Decoded again for every sprite, so each horizontal sprite holds its own
		    	// explosion bitmap.
		    	LoadImageFromAsset("sprite_horiz_boom.png");        
	            horizontalBoomBitmap =  image;
	    	     
		    	Point curstartPoint = new Point(curstartPoint_tek,randnumStartPointHoriz);
		        
		        // Every branch above sets curstartPoint_tek and DIRECTION_X_PRIMEOBJECT, so no
		        // value is carried over from the previous sprite.
		        _movingobjects_horiz.add(new HorizontalObject(leftBitmap,
		        		  rightBitmap, HORIZONTAL_OBJECT_FPS, HORIZONTAL_OBJECT_FRAMES, curstartPoint, randnumSpeedHoriz, ENABLEPRIME_PRIMEOBJECT, DIRECTION_X_PRIMEOBJECT, SYSSCREEN_FULL_OR_TRET, horizontalBoomBitmap, HORIZONTAL_BOOM_FPS, HORIZONTAL_BOOM_FRAMES));		
			                 
	        } 	
	       
	        // Each vertical sprite gets a random speed from 1 to SPEED_SECONDOBJECTS, a track
	        // number 0 to 2 and a bitmap, chosen the same way as the horizontal ones.
	        for (int  i=0;i<COUNT_SECONDOBJECTS;i++) {
	    		
		        randnumSpeed = (int) (Math.random() * (SPEED_SECONDOBJECTS - 1 + 1)) + 1;
		        // Always 255 here, so every vertical sprite is built with the same alpha value.
		        randnumProzrach = 255;
		        randnumObjectTrek = generator.nextInt(3); // 0 1 2
		    	randnumObjectType = ((int)(Math.random() * 7) +1);
		    	// Indices 0 to 6 take sprite_vert_01 to 07 in order; later indices use the random
		    	// type 1 to 7.
		    	if (i==0){
		    		LoadImageFromAsset("sprite_vert_01.png");    
	            	verticalBitmap =  image;
	    		}
		    	else if (i==1){
		    		LoadImageFromAsset("sprite_vert_02.png");
	            	verticalBitmap =  image;
	
	    		}else if (i==2){
	    			LoadImageFromAsset("sprite_vert_03.png");
	            	verticalBitmap =  image;
	    		}else if (i==3){
	    			LoadImageFromAsset("sprite_vert_04.png");
	            	verticalBitmap =  image;
	
	    		}else if (i==4){
	    			LoadImageFromAsset("sprite_vert_05.png");
	            	verticalBitmap =  image;
	
	    		}else if (i==5){
	    			LoadImageFromAsset("sprite_vert_06.png");
	            	verticalBitmap =  image;
	    		}else if (i==6){
	    			LoadImageFromAsset("sprite_vert_07.png");
	            	verticalBitmap =  image;
	
	    		}
		    	else if (randnumObjectType==1 && (i != 0) && (i != 1) && (i != 2) && (i != 3) && (i != 4) && (i != 5) && (i != 6)){
		    		LoadImageFromAsset("sprite_vert_01.png");
	            	verticalBitmap =  image;
	    		}else if (randnumObjectType==2 && (i != 0) && (i != 1) && (i != 2) && (i != 3) && (i != 4) && (i != 5) && (i != 6)){
	    			LoadImageFromAsset("sprite_vert_02.png");
	            	verticalBitmap =  image;
	
	    		}else if (randnumObjectType==3 && (i != 0) && (i != 1) && (i != 2) && (i != 3) && (i != 4) && (i != 5) && (i != 6)){
	    			LoadImageFromAsset("sprite_vert_03.png");
	            	verticalBitmap =  image;
	    		}else if (randnumObjectType==4 && (i != 0) && (i != 1) && (i != 2) && (i != 3) && (i != 4) && (i != 5) && (i != 6)){
	    			LoadImageFromAsset("sprite_vert_04.png");
	            	verticalBitmap =  image;
	
	    		}else if (randnumObjectType==5 && (i != 0) && (i != 1) && (i != 2) && (i != 3) && (i != 4) && (i != 5) && (i != 6)){
	    			LoadImageFromAsset("sprite_vert_05.png");
	            	verticalBitmap =  image;
	    		}else if (randnumObjectType==6 && (i != 0) && (i != 1) && (i != 2) && (i != 3) && (i != 4) && (i != 5) && (i != 6)){
	    			LoadImageFromAsset("sprite_vert_06.png");
	            	verticalBitmap =  image;
	
	    		}else if (randnumObjectType==7 && (i != 0) && (i != 1) && (i != 2) && (i != 3) && (i != 4) && (i != 5) && (i != 6)){
	    			LoadImageFromAsset("sprite_vert_07.png");
	            	verticalBitmap =  image;
	    		}       
	        	
		    	LoadImageFromAsset("sprite_vert_boom.png");
		    	verticalBoomBitmap =  image;

	        	// The range excludes the last sixth of the bitmap width, the divisor matching
	        	// VERTICAL_OBJECT_FRAMES; screen_width must exceed that sixth or nextInt() throws.
	        	randnumStartPoint = generator.nextInt(screen_width - (verticalBitmap.getWidth()/6));
		        // Starts fully above the top edge by the bitmap height plus 0 to 49 random pixels.
		        Point curstartPoint = new Point(randnumStartPoint,-verticalBitmap.getHeight() - generator.nextInt(50));
		        
		        _movingobjects_vert.add(new VerticalObject(verticalBitmap, VERTICAL_OBJECT_FPS, VERTICAL_OBJECT_FRAMES, curstartPoint, randnumSpeed, randnumObjectTrek, randnumProzrach, DIRECTION_Y_SECONDOBJECT, SYSVERT_UGOL_VERT, verticalBoomBitmap, VERTICAL_BOOM_FPS, VERTICAL_BOOM_FRAMES));
					
	        }  
	        	        
	        LoadImageFromAsset("stat_sprite.png");        
	        statspriteBitmap =  image;
	        
            // The larger of the two ratios makes the scaled bitmap cover the screen in both
            // directions; a 400x600 bitmap on a 480x800 screen gives 1.2 and 1.333, so 1.333 and a
            // 533x800 result.
            float scalekoef_statsprite_tempY = ((float)screen_height/statspriteBitmap.getHeight());
            float scalekoef_statsprite_tempX = ((float)screen_width/statspriteBitmap.getWidth());
            
        	if (scalekoef_statsprite_tempX >scalekoef_statsprite_tempY ){scalekoef_statsprite = scalekoef_statsprite_tempX;}
        	else{scalekoef_statsprite = scalekoef_statsprite_tempY;}
          
            Point curstartPoint = new Point(0,0);
	        // Also kept in the static stat_sprite field, so it is reachable outside the sprite
	        // list.
	        stat_sprite = new StatSprite(statspriteBitmap, STAT_OBJECT_FPS, STAT_OBJECT_FRAMES, curstartPoint, scalekoef_statsprite, MINZADERJHKA, MAXZADERJHKA);
	        _movingobjects_stat.add(stat_sprite);			
			        
		}
		
		@Override
		public void onSharedPreferenceChanged(SharedPreferences prefs,
	        String key) {
			try{
			
				SPEED_PRIMEOBJECT = prefs.getInt("seekBarPreferenceSPEEDPRIMEOBJECT", 10);
				SPEED_SECONDOBJECTS = prefs.getInt("seekBarPreferenceSPEEDSECONDOBJECTS", 15);				
				COUNT_PRIMEOBJECTS = prefs.getInt("seekBarPreferenceCOUNTPRIMEOBJECTS", 7);				
				COUNT_SECONDOBJECTS = prefs.getInt("seekBarPreferenceCOUNTSECONDOBJECTS", 25);			
				// A non-numeric string throws NumberFormatException, which ends the reads; fields
				// assigned before it keep their new values and later ones keep their old values.
				DIRECTION_Y_SECONDOBJECT = Integer.parseInt(prefs.getString(PREFERENCE_DIRECTION, "1"));			
				ENABLEPRIME_PRIMEOBJECT = Integer.parseInt(prefs.getString(PREFERENCE_ENABLEPRIME, "255"));	
				
				MINZADERJHKA = prefs.getInt("seekBarPreferenceMINZADERJHKA", 0);
		        MAXZADERJHKA = prefs.getInt("seekBarPreferenceMAXZADERJHKA", 0);
		        
		        KOEF_BACK_LISTING = prefs.getInt("seekBarPreferenceKOEFBACKLISTING", 1);
				ENABLEBACK_AUTO = Integer.parseInt(prefs.getString(PREFERENCE_ENABLEBACKAUTO, "1"));
				ENABLEBACK_MANUAL = Integer.parseInt(prefs.getString(PREFERENCE_ENABLEBACKMANUAL, "1"));
								
				ENABLE_TOUCH_HORIZ = Integer.parseInt(prefs.getString(PREFERENCE_ENABLETOUCHHORIZ, "0"));
				ENABLE_BOOM_HORIZ = Integer.parseInt(prefs.getString(PREFERENCE_ENABLEBOOMHORIZ, "1"));
				ENABLE_TOUCH_VERT = Integer.parseInt(prefs.getString(PREFERENCE_ENABLETOUCHVERT, "0"));	
				ENABLE_BOOM_VERT = Integer.parseInt(prefs.getString(PREFERENCE_ENABLEBOOMVERT, "0"));
				
			}catch(NumberFormatException e){
				prefs.edit().commit();			
			}
			
			// Only real edits (non-null key) rebuild the sprites, so new counts, speeds and flags
			// take effect at once.
			if (key!=null){
				initGraphics();
			}
		}
		
		@Override
	    public void onTouchEvent(MotionEvent event) {
			int action = event.getAction();
			currentTouchLocationX = event.getX();
			currentTouchLocationY = event.getY();
                switch (action) { 
                // A tap gives every sprite the touch position before the flags decide which action
                // to trigger on it.
                case MotionEvent.ACTION_DOWN:
                	
                	currentTouch_swing_X = currentTouchLocationX; //Запомним стартовую точку касания, от нее при move будем прокручивать фон
            	   
         		   // The cast holds because initGraphics() puts only HorizontalObject instances in
         		   // this list.
         		   for (Renderable r : _movingobjects_horiz){
         			   ((HorizontalObject)r).setCurrentMouseCordinates(currentTouchLocationX, currentTouchLocationY);         			
         			   // With both flags on, an object that reports isTouched() explodes and the
         			   // rest get _setTouch(); boom alone acts only on touched objects.
         			   if (ENABLE_TOUCH_HORIZ==1 && ENABLE_BOOM_HORIZ==1){
         				   if (((HorizontalObject) r).isTouched()){
         					   ((HorizontalObject) r)._setTouch_Boom();
         				   }
         				   else{
         					   ((HorizontalObject) r)._setTouch();
         				   }
         			   }
         			   else if (ENABLE_TOUCH_HORIZ==1){
         				   ((HorizontalObject)r)._setTouch();
         			   }
         			   else if (ENABLE_BOOM_HORIZ==1 && ((HorizontalObject) r).isTouched()){
        				   ((HorizontalObject) r)._setTouch_Boom();
        			   }
         			   
         		   }
         		   // Same flag rules as above, applied to the vertical sprites with
         		   // ENABLE_TOUCH_VERT and ENABLE_BOOM_VERT.
         		   for (Renderable r : _movingobjects_vert) {
           			   ((VerticalObject)r).setCurrentMouseCordinates(currentTouchLocationX, currentTouchLocationY);         			
         			   if (ENABLE_TOUCH_VERT==1 && ENABLE_BOOM_VERT==1){
         				   if (((VerticalObject) r).isTouched()){
         					   ((VerticalObject) r)._setTouch_Boom();
         				   }
         				   else{
         					   ((VerticalObject)r)._setTouch(1);
         				   }
         			   }
         			   else if (ENABLE_TOUCH_VERT==1){ ((VerticalObject)r)._setTouch(1);}
         			   else if (ENABLE_BOOM_VERT==1 && ((VerticalObject) r).isTouched()){
        				   ((VerticalObject) r)._setTouch_Boom();
        			   }
               }
        	       break;
                // A drag moves each layer by a fixed step per event, whatever the finger's
                // distance; with KOEF_BACK_LISTING 1, ten rightward events raise prirostX by 10
                // and the front offset by 20.
                case MotionEvent.ACTION_MOVE:
                	if (ENABLEBACK_MANUAL==1){
                	
	                    // Mode 1 moves all three layers in the drag direction; mode 2 below
	                    // reverses the med layer.
	                    if (SYS_DIRECTS_BACKS==1){
	                		// An unchanged x falls into the else branch and scrolls as a leftward
	                		// move.
	                		if (currentTouchLocationX>currentTouch_swing_X){                			
	                			// The guard allows a step only while the offset stays below the
	                			// bitmap width minus the window width, so the window never passes
	                			// the right edge; setting direction_back makes auto scroll carry
	                			// on the same way.
	                			if (prirostX <  (backgroundImage.getWidth() - (int)(screen_width*scalekoef_main)) - KOEF_BACK_LISTING*1)
			        			{prirostX += KOEF_BACK_LISTING*1; direction_back=1;}
			        			if (prirostX_med <  (backgroundImage_med.getWidth() - (int)(screen_width*scalekoef_med))- KOEF_BACK_LISTING*2)
			        			{prirostX_med += KOEF_BACK_LISTING*2; direction_back_med=1;}	
			        			if (prirostX_front <  (backgroundImage_front.getWidth() - (int)(screen_width*scalekoef_front))- KOEF_BACK_LISTING*2)
			        			{prirostX_front += KOEF_BACK_LISTING*2; direction_back_front=1;}	
	                		}
	                		else{
	                			// A step back is allowed only while the offset exceeds the step,
	                			// so offsets stay above 0.
	                			if (prirostX > KOEF_BACK_LISTING*1)
                    			{prirostX -= KOEF_BACK_LISTING*1; direction_back=2; }                    			
	                			if (prirostX_med > KOEF_BACK_LISTING*2){prirostX_med -= KOEF_BACK_LISTING*2; direction_back_med=2;}
	                			if (prirostX_front > KOEF_BACK_LISTING*2){prirostX_front -= KOEF_BACK_LISTING*2; direction_back_front=2;}
	                		}
	                		 // Moving the anchor to the current x makes the next event compare
	                		 // against this position, not against the touch-down point.
	                		 currentTouch_swing_X = currentTouchLocationX;
	                	}
	                	else if (SYS_DIRECTS_BACKS==2){
	                		if (currentTouchLocationX>currentTouch_swing_X){
	                			if (prirostX <  (backgroundImage.getWidth() - (int)(screen_width*scalekoef_main)) - KOEF_BACK_LISTING*1)
			        			{prirostX += KOEF_BACK_LISTING*1; direction_back=1;}
	                			// In mode 2 the med layer runs against the drag, decreasing while
	                			// the others increase.
	                			if (prirostX_med > KOEF_BACK_LISTING*2){prirostX_med -= KOEF_BACK_LISTING*2; direction_back_med=2;}
	                			if (prirostX_front <  (backgroundImage_front.getWidth() - (int)(screen_width*scalekoef_front))- KOEF_BACK_LISTING*2)
			        			{prirostX_front += KOEF_BACK_LISTING*2; direction_back_front=1;}	
	                		}
	                		else{
	                			if (prirostX > KOEF_BACK_LISTING*1)
                    			{prirostX -= KOEF_BACK_LISTING*1; direction_back=2; }                    			
	                			if (prirostX_med < (backgroundImage_med.getWidth() - (int)(screen_width*scalekoef_med))- KOEF_BACK_LISTING*2)
	                			{prirostX_med += KOEF_BACK_LISTING*2; direction_back_med=1;}
	                			if (prirostX_front > KOEF_BACK_LISTING*2){prirostX_front -= KOEF_BACK_LISTING*2; direction_back_front=2;}
	                		}
	                		 currentTouch_swing_X = currentTouchLocationX;
	                		
	                	}
                	}
               break;
                default: break;
                }
                
			// Passes the event on to the base engine after the wallpaper has handled it.
			super.onTouchEvent(event);
	    }
	    
		/**
		 * Last touch position, refreshed on every touch event and handed to the sprites on
		 * ACTION_DOWN.
		 */
		private float currentTouchLocationX; 
		private float currentTouchLocationY;

	    /**
	     * Decodes an asset into a new bitmap, stores it in image and also returns it. If opening
	     * fails, the stack trace is printed and image keeps the bitmap from the previous call.
	     */
	    private Bitmap LoadImageFromAsset(String filename)
	    {      
	        try
	        {

	        AssetManager manager = getAssets();
	        ims = manager.open(filename);
	        image = BitmapFactory.decodeStream(ims);
	        ims.close();

	        } catch (IOException e)
	        {
		    e.printStackTrace();
		}
		return image;

	    } // end LoadImageFromAsset
	    
	} // end RealWallpaperEngine
	
	
	 /**
	  * Created with no Looper argument, so it posts draw_frame to the thread that constructed the
	  * service, where drawFrame() then runs.
	  */
	 private final Handler mHandler = new Handler();
}
