/*
 * Supplies drawable loaders keyed by ConsoleColor for the six console colors. Two shared tile sets
 * come from SynchronizedLazy holders, and gemTiles is a fixed map built when the class loads.
 * createTiles builds a new map on every call and passes the given size to each ImageLoader.
 */
package app.core;

import java.util.Map;

import ru.redesk.launcher.R;

public abstract class ConsoleTiles
{

	public static final SynchronizedLazy tilesFullRes = new SynchronizedLazy(new ProviderFactory2((byte) 7));
    public static final SynchronizedLazy tilesHalfRes = new SynchronizedLazy(new ProviderFactory2((byte) 8));
    public static final Map gemTiles = MapUtils.toMap(
        new Pair2[]{
            new Pair2(ConsoleColor.RUBY, new ImageLoader(R.drawable.console_ruby_tile, 1)),
            new Pair2(ConsoleColor.AMBER, new ImageLoader(R.drawable.console_amber_tile, 1)),
            new Pair2(ConsoleColor.VIOLET, new ImageLoader(R.drawable.console_violet_tile, 1)),
            new Pair2(ConsoleColor.ICE, new ImageLoader(R.drawable.console_ice_tile, 1)),
            new Pair2(ConsoleColor.JADE, new ImageLoader(R.drawable.console_jade_tile, 1)),
            new Pair2(ConsoleColor.COBALT, new ImageLoader(R.drawable.console_cobalt_tile, 1))
        });
        
    /**
     * Builds a fresh map each call, so callers never share one; gemTiles instead always passes 1.
     */
    public static final Map createTiles(int size) {
            return MapUtils.toMap(
                new Pair2[]{
                    new Pair2(ConsoleColor.RUBY, new ImageLoader(R.drawable.console_ruby, size)),
                    new Pair2(ConsoleColor.AMBER, new ImageLoader(R.drawable.console_amber, size)),
                    new Pair2(ConsoleColor.VIOLET, new ImageLoader(R.drawable.console_violet, size)),
                    new Pair2(ConsoleColor.ICE, new ImageLoader(R.drawable.console_ice, size)),
                    new Pair2(ConsoleColor.JADE, new ImageLoader(R.drawable.console_jade, size)),
                    new Pair2(ConsoleColor.COBALT, new ImageLoader(R.drawable.console_cobalt, size))
                }
            );
        }
}
