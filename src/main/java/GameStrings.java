/**
 * All text the game shows, in English. Texts handed to TextPaginator.setText (helpText,
 * aboutText, pauseText, storyTexts, resetPrompts, gameDescriptions, confirmText) use a slash
 * followed by n for a new line and a slash followed by p for a new page, so those pairs appear
 * nowhere else in them.
 */
public final class GameStrings {
    /**
     * Prefix of the localised image names, such as "en_press" and the font glyphs "en_word3_0".
     */
    public static final String[] languageCodes = new String[]{"en"};
    /**
     * Main menu items; only the count is read, the menu itself is drawn from images.
     */
    public static final String[] menuItems = new String[]{"Continue", "New game", "Records", "More games", "Sound", "Help", "About", "Exit"};
    /**
     * In-game menu items; only the count is read, the menu itself is drawn from an image strip.
     */
    public static final String[] pauseMenuItems = new String[]{"Resume", "Sound", "Help", "Quit"};
    /**
     * Page titles: [2] the about page, [3] the help page, [4] the sound page.
     */
    public static final String[] pageTitles = new String[]{"Menu", "Records", "About", "Help", "Sound"};
    /**
     * [0] asked before a new game wipes the saved progress, [1] asked before leaving the program.
     */
    public static final String[] resetPrompts = new String[]{
            "Start a new game? All progress and records will be erased.",
            "Exit the game?"};
    /**
     * Story text of the stage-opening page, one entry per stage 1..8.
     */
    public static final String[] storyTexts = new String[]{
            "The little monkey sets off on a trip round the island. First stop: the penguin's ice house, full of beads and boxes.",
            "In the orchard the trees hang heavy with fruit. Grab a skewer, and play a game of cards in the shade.",
            "Snow on the hilltop! Break up the falling flakes, then hurry down to the fair where the balloons fly.",
            "At the duck pond every duck carries a number, and the garden next door is raining flowers.",
            "Night falls. Shooting stars cross the sky, and the moles of the meadow come out to play.",
            "Down at the beach: dive in with the fish, then help the penguin stack ice blocks up high.",
            "The lagoon is full of surprises: one duck that does not fit in, and a pond of hungry piranhas!",
            "The last stage! Play the drums at the island festival, then hop across the river to the party."};
    /**
     * Game titles by grid cell k = row * 4 + col; entry k names game GameData.gridTable[k / 4][k % 4].
     */
    public static final String[] gameNames = new String[]{
            "Bead Columns", "Hidden Prize", "Card Pairs", "Fruit Skewer",
            "Snowflake Keys", "Balloon Numbers", "Number Ducks", "Flower Catch",
            "Star Numbers", "Mole Keys", "Fish Feast", "Ice Stack",
            "Odd One Out", "Piranha Dodge", "Drum Memory", "Leaf Hop"};
    /**
     * How to play each game, by game id: entry [(id - 1) / 4][(id - 1) % 4].
     */
    public static final String[][] gameDescriptions = new String[][]{{
            // 1: Fruit Skewer
            "Rows of fruit hang above you. While the skewer is down, move it with 4 and 6. "
                    + "Hold 2 or 5 to push it up its column and spear the fruit, and let go to pull it back. "
                    + "Three or more of the same fruit in a row on the skewer vanish for points and extra time. "
                    + "Gifts refill the time or empty the skewer. "
                    + "The game ends when time runs out or the skewer is full.",
            // 2: Flower Catch
            "Flowers and other things fall from the sky. "
                    + "Walk left and right with 4 and 6 and catch the flowers for points and time. "
                    + "Anything else that hits you costs time. "
                    + "Gifts refill the time or give you a bubble shield for a while. "
                    + "The game ends when time runs out.",
            // 3: Balloon Numbers
            "Balloons rise, each with a number on it. Two lines cross the sky, one for each balloon colour. "
                    + "When a balloon touches the line of its own colour, press its number key to pop it. "
                    + "Pops earn points, more in a combo, and add time. "
                    + "A wrong key or a balloon that gets away costs time. Gift balloons give bonuses. "
                    + "The game ends when time runs out.",
            // 4: Leaf Hop
            "Leaves drift past on the water. A power bar swings above the monkey: press 2 or 5 to jump. "
                    + "A low bar gives a high, short jump and a full bar a long, flat one. "
                    + "Walk with 4 and 6. Flying ducks are safe to land on too. "
                    + "You score all the time you stay dry. Fall in the water and the game is over."
    }, {
            // 5: Fish Feast
            "Swim through the sea as it scrolls by. Hold 2 or 5 to swim up and let go to sink. "
                    + "Catch the small fish for points and time. "
                    + "Fish carrying gifts refill the time or give a bubble shield. "
                    + "Later, crocodiles and sharks join in: touching one costs time. "
                    + "The game ends when time runs out.",
            // 6: Number Ducks
            "Ducks fly across carrying numbers. Type a number with the number keys: "
                    + "the first digit picks the duck whose number starts with it, then key in the rest. "
                    + "Finish a number to score and win time. A wrong digit costs time. "
                    + "When a flock is cleared a big number comes; type it to move on to a harder flock. "
                    + "The game ends when time runs out.",
            // 7: Piranha Dodge
            "Swim around with 2, 4, 6 and 8 or the arrows and keep away from the piranhas that dart at you. "
                    + "Each bite takes a big piece of your life bar, and the third bite ends the game. "
                    + "Gifts give a bubble shield for a while. "
                    + "The longer you last, the higher your score.",
            // 8: Odd One Out
            "All the pictures on the board change together, except one that now and then shows a different picture. "
                    + "Move the frame with the arrows or 2, 4, 6 and 8 and press 5 on the odd one. "
                    + "A right pick earns points and time and brings a bigger board. A wrong pick costs time. "
                    + "The game ends when time runs out."
    }, {
            // 9: Ice Stack
            "The penguin slides to and fro at the top with an ice block. Press 5 to drop it on the tower. "
                    + "The nearer the middle it lands, the more points. "
                    + "Land too far off, or let the tower lean too much, and it falls. "
                    + "Build up high to go on to a faster round; later the base sways too. "
                    + "A fallen tower or a missed block ends the game.",
            // 10: Snowflake Keys
            "Snowflakes float down, each with a number. "
                    + "Hold the number key of a flake until it breaks up for points; "
                    + "while you hold the key, that flake falls slower. "
                    + "Breaking a flake that carries a gift clears every flake on the screen. "
                    + "Three flakes may reach the ground; the fourth ends the game.",
            // 11: Bead Columns
            "Beads hang from the top in seven columns, and a new row pushes down every few seconds. "
                    + "Move the penguin with 4 and 6. Press 8 to pull down the lowest beads of a column, all of one kind, "
                    + "and 2 to throw them up onto the column above you. "
                    + "Five or more matching beads touching each other vanish for points. "
                    + "The game ends when the beads reach the bottom.",
            // 12: Hidden Prize
            "A prize hides under one of three boxes. Press 5 and watch closely as the boxes swap places. "
                    + "Then pick a box with 4 and 6 and press 5. "
                    + "Guess right to score and play again with more and faster swaps. "
                    + "One wrong guess ends the game."
    }, {
            // 13: Drum Memory
            "Four drums sit up, down, left and right. Press 5 and watch the drums light up one by one, "
                    + "then play them back in the same order with 2, 8, 4 and 6 or the arrows. "
                    + "Every right beat scores, and each round the tune grows one beat longer. "
                    + "One wrong drum ends the game.",
            // 14: Mole Keys
            "Moles pop out of nine holes laid out like the keypad. "
                    + "Press 1 to 9 to bop the mole in the matching hole for points and time. "
                    + "A mole left standing too long costs time. "
                    + "Some pop-ups must not be hit: hitting one ends the game at once. "
                    + "Special ones refill the time or clear every hole. "
                    + "The game ends when time runs out.",
            // 15: Card Pairs
            "Cards lie face down. Move the frame with the arrows or 2, 4, 6 and 8 and press 5 to turn a card. "
                    + "Turn two with the same picture to clear them for points and time; different ones turn back. "
                    + "Clear the board for bonus time and a new board with more pictures. "
                    + "Time runs out faster on every board, and the game ends when it is gone.",
            // 16: Star Numbers
            "Stars with numbers fly across the sky. "
                    + "Press a star's number key while it is inside the frame in the middle to catch it. "
                    + "Catches in a row score more and add life. "
                    + "A wrong key or a star that gets away costs life, and life also drains slowly. "
                    + "Gift stars refill life or set off fireworks that catch every star. "
                    + "The frame shrinks as you score. The game ends when life runs out."
    }};
    /**
     * The help page opened from the main menu.
     */
    public static final String helpText = "MENUS/n"
            + "Arrows or keys 2, 4, 6 and 8 move. Fire, 5 or the left soft key selects. The right soft key goes back./n"
            + "On the story map, left and right move between stages. Up and down turn the pages of long texts./p"
            + "IN A GAME/n"
            + "Arrows or keys 2, 4, 6 and 8 move, and fire or 5 acts. Some games use the number keys 1 to 9./n"
            + "The left soft key opens the game menu: Resume, Sound, Help and Quit. "
            + "Help there shows how the current game is played./p"
            + "RECORDS/n"
            + "A top score asks for your name. Up and down, or the number keys, pick a letter. "
            + "Left and right move along the name. The right soft key deletes a letter and the left soft key confirms./n"
            + "Each game keeps its three best scores. Good scores win gold, silver and bronze stars, "
            + "and stars open the next stages of the map./p"
            + "PAUSE/n"
            + "The game pauses when the phone needs you or when no key is pressed for a while. "
            + "Press the left soft key to go on.";
    /**
     * The about page opened from the main menu.
     */
    public static final String aboutText = "ABOUT/n"
            + "Sixteen mini-games for the whole family./n"
            + "Follow the little monkey along the story map through eight stages. "
            + "Every stage opens with a short story and holds two mini-games./p"
            + "Each game keeps its three best scores with the players' names, shown under Records./n"
            + "Beat the score marks to win gold, silver or bronze stars. "
            + "The stars you collect open the way to the next stages./n"
            + "Have fun!";
    /**
     * Full-screen pause text; it must never be empty, since an empty text skips the pause.
     */
    public static final String pauseText = "Paused/nPress the left soft key to continue";
    /**
     * This is the one short label that the class comment lists among the TextPaginator.setText
     * texts. "Confirm" contains no slash pair, so it makes one line on one page; any slash
     * followed by n or p added to it would split it into lines or pages.
     */
    public static final String confirmText = "Confirm";
    /**
     * This label and the ones below it are not among the texts the class comment lists for
     * TextPaginator.setText, so the slash pairs carry no stated meaning in them.
     */
    public static final String cancelText = "Cancel";
    public static final String yesText = "Yes";
    public static final String noText = "No";
    public static final String onText = "On";
    public static final String offText = "Off";
    public static final String quitPrompt = "Quit this game?";
    public static final String musicPrompt = "Music";
    public static final String volumeLabel = "Volume";
    public static final String loadingText = "Loading...";
    public static final String enterNameText = "Enter your name";
    public static final String playAgainPrompt = "Play again?";
    public static final String retryPrompt = "Retry";
    public static final String mapLabel = "Back to map";
    /**
     * Name-entry alphabet; it must run from 'A' to 'Z' in order, since letters are found as
     * character minus 'A'.
     */
    public static final char[] letters = new char[]{'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L', 'M', 'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z'};
}
