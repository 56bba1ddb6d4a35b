/*
 * Runs a twelve-month calendar with per-day notes on a phone canvas, and paint works as a state
 * machine keyed on midlet.appState. In state 0 a loading screen fills a progress bar, then splits
 * each month's stored text on "~~" into notes[month][day]. State 1 shows an intro splash, state
 * 122 is a one-paint step into the calendar, state 2 is the calendar, and state 4 is the
 * About/exit screen. keyPressed only changes month, day, monthFocus, dialogState and wallpaperMode
 * and sets rebuild to 1; the next paint then recomputes dayGrid, the selected cell, the wrapped
 * note lines and the month images. A note starting with "|" counts as empty, and deleting a note
 * writes "|" and saves the whole month again. Banner, progress bar and About scrolling advance by
 * one step per paint, so they move only while something keeps calling refresh.
 */
import java.util.Calendar;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Canvas Class
//
//		always on screen
//			the days as grid
//			the wallpaper for the given month
//			
//		query to user about deleting the entered record
//		a small dialog that appears after sometime asking the user whether (s)he wants to see the wallpaper

public final class CalendarCanvas extends Canvas {
    private CalendarA midlet;
    /**
     * Written by both drawTextPage and drawTextLines, each of which works it out again from its
     * own input before using it.
     */
    private int pageCount;
    private int screenWidth;
    private int screenHeight;
    private int initialHeight;
    /**
     * 0 when no dialog is open, 1 for the delete confirmation, 2 for the About-with-exit panel
     * drawn inside the calendar state; most calendar keys are ignored unless it is 0.
     */
    private int dialogState;
    private String daysList;
    private Image loadingImage;
    private Image introSplashImage;
    private Image wallpaperImage;
    private Image monthNameImage;
    private Image pictureImage;
    private Image images[];
    private Image aro[];
    private Image arr[];
    private Image dbg;
    private Image tbg;
    private Image sl;
    private Image btn[];
    private Image slt;
    /**
     * 1-based page shared by both text drawing methods; each clamps it into 1..pageCount before
     * drawing.
     */
    private int currentPage;
    /**
     * Width in pixels of the red part of the 120-pixel loading bar; it grows by 5 per paint, so
     * the bar is full after 24 paints.
     */
    private int loadingProgress;
    /**
     * Index (0-11) of the month whose stored text is being split into notes; it moves on only
     * after that month has yielded a full set of day entries.
     */
    private int loadingMonth;
    // how far the About text has scrolled up
    private int cy;
    // 0: banner sliding in, 1: banner shown, 2: banner sliding out
    private int bannerState;
    // paints the banner has stayed shown
    private int w;
    // 1 once the banner has gone and the calendar accepts input
    private int inputReady;
    // 1 while only the wallpaper is shown
    private int wallpaperMode;
    /**
     * The selected day's note, wrapped into lines that fit the screen width; rebuilt only while
     * rebuild is 1.
     */
    private String noteLines[];
    /**
     * Day counts per 0-based month, with February fixed at 28. They drive grid layout, key
     * navigation, parsing and saving.
     */
    static int[] daysInMonths = {31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};
	private int R;
	private int C;
    /**
     * Row 0 is the weekday header row and rows 1-6 hold the weeks, columns Sunday to Saturday; a
     * cell holds its day number (1-based) or -1 when it is outside the month.
     */
    int dayGrid[][];
    private Calendar calendar;
    /**
     * Note text indexed [month-1][day-1]; "|" marks a day with no note.
     */
    String notes[][];
    /**
     * Raw stored text per month; the loading step cuts entries off the front of each string, so
     * once parsed these strings no longer hold the full month.
     */
    private String names[];
    private String aboutLines[];
    /**
     * Column (0 = Sunday) and row (1-6) of the selected day in dayGrid, recomputed from day during
     * a rebuild.
     */
    int selectedColumn;
    int selectedRow;
    /**
     * 1-based month (1-12) shown on screen; every index into notes and daysInMonths subtracts 1.
     */
    int month;
    // 1 while the grid and the month images have to be rebuilt
    int rebuild;
    // 1 while the month selector has the focus instead of a day
    private int monthFocus;
    /**
     * 1-based day of the month that is selected; navigation keys keep it within
     * 1..daysInMonths[month-1].
     */
    private int day;

public CalendarCanvas(CalendarA midlet) {
        new Random();
        String[] menuItems = {"View CalendarA", "Instructions", "About", "Exit"};
// Seven rows (header plus up to six weeks) by seven weekday columns, which is enough for any month
// whose first day falls late in the week.
R=7;C=7;dayGrid=new int[R][C];
        calendar = Calendar.getInstance();
        aboutLines = new String[]{	"About Lanternfish Games","","Did you know that Fugu","is a fatal delicacy?",
                                "Now experience that","same heart pounding","yet deliciously","prepared menu of games",
                                "@ www.lanternfish.example.","What are you waiting","for? Get hooked!","",
                                "Developed under","license from Alex","Doe Photography","",
                                "About Alex","Doe Photography","",
                                "Alex is self taught","photographer who has","worked with a number",
                                        "of leading magazines","in India and abroad.","Alex's work is edgy,","stylish, irreverent",
                                        "and full of the","decadence of beauty.","","Photo credits","and copyright:","Alex Doe"
                                };

// The twelve stored month texts are read once here and parsed later, a little at a time, by the
// loading screen in paint.
this.midlet = midlet;
        notes = new String[12][31];
        names = new String[12];
        names[0]=CalendarStore1.loadText();
        names[1]=CalendarStore2.loadText();
        names[2]=CalendarStore3.loadText();
        names[3]=CalendarStore4.loadText();
        names[4]=CalendarStore5.loadText();
        names[5]=CalendarStore6.loadText();
        names[6]=CalendarStore7.loadText();
        names[7]=CalendarStore8.loadText();
        names[8]=CalendarStore9.loadText();
        names[9]=CalendarStore10.loadText();
        names[10]=CalendarStore11.loadText();
        names[11]=CalendarStore12.loadText();
        bannerState=0;
        initialHeight=0;
        w=0;
        inputReady=0;

        // Calendar.MONTH is 0-based, so 1 is added to match the 1-based month used throughout; the
        // canvas opens on today's month and day.
        this.month=calendar.get(Calendar.MONTH) + 1;
        this.day=calendar.get(Calendar.DAY_OF_MONTH);

        screenWidth = midlet.screenWidth;
        screenHeight = midlet.screenHeight;
        // All images load inside one try, so a failure stops the loads that follow it and leaves
        // those fields null; the stack trace is the only report.
        try {

            loadingImage = Image.createImage("/loading.png");
            introSplashImage = Image.createImage("/intro.png");
            wallpaperImage = Image.createImage("/month/0.png");
            dbg = Image.createImage("/dbg.png");
            tbg = Image.createImage("/tbg.png");
            aro = new Image[2];
            aro[0] = Image.createImage("/arl0.png");
            aro[1] = Image.createImage("/arl1.png");
            arr = new Image[2];
            arr[0] = Image.createImage("/arr0.png");
            arr[1] = Image.createImage("/arr1.png");
            slt = Image.createImage("/slt.png");
            sl = Image.createImage("/sl.png");
            btn = new Image[4];
            // Four button images are loaded, named btn0 to btn3.
            for (int i = 0; i < btn.length; i++) {
                btn[i] = Image.createImage("/btn" + i + ".png");
            }
            images = new Image[11];
            // images[0]..images[9] are indexed by digit value in drawNumber; images[10] is drawn
            // only as a fixed glyph beside the month number.
            for (int i = 0; i < images.length; i++) {
                images[i] = Image.createImage("/n/" + i + ".png");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

/**
 * Draws the screen for midlet.appState, and also advances the animations and loading work, since
 * those states change only while painting.
 */
public final void paint(Graphics g) {
        g.setFont(midlet.defaultFont);
        g.setColor(0, 0, 0);
        // Clears a fixed 320x320 area before anything else is drawn.
        g.fillRect(0, 0, 320, 320);
        switch (midlet.appState) {
            case 0:
                g.setColor(255, 255, 255);
                g.fillRect(0, 0, screenWidth, 320);
                g.drawImage(loadingImage, screenWidth / 2, screenHeight / 2, Graphics.VCENTER | Graphics.HCENTER);
                g.setColor(255, 255, 255);
                // The bar is 120 pixels wide, centred, 10 pixels above the bottom: a white track,
                // a red fill as wide as loadingProgress, and a black border.
                g.fillRect((screenWidth / 2) - (120 / 2), screenHeight - 10, 120, 5);
                g.setColor(255, 0, 0);
                g.fillRect((screenWidth / 2) - (120 / 2), screenHeight - 10, loadingProgress, 5);
                g.setColor(0, 0, 0);
                g.drawRect((screenWidth / 2) - (120 / 2), screenHeight - 10, 120, 5);
                if (loadingProgress < 120) {
                    loadingProgress = loadingProgress + 5;
                } else {
                    // Once the bar is full, each "~~"-ended entry is cut from the front of the
                    // month's text into the next day slot. For example "a~~|~~" gives
                    // notes[m][0]="a" and notes[m][1]="|". After daysInMonths entries the index
                    // moves to the next month, and after December appState becomes 1.
                    try {
                        int i = 0;
                        // The condition reads names[loadingMonth] again on each pass, so once a
                        // month is finished the loop goes straight on with the next month's text;
                        // all twelve can be parsed in one paint.
                        while (names[loadingMonth].indexOf("~~") != -1) {
                            notes[loadingMonth][i] = names[loadingMonth].substring(0,(names[loadingMonth]).indexOf("~~"));
                            names[loadingMonth] = names[loadingMonth].substring(names[loadingMonth].indexOf("~~") + 2);
                            i++;
                            if (i == (daysInMonths[loadingMonth])) {
                                i = 0;
                                if (loadingMonth < 11) {
                                    loadingMonth = loadingMonth + 1;
                                } else {
                                    midlet.appState = 1;
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case 1:
                // Anchor 20 is TOP|LEFT, so the splash is drawn from the top-left corner.
                g.drawImage(introSplashImage, 0, 0, 20);
                break;
            case 2:
                // Rebuilds the grid for the current month and day with a fixed year. It finds the
                // weekday of the selected day, then the 0-based weekday of the 1st, where
                // Calendar's Sunday=1 becomes 0.
                if (rebuild == 1) {
                    int monthIndex=this.month-1;
                    int year=2010;
                    int dayNumber=0;
                    int weekday;
                    calendar.set(Calendar.YEAR, year);
                    calendar.set(Calendar.MONTH, monthIndex);
                    // The selected day is set before the 1st so that weekday holds the selected
                    // day's column before the date is moved.
                    calendar.set(Calendar.DATE, day);
                    weekday=calendar.get(Calendar.DAY_OF_WEEK);
                    calendar.set(Calendar.DATE,1);
                    dayNumber=1;
                    int days=daysInMonths[monthIndex];
                    int firstWeekday=calendar.get(Calendar.DAY_OF_WEEK)-1;

                    dayGrid[0][0]=7;dayGrid[0][1]=1;dayGrid[0][2]=2;dayGrid[0][3]=3;dayGrid[0][4]=4;dayGrid[0][5]=5;dayGrid[0][6]=6;

                             // Cells before the 1st in the first week, and cells after the last
                             // day, get -1. With the 1st on a Friday (firstWeekday 5) and 31 days:
                             // row 1 holds -1 x5,1,2; rows 2-5 hold 3..30; row 6 holds 31 then
                             // -1s.
                             for(int i=1;i<R;i++){
                                for(int j=0;j<C;j++){
                                    if((j<firstWeekday && i==1)||dayNumber>days){dayGrid[i][j]=-1;}
                                    else{
                                    dayGrid[i][j]=dayNumber;dayNumber=dayNumber+1;
                                    }
                                }
                                 // Row is ceil((day+firstWeekday)/7). For example day 10 with
                                 // firstWeekday 5 gives 15/7=2, plus 1 for the remainder, so row
                                 // 3; the column comes from the weekday Calendar gives for that
                                 // day.
                                 selectedColumn=weekday-1;selectedRow=((day+firstWeekday)/7);if((day+firstWeekday)%7!=0)selectedRow++;
                            }
          // Wraps the selected day's note into lines, counting every character as 6 pixels wide
          // against a limit of screenWidth-15.
          int xmax = screenWidth-15;
              // dayGrid holds the 1-based day, so 1 is taken off to index notes.
              String text =  notes[this.month-1][dayGrid[selectedRow][selectedColumn]-1];
          int start = 0;
          // auto holds the index of the last space seen on the current line, or -1 when there is
          // none.
          int auto = -1;
          int linePixelWidth = 0;
          int breakIndex = -1;
          int pixelWidth = 6;
          Vector vector = new Vector();
          int length = text.length();

          int i = -1;
          while (++i < length) {
             char ch = text.charAt(i);

             if (ch == ' ') {
                auto = i;
             }


             linePixelWidth += pixelWidth;
             // When a line first reaches the limit it breaks right after the current character if
             // this is the last character, if the next one is a space or '|', or if the line has
             // no space. Otherwise it breaks after the last space and jumps i there.
             if (breakIndex == -1)
                if (linePixelWidth >= xmax) {
                   if (i >= length - 1 || text.charAt(i + 1) == ' ' ||
                         text.charAt(i + 1) == '|' || auto <= -1) {
                      breakIndex = i + 1;
                   } else {
                      i = breakIndex = auto + 1;
                   }
                }

             if (breakIndex > 0) {
                int end = breakIndex;
                // A '|' at the break point is dropped from the end of the line.
                if (ch == '|')
                   end--;
                // Empty substrings are never added, so each stored line has at least one
                // character.
                if (start < end)
                   vector.addElement(text.substring(start, end));
                start = breakIndex;
                breakIndex=-1;
             linePixelWidth = 0;
             auto = -1;

             }

          }

          // Whatever follows the last break becomes the final line.
          if (start < length) {
             vector.addElement(text.substring(start, length));
          }

          String result[] = new String[vector.size()];
          vector.copyInto(result);

          noteLines = result;
          // The old month images are released and collection is asked for before the new pair
          // loads, so both months' pictures need not be in memory at once.
          pictureImage=null; monthNameImage=null;System.gc();
          try
          {pictureImage=Image.createImage(("/pics/"+this.month+".png"));
          monthNameImage=Image.createImage(("/month/"+this.month+".png"));}catch(Exception e){e.printStackTrace();}
          // rebuild clears only when both month images loaded. Otherwise the next paint tries
          // again, and navigation keys, which need rebuild 0, stay blocked.
          if(pictureImage!=null && monthNameImage!=null){rebuild=0;}
                    }
            if (pictureImage != null)
                g.drawImage(pictureImage, 0, 0, 20);
// With wallpaperMode 1, only the month picture is drawn, plus the banner and any dialog drawn
// below.
if (wallpaperMode == 0) {
            if (monthNameImage != null)
                g.drawImage(monthNameImage, 2, 2, 20);
            g.drawImage(wallpaperImage, 2, 10, 20);
            g.drawImage(dbg, 0, 68, 20);
            for (int i = 1; i < R; i++) {
                // A week row gets its background only if its first or last cell holds a day, so an
                // empty sixth row gets none.
                if (dayGrid[i][6] >= 0 || dayGrid[i][0] >= 0) {
                    g.drawImage(tbg, 0, 68 + (12 * i), 20);
                }
            }
            // monthFocus 0 shows the selection box on the grid and the note overlay; monthFocus 1
            // shows the month selector with its second pair of arrow images.
            switch (monthFocus) {
                case 0:
                    // Cells are 18 pixels wide and 12 pixels tall, starting at y=80 for row 1; the
                    // box sits 1 pixel right of and 3 pixels above the cell's number.
                    g.drawImage(sl, 0 + (selectedColumn * 18) + 1, 80 + ((selectedRow - 1) * 12) - 3, 20);
                    drawNumber(g, 47, 150, 6, this.month);
                    g.drawImage(images[10], 47 + 14, 150 + 3, 20);
                    g.drawImage(images[0], 47 + 22, 150, 20);
                    g.drawImage(images[9], 47 + 28, 150, 20);
                    g.drawImage(aro[0], 47 - 8, 150 - 1, 20);
                    g.drawImage(arr[0], 47 + 36, 150 - 1, 20);
// The overlay appears only when the selected day has a note, and it covers the top of the screen
// with the wrapped lines and a hint about key 0.
if(!notes[this.month-1][dayGrid[selectedRow][selectedColumn]-1].startsWith("|")){
                    {
                        g.setColor(0, 0, 0);
                        g.fillRect(2, 5, screenWidth - 4, 60);
                        g.setColor(255, 255, 255);
                        g.drawRect(2, 5, screenWidth - 4, 60);

                        drawTextLines(g, noteLines, 5, 10, 10, 10, 1);
                        midlet.fontSet.setStyle(0);
                        midlet.fontSet.drawString(g, "Press '0' to", midlet.screenWidth / 2, 45,17);
                        midlet.fontSet.drawString(g, "delete this record", midlet.screenWidth / 2, 55,17);
                    	}}
                    break;
                case 1:
                    drawNumber(g, 47, 150, 6, this.month);
                    g.drawImage(images[10], 47 + 14, 150 + 3, 20);
                    g.drawImage(images[0], 47 + 22, 150, 20);
                    g.drawImage(images[9], 47 + 28, 150, 20);
                    g.drawImage(aro[1], 47 - 8, 150 - 1, 20);
                    g.drawImage(arr[1], 47 + 36, 150 - 1, 20);
                    break;
            }
            for (int i = 1; i < R; i++) {
                for (int k = 0; k < C; k++) {
                    if (dayGrid[i][k] >= 0) {
                        // Each day is drawn as two digits at the cell's position.
                        drawNumber(g, 4 + (k * 18), 80 + ((i - 1) * 12), 6, dayGrid[i][k]);
// Days that hold a note get a small marker at the right edge of the cell; anchor 3 centres the
// marker on that point.
if(!notes[this.month-1][dayGrid[i][k]-1].startsWith("|")){
                        g.drawImage(slt, 0 + (k * 18) + 1 + sl.getWidth() - 2, 80 + ((i - 1) * 12) - 3 + 2, 3);
			 }}
                }
            }
            // Anchors 32|4 and 32|8 are BOTTOM|LEFT and BOTTOM|RIGHT, placing the buttons in the
            // bottom corners.
            g.drawImage(btn[0], 0, screenHeight, 32 | 4);
            g.drawImage(btn[2], screenWidth, screenHeight, 32 | 8);
            }

            // The hint banner is 24 pixels tall, and its top is initialHeight pixels above the
            // bottom edge, so with 0 it lies just off screen.
            g.setColor(0, 0, 0);
            g.fillRect(0, screenHeight - initialHeight, screenWidth, 24);
            midlet.fontSet.setStyle(0);
            midlet.fontSet.drawString(g, "Press '1' to", screenWidth / 2, screenHeight + 2 - initialHeight,17);
            midlet.fontSet.drawString(g, "view the wallpaper", screenWidth / 2, (screenHeight + 2 - initialHeight) + 10,17);
            // Banner steps: it rises 2 pixels per paint to 24 (12 paints), holds while w counts to
            // 10, then falls 2 per paint. Input is allowed only once it is back at 0, which month
            // changes reset so the sequence plays again.
            switch (bannerState) {
                case 0:
                    if (initialHeight < 24) {
                        initialHeight = initialHeight + 2;
                    } else {
                        w = 0;
                        bannerState += 1;
                    }
                    break;
                case 1:
                    if (w < 10) {
                        w++;
                    } else {
                        bannerState += 1;
                    }
                    break;
                case 2:
                    if (initialHeight > 0) {
                        initialHeight = initialHeight - 2;
                    } else {
                        // bannerState stays at 2 here, so later paints keep inputReady at 1 until
                        // a key resets the sequence.
                        inputReady = 1;
                    }
                    break;
            }

            // Dialogs are drawn last, over the calendar and the banner.
            switch (dialogState) {
                case 1:
                    g.setColor(0, 0, 0);
                    g.fillRect(0, screenHeight - 50, screenWidth, 50);
                    g.setColor(255, 255, 255);
                    g.drawRect(0, screenHeight - 50, screenWidth, 50);
                    midlet.fontSet.setStyle(0);
                    midlet.fontSet.drawString(g, "Are you sure you want", screenWidth / 2, (screenHeight - 50) + 10,17);
                    midlet.fontSet.drawString(g, "to delete this record?", screenWidth / 2, (screenHeight - 50) + 20,17);
                    midlet.fontSet.setStyle(1);
                    midlet.fontSet.drawString(g, "Yes", 5, screenHeight - 1,32|4);
                    midlet.fontSet.drawString(g, "No", screenWidth - 5, screenHeight - 1,32|8);
                    break;
                case 2:
                    g.setColor(0, 0, 0);
                    g.fillRect(0, 0, 320, 320);
                    midlet.fontSet.setStyle(1);
                    midlet.fontSet.drawString(g, "ABOUT", screenWidth / 2, 10,17);
                    midlet.fontSet.setStyle(0);
                    midlet.fontSet.drawString(g, "Are you sure", screenWidth / 2, (screenHeight - 30) + 10,17);
                    midlet.fontSet.drawString(g, "you want to exit?", screenWidth / 2, (screenHeight - 30) + 20,17);
                    midlet.fontSet.setStyle(1);
                    midlet.fontSet.drawString(g, "Yes",5,screenHeight,32|4);
                    midlet.fontSet.drawString(g, "No",screenWidth-5,screenHeight,32|8);
                    // Clipping keeps the scrolling About text between y=25 and 35 pixels above the
                    // bottom, clear of the title and the prompt.
                    g.setClip(0, 25, screenWidth, screenHeight - 35 - 25);
                    // Passing the full line count as the page size puts every line on one page,
                    // starting at (screenHeight-35)-cy and spaced 10 pixels apart.
                    drawTextPage(g, aboutLines, screenWidth / 2, (screenHeight - 35) - cy, aboutLines.length, 10, 1);
                    g.setClip(0, 0, 320, 320);
                    // Scrolling goes on until the last line rises to y=25, then starts over. With
                    // 32 lines and a screenHeight of 160 that is 125-cy+310 > 25, so cy runs up to
                    // 410.
                    if (((screenHeight - 35) - cy + ((aboutLines.length - 1) * 10)) > 25) {
                        cy = cy + 5;
                    } else {
                        cy = 0;
                    }
                    break;
            }
            break;
        // The About screen reached with the dismiss key; it scrolls 2 pixels per paint, slower
        // than the panel inside the calendar state.
        case 4:
            g.setColor(0, 0, 0);
            g.fillRect(0, 0, 320, 320);
            midlet.fontSet.setStyle(1);
            midlet.fontSet.drawString(g, "ABOUT", screenWidth / 2, 10,17);
            midlet.fontSet.setStyle(0);
            midlet.fontSet.drawString(g, "Are you sure", screenWidth / 2, screenHeight - 30,17);
            midlet.fontSet.drawString(g, "you want to exit?", screenWidth / 2, (screenHeight - 30) + 10,17);
            midlet.fontSet.setStyle(1);
            midlet.fontSet.drawString(g, "Yes",5,screenHeight,32|4);
            midlet.fontSet.drawString(g, "No",screenWidth-5,screenHeight,32|8);
            g.setClip(0, 25, screenWidth, screenHeight - 35 - 25);
            drawTextPage(g, aboutLines, screenWidth / 2, (screenHeight - 35) - cy, aboutLines.length, 10, 1);
            g.setClip(0, 0, 320, 320);
            if (((screenHeight - 35) - cy + ((aboutLines.length - 1) * 10)) > 25) {
                cy += 2;
            } else {
                cy = 0;
            }
            break;
        // Runs for one paint only: it shows LOADING, asks for a grid rebuild with focus on the
        // days, frees both splash images, and moves to the calendar, which builds on the next
        // paint.
        case 122:
            g.setColor(255, 255, 255);
            g.drawString("LOADING...", screenWidth / 2, (screenHeight / 2) - 15,17);
            rebuild=1;monthFocus=0;
            loadingImage = null;
            introSplashImage = null;
            System.gc();
            midlet.appState = 2;
            break;
    }
    g.setColor(255, 255, 0);
    g.fillRect(0, 160, 240, 50);
    g.fillRect(128, 0, 100, 200);
}

/**
 * Asks for a repaint of the same fixed 320x320 area that paint clears; calling it repeatedly
 * drives every animation and the loading work.
 */
public final void refresh() {
        repaint(0, 0, 320, 320);
}

/**
 * Arrow keys act only in the calendar state, with no dialog open, the banner gone, wallpaper
 * hidden and no rebuild pending. Each move sets rebuild so the next paint lays out the new
 * selection.
 */
public final void keyPressed(int keyCode) {
        switch (getGameAction(keyCode)) {
            case Canvas.UP:
                switch (midlet.appState) {
                    case 2:
                    if (dialogState == 0) {
                                if (inputReady == 1 && wallpaperMode == 0 && rebuild == 0) {
                                    switch (monthFocus) {
                                        // Coming up from the month selector selects the last day
                                        // of the month.
                                        case 1:
                                            day = daysInMonths[(month-1)];
                                            monthFocus = 0;
                                            break;
                                        case 0:
                                            // Moves back a week only if that stays at day 1 or
                                            // later; otherwise focus goes up to the month
                                            // selector.
                                            if (((day-1) - 7) >= 0) {
                                                day -= 7;
                                            } else {
                                                monthFocus = 1;
                                            }
                                            break;
                                    }
                                    rebuild = 1;
                                }
                            }
                        break;
                }
                break;
            case Canvas.LEFT:
                switch (midlet.appState) {
                    case 2:
                                if (dialogState == 0) {
                                if (inputReady == 1 && wallpaperMode == 0 && rebuild == 0) {
                                    switch (monthFocus) {
                                        // In the selector, LEFT moves to the previous month,
                                        // wrapping January to December, and selects its last day.
                                        case 1:
                                            if (month > 1) {
                                                month -= 1;
                                            } else {
                                                month = 12;
                                            }
                                            day = daysInMonths[(month-1)];
                                            inputReady = bannerState = initialHeight = w = 0;
                                            break;
                                        case 0:
                                            // LEFT from day 1 crosses into the previous month's
                                            // last day. Month changes also reset the banner
                                            // sequence, which blocks input until it has played
                                            // again.
                                            if ((day-1) > 0) {
                                                day--;
                                            } else {
                                                if (month > 1) {
                                                    month -= 1;
                                                } else {
                                                    month = 12;
                                                }
                                                day = daysInMonths[(month-1)];
                                                inputReady = bannerState = initialHeight = w = 0;
                                            }
                                            break;
                                    }
                                    rebuild = 1;
                                }
                            }
                        break;
                }
                break;
            case Canvas.RIGHT:
                switch (midlet.appState) {
                    case 2:
                        if (dialogState == 0) {
                                if (inputReady == 1 && wallpaperMode == 0 && rebuild == 0) {
                                    switch (monthFocus) {
                                        case 1:
                                            // In the selector, RIGHT moves to the next month,
                                            // wrapping December to January, and selects day 1.
                                            if (month < 12) {
                                                month += 1;
                                            } else {
                                                month = 1;
                                            }
                                            inputReady = bannerState = initialHeight = w = 0;
                                            day=1;
                                            break;
                                        case 0:
                                            // RIGHT from the last day crosses into day 1 of the
                                            // next month.
                                            if ((day) < (daysInMonths[month-1])) {
                                                day++;
                                            } else {
                                                if (month < 12) {
                                                    month += 1;
                                                } else {
                                                    month = 1;
                                                }
                                                inputReady = bannerState = initialHeight = w = 0;
                                                day=1;
                                            }
                                            break;
                                    }
                                    rebuild = 1;
                                }
                            }
                        break;
                }
                break;
            case Canvas.DOWN:
                switch (midlet.appState) {
                    case 2:
                                if (dialogState == 0) {
                                if (inputReady == 1 && wallpaperMode == 0 && rebuild == 0) {
                                    switch (monthFocus) {
                                        case 1:
                                            // Coming down from the month selector selects day 1.
                                            day = 1;
                                            monthFocus = 0;
                                            break;
                                        case 0:
                                            // For example, in a 30-day month day 23 moves to 30
                                            // (22+7=29 < 30), but day 27 moves focus to the month
                                            // selector instead.
                                            if (((day-1) + 7) < (daysInMonths[month-1])) {
                                                day += 7;
                                            } else {
                                                monthFocus = 1;
                                            }
                                            break;
                                    }
                                    rebuild = 1;
                                }
                            }
                        break;
                }
                break;
            case Canvas.FIRE:
                // FIRE selects only while no dialog is open; with a dialog, FIRE does nothing.
                if (dialogState == 0) {
                    handleSelect();
                    return;
                }
                break;
            default:
                // This group of codes, which includes '*' (KEY_STAR), confirms: it selects, or
                // answers Yes to the open dialog.
                if (keyCode == -21 || keyCode == 42 || keyCode == 21 || keyCode == -6) {
                    switch (dialogState) {
                    case 0:
		         handleSelect();
                    break;
                        case 1:
                            // Deleting stores "|" for the day. The whole month is then joined back
                            // as entry+"~~" for each day, the same format the loading step parses,
                            // and saved to that month's store.
                            notes[month-1][dayGrid[selectedRow][selectedColumn]-1]="|";
                            for (int i = 0; i < (daysInMonths[month-1]); i++) {
                                if (i == 0) {
                                    daysList = "";
                                }
                                daysList = daysList + notes[month-1][i] + "~~";
                                if (i == (daysInMonths[month-1]) - 1) {
                                    switch (month-1) {
                                        case 0:
                                            CalendarStore1.saveText(daysList);
                                            break;
                                        case 1:
                                            CalendarStore2.saveText(daysList);
                                            break;
                                        case 2:
                                            CalendarStore3.saveText(daysList);
                                            break;
                                        case 3:
                                            CalendarStore4.saveText(daysList);
                                            break;
                                        case 4:
                                            CalendarStore5.saveText(daysList);
                                            break;
                                        case 5:
                                            CalendarStore6.saveText(daysList);
                                            break;
                                        case 6:
                                            CalendarStore7.saveText(daysList);
                                            break;
                                        case 7:
                                            CalendarStore8.saveText(daysList);
                                            break;
                                        case 8:
                                            CalendarStore9.saveText(daysList);
                                            break;
                                        case 9:
                                            CalendarStore10.saveText(daysList);
                                            break;
                                        case 10:
                                            CalendarStore11.saveText(daysList);
                                            break;
                                        case 11:
                                            CalendarStore12.saveText(daysList);
                                            break;
                                    }
                                    // The dialog closes only after the save call for the last day
                                    // has run.
                                    dialogState = 0;
                                }
                            }
                            break;
                        case 2:
                            // Yes on the About panel ends the application.
                            midlet.destroyApp(false);
                            midlet.notifyDestroyed();
                            break;
                    }
                }

                // This group, which includes '#' (KEY_POUND), dismisses: in the calendar it closes
                // an open dialog or opens the About screen, and on the About screen it goes back
                // to the calendar.
                if(keyCode == -22 || keyCode == 35 || keyCode == 22 || keyCode == -7)
                {
                    switch(midlet.appState)
                    {
                        case 2:
                            if (inputReady == 1 && wallpaperMode == 0 && rebuild == 0) {
                                switch(dialogState)
                                {
                                    case 0:
                                        // cy goes back to 0 so the About text starts scrolling
                                        // from the bottom.
                                        cy = 0;
                                        midlet.appState=4;
                                    break;
                                    case 1:
                                        dialogState=0;
                                    break;
                                    case 2:
                                        dialogState=0;
                                    break;
                                }
                            }
                        break;
                        case 4:
                            midlet.appState=2;
                        break;
                    }
                }

                switch (keyCode) {
                    case Canvas.KEY_NUM0:
                        // Opening the delete confirmation needs the grid focus, so a day is
                        // selected; it does not check whether that day has a note.
                        if (inputReady == 1 && wallpaperMode == 0 && rebuild == 0 && monthFocus == 0) {
                            dialogState = 1;
                            }
                        break;
                    case Canvas.KEY_NUM1:
                                // Key 1 toggles the wallpaper view. Unlike the arrows, it does not
                                // check whether a dialog is open.
                                if (inputReady == 1 && rebuild == 0) {
                                    if (wallpaperMode == 0) {
                                        wallpaperMode = 1;
                                    } else {
                                        wallpaperMode = 0;
                                    }
                                }
                        break;
                }
                break;
        }
    }

	  /**
	   * Handles the confirm action for the current state: from the intro splash it starts the
	   * calendar transition, on a day it opens the note editor, on the About screen it exits, and
	   * state 101 goes back to the intro.
	   */
	  private void handleSelect(){
		switch(midlet.appState){
                	case 1:
    				midlet.appState=122;
			break;
			case 2:
				if(inputReady == 1 && wallpaperMode == 0 && rebuild == 0 && monthFocus == 0){
                                    // A "|" note is shown to the editor as an empty field, so the
                                    // marker never appears as text.
                                    if(notes[this.month-1][dayGrid[selectedRow][selectedColumn]-1].startsWith("|"))
                                    {
                                    midlet.noteForm.noteField.setString("");}
                                    else{
                                    midlet.noteForm.noteField.setString(notes[this.month-1][dayGrid[selectedRow][selectedColumn]-1]);}
                                    // Control moves to the note form; how the edited text returns
                                    // to notes is left to that form.
                                    midlet.display.setCurrent(midlet.noteForm);
				}
			break;
			case 4:
				midlet.destroyApp(false);
				midlet.notifyDestroyed();
			break;
			case 101:
				midlet.appState=1;
			break;

		}
	}


	/**
	 * Draws 0-99 as two digit images 6 pixels apart, with a leading zero below 10. For example 27
	 * draws images[2] at x and images[7] at x+6, and 5 draws images[0] then images[5]. Numbers
	 * outside 0-99 draw nothing.
	 */
	private void drawNumber(Graphics g, int x, int y, int spacing, int number){
		if(number>=0 && number<=9){
			g.drawImage(images[0], x, y, 20);
			g.drawImage(images[number], x+6, y, 20);
		}else if(number>=10 && number<=99){
			g.drawImage(images[number/10], x, y, 20);
			g.drawImage(images[(number-number/10*10)], x+6, y, 20);
		}
	}

	/**
	 * Draws one page of noOfLines lines, centred on x and spaced distance pixels apart from y. The
	 * page count is ceil(length/noOfLines): 32 lines at 10 per page gives 4, and at 32 per page
	 * gives 1.
	 */
	private void drawTextPage(Graphics g, String fullString[], int x, int y, int noOfLines, int distance, int anchor){

		if(fullString.length % noOfLines == 0){
			pageCount=fullString.length/noOfLines;
		}else{
			pageCount=(fullString.length/noOfLines)+1;
		}
		if(currentPage < 1){
			currentPage=1;
		}if(currentPage > pageCount){
			currentPage=pageCount;
		}

		midlet.fontSet.setStyle(1);

		// Lines are placed by their position within the page. Setting i to 100 on the last line
		// ends the loop early when the final page is not full.
		for(int i = (currentPage*noOfLines)-noOfLines; i < currentPage*noOfLines; i++){
			midlet.fontSet.drawString(g, fullString[i], x, y+(((i-(currentPage*noOfLines)+noOfLines)*distance)),17);
			if(i == fullString.length-1){
				i = 100;
			}
		}
	}

    /**
     * Draws the wrapped note ten lines per page from y=10, left-aligned. It adds a hyphen where a
     * line ends inside a word, and puts page marks at the bottom.
     */
    private void drawTextLines(Graphics g, String fullString[], int x, int y, int noOfLines, int distance, int anchor) {

        if (fullString.length % 10 == 0) {
            pageCount = fullString.length / 10;
        } else {
            pageCount = (fullString.length / 10) + 1;
        }
        if (currentPage < 1) {
            currentPage = 1;
        }
        if (currentPage > pageCount) {
            currentPage = pageCount;
        }

        midlet.fontSet.setStyle(1);

        for (int i = (currentPage * 10) - 10;
                i < currentPage * 10; i++) {
            // A line ending in a space needs no hyphen. A line starting with a space is drawn at
            // x=0 and any other at x=5, so the visible text lines up.
            if (fullString[i].charAt(fullString[i].length() - 1) == ' ') {
                if (fullString[i].charAt(0) == ' ')
                    midlet.fontSet.drawString(g, fullString[i], 0, 10 + (((i - (currentPage * 10) + 10) * distance)),20);
                else
                    midlet.fontSet.drawString(g, fullString[i], 5, 10 + (((i - (currentPage * 10) + 10) * distance)),20);
            } else if (i < fullString.length - 1) {
                // A hyphen is added when this line ends and the next one starts with a character
                // in the range '<' to '~', which includes the letters. Digits, spaces and most
                // punctuation fall outside it, so no hyphen is added there.
                if (fullString[i + 1].charAt(0) >= 60 && fullString[i + 1].charAt(0) <= 126 && fullString[i].charAt(fullString[i].length() - 1) >= 60 && fullString[i].charAt(fullString[i].length() - 1) <= 126) {
                    if (fullString[i].charAt(0) == ' ')
                    	midlet.fontSet.drawString(g, fullString[i] + "-", 0, 10 + (((i - (currentPage * 10) + 10) * distance)),20);
                    else
                    	midlet.fontSet.drawString(g, fullString[i] + "-", 5, 10 + (((i - (currentPage * 10) + 10) * distance)),20);
                } else {
                    if (fullString[i].charAt(0) == ' ')
                    	 midlet.fontSet.drawString(g, fullString[i], 0, 10 + (((i - (currentPage * 10) + 10) * distance)),20);
                    else
                    	midlet.fontSet.drawString(g, fullString[i], 5, 10 + (((i - (currentPage * 10) + 10) * distance)),20);
                }
            } else {
                if (fullString[i].charAt(0) == ' ')
                    midlet.fontSet.drawString(g, fullString[i], 0, 10 + (((i - (currentPage * 10) + 10) * distance)),20);
                else
                    midlet.fontSet.drawString(g, fullString[i], 5, 10 + (((i - (currentPage * 10) + 10) * distance)),20);
            }
            // Ends the loop after the last line, so a short final page stops early.
            if (i == fullString.length - 1) {
                i = 100;
            }
        }
        // The first page shows "}" and the last page "{", a middle page shows both, and a single
        // page shows neither; anchor 33 puts "{" on the same point bottom-aligned.
        if (currentPage == 1 && pageCount != 1) {
            midlet.fontSet.drawString(g, "}", 90, (screenHeight - 12),17);
        } else if (currentPage == pageCount && pageCount != 1) {
            midlet.fontSet.drawString(g, "{", 90, (screenHeight - 12),33);
        } else if (pageCount > 1) {
            midlet.fontSet.drawString(g, "}", 90, (screenHeight - 12),17);
            midlet.fontSet.drawString(g, "{", 90, (screenHeight - 12),33);
        }
    }
}
