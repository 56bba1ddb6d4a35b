/*
 * Timer task that calls the application canvas's refresh on each run.
 */
import java.util.TimerTask;

final class RefreshTask extends TimerTask {

  private CalendarA app;

  RefreshTask(CalendarA app) {
    this.app = app;
  }

  public final void run() {
    app.screen.refresh();
  }

}
