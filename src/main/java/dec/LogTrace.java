package dec;

/**
 * Trace of the validators: one line on standard error.
 */
public class LogTrace
{
  public static void log( String text, int level)
  {
    // The level is only printed. Every call writes, whatever its level.
    System.err.println( "[" + level + "] " + text);
  }
}
