/*
 * MIDlet entry point that builds the note form, the full-screen calendar canvas and a refresh
 * task, then loads a bitmap font. On start it shows the canvas, and a timer calls the canvas
 * refresh every 100 ms. The form and the task each get this instance and reach the canvas and
 * display through its fields.
 */
import java.util.Timer;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.midlet.MIDlet;

public class CalendarA extends MIDlet {

    Display display;
    CalendarCanvas screen;
    
    NoteForm noteForm;
    
    BitmapFont fontSet;
    
    private RefreshTask refreshTask;
    private Timer timer;
  
    
    
    Font defaultFont = Font.getFont(
      Font.FACE_SYSTEM,
      Font.STYLE_PLAIN,
      Font.SIZE_SMALL
    );

    /**
     * Static, reset to 0 on each startApp; NoteForm sets it to 2 when a note is cancelled.
     */
    public static int appState = 0;
    public int screenWidth =128;
    public int screenHeight =160;
    
    // Colour palettes for the font images
    private final static int[][] colorPalette = {
       {0xFFCC00, 0},
       {0xFFFFFF, 0},
    };

    public CalendarA() {
    Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL );
    Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM );
    Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM );
    Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE );
    Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE );
    Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD | Font.STYLE_UNDERLINED, Font.SIZE_MEDIUM );

        noteForm = new NoteForm(this);
        display = Display.getDisplay(this);

        screen = new CalendarCanvas(this);
        screen.setFullScreenMode(true);
        refreshTask = new RefreshTask(this);
        new ViewLauncher(this);
        try {
            fontSet = BitmapFont.load("/text_N60.fnt", colorPalette);
        } catch (Exception ex) {
            System.out.println("Exception while loading font images...");
            // If the font fails to load, fontSet stays null; the return only ends the constructor,
            // which has no steps left.
            return;
            }
        
    }

    protected void startApp()
    {
        try{
            appState = 0;
            timer = new Timer();
            // Each start makes a new Timer; the first refresh runs at once, then one every 100 ms.
            timer.schedule(refreshTask, 0, 100);
            display.setCurrent(screen);
        }catch(Exception er){er.printStackTrace();}
}

    protected void pauseApp() {
        // Pausing ends the MIDlet outright instead of waiting for a resume.
        this.notifyDestroyed();
    }

    protected void destroyApp(boolean flag) {
        if(this.screen != null) { this.screen = null; }
    }

}
