/*
 * MIDlet that creates the GameScreen on start, builds the main menu and the help and about forms
 * in initMenus, and drives screen changes from commandAction. Menu entries and command labels are
 * matched by reference against GameText strings, so they must be the very String objects GameText
 * holds. The menu list is edited in place: showGameMenu swaps the start entries for in-game ones,
 * and showStartMenu swaps them back. Settings and saved matches go through a GameStore created in
 * initMenus, which destroyApp also uses.
 */
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.midlet.MIDlet;

public class PingPong extends MIDlet implements CommandListener
{
  public Display display;
  public GameScreen gameView;
  public GameStore store;
  private Command backCommand;
  private Command yesCommand;
  private Command noCommand;
  public List menu;
  private StringItem aboutStr;
  private StringItem helpStr;
  private Form aboutForm;
  private Form helpForm;
  
  static {
    Runtime.getRuntime().gc();
  }
  
  public PingPong ()
  {
  }
  
  public void pauseApp ()
  {
  }
  
  public void startApp ()
  {
    Runtime.getRuntime().gc();
    display = Display.getDisplay (this);
    // The GameText instance is not kept; its labels are read through static fields.
    new GameText ();
    gameView = new GameScreen (this);
    display.setCurrent(gameView);
  }
  
  public void destroyApp (boolean unconditional)
  {
    // Saves the sound setting before the exit is handed to WRAPPER.checkAndQuit.
    store.saveSettings ();
    display.setCurrent (null);
    WRAPPER.checkAndQuit(this); 
  }
  

  public final void initMenus ()
  {
    try {
      store = new GameStore (gameView);
      store.loadSettings ();
      gameView.loadImages ();
      backCommand = new Command (GameText.back, Command.BACK, 1);
      yesCommand = new Command (GameText.yes, Command.SCREEN, 1);
      noCommand = new Command (GameText.no, Command.BACK, 1);

	  Runtime.getRuntime().gc();
	  Runtime.getRuntime().gc();
      gameView.beginMatch ();
      
      menu = new List (GameText.gameName, List.IMPLICIT);
      menu.insert (0, GameText.trainingMode, null);
      menu.insert (1, GameText.championship, null);
      // The load entry appears only when a saved match record exists.
      if (!GameStore.noSavedGame ())
      {
        menu.append (GameText.load, null);
      }
      // The sound entry shows the current state; commandAction flips its label in place.
      if (GameScreen.soundOn)
      {
        menu.append (GameText.soundsOn, null);
      }
      else
      {
        menu.append (GameText.soundsOff, null);
      }
      menu.append (GameText.helpLabel, null);
      menu.append (GameText.aboutLabel, null);
      menu.setCommandListener (this);
      // The exit entry is left out when screenTier equals 1.
      if (GameScreen.screenTier != 1)
      {
        menu.append (GameText.exitGame, null);
      }

      aboutStr = new StringItem ("", "");
      aboutStr.setText (GameText.aboutText);
      aboutForm = new Form ("");
      aboutForm.setTitle (GameText.aboutLabel);
      aboutForm.addCommand (backCommand);
      aboutForm.append (aboutStr);
      aboutForm.setCommandListener (this);
      helpStr = new StringItem ("", "");
      helpStr.setText (GameText.helpText);
      helpForm = new Form ("");
      helpForm.setTitle (GameText.helpLabel);
      helpForm.addCommand (backCommand);
      helpForm.append (helpStr);
      helpForm.setCommandListener (this);
      
      

      gameView.loadProgress = 20;
      
     
    } catch (Exception ex) {
      // A failure is only printed, so fields assigned after the failing step remain unset.
      System.out.println ("startapp:" + ex);
    }
  }
  

  public void commandAction (Command c, Displayable d)
  {
    try {
      String label;
      // For the implicit menu the label is the selected entry's text; for forms it is the label of
      // the pressed command.
      if (d == menu)
      {
        label = menu.getString (menu.getSelectedIndex ());
      }
      else
      {
        label = c.getLabel ();
      }
      // == compares references, which works because every label here is a GameText field itself.
      if (label == GameText.okLabel)
      {
        return;
      }
      if (label == GameText.exitGame)
      {
        // Exit asks for confirmation first: yes calls destroyApp, and no saves settings and
        // returns to the menu.
        Form exitWarning = new Form (GameText.warningTitle);
        exitWarning.append (new StringItem ("", GameText.exitWarning));
        exitWarning.addCommand (noCommand);
        exitWarning.addCommand (yesCommand);
        exitWarning.setCommandListener (this);
        display.setCurrent (exitWarning);
      }
      else
      {
        if (label == GameText.yes)
        {
          destroyApp (false);
        }
        else if (label == GameText.no)
        {
          store.saveSettings ();
          display.setCurrent (menu);
        }
        else if (label == GameText.trainingMode)
        {
          // Training and championship both swap in the in-game menu, reset the match and set state
          // 6. Championship also restarts tournamentRound at 0 and sets versusMode.
          showGameMenu ();
          gameView.resetMatch ();
          GameScreen.versusMode = false;
          GameScreen.state = 6;
          display.setCurrent (gameView);
        }
        else if (label == GameText.championship)
        {
          showGameMenu ();
          gameView.resetMatch ();
          gameView.tournamentRound = 0;
          GameScreen.versusMode = true;
          GameScreen.state = 6;
          display.setCurrent (gameView);
        }
        else if (label == GameText.giveUp)
        {
          // Giving up restores the start entries and sets state 0.
          showStartMenu ();
          GameScreen.state = 0;
          display.setCurrent (menu);
        }
        else if (label == GameText.save)
        {
          if (!store.saveGame ())
          {
            Alert error = new Alert (GameText.errorTitle, 
                                     GameText.saveErrorMessage, null, AlertType.ERROR);
            display.setCurrent (error);
          }
          else
          {
            Alert success = new Alert (GameText.save, 
                                       GameText.saveSuccessMessage, null, AlertType.CONFIRMATION);
            display.setCurrent (success);
          }
        }
        else if (label == GameText.mainMenu)
        {
          display.setCurrent (menu);
        }
        else if (label == GameText.load)
        {
          // Resets the match before the saved fields are read. On success the in-game menu is
          // shown and state 12 is set.
          gameView.resetMatch ();
          if (!store.loadGame ())
          {
            Alert error = new Alert (GameText.errorTitle, 
                                     GameText.loadErrorMessage, null, AlertType.ERROR);
            display.setCurrent (error);
          }
          else
          {
            showGameMenu ();
            store.loadGame ();
            GameScreen.state = 12;
            display.setCurrent (gameView);
          }
        }
        else if (label == GameText.resumeGame)
        {
          gameView.accumulatePauseTime ();
          display.setCurrent (gameView);
        }
        else if (label == GameText.soundsOn)
        {
          // Relabels the soundsOn entry as soundsOff and turns sound off, so choosing the entry
          // toggles it; the branch below does the reverse.
          for (int i = 0; i < menu.size (); i++) {
            if (menu.getString (i) == GameText.soundsOn)
            {
              menu.set (i, GameText.soundsOff, null);
            }
          }
          GameScreen.soundOn = false;
        }
        else if (label == GameText.soundsOff)
        {
          for (int i = 0; i < menu.size (); i++) {
            if (menu.getString (i) == GameText.soundsOff)
            {
              menu.set (i, GameText.soundsOn, null);
            }
          }
          GameScreen.soundOn = true;
        }
        else if (label == GameText.aboutLabel) {
          display.setCurrent (aboutForm);
        } else if (label == GameText.helpLabel) {
          display.setCurrent (helpForm);
        }
        else if (label == GameText.back)
        {
          display.setCurrent (menu);
        }
      }
    } catch (Exception ex) {}
  }
  
  public final void showMainMenu ()
  {
    display.setCurrent (menu);
  }
  

  /**
   * Deletes only the first entry whose label is the same String object; a label that is not
   * present is ignored.
   */
  private static void removeItem (List list, String label)
  {
    for (int i = 0; i < list.size (); i++) {
      if (list.getString (i) == label)
      {
        list.delete (i);
        return;
      }
    }
  }
  

  private void showGameMenu ()
  {
    gameView.releaseImages ();
    // Inserting at 0 in reverse order leaves resumeGame, save and giveUp at the top, in that
    // order.
    menu.insert (0, GameText.giveUp, null);
    menu.insert (0, GameText.save, null);
    menu.insert (0, GameText.resumeGame, null);
    removeItem (menu, GameText.load);
    removeItem (menu, GameText.trainingMode);
    removeItem (menu, GameText.championship);
  }
  

  public final void showStartMenu ()
  {
    removeItem (menu, GameText.save);
    removeItem (menu, GameText.resumeGame);
    removeItem (menu, GameText.giveUp);
    // Inserting at 0 last-first restores trainingMode, then championship, then load when a saved
    // match exists, above the remaining entries.
    if (!GameStore.noSavedGame ())
    {
      menu.insert (0, GameText.load, null);
    }
    menu.insert (0, GameText.championship, null);
    menu.insert (0, GameText.trainingMode, null);
  }
}
