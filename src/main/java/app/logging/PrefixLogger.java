package app.logging;

import android.util.Log;

import java.util.Locale;

import logs.TagLogger;

/**
 * Logger that formats messages and adds a fixed prefix.
 */
public class PrefixLogger {
  /**
   * Messages are written under this tag; the prefix goes at the start of each message text.
   */
  private final TagLogger logger;
  private final String prefix;
  private final int minLevel;
  private final String tag;
  /**
   * Constructor
   *
   * @param tag Log tag
   * @param prefixes messages will start with [pref1,pref2,pref3]
   */
  public PrefixLogger(final String tag, final String... prefixes) {

    // This will generate the prefix that will appear in (part of) the log message.
    final int prefCount = prefixes.length;

    // With no prefixes the prefix is empty and messages go out unchanged.
    if ( prefCount == 0) {
      this.prefix = "";
    } else {
      final StringBuilder sb = new StringBuilder("[");

      for (int i = 0; i < prefCount; ++i) {
        final String item = prefixes[i];
        // A comma is added only once something follows "[", so ("a", "b") gives "[a,b] ". Empty
        // items before the first non-empty one add nothing.
        if (sb.length() > 1) {
          sb.append(",");
        }
        sb.append(item);
      }
      sb.append("] ");
      prefix = sb.toString();
    }
    this.tag = tag;

    // Create the logger.
    logger = new TagLogger(tag);

    // The code below will find the log level setting that the user wants for the specified tag.
    int level = Log.VERBOSE;  // log level 2
    // Keeps the lowest level that Android reports as loggable for the tag. If none is loggable,
    // the loop ends at ASSERT + 1, which disables every level.
    while (level <= Log.ASSERT) {   // log level 7
      if (Log.isLoggable(tag, level)) {
        break;
      }
      ++level;
    }

    minLevel = level;
  }

  /**
   * Write a message to the log if the level is high enough.
   *
   * @param format Log message or formatting message for the args.
   * @param args Messages
   */
  public void debug(final String format, final Object... args) {
    if (isLoggable(Log.DEBUG)) {
      Log.d(this.tag, formatMessage(format, args));
    }
  }

  /**
   * Format message.
   *
   * @param format Format statement
   * @param args Messages
   * @return Formatted message
   */
  protected String formatMessage(final String format, Object...args) {
    // Format the message parts.
    final String msg;

    // Formats only when args are given, so a plain message containing '%' passes through
    // untouched. Locale.US keeps number formatting the same on every device.
    if (args != null && args.length > 0) {
      msg = String.format(Locale.US, format, args);
    } else {
      msg = format;
    }

    // Add the prefix and return.
    return (prefix.concat(msg));
  }

  /**
   * Log a message at level error.
   *
   * @param format String to log as the format statement or just the plain message
   * @param args Arguments for the message
   */
  public void error(final String format, final Object...args) {

    // Unlike debug, this does not check minLevel, so errors are always written.
    Log.e(this.tag, formatMessage(format, args));
  }

  /**
   * Check if messages at 'level' are logged.
   *
   * @param level Level to check
   * @return Yes or no.
   */
  public boolean isLoggable(final int level) {
    // True for any level at or above the lowest loggable level found for the tag.
    if ( minLevel <= level ) {
      return (true);
    }
    return (false);
  }

}
