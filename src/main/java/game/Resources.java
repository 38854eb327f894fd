package game;

/**
 * Created once by GameCanvas's constructor; nothing reads it, so it holds nothing.
 */
final class Resources
{
}
