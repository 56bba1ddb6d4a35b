/**
 * Public class whose only constructor takes the application and has an empty body.
 */
public final class ViewLauncher {
  public ViewLauncher(CalendarA app) {
  }
}
