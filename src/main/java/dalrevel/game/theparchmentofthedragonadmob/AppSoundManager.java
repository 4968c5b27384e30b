/*
 * Plays short sound effects through a SoundPool and one looping background track through a
 * MediaPlayer. It maps the sound-mute setting onto the device's music-stream volume. As an
 * AppSettings.Listener it reacts to soundChanged by setting that stream to zero or back to the
 * level kept in _SoundVolume. The lifecycle hooks stop effects and restore the stream volume on
 * pause and stop, restart music and reapply mute on start and resume, and release both players on
 * destroy. _MusicPlayed records whether music should be running and survives onPause, so the track
 * comes back on resume.
 */
package dalrevel.game.theparchmentofthedragonadmob;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;

import java.util.HashMap;
import java.util.Vector;

public class AppSoundManager implements AppSettings.Listener {
	public static final int PAWN_UNPLAYABLE_SELECTED = 0;
	public static final int GAME_OVER                = 1;
	public static final int LEVEL_CLEARED            = 2;
	public static final int BUTTON_PUSHED            = 3;
	/**
	 * onPause and onStop walk this list to stop the last stream of each effect, and _SoundStreams
	 * is sized from it. A new effect constant must be added here and must stay a valid array
	 * index, 0 to length-1.
	 */
	public static final int[] SoundLibrary = { PAWN_UNPLAYABLE_SELECTED, GAME_OVER, LEVEL_CLEARED, BUTTON_PUSHED };
	

	private Context _Context = null;
	
	private boolean        _Muted = false;
	private int            _OriginalSoundVolume = 0;
	/**
	 * Level restored when unmuting and on pause or stop. It starts at the volume read at
	 * construction and follows increaseVolume and decreaseVolume.
	 */
	private int            _SoundVolume = 0;
	private Vector<Integer> _AvailableSounds = new Vector<Integer>();
	private float          _ActualSoundVolume = 1.0f;
	private float          _MaxSoundVolume = 1.0f;
	private float          _ComputedSoundVolume = 1.0f;
	
	private boolean       _MusicPlayed = false;
	private MediaPlayer   _MusicPlayer = null;
	
	private SoundPool	  _SoundPool;
	private HashMap<Integer, Integer> _SoundPoolMap;
	/**
	 * Holds the stream id of the latest play of each effect, indexed by effect constant. An
	 * earlier overlapping play of the same effect is overwritten and is not stopped by onPause or
	 * onStop.
	 */
	private int[]         _SoundStreams = new int[SoundLibrary.length];
	private AudioManager 	  _AudioManager;
	
	
	public AppSoundManager(Context context) {
		_Context = context;
		
		
		try {
			// Up to 20 effects can sound at once. They are routed to the music stream, so one
			// device volume setting governs both effects and music.
			_SoundPool = new SoundPool(20, AudioManager.STREAM_MUSIC, 0);
		}
		catch(Exception e) {
			_SoundPool = null;
		}
		_SoundPoolMap = new HashMap<Integer, Integer>();
		
		if(_SoundPool != null) {
			try {
				_AudioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
				
				_OriginalSoundVolume = _AudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
				_SoundVolume = _OriginalSoundVolume;
				
				_ActualSoundVolume = _AudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
				_MaxSoundVolume = _AudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
				// Turns the level into a 0..1 fraction, e.g. level 9 of a maximum of 15 gives 0.6.
				// A maximum of 0 would produce infinity or NaN, so the raw level is kept instead.
				if(_MaxSoundVolume != 0.0f) {
					_ComputedSoundVolume = _ActualSoundVolume / _MaxSoundVolume;
				}
				else {
					_ComputedSoundVolume = _ActualSoundVolume;
				}
			}
			catch(Exception e) {
				// Clearing both objects makes addSound skip every effect, so only the MediaPlayer
				// music can play.
				_SoundPool = null;
				_AudioManager = null;
				_ActualSoundVolume = 0.0f;
				_MaxSoundVolume = 0.0f;
				_ComputedSoundVolume = 0.0f;
			}
		}
		
		try {
			// Each effect is added in its own try block, so one failed load does not prevent the
			// others.
			addSound(PAWN_UNPLAYABLE_SELECTED, R.raw.multimedia_rollover_081);
		}
		catch(Exception e) {}
		
		try {
			addSound(GAME_OVER, R.raw.musical_cathedral_organ_chord_stabs_descend_dark);
		}
		catch(Exception e) {}
		
		try {
			addSound(LEVEL_CLEARED, R.raw.transition_heavenly);
		}
		catch(Exception e) {}
		
		try {
			addSound(BUTTON_PUSHED, R.raw.gui_2_2);
		}
		catch(Exception e) {}
		
		try {
			// This player is created but not started; playMusic releases it and builds a fresh
			// one.
			_MusicPlayer = MediaPlayer.create(context, R.raw.the_other_side_of_the_door_short);
		}
		catch(Exception e) {
			_MusicPlayer = null;
		}
	}
	
	
	/**
	 * Loads each effect with priority 1 and maps the effect constant to its SoundPool sample id.
	 * The index is recorded before loading, so if load throws, playSound finds the index but no
	 * map entry, and the resulting unboxing error is swallowed.
	 */
	private void addSound(int index, int soundId) {
		if(_SoundPool != null && _AudioManager != null) {
			try {
				_AvailableSounds.add(index);
				_SoundPoolMap.put(index, _SoundPool.load(_Context, soundId, 1));
			}
			catch(Exception e) {}
		}
	}
	
	
	/**
	 * Muting sets the device stream to 0, and unmuting restores _SoundVolume rather than the level
	 * seen at construction. Flag 0 means no volume panel is shown.
	 */
	private void muteSound(boolean mute) {
		_Muted = mute;
		
		if(_AudioManager != null) {
			try {
				if(_Muted) {
					_AudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
				}
				else {
					_AudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, _SoundVolume, 0);
				}
			}
			catch(Exception e) {}
		}
	}
	
	
	/**
	 * Indices that were never loaded are ignored. Effects play at full left and right volume,
	 * priority 1, with loop count 0 and normal rate. The returned stream id is kept so the pause
	 * and stop hooks can halt the effect.
	 */
	public void playSound(int index) {
		try {
			if(_SoundPool != null && _AvailableSounds.contains(index)) {
				_SoundStreams[index] = _SoundPool.play(_SoundPoolMap.get(index), 1, 1, 1, 0, 1.0f);
			}
		}
		catch(Exception e) {}
	}

	
	/**
	 * Releases any current player first so two tracks never overlap, then starts a new looping
	 * one. If create returns null, nothing plays and _MusicPlayed is not set.
	 */
	public void playMusic() {
		stopMusic();
		try {
			_MusicPlayer = MediaPlayer.create(_Context, R.raw.the_other_side_of_the_door_short);
			if(_MusicPlayer != null) {
				_MusicPlayed = true;
				_MusicPlayer.setLooping(true);
				_MusicPlayer.start();
			}
		}
		catch(Exception e) {
			_MusicPlayed = false;
		}
	}
	
	
	/**
	 * Scales the player's own output to 30% of the stream level, but only while music is marked as
	 * playing; increaseMusic puts it back to full.
	 */
	public void lowerMusic() {
		try {
			if(_MusicPlayer != null) {
				if(_MusicPlayed) {
					_MusicPlayer.setVolume(0.3f, 0.3f);
				}
			}
		}
		catch(Exception e) {}
	}
	
	
	public void increaseMusic() {
		try {
			if(_MusicPlayer != null) {
				if(_MusicPlayed) {
					_MusicPlayer.setVolume(1.0f, 1.0f);
				}
			}
		}
		catch(Exception e) {}
	}
	
	
	/**
	 * Clears _MusicPlayed, so later onStart or onResume calls do not bring the music back until
	 * playMusic runs again.
	 */
	public void stopMusic() {
		try {
			if(_MusicPlayer != null) {
				_MusicPlayed = false;
				_MusicPlayer.stop();
				_MusicPlayer.release();
				_MusicPlayer = null;
			}
		}
		catch(Exception e) {}
	}
	
	
	/**
	 * Ignored while muted, so the stream stays at 0. Otherwise it raises the system music stream
	 * one step with the volume panel shown and records the new level for later restores;
	 * decreaseVolume does the same one step down.
	 */
	public void increaseVolume() {
		try {
			if(!_Muted) {
				if(_AudioManager != null) {
					_AudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
					_SoundVolume = _AudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
				}
			}
		}
		catch(Exception e) {}
	}
	
	
	public void decreaseVolume() {
		try {
			if(!_Muted) {
				if(_AudioManager != null) {
					_AudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
					_SoundVolume = _AudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
				}
			}
		}
		catch(Exception e) {}
	}
	
	
	/**
	 * Level data is not needed here; only soundChanged acts.
	 */
	@Override
	public void fileChanged(AppSettings settings) {
	}
	
	
	@Override
	public void soundChanged(AppSettings settings) {
		if(settings != null) {
			muteSound(settings.isSoundMuted());
		}
	}
	
	
	public void onStart() {
		// Recreates the player when onPause released it, and starts it only if music was playing
		// before. If create returns null, setLooping throws and _MusicPlayed becomes false.
		if(_MusicPlayer == null) {
			try {
				_MusicPlayer = MediaPlayer.create(_Context, R.raw.the_other_side_of_the_door_short);
				if(_MusicPlayed) {
					_MusicPlayer.setLooping(true);
					_MusicPlayer.start();
				}
			}
			catch(Exception e) {
				_MusicPlayed = false;
			}
		}
		else if(_MusicPlayed) {
			try {
				_MusicPlayer.setLooping(true);
				_MusicPlayer.start();
			}
			catch(Exception e) {}
		}
		
		// Mute is reapplied here because onPause and onStop put the stream back to _SoundVolume.
		if(_AudioManager != null) {
			try {
				if(_Muted) {
					_AudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
				}
				else {
					_AudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, _SoundVolume, 0);
				}
			}
			catch(Exception e) {}
		}
	}
	
	
	/**
	 * Restoring _SoundVolume keeps a muted game from leaving the device's music volume at 0 while
	 * it is in the background. The player is released, but _MusicPlayed is kept so onResume
	 * restarts the track.
	 */
	public void onPause() {
		if(_AudioManager != null) {
			if(_SoundPool != null) {
				for(int nSound = 0 ; nSound < SoundLibrary.length ; nSound++) {
					try {
						_SoundPool.stop(_SoundStreams[SoundLibrary[nSound]]);
					}
					catch(Exception e) {}
				}
			}
		
			try {
				_AudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, _SoundVolume, 0);
			}
			catch(Exception e) {}
		}
		
		if(_MusicPlayer != null) {
			try {
				_MusicPlayer.stop();
			}
			catch(Exception e) {}
			
			try {
				_MusicPlayer.release();
			}
			catch(Exception e) {}
				
			_MusicPlayer = null;
		}
	}
	
	
	/**
	 * Same steps as onStart: rebuild or restart the music depending on _MusicPlayed, then reapply
	 * mute or _SoundVolume.
	 */
	public void onResume() {
		if(_MusicPlayer == null) {
			try {
				_MusicPlayer = MediaPlayer.create(_Context, R.raw.the_other_side_of_the_door_short);
				if(_MusicPlayed) {
					_MusicPlayer.setLooping(true);
					_MusicPlayer.start();
				}
			}
			catch(Exception e) {
				_MusicPlayed = false;
			}
		}
		else if(_MusicPlayed) {
			try {
				_MusicPlayer.setLooping(true);
				_MusicPlayer.start();
			}
			catch(Exception e) {}
		}
		
		if(_AudioManager != null) {
			try {
				if(_Muted) {
					_AudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
				}
				else {
					_AudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, _SoundVolume, 0);
				}
			}
			catch(Exception e) {}
		}
	}
	
	
	/**
	 * Unlike onPause, the player is stopped but not released here, and only when music was marked
	 * as playing.
	 */
	public void onStop() {
		if(_AudioManager != null) {
			if(_SoundPool != null) {
				for(int nSound = 0 ; nSound < SoundLibrary.length ; nSound++) {
					try {
						_SoundPool.stop(_SoundStreams[SoundLibrary[nSound]]);
					}
					catch(Exception e) {}
				}
			}
		
			try {
				_AudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, _SoundVolume, 0);
			}
			catch(Exception e) {}
		}
		
		if(_MusicPlayed) {
			if(_MusicPlayer != null) {
				try {
					_MusicPlayer.stop();
				}
				catch(Exception e) {}
			}
		}
	}
	
	
	/**
	 * The player and the sound pool are released but _MusicPlayed is left unchanged.
	 */
	public void onDestroy() {
		if(_SoundPool != null) {
			try {
				_SoundPool.release();
			}
			catch(Exception e) {}
			
			// Nulling the released objects makes the null checks in playSound and the other hooks
			// skip them afterwards.
			_SoundPool = null;
		}
		
		if(_MusicPlayer != null) {
			try {
				_MusicPlayer.stop();
			}
			catch(Exception e) {}
			
			try {
				_MusicPlayer.release();
			}
			catch(Exception e) {}
			
			_MusicPlayer = null;
		}
	}
}
