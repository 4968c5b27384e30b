package dalrevel.game.theparchmentofthedragonadmob;

public final class BuildConfig {
  public final static boolean DEBUG = true;
}
