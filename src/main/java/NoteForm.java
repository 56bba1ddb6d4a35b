/*
 * Form with one 40-character text field for writing a note on the day selected on the calendar
 * canvas. On OK it puts the text into the canvas's notes table, rebuilds that month's joined
 * string and saves it through the store class for the month, then shows the canvas again. On
 * Cancel it sets the app state to 2 and returns to the canvas.
 */
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

final class NoteForm extends Form implements CommandListener {

  private CalendarA app;
  private Command okCommand;
  private Command cancelCommand;

    TextField noteField;
    private String noteText;
  

    NoteForm(CalendarA app) {
          super("Write a note");
          this.app = app;
          this.okCommand = new Command("OK", Command.SCREEN, 1);
          this.cancelCommand = new Command("Cancel", Command.CANCEL, 1);
          this.noteField = new TextField("", "", 40, TextField.ANY);
          this.addCommand(this.okCommand);
          this.addCommand(this.cancelCommand);
          this.append(this.noteField);
          this.setCommandListener(this);
        }
  
  public final void commandAction(Command c, Displayable d) {
    Alert a;
    if (c == this.okCommand) {
      if (this.noteField.getString().length() != 0) {
        
        // The day index comes from the canvas grid cell at the selected row and column; for
        // example, a cell holding 15 in month 3 writes notes[2][14]. A cell value of 0 would give
        // index -1 and throw.
        app.screen.notes[app.screen.month-1][app.screen.dayGrid[app.screen.selectedRow][app.screen.selectedColumn]-1] = noteField.getString();
        app.screen.rebuild=1;
      
        // Appends "~~" after each day's entry, so a 30-day month yields 30 entries and 30
        // separators. The string is reset at i == 0 and saved only on the last pass, so each OK
        // saves once.
        for (int i = 0; i < CalendarCanvas.daysInMonths[app.screen.month-1]; i++){
            if (i == 0) noteText = ""; 
            noteText += (app.screen.notes[app.screen.month-1][i] +"~~");
            if (i ==  CalendarCanvas.daysInMonths[app.screen.month-1] -1) 
            {
                
                // Months 1 to 12 select CalendarStore1 to CalendarStore12; any other value matches
                // no case, skips the save and still returns to the canvas.
                switch (app.screen.month-1){
                    case 0:
                    CalendarStore1.saveText(noteText);
                            break;
                    case 1:
                    CalendarStore2.saveText(noteText);
                            break; 
                    case 2:
                    CalendarStore3.saveText(noteText);
                            break; 
                    case 3:
                    CalendarStore4.saveText(noteText);
                            break;
                    case 4:
                    CalendarStore5.saveText(noteText);
                            break;
                    case 5:
                    CalendarStore6.saveText(noteText);
                            break;
                    case 6:
                    CalendarStore7.saveText(noteText);
                            break;
                    case 7:
                    CalendarStore8.saveText(noteText);        
                            break;
                    case 8:
                    CalendarStore9.saveText(noteText);
                            break;
                    case 9:
                    CalendarStore10.saveText(noteText);
                            break;
                    case 10:
                    CalendarStore11.saveText(noteText);
                            break;
                    case 11:
                    CalendarStore12.saveText(noteText);
                            break;
                }//month selector
                app.display.setCurrent(app.screen);
            }
          
          }//save month entries to the record store
      } else {
        // Empty input stores nothing; the alert stays until dismissed, and then the form shows
        // again.
        a = new Alert("");
        a.setString("Please fill the fields");
        a.setType(AlertType.INFO);
        a.setTimeout(Alert.FOREVER);
        app.display.setCurrent(a);
      }
    } else if (c == this.cancelCommand) {
      app.appState = 2;
      app.display.setCurrent(app.screen);
    }
  }
}
