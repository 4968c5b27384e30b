/*
 * Loads and holds the shared drawing assets as public fields that other code reads directly. These
 * are one Paint with anti-aliasing and dithering, two typefaces read from the asset folder, and a
 * set of bitmaps decoded from drawable resources. Everything is created once in the constructor
 * and released by free. Any field whose load failed stays null, so readers must allow for null.
 * free recycles the bitmaps, so it belongs after the last drawing that uses them, because drawing
 * a recycled bitmap throws.
 */
package dalrevel.game.theparchmentofthedragonadmob;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.Typeface;

public class AppResource {

	/**
	 * With a null context only the Paint is built, and every typeface and bitmap field stays null;
	 * free also sets this to null.
	 */
	public  Context      context          = null;
	
	/**
	 * Anti-aliasing smooths edges and dithering reduces colour banding when bitmaps are scaled or
	 * drawn on lower-depth surfaces.
	 */
	public  Paint  	     bitmapComponentPainter   = null;
	public  Typeface     textTypeface = null;
	public  Typeface     textTypeface_FireEffect = null;
	
	public  Bitmap       bmpButtonValidate   = null;
	public  Bitmap       bmpButtonExit       = null;
	public  Bitmap       bmpButtonPrevious   = null;
	public  Bitmap       bmpButtonNext       = null;
	public  Bitmap       bmpButtonReset      = null;
	public  Bitmap       bmpButtonUndo       = null;
	public  Bitmap       bmpButtonSound      = null;
	public  Bitmap       bmpButtonPlayNormal = null;
	public  Bitmap       bmpButtonPlayLevel  = null;
	public  Bitmap       bmpButtonGamePrevious  = null;
	public  Bitmap       bmpButtonGameNext  = null;
	public  Bitmap       bmpButtonBuy  = null;
	
	public  Bitmap       bmpPawn             = null;
	public  Bitmap       bmpPosition         = null;
	public  Bitmap       bmpPawnTarget       = null;
	
	public  Bitmap       bmpBackground       = null;
	public  Bitmap       bmpWindowMedium     = null;
	public  Bitmap       bmpWindowSmall      = null;
	
	public  Bitmap       bmpOpeningCredits_Foreground      = null;
	public  Bitmap       bmpMainMenu_Middleground          = null;
	public  Bitmap       bmpMainMenu_Foreground            = null;
	public  Bitmap       bmpGameNormal_Background          = null;
	public  Bitmap       bmpGameLevel_Background           = null;
	public  Bitmap       bmpLevelSelection_Tile            = null;
	
	
	public AppResource(Context currentContext)
	{
		context = currentContext;
		
		try
		{
	        bitmapComponentPainter = new Paint();
	        bitmapComponentPainter.setAntiAlias(true);
	        bitmapComponentPainter.setDither(true);
		}
		catch(Exception e) {}
        
		if(context != null)
		{
			try
			{
				// Both fonts share one try block. If the first asset is missing, createFromAsset
				// throws and the second font is never attempted, so both fields stay null.
				textTypeface = Typeface.createFromAsset(context.getAssets(),"DevinneSwash.ttf");
				textTypeface_FireEffect = Typeface.createFromAsset(context.getAssets(),"Titania-Regular.ttf");
			}
			catch(Exception e) {}
			
			try
			{
				// All decodes share one try block, so an exception from any call stops the
				// sequence and leaves that field and every later one null. A resource that cannot
				// be decoded without throwing makes BitmapFactory return null, and loading carries
				// on.
				bmpButtonPrevious = BitmapFactory.decodeResource(context.getResources(),R.drawable.button_previous_5x90x90);
				bmpButtonExit = BitmapFactory.decodeResource(context.getResources(),R.drawable.button_exit_5x90x90);
				bmpButtonNext = BitmapFactory.decodeResource(context.getResources(),R.drawable.button_next_5x90x90);
				bmpButtonReset = BitmapFactory.decodeResource(context.getResources(),R.drawable.button_reset_5x90x90);
				bmpButtonUndo = BitmapFactory.decodeResource(context.getResources(),R.drawable.button_undo_5x90x90);
				bmpButtonSound = BitmapFactory.decodeResource(context.getResources(),R.drawable.button_sound_8x90x90);
				bmpButtonPlayNormal = BitmapFactory.decodeResource(context.getResources(),R.drawable.button_play_normal_5x300x100);
				bmpButtonPlayLevel = BitmapFactory.decodeResource(context.getResources(),R.drawable.button_play_level_5x300x100);
				bmpButtonGamePrevious = BitmapFactory.decodeResource(context.getResources(),R.drawable.button_game_previous_5x90x90);
				bmpButtonGameNext = BitmapFactory.decodeResource(context.getResources(),R.drawable.button_game_next_5x90x90);
				bmpButtonBuy = BitmapFactory.decodeResource(context.getResources(),R.drawable.button_buy_5x90x90);
				
				bmpPawn = BitmapFactory.decodeResource(context.getResources(),R.drawable.pawn_30x48x48);
				bmpPosition = BitmapFactory.decodeResource(context.getResources(),R.drawable.position_18x48x48);
				bmpPawnTarget = BitmapFactory.decodeResource(context.getResources(),R.drawable.pawn_target_70x70);
				
				bmpBackground = BitmapFactory.decodeResource(context.getResources(),R.drawable.background_480x800);
				bmpWindowMedium = BitmapFactory.decodeResource(context.getResources(),R.drawable.window_medium_4x400x400);
				bmpWindowSmall = BitmapFactory.decodeResource(context.getResources(),R.drawable.window_small_4x300x300);
				
				bmpOpeningCredits_Foreground = BitmapFactory.decodeResource(context.getResources(),R.drawable.opening_credits_foreground_480x800);
				bmpMainMenu_Middleground = BitmapFactory.decodeResource(context.getResources(),R.drawable.main_menu_middleground_480x800);
				bmpMainMenu_Foreground = BitmapFactory.decodeResource(context.getResources(),R.drawable.main_menu_foreground_480x800);
				bmpGameNormal_Background = BitmapFactory.decodeResource(context.getResources(),R.drawable.normal_game_480x800);
				bmpGameLevel_Background = BitmapFactory.decodeResource(context.getResources(),R.drawable.level_game_480x800);
				bmpLevelSelection_Tile = BitmapFactory.decodeResource(context.getResources(),R.drawable.tile_levels);
			}
			catch(Exception e) {}
		}
	}
	
	
	/**
	 * recycle frees each bitmap's pixel memory, but the fields still point to the recycled
	 * objects, so later readers get a bitmap that throws when drawn.
	 */
	public void free()
	{
		context = null;
		
		try
		{
			// The recycles run in one try block, so a field left null by a failed load raises a
			// NullPointerException. That exception ends the sequence and leaves every bitmap after
			// it unrecycled.
			bmpButtonPrevious.recycle();
			bmpButtonExit.recycle();
			bmpButtonNext.recycle();
			bmpButtonReset.recycle();
			bmpButtonUndo.recycle();
			bmpButtonSound.recycle();
			bmpButtonPlayNormal.recycle();
			bmpButtonPlayLevel.recycle();
			bmpButtonGamePrevious.recycle();
			bmpButtonGameNext.recycle();
			bmpButtonBuy.recycle();
			
			bmpPawn.recycle();
			bmpPosition.recycle();
			bmpPawnTarget.recycle();
			bmpBackground.recycle();
			bmpWindowMedium.recycle();
			bmpWindowSmall.recycle();
			bmpOpeningCredits_Foreground.recycle();
			bmpMainMenu_Middleground.recycle();
			bmpMainMenu_Foreground.recycle();
			bmpGameNormal_Background.recycle();
			bmpGameLevel_Background.recycle();
			bmpLevelSelection_Tile.recycle();
		}
		catch(Exception e) {}
	}
}
