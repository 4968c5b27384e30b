/*
 * Keeps the player's progress for 36 levels, plus three mute flags, in memory and mirrors them to
 * SharedPreferences. A new instance starts from defaults through init; load then overlays stored
 * values and notifies every registered Listener with both callbacks, and save writes everything
 * back. Progress arrives from an AppGameFactory through setGameLevels. Each mute setter notifies
 * listeners and saves only when its value actually changes. Listeners are called directly, in
 * registration order, on the caller's thread.
 */
package dalrevel.game.theparchmentofthedragonadmob;

import android.content.SharedPreferences;

import java.util.ArrayList;

public class AppSettings {

	private final static String HEX = "0123456789ABCDEF";
	

	/**
	 * Progress record for one level. Instances are created here by init and handed out by
	 * reference through getGameLevel, so a caller's changes live in memory until the next save
	 * writes them.
	 */
	public class GameLevelSettings
	{
		public int 	     levelIndex = 0;
		public int  	 nbStar     = 0;
		public boolean   enabled    = false;
		public boolean   played     = false;
	}
	
	
	/**
	 * fileChanged is raised on registration and after each load; soundChanged is raised then too,
	 * and after each mute setter that changes a flag.
	 */
	public interface Listener {
		public void fileChanged(AppSettings settings);
		public void soundChanged(AppSettings settings);
	}
	private ArrayList<Listener> _Listeners = new ArrayList<Listener>();
	
	private SharedPreferences _Preferences = null;
	
	private boolean           _Loaded = false;
	private ArrayList<GameLevelSettings> _GameLevels = new ArrayList<GameLevelSettings>();
	private boolean           _SoundMuted = false;
	private boolean           _MusicMuted = false;
	private boolean           _SoundEffectsMuted = false;
	
	
	
	public AppSettings(SharedPreferences pref)
	{
		_Preferences = pref;
		init();
	}
	
	
	/**
	 * Defaults are 36 records with levelIndex equal to list position, zero stars and not played,
	 * with only level 0 enabled, and all sounds unmuted. Clearing first keeps the list at 36
	 * entries when load calls init again.
	 */
	private void init()
	{
		_Loaded = false;
		_GameLevels.clear();

		for(int nIndex = 0 ; nIndex < 36 ; nIndex++)
		{
			GameLevelSettings newItem = new GameLevelSettings();
			newItem.levelIndex = nIndex;
			if(nIndex == 0)
			{
				newItem.enabled = true;
			}
			_GameLevels.add(newItem);
		}
		
		_SoundMuted = false;
		_MusicMuted = false;
		_SoundEffectsMuted = false;
	}


	/**
	 * Duplicates are detected with equals and ignored. A new listener is called back at once with
	 * both events, so it syncs with the current state without waiting for a change.
	 */
	public void addListener(Listener listener) {
		if (!_Listeners.contains(listener)) {
			_Listeners.add(listener);
			listener.fileChanged(this);
			listener.soundChanged(this);
		}
	}
	
	
	/**
	 * Each read falls back to the current in-memory value, so a missing key keeps what is there;
	 * with nothing stored, level 0 stays enabled. Keys are built from list position, so position 3
	 * reads _GameLevels[3].enabled and _GameLevels[3].nbStar.
	 */
	public void load() {
		if (_Preferences == null) {
			init();
		}
		else {
			try {
				for (int nIndex = 0; nIndex < _GameLevels.size(); nIndex++) {
					GameLevelSettings item = _GameLevels.get(nIndex);
					item.levelIndex = _Preferences.getInt("_GameLevels["+String.valueOf(nIndex)+"].levelIndex", item.levelIndex);
					item.enabled = _Preferences.getBoolean("_GameLevels["+String.valueOf(nIndex)+"].enabled", item.enabled);
					item.played = _Preferences.getBoolean("_GameLevels["+String.valueOf(nIndex)+"].played", item.played);
					item.nbStar = _Preferences.getInt("_GameLevels["+String.valueOf(nIndex)+"].nbStar", item.nbStar);
				}
				
				_SoundMuted = _Preferences.getBoolean("_SoundMuted", _SoundMuted);
				_MusicMuted = _Preferences.getBoolean("_MusicMuted", _MusicMuted);
				_SoundEffectsMuted = _Preferences.getBoolean("_SoundEffectsMuted", _SoundEffectsMuted);
			}
			catch(Exception e) {
				// A stored value of the wrong type makes a getter throw. init then resets
				// everything to defaults, including the values already read in this pass.
				init();
			}
		}

		// This notification runs whether the read succeeded, failed or was skipped, so listeners
		// always see the resulting state.
		int nNbListener = _Listeners.size();
		for (int nListener = 0 ; nListener < nNbListener ; nListener++) {
			_Listeners.get(nListener).fileChanged(this);
			_Listeners.get(nListener).soundChanged(this);
		}
	}
	
	
	/**
	 * Returns true once commit has been called, whatever commit itself reports. Returns false when
	 * there are no preferences or a write threw. The keys match the ones load reads.
	 */
	public boolean save() {
		boolean bResult = false;
		
		if(_Preferences != null) {
			try {
				SharedPreferences.Editor editor = _Preferences.edit();
				if(editor != null) {
					for(int nIndex = 0 ; nIndex < _GameLevels.size() ; nIndex++) {
						GameLevelSettings item = _GameLevels.get(nIndex);
						editor.putInt("_GameLevels["+String.valueOf(nIndex)+"].levelIndex", item.levelIndex);
						editor.putBoolean("_GameLevels["+String.valueOf(nIndex)+"].enabled", item.enabled);
						editor.putBoolean("_GameLevels["+String.valueOf(nIndex)+"].played", item.played);
						editor.putInt("_GameLevels["+String.valueOf(nIndex)+"].nbStar", item.nbStar);
					}
					
					editor.putBoolean("_SoundMuted", _SoundMuted);
					editor.putBoolean("_MusicMuted", _MusicMuted);
					editor.putBoolean("_SoundEffectsMuted", _SoundEffectsMuted);
					
					editor.commit();
					bResult = true;
				}
			}
			catch(Exception e) { }
		}
		
		return bResult;
	}
	
	
	public int getNbGameLevel() {
		return _GameLevels.size();
	}
	
	
	/**
	 * Searches by the levelIndex field, not by list position, and returns null when no record
	 * matches; with default data, -1 or 36 gives null.
	 */
	public GameLevelSettings getGameLevel(int levelIndex) {
		GameLevelSettings item = null;
		
		int nNbItem = _GameLevels.size();
		for(int nItem = 0 ; nItem < nNbItem ; nItem++) {
			item = _GameLevels.get(nItem);
			
			if(item.levelIndex == levelIndex)
			{
				return item;
			}
		}
		
		return null;
	}
	
	
	/**
	 * Copies played, enabled and star count from each factory level into the record at list
	 * position getLevelIndex(). Positions outside 0..35 are skipped, and a failure on one level is
	 * caught so the others still copy. This matches getGameLevel only while each levelIndex equals
	 * its position, as init sets it. It saves once at the end; a null factory changes and saves
	 * nothing.
	 */
	public void setGameLevels(AppGameFactory gameFactory) {
		if(gameFactory != null)
		{
			try {
				int nNbGameLevel = gameFactory.getNbGameLevel();
				
				for(int nGameLevel = 0 ; nGameLevel < nNbGameLevel ; nGameLevel++) {
					AppGameFactory.GameLevel gameLevel = gameFactory.getGameLevel(nGameLevel);
					
					try {
						int nLevelIndex = gameLevel.getLevelIndex();
						if((nLevelIndex >= 0) && (nLevelIndex < _GameLevels.size())) {
							GameLevelSettings setting = _GameLevels.get(nLevelIndex);
							
							if(setting != null) {
								setting.played = gameLevel.isPlayed();
								setting.enabled = gameLevel.isEnabled();
								setting.nbStar = gameLevel.getNbStar();
							}
						}
					}
					catch(Exception e) { }
				}
			}
			catch(Exception e) { }
			
			save();
		}
	}
	
	
	public boolean isSoundMuted() {
		return _SoundMuted;
	}
	
	
	/**
	 * A repeated value does nothing. On a real change, listeners are notified before the save is
	 * attempted.
	 */
	public void muteSound(boolean mute) {
		if(_SoundMuted != mute) {
			_SoundMuted = mute;
		
			int nNbListener = _Listeners.size();
			for (int nListener = 0 ; nListener < nNbListener ; nListener++) {
				_Listeners.get(nListener).soundChanged(this);
			}
			
			save();
		}
	}
	

	public boolean isMusicMuted() {
		return _MusicMuted;
	}
	
	
	/**
	 * Same change-only, notify-then-save pattern as muteSound; listeners receive soundChanged,
	 * since there is no separate music event.
	 */
	public void muteMusic(boolean mute) {
		if(_MusicMuted != mute) {
			_MusicMuted = mute;
		
			int nNbListener = _Listeners.size();
			for (int nListener = 0 ; nListener < nNbListener ; nListener++) {
				_Listeners.get(nListener).soundChanged(this);
			}
			
			save();
		}
	}
	

	public boolean isSoundEffectsMuted() {
		return _SoundEffectsMuted;
	}
	
	
	/**
	 * Same pattern again, also reported through soundChanged.
	 */
	public void muteSoundEffects(boolean mute) {
		if(_SoundEffectsMuted != mute) {
			_SoundEffectsMuted = mute;
		
			int nNbListener = _Listeners.size();
			for (int nListener = 0 ; nListener < nNbListener ; nListener++) {
				_Listeners.get(nListener).soundChanged(this);
			}
			
			save();
		}
	}
}
