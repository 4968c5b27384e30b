package dalrevel.game.theparchmentofthedragonadmob;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;

public class UicButtonMoving implements UiComponent{

		
	
	//############### Attribute
	
	
	private UicButtonMoving _Instance=this;
	
	
	//Resource
	private AppResource _Resource=null;
	
	//Action listener
	private UiActionListener _ActionListener=null;
	
		
	//Sound
	private AppSoundManager _SoundManager=null;
	
	//Action
	private boolean _Enabled=true;
	private ActionState _ActionState=ActionState.UP;
	private boolean _Focused=false;
	private boolean _Locked=false;
	private long _MotionCurrentCounter=0;
	private long _MotionStartingCounter=0;
	private long _MotionEndingCounter=0;
	private MotionActionType _MotionActionType=MotionActionType.NONE;
	
	//Moving
	private int _Moving_Duration=0;
	private int _Moving_FromCenterX=0;
	private int _Moving_FromCenterY=0;
	private int _Moving_ToCenterX=0;
	private int _Moving_ToCenterY=0;
	private int _Moving_AdvanceX=0;
	private int _Moving_AdvanceY=0;
	private boolean _Moving=false;
	private MovingDirection _Moving_Direction=MovingDirection.TARGET;
	
	//Display
	private int _LevelComputing=LEVEL_COMPUTING_HIGH;
	private boolean _MustBeRepainted=false;
	private Bitmap _Bitmap=null;
	//Display - State Up, Down, Disabled
	private int _BitmapWidth=0;
	private int _BitmapHeight=0;
	private Rect _BitmapSourceUp=new Rect(0, 0, 0, 0);
	private Rect _BitmapSourceDown=new Rect(0, 0, 0, 0);
	private Rect _BitmapSourceDisabled=new Rect(0, 0, 0, 0);
	private Rect _BitmapSourceMask=new Rect(0, 0, 0, 0);
	
	//Display - Position
	private int _CenterX=0;
	private int _CenterY=0;
	private int _Left=0;
	private int _Top=0;
	private int _Width=0;
	private int _Height=0;
	private Rect _Position=new Rect(0, 0, 0, 0);

	
	
	//############### Constructor
		
	public UicButtonMoving(AppResource resource,AppSoundManager soundManager){
		
		
		//------------- Initialize
		_Resource=resource;
		_SoundManager=soundManager;
		
		
	}//UicButtonMoving
	
	
	
    
   //############### Method : Business
	
	private boolean isOnComponent(int touchX,int touchY){

		
		
		//------------- Initialize
		boolean onComponent=false;
		
		
		try{
			
			
			//------------- Rectangle
			if(_BitmapSourceMask==null){
			
				//Check that the touch is inside the button
				onComponent=_Position.contains(touchX, touchY);
			
				//Out
				return(onComponent);
				
			}//if(_BitmapSourceMask==null)
			
			
			//------------- Button mask			
			//Check that the touch is inside the button			
			
			//Compute the button coordinates
			int x=touchX-_Left;
			// Coordinates are relative to the button's top-left as last computed by
			// computeDisplaying. Touch handlers never recompute, so hits follow the last painted
			// position.
			int y=touchY-_Top;
			
			//Check that the button coordinate is inside the button
			if((0<=x)&&(_BitmapWidth>x)&&(0<=y)&&(_BitmapHeight>y)){
			
				//Récupère la couleur du pixel
				//N.B.: On ajoute la gauche de la source pour récupérer le bon pixel (position en x)
				int color=_Bitmap.getPixel(_BitmapSourceMask.left+x,y);
			
				//Check if it is the mask color (white)
				int differenceRed=255-Color.red(color);
				int differenceGreen=255-Color.green(color);
				int differenceBlue=255-Color.blue(color);
			
				// Only a pure white mask pixel counts as a hit; alpha is ignored and any other
				// color is a miss.
				if((0==differenceRed)&&(0==differenceGreen)&&(0==differenceBlue)){
				
					//The touch is on the component
					onComponent=true;
				
				}//if((0==differenceRed)&&(0==differenceGreen)&&(0==differenceBlue))
			
			}//if((0<=x)&&(_BitmapWidth>x)&&(0<=y)&&(_BitmapHeight>y))
		
		
		}catch(Exception exception){
			
			// Any failure here, such as a missing bitmap or a pixel read that throws, counts as a
			// miss.
			onComponent=false;
			
		}//End of try catch
		

		
		//------------- Out
		return(onComponent);
	
	
	}//isOnComponent
	
	
	/**
	 * Levels only go down here: 1 rebuilds the frames from the bitmap, 2 the position, 3 only the
	 * repaint, and 4 is up to date.
	 */
	private void setDisplayingLevel(int level){
		
		if(level<_LevelComputing){
			
			_LevelComputing=level;
			
		}//if(level<_LevelComputing)
		
	}//setDisplayingLevel
	
	
	
	//############### Method : Method : Display
	
	private void computeDisplaying_HighLevel(){
		
		//------------- High level : State Up, Down or Disabled
		if(_LevelComputing<=LEVEL_COMPUTING_HIGH){
			
			
			//------------- Update the state
			_LevelComputing=LEVEL_COMPUTING_MEDIUM;

			
			
			//------------- Try
			try{
				
		
				//------------- Get the width and the height
				_BitmapWidth=_Bitmap.getWidth();
				_BitmapHeight=_Bitmap.getHeight();
				
			
				//------------- Rect source
				_BitmapSourceUp=new Rect(0,0,(_BitmapWidth/4),_BitmapHeight);
				// The bitmap is a strip of four equal frames: up, down, disabled and mask. A width
				// of 400 gives 0-100, 100-200, 200-300 and 300-400. For 402, integer division
				// gives 0-100, 100-201, 201-301 and 301-402.
				_BitmapSourceDown=new Rect((_BitmapWidth/4),0,(_BitmapWidth*2/4),_BitmapHeight);
				_BitmapSourceDisabled=new Rect((_BitmapWidth*2/4),0,(_BitmapWidth*3/4),_BitmapHeight);
				_BitmapSourceMask=new Rect((_BitmapWidth*3/4),0,(_BitmapWidth*4/4),_BitmapHeight);

				
			
			}catch(Exception e){
			
				//------------- Default value
				_BitmapWidth=0;
				// The level was raised before the try, so these zeros stay until setBitmap or
				// setEnabled lowers it to 1.
				_BitmapHeight=0;
				_BitmapSourceUp=new Rect(0, 0, 0, 0);
				_BitmapSourceDown=new Rect(0, 0, 0, 0);
				_BitmapSourceDisabled=new Rect(0, 0, 0, 0);
				_BitmapSourceMask=new Rect(0, 0, 0, 0);
			
			}//End of try catch
			
			
		}//if(_LevelComputing<=LEVEL_COMPUTING_HIGH)
		
		
	}//computeDisplaying_HighLevel
	
	private void computeDisplaying_MediumLevel(){
		
		//------------- Medium level : Position
		if(_LevelComputing<=LEVEL_COMPUTING_MEDIUM){
			
			
			//------------- Update the state
			_LevelComputing=LEVEL_COMPUTING_LOW;
			
			try{
				
				
				//------------- Update the position
				_Width=(_BitmapWidth/4);
				// The button is one frame wide.
				_Height=_BitmapHeight;
					
				// Centering uses integer halves: width 101 at center 200 gives left 150 and right
				// 251.
				_Left=_CenterX-(_Width/2);
				_Top=_CenterY-(_Height/2);

				_Position=new Rect(_Left, _Top, _Left+_Width, _Top+_Height);
					
				
			}catch(Exception e){
				
				_Left=0;
				_Top=0;
				
				_Position=new Rect(0, 0, 0, 0);
				
			}//End of try catch
			
			
			
		}//if(_LevelComputing<=LEVEL_COMPUTING_MEDIUM)
		
		
	}//computeDisplaying_MediumLevel
	
	private void computeDisplaying_LowLevel(){
		
		
		//------------- Low level
		if(_LevelComputing<=LEVEL_COMPUTING_LOW){
			
			
			//------------- Update the state
			_LevelComputing=LEVEL_COMPUTING_NONE;
			
			_MustBeRepainted=true;
			
			
				
		}//if(_LevelComputing<=LEVEL_COMPUTING_LOW)
		
		
	}//computeDisplaying_LowLevel
	
	/**
	 * Order matters: the high level sets the frame sizes that the medium level reads.
	 */
	private void computeDisplaying(){
	
		//------------- Level
		computeDisplaying_HighLevel();
		computeDisplaying_MediumLevel();
		computeDisplaying_LowLevel();
	

	}//computeDisplaying
	
	
	public void setBitmap(Bitmap bitmap){

		
		
		//------------- Update the bitmap
		if(_Bitmap!=bitmap){
			
			
			_Bitmap=bitmap;
			
			// Only a different object counts as a change; new pixels in the same bitmap are not
			// recomputed.
			setDisplayingLevel(LEVEL_COMPUTING_HIGH);
			
			
		}//if(_Bitmap!=bitmap)
	
	
	}//setBitmap

	
	
	
	//############# Method : Component	
		
	//Set the action listener
	@Override
	public void setActionListener(UiActionListener actionListener){
	
		
		_ActionListener=actionListener;
		
		
	}//setActionListener

	
	//Set the enable
	@Override
	public void setEnabled(boolean enabled){
		
		
		
		//------------- Update the enabled
		if(_Enabled!=enabled){
			
			
			//------------- Update
			_Enabled=enabled;
			setDisplayingLevel(LEVEL_COMPUTING_HIGH);
			
			
		}//if(_Enabled!=enabled)
			
		

	}//setEnabled

	
	//Is enabled
	@Override
	public boolean isEnabled(){
		
		
		
		//------------- Out
		return(_Enabled);
		
		
	}//isEnabled

	
	//Start
	@Override
	public void start(){
		
		
		
	}//start
	

	//Set the center position
	@Override
	public void setCenterPosition(int centerX, int centerY) {
		

		
		//------------- Update the center
		if ((_CenterX!=centerX)||(_CenterY!=centerY)){
			
			
			//------------- Update the center
			_CenterX=centerX;
			_CenterY=centerY;

			// Level 2 keeps the frames and rebuilds the position. A running move keeps stepping
			// from this new center.
			setDisplayingLevel(LEVEL_COMPUTING_MEDIUM);
			
			
		}//if ((_CenterX!=centerX)||(_CenterY!=centerY))
		

		
	}//setCenterPosition
	
	
	
	
	//Get the center postion
	@Override
	public int getCenterX() {
		
		
		
		//------------- Out
		return(_CenterX);
		
		
	}//getCenterX
	@Override
	public int getCenterY() {
		
		
		
		//------------- Out
		return(_CenterY);
		
		
	}//getCenterY
	
	
	//Get the current position and size
	@Override
	public int getLeft() {
		
		
		//------------- Compute the displaying
		computeDisplaying();
		
		
		
		//------------- Out
		return(_Left);
		
		
	}//getLeft
	/**
	 * Each size and position getter runs computeDisplaying first, so its value reflects the latest
	 * center and bitmap.
	 */
	@Override
	public int getTop() {
		
		
		//------------- Compute the displaying
		computeDisplaying();
		
		
		
		//------------- Out
		return(_Top);
		
		
	}//getTop
	@Override
	public int getWidth() {
		
		
		//------------- Compute the displaying
		computeDisplaying();
		
		
		
		//------------- Out
		return(_Width);
		
		
	}//getWidth
	@Override
	public int getHeight() {
		
		
		//------------- Compute the displaying
		computeDisplaying();
		
		
		
		//------------- Out
		return(_Height);
		
		
	}//getHeight
	
	
		
	//Set the moving
	public void setMoving(int duration, int sourceCenterX, int sourceCenterY,int targetCenterX, int targetCenterY){
		
		
		
		//------------- Moving
		_Moving=false;
		// Any running move stops. The button moves again only after moveToSource or moveToTarget.
		_Moving_Direction=MovingDirection.TARGET;
		

		//------------- Check
		if(duration<=0){
			
			
			// With no duration, the button jumps to the target. From equals to, so a later
			// moveToSource or moveToTarget ends at once.
			_Moving_Duration=0;

			_Moving_FromCenterX=targetCenterX;
			_Moving_FromCenterY=targetCenterY;
			_Moving_ToCenterX=targetCenterX;
			_Moving_ToCenterY=targetCenterY;
			
			_Moving_AdvanceX=0;
			_Moving_AdvanceY=0;

			_CenterX=targetCenterX;
			_CenterY=targetCenterY;
			
			
		}else{
			
			
			_Moving_Duration=duration;

			_Moving_FromCenterX=sourceCenterX;
			_Moving_FromCenterY=sourceCenterY;
			_Moving_ToCenterX=targetCenterX;
			_Moving_ToCenterY=targetCenterY;
			
			// The step per motion call is truncated toward zero. From 0 to 250 over 100 gives 2,
			// so the move takes 125 calls and not 100; the clamps below stop any overshoot.
			_Moving_AdvanceX=(targetCenterX-sourceCenterX)/duration;
			_Moving_AdvanceY=(targetCenterY-sourceCenterY)/duration;

			_CenterX=sourceCenterX;
			_CenterY=sourceCenterY;

			
			//------------- Minimal advance of one pixel
			if(0==_Moving_AdvanceX){
			
				// A move shorter than its duration would get a step of 0 and never start. From 0
				// to 30 over 100 becomes 1 pixel per call, so it takes 30 calls.
				if(_Moving_FromCenterX<_Moving_ToCenterX){
					
					_Moving_AdvanceX=1;
					
				}else if(_Moving_ToCenterX<_Moving_FromCenterX){
					
					_Moving_AdvanceX=-1;
					
				}//Horizontal
			
			}//if(0==_Moving_AdvanceX)
			
			if(0==_Moving_AdvanceY){
				
				if(_Moving_FromCenterY<_Moving_ToCenterY){
					
					_Moving_AdvanceY=1;
					
				}else if(_Moving_ToCenterY<_Moving_FromCenterY){

					_Moving_AdvanceY=-1;
				
				}//Vertical
			
			}//0==_Moving_AdvanceY
			
			
		}//if(duration<=0)

		
		
		//------------- Update
		setDisplayingLevel(LEVEL_COMPUTING_MEDIUM);
		
		
		
	}//setMoving
	
	//Move to source
	public void moveToSource(){
		
		
		
		//------------- Update the moving
		_Moving=true;
		// These only set the direction; the center changes on later motion calls.
		_Moving_Direction=MovingDirection.SOURCE;
		
		
		
	}//moveToSource
	
	//Move to target
	public void moveToTarget(){
		
		
		
		//------------- Update the moving
		_Moving=true;
		_Moving_Direction=MovingDirection.TARGET;
		
		
		
	}//moveToTarget


	
	//Motion
	@Override
	public void motion(long motionCounter){


		
		//------------- Update the counter
		_MotionCurrentCounter=motionCounter;
		
		
		
		//------------- Moving
		if(_Moving){
			
			
			//------------- Compute the moving
			int oldCenterX=_CenterX;
			int oldCenterY=_CenterY;

			// Each axis moves and clamps on its own, so one may arrive first. The move ends only
			// when both sit exactly on the endpoint, which the clamps make reachable.
			switch(_Moving_Direction){
			case SOURCE:
				
				
				if(0!=_Moving_AdvanceX){
		
					
					// SOURCE walks the same step backwards.
					_CenterX-=_Moving_AdvanceX;

					if(_Moving_FromCenterX<_Moving_ToCenterX){
		
						if(_CenterX<_Moving_FromCenterX){

							_CenterX=_Moving_FromCenterX;
						
						}//if(_CenterX<_Moving_FromCenterX)

					}else if(_Moving_ToCenterX<_Moving_FromCenterX){
						
						if(_Moving_FromCenterX<_CenterX){

							_CenterX=_Moving_FromCenterX;
						
						}//if(_Moving_FromCenterX<_CenterX)

					}//Horizontal

				}//if(0!=_Moving_AdvanceX)


				if(0!=_Moving_AdvanceY){
					
					
					_CenterY-=_Moving_AdvanceY;

					
					if(_Moving_FromCenterY<_Moving_ToCenterY){
		
						
						if(_CenterY<_Moving_FromCenterY){

							_CenterY=_Moving_FromCenterY;
						
						}//if(_CenterY<_Moving_FromCenterY)

						
					}else if(_Moving_ToCenterY<_Moving_FromCenterY){
						
						if(_Moving_FromCenterY<_CenterY){

							_CenterY=_Moving_FromCenterY;
						
						}//if(_Moving_FromCenterY<_CenterY)

					}//Vertical
					

				}//if(0!=_Moving_AdvanceY)


				
				//------------- Check the end of the moving
				if((_CenterX==_Moving_FromCenterX)
						&&(_CenterY==_Moving_FromCenterY)){
						
						
					//------------- Finish the moving
					_Moving=false;

				}//if((_CenterX==_Moving_FromCenterX)&&(_CenterY==_Moving_FromCenterY))

				
				break;
				
			case TARGET:
				

				if(0!=_Moving_AdvanceX){
		
					
					_CenterX+=_Moving_AdvanceX;

					if(_Moving_FromCenterX<_Moving_ToCenterX){

						if(_Moving_ToCenterX<_CenterX){

							_CenterX=_Moving_ToCenterX;
						
						}//if(_Moving_ToCenterX<_CenterX)
		
					}else if(_Moving_ToCenterX<_Moving_FromCenterX){
						
						if(_CenterX<_Moving_ToCenterX){

							_CenterX=_Moving_ToCenterX;
						
						}//if(_CenterX<_Moving_ToCenterX)
					
					}//Horizontal

				}//if(0!=_Moving_AdvanceX)


				if(0!=_Moving_AdvanceY){
					
					
					_CenterY+=_Moving_AdvanceY;

					
					if(_Moving_FromCenterY<_Moving_ToCenterY){

						if(_Moving_ToCenterY<_CenterY){

							_CenterY=_Moving_ToCenterY;
						
						}//if(_Moving_ToCenterY<_CenterY)
					
					}else if(_Moving_ToCenterY<_Moving_FromCenterY){
						
						if(_CenterY<_Moving_ToCenterY){

							_CenterY=_Moving_ToCenterY;
						
						}//if(_CenterY<_Moving_ToCenterY)
					
					}//Vertical

				}//if(0!=_Moving_AdvanceY)

				
				
				//------------- Check the end of the moving
				if((_CenterX==_Moving_ToCenterX)&&(_CenterY==_Moving_ToCenterY)){

					//------------- Finish the moving
					_Moving=false;
					
				}//if((_CenterX==_Moving_ToCenterX)&&(_CenterY==_Moving_ToCenterY))
				
				
				break;
				
			}//switch(_Moving_Direction)
			
			
			//------------- Check change
			if((oldCenterX!=_CenterX)||(oldCenterY!=_CenterY)){

				// A new center drops back to level 2 so the next compute rebuilds _Position.
				setDisplayingLevel(LEVEL_COMPUTING_MEDIUM);

				
			}//oldCenterX!=_CenterX)||(oldCenterY!=_CenterY))
			
			
		}//if(_Moving)
		
		
		
		//------------- Solve the action
		if((_MotionActionType!=MotionActionType.NONE)
				&&(_MotionEndingCounter<=_MotionCurrentCounter)){
			

			
			//------------- Reset the pressed state
			if(_ActionState!=ActionState.UP){
				
				
				// Runs once a release has queued an action and the delay has passed. Returning to
				// UP here ends the down frame; both release outcomes go through this reset.
				_ActionState=ActionState.UP;
				
				setDisplayingLevel(LEVEL_COMPUTING_LOW);
			
				
			}//if(_ActionState!=ActionState.UP)
			
			
			//Action
			if(_MotionActionType==MotionActionType.PERFORM_ACTION){
				
				
				//------------- Perform the action
				try{
					
					if(_ActionListener!=null){
						
						
						// BUTTON_PUSHED plays only when a listener exists, and before the listener is
						// called.
						if(null!=_SoundManager){

							//Sound
							_SoundManager.playSound(AppSoundManager.BUTTON_PUSHED);
							
							
						}//if(null!=_SoundManager)
						
						
						// Listener exceptions are swallowed, so the unlock and reset below always
						// run.
						_ActionListener.actionPerformed(_Instance);
						
						
					}//if(_ActionListener!=null)
					
				}catch(Exception e){
					
				}//End of try catch
				
				
			}//if(_MotionActionType==MotionActionType.PERFORM_ACTION)
			
			
			//------------- Reset
			_Focused=false;
			// Touch input is ignored from the release that set _Locked until this point.
			_Locked=false;
			_MotionActionType=MotionActionType.NONE;
			
			
		}//End of check action time
		
		
		
	}//motion
	
	//Must be repaint
	@Override
	public boolean mustBeRepainted(){
		
		
		
		//------------- Check
		if(_MustBeRepainted||(_LevelComputing < LEVEL_COMPUTING_NONE)){
			
			
			//------------- Out
			return(true);
			
			
		}//if(_MustBeRepainted)

		
		
		//------------- Out
		return(false);
		
		
	}//mustBeRepainted

	
	//Paint
	@Override
	public void paint(Canvas canvas){

		
		
		//------------- Compute the displaying
		computeDisplaying();

		// The flag is cleared before drawing, so a failed draw does not ask for a repaint again.
		_MustBeRepainted=false;
		
		
		
		//------------- Try
		try{
		
			
			//------------- Check the position
			if((0<_Position.right)&&(AppConstant.BUFFER_WIDTH>_Position.left)
				&&(0<_Position.bottom)&&(AppConstant.BUFFER_HEIGHT>_Position.top)){
				
				
				//------------- Draw
				if(null!=_Bitmap){
							
					// Reached only when _Position overlaps the buffer area, so off-screen stages
					// of a move draw nothing.
					if(_Enabled){
							
						// A disabled button always shows the disabled frame whatever its state;
						// the mask frame is never drawn.
						switch(_ActionState){
						case DOWN:
							
							canvas.drawBitmap(_Bitmap, _BitmapSourceDown, _Position, _Resource.bitmapComponentPainter);

							break;
						
						
						case UP:
							
							canvas.drawBitmap(_Bitmap, _BitmapSourceUp, _Position, _Resource.bitmapComponentPainter);

							break;
						
						}//switch(_ActionState)
					
						
					}else{
						
							
						//------------- Disabled
						
						canvas.drawBitmap(_Bitmap, _BitmapSourceDisabled, _Position, _Resource.bitmapComponentPainter);

											
					}//if(_Enabled)
					
					
				}//if(null!=_Bitmap)
						
			}//if((0<_Position.right)&&(BUFFER_WIDTH>_Position.left)&&(0<_Position.bottom)&&(BUFFER_HEIGHT>_Position.top))

		
		}catch(Exception e){
		
			//------------- The update is impossible
		
		}//EndOf Try catch
		
		
		
	}//paint


	//Is Focused
	@Override
	public boolean isFocused(){
		
		
		
		return(_Focused);
		
		
	}//isFocused


	//Remove the focus
	@Override
	public void removeTouchFocus(){
		
		
		
		//------------- Check the action
		if(_Locked){
			
			
			// While locked, focus is kept so the queued action still resolves.
			return;
			
			
		}//if(_Locked)
		
		
		
		//------------- Check the focus
		if(false==_Focused){
			
			
			return;
			
			
		}//if(false==_Focused)
		
		
		
		//------------- Remove the focus
		_Focused=false;
		
		
		
		//------------- Reset the actionState
		if(_ActionState==ActionState.DOWN){
			
			
			_ActionState=ActionState.UP;
			
			setDisplayingLevel(LEVEL_COMPUTING_LOW);
			
			
		}//if(_ActionState==ActionState.DOWN)
		
		
		
	}//removeTouchFocus
	
	
	//Touch pressed
	@Override
	public void touchPressed(int touchX, int touchY){
		
		
		
		try{
			
			
			//------------- Check the action
			if(_Locked){
				
				
				return;
				
				
			}//if(_Locked)
			
			
				
				
				//------------- Check the press state
				switch(_ActionState){
				// A second press while already down keeps focus only on the enabled button;
				// anywhere else it drops back to UP.
				case DOWN:
				
					
					//------------- Check
					if((_Enabled)&&(isOnComponent(touchX, touchY))){
						
						
						//------------- Already down
						_Focused=true;
						
						
					}else{
						
						
						//------------- Reset the state at the up
						_ActionState=ActionState.UP;
						
						setDisplayingLevel(LEVEL_COMPUTING_LOW);
						
						
						//------------- Remove the focus
						_Focused=false;
						
				
					}//if((_Enabled)&&(isOnComponent(touchX, touchY)))
						
					
					break;
					
					
				case UP:
	
					
					//------------- Check
					if((_Enabled)&&(isOnComponent(touchX, touchY))){
						
						
						//------------- Press
						_ActionState=ActionState.DOWN;
						
						//old action time
						_MotionStartingCounter=_MotionCurrentCounter;
						// The press starts a delay of a quarter of MOTION_NB_FRAME_PER_SECOND
						// motion counts; with 40 that is 10 counts. The action becomes pending
						// only on release, so this is the shortest time the down frame shows,
						// measured from the press.
						_MotionEndingCounter=_MotionStartingCounter+(AppConstant.MOTION_NB_FRAME_PER_SECOND/4);
						
						setDisplayingLevel(LEVEL_COMPUTING_LOW);
						
						
						//------------- Focus
						_Focused=true;
						
						
					}else{
						
						
						//------------- No focus
						_Focused=false;
						
						
					}//if((_Enabled)&&(isOnComponent(touchX, touchY)))
						
	
					break;
					
					
				}//switch(_ActionState)
					
					
			
			
	
		}catch(Exception e){

			
	
	
		}//EndOf Try catch
		
		
		
	}//touchPressed
	
	
	
	/* (non-Javadoc)
	 * @see dalrevel.game.theparchmentofthedragonadmob.UiComponent#touchReleased(int, int)
	 */
	@Override
	public void touchReleased(int touchX, int touchY){
		
		
		
		try{
		
			
			//------------- Check the action
			if(_Locked){
				
				
				return;
				
				
			}//if(_Locked)
			
			
			
			//------------- Check the focus
			if(_Focused){
				
				
				//------------- Check the press state
				switch(_ActionState){
				case DOWN:
				
					// Both outcomes lock the button until motion resolves it. Only a release on
					// the button performs the action; a release off it only resets to UP.
					if(isOnComponent(touchX, touchY)){
						
						
						//------------- Down
						
						_Locked=true;
						
						
						//old action time
						_MotionActionType=MotionActionType.PERFORM_ACTION;
						
						
					}else{
						
						
						//------------- Abord
						
						_Locked=true;
						
						
						//old action time
						_MotionActionType=MotionActionType.RELEASE_COMPONENT;
						
										
					}//if(isOnComponent(touchX, touchY))
					
					
					break;
					

				case UP:
	
					// _MotionEndingCounter is not set here, so the action fires at the first
					// motion call at or past the value left by the last press.
					if(isOnComponent(touchX, touchY)){
						
						
						//------------- Press
						_ActionState=ActionState.DOWN;
						
						setDisplayingLevel(LEVEL_COMPUTING_LOW);
						
						
						//------------- Focus
						
						_Locked=true;
						
						
						//old action time
						_MotionActionType=MotionActionType.PERFORM_ACTION;
						
								
					}//if(isOnComponent(touchX, touchY))
						
						
					break;
				
				default:
					
					break;
					
				}//switch(_ActionState)
				
				
			}else if(_ActionState==ActionState.DOWN){

				//------------- Abord
				_Locked=true;
				
				
				//old action time
				_MotionActionType=MotionActionType.RELEASE_COMPONENT;
							
								
			}//if(_Focus)
			
			

	
		}catch(Exception e){

			
	
	
		}//EndOf Try catch
		
		
		
	}//touchReleased
	

	
	//Touch Dragged
	@Override
	public void touchDragged(int touchX, int touchY){
		
		
		
		try{
		
			
			//------------- Check the action
			if(_Locked){
				
				
				return;
				
				
			}//if(_Locked)
			
			
			
			//------------- Check the focus
			if(_Focused){
				
				
				//------------- Check the press state
				switch(_ActionState){
				
				
				case DOWN:


					// Dragging off shows the up frame but keeps focus, so dragging back on presses
					// again.
					if(false==isOnComponent(touchX, touchY)){


						//------------- Release
						_ActionState=ActionState.UP;
						
						setDisplayingLevel(LEVEL_COMPUTING_LOW);
						
						

					}//if(false==isOnComponent(touchX, touchY))
					
					
					break;
					
					
				case UP:
	
			
					if(isOnComponent(touchX, touchY)){

						//------------- Press
						_ActionState=ActionState.DOWN;
						
						setDisplayingLevel(LEVEL_COMPUTING_LOW);
						
						
					}//if(isOnComponent(touchX, touchY))
						
					
					break;
					
				default:
					
					break;
					
				}//switch(_ActionState)
				
			}else if(_ActionState ==ActionState.DOWN){


				//------------- Release
				_ActionState=ActionState.UP;
				
				setDisplayingLevel(LEVEL_COMPUTING_LOW);
				
	
			}//if(_Focus)
			

	
		}catch(Exception e){

			
	
	
		}//EndOf Try catch
		
		
		
	}//touchDragged

	
	
	//Touch pressed and realed
	@Override
	public boolean touchPressedAndReleased(int touchX, int touchY){
		
		
		
		//------------- Down
		touchPressed(touchX, touchY);
		

		
		//------------- Check the focus
		if(_Focused){

			//------------- Up
			touchReleased(touchX, touchY);
					
			
			// True means the press landed on the enabled button; the action itself fires later
			// from motion.
			return(true);
			
			
		}else{
			
			
			return(false);
			
			
		}//if(_Focus)
		
		
		
	}//touchPressedAndReleased

	
	 
	
	
	//################ Enum
		
	private enum MovingDirection{
		
		
		SOURCE,
		TARGET
		
		
	}//MovingDirection

	
	/**
	 * NONE means nothing is queued, RELEASE_COMPONENT only resets the button, and PERFORM_ACTION
	 * also calls the listener.
	 */
	private enum MotionActionType{

		
		
		
		NONE,
		RELEASE_COMPONENT,
		PERFORM_ACTION
		
		
	}//MotionActionType - Old action type

	private enum ActionState{

		
		
		
		DOWN,
		UP
		
		
	}//ActionState - Action State
	

	
}//UicButtonMoving
