/**
 * Holds all the game's user-facing strings in static fields. Constructing an instance fills them
 * in, so until then every field is null except gameName, countries and the empty praises and
 * menuTitles arrays.
 */
public final class GameText {
    /**
     * The trailing space is needed, because the text built in the constructor places it directly
     * before "is a sport game".
     */
    public static String gameName = "PingPong ";

    public static String okLabel;
    public static String trainingMode;
    public static String championship;
    public static String exitGame;
    public static String resumeGame;
    public static String done;
    public static String giveUp;
    public static String helpLabel;
    public static String back;
    public static String mainMenu;
    public static String yes;
    public static String no;
    public static String soundsOn;
    public static String soundsOff;
    public static String warningTitle;
    public static String exitWarning;
    public static String load;
    public static String save;
    public static String errorTitle;
    public static String saveErrorMessage;
    public static String saveSuccessMessage;
    public static String loadErrorMessage;
    public static String helpText;
    public static String aboutText;
    public static String aboutLabel;
    public static String pauseText;
    public static String gameOver;
    /**
     * Four entries, filled by the constructor.
     */
    public static String[] praises = new String[4];
    public static String youWin;
    public static String youLose;
    public static String champion;
    public static String selectCountry;
    public static String selectSex;
    public static String pressAnyKey;
    public static String chooseBackground;
    /**
     * Set at class load with 40 names, so it is available before any GameText is constructed.
     */
    public static String[] countries = {"Syria", "Belgium", "Italy", "Germany", "USA", "Greece", "Russia", "France", "China", "Japan", "Spain", "England", "Brazil", "Netherlands", "Czeck", "Portugal", "Canada", "Turkey", "Norway", "Denmark", "Australia", "Poland", "S. Korea", "Sweden", "Finland", "Yugoslavia", "Argentina", "Mexico", "India", "S. Arabia", "Tunisia", "Hungary", "Croatia", "Bulgaria", "Austria", "Ukrain", "S. Africa", "Egypt", "Chile", "Pakistan"};
    /**
     * Filled by the constructor with four help section titles.
     */
    private static String[] menuTitles = new String[4];
    /**
     * The about text without its contact lines.
     */
    private static String copyrightText;

    public GameText() {
        // Describes the controls key by key. Any change to the key handling has to be mirrored
        // here.
        GameText.helpText =
                "You can access the menu at any time by pressing LEFT SOFT key or the pound (#) key.\n"
                        + "Hit the ball to victory! Now you can enjoy playing PingPong on your mobile phone. You can select your opponent to match your level. "
                        + "Opponents have different skills and each has his strong point and his weak points! Try to beat first the weakest one then proceed to stronger opponents.\n"
                        + "At first you might find the controls of this game somehow difficult, but with some patience you will get accustomed to it within minutes. \n"
                        + "Scoring: \n"
                        + "The objective of the game is for the player to cross the ball into the opponent's area, without him or her being able to successfully return it. The game begins with a service and there is a change in service every two points. \n"
                        + "Every game consists of 5 sets, and the winner is the player who will win 3 sets respectively. The player which first wins 11 points wins the set.\n"
                        + "KeyGuide: \n"
                        + "'4' or 'LEFT': Move the player left.\n"
                        + "'6' or 'RIGHT': Move the player right.\n"
                        + "'5' or FIRE: Move forward.\n"
                        + "'8' or DOWN: Move backward.\n"
                        + "'7': Move the player to the left and down.\n"
                        + "'9': Move the player to the right and down.\n"
                        + "'1': hit the ball and aim it to the left.\n"
                        + "'2': hit the ball and aim it directly.\n"
                        + "'3': hit the ball and aim it right.\n"
                        + "'*': Jump to reach the ball. The direction of the jump will be the last direction of movement.\n"
                        + "'0': Pause/Resume game.\n";

        // Sets gameName back to its declared value, so constructing again undoes any change made
        // to it elsewhere.
        GameText.gameName = "PingPong ";

        // Built in steps that all use gameName. Because they read it after the reset above, they
        // always see the declared name.
        GameText.aboutText = "Name: " + gameName + " MIDlet";
        GameText.aboutText += ".";
        GameText.aboutText += "\n Version: 1.0\n Build: 0.\n " + gameName
                + "is a sport game.\n This MIDlet is copyrighted to Acme Studio 2002.\n"
                + "Web: www.acme-studio.example.\n Email: support@acme-studio.example"
                + "Warning: This computer program is protected by copyright law and international "
                + "treaties. Unauthorized reproduction or distribution of this program or any portion "
                + "of it may result in severe civil and criminal penalties and will be prosecuted to "
                + "the maximum extend possible under the law.";

        // Follows the same steps as aboutText but leaves out the web and email line.
        GameText.copyrightText = "Name: " + gameName + " MIDlet";
        GameText.copyrightText += ".";
        GameText.copyrightText += "\n Version: 1.0\n Build: 0.\n " + gameName
                + "is a sport game.\n This MIDlet is copyrighted to Acme Studio 2002.\n"
                + "Warning: This computer program is protected by copyright law and international "
                + "treaties. Unauthorized reproduction or distribution of this program or any portion "
                + "of it may result in severe civil and criminal penalties and will be prosecuted to "
                + "the maximum extend possible under the law.";

        GameText.menuTitles[0] = "Objective";
        GameText.menuTitles[1] = "About";
        GameText.menuTitles[2] = "Scoring";
        GameText.menuTitles[3] = "Key Guide";

        GameText.pressAnyKey = "Press any key";

        GameText.chooseBackground = "Choose Background";

        GameText.okLabel = "OK";
        GameText.aboutLabel = "About. .";
        GameText.exitGame = "Exit Game";
        GameText.resumeGame = "Resume Game";
        GameText.done = "Done";
        GameText.giveUp = "Give up";
        GameText.helpLabel = "Help. .";
        GameText.back = "Back";
        GameText.mainMenu = "Main Menu";
        GameText.yes = "Yes";
        GameText.no = "No";
        GameText.soundsOn = "Sounds: On";
        GameText.soundsOff = "Sounds: Off";
        GameText.warningTitle = "Warning!";
        GameText.exitWarning = "You are about to exit the program! Are you sure?";
        GameText.load = "Load";
        GameText.save = "Save";
        GameText.errorTitle = "Error";
        GameText.saveErrorMessage = "There was an error while trying to save the game!\n";
        GameText.saveSuccessMessage = "Your game was saved!\n";
        GameText.loadErrorMessage = "There was an error while trying to load the previous game!\n";
        GameText.pauseText = "PAUSE";
        GameText.gameOver = "GAME OVER";
        GameText.praises[0] = "Excellent!";
        GameText.praises[1] = "Impressive!";
        GameText.praises[2] = "Good stroke!";
        GameText.praises[3] = "Nice shot!";

        GameText.youWin = "YOU WIN";
        GameText.youLose = "YOU LOSE";
        GameText.champion = "CHAMPION";

        selectCountry = "Select Your Country";
        selectSex = "Select your sex";

        trainingMode = "Training mode";
        championship = "Championship";
    }
}
