/*
 * Stand-in for a minified library name: the host type that EmojiSupport subclasses serve.
 */
package host;

public interface EmojiHost {
}
