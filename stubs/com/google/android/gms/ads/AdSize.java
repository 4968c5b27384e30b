package com.google.android.gms.ads;

/**
 * Stand-in for the ad service's banner size: no ad service is rebuilt here. It keeps the size in
 * density-independent pixels so the stand-in AdView can measure itself.
 */
public final class AdSize {
	public static final AdSize BANNER = new AdSize(320, 50);

	private final int _Width;
	private final int _Height;

	public AdSize(int width, int height) {
		_Width = width;
		_Height = height;
	}

	public int getWidth() {
		return _Width;
	}

	public int getHeight() {
		return _Height;
	}
}
